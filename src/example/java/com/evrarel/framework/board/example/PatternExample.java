/*
 * Runs the board end to end without a device: it builds an Activity, shows a PatternView in it,
 * and idles the main looper so the square sizes are known before any touch point is computed. The
 * listener is attached before the first event, so every callback of the stroke is printed. The
 * stroke is fed as MotionEvents through touch, one point per cell at 50 ms steps. The board is
 * drawn only after the lift, so the picture shows the finished state. numbers turns each
 * callback's path back into the same row * 3 + column numbering the stroke was built from.
 */
package com.evrarel.framework.board.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.evrarel.framework.board.BaseBoardView;
import com.evrarel.framework.board.Cell;
import com.evrarel.framework.board.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Example host of the board, run under Robolectric (see the README): a plain Activity shows a
 * PatternView, a finger draws the cells given as -Dcells (row * 3 + column) through their
 * centres, the listener prints what it hears, and the board is saved as target/pattern.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternExample {

    @Test
    public void drawPattern() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternView view = new PatternView(activity, null);
        activity.setContentView(view);
        // Lets pending main-thread work, such as the layout asked for by setContentView, run
        // before getSquareWidth and getSquareHeight are read below.
        shadowOf(Looper.getMainLooper()).idle();

        view.setListener(new BaseBoardView.BoardListener() {
            public void onPatternStarted(List<Cell> path) {
                System.out.println("pattern started: " + numbers(path));
            }

            public void onCellAdded(List<Cell> path) {
                System.out.println("cell added:      " + numbers(path));
            }

            public void onPatternFinished(List<Cell> path) {
                System.out.println("pattern finished: " + numbers(path));
            }

            public void onPatternError(List<Cell> path) {
                // The lift of a finger arrives through onPatternError (PatternViewTest expects an
                // error event on ACTION_UP), hence this label.
                System.out.println("on lift:         " + numbers(path));
            }
        });

        // Each entry is trimmed before parsing, so "0, 1, 2" also works; an entry that is not a
        // number, or an empty property, makes parseInt throw.
        String[] cells = System.getProperty("cells", "0,1,2,4,6,7,8").split(",");
        for (int i = 0; i < cells.length; i++) {
            int cell = Integer.parseInt(cells[i].trim());
            // Column is cell % 3 and row is cell / 3; cell 5 gives column 2, row 1, so the point
            // is (2.5 * width, 1.5 * height), the centre of that square.
            float x = (cell % 3 + 0.5f) * view.getSquareWidth();
            float y = (cell / 3 + 0.5f) * view.getSquareHeight();
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, action, x, y, i * 50L);
            // The lift goes at the last point 50 ms after it; a single cell gives DOWN at 0 ms and
            // UP at 50 ms.
            if (i == cells.length - 1) {
                touch(view, MotionEvent.ACTION_UP, x, y, i * 50L + 50);
            }
        }

        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Relative to the working directory; if target does not exist, FileOutputStream throws and
        // the IOException ends the test.
        File file = new File("target/pattern.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    static void touch(PatternView view, int action, float x, float y, long time) {
        // Down time and meta state are 0; the event goes back to the pool after dispatch, so it
        // must not be kept.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static List<Integer> numbers(List<Cell> path) {
        List<Integer> numbers = new ArrayList<>();
        for (Cell cell : path) {
            numbers.add(cell.getRow() * 3 + cell.getColumn());
        }
        return numbers;
    }
}
