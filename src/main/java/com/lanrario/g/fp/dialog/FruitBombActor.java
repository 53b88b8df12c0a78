/*
 * Builds a fruit tile from stacked layers: a shadow, a group holding the normal, highlight and
 * glow images, an overlay group for lock, crack and seed-with-count markers, and a top group. It
 * also has an arrow group (arrowRoot) that is not a child of the tile. The owner places arrowRoot
 * somewhere else, and an action keeps it centered over the tile's parent. setBombType decides how
 * many arrows there are, how they are turned, and whether a looping juice effect image sits behind
 * the fruit. showNormal, showHighlight and showGlow switch the visible fruit image and add or drop
 * that effect. shake, pulse and the idle wobble animate the fruit images.
 */
package com.lanrario.g.fp.dialog;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static p.sunmes.les.util.UiHelper.createImage;
import static p.sunmes.les.util.UiHelper.disableTouch;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.FruitBombType;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.util.GameUtils;

public final class FruitBombActor extends Group {
   /**
    * Children draw in the order they were added: shadow, fruitGroup, overlayGroup, topGroup. So
    * overlays cover the fruit and topGroup draws last, while the juice effect is pushed to index 0
    * behind the shadow.
    */
   private Group fruitGroup = new Group();
   private Group overlayGroup = new Group();
   private Group topGroup = new Group();
   /**
    * Built here but never added to this actor. The owner gets it from getArrowRoot() and adds it
    * to some container, and the constructor's action then centers it over this actor's parent.
    */
   Group arrowRoot = new Group();
   Group arrowGroup = new Group();
   private Image normalImage;
   private Image highlightImage;
   private Image glowImage;
   private Image shadowImage;
   private Image lockImage;
   private Image crackImage;
   private Image seedImage;
   private GlyphLabel countLabel;
   private FruitBombType bombType = FruitBombType.None;
   private Image juiceEffect;
   /**
    * Only mirrored into countLabel by setCount; nothing else in this class reads it.
    */
   private int count;

   public FruitBombActor(int elementId) {
      normalImage = createImage(ElementPaths.elementPath(elementId));
      highlightImage = createImage(ElementPaths.elementSecondaryPath(elementId));
      glowImage = createImage(ElementPaths.emotionPath(elementId));

      shadowImage = createImage("element/touying.png");
      addActor(shadowImage);

      fruitGroup.addActor(normalImage);
      fruitGroup.addActor(highlightImage);
      fruitGroup.addActor(glowImage);

      lockImage = createImage("element/suo-icon.png");
      overlayGroup.addActor(lockImage);
      crackImage = createImage("element/zalan.png");
      overlayGroup.addActor(crackImage);
      seedImage = createImage("element/zaozi.png");
      overlayGroup.addActor(seedImage);
      countLabel = GameUtils.createCountLabel();
      // Placeholder text until setCount() runs.
      countLabel.setText("999");
      countLabel.setAlignment(Align.center);
      overlayGroup.addActor(countLabel);
      // Horizontally centered on the seed image's width, with the label's bottom 5 units above the
      // overlay's base.
      countLabel.setPosition(seedImage.getWidth() / 2, 5, Align.bottom);

      hideLock();
      hideSeed();
      hideCrack();

      disableTouch((Actor) arrowRoot);

      addActor(fruitGroup);
      addActor(overlayGroup);
      addActor(topGroup);

      // The tile takes the normal image's size; the highlight and glow images may differ in size
      // and are centered on it below.
      fruitGroup.setSize(normalImage.getWidth(), normalImage.getHeight());
      setSize(normalImage.getWidth(), normalImage.getHeight());

      overlayGroup.setSize(fruitGroup.getWidth(), fruitGroup.getHeight());

      // fruitGroup stays at 0,0, so fx and fy are just half its size: a 90×100 image gives (45,
      // 50).
      float fx = fruitGroup.getX() + fruitGroup.getWidth() / 2;
      float fy = fruitGroup.getY() + fruitGroup.getHeight() / 2;
      highlightImage.setPosition(fx, fy, Align.center);
      glowImage.setPosition(fx, fy, Align.center);

      arrowRoot.addActor(arrowGroup);
      arrowRoot.setOrigin(Align.center);
      // Keeps the arrows centered over the parent; finishes once the parent has left its container
      arrowRoot.addAction(new Action() {
         @Override
         public boolean act(float delta) {
            // Returning true ends this action, which happens only in the branch that detaches
            // arrowRoot.
            boolean r = true;
            Actor parent = FruitBombActor.this.getParent();
            if (parent.getParent() == null) {
               arrowRoot.remove();
            } else if (!arrowGroup.hasChildren()) {
               r = false;
            } else {
               // Centers on the parent's midpoint, scale included: a parent at x 100 with width 80
               // and scaleX 1.5 gives x 100 + 60 = 160.
               arrowRoot.setPosition(
                  parent.getX() + parent.getWidth() * parent.getScaleX() / 2, parent.getY() + parent.getHeight() * parent.getScaleY() / 2,
                  Align.center);
               r = false;
            }
            return r;
         }
      });
      // Leaves only the normal image visible; juiceEffect is still null here, so nothing is
      // removed.
      showNormal();

      // Centered origins make the idle wobble and resets scale and rotate about the middle;
      // shake() and pulse() later move normalImage's origin to its bottom.
      normalImage.setOrigin(Align.center);
      highlightImage.setOrigin(Align.center);
      glowImage.setOrigin(Align.center);

      // With transform off, these groups draw their children without applying their own rotation
      // or scale, so only the images' own transforms show. arrowGroup keeps its transform, so its
      // rotation still turns the arrows.
      setTransform(false);
      fruitGroup.setTransform(false);
      overlayGroup.setTransform(false);
      topGroup.setTransform(false);
      arrowRoot.setTransform(false);
   }

   @Override
   public void act(float delta) {
      super.act(delta);
   }

   @Override
   protected void positionChanged() {
      // Runs only when this actor's position changes, and setSize does not trigger it, so topGroup
      // stays at 0,0 until the tile is first moved. After that it is centered: a 90×100 tile puts
      // it at (45, 50).
      topGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
   }

   public void shake() {
      // Skipped while normalImage is hidden or has any action, so repeated calls don't stack.
      // After startIdleAnimation() adds its endless wobble, no shake runs until resetAnimations().
      // The fruit rocks 7°, -7°, 0 over 0.26 s about its bottom, and the shadow slides -5, +10, -5
      // in step, ending where it started.
      if (normalImage.isVisible() && normalImage.getActions().size == 0) {
         normalImage.setOrigin(Align.bottom);
         shadowImage.setOrigin(Align.center);
         normalImage.addAction(
            sequence(rotateTo(7f, 0.1f), rotateTo(-7f, 0.1f), rotateTo(0f, 0.06f)));
         shadowImage.addAction(
            sequence(Actions.moveBy(-5f, 0f, 0.1f), Actions.moveBy(10f, 0f, 0.1f), Actions.moveBy(-5, 0f, 0.06f)));
      }
   }

   public void pulse() {
      // Same guard as shake(). The squash-and-stretch frames last 0.46 s in total
      // (0.05+0.03+0.15+0.15+0.05+0.03), matching the shadow's shrink to 0.7 and back over 0.23 +
      // 0.23 s. The bottom origin keeps the fruit's base in place.
      if (normalImage.isVisible() && normalImage.getActions().size == 0) {
         normalImage.setOrigin(Align.bottom);
         shadowImage.setOrigin(Align.center);
         normalImage.addAction(
            sequence(scaleTo(1.04f, 0.96f, 0.05f), scaleTo(0.96f, 1.04f, 0.03f),
               scaleTo(1.05f, 0.95f, 0.15f), scaleTo(0.95f, 1.05f, 0.15f),
               scaleTo(1.04f, 0.96f, 0.05f), scaleTo(1f, 1f, 0.03f)));
         shadowImage.addAction(sequence(scaleTo(0.7f, 0.7f, 0.23f), scaleTo(1.0f, 1.0f, 0.23f)));
      }
   }

   /**
    * Adds one arrow centered on arrowGroup's origin that pulses 1.0→1.1→1.0 every 0.8 s forever.
    * Callers set its rotation, and arrowGroup's own rotation turns every arrow at once.
    */
   private Image createArrow() {
      Image arrow = createImage("element/jineng-jiantou.png");
      arrowGroup.addActor(arrow);
      arrow.setPosition(0, 0, Align.center);
      arrow.setOrigin(Align.center);
      arrow.addAction(repeat(-1,
         sequence(scaleTo(1.1f, 1.1f, 0.4f), scaleTo(1.0f, 1.0f, 0.4f))));
      return arrow;
   }

   /**
    * Reuses the current effect while it is attached. Otherwise it builds a new one, puts it at
    * index 0 behind the shadow and fruit, centers it on the tile's current size, and fades it
    * between alpha 0.1 and 0.3, one second each way.
    */
   private Image getJuiceEffect() {
      Image at;
      if (juiceEffect == null || juiceEffect.getParent() == null) {
         juiceEffect = at = createImage("element/texiao-shuiguo.png");
         addActor(at);
         at.setZIndex(0);
         at.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
         at.setOrigin(Align.center);
         at.addAction(repeat(-1, sequence(alpha(0.1f, 1f), alpha(0.3f, 1f))));
         disableTouch(at);
      } else {
         at = juiceEffect;
      }
      return at;
   }

   /**
    * Does nothing when the type is unchanged. Arrows per type: Horizon 1; Vertical 1, with
    * arrowGroup turned 90°; Cross 2 (0°, 90°); UnionJack 4 (0°, 90°, 45°, -45°). The juice effect
    * is dropped on every change and rebuilt unless the new type is None.
    */
   public void setBombType(FruitBombType newBombType) {
      FruitBombType oldBombType = this.bombType;
      if (oldBombType != newBombType) {
         // Creates an effect first if none is attached, then detaches it. The getJuiceEffect()
         // calls below then find it parentless and build a fresh one with the fade animation.
         getJuiceEffect().remove();

         if (newBombType == FruitBombType.None) {
            // clear() drops the arrows together with their pulse actions; the rotation reset
            // readies the group for the next type.
            arrowGroup.clear();
            arrowGroup.setRotation(0);
         } else {
            if (oldBombType == FruitBombType.None) {
               // Set NONE -> SOMETHING
               getJuiceEffect();
               createArrow();
               if (newBombType == FruitBombType.Vertical) {
                  arrowGroup.setRotation(90);
               } else if (newBombType == FruitBombType.Cross) {
                  createArrow().setRotation(90);
               } else if (newBombType == FruitBombType.UnionJack) {
                  createArrow().setRotation(90);
                  createArrow().setRotation(45);
                  createArrow().setRotation(-45);
               }
            } else if (oldBombType == FruitBombType.Horizon) {
               // From Horizon the existing arrow is kept. Vertical turns arrowGroup to 90° over
               // 0.2 s, while Cross and UnionJack only add the missing arrows.
               getJuiceEffect();
               if (newBombType == FruitBombType.Vertical) {
                  arrowGroup.clearActions();
                  arrowGroup.addAction(rotateTo(90, 0.2f));
               } else if (newBombType == FruitBombType.Cross) {
                  createArrow().setRotation(90);
               } else if (newBombType == FruitBombType.UnionJack) {
                  createArrow().setRotation(90);
                  createArrow().setRotation(45);
                  createArrow().setRotation(-45);
               }
            } else if (oldBombType == FruitBombType.Vertical) {
               // arrowGroup is already at 90° here. The kept arrow plus new ones at 90°, 45° and
               // -45° therefore show at 90°, 180°, 135° and 45°, the same lines as a freshly built
               // cross or Union Jack; Horizon turns it back to 0° over 0.2 s.
               getJuiceEffect();
               if (newBombType == FruitBombType.Horizon) {
                  arrowGroup.clearActions();
                  arrowGroup.addAction(rotateTo(0, 0.2f));
               } else if (newBombType == FruitBombType.Cross) {
                  createArrow().setRotation(90);
               } else if (newBombType == FruitBombType.UnionJack) {
                  createArrow().setRotation(90);
                  createArrow().setRotation(45);
                  createArrow().setRotation(-45);;
               }
            } else {
               // The old type is Cross or UnionJack, so the arrows are rebuilt from scratch at
               // rotation 0, as in the branch from None.
               arrowGroup.clear();
               arrowGroup.setRotation(0);
               getJuiceEffect();
               createArrow();
               if (newBombType == FruitBombType.Vertical) {
                  arrowGroup.setRotation(90);
               } else if (newBombType == FruitBombType.Cross) {
                  createArrow().setRotation(90);
               } else if (newBombType == FruitBombType.UnionJack) {
                  createArrow().setRotation(90);
                  createArrow().setRotation(45);
                  createArrow().setRotation(-45);;
               }

            }
         }
         this.bombType = newBombType;
      }
   }

   public FruitBombType getBombType() {
      return bombType;
   }

   public Group getArrowRoot() {
      return arrowRoot;
   }

   /**
    * Shows the base image alone and detaches any attached juice effect, nulling the field so the
    * next getJuiceEffect() builds a new one.
    */
   public void showNormal() {
      normalImage.setVisible(true);
      highlightImage.setVisible(false);
      glowImage.setVisible(false);
      if (juiceEffect != null && juiceEffect.getParent() != null) {
         juiceEffect.remove();
         juiceEffect = null;
      }
   }

   /**
    * Drops the juice effect; the next getJuiceEffect() builds a fresh one.
    */
   public void clearEffect() {
      if (juiceEffect != null) {
         juiceEffect.remove();
         juiceEffect = null;
      }
   }

   /**
    * Same as showNormal() but with the highlight image alone.
    */
   public void showHighlight() {
      normalImage.setVisible(false);
      highlightImage.setVisible(true);
      glowImage.setVisible(false);
      if (juiceEffect != null && juiceEffect.getParent() != null) {
         juiceEffect.remove();
         juiceEffect = null;
      }
   }

   /**
    * Clears first so the wobble doesn't stack on earlier actions; each image needs its own action
    * instance. The wobble pivots on each image's current origin, which for normalImage is its
    * bottom once shake() or pulse() has run.
    */
   public void startIdleAnimation() {
      resetAnimations();
      normalImage.addAction(createWobbleAction());
      highlightImage.addAction(createWobbleAction());
      glowImage.addAction(createWobbleAction());
   }

   /**
    * A quick bounce 0.95→1.05→1.0 over 0.1 s, then rocking between 10° and -10° forever, 0.6 s
    * each way. A new action is returned on every call because a scene2d action runs on one actor
    * at a time.
    */
   public static Action createWobbleAction() {
      return sequence(
         scaleTo(0.95f, 0.95f, 0.04f),
         scaleTo(1.05f, 1.05f, 0.04f),
         scaleTo(1.00f, 1.00f, 0.02f),
         repeat(-1,
            sequence(
               rotateTo(10, 0.6f),
               rotateTo(-10, 0.6f))));
   }
   
   /**
    * Stops every action on the three fruit images and restores rotation 0 and scale 1; origins,
    * the shadow and the juice effect are left as they are.
    */
   public void resetAnimations() {
      Actor image = normalImage;
      image.clearActions();
      image.setRotation(0);
      image.setScale(1);

      image = highlightImage;
      image.clearActions();
      image.setRotation(0);
      image.setScale(1);

      image = this.glowImage;
      image.clearActions();
      image.setRotation(0);
      image.setScale(1);
   }

   /**
    * Shows highlight and glow together, with glow on top since it was added later. The juice
    * effect's fade is replaced by a full turn every 2 s at full alpha; getJuiceEffect() has
    * already set juiceEffect, so it is non-null below.
    */
   public void showGlow() {
      normalImage.setVisible(false);
      highlightImage.setVisible(true);
      glowImage.setVisible(true);
      if (juiceEffect == null || juiceEffect.getParent() == null) {
         getJuiceEffect();
      }
      juiceEffect.clearActions();
      juiceEffect.getColor().a = 1.0f;
      juiceEffect.addAction(repeat(-1, Actions.rotateBy(-360, 2.0f)));
   }

   /**
    * Detaches the current effect, building one first if none is attached, and rebuilds it only
    * while the glow image is visible. The rebuilt one has the fade animation, not the spin from
    * showGlow().
    */
   public void refreshJuiceEffect() {
      getJuiceEffect().remove();
      if (glowImage.isVisible()) {
         getJuiceEffect();
      }
   }

   public Group getFruitGroup() {
      return fruitGroup;
   }

   public Group getTopGroup() {
      return topGroup;
   }

   public void showLock() {
      lockImage.setVisible(true);
   }

   public void hideLock() {
      lockImage.setVisible(false);
   }

   public void showCrack() {
      crackImage.setVisible(true);
   }

   public void hideCrack() {
      crackImage.setVisible(false);
   }

   /**
    * The count label shows and hides together with the seed image.
    */
   public void showSeed() {
      seedImage.setVisible(true);
      countLabel.setVisible(true);
   }

   public void hideSeed() {
      seedImage.setVisible(false);
      countLabel.setVisible(false);
   }

   public int getCount() {
      return count;
   }

   /**
    * Updates the label even while it is hidden, so a later showSeed() shows the latest value.
    */
   public void setCount(int count) {
      this.count = count;
      countLabel.setText(String.valueOf(count));
   }
}
