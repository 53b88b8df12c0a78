package com.lanrario.g.fp.board;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.dialog.ContinueDialog;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.g.fp.dialog.MonsterActor;
import com.lanrario.g.fp.dialog.SwitchableIcon;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.action.Step;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.Blossom;
import com.lanrario.fruitparty.data.element.ts.Booster;
import com.lanrario.fruitparty.data.element.ts.Boulder;
import com.lanrario.fruitparty.data.element.ts.Countdown;
import com.lanrario.fruitparty.data.element.ts.Crate;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.Floor;
import com.lanrario.fruitparty.data.element.ts.Plain;
import com.lanrario.fruitparty.data.element.ts.Sprout;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.fruitparty.data.element.ts.Vine;
import com.lanrario.fruitparty.data.element.ts.Wall;
import java.util.Iterator;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.callback.PairHandler;

/**
 * Board view built as stacked layers of Groups. The guide mask lives in dialogLayer inside
 * overlayLayer2, and per-selection state is kept in the arrays below until clearSelection empties
 * them.
 */
public final class FruitBoard extends Group {
    private Image backdrop;
    private ElementFruit bombFruit;
    private FruitBombType pendingBombType;
    boolean locked;
    LevelMap board;
    BoxLevel grid;
    WaterRippleGroup controller2;
    LevelConfig levelInfo;
    LevelLayout.Region callback;
    ContinueDialog animator;
    ScrollPane scrollPane;
    int cellWidth = 80;
    int cellHeight = 80;
    Group baseLayer = new Group();
    private Group blockLayer = new Group();
    Group bombLayer2 = new Group();
    Group overlayLayer = new Group();
    Group effectLayer = new Group();
    Group overlayLayer2 = new Group();
    private Group dialogLayer = new Group();
    Array<Actor> pendingActors = new Array();
    Array<Actor> pendingActors2 = new Array();
    private Array<ElementFruit> connectedFruits = new Array();
    private Array<StaticFruit> bonusFruits = new Array();
    Array<ElementFruit> cachedFruits = new Array();
    Array<Element> adjacentLand = new Array();
    private Array<Element> extraElements = new Array();
    Array<ElementFruit> bombFruits = new Array();
    private Array<ElementFruit> coverFruits = new Array();
    Array<Image> fruitImages = new Array();
    private boolean inputEnabled = false;
    /**
     * Five slots. iconImages and slotActors are sized from this array so all three stay parallel,
     * and slot index i means the same slot in each.
     */
    private Image[] slotFrames = new Image[5];
    Image[] iconImages = new Image[slotFrames.length];
    private Actor[] slotActors = new Actor[slotFrames.length];
    int marginX;
    int marginY;
    private ObjectCallback<Vine> elementCollectHandler;
    private PairHandler<ElementFruit, Array<Box>> fruitPathListener;
    private ObjectCallback<Sprout> itemCollectHandler;
    private ObjectCallback<Blossom> bonusHandler;
    private ObjectCallback<Box> cellAddedEvents;
    private InputListener touchListener;

    /**
     * Ends a guide step. The backdrop and every slot actor go back to overlayLayer2 first. Done in
     * this order, they are no longer children of dialogLayer when clearChildren runs, so they
     * survive the mask teardown.
     */
    final void deselectAll() {
        FruitBoard self = this;
        self.overlayLayer2.addActor(self.backdrop);

        for(int i = 0; i < self.slotFrames.length; ++i) {
            self.overlayLayer2.addActor(self.slotFrames[i]);
            self.overlayLayer2.addActor(self.iconImages[i]);
            self.overlayLayer2.addActor(self.slotActors[i]);
        }

        self.dialogLayer.clearChildren();
        // Removing and re-adding dialogLayer moves it to the end of overlayLayer2, so it draws
        // above the slot actors just re-added.
        self.dialogLayer.remove();
        self.overlayLayer2.addActor(self.dialogLayer);
        self.queueStep(new Step("GuideStepEnd,NextGuideStep") {
            @Override
            public final boolean act(float delta) {
                boolean finished;
                // Returning false keeps this step queued, so the next guide step starts only once
                // pendingActors is empty.
                if (FruitBoard.this.pendingActors.size > 0) {
                    finished = false;
                } else {
                    FruitBoard.this.startNextGuideStep();
                    finished = true;
                }

                return finished;
            }
        });
    }

    /**
     * Builds a 70% black mask around the current guide region. Does nothing when callback is null.
     */
    final void buildGuideMask() {
        FruitBoard self = this;
        if(self.callback != null) {
            Image leftRect = android.support.graphics.drawable.c.a.a();
            leftRect.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            // Covers from the scroll pane's top (pulled down by marginY) up to 104 below the board
            // top, where the top strip begins. With a board 1280 high, pane at y 200, height 800
            // and marginY 10, it spans y 990 to 1176.
            leftRect.setSize(self.getWidth(), self.getHeight() - self.scrollPane.getY() - self.scrollPane.getHeight() + self.marginY - 104.0F);
            self.dialogLayer.addActor(leftRect);
            leftRect.setPosition(0.0F, self.scrollPane.getY() + self.scrollPane.getHeight() - (float)self.marginY);
            Image topRect = android.support.graphics.drawable.c.a.a();
            topRect.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topRect.setSize(48.0F, 104.0F);
            self.dialogLayer.addActor(topRect);
            // Align 10 is top-left, so the 104-high top strip hangs from the board's top edge. Its
            // pieces start at x 0, 48, 152, 216 and 528, and the last one runs to the board's
            // width.
            topRect.setPosition(0.0F, self.getHeight(), 10);
            Image topLeft = android.support.graphics.drawable.c.a.a();
            topLeft.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topLeft.setSize(104.0F, 104.0F);
            self.dialogLayer.addActor(topLeft);
            topLeft.setPosition(topRect.getX() + topRect.getWidth(), topRect.getY());
            // filled 1 leaves a hole over x 48 to 152, and filled 2 leaves one over x 216 to 528.
            // A second hand is pointed at that hole further down.
            if(self.callback.filled == 1) {
                topLeft.setVisible(false);
            }

            Image topMiddle = android.support.graphics.drawable.c.a.a();
            topMiddle.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topMiddle.setSize(64.0F, 104.0F);
            self.dialogLayer.addActor(topMiddle);
            topMiddle.setPosition(topLeft.getX() + topLeft.getWidth(), topRect.getY());
            Image topRight = android.support.graphics.drawable.c.a.a();
            topRight.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topRight.setSize(312.0F, 104.0F);
            self.dialogLayer.addActor(topRight);
            float middleX = topMiddle.getX();
            topRight.setPosition(topMiddle.getWidth() + middleX, topRect.getY());
            if(self.callback.filled == 2) {
                topRight.setVisible(false);
            }

            Image topEdge = android.support.graphics.drawable.c.a.a();
            topEdge.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topEdge.setSize(self.getWidth() - topRight.getX() - topRight.getWidth(), 104.0F);
            self.dialogLayer.addActor(topEdge);
            topEdge.setPosition(topRight.getX() + topRight.getWidth(), topRect.getY());
            Image bottomLeft = p.sunmes.les.util.UiHelper.createBackgroundImage();
            bottomLeft.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            // marginY << 1 is twice marginY, so the side strips span the pane height less a margin
            // top and bottom. Each strip reaches marginX into the pane.
            bottomLeft.setSize(self.scrollPane.getX() + (float)self.marginX, self.scrollPane.getHeight() - (float)(self.marginY << 1));
            self.dialogLayer.addActor(bottomLeft);
            bottomLeft.setPosition(0.0F, self.scrollPane.getY() + (float)self.marginY);
            Image bottomMiddle = p.sunmes.les.util.UiHelper.createBackgroundImage();
            bottomMiddle.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            bottomMiddle.setSize(self.getWidth() - self.scrollPane.getX() - self.scrollPane.getWidth() + (float)self.marginX, self.scrollPane.getHeight() - (float)(self.marginY << 1));
            self.dialogLayer.addActor(bottomMiddle);
            bottomMiddle.setPosition(self.scrollPane.getX() + self.scrollPane.getWidth() - (float)self.marginX, self.scrollPane.getY() + (float)self.marginY);
            Image bottomRight = p.sunmes.les.util.UiHelper.createBackgroundImage();
            bottomRight.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            // Left at the default position (0, 0), this strip covers everything below the pane's
            // inner bottom edge.
            bottomRight.setSize(self.getWidth(), self.scrollPane.getY() + (float)self.marginY);
            self.dialogLayer.addActor(bottomRight);
            Vector2 point = new Vector2();

            // Mask every cell that is not part of the current guide step
            for(int i = 0; i < self.grid.getHeight(); ++i) {
                for(int j = 0; j < self.grid.getWidth(); ++j) {
                    Box box = self.grid.boxAt(j, i);
                    if(!self.callback.boxes.contains(box, true)) {
                        Image grid = p.sunmes.les.util.UiHelper.createBackgroundImage();
                        grid.setColor(0.0F, 0.0F, 0.0F, 0.7F);
                        grid.setSize((float)self.cellWidth, (float)self.cellHeight);
                        self.dialogLayer.addActor(grid);
                        // Box priority and cost serve as the cell's x and y in effectLayer space.
                        // The converted point is stage space, so masks line up only while
                        // dialogLayer's parents add no offset.
                        point.set(box.getPriority(), box.getCost());
                        self.effectLayer.localToStageCoordinates(point);
                        grid.setPosition(point.x, point.y);
                    }
                }
            }

            Image handImage = p.sunmes.les.util.UiHelper.createImage("dialog/zhiying-shouzhi.png");
            // Starts off-screen, so a step with no slot and no cages keeps the hand out of view.
            handImage.setPosition(-500.0F, 0.0F);
            SequenceAction moveAction = new SequenceAction();
            float halfWidth;
            if(self.callback.total != 0) {
                // total is a 1-based slot index, and 0 means no slot is pointed at.
                Image slotIcon = self.iconImages[self.callback.total - 1];
                halfWidth = slotIcon.getX() + slotIcon.getWidth() / 2.0F;
                float iconY = slotIcon.getY();
                handImage.setPosition(halfWidth, slotIcon.getHeight() / 2.0F + iconY, 10);
                // addActor takes each slot actor out of overlayLayer2, so the chosen slot draws
                // above the mask. deselectAll moves them back.
                self.dialogLayer.addActor(self.slotFrames[self.callback.total - 1]);
                self.dialogLayer.addActor(self.iconImages[self.callback.total - 1]);
                self.dialogLayer.addActor(self.slotActors[self.callback.total - 1]);
                self.dialogLayer.addActor(handImage);
                moveAction.addAction(Actions.moveTo(handImage.getX(), handImage.getY()));
                moveAction.addAction(Actions.fadeIn(0.3F));
                // For this slot the cages are dropped, so the hand points only at the slot.
                if(self.callback.total == ItemType.StepHand.getItemId() - 1) {
                    self.callback.cages.clear();
                }
            }

            // The hand's bottom-left goes to the cell centre shifted down by its own height, which
            // puts its top-left at the centre. The integer halves of 80 are 40.
            halfWidth = (float)(self.cellWidth / 2);
            float halfHeight = (float)(self.cellHeight / 2) - handImage.getHeight();
            Iterator iterator = self.callback.cages.iterator();

            while(iterator.hasNext()) {
                Box cage = (Box)iterator.next();
                point.set(cage.getPriority(), cage.getCost());
                self.effectLayer.localToStageCoordinates(point);
                // The first target is a zero-length move plus a fade-in, which is a jump. Later
                // targets glide for 0.5 s each.
                if(moveAction.getActions().size == 0) {
                    handImage.setPosition(point.x + halfWidth, point.y + halfHeight);
                    moveAction.addAction(Actions.moveTo(handImage.getX(), handImage.getY()));
                    moveAction.addAction(Actions.fadeIn(0.3F));
                } else {
                    moveAction.addAction(Actions.moveTo(point.x + halfWidth, point.y + halfHeight, 0.5F));
                }
            }

            moveAction.addAction(Actions.fadeOut(0.3F));
            moveAction.addAction(Actions.delay(0.2F));
            // -1 repeats the sequence forever. The sequence ends by fading out and pausing 0.2 s
            // before the loop restarts.
            handImage.addAction(Actions.repeat(-1, moveAction));
            p.sunmes.les.util.UiHelper.disableTouch(handImage);
            String text = self.callback.name;
            boolean onRight = self.callback.required;
            Group group = new Group();
            // The nine-patch has fixed borders of 50 left, 18 right, 20 top and 20 bottom. The
            // size below adds exactly 68 and 40 to the label's preferred size, so only the centre
            // stretches to fit the text.
            NinePatch ninePatch = new NinePatch(p.sunmes.les.util.UiHelper.loadRegion("dialog/duihuakuang.png"), 50, 18, 20, 20);
            Image bubble = new Image(ninePatch);
            Label label = android.support.graphics.drawable.c.a.i();
            label.setText(text);
            label.setWrap(false);
            // Align 12 is bottom-left.
            label.setAlignment(12);
            group.addActor(bubble);
            bubble.setSize(68.0F + label.getPrefWidth(), 40.0F + label.getPrefHeight());
            group.setSize(bubble.getWidth(), bubble.getHeight());
            group.addActor(label);
            if(onRight) {
                // Mirroring around the centre swaps the wide and narrow borders, so the label
                // moves from x 50 to x 20 to stay inside the body.
                bubble.setOrigin(1);
                bubble.setScaleX(-1.0F);
                label.setPosition(20.0F, 34.0F);
            } else {
                label.setPosition(50.0F, 34.0F);
            }

            float scaleX = self.cellWidth / self.board.getTileWidth();
            float scaleY = self.cellHeight / self.board.getTileHeight();
            point.set(scaleX * self.callback.center.x, scaleY * self.callback.center.y);
            self.effectLayer.localToStageCoordinates(point);
            self.dialogLayer.addActor(group);
            Image image = p.sunmes.les.util.UiHelper.createImage("dialog/zhiying-renwu.png");
            self.dialogLayer.addActor(image);
            p.sunmes.les.util.UiHelper.disableTouch(image);
            if(self.callback.required == true) {
                image.setOrigin(1);
                image.setScaleX(-1.0F);
                // When mirrored, the character stands left of the point. The bubble's right edge
                // and scale origin sit on the point, so scaling to 0.7 shrinks it toward the
                // point.
                image.setPosition(point.x - 40.0F, point.y - 30.0F, 8);
                group.setPosition(point.x, point.y, 16);
                group.setOrigin(16);
            } else {
                // Otherwise the character stands right of the point, and the bubble grows from its
                // left edge.
                image.setPosition(point.x + 40.0F, point.y - 30.0F, 16);
                group.setPosition(point.x, point.y, 8);
                group.setOrigin(8);
            }

            group.setScale(0.7F);
            // Re-adding moves the hand to the end of dialogLayer, so it draws above the bubble and
            // the character.
            self.dialogLayer.addActor(handImage);
            if(self.callback.filled == 1) {
                Image handImage2 = p.sunmes.les.util.UiHelper.createImage("dialog/zhiying-shouzhi.png");
                self.dialogLayer.addActor(handImage2);
                handImage2.setPosition(topLeft.getX() + topLeft.getWidth() / 2.0F, topLeft.getY() - 80.0F, 10);
                // The second hand bobs from 80 below the hole's top to the hole's centre, then
                // jumps back and waits 1 s each cycle.
                handImage2.addAction(Actions.repeat(-1, Actions.sequence(Actions.fadeIn(0.2F), Actions.moveToAligned(topLeft.getX() + topLeft.getWidth() / 2.0F, topLeft.getY() + topLeft.getHeight() / 2.0F, 10, 0.4F), Actions.fadeOut(0.2F), Actions.moveTo(handImage2.getX(), handImage2.getY()), Actions.delay(1.0F))));
            } else if(self.callback.filled == 2) {
                Image handImage2 = p.sunmes.les.util.UiHelper.createImage("dialog/zhiying-shouzhi.png");
                self.dialogLayer.addActor(handImage2);
                handImage2.setPosition(topRight.getX() + topRight.getWidth() / 2.0F, topRight.getY() - 80.0F, 10);
                handImage2.addAction(Actions.repeat(-1, Actions.sequence(Actions.fadeIn(0.2F), Actions.moveToAligned(topRight.getX() + topRight.getWidth() / 2.0F, topRight.getY() + topRight.getHeight() / 2.0F, 10, 0.4F), Actions.fadeOut(0.2F), Actions.moveTo(handImage2.getX(), handImage2.getY()), Actions.delay(1.0F))));
            }

            // If the step has no cells and no slot, a board-sized actor covers everything and runs
            // GuidePlaceholderAction after 0.3 s.
            if(self.callback.boxes.size == 0 && self.callback.total == 0) {
                Actor placeholder = new Actor();
                placeholder.setSize(self.getWidth(), self.getHeight());
                self.dialogLayer.addActor(placeholder);
                placeholder.addAction(Actions.sequence(Actions.delay(0.3F), new GuidePlaceholderAction(self, placeholder)));
            }

        }
    }

    // Trims one pixel from each edge of the image's texture region
    private static void disposeImage(Image image) {
        // Changes the drawable's region in place, so a second call trims another pixel per edge.
        // For example, an 82 by 82 region becomes 80 by 80, starting one pixel in.
        TextureRegion region = ((TextureRegionDrawable)image.getDrawable()).getRegion();
        region.setRegionX(region.getRegionX() + 1);
        region.setRegionY(region.getRegionY() + 1);
        region.setRegionHeight(region.getRegionHeight() - 2);
        region.setRegionWidth(region.getRegionWidth() - 2);
    }

    /**
     * Builds the actor for the element at the given level, wraps it in a cell-sized group centred
     * on the cell, binds it to the element and adds it to target. Returns null when the box has no
     * element at that level.
     */
    private Actor createElementActor(Box box, ElementLevel level, Group target) {
        FruitBoard self = this;
        Element element = box.getElement(level);
        if(element != null) {
            Actor actor;
            Image icon;
            chooseActor: {
                if(element instanceof Vine) {
                    ((Vine)element).setListener(self.elementCollectHandler);
                    icon = p.sunmes.les.util.UiHelper.createImage("element/shuiwen-1.png");
                    actor = icon;
                    icon.setSize((float)self.cellWidth, (float)self.cellHeight);
                    icon.setVisible(false);
                } else {
                    if(element instanceof Blossom) {
                        Blossom bonus = (Blossom)element;
                        bonus.setListener(self.bonusHandler);
                        // A growth other than 1 or 2 leaves the labelled block's type checks to
                        // pick the actor.
                        if(bonus.getGrowth() == 1) {
                            actor = p.sunmes.les.util.UiHelper.createImage("element/tili-1.png");
                            break chooseActor;
                        }
                        if(bonus.getGrowth() == 2) {
                            actor = p.sunmes.les.util.UiHelper.createImage("element/tili-2.png");
                            break chooseActor;
                        }
                    }

                    if(element instanceof Boulder) {
                        actor = p.sunmes.les.util.UiHelper.createImage("element/shitou.png");
                    } else if(element instanceof Plain) {
                        // Plain ground gets only an empty 10 by 10 actor, so the cell still has a
                        // bound actor.
                        Actor landIcon = new Actor();
                        landIcon.setSize(10.0F, 10.0F);
                        actor = landIcon;
                    } else if(element instanceof Floor) {
                        if(self.levelInfo.getType() == LevelType.Collect) {
                            actor = p.sunmes.les.util.UiHelper.createImage("element/nearest/litukuai-1.png");
                        } else {
                            Group floorGroup = new Group();
                            floorGroup.setTransform(false);
                            // Comparing column and row parity alternates the two green tiles in a
                            // checkerboard.
                            if(element.getBox().getCol() % 2 != element.getBox().getRow() % 2) {
                                icon = p.sunmes.les.util.UiHelper.createImageWithFilter("element/nearest/icon-di-green1.png", Texture.TextureFilter.Nearest);
                            } else {
                                icon = p.sunmes.les.util.UiHelper.createImageWithFilter("element/nearest/icon-di-green2.png", Texture.TextureFilter.Nearest);
                            }

                            disposeImage(icon);
                            floorGroup.addActor(icon);
                            floorGroup.setSize(icon.getWidth(), icon.getHeight());
                            actor = floorGroup;
                        }
                    } else if(element instanceof Booster) {
                        if(self.levelInfo.getType() == LevelType.Collect) {
                            actor = p.sunmes.les.util.UiHelper.createImageWithFilter("element/nearest/litukuai-2.png", Texture.TextureFilter.Nearest);
                        } else {
                            actor = p.sunmes.les.util.UiHelper.createImage("element/caocong.png");
                        }
                    } else if(element instanceof Wall) {
                        MonsterActor monster = new MonsterActor((Wall)element);
                        actor = monster;
                    } else if(element instanceof Countdown) {
                        Countdown countdown = (Countdown)element;
                        countdown.setListener(self.cellAddedEvents);
                        icon = p.sunmes.les.util.UiHelper.createImage("element/xuanzhuanhua-icon.png");
                        Group countdownGroup = new Group();
                        countdownGroup.setTransform(false);
                        countdownGroup.setSize(icon.getWidth(), icon.getHeight());
                        countdownGroup.addActor(icon);
                        GlyphLabel countdownLabel = android.support.graphics.drawable.c.a.g();
                        countdownLabel.setUserObject(element);
                        countdownGroup.addActor(countdownLabel);
                        countdownLabel.setAlignment(4);
                        countdownLabel.setPosition(countdownGroup.getWidth() / 2.0F, 0.0F, 4);
                        countdownLabel.addAction(new CountdownLabelAction(self, countdownLabel));
                        actor = countdownGroup;
                    } else if(element instanceof StaticFruit) {
                        StaticFruit staticFruit = (StaticFruit)element;
                        SwitchableIcon switchIcon = new SwitchableIcon(staticFruit.getType());
                        switchIcon.setUserObject(staticFruit);
                        Group wrapper = switchIcon.getChildGroup();
                        wrapper.setTransform(false);
                        wrapper.addListener(self.touchListener);
                        // The touch area is 90% of the icon and centred, so 80 by 80 gives 72 by
                        // 72.
                        wrapper.setSize(switchIcon.getWidth() / 10.0F * 9.0F, switchIcon.getHeight() / 10.0F * 9.0F);
                        wrapper.setPosition(switchIcon.getWidth() / 2.0F, switchIcon.getHeight() / 2.0F, 1);
                        actor = switchIcon;
                    } else if(element instanceof ElementFruit) {
                        ElementFruit fruit = (ElementFruit)element;
                        fruit.setOnMove(self.fruitPathListener);
                        FruitBombActor fruitActor = new FruitBombActor(fruit.getType());
                        fruitActor.setUserObject(fruit);
                        fruitActor.setBombType(fruit.getBombType());
                        if(fruitActor.getBombType() != FruitBombType.None) {
                            fruitActor.showGlow();
                        }

                        Group fruitGroup = fruitActor.getTopGroup();
                        fruitGroup.setTransform(false);
                        fruitGroup.addListener(self.touchListener);
                        fruitGroup.setSize(fruitActor.getWidth() / 10.0F * 9.0F, fruitActor.getHeight() / 10.0F * 9.0F);
                        fruitGroup.setPosition(fruitActor.getWidth() / 2.0F, fruitActor.getHeight() / 2.0F, 1);
                        Box boxRef = element.getBox();
                        // The arrow root goes into overlayLayer at the cell centre rather than
                        // into the element's group, so it draws above all cells.
                        fruitActor.getArrowRoot().setPosition(boxRef.getPriority() + self.cellWidth / 2, boxRef.getCost() + self.cellHeight / 2, 1);
                        self.overlayLayer.addActor(fruitActor.getArrowRoot());
                        fruitActor.getArrowRoot().addAction(new FruitArrowAction(self));
                        switch(fruit.getCage()) {
                            case Cage:
                                fruitActor.showLock();
                                break;
                            case Cover:
                                // Only covered fruits are tracked in coverFruits, together with
                                // their seed count.
                                self.coverFruits.add(fruit);
                                fruitActor.showSeed();
                                fruitActor.setCount(fruit.getSlot());
                                break;
                            case Vine:
                                fruitActor.showCrack();
                        }

                        actor = fruitActor;
                    } else if(element instanceof Sprout) {
                        ((Sprout)element).setListener(self.itemCollectHandler);
                        actor = p.sunmes.les.util.UiHelper.createImage("element/zhongzi.png");
                    } else if(element instanceof Crate) {
                        actor = p.sunmes.les.util.UiHelper.createImage(android.support.graphics.drawable.c.a.a("element/xiangzi-%d.png", new Object[]{Integer.valueOf(((Crate)element).getDurability())}));
                    } else {
                        // Unknown element types get an empty 80 by 80 actor, so layout still
                        // works.
                        System.out.println("UnCatchElement :" + String.valueOf(element.getClass()));
                        Actor fallbackActor = new Actor();
                        fallbackActor.setSize(80.0F, 80.0F);
                        actor = fallbackActor;
                    }
                }
            }

            Group elementGroup = new Group();
            elementGroup.setTransform(false);
            elementGroup.setSize((float)self.cellWidth, (float)self.cellHeight);
            elementGroup.addActor(actor);
            actor.setPosition(elementGroup.getWidth() / 2.0F, elementGroup.getHeight() / 2.0F, 1);
            self.bindActor(element, elementGroup);
            target.addActor(elementGroup);
            elementGroup.setPosition(box.getPriority(), box.getCost());
            return elementGroup;
        } else {
            return null;
        }
    }

    /**
     * A null element does nothing. Otherwise the element is detached from where it is before being
     * added to target.
     */
    private static void attachElement(Element element, Box target) {
        if(element != null) {
            element.remove();
            target.addElement(element);
        }

    }

    /**
     * Resets a fruit's visuals after it leaves the selection, and drops it from the bonus or bomb
     * list. The bomb type is set again after resetAnimations so the glow matches the fruit's own
     * bomb.
     */
    private void selectFruit(ElementFruit fruit) {
        FruitBoard self = this;
        if(fruit instanceof StaticFruit) {
            if(self.bonusFruits.contains((StaticFruit)fruit, true)) {
                self.bonusFruits.removeValue((StaticFruit)fruit, true);
            }

            if(self.getActor(fruit) != null) {
                SwitchableIcon vmAnimatedIcon = (SwitchableIcon)self.actorFor(fruit);
                vmAnimatedIcon.resetIcon();
            }
        } else {
            if(self.bombFruits.contains(fruit, true)) {
                self.bombFruits.removeValue(fruit, true);
            }

            if(self.getActor(fruit) != null) {
                FruitBombActor vmAnimatedFruit = (FruitBombActor)self.actorFor(fruit);
                vmAnimatedFruit.resetAnimations();
                if(fruit.getBombType() != FruitBombType.None) {
                    vmAnimatedFruit.showGlow();
                    vmAnimatedFruit.refreshJuiceEffect();
                } else {
                    vmAnimatedFruit.showNormal();
                }

                vmAnimatedFruit.setBombType(fruit.getBombType());
            }
        }

    }

    /**
     * Restores every connected fruit and highlighted element first, then empties all selection
     * lists. updateDestroyCounters runs last, so it sees the empty state with input off and no
     * pending bomb.
     */
    private void clearSelection() {
        FruitBoard self = this;
        Iterator iterator = self.connectedFruits.iterator();

        while(iterator.hasNext()) {
            ElementFruit fruit = (ElementFruit)iterator.next();
            self.selectFruit(fruit);
        }

        iterator = self.fruitImages.iterator();

        while(iterator.hasNext()) {
            Image image = (Image)iterator.next();
            image.remove();
        }

        iterator = self.adjacentLand.iterator();

        while(iterator.hasNext()) {
            Element land = (Element)iterator.next();
            self.restoreElement(land, true);
        }

        iterator = self.extraElements.iterator();

        while(iterator.hasNext()) {
            Element extra = (Element)iterator.next();
            self.restoreElement(extra, true);
        }

        self.bombFruits.clear();
        self.adjacentLand.clear();
        self.extraElements.clear();
        self.blockLayer.clear();
        self.fruitImages.clear();
        self.connectedFruits.clear();
        self.bonusFruits.clear();
        self.cachedFruits.clear();
        self.inputEnabled = false;
        self.pendingBombType = FruitBombType.None;
        self.bombFruit = null;
        self.updateDestroyCounters();
    }

    /**
     * Shows the given image at the board centre over a spinning glow. The glow is flattened to 10%
     * height and turns once every 4 s.
     */
    private void playSparkle(String compound) {
        FruitBoard self = this;
        Image refSheet = p.sunmes.les.util.UiHelper.createImage("element/texiao-guang.png");
        Group compoundGroup = new Group();
        refSheet.setScale(1.5F);
        compoundGroup.setSize(refSheet.getWidth(), refSheet.getHeight());
        compoundGroup.addActor(refSheet);
        compoundGroup.setOrigin(1);
        compoundGroup.setScaleY(0.1F);
        refSheet.setOrigin(1);
        refSheet.addAction(Actions.repeat(-1, Actions.rotateBy(360.0F, 4.0F)));
        Group group = new Group();
        group.addActor(compoundGroup);
        compoundGroup.setPosition(0.0F, 0.0F, 1);
        Image itemIcon = p.sunmes.les.util.UiHelper.createImage(compound);
        group.addActor(itemIcon);
        itemIcon.setPosition(0.0F, 0.0F, 1);
        self.overlayLayer2.addActor(group);
        group.setPosition(self.getWidth() / 2.0F, self.getHeight() / 2.0F);
        group.setScale(3.0F);
        group.getColor().a = 0.0F;
        // Timeline: hidden for 0.5 s, shrinks from 3x to 1x while fading in over 0.3 s, holds 0.6
        // s, then grows to 2x and fades out over 0.2 s. It removes itself after 1.6 s.
        group.addAction(Actions.sequence(Actions.delay(0.5F), Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.3F), Actions.fadeIn(0.3F)), Actions.delay(0.6F), Actions.parallel(Actions.scaleTo(2.0F, 2.0F, 0.2F), Actions.fadeOut(0.2F)), Actions.removeActor()));
    }
}
