/*
 * Builds the main menu as a scene2d group: a background, decorative images kept moving by looping
 * actions, a pulsing start button, music and sound toggles, and optional store and ad icons. The
 * constructor sizes the group to the stage first, because every later placement is computed from
 * its width and height. Clicking start puts a MainMapLayer under the menu, then fades, scales and
 * removes the menu. A StartTask, wrapped in an actor, registers idleCallback as a back-key
 * listener and may install stepAchievementUpdater as the reward callback. act() spawns short-lived
 * sparkles on a random timer.
 */
package com.lanrario.g.fp.board;

import static com.badlogic.gdx.math.Interpolation.circleIn;
import static com.badlogic.gdx.math.Interpolation.circleOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdBanner;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.DataConstants;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;
import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.actor.ToggleActor;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.listener.TintListener;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

/**
 * Main application menu screen
 */
public final class MainMenu extends Group {

    // Back key: shows the exit prompt while the menu is idle
    ObjectCallback<InputEvent> idleCallback = SceneTransitions.createBackKeyListener(new Callback() {
        @Override
        public void call() {
            // hasActions checks only the menu's own actions, not its children's looping
            // decorations, so in practice the exit prompt is suppressed only while the
            // start-button exit sequence (fade, scale, remove) is running.
            MainMenu menu = MainMenu.this;
            if (!menu.hasActions()) {
                AdHelper.createExitAd();
            }
        }
    });

    /**
     * Reward callback installed by StartTask or StartTaskCallback; the Boolean argument is
     * ignored.
     */
    protected ObjectCallback<Boolean> stepAchievementUpdater = new ObjectCallback<Boolean>() {
        @Override
        public void call(final Boolean data) {
            // Update achievements
            for (Achieves achievement : Achieves.values()) {
                // Only step-type achievements are touched: each stored record string is parsed
                // with 0 as the fallback argument, negatives are clamped to 0, and the result is
                // written back, so a stored "-3" becomes "0" and "7" stays "7".
                if (achievement.getAchievementType() == Achieves.AchievementType.StepAchievement) {
                    AdHelper.getInstance();
                    achievement.getAchieveIdString();
                    int stat = GameUtils.parseInt(SaveManager.getSaveData().getRecordMsg(achievement.getAchieveIdString()), 0);
                    stat = Math.max(stat, 0);
                    SaveManager.getSaveData().setRecordMsg(achievement.getAchieveIdString(), String.valueOf(stat));
                }
            }
        }
    };

    public MainMenu() {
        // Must come first, since the logo, button, toggle and ad positions below all read
        // getWidth/getHeight.
        GameUtils.sizeToStage(this);

        // Align.center origin, so the exit scaleTo(2, 2) on start grows the menu from its middle
        // rather than its corner.
        setOrigin(1);

        addActor(UiHelper.createImage("dialog/zhujiemian.jpg"));

        Image logo = UiHelper.createImage("dialog/logo.png");
        addActor(logo);
        // Top-aligned at the horizontal center, so the logo hangs from the top edge.
        logo.setPosition(this.getWidth() / 2, this.getHeight(), 2);

        Image flower = UiHelper.createImage("dialog/lanmei.png");
        // Bottom origin, so the squash-and-stretch below keeps the flower's base fixed.
        flower.setOrigin(4);
        flower.setPosition(206, 366, 1);

        Image flowerShadow = UiHelper.createImage("dialog/touying.png");
        // Added before the flower, so the shadow draws beneath it; its position uses the flower's
        // coordinates, so the flower must be placed first.
        addActor(flowerShadow);
        flowerShadow.setOrigin(1);
        flowerShadow.setScale(0.6f, 0.3f);
        flowerShadow.setPosition(flower.getX() + flower.getWidth() / 2, flower.getY() + 30f, 1);

        addActor(flower);

        // One breathing cycle lasts 1.2 s (two 0.6 s steps), and repeat(-1) loops it forever.
        flower.addAction(repeat(-1,
                sequence(
                        scaleTo(1.02f, 0.98f, 0.6f),
                        scaleTo(0.98f, 1.02f, 0.6f)
                )
        ));

        // Same 0.6 s timing as the flower, swinging ±0.01 around the shadow's base 0.6 by 0.3
        // scale so the two stay in step.
        flowerShadow.addAction(repeat(-1,
                sequence(
                        scaleTo(0.61f, 0.31f, 0.6f),
                        scaleTo(0.59000003f, 0.29000002f, 0.6f)
                )
        ));


        Image pot = UiHelper.createImage("dialog/chengzi.png");
        // Bottom origin, so the ±10° rocking below pivots at the pot's base.
        pot.setOrigin(4);
        pot.setPosition(485, 360, 1);

        Image potShadow = UiHelper.createImage("dialog/touying.png");
        addActor(potShadow);
        potShadow.setOrigin(1);
        potShadow.setScale(0.6f, 0.3f);
        potShadow.setPosition(pot.getX() + pot.getWidth() / 2, pot.getY() + 24f, 1);

        addActor(pot);

        pot.addAction(repeat(-1,
                sequence(
                        rotateTo(10, 0.8f),
                        rotateTo(-10, 0.8f)
                )
        ));

        // The initial -10 px move centers the shadow's ±20 px oscillation on its start point: from
        // x0 it goes to x0-10, then alternates between x0+10 and x0-10, each leg 0.8 s to match
        // the pot's swing.
        potShadow.addAction(
                sequence(
                        sequence(
                                Actions.moveBy(-10, 0, 0.8f),
                                repeat(-1,
                                        sequence(
                                                Actions.moveBy(20, 0, 0.8f),
                                                Actions.moveBy(-20, 0, 0.8f)
                                        )
                                )
                        )
                )
        );


        Image apple = UiHelper.createImage("dialog/pinguo.png");
        apple.setOrigin(4);
        apple.setPosition(349, 257, 1);

        final Image appleShadow = UiHelper.createImage("dialog/touying.png");
        addActor(appleShadow);
        appleShadow.setOrigin(1);
        appleShadow.setScale(1f, 1f);
        // Shadow is centered under the apple 24 px above its bottom edge; full scale here, unlike
        // the 0.6 by 0.3 of the other shadows.
        appleShadow.setPosition(apple.getX() + apple.getWidth() / 2, apple.getY() + 24f, 1);

        addActor(apple);

        // One loop is a jump followed by a few idle wobbles; the shadow actions are started from
        // callbacks so they run alongside the apple's own steps.
        apple.addAction(repeat(-1, sequence(
                        // Main jump
                        new ActionCallback() {
                            @Override
                            public void run() {
                                // Timings mirror the apple's: 0.13 s squash, 0.15 s rise, 0.16 s
                                // hang, 0.15 s fall, 0.13 s landing (0.72 s total). The shadow
                                // shrinks to 0.6 and fades to 0.3 alpha while the apple is
                                // airborne, then returns.
                                appleShadow.addAction(sequence(
                                        scaleTo(1.05f, 1.05f, 0.1f),
                                        scaleTo(0.95f, 0.95f, 0.03f),

                                        parallel(
                                                alpha(0.3f, 0.15f, circleOut),
                                                scaleTo(0.6f, 0.6f, 0.15f, circleOut)
                                        ),

                                        delay(0.16f),

                                        parallel(
                                                fadeIn(0.15f, circleIn),
                                                scaleTo(1f, 1f, 0.15f, circleIn)
                                        ),

                                        scaleTo(1.05f, 1.05f, 0.1f),
                                        scaleTo(0.95f, 0.95f, 0.03f)
                                ));
                            }
                        },
                        scaleTo(1.1f, 0.90f, 0.1f),
                        scaleTo(0.96f, 1.04f, 0.03f),

                        Actions.moveBy(0, 120, 0.15f, circleOut),

                        delay(0.16f),

                        Actions.moveBy(0, -120, 0.15f, circleIn),

                        scaleTo(1.1f, 0.90f, 0.1f),
                        scaleTo(1f, 1f, 0.03f),

                        // Idle
                        repeat(RandomUtil.randomIntRange(1, 4), sequence(
                                        new ActionCallback() {
                                            // randomIntRange(1, 4) above is evaluated once when
                                            // this action tree is built, so the idle count is
                                            // fixed for the life of the menu rather than redrawn
                                            // each loop; each idle wobble and its shadow pulse
                                            // last 1 s.
                                            @Override
                                            public void run() {
                                                appleShadow.addAction(
                                                        sequence(
                                                                scaleTo(1.05f, 1.05f, 0.5f),
                                                                scaleTo(0.95f, 0.95f, 0.5f)
                                                        )
                                                );
                                            }
                                        },
                                        scaleTo(1.025f, 0.9725f, 0.5f),
                                        scaleTo(0.9725f, 1.025f, 0.5f)
                                )
                        )
                )
        ));

        Image shadow = UiHelper.createImage("dialog/touying.png");
        addActor(shadow);
        shadow.setOrigin(1);
        shadow.getColor().a = 0.8f;
        // Rotated 225° and drawn at 0.8 alpha; it then drifts ±20 px with sine easing over a 2 s
        // cycle.
        shadow.setRotation(225);

        shadow.setPosition(10, 161);

        shadow.addAction(repeat(-1, sequence(
                Actions.moveBy(20, 0, 1, Interpolation.sine),
                Actions.moveBy(-20, 0, 1, Interpolation.sine)
        )));

        Image ball = UiHelper.createImage("dialog/qiuqian.png");
        addActor(ball);
        // Bottom-aligned placement, but with a top origin, so the ±1° sway pivots from the top
        // like a hanging object.
        ball.setPosition(76, 210, 4);
        ball.setOrigin(2);

        ball.addAction(repeat(-1, sequence(
                rotateTo(1, 1, Interpolation.sine),
                rotateTo(-1, 1, Interpolation.sine)
        )));

        Image stick = UiHelper.createImage("dialog/shugan.png");
        addActor(stick);
        // Left origin and left-aligned position, so the sway pivots at the left end, which sits 10
        // px off-screen.
        stick.setOrigin(8);
        stick.setPosition(-10, 708, 8);

        stick.addAction(repeat(-1, sequence(
                rotateTo(1, 1, Interpolation.sine),
                rotateTo(-1, 1, Interpolation.sine)
        )));

        final FrameAnimation butterfly = GameUtils.createAnimation("dialog/hudie-donghua.png", 4, 1, 0.02f);
        addActor(butterfly);
        butterfly.setPosition(138, 620, Align.center);
        butterfly.setLoop(true);

        // Net movement per loop is zero (x: -30+30+0, y: -10+20-10), so the butterfly returns to
        // its start before each 3 s pause and never drifts away.
        butterfly.addAction(repeat(-1, sequence(
                Actions.moveBy(-30f, -10f, 2f),
                Actions.moveBy(30f, 20f, 3f),
                Actions.moveBy(0f, -10f, 2.5f),
                delay(3f)
        )));

        // The first sparkle appears 0.5 s after act starts running.
        sparkleTimer = 0.5f;

        Image startButton = UiHelper.createImage("dialog/kaishi-anniu1.png");
        startButton.setOrigin(Align.center);
        startButton.addAction(repeat(-1, sequence(
                scaleTo(1.1f, 1.1f, 1),
                scaleTo(1f, 1f, 1)
        )));

        addActor(startButton);

        startButton.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        startButton.addListener(new FadeClickListener(new Callback() {
            @Override
            public void call() {
                MainMapLayer map = new MainMapLayer();
                GameUtils.stage.addActor(map);
                map.setZIndex(0);

                final Group grp = MainMenu.this;
                grp.setZIndex(1);
                // Blocks further clicks during the 0.2 s exit, which would otherwise create extra
                // map layers.
                grp.setTouchable(Touchable.disabled);
                grp.addAction(sequence(
                        parallel(
                                fadeOut(0.2f),
                                scaleTo(2, 2, 0.2f)
                        ),
                        Actions.removeActor()
                ));
            }
        }));

        // Alternate look for the music toggle: the same icon with an overlay pinned to its
        // bottom-right corner.
        Group musicOnOffGroup = new Group();
        Image musicOn = UiHelper.createImage("dialog/yinyue-anniu1.png");
        musicOnOffGroup.addActor(musicOn);
        musicOnOffGroup.setSize(musicOn.getWidth(), musicOn.getHeight());

        Image musicOff = UiHelper.createImage("dialog/guanbi-icon.png");
        musicOnOffGroup.addActor(musicOff);
        musicOff.setPosition(musicOnOffGroup.getWidth(), 0, Align.bottomRight);

        final ToggleActor musicToggle = new ToggleActor(UiHelper.createImage("dialog/yinyue-anniu1.png"), musicOnOffGroup);
        musicToggle.setOrigin(Align.topRight);
        addActor(musicToggle);
        musicToggle.setPosition(getWidth() - 10, getHeight() - 10, Align.topRight);

        musicToggle.setOnSelected(DataConstants.musicOnAction);
        musicToggle.setOnDeselected(DataConstants.musicOffAction);

        System.out.println(GameUtils.format("UserData: MusicOn[%s] SoundOn[%s]",
                new Object[]{SaveManager.getSaveData().isMusicOn(),
                SaveManager.getSaveData().isSoundEffectOn()})
        );
        // The saved flag drives both the toggle's visual state and the audio manager directly.
        boolean isMusicOn = SaveManager.getSaveData().isMusicOn();
        musicToggle.setSelected(isMusicOn);
        AudioManager.getInstance().setMusicEnabled(isMusicOn);

        Group soundOnOffGroup = new Group();
        Image soundOn = UiHelper.createImage("dialog/yinxiao-anniu1.png");
        soundOnOffGroup.addActor(soundOn);
        soundOnOffGroup.setSize(soundOn.getWidth(), soundOn.getHeight());

        Image soundOff = UiHelper.createImage("dialog/guanbi-icon.png");
        soundOnOffGroup.addActor(soundOff);
        soundOff.setPosition(soundOnOffGroup.getWidth(), 0, Align.bottomRight);

        final ToggleActor soundToggle = new ToggleActor(UiHelper.createImage("dialog/yinxiao-anniu1.png"), soundOnOffGroup);
        addActor(soundToggle);
        soundToggle.setOrigin(Align.topRight);
        // Uses the music toggle's already-set position, so the two sit on one row with 110 px
        // between their x positions; no alignment is passed, so this is the sound toggle's
        // bottom-left corner.
        soundToggle.setPosition(musicToggle.getX() - 110, musicToggle.getY());

        soundToggle.setOnSelected(DataConstants.soundOnAction);
        soundToggle.setOnDeselected(DataConstants.soundOffAction);

        boolean isSoundOn = SaveManager.getSaveData().isSoundEffectOn();
        soundToggle.setSelected(isSoundOn);
        AudioManager.getInstance().setSoundEnabled(isSoundOn);

        Image chaocong = UiHelper.createImage("dialog/chaocong.png");
        // Added after the scenery and controls, so it draws above them.
        addActor(chaocong);

        // Wraps StartTask in an actor; its run registers the back-key listener and handles
        // home-screen ads.
        Actor startTask = SceneTransitions.createActionActor(new StartTask(this));
        addActor(startTask);

        // More
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            final Image moreIcon = UiHelper.createImage("ad/more-XC.png"); // More
            addActor(moreIcon);
            // Align value 10 is top plus left, pinning the icon to the top-left corner.
            moreIcon.setPosition(0, getHeight(), 10);

            moreIcon.addListener(new TintListener(new ActionCallback() {
                @Override
                public void run() {
                    AdHelper.openStoreLink();
                }
            }));
        }

        // Home icon ads
        if (AdHelper.isHomeIconAdShown()) {
            // Each of the three ad images may be null, and only the ones present are added,
            // bottom-aligned 25 px above the bottom edge.
            AdBanner homeAd = new AdBanner("Home");

            final Image adImage = homeAd.getCenterImage(); // Center icon
            if (adImage != null) {
                adImage.setOrigin(Align.center);
                adImage.setScale(1f);
                addActor(adImage);
                adImage.setPosition(getWidth() / 2, 25, Align.bottom);
            }

            final Image leftIcon = homeAd.getLeftImage(); // Left icon
            if (leftIcon != null) {
                leftIcon.setOrigin(Align.center);
                leftIcon.setScale(1f);
                addActor(leftIcon);
                // The x given with Align.bottom is the icon's horizontal center: for a 720-wide
                // menu and a 100-wide icon it sits at 360 - 100 - 70 = 190, with the center image
                // at 360.
                leftIcon.setPosition(getWidth() / 2 - leftIcon.getWidth() - 70, 25, Align.bottom);
            }

            final Image rightIcon = homeAd.getRightImage(); // Right icon
            if (rightIcon != null) {
                rightIcon.setOrigin(Align.center);
                rightIcon.setScale(1f);
                addActor(rightIcon);
                // Mirrors the left icon about the center, by its own width plus 70 px.
                rightIcon.setPosition(getWidth() / 2 + rightIcon.getWidth() + 70, 25, Align.bottom);
            }
        }

        AudioManager.getInstance().playMusic("sound/gamebg.mp3");
    }

    /**
     * Seconds left until the next sparkle; set to 0.5 in the constructor and reset to a random
     * interval after each spawn.
     */
    private float sparkleTimer;
    @Override
    public void act(float delta) {
        // Runs the children's actions first, including sparkles that remove themselves.
        super.act(delta);

        sparkleTimer -= delta;
        // At most one sparkle per frame; leftover negative time is discarded because the timer is
        // overwritten, not added to.
        if (sparkleTimer <= 0) {
            Image sparkle = UiHelper.createImage("dialog/guangxiao-xinxin.png");
            addActor(sparkle);
            sparkle.setPosition(
                    RandomUtil.randomFloatRange(75, 660),
                    RandomUtil.randomFloatRange(getHeight() - 380, getHeight() - 100),
                    Align.center
            );
            sparkle.setOrigin(Align.center);
            sparkle.setScale(RandomUtil.randomFloatRange(0.3f, 1.5f));

            // The endless spin ends with the sparkle, since removeActor detaches it; visible life
            // is 0.9 to 2.4 s (0.2 s fade-in, 0.5 to 2 s hold, 0.2 s fade-out).
            sparkle.addAction(parallel(
                    repeat(-1,
                            Actions.rotateBy(-360, RandomUtil.randomFloatRange(1f, 4f))
                    ),
                    sequence(
                            fadeIn(0.2f),
                            delay(RandomUtil.randomFloatRange(0.5f, 2f)),
                            fadeOut(0.2f),
                            Actions.removeActor()
                    )
            ));

            // Next sparkle comes 0.2 to 2 s later.
            sparkleTimer = RandomUtil.randomFloatRange(0.2f, 2f);
        }
    }
}
