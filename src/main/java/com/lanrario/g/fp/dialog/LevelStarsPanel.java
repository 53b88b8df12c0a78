/*
 * Base for dialogs that show three star toggles across the top edge of the background, with a
 * level icon and number as the title. buildHeader() lays them out and keeps the stars and level
 * label in fields, so a subclass can light stars and set the number when it opens.
 */
package com.lanrario.g.fp.dialog;

import static p.sunmes.les.util.UiHelper.createImage;
import static p.sunmes.les.util.UiHelper.disableTouch;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.ToggleActor;
import p.sunmes.les.util.GameUtils;

public class LevelStarsPanel extends BaseDialog {
   GlyphLabel levelLabel;
   /**
    * Index 0 is the left star, 1 the middle and 2 the right; callers light them with setSelected.
    */
   ToggleActor[] stars = new ToggleActor[3];

   /**
    * Needs content and background laid out first, so a subclass calls setup() before this, as
    * LevelStartDialog does.
    */
   protected final void buildHeader() {
      ToggleActor star1 = new ToggleActor(
         createImage("dialog/xingxing-icon.png"),
         createImage("dialog/xingxingkong-icon.png")
      );
      ToggleActor star2 = new ToggleActor(
         createImage("dialog/xingxing-icon.png"),
         createImage("dialog/xingxingkong-icon.png")
      );
      ToggleActor star3 = new ToggleActor(
         createImage("dialog/xingxing-icon.png"),
         createImage("dialog/xingxingkong-icon.png")
      );
      stars[0] = star1;
      stars[1] = star2;
      stars[2] = star3;
      content.addActor(star1);
      content.addActor(star2);
      content.addActor(star3);
      // The middle star is centered on the background's top edge.
      star2.setPosition(content.getWidth() / 2, background.getY() + background.getHeight(),
         Align.center);

      star1.setOrigin(Align.center);
      star3.setOrigin(Align.center);
      star1.setRotation(15);
      star3.setRotation(-15);

      // Positions without alignment set bottom-left corners, and star2.getX() is already its left
      // edge, so the gap between stars is 30. With width 80 and the middle left edge at cx-40,
      // star1 spans cx-150 to cx-70. The side stars sit 30 lower.
      star1.setPosition(star2.getX() - star2.getWidth() - 30, star2.getY() - 30);
      star3.setPosition(star2.getX() + star2.getWidth() + 30, star2.getY() - 30);
      star1.setScale(0.9f);
      star3.setScale(0.9f);

      disableTouch((Actor) star1);
      disableTouch((Actor) star2);
      disableTouch((Actor) star3);

      Group infoGroup = new Group();
      infoGroup.setSize(100, 20);
      Image levelIcon = createImage("dialog/level.png");
      infoGroup.addActor(levelIcon);
      levelIcon.setPosition(0, infoGroup.getHeight() / 2, Align.left);

      levelLabel = GameUtils.createDialogLevelLabel();
      // Placeholder; subclasses overwrite it, as LevelStartDialog.open() does.
      levelLabel.setText("9");
      levelLabel.setAlignment(Align.left);
      levelLabel.setPosition(levelIcon.getX() + levelIcon.getWidth() + 20, levelIcon.getY() + levelIcon.getHeight() / 2, Align.left);
      infoGroup.addActor(levelLabel);

      // Width is trimmed to end at the label's right edge, so the group spans icon, gap and label.
      infoGroup.setWidth(levelLabel.getX() + levelLabel.getWidth());

      setTitleActor(infoGroup);
      // Shifted down 5 after setTitleActor(), so the offset adds to wherever that placed it.
      infoGroup.moveBy(0, -5);
   }
}
