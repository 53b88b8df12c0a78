/*
 * Dialog that presents one item: a title image, the item icon scaled to 1.4, a fixed "x2"
 * quantity, a description, and a diamond price on a use button. setItem() fills all of these and
 * remembers the item type. A click on the button hands that type to the callback, so setItem()
 * should run before the panel is shown.
 */
package com.lanrario.g.fp.dialog;

import static p.sunmes.les.util.UiHelper.createImage;
import static p.sunmes.les.util.UiHelper.disableTouch;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.ItemType;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.util.GameUtils;

public final class ItemInfoPanel extends BaseDialog {
   private Group itemIconGroup;
   private Label descriptionLabel;
   private GlyphLabel priceLabel;
   ItemType itemType;
   /**
    * Receives the item last set by setItem() when the use button is clicked; nothing is called
    * while it is null.
    */
   ObjectCallback<ItemType> callback;

   public void setCallback(ObjectCallback<ItemType> callback) {
      this.callback = callback;
   }

   public ItemInfoPanel() {
      setup(3);
      itemIconGroup = new Group();
      content.addActor(itemIconGroup);
      // Icons are placed with their center on this group's origin, so the 1.4 scale grows them
      // about that point. The point sits 160 below titleY, centered on the background.
      itemIconGroup.setScale(1.4f);
      itemIconGroup.setPosition(background.getX() + background.getWidth() / 2,
         titleY - 160 );

      GlyphLabel quantityLabel = GameUtils.createNumberLabel();
      quantityLabel.setAlignment(Align.center);
      // Fixed text; setItem() never changes it.
      quantityLabel.setText("x2");
      content.addActor(quantityLabel);
      quantityLabel.setPosition(
         itemIconGroup.getX() + 45,
         itemIconGroup.getY() - 40,
         Align.center
      );

      descriptionLabel = GameUtils.createTextLabel();
      content.addActor(descriptionLabel);
      descriptionLabel.setAlignment(Align.center);
      descriptionLabel.setPosition(
         background.getX() + background.getWidth() / 2,
         itemIconGroup.getY() - 130
      );
      Image useButton = createImage("dialog/xiaohao-anniu.png");
      content.addActor(useButton);
      useButton.setPosition(background.getX() + background.getWidth() / 2,
         background.getY() + 135,
         Align.center
      );

      // The price line sits on the button: the diamond icon is centered 55 left of the button
      // center, and the price label is centered 45 past the icon's right edge.
      Image diamondIcon = createImage(ElementPaths.itemPicPath(ItemType.Diamond));
      content.addActor(diamondIcon);
      diamondIcon.setPosition(
         useButton.getX() + useButton.getWidth() / 2 - 55,
         useButton.getY() + useButton.getHeight() / 2,
         Align.center
      );
      disableTouch(diamondIcon);
      priceLabel = GameUtils.createNumberLabel();
      content.addActor(priceLabel);
      priceLabel.setAlignment(Align.center);
      priceLabel.setPosition(diamondIcon.getX() + diamondIcon.getWidth() + 45,
         useButton.getY() + useButton.getHeight() / 2,
         Align.center
      );


      // Passes the type from the last setItem() call; before any such call itemType is null.
      useButton.addListener(new FadeClickListener(new Callback() {
         @Override
         public void call() {
            if (callback != null) {
               callback.call(itemType);
            }
         }
      }));

   }

   public void setItem(ItemType itemType) {
      // Only these five types have a title image; any other type keeps whatever title was set
      // before.
      switch (itemType) {
         case Bomb:
            setTitleImage("dialog/Bomb-zi.png");
            break;
         case Hammer:
            setTitleImage("dialog/Hammer-zi.png");
            break;
         case Saw:
            setTitleImage("dialog/saw-zi.png");
            break;
         case Shovel:
            setTitleImage("dialog/Shovel-zi.png");
            break;
         case StepHand:
            setTitleImage("dialog/StepHand-zi.png");
            break;
         default:
            break;
      }
      descriptionLabel.setText(itemType.getDescription());
      priceLabel.setText(String.valueOf(itemType.getPrice()));
      // The old icon is removed each time, so icons don't pile up across calls.
      itemIconGroup.clearChildren();
      Image icon = createImage(ElementPaths.itemPicPath(itemType));
      itemIconGroup.addActor(icon);
      icon.setPosition(0, 0, Align.center);

      this.itemType = itemType;
   }
}
