/*
 * Holds the state and logic of a three-by-three pattern board tied to one BaseBoardView: lazily
 * built cells, per-cell taken flags, an ordered path, and flags for display mode, interactivity,
 * lock, success and error. Touches enter through handleTouchEvent, which routes them by action to
 * abstract handlers that subclasses supply. Hit testing uses the view's square sizes, and
 * addCellAtPoint marks a cell, fills in a skipped middle cell and vibrates. Progress is reported
 * to the view's listener. onPatternFinished and onPatternError drop any queued message with code
 * 10, which would otherwise make the handler call reset.
 */
package com.evrarel.framework.board;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public abstract
class PatternBoard implements BoardRenderer {

    public static final Companion companion = new Companion(null);
    private static final long [] vibratePattern = new long[]{0L, 1L, 26L, 30L};
    private final BaseBoardView view;
    private boolean successState;
    private boolean errorState;
    private boolean enabled;
    private int displayMode;
    /**
     * Starts true in the constructor; while false, handleTouchEvent ignores every touch and
     * returns false.
     */
    private boolean interactive;
    private boolean locked;
    private final Context context;
    /**
     * Resolved once, on the first vibrate call; it stays null when the system service is missing
     * or is not a Vibrator.
     */
    private final Lazy vibrator$delegate;
    private final Lazy cells$delegate;
    private final Lazy cellStates$delegate;
    private final Lazy path$delegate;
    /**
     * Built with the constructing thread's Looper, so the board must be created on a thread that
     * has one.
     */
    private final Handler handler;

    private static final class VibratorProvider extends Lambda implements Function0 {
        final PatternBoard board;

        @Override
        public final Vibrator invoke() {
            Object object = this.board.getViewContext().getSystemService(Context.VIBRATOR_SERVICE);
            return (object instanceof Vibrator) ? (Vibrator) object : null;
        }

        VibratorProvider(PatternBoard board) {
            super(0);
            this.board = board;
        }
    }

    /**
     * Each touch handler returns whether it consumed the event, and handleTouchEvent passes that
     * back to the view's onTouchEvent.
     */
    protected abstract boolean onTouchCancel(MotionEvent event);

    protected abstract boolean onTouchDown(MotionEvent event);

    protected abstract boolean onTouchMove(MotionEvent event);

    protected abstract boolean onTouchUp(MotionEvent event);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public PatternBoard(BaseBoardView view) {
        this.view = view;
        this.context = view.getContext();
        this.vibrator$delegate = LazyKt.lazy(new VibratorProvider(this));
        this.interactive = true;
        this.cells$delegate = LazyKt.lazy(CellGridFactory.INSTANCE);
        this.cellStates$delegate = LazyKt.lazy(CellStateFactory.INSTANCE);
        this.path$delegate = LazyKt.lazy(PathFactory.INSTANCE);
        // The callback routes every message to handleMessage, which reports each one as consumed.
        handler = new Handler(message -> handleMessage(this, message));

        // Pre-selected sample path
        markCell(new Cell(0, 0));
        // markCell sets the taken flag and appends to the path, but unlike selectCell it notifies
        // no listener and does not vibrate.
        markCell(new Cell(0, 1));
        markCell(new Cell(1, 1));
        markCell(new Cell(2, 1));

    }

    /**
     * A non-null marker throws. Bit 1 of mask replaces sound with false, and addCellAtPoint passes
     * mask 1, so sound is always false there.
     */
    public static void vibrateWithDefaults(PatternBoard board, boolean sound, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: vibrate");
        }
        board.vibrate((mask & 1) != 0 ? false : sound);
    }

    public final boolean isErrorState() {
        return this.errorState;
    }

    public final boolean isSuccessState() {
        return this.successState;
    }

    /**
     * The listener is read from the view on every event, so one set after this board exists still
     * receives events; a null listener is skipped.
     */
    protected void onCellAdded() {
        BaseBoardView.BoardListener listener = this.view.getListener();
        if (listener != null) {
            listener.onCellAdded(this.getPath());
        }
    }

    protected void onPatternError() {
        BaseBoardView.BoardListener listener = this.view.getListener();
        if (listener != null) {
            listener.onPatternError(this.getPath());
        }
        // Removes any queued code-10 message, so a reset scheduled earlier does not run after the
        // error has been reported.
        this.cancelReset();
    }

    protected void onPatternStarted() {
        BaseBoardView.BoardListener listener = this.view.getListener();
        if (listener != null) {
            listener.onPatternStarted(this.getPath());
        }
    }

    protected void onPatternFinished() {
        BaseBoardView.BoardListener listener = this.view.getListener();
        if (listener != null) {
            listener.onPatternFinished(this.getPath());
        }
        // As after an error, a queued code-10 reset is dropped.
        this.cancelReset();
    }

    /**
     * Returns the shared grid object, so the same position always yields the same Cell. Values
     * outside 0 to 2 throw IllegalArgumentException.
     */
    protected synchronized Cell getCell(int row, int column) {
        if (row < 0 || row > 2) {
            throw new IllegalArgumentException("row must be in range 0-2");
        }

        if (column < 0 || column > 2) {
            throw new IllegalArgumentException("column must be in range 0-2");
        }

        return this.getCells()[row][column];
    }

    protected void invalidateView() {
        this.view.invalidate();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        boolean handled = false;

        // Touches are ignored unless the board is interactive and the view is enabled. Any other
        // action, such as a secondary pointer going down, leaves the result false.
        if (this.interactive && this.view.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN -> handled = this.onTouchDown(event);
                case MotionEvent.ACTION_UP -> handled = this.onTouchUp(event);
                case MotionEvent.ACTION_MOVE -> handled = this.onTouchMove(event);
                case MotionEvent.ACTION_CANCEL -> handled = this.onTouchCancel(event);
            }
        }

        return handled;
    }

    protected void cancelReset() {
        // Only messages with code 10 are removed; any other queued messages stay.
        this.handler.removeMessages(10);
    }

    public final void setDisplayMode(int value) {
        this.displayMode = value;
        // Invalidates at once so the next frame draws in the new mode.
        this.invalidateView();
    }

    public final void setInteractive(boolean value) {
        this.interactive = value;
    }

    protected final void setLocked(boolean value) {
        this.locked = value;
    }

    public final void setErrorState(boolean value) {
        this.errorState = value;
    }

    public final void setSuccessState(boolean value) {
        this.successState = value;
    }

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    protected void selectCell(Cell newCell) {
        // The cell is marked and appended before the listener is called, so the listener sees a
        // path that already ends with this cell.
        this.getCellStates()[newCell.getRow()][newCell.getColumn()] = Boolean.TRUE;
        this.getPath().add(newCell);
        this.onCellAdded();
    }

    /**
     * Returns the grid cell whether or not it is already taken, and null when the point falls
     * outside every cell's hit band.
     */
    protected Cell findCellAt(float x, float y) {
        int row = this.getRowAt(y);
        if (row < 0) {
            return null;
        } else {
            int column = this.getColumnAt(x);
            return column < 0 ? null : this.getCell(row, column);
        }
    }

    protected Cell findNewCellAt(float x, float y) {
        int row = this.getRowAt(y);
        if (row < 0) {
            return null;
        } else {
            int column = this.getColumnAt(x);
            if (column < 0) {
                return null;
            } else {
                // A taken cell gives null, so a pointer lingering on a cell it has already added
                // adds nothing more.
                return (!this.getCellStates()[row][column]) ? this.getCell(row, column) : null;
            }
        }
    }

    /**
     * Only the taken flags are cleared; the path list keeps its cells.
     */
    protected void clearCells() {
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                this.getCellStates()[row][column] = false;
            }
        }
    }

    protected Cell addCellAtPoint(float x, float y) {
        // Null means the point is off every cell or on a taken one, and then nothing changes.
        Cell newCell = this.findNewCellAt(x, y);
        if (newCell == null) {
            return null;
        } else {
            Cell gapCell;
            if (!this.getPath().isEmpty()) {
                Cell lastCell = this.getPath().get(this.getPath().size() - 1);
                int rowDiff = newCell.getRow() - lastCell.getRow();
                int colDiff = newCell.getColumn() - lastCell.getColumn();
                int fillInRow;
                int fillInColumn;
                // A jump of two rows or columns passes over a middle cell
                if (Math.abs(rowDiff) == 2 && Math.abs(colDiff) != 1) {
                    // From (0,0) to (2,2) both differences are 2, giving the middle (1,1). From
                    // (0,0) to (2,1) colDiff is 1, so the row does not step and the gap falls back
                    // to (0,0).
                    fillInRow = lastCell.getRow() + (rowDiff > 0 ? 1 : -1);
                } else {
                    fillInRow = lastCell.getRow();
                }

                if (Math.abs(colDiff) == 2 && Math.abs(rowDiff) != 1) {
                    fillInColumn = lastCell.getColumn() + (colDiff > 0 ? 1 : -1);
                } else {
                    fillInColumn = lastCell.getColumn();
                }

                // When no jump is found, the gap cell is the last cell itself, and the check below
                // skips it while its taken flag is still set.
                gapCell = this.getCell(fillInRow, fillInColumn);
            } else {
                gapCell = null;
            }

            if (gapCell != null && !this.getCellStates()[gapCell.getRow()][gapCell.getColumn()]) {
                this.selectCell(gapCell);
            }

            this.selectCell(newCell);
            // Vibrates once for each call that adds a cell, even when a gap cell was added as
            // well.
            vibrateWithDefaults(this, false, 1, null);
            return newCell;
        }
    }

    /**
     * Plays vibratePattern once on the vibrator, when there is one.
     */
    protected void vibrate(boolean sound) {
        Vibrator vibrator = (Vibrator) this.vibrator$delegate.getValue();
        if (vibrator != null) {
            vibrator.vibrate(vibratePattern, -1);
        }
    }

    protected final int dpToPx(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    protected final Cell[][] getCells() {
        return (Cell[][]) this.cells$delegate.getValue();
    }

    protected float getColumnX(int column) {
        // Centre of the column: with padding 30 and square 180, column 2 gives 30 + 360 + 90 =
        // 480.
        return (float) this.view.getPaddingLeft() + (float) column * this.view.getSquareWidth() + this.view.getSquareWidth() / 2.0F;
    }

    protected float getRowY(int row) {
        return (float) this.view.getPaddingTop() + (float) row * this.view.getSquareHeight() + this.view.getSquareHeight() / 2.0F;
    }

    protected int getColumnAt(float x) {
        float squareWidth = this.view.getSquareWidth();
        // Only the middle 60% of each square counts. With square 180 the band is 108 wide and
        // starts 36 in, so with left padding 30, column 0 covers x 66 to 174, and points in the
        // gaps give -1.
        float drawingWidth = squareWidth * 0.6F;
        float innerPadding = (squareWidth - drawingWidth) / 2.0F;
        float delta = (float) this.view.getPaddingLeft() + innerPadding;

        for (int column = 0; column < 3; ++column) {
            float columnX = (float) column * squareWidth + delta;
            if (x >= columnX && x <= columnX + drawingWidth) {
                return column;
            }
        }

        return -1;
    }

    protected final Context getViewContext() {
        return this.context;
    }

    public final int getDisplayMode() {
        return this.displayMode;
    }

    protected final ArrayList<Cell> getPath() {
        // Unchecked cast of the lazily built list; every call returns the same list object.
        return (ArrayList) this.path$delegate.getValue();
    }

    protected final Boolean[][] getCellStates() {
        return (Boolean[][]) this.cellStates$delegate.getValue();
    }

    protected int getRowAt(float y) {
        float squareHeight = this.view.getSquareHeight();
        // The same 60% band as getColumnAt, applied vertically from the top padding.
        float drawingHeight = squareHeight * 0.6F;
        float innerPadding = (squareHeight - drawingHeight) / 2.0F;
        float delta = (float) this.view.getPaddingTop() + innerPadding;

        for (int row = 0; row < 3; ++row) {
            float rowY = (float) row * squareHeight + delta;
            if (y >= rowY && y <= rowY + drawingHeight) {
                return row;
            }
        }

        return -1;
    }

    protected final BaseBoardView getView() {
        return this.view;
    }

    protected final boolean isLocked() {
        return this.locked;
    }

    private final void markCell(Cell cell) {
        this.getCellStates()[cell.getRow()][cell.getColumn()] = true;
        this.getPath().add(cell);
    }

    private static final boolean handleMessage(PatternBoard board, Message message) {
        // Every message counts as handled, but only code 10 triggers reset.
        if (message.what == 10) {
            board.reset();
        }

        return true;
    }

}
