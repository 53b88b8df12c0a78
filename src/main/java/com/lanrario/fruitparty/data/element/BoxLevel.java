package com.lanrario.fruitparty.data.element;

import java.util.ArrayList;
import java.util.List;

import p.sunmes.les.util.GameUtils;

/**
 * Rectangular grid of {@link Box} cells with inclusive column and row bounds.
 */
public final class BoxLevel {
    /** Row-major storage: {@code index = row * width + col}. */
    Box[] grid;
    /** Boxes of this level. */
    List<Box> boxes;
    List<Box> bridgeBoxes;
    /** Inclusive bounds checked by {@link #isInside(Box, boolean)} and {@link #ringDistance(Box)}. */
    int minCol, minRow, maxCol, maxRow;
    int width, height, level;

    /**
     * Every grid cell is null until setBoxAt fills it.
     */
    public BoxLevel(int width, int height) {
        super();
        boxes = new ArrayList<>();
        bridgeBoxes = new ArrayList<>();
        this.width = width;
        this.height = height;
        this.grid = new Box[width * height];
    }

    @Override
    public final String toString() {
        return GameUtils.format("BoxLevel(%d)[%d,%d]{%d,%d->%d,%d}", Integer.valueOf(this.level),
                Integer.valueOf(this.width), Integer.valueOf(this.height), Integer.valueOf(this.minCol),
                Integer.valueOf(this.minRow), Integer.valueOf(this.maxCol), Integer.valueOf(this.maxRow));
    }
    // ==== APIs ====

    public final List<Box> getBoxes() {
        return boxes;
    }

    /**
     * Row-major cells; null where a cell is off the board.
     */
    public final Box[] getCells() {
        return grid;
    }

    public final Box boxAt(int col, int row) {
        // The range check stops a column from spilling into the next row: with width 5, (5, 0)
        // would otherwise read the cell of (0, 1).
        return col < 0 || col >= width || row < 0 || row >= height ? null : grid[row * width + col];
    }

    /**
     * null is never inside; locked boxes count only when includeLocked is set.
     */
    public final boolean isInside(Box box, boolean includeLocked) {
        return box != null && (includeLocked || !box.locked) && box.col >= minCol && box.col <= maxCol
                && box.row >= minRow && box.row <= maxRow;
    }

    // ==== Getters & Setters ====

    public final void setBoxAt(Box box, int col, int row) {
        // Needs 0 ≤ col < width and 0 ≤ row < height; a column past width lands in the next row.
        grid[row * width + col] = box;
    }

    public final int getMinCol() {
        return minCol;
    }

    public final int getMinRow() {
        return minRow;
    }

    // ==== Module variables & methods ====

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Largest distance from the box to any edge of the bounds.
     */
    public final int ringDistance(Box box) {
        int top = box.row - this.minRow;
        int bottom = this.maxRow - box.row;
        int left = box.col - this.minCol;
        int right = this.maxCol - box.col;
        return Math.max(Math.max(top, bottom), Math.max(left, right));
    }
}
