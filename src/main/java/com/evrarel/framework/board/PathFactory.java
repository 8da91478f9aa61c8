package com.evrarel.framework.board;

import java.util.ArrayList;

/**
 * Supplies the empty list that holds the selected cells in order.
 */
final class PathFactory extends Q.e_2 implements P.a_2 {
    public static final PathFactory INSTANCE = new PathFactory();

    @Override
    public final ArrayList a() {
        return new ArrayList<>();
    }

    PathFactory() {
        super(0);
    }
}
