/*
 * Level start dialog. On each open() it reads the current level and the saved record to fill in
 * the level number, the description, the lit stars and a goal picture chosen by level type. The
 * start button forwards to startCallback when one is set.
 */
package com.lanrario.g.fp.dialog;

import static p.sunmes.les.util.UiHelper.createImage;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.util.GameUtils;

public final class LevelStartDialog extends LevelStarsPanel {
   private Label descriptionLabel;
   Callback startCallback;
   private Group iconGroup;

   public LevelStartDialog() {
      super();
      // setup() must run before buildHeader(), which reads content and background.
      setup(3);
      buildHeader();

      iconGroup = new Group();
      // This image only sizes iconGroup and is never added; open() adds the goal image at the
      // group's bottom-left.
      Image icon = createImage("dialog/jiaoguanzhongzi-tu.png");
      iconGroup.setSize(icon.getWidth(), icon.getHeight());

      content.addActor(iconGroup);
      // Centered 440 above the background's bottom, using that sample size.
      iconGroup.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 440, Align.center);

      descriptionLabel = GameUtils.createTextLabel();
      content.addActor(descriptionLabel);
      descriptionLabel.setAlignment(Align.top);
      descriptionLabel.setWrap(false);
      // After the centered placement, iconGroup.getY() is its bottom edge, so the text hangs 15
      // below the icon. Wrapping is off, so a long description stays on one line.
      descriptionLabel.setPosition(content.getWidth() / 2, iconGroup.getY() - 15, Align.top);

      Image startButton = createImage("dialog/kaishi-anniu.png");
      content.addActor(startButton);
      startButton.setPosition(content.getWidth() / 2, background.getY() + 130, Align.center);

      startButton.addListener(new FadeClickListener(new Callback() {
         @Override
         public void call() {
            if (startCallback != null) {
               startCallback.call();
            }
         }
      }));
   }

   @Override
   public void open() {
      super.open();
      LevelConfig level = GameState.currentLevel;
      levelLabel.setText(GameUtils.format("%d", new Object[]{GameState.levelCount}));
      descriptionLabel.setText(level.getDescription());
      // Records are keyed by the level number in GameState.levelCount; a level with no record
      // counts as 0 stars.
      Integer stars = SaveManager.getSaveData().getLevelRecords().get(GameState.levelCount);
      if (stars == null) {
         stars = 0;
      }
      // Star i lights when the count exceeds i: 2 stars lights stars[0] and stars[1] and leaves
      // stars[2] empty.
      this.stars[2].setSelected(stars > 2);
      this.stars[1].setSelected(stars > 1);
      this.stars[0].setSelected(stars > 0);

      // Replaced on every open; a level type not listed below leaves the group empty.
      iconGroup.clearChildren();
      switch (level.getType()) {
         case Collect:
            iconGroup.addActor(createImage("dialog/xiaochuzuankuai-tu.png"));
            break;
         case Destroy:
            iconGroup.addActor(createImage("dialog/xiaochuzaozi-tu.png"));
            break;
         case Flower:
            iconGroup.addActor(createImage("dialog/jiaoguanzhongzi-tu.png"));
            break;
         case Fruits:
            iconGroup.addActor(createImage("dialog/shoujishuiguo-tu.png"));
            break;
         case Golden:
            iconGroup.addActor(createImage("dialog/xunzhaohuangjin-tu.png"));
            break;
         case UnLock:
            iconGroup.addActor(createImage("dialog/kaisuo-tu.png"));
            break;
      }
   }

   public void setStartCallback(Callback startCallback) {
      this.startCallback = startCallback;
   }
}
