package com.lanrario.g.fp.board;

import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.Wall;
import com.lanrario.g.fp.data.ElementLevel;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.manager.AudioManager;

final class MonsterDevourFruitAction extends ActionCallback {
    private BombHandler parent;
    private Box element;

    MonsterDevourFruitAction(BombHandler parent, Box element) {
        this.parent = parent;
        this.element = element;
    }

    @Override
    public final void run() {
        // A non-fruit Land element is only logged; it is still passed on and replaced.
        Element landElement = this.element.getElement(ElementLevel.Land);
        if (landElement != null && !(landElement instanceof ElementFruit)) {
            System.out.println("Not Fruit! CreateMonsterCall something wrrong.");
        }

        if (landElement != null) {
            FruitBoard.eliminateElementOf(this.parent.owner, landElement);
        }

        // The box gains a new Wall in place of the removed Land element. The following call is the
        // same one FruitCountHandler uses to get the Land actor for a box.
        Wall wall = new Wall();
        this.element.addElement(wall);
        FruitBoard.createElementActor(this.parent.owner, this.element, ElementLevel.Land, this.parent.owner.bombLayer2);
        AudioManager.getInstance().playSound("sound/sound.devourer.eat.mp3");
    }
}
