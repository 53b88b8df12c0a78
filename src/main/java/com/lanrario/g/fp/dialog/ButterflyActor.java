/*
 * A decorative butterfly that enters from a random point off screen and wanders inside the stage
 * bounds, alternating random moves and pauses. It leaves the screen and removes itself after a
 * random number of steps or when tapped. tapCount holds the remaining steps: act() lowers it each
 * time the action queue empties, and below zero it calls flyAway. A tap while tapCount is not
 * negative sends the butterfly off quickly and submits a leaderboard increment. On a random roll
 * it also grants a diamond, limited to 20 per day through save-record messages. The moving flag
 * makes sure flyAway queues only one exit.
 */
package com.lanrario.g.fp.dialog;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.ui.SaveManager;

import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.util.RandomUtil;

public final class ButterflyActor extends Group {
    // Weights for choosing between wandering (0) and idling (1)
    private int[] frames = new int[]{100, 100};
    private FrameAnimation animation = GameUtils.createAnimation("dialog/hudie-donghua.png", 4, 1, 0.1F);
    private float startX;
    private float startY;
    /**
     * Set once the exit is queued. It is never reset, since the exit ends with removeActor.
     */
    private boolean moving;
    /**
     * Remaining wander steps, starting at a random 3 to 10. It is negative once leaving, which
     * makes further taps fall through to false.
     */
    int tapCount;

    public ButterflyActor() {
        this.addActor(this.animation);
        this.setSize(this.animation.getWidth(), this.animation.getHeight());
        // The wander bounds come from the size of GameUtils.stage.
        this.startX = GameUtils.stage.getWidth();
        this.startY = GameUtils.stage.getHeight();
        this.tapCount = RandomUtil.randomIntRange(3, 10);
        this.setOrigin(1);
        final ButterflyActor self = this;
        this.addListener(new InputListener() {
            @Override
            public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Setting tapCount to 0 means flyAway's own check also applies and sets it to -1.
                if (self.tapCount >= 0) {
                    self.tapCount = 0;
                    self.clearActions();
                    self.flyAway(0.1F);
                    Achieves.Leaderboard_butterfly_toucher.leaderboardIncreaseAndSubmit(1);
                    // The diamond branch runs only when randomInt(100) exceeds 90.
                    if (RandomUtil.randomInt(100) > 90) {
                        // On the first winning tap of a new day the timestamp is reset and the
                        // count restarts at 1. That tap grants a diamond but unlocks no
                        // achievements.
                        if (!GameUtils.isToday(GameUtils.parseLong(SaveManager.getSaveData().getRecordMsg("butterflyRecordTime"), 0L))) {
                            SaveManager.getSaveData().setRecordMsg("butterflyRecordTime", String.valueOf(System.currentTimeMillis()));
                            SaveManager.getSaveData().setRecordMsg("butterflyDiamond", "1");
                        } else {
                            int count = GameUtils.parseInt(SaveManager.getSaveData().getRecordMsg("butterflyDiamond"), 0);
                            // At the cap, false is returned before saveGame. The butterfly still
                            // leaves, because flyAway has already run.
                            if (count >= 20) {
                                return false;
                            }

                            count += 1;
                            SaveManager.getSaveData().setRecordMsg("butterflyDiamond", String.valueOf(count));
                            Achieves.Achievement_have_fun.unlockAchieve();
                            Achieves.Achievement_diamond.increaseAchieve(1);
                            // Example: a stored count of 19 becomes 20, grants the diamond and
                            // unlocks the empty-box achievement. Later winning rolls that day hit
                            // the cap.
                            if (count == 20) {
                                Achieves.Achievement_empty_box.unlockAchieve();
                            }
                        }

                        ShopDialog.playDiamondEffect(self.getParent(), self.getX(), self.getY(), 1);
                        SaveManager.getDefaultData().increaseValue(1.0F);
                    }

                    // Saves after every handled tap, whether or not a diamond was given.
                    SaveManager.saveGame();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Returns a point 2 to 5 body widths past the left or right stage edge and 2 to 5 body heights
     * past the top or bottom edge. Entry and exit points are therefore always off screen.
     */
    private float[] pickTarget() {
        boolean left = RandomUtil.randomInt(2) == 1;
        boolean down = RandomUtil.randomInt(2) == 1;
        return new float[]{left ? RandomUtil.randomFloatRange(-this.getWidth() * 5.0F, -this.getWidth() * 2.0F) : RandomUtil.randomFloatRange(this.startX + this.getWidth() * 2.0F, this.startX + this.getWidth() * 5.0F), down ? RandomUtil.randomFloatRange(this.startY + this.getHeight() * 2.0F, this.startY + this.getHeight() * 5.0F) : RandomUtil.randomFloatRange(-this.getHeight() * 5.0F, -this.getHeight() * 2.0F)};
    }

    private void flipToward(float x) {
        // Flips only when the sign of scaleX doesn't match the direction. Example: at x 100 with
        // scale 1, a target at 300 gives (100-300)*1 < 0, so the scale becomes -1. A later target
        // at 50 gives (100-50)*-1 < 0, so it flips back.
        if ((this.getX() - x) * this.getScaleX() < 0.0F) {
            this.setScaleX(-this.getScaleX());
        }

    }

    public final void flyAway(float rate) {
        if (!this.moving) {
            this.moving = true;
            if (this.tapCount >= 0) {
                this.tapCount = -1;
            }

            float[] target = this.pickTarget();
            this.flipToward(target[0]);
            // The duration scales with rate: a tap uses 0.1, so 0.5 to 1 second; a natural exit
            // uses 1, so 5 to 10 seconds. removeActor then takes the butterfly off the stage.
            this.addAction(Actions.sequence(Actions.moveTo(target[0], target[1], RandomUtil.randomFloatRange(5.0F * rate, 10.0F * rate)), Actions.removeActor()));
        }
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // A new step is scheduled only when the previous move or pause has finished.
        if (this.getActions().size == 0) {
            --this.tapCount;
            if (this.tapCount < 0) {
                // When wandering ends, the slow exit runs. Because moving is already set, later
                // idle frames call flyAway without effect.
                this.flyAway(1.0F);
            } else {
                switch (RandomUtil.randomWeightedIndex(this.frames)) {
                    case 0:
                        // Wander targets stay within 0 to stage width and 0 to stage height.
                        float targetX = RandomUtil.randomFloatRange(0.0F, this.startX);
                        float targetY = RandomUtil.randomFloatRange(0.0F, this.startY);
                        this.flipToward(targetX);
                        this.addAction(Actions.moveTo(targetX, targetY, RandomUtil.randomFloatRange(5.0F, 10.0F), Interpolation.sine));
                        break;
                    case 1:
                        this.addAction(Actions.delay(RandomUtil.randomFloatRange(3.0F, 5.0F)));
                }

            }
        }
    }

    @Override
    protected final void setParent(Group parent) {
        super.setParent(parent);
        // Each time the butterfly is attached it is placed at an off-screen point, so its first
        // wander move flies it in. Detaching does nothing.
        if (parent != null) {
            float[] target = this.pickTarget();
            this.setPosition(target[0], target[1]);
        }

    }
}
