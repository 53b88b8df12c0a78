/*
 * Runs every frame on a Group whose first child is a Group; it checks only while that inner group
 * has children and the target has a parent, converting the target's own position into stage
 * coordinates.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

// Hides the actor while its stage position lies outside the scroll pane
final class FruitArrowAction extends Action {

    private FruitBoard owner;
    private Vector2 position;

    FruitArrowAction(FruitBoard view) {
        position = new Vector2();
        this.owner = view;
    }

    public final boolean act(float v) {
        Group group = (Group) ((Group) target).getChildren().get(0);
        if (group.hasChildren()) {
            Group parent = target.getParent();
            if (parent != null) {
                position.set(target.getX(), target.getY());
                parent.localToStageCoordinates(position);
                // Edges count as inside: with the pane at x 100 and width 400, x 500 keeps alpha
                // 1.
                if (position.x < owner.scrollPane.getX() || position.x > owner.scrollPane.getX() + owner.scrollPane.getWidth() || position
                        .y < owner.scrollPane.getY() || position.y > owner.scrollPane.getY() + owner.scrollPane.getHeight()) {
                    target.getColor().a = 0;
                    return false;
                }
                target.getColor().a = 1;
            }
        }
        // Always false, so the action never ends.
        return false;
    }
}
