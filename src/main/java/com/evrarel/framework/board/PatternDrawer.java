/*
 * Draws a 3x3 unlock-pattern board and turns touch events into a pattern of cells. The constructor
 * chooses the line colors, line alpha and five cell bitmaps, either from a skin source or from app
 * resources, and fixes one square size for drawing cells. The touch handlers change the inherited
 * path, cell states, error, locked and display-mode flags, and record the last touch point. draw
 * reads that same state on each frame to stroke the line through the selected cells and to paint
 * each cell with a bitmap chosen from those flags. pressedCell ties onTouchDown to onTouchMove for
 * long-press detection.
 */
package com.evrarel.framework.board;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Objects;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Description: 九宫密码绘制器
 */
public final class PatternDrawer extends PatternBoard {
    public static final Companion Companion = new Companion(null);

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Rect srcRect;
    private final Rect dstRect;

    private final Path linePath;

    private int normalColor;

    private int selectedColor;
    private int alpha;
    /**
     * Any of these may be null if loading fails. In custom mode the first three point to the same
     * image, and drawCell skips a cell whose chosen pair has a null.
     */
    private Bitmap normalBitmap;
    private Bitmap normalAltBitmap;
    private Bitmap plainBitmap;
    private Bitmap downBitmap;
    private Bitmap downAltBitmap;
    /**
     * The drawn size of every cell in pixels, computed once in the constructor and kept square.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private final Lazy bitmapList;
    /**
     * The cell hit at touch-down. It is held only while the finger stays on that cell, so
     * onTouchMove can detect a long press.
     */
    private Cell pressedCell;
    /**
     * The latest touch point, used by draw as the loose end of the line. It stays at -1 until the
     * first touch.
     */
    private float lastX;
    private float lastY;

    /**
     * Evaluated on first use, which is the check in the constructor, so the skin test runs once
     * per drawer.
     */
    private final Lazy useCustomBitmaps;
    private boolean isSpecialPackage;

    public PatternDrawer(BaseBoardView boardView, Resources r, String pkgName) {
        super(boardView);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        srcRect = new Rect();
        dstRect = new Rect();

        linePath = new Path();

        // Defaults that the branches below overwrite.
        normalColor = Color.WHITE;
        selectedColor = Color.parseColor("#E33010");
        alpha = 128;

        bitmapList = LazyKt.lazy(ListFactory.INSTANCE);
        lastX = -1f;
        lastY = -1f;
        // The lazy initializer for useCustomBitmaps. It calls getViewContext, which works here
        // because the superclass constructor has already run.
        final class CustomBitmapCheck extends Lambda<Boolean> implements Function0<Boolean> {
            @Override
            public final Boolean invoke() {
                return ResourceHelper.isLiveSkinEnabledWithDefaults(ResourceHelper.instance, getViewContext(), null, 2, null);
            }


            CustomBitmapCheck() {
                super(0);
            }
        }
        useCustomBitmaps = LazyKt.lazy(new CustomBitmapCheck());

        // Both fields must be set before the bitmap and color loading below, which reads
        // resources.
        resources = r;
        packageName = pkgName;

        // Case-sensitive substring search of the comma-separated list for the package name, not an
        // exact match per entry.
        isSpecialPackage = StringsKt.contains("com.evrarel.aut.ablue,com.evrarel.aut.agreen,com.evrarel.aut.apink", pkgName, false);

        if(getUseCustomBitmaps()) {
            final ResourceHelper helper = ResourceHelper.instance;
            // With a skin line bitmap, both line colors become its dominant color, so the selected
            // line looks the same as the normal one. Without it, both come from the
            // board_line_normal color.
            Bitmap bitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, 0, "pattern_line_norm", getViewContext().getPackageName(), 2, null);
            if(bitmap != null) {
                normalColor = Palette.from(bitmap).generate().getDominantColor(normalColor);
                selectedColor = normalColor;
            } else {
                normalColor = ContextCompat.getColor(getViewContext(), R.color.board_line_normal);
                selectedColor = ContextCompat.getColor(getViewContext(), R.color.board_line_normal);
            }
            alpha = 128;

            normalBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, 0, "pattern_button_normal_0", getViewContext().getPackageName(), 2, null);
            if(normalBitmap == null) {
                // Falls back to a second resource name when the first gives nothing.
                normalBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, 0, "pattern_button_norm_0", getViewContext().getPackageName(), 2, null);
            }
            normalAltBitmap = normalBitmap;
            plainBitmap = normalBitmap;
            downBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, 0, "pattern_button_down_0", getViewContext().getPackageName(), 2, null);
            downAltBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, 0, "pattern_button_down_0", getViewContext().getPackageName(), 2, null);

        } else {
            final ResourceHelper helper = ResourceHelper.instance;
            normalColor = ResourceHelper.getColorResourceWithDefaults(helper, resources, R.color.board_line_normal, null, null, 12, null);
            selectedColor = ResourceHelper.getColorResourceWithDefaults(helper, resources, R.color.board_line_selected, null, null, 12, null);
            alpha = ResourceHelper.getIntegerResourceWithDefaults(helper, resources, R.integer.board_line_alpha, null, null, 12, null);

            normalBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, R.drawable.board_cell_overlay, null, null, 12, null);
            normalAltBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, R.drawable.board_cell_overlay_alt, null, null, 12, null);
            plainBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, R.drawable.board_cell_plain, null, null, 12, null);
            downBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, R.drawable.board_cell_down, null, null, 12, null);
            downAltBitmap = ResourceHelper.loadBitmapWithDefaults(helper, resources, R.drawable.board_cell_down_alt, null, null, 12, null);
        }

        // The list is only used to find the widest bitmap below. Null entries are added and then
        // skipped.
        getBitmapList().add(normalBitmap);
        getBitmapList().add(normalAltBitmap);
        getBitmapList().add(plainBitmap);
        getBitmapList().add(downBitmap);
        getBitmapList().add(downAltBitmap);

        // Takes the widest non-null bitmap, capped at 72 dp. Example: widths 90 and 120, with 72
        // dp giving 144 px, yield 120; with 72 dp giving 108 px, the result is 108. The height
        // copies the width, so each bitmap is scaled into a square.
        int maxSize = dpToPx(getViewContext(), 72.0f);
        for(Bitmap one : getBitmapList()) {
            if(one != null) {
                bitmapWidth = Math.max(bitmapWidth, one.getWidth());
            }
        }
        bitmapWidth = Math.min(bitmapWidth, maxSize);
        bitmapHeight = bitmapWidth;

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        // Color and alpha are set again on every frame in draw. This sets the starting values.
        strokePaint.setColor(normalColor);
        strokePaint.setAlpha(alpha);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private final ArrayList<Bitmap> getBitmapList() {
        return (ArrayList<Bitmap>) bitmapList.getValue();
    }

    private final boolean getUseCustomBitmaps() {
        return (Boolean) useCustomBitmaps.getValue();
    }

    /**
     * x and y are the top-left corner of the cell's square. The base bitmap and, outside custom
     * mode, an overlay are both scaled into a square of bitmapWidth centered in that square.
     */
    private final void drawCell(Canvas canvas, int x, int y, boolean partOfPattern) {

        final Bitmap bitmap;
        final Bitmap altBitmap;

        // The checks run in order, so error state outranks the display mode. Success with a mode
        // other than 1 shows unselected cells. Mode 1 uses the alternate down bitmap, modes 0 and
        // 2 use the regular one, and any other mode draws nothing.
        if (!partOfPattern || (isSuccessState() && getDisplayMode() != 1)) {
            // unselected circle
            bitmap = plainBitmap;
            altBitmap = normalBitmap;
        } else if (isErrorState()) {
            // error circle
            bitmap = downBitmap;
            altBitmap = normalAltBitmap;
        } else if (getDisplayMode() == 1) {
            bitmap = downAltBitmap;
            altBitmap = normalBitmap;
        } else if (getDisplayMode() == 0 || getDisplayMode() == 2) {
            // selected circle
            bitmap = downBitmap;
            altBitmap = normalBitmap;
        } else {
            bitmap = null;
            altBitmap = null;
        }

        if (bitmap == null || altBitmap == null) {
            return;
        }

        final float squareWidth = getView().getSquareWidth();
        final float squareHeight =  getView().getSquareHeight();
        // Example: x = 40, squareWidth = 200, bitmapWidth = 120 gives centerX = 140, so the
        // destination runs from 80 to 200.
        final float centerX = x + squareWidth * 0.5f;
        final float centerY = y + squareHeight * 0.5f;

        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect.left = (int) (centerX - bitmapWidth * 0.5f);
        dstRect.top = (int) (centerY - bitmapHeight * 0.5f);
        dstRect.right = (int) (centerX + bitmapWidth * 0.5f);
        dstRect.bottom = (int) (centerY + bitmapHeight * 0.5f);
        canvas.drawBitmap(bitmap, srcRect, dstRect, fillPaint);

        srcRect.set(0, 0, altBitmap.getWidth(), altBitmap.getHeight());
        // In custom mode only the base bitmap is drawn. srcRect is still reset above, but it is
        // not used.
        if (!getUseCustomBitmaps()) {
            canvas.drawBitmap(altBitmap, srcRect, dstRect, fillPaint);
        }


    }

    /**
     * Makes the board accept input again, empties the path and cell states, returns to mode 0, and
     * redraws the whole view.
     */
    public void clearPattern() {
        setInteractive(true);
        getPath().clear();
        clearCells();
        setDisplayMode(0);
        getView().invalidate();
    }

    @Override
    public void reset() {
        // Any throwable from clearing is printed and swallowed, so reset never throws.
        try {
            clearPattern();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int patternSize = getPath().size();
        float squareWidth = getView().getSquareWidth();
        float squareHeight = getView().getSquareHeight();

        // The stroke is 5% of the square width, for example 10 px for a 200 px square.
        strokePaint.setStrokeWidth(squareWidth * 0.5f * 0.1f);
        // Clears the previous frame's line but keeps its allocated storage.
        linePath.rewind();

        final int paddingTop = getView().getPaddingTop();
        final int paddingLeft = getView().getPaddingLeft();

        // Paints all nine cells as unselected first, as a bottom layer under the line and the
        // cells drawn later.
        if (isSpecialPackage) {
            for (int j = 0; j < 3; j++) {
                int y = (int) (paddingTop + j * squareHeight);
                for (int k = 0; k < 3; k++) {
                    int x = (int) (paddingLeft + k * squareWidth);
                    drawCell(canvas, x, y, false);
                }
            }
        }
        // The line is drawn except in success state with a mode other than 1, unless the board is
        // locked.
        final boolean drawPath =
                (!isSuccessState() || getDisplayMode() == 1) || isLocked();

        final boolean useSelectedColor = getDisplayMode() == 1;
        strokePaint.setColor(useSelectedColor ? selectedColor : normalColor);
        // setColor replaces the alpha too, so the line's alpha is set again after it.
        strokePaint.setAlpha(alpha);

        if (drawPath) {
            for (int i = 0; i < patternSize - 1; i++) {
                Cell cell = getPath().get(i + 1);
                if (!getCellStates()[cell.getRow()][cell.getColumn()]) {
                    break;
                }
            }
        }

        // draw the path through the selected cells
        if (drawPath) {
            // Walks the path in order and stops at the first cell whose state is false. The first
            // point starts the subpath and each later one adds a segment.
            boolean first = true;
            for (int i = 0; i < patternSize; i++) {
                Cell cell = getPath().get(i);
                if (!getCellStates()[cell.getRow()][cell.getColumn()]) {
                    break;
                }
                float centerX = getColumnX(cell.getColumn());
                float centerY = getRowY(cell.getRow());
                if (first) {
                    linePath.moveTo(centerX, centerY);
                } else {
                    linePath.lineTo(centerX, centerY);
                }
                first = false;
            }

            // add last in progress section
            if (isErrorState() || getDisplayMode() == 2) {
                if (!first) {
                    linePath.lineTo(lastX, lastY);
                }
            }
            canvas.drawPath(linePath, strokePaint);
        }

        // The line is drawn before the cells, so the cell bitmaps cover its joints. cellStates is
        // indexed [row][column], with i as the row (y) and j as the column (x).
        for (int i = 0; i < 3; i++) {
            int y = (int) (paddingTop + i * squareHeight);
            for (int j = 0; j < 3; j++) {
                int x = (int) (paddingLeft + j * squareWidth);
                drawCell(canvas, x, y, getCellStates()[i][j]);
            }
        }
    }

    @Override
    protected boolean onTouchCancel(MotionEvent event) {
        // Clearing pressedCell stops a long press from firing after a cancel. An error display is
        // cleared at once and its pending reset is cancelled.
        pressedCell = null;
        if (isErrorState()) {
            setErrorState(false);
            clearPattern();
            cancelReset();
        }
        return true;
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        // Each new touch unlocks the board and starts from an empty pattern.
        setLocked(false);
        clearPattern();
        float x = event.getX();
        float y = event.getY();
        Cell hitCell = addCellAtPoint(x, y);
        if (hitCell != null) {
            pressedCell = hitCell;
            setErrorState(true);
            setDisplayMode(0);
            onPatternStarted();
        } else {
            if (isErrorState()) {
                setErrorState(false);
                cancelReset();
            }
        }

        // Redraws only the square around the hit cell's center. Example: center (300, 300) and a
        // 200 px square give the rectangle from 200 to 400 on each axis.
        if (hitCell != null) {
            float startX = getColumnX(hitCell.getColumn());
            float startY = getRowY(hitCell.getRow());

            float widthOffset = getView().getSquareWidth() / 2f;
            float heightOffset = getView().getSquareHeight() / 2f;

            getView().invalidate((int) (startX - widthOffset), (int) (startY - heightOffset),
                    (int) (startX + widthOffset), (int) (startY + heightOffset));
        }
        // The touch point is recorded even on a miss, so the loose line end starts at the finger.
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected boolean onTouchMove(MotionEvent event) {
        Cell cell = findCellAt(event.getX(), event.getY());
        // After more than 600 ms with the finger still on the touch-down cell, the board locks and
        // vibrates. pressedCell is then cleared so this fires once per touch.
        if(event.getEventTime() - event.getDownTime() > 600L && pressedCell != null && Objects.equals(cell, pressedCell)) {
            setLocked(true);
            vibrate(true);
            pressedCell = null;
            getView().invalidate();
        } else if(pressedCell != null && !Objects.equals(cell, pressedCell)) {
            pressedCell = null;
        }

        float x;
        float y;

        int historySize = event.getHistorySize();
        // Processes the batched historical samples and then the current point, so fast moves do
        // not skip cells. Example: historySize 3 gives four passes, and the last one uses getX and
        // getY.
        for (int i = 0, count = historySize + 1; i < count; i++) {
            x = i < historySize ? event.getHistoricalX(i) : event.getX();
            y = i < historySize ? event.getHistoricalY(i) : event.getY();
            lastX = x;
            lastY = y;
            Cell hitCell = addCellAtPoint(x, y);
            getView().invalidate();
            int patternSize = getPath().size();
            // Fires when a sample hits a cell while the path holds exactly one cell.
            if (hitCell != null && patternSize == 1) {
                setErrorState(true);
                onPatternStarted();
            }
        }
        return true;
    }

    @Override
    protected boolean onTouchUp(MotionEvent event) {
        // pressedCell is cleared so a later move cannot trigger a long press. The hooks and redraw
        // run only when the path has at least one cell.
        pressedCell = null;
        if (!getPath().isEmpty()) {
            setErrorState(false);
            onPatternError();
            getView().invalidate();

        }
        return true;
    }

    /**
     * Assigned in the constructor before any resource loading.
     */
    private final Resources resources;
    private final String packageName;

    /**
     * A holder with no members. The marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion(){}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
