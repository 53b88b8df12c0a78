/*
 * Models a movable fruit on the Land level with a numeric type, a bomb kind, a cage kind and a
 * slot value. moveTo moves it into another box and reports the path through an optional handler.
 * Box.settleFruit records in landed where the fruit goes.
 */
package com.lanrario.fruitparty.data.element.ts;

import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import p.sunmes.les.callback.PairHandler;
import p.sunmes.les.util.GameUtils;

public class ElementFruit extends Element {
    private int type;
    private FruitBombType bombType = FruitBombType.None;
    private PairHandler<ElementFruit, Array<Box>> onMove;
    private boolean flagged = false;
    CageType cage = CageType.None;
    private int slot = 0;
    /**
     * Box.settleFruit appends one entry per call: the child box the fruit drops into, or the
     * fruit's current box when no child can hold it.
     */
    public Array<Box> landed = new Array<>();



    // ==== Getters & Setters ====

    public enum CageType {
        None,
        Vine,
        Cage,
        Cover
    }

    public final int getSlot() {
        return slot;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    public final void setCage(CageType mCage) {
        this.cage = mCage;
    }

    public final boolean hasVine() {
        return this.cage == CageType.Vine;
    }

    public final CageType getCage() {
        return this.cage;
    }

    public final void setOnMove(PairHandler<ElementFruit, Array<Box>> callback) {
        this.onMove = callback;
    }

    @Override
    public void update() {
    }

    @Override
    public String toString() {
        return GameUtils.format("Fruit{[%s]Type[%d]-BOX[%s]}",
                new Object[]{Integer.valueOf(this.hashCode()), Integer.valueOf(this.type), this.box});
    }

    // ==== APIs ====

    @Override
    public boolean isMovable() {
        return true;
    }

    /**
     * remove() detaches this fruit from its old box and passes it to the pool callback if one is
     * set. addElement then registers it at Land in the new box and sets its box field, before
     * onMove sees the path.
     */
    public final void moveTo(Box box, Array<Box> path) {
        this.remove();
        box.addElement(this);
        if (onMove != null) {
            onMove.accept(this, path);
        }
    }

    @Override
    public final boolean isSettled() {
        return true;
    }

    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.Land;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final FruitBombType getBombType() {
        return this.bombType;
    }

    public final void setBombType(FruitBombType mType) {
        this.bombType = mType;
    }
}
