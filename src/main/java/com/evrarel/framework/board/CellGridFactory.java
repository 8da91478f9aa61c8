package com.evrarel.framework.board;

/**
 * Builds the fixed 3x3 grid of cells, one per row and column pair.
 */
final class CellGridFactory extends Q.e_2 implements P.a_2 {
    public static final CellGridFactory INSTANCE = new CellGridFactory();

    @Override
    public final Cell[][] a() {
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
