/*
 * Holds an immutable row and column for one board position; equals is not overridden, so cells
 * compare by identity.
 */
package com.evrarel.framework.board;

public final class Cell {
    private final int row;
    private final int column;

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
