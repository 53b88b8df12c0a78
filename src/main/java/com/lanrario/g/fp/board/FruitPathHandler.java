/*
 * Animates a fruit along a path of Boxes. accept takes the fruit and an Array of Box, finds the
 * fruit's actor on the owner board, and appends one moveTo per box, then a squash and a move into
 * bombLayer2. Each actor keeps one SequenceAction, so a second path queued while the first still
 * runs plays after it. The actor is also recorded once in owner.activeActors.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import p.sunmes.les.callback.PairHandler;

// 水果沿 Box 路径移动的动画
final class FruitPathHandler implements PairHandler {

    /**
     * The callbacks this handler creates reach the board through parent.owner.
     */
    final FruitBoard owner;

    FruitPathHandler(FruitBoard view) {
        this.owner = view;
    }

    @Override
    public final void accept(Object object, Object object2) {
        ElementFruit fruit = (ElementFruit) object;
        Array array = (Array) object2;

        Actor actor = FruitBoard.actorOf(this.owner, fruit);
        SequenceAction action = null;
        // Moves are appended to the actor's single SequenceAction so they queue behind moves
        // already running instead of playing in parallel. An actor running any other actions gets
        // a new sequence beside them.
        if (actor.getActions().size == 1) {
            Action action2 = actor.getActions().get(0);
            if (action2 instanceof SequenceAction) {
                action = (SequenceAction) action2;
            } else {
                // A lone action that is not a sequence keeps running beside the new sequence.
                System.out.println("Something wrrong?? .  " + actor.getActions());
                action = new SequenceAction();
                actor.addAction(action);
            }
        } else if (actor.getActions().size == 0) {
            action = new SequenceAction();
            actor.addAction(action);
        } else {
            System.out.println("FruitMoveCallBack ..Something wrrong.");
            action = new SequenceAction();
            actor.addAction(action);
        }
        actor.setName("FruitMoveCallBackG");
        // The identity check keeps the actor from being listed twice when a fruit gets several
        // paths.
        if (!this.owner.activeActors.contains(actor, true)) {
            this.owner.activeActors.add(actor);
        }
        // Each box adds one stepDuration, so a path of 3 boxes takes 3 × stepDuration; an empty
        // path adds only the two closing steps.
        for (int i = 0; i < array.size; i++) {
            Box box = (Box) array.get(i);
            action.addAction(Actions.moveTo(box.getPriority(), box.getCost(), this.owner.stepDuration));
        }
        // Both closing steps run only after the last move ends.
        action.addAction(new FruitLandSquashAction(this, fruit));
        action.addAction(new ReparentMovedFruitAction(this, actor));
    }
}
