/*
 * Step that waits until owner.pendingActors2 is empty and another 0.1 seconds have passed, then
 * sets the status text, runs updateRound and completes.
 */
package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

//UpdateFruitAndWater
final class UpdateFruitAndWaterStep extends Step {
    private FruitBoard owner;
    private float timeLeft = 0.1F;

    UpdateFruitAndWaterStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final boolean act(float delta) {
        // The countdown only advances while the list is empty and is not reset if it fills again;
        // with delta 0.05, two empty frames finish it.
        if (this.owner.pendingActors2.size == 0) {
            this.timeLeft = this.timeLeft - delta;
            if (this.timeLeft <= 0.0F) {
                this.owner.statusText = "UpdateFruitAndWater";
                FruitBoard.updateRound(this.owner);
                return true;
            }
        }
        return false;
    }
}
