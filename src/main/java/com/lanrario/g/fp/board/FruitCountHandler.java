/*
 * Given a fruit and a stack index, builds the Land actor of the fruit's box in bombLayer2 and
 * drops it into the cell. The actor sits in a one-cell Group inside a ScrollPane placed on the
 * cell, so it is clipped to that cell while it slides down, and FruitDropLandedAction runs when it
 * lands. A null actor means nothing is shown.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.ElementLevel;
import p.sunmes.les.callback.PairHandler;

// 水果从上方落入格子的动画
final class FruitCountHandler implements PairHandler {

    final FruitBoard owner;

    FruitCountHandler(FruitBoard view) {
        this.owner = view;
    }

    @Override
    public final void accept(Object object, Object object2) {
        ElementFruit fruit = (ElementFruit) object;
        int stackIndex = (Integer) object2;
        Box box = fruit.getBox();
        Actor actor = FruitBoard.createElementActor(this.owner, box, ElementLevel.Land, this.owner.bombLayer2);
        if (actor != null) {
            Group group = new Group();
            group.setTransform(false);
            group.setSize(this.owner.cellWidth, this.owner.cellHeight);
            ScrollPane scrollPane = new ScrollPane(group);
            this.owner.bombLayer2.addActor(scrollPane);
            scrollPane.setPosition(box.getPriority(), box.getCost());
            scrollPane.setSize(this.owner.cellWidth, this.owner.cellHeight);
            group.addActor(actor);
            // Starts stackIndex cells up: index 3 with cellHeight 80 starts at y 240.
            actor.setPosition(0.0f, this.owner.cellHeight * stackIndex);
            actor.setName("Land");
            this.owner.activeActors.add(actor);
            SequenceAction sequenceAction = new SequenceAction();
            actor.addAction(sequenceAction);
            // Fall time grows with the index, stepDuration 0.1 and index 3 giving 0.3 s; index 0
            // lands at once.
            sequenceAction.addAction(Actions.moveTo(0.0f, 0.0f, this.owner.stepDuration * stackIndex));
            final Box box2 = fruit.getBox();
            sequenceAction.addAction(new FruitDropLandedAction(this, scrollPane, actor, box2));
        }
    }
}
