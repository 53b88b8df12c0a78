package com.lanrario.fruitparty.data.element;

import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.util.GameUtils;

/**
 * A board cell holding one {@link Element} per {@link ElementLevel} and the fruit currently in it.
 *
 * <p>Boxes form a tree through {@link #parent} and {@link #children}; fruit settles from a box into one
 * of its children.</p>
 */
public final class Box {
    /** Map this box belongs to. */
    LevelMap board;
    /** Parent box in the settling tree, or {@code null} for the root. */
    public Box parent;
    /** Child boxes that fruit in this box can settle into. */
    public Array<Box> children;

    /** Fruit currently in this box, or {@code null}. */
    public ElementFruit fruit;

    /** Whether this box and its children are left out of slot counting. */
    public boolean frozen;
    /** Whether this box is locked; locked boxes are not open. */
    boolean locked, hidden;
    /** Map containing elements at each depth level; absent keys mean the slot is empty. */
    Map<ElementLevel, Element> elements;
    /** Grid column index within the owning board. */
    int col;
    /** Grid row index within the owning board. */
    int row;

    private float priority;
    private float cost;

    public Box(int col, int row) {
        elements = new HashMap<>();
        new ArrayList<>();
        children = new Array<>();
        this.locked = false;
        this.hidden = false;
        this.col = col;
        this.row = row;
    }

    /**
     * Parent links must not form a cycle, or this loop never ends.
     */
    public final Box findRoot() {
        Box root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    /**
     * Moves fruit at most one level down per call and returns true if any fruit in this subtree
     * moved; callers repeat until it returns false.
     */
    public final boolean settleFruit() {
        boolean falling = false;
        for (Box child : children) {
            // Children settle first, so a child emptied in this pass can take this box's fruit in
            // the same pass; the recursive call comes before || so it is never short-circuited.
            falling = child.settleFruit() || falling;
        }
        if (fruit != null) {

            Box unload = null;
            if (children.size == 1) {
                Box child = children.get(0);
                if (canHoldFruit(child)) {
                    unload = child;
                }
            } else if (children.size == 2) {
                unload = pickLanding(children.get(0), children.get(1));
            } else if (children.size == 3) {
                Box left = children.get(0);
                Box mid = children.get(1);
                Box right = children.get(2);

                Box choice_left = pickLanding(left, mid);
                Box choice_right = pickLanding(mid, right);

                if (choice_left != null && choice_right != null) {
                    unload = pickLanding(choice_left, choice_right);
                } else if (choice_left != null || choice_right != null) {
                    unload = choice_left == null ? choice_right : choice_left;
                }
            }
            // landed gains one entry on every pass that reaches fruit here: the box it moved into,
            // or this box when it stayed.
            if (unload != null) {
                fruit.landed.add(unload);
                unload.fruit = fruit;
                fruit = null;
                falling = true;
            } else fruit.landed.add(this);
        }
        return falling;
    }

    /**
     * A child takes fruit only when it is empty and its subtree counts at least one slot, so a
     * child whose subtree nets zero or less is refused.
     */
    private static boolean canHoldFruit(final Box child) {
        return child.countSlots() > 0 &&
                child.fruit == null;
    }

    /**
     * True if any box in this subtree is locked and holds fruit.
     */
    public final boolean hasPending() {
        for (Box child : children) {
            if (child.hasPending()) {
                return true;
            }
        }
        return this.locked && this.fruit != null;
    }

    /**
     * Chooses between two boxes that can hold fruit: the one directly below wins, otherwise the one
     * further right.
     */
    private Box pickLanding(Box left, Box right) {
        Box down = getNeighbor(Direction.Down, 1);
        boolean canLeft = canHoldFruit(left);
        boolean canRight = canHoldFruit(right);
        // If only one box can hold fruit it is returned, and null if neither can; on equal columns
        // the first argument is kept.
        if (canLeft && canRight) {
            if (down != left) {
                if (down == right) {
                    left = right;
                } else if (left.col < right.col) {
                    left = right;
                }
            }
        } else if (!canLeft) {
            if (canRight) {
                left = right;
            } else {
                left = null;
            }
        }
        return left;
    }

    /**
     * Parent must not be null; the old link is removed by identity first, so a box sits in only
     * one children list.
     */
    public final void setParent(Box parent) {
        if (this.parent != null) {
            this.parent.children.removeValue(this, true);
        }
        this.parent = parent;
        parent.children.add(this);
    }

    /**
     * An open empty box counts +1, a locked box holding fruit −1, others 0; a frozen box returns 0
     * without visiting its children. Example: an open empty box with one locked fruit child and
     * one open empty child counts 1 − 1 + 1 = 1.
     */
    public final int countSlots() {
        int count = 0;
        if (!this.frozen) {
            if (!this.locked && fruit == null) {
                count = 1;
            } else if (this.locked && fruit != null) {
                count = -1;
            }
            for (Box child : children) {
                count += child.countSlots();
            }
        }
        return count;
    }

    @Override
    public final String toString() {
        return GameUtils.format("Box[%d,%d]",
                new Object[]{Integer.valueOf(col), Integer.valueOf(row)});
    }

    // ==== APIs ====

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Also true for the box itself and for diagonal boxes.
     */
    public final boolean isNeighbor(Box compared) {
        return Math.abs(this.col - compared.col) <= 1 && Math.abs(this.row - compared.row) <= 1;
    }

    public final Element getElement(ElementLevel level) {
        return elements.get(level);
    }

    /**
     * Replaces any element already at that level; the replaced element keeps its own box
     * reference.
     */
    public final void addElement(Element element) {
        elements.put(element.getLevel(), element);
        element.setBox(this);
    }

    // ==== Getters & Setters -- Start
    public final int getCol() {
        return col;
    }

    public final int getRow() {
        return row;
    }

    public final LevelMap getBoard() {
        return board;
    }

    // ==== Getters & Setters -- End

    public final Box getNeighbor(Direction direction, int distance) {
        Box result;
        switch (direction) {
            case Left:
                result = board.getCell(col - distance, row);
                break;
            case Right:
                result = board.getCell(col + distance, row);
                break;
            case Up:
                result = board.getCell(col, row - distance);
                break;
            case Down:
                result = board.getCell(col, row + distance);
                break;
            case LeftUp:
                result = board.getCell(col - distance, row - distance);
                break;
            case RightUp:
                result = board.getCell(col + distance, row - distance);
                break;
            case LeftDown:
                result = board.getCell(col - distance, row + distance);
                break;
            case RightDown:
                result = board.getCell(col + distance, row + distance);
                break;
            default:
                result = null;
        }
        return result;
    }

    public final Box getNeighbor(Direction direction) {
        return getNeighbor(direction, 1);
    }

    public final float getPriority() {
        return priority;
    }

    public final void setPriority(float priority) {
        this.priority = priority;
    }

    public final float getCost() {
        return cost;
    }

    public final void setCost(float cost) {
        this.cost = cost;
    }
}
