/*
 * Declares the reset and draw operations that PatternBoard leaves to its subclasses.
 */
package com.evrarel.framework.board;

import android.graphics.Canvas;

public interface BoardRenderer {
    void reset();

    void draw(Canvas canvas);
}
