/*
 * A fruit that reports itself immovable and does nothing on update.
 */
package com.lanrario.fruitparty.data.element.ts;

public final class StaticFruit extends ElementFruit {
    @Override
    public final boolean isMovable() {
        return false;
    }
    @Override
    public final void update() {
    }
}
