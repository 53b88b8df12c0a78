/*
 * Shows, on a small badge, how many of one item the player holds. It reads that item's save slot
 * every frame, so the number follows changes made elsewhere without any call.
 */
package com.lanrario.g.fp.dialog;

import static p.sunmes.les.util.UiHelper.createImage;
import static p.sunmes.les.util.UiHelper.disableTouch;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.ui.SaveManager;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.util.GameUtils;

public final class ItemCountIcon extends Group {
   int itemId;
   GlyphLabel countLabel;

   public ItemCountIcon(ItemType itemType) {
      itemId = itemType.getItemId();
      disableTouch((Actor) this);
      Image background = createImage("dialog/daoju-shuliangdi.png");
      addActor(background);
      setSize(background.getWidth(), background.getHeight());
      countLabel = GameUtils.createCountLabel();
      addActor(countLabel);
      countLabel.setAlignment(Align.center);
      // No alignment is given, so the label's bottom-left corner goes to the badge center; its
      // center alignment applies inside its own bounds.
      countLabel.setPosition(background.getWidth() / 2, background.getHeight() / 2);
      // Runs every frame while attached and never finishes, since it returns false. A count of 0
      // shows "+" instead of a number.
      countLabel.addAction(new Action() {
         @Override
         public boolean act(float delta) {
            int count = SaveManager.getDataSlot(itemId).getIntValue();
            if (count == 0) {
               countLabel.setText("+");
            } else {
               countLabel.setText(String.valueOf(count));
            }
            return false;
         }
      });
   }
}
