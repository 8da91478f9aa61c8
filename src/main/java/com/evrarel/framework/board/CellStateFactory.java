/*
 * Creates the 3×3 Boolean grid that marks which cells a pattern has taken, with every entry
 * starting false. PatternBoard's lazy runs it once per board on the first getCellStates call.
 */
package com.evrarel.framework.board;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CellStateFactory extends Lambda implements Function0 {
    public static final CellStateFactory INSTANCE = new CellStateFactory();

    @Override
    public final Boolean[][] invoke() {
        Boolean[][] states = new Boolean[3][];

        for (int row = 0; row < 3; ++row) {
            Boolean[] rowStates = new Boolean[3];

            for (int column = 0; column < 3; ++column) {
                rowStates[column] = false;
            }

            states[row] = rowStates;
        }

        return states;
    }

    CellStateFactory() {
        super(0);
    }
}
