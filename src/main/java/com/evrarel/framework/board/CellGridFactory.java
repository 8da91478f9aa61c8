/*
 * Builds the board's 3×3 grid of Cell objects, one per row and column. PatternBoard hands the
 * shared INSTANCE to Kotlin's lazy, which invokes it once per board on the first getCells call.
 */
package com.evrarel.framework.board;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CellGridFactory extends Lambda implements Function0 {
    public static final CellGridFactory INSTANCE = new CellGridFactory();

    @Override
    public final Cell[][] invoke() {
        Cell[][] cells = new Cell[3][];

        for (int row = 0; row < 3; ++row) {
            Cell[] rowCells = new Cell[3];

            for (int column = 0; column < 3; ++column) {
                rowCells[column] = new Cell(row, column);
            }

            cells[row] = rowCells;
        }

        return cells;
    }

    CellGridFactory() {
        super(0);
    }
}
