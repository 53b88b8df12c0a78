/*
 * Plays a short squash on a fruit after its path move ends; FruitPathHandler queues it right after
 * the last moveTo.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import p.sunmes.les.action.ActionCallback;

final class FruitLandSquashAction extends ActionCallback {
    private FruitPathHandler parent;
    private ElementFruit fruit;

    FruitLandSquashAction(FruitPathHandler parent, ElementFruit fruit) {
        this.parent = parent;
        this.fruit = fruit;
    }

    @Override
    public final void run() {
        Group fruitGroup = ((FruitBombActor) FruitBoard.elementActorOf(this.parent.owner, this.fruit)).getFruitGroup();
        // Scale on a Group only shows while transform is on, so it is turned on for the squash.
        fruitGroup.setTransform(true);
        // Align.bottom puts the origin at the bottom centre, so the fruit squashes down onto its
        // base.
        fruitGroup.setOrigin(4);
        // Widens to 1.1 and flattens to 0.9 over 0.1 seconds, then returns to 1 over 0.05 seconds.
        fruitGroup.addAction(Actions.sequence(Actions.scaleTo(1.1F, 0.9F, 0.1F), Actions.scaleTo(1.0F, 1.0F, 0.05F), new ActionCallback() {
            @Override
            public final void run() {
                // Runs last in the sequence, once the scale is back to 1, and turns transform off
                // again.
                fruitGroup.setTransform(false);
            }
        }));
    }
}
