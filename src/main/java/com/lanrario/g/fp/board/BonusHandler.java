package com.lanrario.g.fp.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lanrario.fruitparty.data.element.ts.Blossom;
import p.sunmes.les.callback.ObjectCallback;

final class BonusHandler implements ObjectCallback {

    final FruitBoard owner;

    BonusHandler(FruitBoard view) {
        this.owner = view;
    }

    @Override
    public final void call(Object object) {
        Blossom blossom = (Blossom) object;
        final Actor parent = FruitBoard.actorOf(owner, blossom);
        blossom.remove();
        owner.actorMap.remove(blossom);
        // The stage position is taken before the actor is moved to overlayLayer2. It is then used
        // directly as the local position there.
        Vector2 vector2 = new Vector2(parent.getX(), parent.getY());
        parent.getParent().localToStageCoordinates(vector2);
        owner.overlayLayer2.addActor(parent);
        parent.setOrigin(1);
        parent.setPosition(vector2.x, vector2.y);
        // Growth is read into a final local after detach. The callback uses that value.
        final int growth = blossom.getGrowth();
        // Grows to 1.3 over 0.5 s, then spins 100° per 0.2 s while flying 0.2 s to the moves label. The
        // target x uses integer division: width 600, cellWidth 75 → 300 − 37 = 263. removeActor
        // takes the actor off the stage, which ends the endless spin.
        parent.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.5f), Actions.parallel(Actions.repeat(-1, Actions.rotateBy(100.0f,
                0.2f)), Actions.sequence(Actions.moveTo(owner.getWidth() / 2.0f - (float) (owner.cellWidth / 2), owner.movesLabel.getY() - (float) (owner
                .cellHeight / 2), 0.2f), new AddBlossomMovesAction(this, growth), Actions.removeActor()))));
    }
}
