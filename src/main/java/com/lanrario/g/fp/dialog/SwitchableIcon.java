/*
 * Icon with two images, one shown at a time, plus a child group drawn on top for extra actors. It
 * starts on the first image, and showAlternate() swaps to the second. pulse() and resetIcon()
 * start and stop an endless wobble on the second image, and playHit() rocks whichever image is
 * visible.
 */
package com.lanrario.g.fp.dialog;

import static p.sunmes.les.util.UiHelper.createImage;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.ElementPaths;

public final class SwitchableIcon extends Group {
   private Image normalImage;
   private Image highlightImage;
   /**
    * Added last, so actors placed in it draw over both images.
    */
   private Group childGroup = new Group();

   public SwitchableIcon(int elementId) {
      normalImage = createImage(ElementPaths.yaosiPath(elementId));
      highlightImage = createImage(ElementPaths.yaosiMiaobianPath(elementId));
      addActor(normalImage);
      setSize(normalImage.getWidth(), normalImage.getHeight());
      addActor(highlightImage);
      addActor(childGroup);
      normalImage.setVisible(true);
      highlightImage.setVisible(false);

      setTransform(false);
      childGroup.setTransform(false);
   }

   public Group getChildGroup() {
      return childGroup;
   }

   /**
    * Doesn't clear earlier actions, so a second call stacks another endless wobble; resetIcon()
    * stops them all. It runs on the highlight image even while that image is hidden.
    */
   public void pulse() {
      highlightImage.setOrigin(Align.center);
      highlightImage.addAction(FruitBombActor.createWobbleAction());
   }

   public void resetIcon() {
      Actor image = highlightImage;
      image.clearActions();
      image.setRotation(0);
      image.setScale(1);
   }

   /**
    * Rocks the visible image ±7° about its bottom once, like FruitBombActor.shake().
    */
   public void playHit() {
      // Picks whichever image is showing. Unlike FruitBombActor.shake(), there is no check for
      // running actions.
      Image image = normalImage.isVisible() ? normalImage : highlightImage;
      image.setOrigin(Align.bottom);
      image.addAction(Actions.sequence(Actions.rotateTo(7f, 0.1f), Actions.rotateTo(-7f, 0.1f), Actions.rotateTo(0f, 0.06f)));
   }

   /**
    * Nothing in this class switches back to the normal image.
    */
   public void showAlternate() {
      normalImage.setVisible(false);
      highlightImage.setVisible(true);
   }
}
