package com.lanrario.g.fp.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.action.Step;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.g.fp.dialog.ContinueDialog;
import com.lanrario.g.fp.dialog.DiamondBar;
import com.lanrario.g.fp.dialog.ItemCountIcon;
import com.lanrario.g.fp.dialog.ItemInfoPanel;
import com.lanrario.g.fp.dialog.LevelResultDialog;
import com.lanrario.g.fp.dialog.PauseDialog;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.effects.ParticleCache;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;

import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.util.UiHelper;

/**
 * 水果消消乐游戏消除棋盘
 */
public final class FruitBoard extends Group {
    private Image bonusBanner;
    private Image backdrop;
    private boolean isGameOver = false;
    private Batch batch;

    Step pendingAction;
    LevelResultDialog boardState;
    boolean dirty;
    LevelMap board;
    BoxLevel grid;
    WaterRippleGroup controller2;
    LevelConfig levelInfo;
    PauseDialog hud;
    ContinueDialog animator;

    Group boardLayer = new Group();
    Group baseLayer = new Group();
    Group overlayLayer2 = new Group();
    private boolean animating2;
    private Group dialogLayer = new Group();

    Array<Actor> pendingActors = new Array<Actor>();
    Array<Actor> actors = new Array<Actor>();
    int[] collectedByType = new int[6];
    int[] colorTargets = new int[6];

    private Image[] slotFrames = new Image[5];
    Image[] iconImages = new Image[slotFrames.length];
    private Actor[] slotActors = new Actor[slotFrames.length];
    private Actor[] flowerActors = new Actor[6];

    HpBar hpBar;
    Image[] bannerImages = new Image[3];
    Image[] goalImages = new Image[3];

    int clearedCount;

    DiamondBar purchaseDialog;
    GlyphLabel hero;
    ItemInfoPanel controller;
    String statusText = "";

    /**
     * Runs only while the board is not dirty. The board counts as busy if any pending actor still
     * has actions, if no valid move exists, or if a step is pending, and touch is then blocked.
     * isGameOver is set to this same busy flag.
     */
    private void updateBoard() {
        if (!dirty) {
            animating2 = false;
            for (Actor actor : pendingActors) {
                if (actor.hasActions()) {
                    animating2 = true;
                    break;
                }
            }
            if (!hasValidMove()) {
                animating2 = true;
            }
            if (pendingAction != null) {
                animating2 = true;
            }
            // Drops actors that are detached or finished. It steps back one index after each
            // removal so the next element, which shifts into the freed slot, is not skipped. This
            // runs after the busy check, so an actor removed here has already been counted for
            // this frame.
            for (int i = 0; i < pendingActors.size; i++) {
                Actor actor = pendingActors.get(i);
                if (actor.getParent() == null || !actor.hasActions()) {
                    pendingActors.removeIndex(i);
                    i--;
                }
            }
            isGameOver = animating2;
            boolean debug = ElementPaths.DEBUG;
            // Touch is toggled only when its state actually changes, so the enable and disable
            // calls run once per transition rather than every frame.
            if (animating2) {
                if (boardLayer.isTouchable()) {
                    UiHelper.disableTouch((Actor) boardLayer);
                }
            } else if (!boardLayer.isTouchable()) {
                UiHelper.enableTouch(boardLayer);
            }
        }
        else {
            // The isTouchable guard makes this branch act only once, on the first update after the
            // board turns dirty. Later calls leave statusText alone.
            if (boardLayer.isTouchable()) {
                UiHelper.disableTouch((Actor) boardLayer);
                statusText = "GameOver";
                boolean debug = ElementPaths.DEBUG;
            }
        }
    }

    /**
     * Renders the label into an 80x40 RGBA buffer that is cached under the given name and reused
     * on later calls with the same name. batch must not already be drawing when this is called,
     * because begin is called here.
     */
    private FrameBuffer createScoreBuffer(String name, final GlyphLabel label, final Camera camera) {
        FrameBuffer buffer = (FrameBuffer) FileLoader.getInstance().getObject(name);
        if (buffer == null) {
            buffer = new FrameBuffer(Pixmap.Format.RGBA8888, 80, 40, false);
            FileLoader.getInstance().putObject(name, buffer);
        }
        buffer.begin();
        // Clears to fully transparent so text from an earlier render of the reused buffer does not
        // show through.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        label.draw(batch, 1.0f);
        batch.end();
        buffer.end();
        return buffer;
    }

    /**
     * Intro banner timeline: the panel slides in for 0.2s, holds for 1.5s and slides out for 0.2s,
     * ending at 1.9s. The 70% black mask starts fading at 1.8s and is gone at 2.1s. Both actors
     * remove themselves, so nothing from the intro stays on the board.
     */
    private void initLayout() {
        final Image mask = android.support.graphics.drawable.c.a.a();
        mask.setColor(Color.BLACK);
        mask.getColor().a = 0.7f;
        addActor(mask);
        mask.addAction(Actions.sequence(Actions.delay(1.8f), Actions.fadeOut(0.3f), Actions.removeActor()));

        Image image = UiHelper.createImage("dialog/target.png");
        final Group background = new Group();
        background.setTransform(false);
        background.addActor(image);
        background.setSize(image.getWidth(), image.getHeight());
        addActor(background);
        // Starts with its bottom edge on the top of the board, just out of view, before sliding to
        // the centre.
        background.setPosition(getWidth() / 2, getHeight(), Align.bottom);
        background.addAction(Actions.sequence(
                Actions.moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, 0.2f),
                Actions.delay(1.5f),
                Actions.moveBy(0, -getHeight() / 2 - background.getHeight(), 0.2f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        return true;
                    }
                },
                Actions.removeActor())
        );
        Image target = UiHelper.createImage("dialog/zhiying-renwu.png");
        background.addActor(target);
        target.setPosition(10, image.getHeight() / 2, Align.left);

        float togetherY = background.getHeight() / 2 - 30;
        Actor box = new Actor();
        box.setSize(450, 90);
        box.setPosition(background.getWidth() / 2, togetherY, Align.center);
        background.addActor(box);

        if (levelInfo.getType() == LevelType.Fruits) {
            String[] elements = ElementPaths.levelElementPaths(levelInfo);
            // Splits the box into n + 1 gaps so icons sit at gap boundaries and never at the
            // edges. With 3 elements and the 450-wide box, the gap is 112.5 and the centres fall
            // at 112.5, 225 and 337.5 from the box's left edge.
            float eachWidth = box.getWidth() / (elements.length + 1);
            for (int i = 0; i < elements.length; i++) {
                Image element = UiHelper.createImage(elements[i]);
                background.addActor(element);
                element.setPosition(box.getX() + i * eachWidth + eachWidth, togetherY, Align.center);

                final GlyphLabel countLabel = android.support.graphics.drawable.c.a.g();
                // Each fruit target is an int array. Index 1 is the required count, and index 0 is
                // a 1-based type number used elsewhere. The elements array is expected to have the
                // same length and order as the fruit targets.
                countLabel.setText(String.valueOf(((int[]) levelInfo.getFruitTargets().get(i))[1]));
                background.addActor(countLabel);
                countLabel.setAlignment(Align.center);
                countLabel.setPosition(element.getX() + 55, togetherY - 20, Align.center);
            }
        }
        else {
            Group elementGroup = ElementPaths.levelTypeIcon(levelInfo.getType());
            elementGroup.setTransform(false);
            background.addActor(elementGroup);
            elementGroup.setPosition(box.getX() + box.getWidth()/2, togetherY, Align.center);
            GlyphLabel label = android.support.graphics.drawable.c.a.g();
            background.addActor(label);
            label.setText(String.valueOf(levelInfo.getTargetCount()));
            label.setAlignment(Align.left);
            label.setPosition(elementGroup.getX() + 55, togetherY - 20, Align.center);
        }
    }

    private void buildHud() {
        Image controlFrame = UiHelper.createImage("dialog/XC-zhuangshi-ding.png");
        overlayLayer2.addActor(controlFrame);
        controlFrame.setPosition(0, getHeight(), Align.topLeft);

        Actor box = new Actor();
        box.setSize(430, 80);
        box.setPosition(controlFrame.getWidth() / 2 + 5, controlFrame.getY() + controlFrame.getHeight() - 90, Align.bottom);
        overlayLayer2.addActor(box);

        float togetherY = box.getY() + box.getHeight()/2 ;

        if (levelInfo.getType() == LevelType.Fruits) {
            String[] elements = ElementPaths.levelElementPaths(levelInfo);
            // Uses the same (n + 1)-gap spacing as the intro banner, here across the 430-wide box.
            float eachWidth = box.getWidth() / (elements.length + 1);
            for (int i = 0; i < elements.length; i++) {
                Image element = UiHelper.createImage(elements[i]);
                overlayLayer2.addActor(element);
                element.setPosition(box.getX() + i * eachWidth + eachWidth, togetherY, Align.center);

                final GlyphLabel countLabel = android.support.graphics.drawable.c.a.g();
                countLabel.setText("999");
                overlayLayer2.addActor(countLabel);
                countLabel.setAlignment(Align.center);
                countLabel.setPosition(element.getX() + 55, togetherY - 20, Align.center);
                // The slot is 1-based, so it must be 1 to 6 to index the six-entry flowerActors,
                // colorTargets and collectedByType arrays.
                final int slot = ((int[]) levelInfo.getFruitTargets().get(i))[0];
                flowerActors[slot - 1] = element;
                element.setUserObject(slot);

                countLabel.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        int targetCount = colorTargets[slot - 1];
                        countLabel.setText(android.support.graphics.drawable.c.a.a("%d",
                                new Object[]{Math.max(targetCount - collectedByType[slot - 1], 0)}));
                        if (targetCount <= collectedByType[slot - 1]) {
                            Image icon = UiHelper.createImage("dialog/duihao-icon.png");
                            target.getParent().addActor(icon);
                            icon.setPosition(target.getX() + 20, target.getY() + 14, Align.center);
                            icon.setOrigin(Align.center);
                            icon.getColor().a = 0;
                            icon.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(0.4f, 0.4f, 0.3f)));
                            target.remove();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
        else {
            Image iconImage = (Image)ElementPaths.levelTypeIcon(levelInfo.getType()).getChildren().get(0);
            overlayLayer2.addActor(iconImage);
            iconImage.setSize(55, 55);
            iconImage.setScaling(Scaling.fit);
            iconImage.setPosition(controlFrame.getWidth()/2 - 50, togetherY, Align.center);
            final GlyphLabel label = android.support.graphics.drawable.c.a.g();
            flowerActors[0] = iconImage;
            overlayLayer2.addActor(label);
            label.setText("999");
            label.setAlignment(Align.left);
            label.setPosition(controlFrame.getWidth()/2, togetherY, Align.left);
            label.setText(android.support.graphics.drawable.c.a.a("%d/%d",
                    new Object[]{clearedCount, levelInfo.getTargetCount()}));
            label.addAction(new Action() {
                // shownCount starts at 0, so the text is rebuilt only after clearedCount first
                // changes. The line above sets the initial text, and returning false keeps this
                // action running for the board's lifetime.
                private int shownCount;

                @Override
                public boolean act(float delta) {
                    if (shownCount == clearedCount) {
                        return false;
                    }
                    shownCount = clearedCount;
                    label.setText(android.support.graphics.drawable.c.a.a("%d/%d",
                            new Object[]{clearedCount, levelInfo.getTargetCount()}));
                    return false;
                }
            });
        }

        Image maxMove = UiHelper.createImage("dialog/moves-wenzi.png");
        overlayLayer2.addActor(maxMove);
        maxMove.setPosition(controlFrame.getX() + 40, getHeight() - 10, Align.topLeft);

        hero = new GlyphLabel();
        // Registers one glyph for each digit character '0' through '9'. This is enough for the
        // numeric strings set on this label.
        for (int i = 48; i <= 57; i++) {
            hero.addGlyph((char) i, UiHelper.loadRegion(android.support.graphics.drawable.c.a.a("dialog/%c.png",
                    new Object[]{i})));
        }
        overlayLayer2.addActor(hero);
        hero.setText("999");
        hero.setAlignment(Align.center);
        hero.setOrigin(Align.bottom);
        hero.setPosition(maxMove.getX() + maxMove.getWidth() / 2, maxMove.getY() - 30, Align.center);
        hero.setText(String.valueOf(GameState.stageCount));
        hero.addAction(new Action() {
            private int shownCount;

            @Override
            public boolean act(float delta) {
                if (shownCount != GameState.stageCount) {
                    shownCount = GameState.stageCount;
                    hero.setText(String.valueOf(GameState.stageCount));
                }
                return false;
            }
        });

        Image background = UiHelper.createImage("dialog/jindu-di.png");
        overlayLayer2.addActor(background);
        background.setPosition(getWidth() / 2, controlFrame.getY() + controlFrame.getHeight() - 105, Align.top);

        hpBar = new HpBar(UiHelper.loadRegion("dialog/jindu-tiao.png"), HpBar.BarType.Horizon);
        // The bar's full length equals the third star threshold, so reaching that score fills it.
        hpBar.setMax(levelInfo.getStarScores()[2], true);
        hpBar.setSmoothTime(0.2f);
        overlayLayer2.addActor(hpBar);
        hpBar.setPosition(background.getX() + background.getWidth() / 2 - 2, background.getY() + background.getHeight() / 2 + 2.5f, Align.center);

        Group hpClipHost = new Group();
        hpClipHost.setSize(hpBar.getWidth() - 20, hpBar.getHeight());
        hpClipHost.setPosition(hpBar.getX() + 10, hpBar.getY());
        UiHelper.disableTouch((Actor) hpClipHost);
        overlayLayer2.addActor(hpClipHost);
        final Image light = UiHelper.createImage("dialog/jindutiao-guang.png");
        hpClipHost.addActor(light);
        light.setPosition(0, hpClipHost.getHeight() / 2 + 5, Align.right);
        light.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                target.setPosition(hpBar.getWidth() + 10, hpBar.getHeight() / 2, Align.right);
                if (hpBar.getWidth() < target.getWidth()) {
                    target.getColor().a = hpBar.getWidth() / target.getWidth();
                } else {
                    target.getColor().a = 1;
                }
                return false;
            }
        });

        // This action only reads bannerImages and goalImages when it acts, which is after the loop
        // below has filled them. Adding it before that loop is therefore harmless.
        background.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                hpBar.setValue(GameState.maxLevel, false);
                for (int i = 0; i < bannerImages.length; i++) {
                    // The threshold check is strict, so a score exactly equal to a star threshold
                    // does not light that star yet. The visibility of goalImages[i] doubles as a
                    // once-only flag, so the burst effects play a single time per star.
                    if (GameState.maxLevel > levelInfo.getStarScores()[i]) {
                        if (!goalImages[i].isVisible()) {
                            goalImages[i].setVisible(true);
                            Image icon = UiHelper.createImage("dialog/xinxin-icon.png");
                            overlayLayer2.addActor(icon);
                            icon.setPosition(bannerImages[i].getX(), bannerImages[i].getY());
                            icon.setOrigin(Align.center);
                            icon.setScale(2.5f);
                            icon.getColor().a = 0;
                            icon.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.fadeIn(0.2f)), Actions.removeActor()));
                            Image guang = UiHelper.createImage("element/jineng-guangxiao.png");
                            guang.setOrigin(Align.center);
                            overlayLayer2.addActor(guang);
                            guang.setPosition(bannerImages[i].getX() + bannerImages[i].getWidth() / 2,
                                    bannerImages[i].getY() + bannerImages[i].getHeight() / 2, Align.center);
                            guang.setScale(bannerImages[i].getWidth() / guang.getWidth());
                            guang.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(3, 3, 0.4f), Actions.fadeOut(0.4f)), Actions.removeActor()));
                            spawnParticle("element/star_hit.png", 3, 2,
                                    bannerImages[i].getX() + bannerImages[i].getWidth() / 2,
                                    bannerImages[i].getY() + bannerImages[i].getHeight() / 2);
                        }
                    }
                }
                return false;
            }
        });

        for (int i = 0; i < bannerImages.length; i++) {
            bannerImages[i] = UiHelper.createImage("dialog/xinxin-icon2.png");
            goalImages[i] = UiHelper.createImage("dialog/xinxin-icon.png");
            // The float cast avoids integer division. With star scores 1000, 2000 and 4000,
            // markers sit at 0.25, 0.5 and 1.0 of the bar width.
            float offset = (float) levelInfo.getStarScores()[i] / levelInfo.getStarScores()[2];
            bannerImages[i].setPosition(hpBar.getX() + offset * hpBar.getWidth(), hpBar.getY() + hpBar.getHeight() / 2, Align.center);
            goalImages[i].setPosition(bannerImages[i].getX() + bannerImages[i].getWidth() / 2,
                    bannerImages[i].getY() + bannerImages[i].getHeight() / 2, Align.center);
            overlayLayer2.addActor(bannerImages[i]);
            overlayLayer2.addActor(goalImages[i]);
            UiHelper.disableTouch(bannerImages[i]);
            UiHelper.disableTouch(goalImages[i]);
            // Goal stars start hidden. The progress action reveals each one when its threshold is
            // passed.
            goalImages[i].setVisible(false);
        }
        hpBar.resetValue(0, true);

        Image iconsLit = UiHelper.createImage("dialog/XC-zhuangshi-di.png");
        overlayLayer2.addActor(iconsLit);
        UiHelper.disableTouch(iconsLit);
        // Slots are numbered 1 to 5 here. Level 1 locks all five, level 2 locks slots 2 to 5,
        // level 3 locks slots 4 and 5, and level 4 and above locks none.
        for (int i = 1; i <= iconImages.length; i++) {
            Image frame = UiHelper.createImage("dialog/daoju-litudi.png");
            overlayLayer2.addActor(frame);
            // Frames are laid out left to right, starting at x 80, each one frame width plus 20
            // apart.
            frame.setPosition(80 + (frame.getWidth() + 20) * (i - 1), 10, Align.bottom);
            slotFrames[i - 1] = frame;
            if (GameState.levelCount < 4 && (GameState.levelCount == 1 //前几关按关卡逐步解锁道具
                    || (GameState.levelCount == 2 && i > 1) || (GameState.levelCount == 3 && i > 3))) {

                Image lock = UiHelper.createImage("dialog/suo.png");
                overlayLayer2.addActor(lock);
                float x = frame.getX() + frame.getWidth()/2 - 5;
                float y = 10 + frame.getY();
                lock.setPosition(x, y + frame.getHeight() / 2, Align.center);
                iconImages[i - 1] = lock;
                // A locked slot gets a plain placeholder actor, so slotActors has no null entries.
                slotActors[i - 1] = new Actor();
            } else {
                // Item types are taken from index 1 upward, skipping index 0. ItemType therefore
                // needs at least six constants.
                Image icon = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.values()[i]));
                overlayLayer2.addActor(icon);
                iconImages[i - 1] = icon;
                icon.setOrigin(Align.center);
                UiHelper.disableTouch(icon);
                icon.setPosition(frame.getX() + frame.getWidth() / 2, 10 + frame.getY() + frame.getHeight() / 2, Align.center);
                frame.addListener(new BoardInputListener(frame, i + 1));
                ItemCountIcon counter = new ItemCountIcon(ItemType.values()[i]);
                overlayLayer2.addActor(counter);
                slotActors[i - 1] = counter;
                counter.setPosition(frame.getX() + frame.getWidth(), frame.getY(), Align.bottomRight);
            }
        }

        // Added after the slot icons and before the pause button, so anything placed in
        // dialogLayer draws above the slots but under the button.
        overlayLayer2.addActor(dialogLayer);

        backdrop = UiHelper.createImage("dialog/zanting-anniu1.png");
        overlayLayer2.addActor(backdrop);
        backdrop.setPosition(controlFrame.getX() + controlFrame.getWidth() - 10, controlFrame.getY() + controlFrame.getHeight() - 10, Align.topRight);
        backdrop.addListener(new FadeClickListener(new Callback() {
            @Override
            public void call() {
                hud.open();
            }
        }));

        bonusBanner = UiHelper.createImage("dialog/5bushengyu.png");
        overlayLayer2.addActor(bonusBanner);
        bonusBanner.setPosition(getWidth(), getHeight() / 2);
        UiHelper.disableTouch(bonusBanner);

        // Child order decides draw order. The HUD goes first, then the pause, result, item,
        // continue and diamond dialogs, each drawn above the ones before it.
        addActor(overlayLayer2);

        hud = new PauseDialog();
        addActor(hud);

        boardState = new LevelResultDialog();
        addActor(boardState);

        controller = new ItemInfoPanel();
        addActor(controller);
        controller.setCloseCallback(new Callback() {
            @Override
            public void call() {
                purchaseDialog.setVisible(false);
            }
        });
        // A null item is ignored. If the price exceeds the stored balance, the diamond bar is
        // shown instead of buying. Otherwise the price is deducted and the item's count rises by
        // 2.
        controller.setCallback(new ObjectCallback() {
            @Override
            public void call(Object obj) {
                ItemType item = (ItemType) obj;
                if (item != null) {
                    if (item.getPrice() > SaveManager.getDefaultData().getIntValue()) {
                        purchaseDialog.show();
                    } else {
                        SaveManager.getDefaultData().decreaseValue(item.getPrice());
                        SaveManager.getDataSlot(item.getItemId()).increaseValue(2);
                        purchaseDialog.setVisible(false);
                        controller.refresh();
                    }
                }
            }
        });

        animator = new ContinueDialog();
        addActor(animator);
        animator.setCallback(new Callback() {
            @Override
            public void call() {
                useItem();
            }
        });

        // Created after the callbacks above that use it. Those callbacks only run later, after
        // this assignment.
        purchaseDialog = new DiamondBar();
        addActor(purchaseDialog);
        purchaseDialog.setPosition(getWidth() - 30, getHeight() - 30, Align.topRight);
        purchaseDialog.setVisible(false);
        purchaseDialog.setFlyerCallback(new Callback() {
            @Override
            public void call() {
                if (animator.isShowing()) {
                    animator.setCounting(true);
                }
            }
        });
        animator.setDiamondBar(purchaseDialog);

        // Emitters are preloaded before the stage effect is created from the cache.
        ParticleCache.preloadEmitters();
        final ParticleActor particle1 = ParticleCache.createActor("shader/stage.pe");
        particle1.getEmitter().setSprite(new Sprite(FileLoader.getInstance().getDefaultTexture()));
        particle1.setPosition(0, 0);
        particle1.start();
        // Advances the effect by 10 seconds before it is added, so it is already in progress when
        // first drawn.
        particle1.act(10);
        addActor(particle1);
    }

}
