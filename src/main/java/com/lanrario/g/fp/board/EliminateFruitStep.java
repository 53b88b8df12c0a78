package com.lanrario.g.fp.board;

import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.g.fp.data.action.CallbackStep;

final class EliminateFruitStep extends CallbackStep {
    private FruitBoard owner;
    private ElementFruit fruit;

    EliminateFruitStep(FruitBoard view, String name, ElementFruit fruit) {
        super(name);
        this.owner = view;
        this.fruit = fruit;
    }

    @Override
    public final void run() {
        // A fruit in bombFruits is taken out before spawnButterfly, so it runs at most once per
        // fruit.
        if (this.owner.bombFruits.contains(this.fruit, true)) {
            this.owner.bombFruits.removeValue(this.fruit, true);
            FruitBoard.spawnButterfly(this.owner, this.fruit.getBox());
        }
        // Removes one fruit image from the head of the list per run; nothing is removed when the
        // list is empty.
        if (this.owner.fruitImages.size != 0) {
            this.owner.fruitImages.removeIndex(0).remove();
        }
        // A StaticFruit takes its own path and is never passed to collectFruit.
        if ((this.fruit instanceof StaticFruit)) {
            FruitBoard.consumeStaticFruit(this.owner, (StaticFruit) this.fruit);
        } else {
            // Fruits with a vine skip hitNeighbours but are still collected.
            if (!this.fruit.hasVine()) {
                FruitBoard.hitNeighbours(this.owner, this.fruit.getBox(), this.owner.cellsToClear);
            }
            this.owner.collectFruit(this.fruit);
        }
    }
}
