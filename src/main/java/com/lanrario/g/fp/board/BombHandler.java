/*
 * Answers a bomb on a box: it finds a wall beside the box and flies a creature image from that
 * wall onto it, ending in MonsterDevourFruitAction. The image joins pendingActors, which
 * FanRoundStep weighs against butterflyGroups before it goes on.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.ts.Wall;
import com.lanrario.g.fp.data.DataConstants;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.util.UiHelper;

final class BombHandler implements ObjectCallback {

    final FruitBoard owner;

    BombHandler(FruitBoard view) {
        this.owner = view;
    }

    @Override
    public final void call(Object object) {
        Box box = (Box) object;
        Box target = null;
        Direction[] cardinalDirections = DataConstants.cardinalDirections;
        // Takes the first unlocked neighbour, in cardinalDirections order, whose Land element is a
        // Wall; with none, nothing happens.
        for (int i = 0; i < 4; i++) {
            Box neighbor = box.getNeighbor(cardinalDirections[i]);
            if (neighbor != null && !neighbor.isLocked()) {
                Element element = neighbor.getElement(ElementLevel.Land);
                if (element != null && element instanceof Wall) {
                    target = neighbor;
                    break;
                }
            }
        }
        if (target != null) {
            FruitBoard.elementActorOf(owner, target.getElement(ElementLevel.Land)).addAction(Actions.scaleTo(1.0F, 1.0F, 0.1F));

            AudioManager.getInstance().playSound("sound/sound.devourer.crush.mp3");
            Image image = UiHelper.createImage("element/guaiwi-2.png");
            owner.pendingActors.add(image);
            owner.bombLayer2.addActor(image);
            image.setOrigin(1);
            // getPriority and getCost serve as the cell's x and y here; alignment 1 is the centre.
            image.setPosition(target.getPriority() + owner.cellWidth / 2, target.getCost() + owner.cellHeight / 2, 1);
            // Shrinks to 0.6 in 0.2 s, then spins 360° per 0.1 s while it arcs half the x gap
            // sideways and 1.6 cells up (cellHeight 80 gives 128) in 0.4 s, then drops onto the
            // box's centre in 0.4 s; removeActor ends the endless spin.
            image.addAction(Actions.sequence(Actions.scaleTo(0.6F, 0.6F, 0.2F), Actions.parallel(Actions.repeat(-1, Actions.rotateBy(360.0F, 0.1F)), Actions
                    .sequence(Actions.moveBy(((float) (box.getPriority() - target.getPriority())) / 2.0F, ((float) owner.cellHeight * 1.6f), 0.4F,
                            Interpolation.circleOut), Actions.moveToAligned(box.getPriority() + owner.cellWidth / 2, box.getCost() + owner.cellHeight / 2, 1,
                            0.4F, Interpolation.circleIn), new MonsterDevourFruitAction(this, box), Actions.fadeOut(0.1F), Actions.removeActor()))));
        }
    }
}
