/*
 * Concrete board view whose board is a PatternDrawer built from the view's resources and package
 * name, created with its enabled and success flags turned off.
 */
package com.evrarel.framework.board;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

public final class PatternView extends BaseBoardView {
    @Override
    public PatternBoard createProxy() {
        String pkg = getContext().getPackageName();
        Resources res = getContext().getResources();
        PatternBoard board = new PatternDrawer(this, res, pkg);
        board.setEnabled(false);
        board.setSuccessState(false);

        return board;
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
