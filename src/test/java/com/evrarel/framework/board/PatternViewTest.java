/*
 * Checks PatternView inside a real window, with showBoard creating a fresh Activity and board
 * before each test. Tests send MotionEvents through touch at points built by centreX and centreY
 * from the laid-out square sizes. They read the selected cells through getProxy().getPath() in row
 * * 3 + column form, and record listener calls as strings with listen. They render the view into a
 * bitmap with draw and compare chosen pixels against the colour constants with assertColor, which
 * allows a difference of 3 per channel. Skin tests switch resources with the night and land
 * qualifiers.
 */
package com.evrarel.framework.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

/** The board in an Activity's window, driven by real MotionEvents and looked at in real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternViewTest {
    /**
     * Opaque ARGB colours expected in drawn pixels; LINE and DOWN share one value, so the tests
     * tell them apart by where they sample, not by colour.
     */
    static final int LINE = 0xFF1E88E5, LINE_MODE_1 = 0xFFE53935, GREY = 0xFF9E9E9E, WHITE = 0xFFFFFFFF;
    static final int DOWN = 0xFF1E88E5, DOWN_MODE_1 = 0xFFE53935, OVERLAY_DRAWING = 0xFFFFD600;
    // The test app's skin (src/test/res): night has the whole skin, land lacks the first choices.
    static final int SKIN_NORMAL = 0xFF8E24AA, SKIN_NORM = 0xFFFB8C00, SKIN_DOWN = 0xFF00897B, SKIN_LINE = 0xFF40A040;

    Activity activity;
    PatternView view;

    @Before
    public void showBoard() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PatternView(activity, null);
        activity.setContentView(view);
        // Runs the layout requested by setContentView, so getWidth and the square sizes used by
        // centreX and centreY are set before any test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The board stays square, with its height following its width.
     */
    @Test
    public void measuresSquareOfFour76dpSquaresOrTheExactSize() {
        // The window gives its exact width, 320dp, and a taller exact height.
        assertEquals(320, view.getWidth());
        assertEquals(320, view.getHeight());

        // Width exact at 200 and height at most 500 give 200 by 200, not 200 by 500.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());
        // In a scrolling parent (unspecified, size 0) the board still takes its four squares.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 304 is four squares of 76.
        assertEquals(304, view.getMeasuredWidth());
        assertEquals(304, view.getMeasuredHeight());
    }

    @Test
    public void drawsPresetPathAndCellsWithBuiltInLook() {
        Bitmap shot = draw(view);
        // Preset path 0-1-4-7: selected cells show the down image, the others the plain one, and
        // every cell the normal overlay at its centre.
        assertColor(DOWN, shot, centreX(0) + 15, centreY(0));
        // Cell 2 is not in the preset path, so 15 px right of its centre shows the plain grey
        // image, while its exact centre shows the white overlay.
        assertColor(GREY, shot, centreX(2) + 15, centreY(0));
        assertColor(WHITE, shot, centreX(2), centreY(0));
        // The line from cell 4 to cell 7, half transparent (alpha 128) between the two images.
        int line = shot.getPixel((int) centreX(1), (int) ((centreY(1) + centreY(2)) / 2));
        assertEquals(128, Color.alpha(line), 2);
        // getPixel gives an unpremultiplied colour, so forcing alpha to 255 compares the line's
        // own RGB despite its transparency.
        assertColor(LINE, line | 0xFF000000);
    }

    @Test
    public void touchSelectsCellsInOrderFillingSkippedMiddleAndTellsListener() {
        List<String> heard = listen();
        touch(MotionEvent.ACTION_DOWN, centreX(0), centreY(0), 0);
        assertEquals(List.of(0), path());
        touch(MotionEvent.ACTION_MOVE, centreX(2), centreY(0), 50);
        touch(MotionEvent.ACTION_MOVE, centreX(2), centreY(2), 100);
        // Moving from 0 to 2 along row 0 adds the skipped 1, and moving from 2 to 8 down column 2
        // adds the skipped 5.
        assertEquals(List.of(0, 1, 2, 5, 8), path());
        // While drawing, a selected cell shows the down image with the other overlay.
        assertColor(OVERLAY_DRAWING, draw(view), centreX(0), centreY(0));
        touch(MotionEvent.ACTION_UP, centreX(2), centreY(2), 150);
        assertEquals(List.of(0, 1, 2, 5, 8), path());
        // The first cell's added event comes before started, the path only grows, and the lift
        // reports error with the whole path and no finished event.
        assertEquals(List.of("added [0]", "started [0]", "added [0, 1]", "added [0, 1, 2]",
                "added [0, 1, 2, 5]", "added [0, 1, 2, 5, 8]", "error [0, 1, 2, 5, 8]"), heard);
    }

    @Test
    public void touchOutsideCentralBandSelectsNothing() {
        List<String> heard = listen();
        float square = view.getSquareWidth();
        // x at 15% of the first square is far from that cell's centre.
        touch(MotionEvent.ACTION_DOWN, square * 0.15f, centreY(0), 0);
        // x exactly on the border between columns 0 and 1, at row 1's centre height.
        touch(MotionEvent.ACTION_MOVE, square, square * 1.5f, 50);
        touch(MotionEvent.ACTION_UP, square, square * 1.5f, 100);
        assertEquals(List.of(), path());
        assertEquals(List.of(), heard);
    }

    @Test
    public void addedCellAndLongPressVibrateButPresetPathDoesNot() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // Drawing shows the preset path, which must not vibrate.
        draw(view);
        assertFalse(vibrator.isVibrating());

        touch(MotionEvent.ACTION_DOWN, centreX(0), centreY(0), 0);
        // One pattern played once, since a repeat of -1 means no repeat.
        assertArrayEquals(new long[] {0, 1, 26, 30}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());

        // Clears the shadow's recorded vibration so the next checks only see new ones.
        ShadowVibrator.reset();
        // 300 ms after the down and still on cell 0, with no new cell, so no vibration.
        touch(MotionEvent.ACTION_MOVE, centreX(0), centreY(0) + 5, 300);
        assertFalse(vibrator.isVibrating());
        // Held on the first cell for over 600 ms.
        touch(MotionEvent.ACTION_MOVE, centreX(0), centreY(0) + 5, 700);
        assertArrayEquals(new long[] {0, 1, 26, 30}, vibrator.getPattern());
    }

    @Test
    public void cancelDuringPatternAndResetClearIt() {
        touch(MotionEvent.ACTION_DOWN, centreX(0), centreY(0), 0);
        touch(MotionEvent.ACTION_MOVE, centreX(1), centreY(1), 50);
        touch(MotionEvent.ACTION_CANCEL, centreX(1), centreY(1), 100);
        assertEquals(List.of(), path());
        // Cell 0 is plain again, so the cancel also removed the preset path that showed it
        // selected.
        assertColor(GREY, draw(view), centreX(0) + 15, centreY(0));

        touch(MotionEvent.ACTION_DOWN, centreX(0), centreY(0), 200);
        touch(MotionEvent.ACTION_UP, centreX(0), centreY(0), 250);
        // reset also puts the display mode back to 0.
        view.setDisplayMode(1);
        view.getProxy().reset();
        assertEquals(List.of(), path());
        assertEquals(0, view.getProxy().getDisplayMode());
    }

    @Test
    public void displayModesPickCellImagesAndLineColour() {
        touch(MotionEvent.ACTION_DOWN, centreX(0), centreY(0), 0);
        touch(MotionEvent.ACTION_MOVE, centreX(1), centreY(0), 50);
        // Lift between cells 2 and 5: the last point is where an in-progress line would end.
        float liftX = centreX(2), liftY = (centreY(0) + centreY(1)) / 2;
        touch(MotionEvent.ACTION_MOVE, liftX, liftY, 100);
        touch(MotionEvent.ACTION_UP, liftX, liftY, 150);
        // lineX lies midway between cells 0 and 1 on row 0; (tailX, tailY) lies halfway from cell
        // 1's centre to the lift point, on the tail segment.
        float lineX = (centreX(0) + centreX(1)) / 2, tailX = (centreX(1) + liftX) / 2, tailY = (centreY(0) + liftY) / 2;

        Bitmap mode0 = draw(view);
        assertColor(DOWN, mode0, centreX(0) + 15, centreY(0));
        assertColor(WHITE, mode0, centreX(0), centreY(0));
        assertColor(LINE, mode0.getPixel((int) lineX, (int) centreY(0)) | 0xFF000000);
        // Mode 0 leaves the tail undrawn, so that pixel stays fully transparent.
        assertEquals(0, Color.alpha(mode0.getPixel((int) tailX, (int) tailY)));

        view.setDisplayMode(1);
        Bitmap mode1 = draw(view);
        assertColor(DOWN_MODE_1, mode1, centreX(0) + 15, centreY(0));
        assertColor(LINE_MODE_1, mode1.getPixel((int) lineX, (int) centreY(0)) | 0xFF000000);

        view.setDisplayMode(2);
        Bitmap mode2 = draw(view);
        // Mode 2 uses the same down image as mode 0 but also draws the tail up to the lift point.
        assertColor(DOWN, mode2, centreX(0) + 15, centreY(0));
        assertColor(LINE, mode2.getPixel((int) tailX, (int) tailY) | 0xFF000000);

        // Any other mode draws no image for a selected cell.
        view.setDisplayMode(3);
        // 15 px right of cell 0's centre lies on the segment to cell 1, so the line shows there
        // once no image covers it.
        assertColor(LINE, draw(view).getPixel((int) centreX(0) + 15, (int) centreY(0)) | 0xFF000000);
    }

    @Test
    @Config(qualifiers = "+night")
    public void liveSkinDrawsAppImagesWithoutOverlayAndLineInDominantColour() {
        Bitmap shot = draw(view);
        // The centre shows the skin's down image, not the white overlay.
        assertColor(SKIN_DOWN, shot, centreX(0), centreY(0));
        assertColor(SKIN_NORMAL, shot, centreX(2), centreY(0));
        int line = shot.getPixel((int) centreX(1), (int) ((centreY(1) + centreY(2)) / 2));
        assertEquals(128, Color.alpha(line), 2);
        // The skin's line keeps the half-transparent alpha of the built-in line.
        assertColor(SKIN_LINE, line | 0xFF000000);
    }

    @Test
    @Config(qualifiers = "+land")
    public void liveSkinFallsBackToNormImageAndLineColour() {
        Bitmap shot = draw(view);
        assertColor(SKIN_NORM, shot, centreX(2), centreY(0));
        // In land the line falls back to the built-in LINE colour.
        assertColor(LINE, shot.getPixel((int) centreX(1), (int) ((centreY(1) + centreY(2)) / 2)) | 0xFF000000);
    }

    @Test
    public void namedPackagesPaintEveryCellUnselectedBeforeThePath() {
        // Drawn directly onto a canvas, not through the view, with a package name passed in.
        PatternDrawer board = new PatternDrawer(view, activity.getResources(), "com.evrarel.aut.agreen");
        // In mode 3 a selected cell draws no image of its own, so what lies beneath shows.
        board.setDisplayMode(3);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(shot));
        // Cell 0 is in the preset path, yet 15 px below its centre shows the grey plain image.
        assertColor(GREY, shot, centreX(0), centreY(0) + 15);
    }

    float centreX(int column) {
        return (column + 0.5f) * view.getSquareWidth();
    }

    float centreY(int row) {
        return (row + 0.5f) * view.getSquareHeight();
    }

    void touch(int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    List<Integer> path() {
        // Reads the board's current path, including a preset one, in row * 3 + column form.
        return numbers(view.getProxy().getPath());
    }

    /** The cells in order, each as row * 3 + column. */
    static List<Integer> numbers(List<Cell> path) {
        List<Integer> cells = new ArrayList<>();
        for (Cell cell : path) {
            cells.add(cell.getRow() * 3 + cell.getColumn());
        }
        return cells;
    }

    /** Sets a listener on the view; what it hears goes into the list, each event with its path. */
    List<String> listen() {
        List<String> heard = new ArrayList<>();
        view.setListener(new BaseBoardView.BoardListener() {
            public void onPatternStarted(List<Cell> path) {
                heard.add("started " + numbers(path));
            }

            public void onCellAdded(List<Cell> path) {
                heard.add("added " + numbers(path));
            }

            public void onPatternFinished(List<Cell> path) {
                heard.add("finished " + numbers(path));
            }

            public void onPatternError(List<Cell> path) {
                heard.add("error " + numbers(path));
            }
        });
        return heard;
    }

    static Bitmap draw(View view) {
        // Sized to the laid-out view; createBitmap throws if either size is 0, so this needs the
        // layout from showBoard.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void assertColor(int expected, Bitmap bitmap, float x, float y) {
        // Coordinates are cut to whole pixels, so a centre at 37.5 reads pixel 37.
        assertColor(expected, bitmap.getPixel((int) x, (int) y));
    }

    /**
     * Each channel may differ by 3: #FF1E88E5 against #FF1D8AE4 passes, and on failure the message
     * shows both values in hex.
     */
    static void assertColor(int expected, int actual) {
        String message = String.format("expected #%08X, was #%08X", expected, actual);
        assertEquals(message, Color.alpha(expected), Color.alpha(actual), 3);
        assertEquals(message, Color.red(expected), Color.red(actual), 3);
        assertEquals(message, Color.green(expected), Color.green(actual), 3);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 3);
    }
}
