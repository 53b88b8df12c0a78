/*
 * Draws a two-layer water ripple for a Box. The first image fades in over 0.3 s at a point read
 * from the box; the second sits at the same point and cycles between faded out and faded in
 * forever.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.fruitparty.data.element.Box;

import p.sunmes.les.util.UiHelper;

public final class WaterRippleGroup extends Group {

    public WaterRippleGroup() {
        setTransform(false);
    }

    public void showWaterRipple(Box b) {
        Image mWater = UiHelper.createImage("element/shuiwen-1.png");
        addActor(mWater);
        // The x and y come from getPriority() and getCost() as they stand.
        mWater.setPosition(b.getPriority(), b.getCost());
        mWater.getColor().a = 0;
        mWater.addAction(Actions.fadeIn(0.3f));

        mWater.setOrigin(Align.center);
        // Scaled 1.05 about its center, so it slightly overhangs the second layer, which stays at
        // scale 1.
        mWater.setScale(1.05f);

        final Image mWater2 = UiHelper.createImage("element/shuiwen-2.png");
        addActor(mWater2);
        mWater2.getColor().a = 0;
        mWater2.setPosition(mWater.getX(), mWater.getY());

        // water part2
        SequenceAction seq = Actions.sequence(Actions.fadeOut(2.0f), Actions.fadeIn(2.0f));

        // Starting at alpha 0, the first fadeOut keeps the layer invisible for 2 s; after that,
        // each 4 s cycle fades it in and back out. Each call adds two images that this method
        // never removes.
        mWater2.addAction(Actions.repeat(-1, seq));
    }

	public static boolean isRippleHidden() { return false; }
}
