package com.lanrario.g.fp.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.action.DelayStep;
import com.lanrario.g.fp.data.action.Step;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.Blossom;
import com.lanrario.fruitparty.data.element.ts.Bramble;
import com.lanrario.fruitparty.data.element.ts.ElementCrate;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.ElementStone;
import com.lanrario.fruitparty.data.element.ts.Sprout;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.g.fp.dialog.ContinueDialog;
import com.lanrario.g.fp.dialog.DiamondBar;
import com.lanrario.g.fp.dialog.FruitActor;
import com.lanrario.g.fp.dialog.ItemInfoPanel;
import com.lanrario.g.fp.dialog.LevelResultDialog;
import com.lanrario.g.fp.dialog.PauseDialog;
import com.lanrario.g.fp.dialog.StaticFruitActor;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.g.fp.game.GameData;
import com.lanrario.g.fp.util.Effects;

import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.callback.PairHandler;
import p.sunmes.les.util.UiHelper;
import p.sunmes.les.util.RandomUtil;

/**
 * Board actor for one level. It holds the layered groups, the element-to-actor map, and the link
 * state (connectedFruits, fruitImages, pendingBombType, bombFruit) that the static helpers below
 * read and change.
 */
public final class FruitBoard extends Group {
    private static String[] backgroundImages = {"xpic/1.jpg", "xpic/2.jpg", "xpic/3.jpg", "xpic/4.jpg"};
    static final Direction[] directions = {Direction.Up, Direction.Down, Direction.Left, Direction.Right};
    GlyphLabel movesLabel;
    int stageIndex;
    HpBar hpBar;
    ItemInfoPanel itemInfoPanel;
    DiamondBar diamondBar;
    boolean levelDone;
    private int mapWidth;
    private int mapHeight;
    private boolean animating;
    private Image bonusBanner;
    private Image backdrop;
    Step pendingAction;
    private ElementFruit bombFruit;
    LevelResultDialog boardState;
    private int gridRows;
    private int gridCols;
    private Batch batch;
    private LevelLayout level;
    private FruitBombType pendingBombType;
    Step nextAction;
    private float clipLeft;
    private float clipRight;
    private float clipBottom;
    private float clipTop;
    boolean locked;
    LevelMap board;
    BoxLevel grid;
    WaterRippleGroup waterRipple;
    LevelConfig levelConfig;
    LevelLayout.Guide guide;
    ContinueDialog continueDialog;
    PauseDialog pauseDialog;
    ScrollPane scrollPane;
    int cellWidth = 80;
    int cellHeight = 80;
    float stepDuration = 0.08F;
    private int updateCount = 0;
    private Group frameLayer = new Group();
    Group baseLayer = new Group();
    Group hintLayer = new Group();
    private Group cageLayer = new Group();
    Group overlayGroup = new Group();
    private Group baseUpGroup = new Group();
    private Group blockLayer = new Group();
    private Group flowerLayer = new Group();
    private Group fruitLayer = new Group();
    private Group bombLayer2 = new Group();
    private Group bombLayer = new Group();
    Group overlayLayer = new Group();
    private Group overlayLayer2 = new Group();
    Group upperLayer = new Group();
    Group elementLayer = new Group();
    private Array<FrameBuffer> frameBuffers = new Array<>();
    Group effectLayer = new Group();
    private Group dialogLayer = new Group();
    Map<Object, Actor> actorMap = new HashMap<>();
    Array<Actor> activeActors = new Array<>();
    Array<Actor> pendingActors = new Array<>();
    Array<Group> effectGroups = new Array<>();
    Array<Actor> movingActors = new Array<>();
    Array<Box> changedCells = new Array<>();
    private Array<ElementFruit> connectedFruits = new Array<>();
    private Array<StaticFruit> bonusFruits = new Array<>();
    Array<ElementFruit> cagedFruits = new Array<>();
    Array<Element> adjacentLand = new Array<>();
    private Array<Element> extraElements = new Array<>();
    Array<ElementFruit> bombFruits = new Array<>();
    private Array<ElementFruit> coverFruits = new Array<>();
    Array<Image> fruitImages = new Array<>();
    Array<Box> boardElements = new Array<>();
    Array<ElementFruit> fruits = new Array<>();
    Array<ElementFruit> reserveFruits = new Array<>();
    private Array<Sprout> addTimeItems = new Array<>();
    private boolean inputEnabled = false;
    /**
     * These arrays are sized 6, matching flowerActors.
     */
    int[] collectedByType = new int[6];
    int[] colorTargets = new int[6];
    private boolean[] colorDone = new boolean[6];
    private Image[] slotFrames = new Image[5];
    Image[] iconImages = new Image[slotFrames.length];
    private Actor[] slotActors = new Actor[slotFrames.length];
    private Actor[] flowerActors = new Actor[6];
    Image[] bannerImages = new Image[3];
    Image[] goalImages = new Image[3];
    String statusText = "";
    private boolean finished = false;
    private float fitScale = 1.0F;
    ObjectCallback<InputEvent> touchCallback;
    private boolean dragging;
    int dragX;
    int dragY;
    private ObjectCallback<ElementStone> stoneCallback;
    private PairHandler<ElementFruit, Array<Box>> fruitPathListener;
    private ObjectCallback<Sprout> sproutCallback;
    private ObjectCallback<ElementCrate> crateCallback;
    Element[] targetElements;
    private ObjectCallback<Box> boxSelectCallback;
    private ObjectCallback<Box> boxHitCallback;
    private PairHandler<ElementFruit, Integer> fruitCountHandler;
    private ObjectCallback<Box> boxFillCallback;
    Array<Box> hitBoxes;
    int chainIndex;
    private Array<Array<Box>> boxGroups;
    private InputListener touchListener;
    private Vector2 dragPoint;
    private FrameBuffer boardBuffer;
    private FrameBuffer bombFrame;
    private FrameBuffer crossFrame;
    private FrameBuffer blurBuffer;
    private Label messageLabel;

    // Ends the current link: cancels it when too short or off the guide path, otherwise eliminates it.
    static void finishLink(FruitBoard board) {
        // A link shorter than three is cancelled and never costs a move.
        if (board.connectedFruits.size < 3) {
            board.cancelLink();
        } else {
            if (board.pendingAction != null) {
                System.out.println("AnimationActor has action!. Something wrrong.");
            }
            // With a guide active, the link must match the guide path box for box, by identity and
            // in order. Any mismatch cancels the link without spending a move.
            if (board.guide != null) {
                if (board.connectedFruits.size != board.guide.path.size) {
                    board.cancelLink();
                    return;
                }
                for (int index = 0; index < board.connectedFruits.size; index++) {
                    if (board.connectedFruits.get(index).getBox() != board.guide.path.get(index)) {
                        board.cancelLink();
                        return;
                    }
                }
                board.completeGuideStep();
            }
            // Input stays disabled until enableInput sets it again.
            board.inputEnabled = false;
            if (board.connectedFruits.size != 0) {
                // Copies the bomb type each actor currently shows back into its fruit, because
                // trimLinkAfter changes only the actors while the link is being drawn.
                for (Element element : board.extraElements) {
                    if (element instanceof ElementFruit) {
                        ElementFruit fruit = (ElementFruit) element;
                        if (fruit.getBombType() != FruitBombType.None) {
                            fruit.setBombType(((FruitActor) board.getElementActor(fruit)).getBombType());
                        }
                    }
                }
                GameData.movesLeft--;
                board.movesLabel.act(0.0F);
                Action action;
                if (GameData.movesLeft < 6) {
                    // Slide the warning banner in once when five moves are left.
                    if (GameData.movesLeft == 5) {
                        board.bonusBanner.addAction(Actions.sequence(
                                Actions.moveTo(board.getWidth() - board.bonusBanner.getWidth(), board.bonusBanner.getY(),
                                        0.3F),
                                Actions.delay(1.5F), Actions.moveTo(board.getWidth(), board.bonusBanner.getY(), 0.3F)));
                    }
                    // Shake: -5, then 8 pairs of +10/-10, then +10 and -5, each lasting 0.025s.
                    // That is 19 moves, about 0.475s, and the net offset is 0, so the label ends
                    // where it started.
                    action = Actions.sequence(Actions.moveBy(-5.0F, 0.0F, 0.025F),
                            Actions.repeat(8,
                                    Actions.sequence(Actions.moveBy(10.0F, 0.0F, 0.025F),
                                            Actions.moveBy(-10.0F, 0.0F, 0.025F))),
                            Actions.moveBy(10.0F, 0.0F, 0.025F), Actions.moveBy(-5.0F, 0.0F, 0.025F));
                } else {
                    action = Actions.delay(0.3F);
                }
                // Alignment 4 is bottom in libGDX Align, so the label scales up from its bottom
                // edge.
                board.movesLabel.setOrigin(4);
                board.movesLabel.addAction(Actions.sequence(Actions.scaleTo(1.5F, 1.5F, 0.15F, Interpolation.circleIn),
                        action, Actions.scaleTo(1.0F, 1.0F, 0.15F, Interpolation.circleIn)));
                // Praise tiers by bombFruits.size: 1 is good, 2 great, 3 excellent, and 4 or more
                // unbelievable. Zero plays nothing.
                if (board.bombFruits.size >= 4) {
                    board.showPraise("dialog/unbilievable.png");
                    AudioManager.getInstance().playSound("sound/match.11.mp3");
                } else if (board.bombFruits.size >= 3) {
                    board.showPraise("dialog/exclent.png");
                    AudioManager.getInstance().playSound("sound/match.7.mp3");
                } else if (board.bombFruits.size >= 2) {
                    board.showPraise("dialog/great.png");
                    AudioManager.getInstance().playSound("sound/match.5.mp3");
                } else if (board.bombFruits.size > 0) {
                    board.showPraise("dialog/good.png");
                    AudioManager.getInstance().playSound("sound/match.mp3");
                }
                // connectedFruits is drained from the front, so fruits are eliminated in link
                // order. Each fruit's own bomb is cleared, and only the last fruit gets
                // pendingBombType.
                Step step = new Step("LINK>EliminateFruitStep");
                // Both lists are reset so they reflect only this link. cagedFruits then holds the
                // Cage fruits that consumeStaticFruit takes one at a time.
                board.hitBoxes.clear();
                board.cagedFruits.clear();
                while (board.connectedFruits.size != 0) {
                    ElementFruit fruit = board.connectedFruits.removeIndex(0);
                    if (fruit.getCageType() == ElementFruit.CageType.Cage) {
                        board.cagedFruits.add(fruit);
                    }
                    if (fruit.getBombType() != FruitBombType.None) {
                        fruit.setBombType(FruitBombType.None);
                    }
                    board.appendStep(step, new EliminateFruitStep(board, ">>EliminateStep.", fruit));
                    // Delays: 0.1s between fruits, 0.2s after the last fruit when it carries a
                    // bomb, then 0.1s before the fall step. A 4-fruit link without a bomb waits 3
                    // x 0.1 + 0.1 = 0.4s in total.
                    if (board.connectedFruits.size == 0) {
                        // The last fruit of the link keeps the merged bomb.
                        if (board.pendingBombType != FruitBombType.None) {
                            fruit.setBombType(board.pendingBombType);
                            board.appendStep(step, new DelayStep(0.2F));
                        }
                        continue;
                    }
                    board.appendStep(step, new DelayStep(0.1F));
                }
                board.appendStep(step, new DelayStep(0.1F));
                board.appendStep(step, board.buildFallStep());
                board.appendStep(step, new EndEliminateStep(board, "LINK>endEliminate."));
                board.runStep(step);
            }
        }
    }

    static int resetChainIndex(FruitBoard board, int value) {
        board.chainIndex = 0;
        return 0;
    }

    static Actor createElementActor(FruitBoard board, Box box, ElementLevel level, Group group) {
        return board.createActor(box, level, group);
    }

    static Actor elementActorOf(FruitBoard board, Object element) {
        return board.getElementActor(element);
    }

    // Spends one remaining move to fly a bonus effect onto a random fruit.
    static void convertMoveToBomb(FruitBoard board, Array array) {
        // Does nothing when no moves remain, and each call spends exactly one move. Reserve fruits
        // are picked first and removed, so each is picked at most once. After that, picks come
        // from fruits without removal and can repeat.
        if (GameData.movesLeft > 0) {
            GameData.movesLeft--;
            ElementFruit fruit;
            if (board.reserveFruits.size > 0) {
                fruit = board.reserveFruits.removeIndex(RandomUtil.randomInt(board.reserveFruits.size));
            } else {
                fruit = board.fruits.get(RandomUtil.randomInt(board.fruits.size));
            }
            Box box = fruit.getBox();
            Image image = UiHelper.createImage("element/texiao-shuiguo.png");
            board.effectLayer.addActor(image);
            image.setOrigin(1);
            image.setPosition(board.movesLabel.getX() + board.movesLabel.getWidth() / 2.0F,
                    board.movesLabel.getY() + board.movesLabel.getHeight() / 2.0F, 1);
            // The target is the centre of the fruit's cell, converted from elementLayer to stage
            // coordinates.
            Vector2 vector = new Vector2(box.getX() + board.cellWidth / 2, box.getY() + board.cellHeight / 2);
            board.elementLayer.localToStageCoordinates(vector);
            // The fruit is counted in bombFruits as soon as the flight starts, not when it lands.
            board.bombFruits.add(fruit);
            // The spin and pulse repeat forever (-1) and stop only when removeActor runs after
            // BonusBombAction.
            image.addAction(Actions.repeat(-1, Actions.rotateBy(360.0F, 2.0F)));
            image.addAction(Actions.repeat(-1,
                    Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.2F), Actions.scaleTo(1.0F, 1.0F, 0.2F))));
            image.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.2F, 0.2F, 0.2F),
                    Actions.moveToAligned(vector.x, vector.y, 1, 0.2F)), new BonusBombAction(board, fruit),
                    Actions.removeActor()));
        }
    }

    static void spawnButterfly(FruitBoard board, Box box) {
        FrameAnimation animation = android.support.graphics.drawable.c.a.a("element/hudie.png", 5, 1, 0.02F);
        Group group = new Group();
        group.setSize(board.cellWidth, board.cellHeight);
        ParticleActor particle = Effects.particle("shader/light.pe");
        particle.getEmitter().setSprite(new Sprite(UiHelper.loadRegion("element/pe_butterfly.png")));
        particle.getEmitter().setContinuous(false);
        particle.start();
        board.elementLayer.addActor(particle);
        group.addActor(animation);
        animation.setLoop(true);
        animation.setPlaying(true);
        group.setOrigin(1);
        board.elementLayer.addActor(group);
        group.setPosition(box.getX(), box.getY());
        // The group starts at scale 0 so the first scale action pops it in.
        group.setScale(0.0F);
        board.activeActors.add(group);
        board.effectGroups.add(group);
        // The drift lasts 0.3 to 0.7s, after a 0.4s pop-in. It moves up 100 to 200, sideways up to
        // ±60, and rotates up to ±50 while growing to scale 2.
        float duration = 0.3F + RandomUtil.randomFloatRange(0.0F, 0.4F);
        group.addAction(Actions.sequence(Actions.scaleTo(1.1F, 1.1F, 0.2F), Actions.scaleTo(0.9F, 0.9F, 0.2F),
                Actions.parallel(Actions.rotateBy(RandomUtil.randomIntRange(-50, 50), duration),
                        Actions.moveBy(RandomUtil.randomFloatRange(-60.0F, 60.0F), RandomUtil.randomFloatRange(100.0F, 200.0F), duration),
                        Actions.scaleTo(2.0F, 2.0F, duration))));
        // The particle starts at the group's centre and then follows the group.
        particle.setPosition(group.getX() + group.getWidth() / 2.0F, group.getY() + group.getHeight() / 2.0F);
        particle.flyToAndRemove(group);
    }

    // Hits the land elements around the box that can be damaged by an elimination.
    static void hitNeighbours(FruitBoard board, Box box, Array<Box> boxes) {
        // Only the four orthogonal neighbours are checked. boxes works as both output and visited
        // set, so a neighbour already in it is skipped and hit at most once per shared array.
        Direction[] directions = FruitBoard.directions;
        for (int index = 0; index < 4; index++) {
            Box neighbour = box.getNeighbour(directions[index]);
            if (board.grid.isPlayable(neighbour, false)) {
                Element element = neighbour.getElement(ElementLevel.Land);
                if (element != null && !boxes.contains(neighbour, true)) {
                    // A previewed neighbour is unmarked and dropped from adjacentLand before it is
                    // hit.
                    if (board.adjacentLand.contains(element, true)) {
                        board.markElement(element, false);
                        board.adjacentLand.removeValue(element, true);
                    }
                    if (element instanceof Blossom) {
                        boxes.add(neighbour);
                        board.hitBlossom((Blossom) element);
                    } else if (element instanceof Bramble) {
                        boxes.add(neighbour);
                        board.hitBramble((Bramble) element);
                    }
                }
            }
        }
    }

    static void explodeBombAt(FruitBoard board, Box box, FruitBombType type) {
        board.explodeBomb(box, type);
    }

    static void refreshGridOf(FruitBoard board, BoxLevel grid, boolean flag) {
        board.refreshGrid(grid, true);
    }

    static void eliminateElementOf(FruitBoard board, Element element) {
        board.eliminateElement(element);
    }

    static void breakElementOf(FruitBoard board, Element element, Direction direction) {
        board.breakElement(element, (Direction) null);
    }

    static void moveElementTo(FruitBoard board, Element element, Box box, float delay) {
        // A null element is ignored. The model moves at once, while the actor catches up over 0.3s
        // and is tracked in movingActors.
        if (element != null) {
            element.detach();
            box.setElement(element);
            Actor actor = board.getActor(element);
            actor.addAction(Actions.sequence(Actions.moveTo(box.getX(), box.getY(), 0.3F)));
            actor.setName("ElemMoveTo");
            board.movingActors.add(actor);
        }
    }

    static void collectSprout(FruitBoard board, Sprout sprout) {
        Actor actor = board.getActor(sprout);
        board.elementLayer.addActor(actor);
        actor.setOrigin(1);
        // The position is converted to stage coordinates before the actor moves to effectLayer.
        Vector2 vector = new Vector2(actor.getX(), actor.getY());
        board.elementLayer.localToStageCoordinates(vector);
        actor.setPosition(vector.x, vector.y);
        board.effectLayer.addActor(actor);
        if (board.levelConfig.getLevelType() == LevelType.Flower) {
            // In flower levels the item flies to the first goal slot.
            actor.setOrigin(4);
            Actor target = board.flowerActors[0];
            float targetX = target.getX() + target.getWidth() / 2.0F;
            float y = target.getY();
            float targetY = target.getHeight() / 2.0F + y;
            actor.addAction(Actions.sequence(Actions.scaleTo(1.2F, 0.8F, 0.1F), Actions.scaleTo(0.9F, 1.1F, 0.1F),
                    Actions.scaleTo(1.0F, 1.0F, 0.05F), Actions.moveToAligned(targetX, targetY, 1, 0.2F),
                    new FlowerCollectAction(board),
                    Actions.parallel(Actions.fadeOut(0.2F), Actions.scaleTo(2.0F, 2.0F, 0.2F)), Actions.removeActor()));
            // Only the flower flight is tracked in pendingActors, while both paths go into
            // activeActors.
            board.pendingActors.add(actor);
        } else {
            actor.addAction(Actions.sequence(Actions.delay(0.5F),
                    Actions.parallel(Actions.fadeOut(0.3F), Actions.scaleTo(2.0F, 2.0F, 0.3F)), Actions.removeActor()));
        }
        board.activeActors.add(actor);
        AudioManager.getInstance().playSound("sound/sound.magic.addtime.mp3");
        // The model link and the map entry are dropped, and the actor finishes its animation on
        // its own.
        sprout.detach();
        board.actorMap.remove(sprout);
    }

    static void consumeStaticFruit(FruitBoard board, StaticFruit fruit) {
        // Each call uses up one caged fruit from this link. When none are left, the fruit stays
        // and only plays its hit animation.
        if (board.cagedFruits.size > 0) {
            board.cagedFruits.removeIndex(0);
            Actor actor = board.getActor(fruit);
            fruit.detach();
            board.actorMap.remove(fruit);
            actor.setOrigin(1);
            actor.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F, 0.3F), Actions.removeActor()));
        } else {
            ((StaticFruitActor) board.getElementActor(fruit)).playHit();
        }
    }

    static void playFrameEffect(FruitBoard board, String path, int width, int height, float x, float y) {
        FrameAnimation animation = android.support.graphics.drawable.c.a.a(path, 3, 2, 0.03F);
        animation.setOrigin(1);
        animation.setScale(1.5F, 1.5F);
        // Alignment 1 is centre, so (x, y) is the effect's centre. The animation plays once and
        // removes itself at the end.
        animation.setPosition(x, y, 1);
        board.effectLayer.addActor(animation);
        animation.setRemoveOnEnd(true);
        animation.setLoop(false);
    }

    static void setBusyOf(FruitBoard board, boolean busy) {
        board.setBusy(busy);
    }

    static Actor actorOf(FruitBoard board, Object element) {
        return board.getActor(element);
    }

    static void updateBoxOf(FruitBoard board, Box box) {
        board.updateBox(box);
    }

    // Cuts the link back to the given fruit and recomputes marks and the merged bomb type.
    static void trimLinkAfter(FruitBoard board, ElementFruit fruit) {
        // Removes every fruit after the given one and pops one trailing image per removed fruit.
        // For a link of 5 trimmed after index 1, that is 3 fruits and 3 images. A fruit not in the
        // link leaves it unchanged, but the recomputation below still runs.
        int index = board.connectedFruits.indexOf(fruit, true);
        if (index >= 0) {
            index++;
            while (index < board.connectedFruits.size) {
                board.unselectFruit(board.connectedFruits.get(index));
                board.connectedFruits.removeIndex(index);
                board.fruitImages.removeIndex(board.fruitImages.size - 1).remove();
            }
        }
        // bombFruit becomes the last non-static fruit of the link, or null when the link holds
        // only static fruits.
        board.bombFruit = null;
        for (int i = board.connectedFruits.size - 1; i >= 0; i--) {
            ElementFruit linked = board.connectedFruits.get(i);
            if (!(linked instanceof StaticFruit)) {
                board.bombFruit = linked;
                break;
            }
        }
        // An adjacent Blossom or Bramble stays in adjacentLand while any orthogonal neighbour is a
        // linked, non-static fruit whose cage is not Vine. Otherwise markElement(element, true) is
        // applied and it leaves the list. The loop walks backward so removeIndex does not skip
        // entries.
        nextElement:
        for (int i = board.adjacentLand.size - 1; i >= 0; i--) {
            Element element = board.adjacentLand.get(i);
            if (element instanceof Blossom || element instanceof Bramble) {
                Box box = element.getBox();
                Direction[] directions = FruitBoard.directions;
                for (int d = 0; d < 4; d++) {
                    Box neighbour = box.getNeighbour(directions[d]);
                    if (neighbour != null) {
                        Element land = neighbour.getElement(ElementLevel.Land);
                        if (land != null && land instanceof ElementFruit
                                && !(land instanceof StaticFruit)
                                && ((ElementFruit) land).getCageType() != ElementFruit.CageType.Vine
                                && board.connectedFruits.contains((ElementFruit) land, true)) {
                            continue nextElement;
                        }
                    }
                }
                board.markElement(element, true);
                board.adjacentLand.removeIndex(i);
            }
        }
        board.updateLinkInfo();
        if (board.connectedFruits.size != 0) {
            // Merged bomb rule: the first bomb found sets the type. Each later bomb upgrades the
            // current type if its ordinal is not higher, or else upgrades its own type. For
            // example, a lower bomb followed by a higher one gives upgradeBomb(higher). Every
            // linked non-static actor is reset to show None, and only bombFruit's actor shows the
            // merged type.
            board.pendingBombType = FruitBombType.None;
            for (ElementFruit linked : board.connectedFruits) {
                if (!(linked instanceof StaticFruit)) {
                    if (linked.getBombType() != FruitBombType.None) {
                        if (board.pendingBombType == FruitBombType.None) {
                            board.pendingBombType = linked.getBombType();
                        } else if (linked.getBombType().ordinal() <= board.pendingBombType.ordinal()) {
                            board.pendingBombType = upgradeBomb(board.pendingBombType);
                        } else {
                            board.pendingBombType = upgradeBomb(linked.getBombType());
                        }
                    }
                    ((FruitActor) board.getElementActor(linked)).setBombType(FruitBombType.None);
                }
            }
            // pendingBombType can only become non-None from a non-static fruit, so bombFruit is
            // never null when this branch runs.
            if (board.pendingBombType != FruitBombType.None) {
                FruitActor fruitActor = (FruitActor) board.getElementActor(board.bombFruit);
                fruitActor.clearEffect();
                fruitActor.setBombType(board.pendingBombType);
                board.previewBomb(board.bombFruit.getBox(), board.pendingBombType);
            }
        }
        board.refreshPreview();
    }

    static boolean enableInput(FruitBoard board, boolean enabled) {
        board.inputEnabled = true;
        return true;
    }

    static void scheduleBoxUpdate(FruitBoard board, Box box) {
        // This bare actor only carries the action chain: update the box, finish, then remove
        // itself. It is tracked in both pendingActors and activeActors.
        Actor actor = new Actor();
        actor.addAction(Actions.sequence(new UpdateBoxAction(board, box), new FinishUpdateAction(board),
                Actions.removeActor()));
        board.pendingActors.add(actor);
        board.activeActors.add(actor);
        board.elementLayer.addActor(actor);
    }

    // A fruit can be linked when it is next to the last fruit of the current link.
    static boolean canLinkTo(FruitBoard board, ElementFruit fruit) {
        // Only adjacency to the last linked fruit is checked here. The link must hold at least one
        // fruit whenever input is enabled.
        return board.inputEnabled
                ? board.connectedFruits.get(board.connectedFruits.size - 1).getBox().isAdjacent(fruit.getBox())
                : false;
    }
}
