/*
 * Runs one level of a fruit-linking game as a scene2d Group. It builds the board view from a
 * loaded level map, turns touch drags into chains of same-type adjacent fruits, and plays
 * eliminations, item uses, refills and win or lose checks as a linked list of Step objects.
 * actorMap ties each model Element to the Group that wraps its actor, and actorFor reaches that
 * Group's first child, which is the actor the game code works with. The act loop advances
 * pendingAction one step at a time, and many steps wait until pendingActors, pendingActors2,
 * activeActors and butterflyGroups are empty before the chain moves on. The static helpers take
 * the board as an argument and read or change its link and preview state, so they rely on the
 * layers, handlers and level data that the constructor sets up. Moves, score and level number live
 * in GameState and are changed here directly.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.DataConstants;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.data.MissionType;
import com.lanrario.g.fp.data.action.CallbackStep;
import com.lanrario.g.fp.data.action.DelayStep;
import com.lanrario.g.fp.data.action.Step;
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
import com.lanrario.g.fp.dialog.ContinueDialog;
import com.lanrario.g.fp.dialog.DiamondBar;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.g.fp.dialog.ItemCountIcon;
import com.lanrario.g.fp.dialog.ItemInfoPanel;
import com.lanrario.g.fp.dialog.LevelResultDialog;
import com.lanrario.g.fp.dialog.MonsterActor;
import com.lanrario.g.fp.dialog.PauseDialog;
import com.lanrario.g.fp.dialog.SwitchableIcon;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.effects.ParticleCache;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.callback.PairHandler;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

/**
 * 水果消消乐游戏消除棋盘
 */
// 游戏面板。
/**
 * Board actor for one level. It holds the layered groups, the element-to-actor map, and the link
 * state (connectedFruits, fruitImages, pendingBombType, bombFruit) that the static helpers below
 * read and change.
 * Board view built as stacked layers of Groups. The guide mask lives in dialogLayer inside
 * overlayLayer2, and per-selection state is kept in the arrays below until clearSelection empties
 * them.
 */
public final class FruitBoard extends Group {
    /**
     * Background images, chosen in initGroups by GameState.levelCount % 70: 0 to 18 picks the
     * first, 19 to 33 the second, 34 to 46 the third, and anything higher the fourth. For example,
     * level 75 gives 5 and so uses the first image.
     */
    private static String[] levelImages = {"xpic/1.jpg", "xpic/2.jpg",
            "xpic/3.jpg", "xpic/4.jpg"};
    /**
     * The four orthogonal directions used by hitNeighbours, trimLinkAfter and connectFruit to find
     * the crates and walls next to a linked fruit. Diagonal neighbours are not scanned through
     * this array.
     */
    static final Direction[] directions = {Direction.Up, Direction.Down, Direction.Left, Direction.Right};
    /**
     * Shows GameState.stageCount. Its own action in buildHud rewrites the text whenever the count
     * changes, and finishLink scales and shakes it when a move is spent.
     */
    GlyphLabel movesLabel;
    /**
     * Goal progress for every level type except Fruits, compared with levelInfo.getTargetCount()
     * in checkGameEnd. collectFruit raises it when a cover is destroyed in Destroy levels, a floor
     * is cleared in Collect levels, or a cage is freed in UnLock levels.
     */
    int clearedCount;
    /**
     * Score bar. buildHud sets its maximum to the third star score, and an action on the bar
     * background copies GameState.score into it every frame.
     */
    HpBar hpBar;
    ItemInfoPanel itemInfoPanel;
    DiamondBar purchaseDialog;
    /**
     * Set by the first Countdown rotation of a round so that the 0.3 s DelayStep is queued once
     * per round. updateRound and finishTurn clear it again.
     */
    boolean conveyorStarted;
    private int mapWidth;
    private int mapHeight;
    /**
     * Set in initGroups for Collect, Destroy, UnLock and Fruits levels. When set, the board uses
     * the plain base tiles and the jinengtishi highlight tile, and it skips the green edge, floor
     * and booster decorations.
     */
    private boolean animating;
    /**
     * Parked just past the right edge by buildHud. finishLink slides it in and back out when five
     * moves remain.
     */
    private Image bonusBanner;
    private Image pauseButton;
    /**
     * Head of the running Step chain. act() calls it every frame and moves on to its next step
     * when it returns true. Null means no chain is running, and runStep then seeds a new one.
     */
    Step pendingAction;
    /** The connected fruit that currently shows the pending bomb. */
    private ElementFruit bombFruit;
    LevelResultDialog resultDialog;
    private int gridRows;
    private int gridCols;
    /**
     * Shared SpriteBatch, cached in FileLoader under "FBO_batch". buildView sets it, and
     * createScoreBuffer draws with it, so the constructor has to run buildView before it renders
     * the score buffers.
     */
    private Batch batch;
    /**
     * Guide layout from board.getGuide(). Its regions are walked in order through regionIndex, and
     * each region becomes callback.
     */
    private LevelLayout level;
    /**
     * Merged bomb type of the current link. It is None while no linked fruit carries a bomb, and
     * finishLink gives it to the last fruit of the link.
     */
    private FruitBombType pendingBombType;
    /**
     * Scratch pointer used by the step-splicing helpers. It holds whatever followed the splice
     * point so that the chain can be joined back on.
     */
    Step nextAction;
	/** Left bound of the visible area, one cell beyond the scroll pane. */
	private float clipLeft;
	/** Right bound of the visible area. */
	private float clipRight;
	/** Bottom bound of the visible area, one cell beyond the scroll pane. */
	private float clipBottom;
	/** Top bound of the visible area. */
	private float clipTop;
    /**
     * Also set when the moves run out. While it is set, updateBoard keeps board touch off and
     * stops pruning pendingActors, and checkGameEnd returns at once. continueWithExtraMoves clears
     * it.
     */
    boolean locked;        //胜利后锁定版面
    /**
     * LevelMap loaded in initGroups from levels/level_<levelCount>.tmx. It holds every cell of the
     * map, the stacked levels, the golden areas and the image layers.
     */
    LevelMap board;
    /**
     * The BoxLevel now in play. initGroups starts it at level 0 and moveToNextLevel advances it.
     * Cell scans, ray lengths and isInside checks all read it.
     */
    BoxLevel grid;
    /**
     * Water ripple layer shown under Vine cells. It is built for every level but hidden unless the
     * level type is Flower.
     */
    WaterRippleGroup controller2;
    LevelConfig levelInfo;
    /**
     * Current guide region, or null when no guide step is active. cages holds the required link
     * order and the cell an item must be dropped on, boxes the cells left unmasked, total a
     * 1-based item slot to point at (0 for none), and filled which top HUD piece to uncover.
     */
    LevelLayout.Region callback;
    ContinueDialog continueDialog;
    PauseDialog pauseDialog;
    ScrollPane scrollPane;
    /**
     * Cell size in board pixels. initGroups places a cell at x = col * 80 and y = mapHeight - 80 *
     * (row + 1), and stores these values in the cell's priority and cost.
     */
    int cellWidth = 80;
    int cellHeight = 80;
    float stepDuration = 0.08F;
	/**
	 * Index into level.getRegions(). nextRegion increases it, and initGroups reads region 0.
	 */
	private int regionIndex = 0;
    // 层组
    private Group contentGroup = new Group(), frameLayer = new Group(),
            hintLayer = new Group(),cageLayer = new Group(),overlayGroup = new Group(),
            baseUpGroup = new Group(), blockLayer = new Group(), flowerLayer = new Group(),
            bombLayer = new Group();
    /**
     * boardLayer holds the tile and element layers and moves inside contentGroup. fruitLayer,
     * overlayLayer and effectLayer are children of the board itself, and an action in buildView
     * moves them each frame to boardLayer's position.
     */
    Group boardLayer = new Group(), fruitLayer = new Group(), baseLayer = new Group(),
            bombLayer2 = new Group(), overlayLayer = new Group(), effectLayer = new Group();
    /**
     * HUD layer for goal counters, item slots, fly-to-counter effects, praise popups and the guide
     * mask. Positions placed here are worked out in stage coordinates.
     */
    Group overlayLayer2 = new Group();
    /**
     * Holds the guide mask, plus the pause button and item slot actors lifted above the mask
     * during a guide step. It sits inside overlayLayer2 after the slots, so it draws above them.
     */
    private Group dialogLayer = new Group();
    /**
     * Frame buffers for the pre-rendered map tiles made in buildView. They are disposed when the
     * board is removed from its parent.
     */
    private Array<FrameBuffer> frameBuffers = new Array<FrameBuffer>();
	/**
	 * Elements map to the Group that wraps their actor, Boxes to their base tile image, golden
	 * areas to their image group, and an element's inner actor to its blinking highlight tile
	 * while it is highlighted.
	 */
	Map<Object, Actor> actorMap = new HashMap<Object, Actor>(); // model-view mapping
    /**
     * Actors whose running actions keep the board busy. When the board is not locked, updateBoard
     * drops entries that have finished or been detached. createWaitEliminateAction waits for this
     * list and pendingActors2 to empty.
     */
    Array<Actor> pendingActors = new Array<>();
    /**
     * Actors that must finish before a round can end. updateBoard does not prune this list; the
     * callbacks shown here remove their own entries, for example in explodeBomb and in
     * collectFruit's fly-to-counter action.
     */
    Array<Actor> pendingActors2 = new Array<>();
    /**
     * Butterfly groups made by spawnButterfly. flyGroupsToFruits sends them to fruits, and several
     * steps wait until this list is empty.
     */
    Array<Group> butterflyGroups = new Array<>();
    /**
     * Actors moved by conveyor moves and by the shuffle. hasValidMove drops entries whose actions
     * have ended and reports true only when none remain.
     */
    Array<Actor> activeActors = new Array<>();
    /**
     * Vine cells whose ripple is put off because a Plain element covers them. moveToNextLevel
     * shows their ripples and then empties the list.
     */
    Array<Box> changedCells = new Array<>();
    /**
     * The current link in touch order. Static fruits are included, so its size counts every linked
     * element.
     */
    private Array<ElementFruit> connectedFruits = new Array<>();
    /**
     * Static fruits inside the current link. Their count shifts the every-fourth bomb rule in
     * connectFruit, and collectFruit spends one entry for each caged fruit it frees.
     */
    private Array<StaticFruit> bonusFruits = new Array<>();
    /**
     * Caged fruits of the link now being eliminated. consumeStaticFruit takes one entry for each
     * static fruit it uses up.
     */
    Array<ElementFruit> cagedFruits = new Array<>();
    /**
     * Crates and walls next to non-vine linked fruits, pulsing as a preview of being hit.
     * finishLink and hitNeighbours stop the pulse before they damage them.
     */
    Array<Element> adjacentLand = new Array<>();
    /**
     * Elements highlighted as inside the reach of the merged bomb or of a dragged item. Each one
     * has a blinking tile in blockLayer, and clearHighlights undoes them all.
     */
    private Array<Element> extraElements = new Array<>();
    /**
     * Fruits marked to become or act as bombs: every fourth plain link fruit, fruits chosen for
     * leftover moves, and bomb fruits gathered when the level is won. finishLink uses its size to
     * pick the praise popup.
     */
    Array<ElementFruit> bombFruits = new Array<>();
    /**
     * Cover fruits whose remaining hit count is previewed by updateDestroyCounters in Destroy
     * levels.
     */
    private Array<ElementFruit> coverFruits = new Array<>();
    /**
     * Connection line images in link order, one for each join, so there is always one fewer than
     * the fruits in a non-empty link. trimLinkAfter removes lines from the end.
     */
    Array<Image> fruitImages = new Array<>();
    /**
     * Open cells of the current level. initGroups leaves out cells whose land element is Plain,
     * but moveToNextLevel rebuilds the list with all open cells.
     */
    Array<Box> boardElements = new Array<>();
    /**
     * Every non-static fruit on the board after collectFruits. reserveFruits is the subset whose
     * model and actor both show no bomb, and new bombs are placed there first.
     */
    Array<ElementFruit> fruits = new Array<>();
    Array<ElementFruit> reserveFruits = new Array<>();
    /**
     * Sprouts reported by their listener, each added once. The checkCollections step in
     * createRoundUpdate collects them and then clears the list.
     */
    private Array<Sprout> addTimeItems = new Array<>();
    /**
     * True from the touchDown that starts a link until clearSelection or finishLink. canLinkTo
     * refuses new fruits while it is false.
     */
    private boolean inputEnabled = false;
    /**
     * Collected count per fruit type, indexed by type - 1 for types 1 to 6. It is raised in
     * collectFruit, at once or when the fruit reaches its counter.
     */
    int[] collectedByType = new int[6];
    /**
     * Required count per fruit type in Fruits levels, indexed by type - 1. colorDone marks the
     * types that are targets.
     */
    int[] colorTargets = new int[6];
    private boolean[] colorDone = new boolean[6];
    private Image[] slotFrames = new Image[5];
    Image[] iconImages = new Image[slotFrames.length];
    private Actor[] slotActors = new Actor[slotFrames.length];
    /**
     * Targets that collected items fly to. In Fruits levels these are indexed by fruit type - 1;
     * in other level types only index 0 is set, to the goal icon.
     */
    private Actor[] flowerActors = new Actor[6];
    /**
     * Star markers placed along the score bar. goalImages holds the lit versions, shown once the
     * score passes each star score.
     */
    Image[] bannerImages = new Image[3];
    Image[] goalImages = new Image[3];
    String statusText = "";
    private boolean isGameOver = false;
    /**
     * Multiplier applied to every frame delta in act before steps and children use it.
     */
    private float fitScale = 1.0F;
    /**
     * Back-key listener. It is registered in SceneTransitions.backKeyListeners on the board's
     * first act and opens the pause dialog.
     */
    ObjectCallback<InputEvent> eventHandler;
    /**
     * True while the board is busy: an animation is pending, a move is still sliding, or a step
     * chain is running. It blocks board touch, item drags and the idle fruit wiggle.
     */
    private boolean animating2;
    /**
     * Padding around the board inside contentGroup. buildGuideMask also uses it to line the mask
     * up with the scroll pane's edges.
     */
    int marginX;
    int marginY;
    private ObjectCallback<Vine> elementCollectHandler;
    private PairHandler<ElementFruit, Array<Box>> fruitPathListener;
    private ObjectCallback<Sprout> itemCollectHandler;
    private ObjectCallback<Blossom> bonusHandler;
    /**
     * Scratch array for the eight land elements lifted off the cells around a Countdown, in the
     * order of DataConstants.eightDirections.
     */
    Element[] neighbors;
    private ObjectCallback<Box> cellAddedEvents;
    private ObjectCallback<Box> bombHandler;
    private PairHandler<ElementFruit, Integer> fruitCountHandler;
    private ObjectCallback<Box> cellSelectEvents;
    Array<Box> cellsToClear;
    /**
     * Counts how many times runRoundWhenSettled found the board unsettled, shown only in
     * statusText. resetChainIndex sets it back to zero.
     */
    int comboCount;
    /**
     * Groups of three or more connected same-type fruits found by shuffleFruits. An empty result
     * starts the reshuffle.
     */
    private Array<Array<Box>> cellGroups;
    private InputListener touchListener;
    /**
     * Scratch vector reused by updateElementVisibility, so that no Vector2 is allocated per cell
     * each frame.
     */
    private Vector2 dragPoint;

    // ==================== FBO buffers ====================
    private FrameBuffer boardBuffer;
    /**
     * Together with boardBuffer above, these hold pre-rendered score labels "10", "100", "200" and
     * "400". collectFruit shows one as a popup according to the points a fruit gives.
     */
    private FrameBuffer bombFrame;
    private FrameBuffer crossFrame;
    private FrameBuffer blurBuffer;
    /**
     * Hint text, hidden on a win or game end and shown again by resetIdle.
     */
    private Label hintLabel;

	int idleTime;

    // Ends the current link: cancels it when too short or off the guide path, otherwise eliminates it.
    static void finishLink(FruitBoard board) {
        // Fewer than three linked fruits is not a match: the selection is undone and no move is
        // spent.
        if (board.connectedFruits.size < 3) {
            board.clearSelection();
        } else {
            // This only logs. The elimination chain is still spliced in after the running step by
            // runStep.
            if (board.pendingAction != null) {
                System.out.println("AnimationActor has action!. Something wrrong.");
            }
            // With a guide step active, the link must equal callback.cages exactly, in the same
            // count and with the same box at each index. For example, cages [A, B, C] accept only
            // a link touched in the order A, B, C; A, C, B is cancelled.
            if (board.callback != null) {
                if (board.connectedFruits.size != board.callback.cages.size) {
                    board.clearSelection();
                    return;
                }
                for (int index = 0; index < board.connectedFruits.size; index++) {
                    if (board.connectedFruits.get(index).getBox() != board.callback.cages.get(index)) {
                        board.clearSelection();
                        return;
                    }
                }
                // Tears down the guide mask and queues the step that moves on to the next region
                // once animations end.
                board.deselectAll();
            }
            // Input stays closed until the next touchDown, so the finished link cannot grow while
            // it is being eliminated.
            board.inputEnabled = false;
            if (board.connectedFruits.size != 0) {
                // highlightElement may have turned a previewed line bomb sideways on its actor
                // only. That shown type is written back to the model before the fruits are hit, so
                // the bomb goes off the way it was previewed.
                for (Element element : board.extraElements) {
                    if (element instanceof ElementFruit) {
                        ElementFruit fruit = (ElementFruit) element;
                        if (fruit.getBombType() != FruitBombType.None) {
                            fruit.setBombType(((FruitBombActor) board.actorFor(fruit)).getBombType());
                        }
                    }
                }
                // The link spends one move. Calling act(0) runs the label's refresh action at
                // once, so the new number appears before the scale animation starts.
                GameState.stageCount--;
                board.movesLabel.act(0.0F);
                Action action;
                // Below six moves the label shakes: -5, eight swings of +10 and -10, then +10 and
                // -5, which brings it back to its start. This takes 0.025 + 8 * 0.05 + 0.05 =
                // 0.475 s.
                if (GameState.stageCount < 6) {
                    // Slide the warning banner in once when five moves are left.
                    if (GameState.stageCount == 5) {
                        board.bonusBanner.addAction(Actions.sequence(
                                Actions.moveTo(board.getWidth() - board.bonusBanner.getWidth(), board.bonusBanner.getY(),
                                        0.3F),
                                Actions.delay(1.5F), Actions.moveTo(board.getWidth(), board.bonusBanner.getY(), 0.3F)));
                    }
                    action = Actions.sequence(Actions.moveBy(-5.0F, 0.0F, 0.025F),
                            Actions.repeat(8,
                                    Actions.sequence(Actions.moveBy(10.0F, 0.0F, 0.025F),
                                            Actions.moveBy(-10.0F, 0.0F, 0.025F))),
                            Actions.moveBy(10.0F, 0.0F, 0.025F), Actions.moveBy(-5.0F, 0.0F, 0.025F));
                } else {
                    action = Actions.delay(0.3F);
                }
                // Origin 4 is Align.bottom, so the label grows upward from its baseline.
                board.movesLabel.setOrigin(4);
                board.movesLabel.addAction(Actions.sequence(Actions.scaleTo(1.5F, 1.5F, 0.15F, Interpolation.circleIn),
                        action, Actions.scaleTo(1.0F, 1.0F, 0.15F, Interpolation.circleIn)));
                // The praise popup and sound depend on how many link fruits were marked as bombs:
                // four or more, three, two, or one. A link with none gets no popup.
                if (board.bombFruits.size >= 4) {
                    board.playSparkle("dialog/unbilievable.png");
                    AudioManager.getInstance().playSound("sound/match.11.mp3");
                } else if (board.bombFruits.size >= 3) {
                    board.playSparkle("dialog/exclent.png");
                    AudioManager.getInstance().playSound("sound/match.7.mp3");
                } else if (board.bombFruits.size >= 2) {
                    board.playSparkle("dialog/great.png");
                    AudioManager.getInstance().playSound("sound/match.5.mp3");
                } else if (board.bombFruits.size > 0) {
                    board.playSparkle("dialog/good.png");
                    AudioManager.getInstance().playSound("sound/match.mp3");
                }
                // Builds the elimination chain: each fruit gets an EliminateFruitStep followed by
                // a 0.1 s gap, the last fruit is given the merged bomb followed by a 0.2 s gap,
                // then the chain waits for all animations and ends with EndEliminateStep.
                Step step = new Step("LINK>EliminateFruitStep");
                board.cellsToClear.clear();
                board.cagedFruits.clear();
                while (board.connectedFruits.size != 0) {
                    // Taking fruits from the front keeps touch order, so the eliminations play
                    // along the drawn path.
                    ElementFruit fruit = board.connectedFruits.removeIndex(0);
                    if (fruit.getCage() == ElementFruit.CageType.Cage) {
                        board.cagedFruits.add(fruit);
                    }
                    // Each linked fruit's own bomb is cleared from the model. Only the last fruit
                    // gets a bomb back, set to the merged type.
                    if (fruit.getBombType() != FruitBombType.None) {
                        fruit.setBombType(FruitBombType.None);
                    }
                    board.appendActionTo(step, new EliminateFruitStep(board, ">>EliminateStep.", fruit));
                    if (board.connectedFruits.size == 0) {
                        // The last fruit of the link keeps the merged bomb.
                        if (board.pendingBombType != FruitBombType.None) {
                            fruit.setBombType(board.pendingBombType);
                            board.appendActionTo(step, new DelayStep(0.2F));
                        }
                        // The continue skips the 0.1 s gap after the last fruit, since the 0.2 s
                        // gap or the final 0.1 s gap follows it.
                        continue;
                    }
                    board.appendActionTo(step, new DelayStep(0.1F));
                }
                board.appendActionTo(step, new DelayStep(0.1F));
                board.appendActionTo(step, board.createWaitEliminateAction());
                board.appendActionTo(step, new EndEliminateStep(board, "LINK>endEliminate."));
                // Splices the chain right after the running step, or seeds a new chain when none
                // is running.
                board.runStep(step);
            }
        }
    }

    /**
     * Sets comboCount back to zero and returns 0. The second argument does not affect the result.
     */
    static int resetChainIndex(FruitBoard board, int value) {
        board.comboCount = 0;
        return 0;
    }

    /**
     * Static entry points that let the step and action classes reach the board's private helpers.
     */
    static Actor createElementActor(FruitBoard board, Box box, ElementLevel level, Group group) {
        return board.createElementActor(box, level, group);
    }

    static Actor elementActorOf(FruitBoard board, Object element) {
        return board.actorFor(element);
    }

    // Spends one remaining move to fly a bonus effect onto a random fruit.
    static void convertMoveToBomb(FruitBoard board, Array array) {
        // With no moves left nothing happens, so callers can run this once per leftover move
        // without checking.
        if (GameState.stageCount > 0) {
            GameState.stageCount--;
            ElementFruit fruit;
            // Fruits without a bomb are chosen first and removed from reserveFruits, so the same
            // fruit is not picked twice. Once the reserve is empty, any fruit may be picked,
            // including one picked before.
            if (board.reserveFruits.size > 0) {
                fruit = board.reserveFruits.removeIndex(RandomUtil.randomInt(board.reserveFruits.size));
            } else {
                fruit = board.fruits.get(RandomUtil.randomInt(board.fruits.size));
            }
            Box box = fruit.getBox();
            Image image = UiHelper.createImage("element/texiao-shuiguo.png");
            board.overlayLayer2.addActor(image);
            image.setOrigin(1);
            image.setPosition(board.movesLabel.getX() + board.movesLabel.getWidth() / 2.0F,
                    board.movesLabel.getY() + board.movesLabel.getHeight() / 2.0F, 1);
            // Cell centre in board pixels: priority and cost hold the cell's x and y, as set in
            // initGroups.
            Vector2 vector = new Vector2(box.getPriority() + board.cellWidth / 2, box.getCost() + board.cellHeight / 2);
            // Turned into stage coordinates, the space used for positions in overlayLayer2, where
            // the flying image lives.
            board.effectLayer.localToStageCoordinates(vector);
            board.bombFruits.add(fruit);
            // The spin and pulse repeat forever. They end only because the last action of the
            // sequence below removes the image.
            image.addAction(Actions.repeat(-1, Actions.rotateBy(360.0F, 2.0F)));
            image.addAction(Actions.repeat(-1,
                    Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.2F), Actions.scaleTo(1.0F, 1.0F, 0.2F))));
            // The image shrinks and reaches the fruit in 0.2 s, then BonusBombAction runs for that
            // fruit before the image is removed.
            image.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.2F, 0.2F, 0.2F),
                    Actions.moveToAligned(vector.x, vector.y, 1, 0.2F)), new BonusBombAction(board, fruit),
                    Actions.removeActor()));
        }
    }

    static void spawnButterfly(FruitBoard board, Box box) {
        // A linked fruit that a monster ate before its turn in the link has no box left.
        if (box == null) return;
        // Five-frame butterfly strip at 0.02 s per frame, looping for as long as the group lives.
        FrameAnimation animation = GameUtils.createAnimation("element/hudie.png", 5, 1, 0.02F);
        Group group = new Group();
        group.setSize(board.cellWidth, board.cellHeight);
        ParticleActor particle = ParticleCache.createActor("shader/light.pe");
        particle.getEmitter().setSprites(Array.with(new Sprite(UiHelper.loadRegion("element/pe_butterfly.png"))));
        particle.getEmitter().setContinuous(false);
        particle.start();
        board.effectLayer.addActor(particle);
        group.addActor(animation);
        animation.setPosition(0.0F, 0.0F, 1);
        animation.setLoop(true);
        animation.setPlaying(true);
        group.setOrigin(1);
        board.effectLayer.addActor(group);
        // Placed at the cell's corner with scale 0, so it pops in. The group is cell-sized and its
        // origin is centred, so it scales around the cell centre.
        group.setPosition(box.getPriority(), box.getCost());
        group.setScale(0.0F);
        // Kept in pendingActors so the board counts as busy, and in butterflyGroups so
        // flyGroupsToFruits can send it to a fruit later.
        board.pendingActors.add(group);
        board.butterflyGroups.add(group);
        // Takes 0.3 to 0.7 s: the butterfly drifts up 100 to 200 px, up to 60 px sideways, turns
        // up to 50 degrees and doubles in size.
        float duration = 0.3F + RandomUtil.randomFloatRange(0.0F, 0.4F);
        group.addAction(Actions.sequence(Actions.scaleTo(1.1F, 1.1F, 0.2F), Actions.scaleTo(0.9F, 0.9F, 0.2F),
                Actions.parallel(Actions.rotateBy(RandomUtil.randomIntRange(-50, 50), duration),
                        Actions.moveBy(RandomUtil.randomFloatRange(-60.0F, 60.0F), RandomUtil.randomFloatRange(100.0F, 200.0F), duration),
                        Actions.scaleTo(2.0F, 2.0F, duration))));
        particle.setPosition(group.getX() + group.getWidth() / 2.0F, group.getY() + group.getHeight() / 2.0F);
        // The light particle starts at the group's centre and follows the group until it is
        // removed.
        particle.flyToAndRemove(group);
    }

    // Hits the land elements around the box that can be damaged by an elimination.
    static void hitNeighbours(FruitBoard board, Box box, Array<Box> boxes) {
        // A fruit eaten before its turn in the link has no box, so there are no neighbours to hit.
        if (box == null) return;
        Direction[] directions = FruitBoard.directions;
        for (int index = 0; index < 4; index++) {
            Box neighbour = box.getNeighbor(directions[index]);
            // Cells outside the current level are skipped.
            if (board.grid.isInside(neighbour, false)) {
                Element element = neighbour.getElement(ElementLevel.Land);
                // boxes doubles as the list of cells already hit in this pass, so a crate between
                // two eliminated fruits loses only one durability point.
                if (element != null && !boxes.contains(neighbour, true)) {
                    // The preview pulse is stopped before the hit, so an actor that is about to be
                    // replaced or flung away does not keep a scale action.
                    if (board.adjacentLand.contains(element, true)) {
                        board.resetElement(element, false);
                        board.adjacentLand.removeValue(element, true);
                    }
                    // A crate loses one durability point and a wall is knocked off. Other land
                    // elements next to the fruit are not touched.
                    if (element instanceof Crate) {
                        boxes.add(neighbour);
                        board.hitIceLock((Crate) element);
                    } else if (element instanceof Wall) {
                        boxes.add(neighbour);
                        board.killMushroom((Wall) element);
                    }
                }
            }
        }
    }

    /**
     * Forwarders for the step classes. refreshGridOf always lays the board out keeping its stage
     * position.
     */
    static void explodeBombAt(FruitBoard board, Box box, FruitBombType type) {
        board.explodeBomb(box, type);
    }

    static void refreshGridOf(FruitBoard board, BoxLevel grid, boolean flag) {
        board.layoutBoard(grid, true);
    }

    static void eliminateElementOf(FruitBoard board, Element element) {
        board.removeElement(element);
    }

    /**
     * Highlights the element as if it were inside a bomb's reach. The direction is not passed on,
     * so a line bomb reached this way keeps its axis.
     */
    static void breakElementOf(FruitBoard board, Element element, Direction direction) {
        board.highlightElement(element, null);
    }

    /**
     * Moves the model element to box and slides its actor there in 0.3 s. Listing the actor in
     * activeActors makes hasValidMove report a move in progress until the slide ends.
     */
    static void moveElementTo(FruitBoard board, Element element, Box box, float delay) {
        if (element != null) {
            // The element leaves its old box first, so it is never held by two boxes.
            element.remove();
            box.addElement(element);
            Actor actor = board.getActor(element);
            actor.addAction(Actions.sequence(Actions.moveTo(box.getPriority(), box.getCost(), 0.3F)));
            actor.setName("ElemMoveTo");
            board.activeActors.add(actor);
        }
    }

    /**
     * Moves a Sprout's actor from the board into overlayLayer2 and plays a collect animation, then
     * drops the Sprout from the model and from actorMap.
     */
    static void collectSprout(FruitBoard board, Sprout sprout) {
        Actor actor = board.getActor(sprout);
        board.effectLayer.addActor(actor);
        actor.setOrigin(1);
        // The actor's board coordinates are read as effectLayer coordinates, which match the board
        // because effectLayer follows boardLayer every frame. They are then turned into stage
        // space for overlayLayer2.
        Vector2 vector = new Vector2(actor.getX(), actor.getY());
        board.effectLayer.localToStageCoordinates(vector);
        actor.setPosition(vector.x, vector.y);
        board.overlayLayer2.addActor(actor);
        // In Flower levels the item squashes, stretches and flies to the first goal slot. In other
        // levels it just fades and grows in place.
        if (board.levelInfo.getType() == LevelType.Flower) {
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
            // While the item flies, it sits in pendingActors2 as well as pendingActors, so the
            // round cannot end before it arrives.
            board.pendingActors2.add(actor);
        } else {
            actor.addAction(Actions.sequence(Actions.delay(0.5F),
                    Actions.parallel(Actions.fadeOut(0.3F), Actions.scaleTo(2.0F, 2.0F, 0.3F)), Actions.removeActor()));
        }
        board.pendingActors.add(actor);
        AudioManager.getInstance().playSound("sound/sound.magic.addtime.mp3");
        // The model element and its map entry go now. The actor lives on only as the effect and
        // removes itself when its animation ends.
        sprout.remove();
        board.actorMap.remove(sprout);
    }

    /**
     * Each static fruit consumed here frees one caged fruit of the link: while cagedFruits has
     * entries, one is taken and the static fruit shrinks away. Otherwise the static fruit only
     * plays its hit animation. For example, one caged fruit and two static fruits remove the first
     * static fruit and only hit the second.
     */
    static void consumeStaticFruit(FruitBoard board, StaticFruit fruit) {
        if (board.cagedFruits.size > 0) {
            board.cagedFruits.removeIndex(0);
            Actor actor = board.getActor(fruit);
            fruit.remove();
            board.actorMap.remove(fruit);
            actor.setOrigin(1);
            actor.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F, 0.3F), Actions.removeActor()));
        } else {
            ((SwitchableIcon) board.actorFor(fruit)).playHit();
        }
    }

    /**
     * Plays a one-shot 3 by 2 frame sheet at 0.03 s per frame, at scale 1.5, centred on x, y in
     * overlayLayer2, and removes it when it ends.
     */
    static void playFrameEffect(FruitBoard board, String path, int width, int height, float x, float y) {
        FrameAnimation animation = GameUtils.createAnimation(path, 3, 2, 0.03F);
        animation.setOrigin(1);
        animation.setScale(1.5F, 1.5F);
        animation.setPosition(x, y, 1);
        board.overlayLayer2.addActor(animation);
        animation.setRemoveOnEnd(true);
        animation.setLoop(false);
    }

    /**
     * Forwards to runRoundWhenSettled; busy is its onSettle flag.
     */
    static void setBusyOf(FruitBoard board, boolean busy) {
        board.runRoundWhenSettled(busy);
    }

    static Actor actorOf(FruitBoard board, Object element) {
        return board.getActor(element);
    }

    /**
     * Hits one cell the same way a bomb ray does.
     */
    static void updateBoxOf(FruitBoard board, Box box) {
        board.handleCell(box);
    }

    // Cuts the link back to the given fruit and recomputes marks and the merged bomb type.
    static void trimLinkAfter(FruitBoard board, ElementFruit fruit) {
        // Touching a fruit that is already in the link cuts everything after it. For example, with
        // link A, B, C, D, touching B unselects C and D and removes the last two lines, leaving A
        // and B joined by one line.
        int index = board.connectedFruits.indexOf(fruit, true);
        if (index >= 0) {
            index++;
            while (index < board.connectedFruits.size) {
                board.unselectFruit(board.connectedFruits.get(index));
                board.connectedFruits.removeIndex(index);
                board.fruitImages.removeIndex(board.fruitImages.size - 1).remove();
            }
        }
        // bombFruit becomes the last non-static fruit still in the link, or null if there is none.
        board.bombFruit = null;
        for (int i = board.connectedFruits.size - 1; i >= 0; i--) {
            ElementFruit linked = board.connectedFruits.get(i);
            if (!(linked instanceof StaticFruit)) {
                board.bombFruit = linked;
                break;
            }
        }
        // A previewed crate or wall stays only while some linked, non-static, non-vine fruit is
        // still orthogonally next to it. Otherwise its pulse is stopped and it leaves
        // adjacentLand.
        nextElement:
        for (int i = board.adjacentLand.size - 1; i >= 0; i--) {
            Element element = board.adjacentLand.get(i);
            if (element instanceof Crate || element instanceof Wall) {
                Box box = element.getBox();
                Direction[] directions = FruitBoard.directions;
                for (int d = 0; d < 4; d++) {
                    Box neighbour = box.getNeighbor(directions[d]);
                    if (neighbour != null) {
                        Element land = neighbour.getElement(ElementLevel.Land);
                        if (land != null && land instanceof ElementFruit
                                && !(land instanceof StaticFruit)
                                && ((ElementFruit) land).getCage() != ElementFruit.CageType.Vine
                                && board.connectedFruits.contains((ElementFruit) land, true)) {
                            continue nextElement;
                        }
                    }
                }
                board.resetElement(element, true);
                board.adjacentLand.removeIndex(i);
            }
        }
        // All bomb-reach highlights are cleared here, and the preview is redrawn below from the
        // recomputed merged type.
        board.clearHighlights();
        if (board.connectedFruits.size != 0) {
            // Merged bomb rule: the first bomb found sets the type. Each later bomb upgrades the
            // current type if its ordinal is not higher, or else upgrades its own type. For
            // example, a lower bomb followed by a higher one gives chooseBombType(higher). Every
            // linked non-static actor is reset to show None, and only bombFruit's actor shows the
            // merged type.
            board.pendingBombType = FruitBombType.None;
            // Recomputed from scratch over the remaining link, because cutting fruits can lower
            // the merged type.
            for (ElementFruit linked : board.connectedFruits) {
                if (!(linked instanceof StaticFruit)) {
                    if (linked.getBombType() != FruitBombType.None) {
                        if (board.pendingBombType == FruitBombType.None) {
                            board.pendingBombType = linked.getBombType();
                        } else if (linked.getBombType().ordinal() <= board.pendingBombType.ordinal()) {
                            board.pendingBombType = chooseBombType(board.pendingBombType);
                        } else {
                            board.pendingBombType = chooseBombType(linked.getBombType());
                        }
                    }
                    ((FruitBombActor) board.actorFor(linked)).setBombType(FruitBombType.None);
                }
            }
            // The merged type is shown on bombFruit alone, and its reach is previewed from
            // bombFruit's cell.
            if (board.pendingBombType != FruitBombType.None) {
                FruitBombActor fruitActor = (FruitBombActor) board.actorFor(board.bombFruit);
                fruitActor.clearEffect();
                fruitActor.setBombType(board.pendingBombType);
                board.explodeBomb2(board.bombFruit.getBox(), board.pendingBombType);
            }
        }
        // Cover counts now reflect the shorter link and the new bomb preview.
        board.updateDestroyCounters();
    }

    /**
     * Opens input for linking and returns true; the flag argument does not change the result.
     */
    static boolean enableInput(FruitBoard board, boolean enabled) {
        board.inputEnabled = true;
        return true;
    }

    /**
     * An invisible actor runs UpdateBoxAction and then FinishUpdateAction for the box. It is
     * listed in both pending lists, so steps waiting on them wait for it.
     */
    static void scheduleBoxUpdate(FruitBoard board, Box box) {
        Actor actor = new Actor();
        actor.addAction(Actions.sequence(new UpdateBoxAction(board, box), new FinishUpdateAction(board),
                Actions.removeActor()));
        board.pendingActors2.add(actor);
        board.pendingActors.add(actor);
        board.effectLayer.addActor(actor);
    }

    // A fruit can be linked when it is next to the last fruit of the current link.
    static boolean canLinkTo(FruitBoard board, ElementFruit fruit) {
        // When input is closed the answer is false. Otherwise the last linked fruit is read, so
        // the link must hold at least one fruit; touchDown links the first fruit before it enables
        // input.
        return board.inputEnabled
                ? board.connectedFruits.get(board.connectedFruits.size - 1).getBox().isNeighbor(fruit.getBox())
                : false;
    }

	static void connectFruit(FruitBoard board, ElementFruit fruit) {
		// The connect sound rises with the link length: the first fruit plays connect.1 and the
		// ninth connect.9, and longer links stay on connect.9.
		if (board.connectedFruits.size < 9) {
			AudioManager.getInstance()
					.playSound(GameUtils.format("sound/connect.%d.mp3",
					new Object[]{Integer.valueOf(board.connectedFruits.size + 1)}));
		} else {
			AudioManager.getInstance().playSound("sound/connect.9.mp3");
		}
		// A short flash at the touched cell, untouchable so it cannot catch the drag.
		Image image = UiHelper.createImage("element/texiao-shuiguo.png");
		board.effectLayer.addActor(image);
		UiHelper.disableTouch(image);
		image.setOrigin(1);
		image.setScale(1.2F);
		image.setPosition(fruit.getBox().getPriority() + board.cellWidth / 2, fruit.getBox().getCost() + board.cellHeight / 2, 1);
		image.addAction(Actions.sequence(Actions.fadeOut(0.2F, Interpolation.sineIn), Actions.removeActor()));
		// Static fruits switch their icon and join the link and bonusFruits. They are never marked
		// as bombs and never carry the merged bomb.
		if (fruit instanceof StaticFruit) {
			SwitchableIcon staticActor = (SwitchableIcon) board.actorFor(fruit);
			staticActor.showAlternate();
			staticActor.pulse();
			if (board.connectedFruits.size > 0) {
				board.drawConnectionLine(board.connectedFruits.get(board.connectedFruits.size - 1), fruit);
			}
			board.bonusFruits.add((StaticFruit) fruit);
			board.connectedFruits.add(fruit);
		} else {
			FruitBombActor fruitActor = (FruitBombActor) board.actorFor(fruit);
			// every fourth plain fruit of the chain turns into a bomb fruit
			if ((board.connectedFruits.size - 2 - board.bonusFruits.size) % 4 == 3) {
				// Worked rule: the left side is the link size before this fruit, minus 2, minus
				// the static fruits, and Java's % keeps the sign. With no static fruits this first
				// holds at size 5, the sixth fruit, and then at the tenth, fourteenth and so on.
				// One static fruit earlier in the link moves each of these one place later.
				fruitActor.showHighlight();
				board.bombFruits.add(fruit);
			} else {
				fruitActor.showNormal();
			}
			// The idle animation shows which fruits are currently linked.
			fruitActor.startIdleAnimation();
			if (fruit.getBombType() != FruitBombType.None) {
				// The first bomb in the chain sets the pending type as it is; each later one
				// upgrades the pending type when it is not stronger, or else its own type, as
				// trimLinkAfter does.
				if (board.pendingBombType == FruitBombType.None) {
					board.pendingBombType = fruit.getBombType();
				} else if (fruit.getBombType().ordinal() <= board.pendingBombType.ordinal()) {
					board.pendingBombType = chooseBombType(board.pendingBombType);
				} else {
					board.pendingBombType = chooseBombType(fruit.getBombType());
				}
			}
			// the bomb moves on to the newest fruit, the previous one falls back to its plain look
			if (board.bombFruit != null && board.bombFruit != fruit) {
				FruitBombActor previousActor = (FruitBombActor) board.actorFor(board.bombFruit);
				previousActor.setBombType(FruitBombType.None);
				// The previous fruit's index is taken as size - 1, so it keeps the highlight it
				// earned. For example, if it sat at index 5 with no static fruits, (5 - 3) % 4 =
				// 2, and (5 - 1 - 2) % 4 = 2, which is not 3... its mark is recomputed with the
				// same rule used when it was linked.
				if ((board.connectedFruits.size - 1 - 2 - board.bonusFruits.size) % 4 == 3) {
					previousActor.showHighlight();
				} else {
					previousActor.showNormal();
				}
			}
			// The line is drawn from the old last fruit before the new fruit is appended, so there
			// is one line per join.
			if (board.connectedFruits.size > 0) {
				board.drawConnectionLine(board.connectedFruits.get(board.connectedFruits.size - 1), fruit);
			}
			board.connectedFruits.add(fruit);
			// Crates and walls next to a vine-caged fruit are not previewed. In both branches
			// explodeBomb2 returns at once when no merged bomb exists.
			if (fruit.getCage() != ElementFruit.CageType.Vine) {
				Box cell = fruit.getBox();
				for (Direction direction : directions) {
					Box neighbor = cell.getNeighbor(direction);
					if (board.grid.isInside(neighbor, false)) {
						Element element = neighbor.getElement(ElementLevel.Land);
						// Each crate or wall next to the new fruit is added once and starts its
						// pulse through removeFromBoard, which only animates the actor.
						if (element != null && (element instanceof Crate || element instanceof Wall)
								&& !board.adjacentLand.contains(element, true)) {
							board.adjacentLand.add(element);
							board.removeFromBoard(element);
						}
					}
				}
				// Old bomb highlights are dropped, and the preview is redrawn from the newest
				// fruit, where the merged bomb now sits.
				board.clearHighlights();
				board.explodeBomb2(cell, board.pendingBombType);
			} else {
				board.clearHighlights();
				board.explodeBomb2(fruit.getBox(), board.pendingBombType);
			}
			if (board.pendingBombType != FruitBombType.None) {
				fruitActor.setBombType(board.pendingBombType);
				fruitActor.showHighlight();
			}
			// bombFruit moves to the newest fruit, which is the one finishLink's last elimination
			// gives the bomb to.
			board.bombFruit = fruit;
			board.updateDestroyCounters();
		}
	}

	/**
	 * Adds five moves, unlocks the board and restarts the idle hint after the player buys a
	 * continue.
	 */
	static void continueWithExtraMoves(FruitBoard board) {
		GameState.stageCount += 5;
		board.locked = false;
		board.resume();
	}

	/**
	 * Moves to the next guide region and masks the board for it. Past the last region, callback
	 * becomes null and linking and items work without guide checks.
	 */
	static void nextRegion(FruitBoard board) {
		board.regionIndex++;
		if (board.level != null && board.regionIndex < board.level.getRegions().size) {
			board.callback = board.level.getRegions().get(board.regionIndex);
			board.buildGuideMask();
		} else {
			board.callback = null;
		}
	}

	/**
	 * Previews every marked bomb's reach first, then hits each bomb fruit's own cell, which
	 * collects it and fires its shown bomb. Elements left highlighted are reset, and the bomb list
	 * is emptied.
	 */
	static void detonateBombFruits(FruitBoard board) {
		for (ElementFruit fruit : board.bombFruits) {
			board.explodeBomb2(fruit.getBox(), fruit.getBombType());
		}
		for (ElementFruit fruit : board.bombFruits) {
			board.handleCell(fruit.getBox());
		}
		board.clearHighlights();
		board.bombFruits.clear();
	}

	static void winStep(FruitBoard board) {
		if (GameState.stageCount > 0) {
			// leftover moves are turned into bombs before the level ends
			board.pendingAction = null;
			// The board refills and the fruit lists are read again, so bombs land on fruits in play.
			board.runRoundWhenSettled(false);
			// The fruit lists are read after the refill, so SetBombStep picks from fruits now in
			// play.
			board.collectFruits();
			Step step = new Step("stepEliminateAction.");
			// Board touch stays off while the leftover moves turn into bombs.
			board.lockAnimation();
			board.appendActionTo(step, new CheckFruitMoveStep(board, "checkFruitMoveActorAnimation."));
			if (board.fruits.size != 0) {
				// One SetBombStep for each leftover move, up to five, 0.2 s apart. For example,
				// eight moves left give five SetBombSteps in this pass.
				for (int remaining = Math.min(5, GameState.stageCount); remaining > 0; remaining--) {
					board.appendActionTo(step, new SetBombStep(board, "stepEliminate  SetBomb."));
					board.appendActionTo(step, new DelayStep(0.2F));
				}
			}
			// The wait grows with the bombs placed: three moves left wait 4 * 0.18 = 0.72 s, eight
			// or more wait 6 * 0.18 = 1.08 s.
			int count = Math.min(5, GameState.stageCount) + 1;
			board.appendActionTo(step, new DelayStep(count * 0.18F));
			board.appendActionTo(step, new WinEliminateStep(board, "WinStep>stepEliminateEliminate"));
			board.appendActionTo(step, board.createWaitEliminateAction());
			board.appendActionTo(step, new CheckWinStep(board, "WinStep>checkWinStep"));
			board.runStep(step);
		} else {
			// With no moves left the level ends: the selection and hint go, daily missions are
			// updated, the result dialog opens, the success music plays once, the game is saved
			// and the pass is reported.
			board.endGame();
			board.updateDailyMissions();
			board.resultDialog.open();
			AudioManager.getInstance().playMusic("sound/music_succ.mp3");
			AudioManager.getInstance().getMusic().setLooping(false);
			SaveManager.saveGame();
			AdHelper.passLevel(GameState.levelCount);
		}
	}

	/**
	 * Restarts the idle counter and shows the hint again.
	 */
	static void resetIdle(FruitBoard board) {
		board.idleTime = 0;
		board.showHint(true);
	}

	static void checkDebug(FruitBoard board) {
		boolean debug = ElementPaths.debug;
	}

	/**
	 * Starts a new round: countdown elements tick, a hint is picked, and the fruit lists are
	 * refreshed. The fan chain is spliced right after the running step, and the round-update chain
	 * goes at the end of the pending chain, so the fan steps run first.
	 */
	static void updateRound(FruitBoard board) {
		board.conveyorStarted = false;
		board.statusText = "func UpdateRound..";
		board.board.countDownDrop();
		board.board.pickHint(board.grid);
		board.collectFruits();
		FanRoundStep step = new FanRoundStep(board, "UpdateRound > FanRound");
		board.appendActionTo(step, new UpdateAfterFanStep(board, "UpdateRound > updateFruit&Water AfterFan"));
		board.appendActionTo(step, new FinishBombSetsStep(board, "UpdateRound > finishBombSets"));
		board.runStep(step);
		board.appendAction(board.createRoundUpdate());
	}

	static void flyGroupsToFruits(FruitBoard board) {
		int regionCellIndex = 0;
		// Each butterfly waits 0.0 to 0.3 s, then shrinks, spins and flies to its fruit's centre
		// in 0.2 s. FlyArrivedAction runs once it has shrunk to nothing.
		for (Group group : board.butterflyGroups) {
			board.lockAnimation();
			float delay = RandomUtil.randomFloatRange(0.0F, 0.3F);
			group.clearActions();
			// targets come from the active region first, then the reserve, then any fruit
			ElementFruit fruit;
			// Guide bomb cells are used in order, counted by regionCellIndex. The cast requires
			// each of these cells to hold a fruit on its land level.
			if (board.callback != null && board.callback.bombs.size > 0
					&& regionCellIndex < board.callback.bombs.size) {
				fruit = (ElementFruit) board.callback.bombs.get(regionCellIndex).box.getElement(ElementLevel.Land);
				// Guide targets are also removed from the reserve, so a later butterfly does not
				// pick the same fruit at random.
				board.reserveFruits.removeValue(fruit, true);
				regionCellIndex++;
			} else if (board.reserveFruits.size > 0) {
				fruit = board.reserveFruits.removeIndex(RandomUtil.randomInt(board.reserveFruits.size));
			} else {
				fruit = board.fruits.get(RandomUtil.randomInt(board.fruits.size));
			}
			float targetX = fruit.getBox().getPriority() + board.cellWidth / 2;
			float targetY = fruit.getBox().getCost() + board.cellHeight / 2;
			group.setOrigin(1);
			group.addAction(Actions.sequence(Actions.delay(delay),
					Actions.parallel(Actions.scaleTo(0.2F, 0.2F, 0.2F), Actions.moveToAligned(targetX, targetY, 1, 0.2F),
					Actions.rotateBy(RandomUtil.randomFloatRange(-190.0F, 190.0F), 0.2F)), Actions.scaleTo(0.3F, 0.3F, 0.1F),
					Actions.scaleTo(0.0F, 0.0F, 0.1F), new FlyArrivedAction(board, fruit, group), Actions.removeActor()));
		}
	}

	/**
	 * Checks each golden area. Once no cell of an area holds a base element, the area's image
	 * flies to the goal icon, GoldenArrivedAction runs, and the area leaves the map's list and
	 * actorMap.
	 */
	static void collectGoldenBoxes(FruitBoard board) {
		for (int boxIndex = 0; boxIndex < board.board.getGoldenAreas().size; boxIndex++) {
			BoxLevel box = board.board.getGoldenAreas().get(boxIndex);
			// a box is collected once none of its cells holds a base element any more
			boolean hasBase = false;
			// The !hasBase test stops the row loop once the inner loop has found a base element.
			for (int row = 0; row < box.getHeight() && !hasBase; row++) {
				for (int column = 0; column < box.getWidth(); column++) {
					if (box.boxAt(column, row).getElement(ElementLevel.Base) != null) {
						hasBase = true;
						break;
					}
				}
			}
			if (hasBase) {
				continue;
			}
			// The area is removed in place and the index stepped back, so the next area is not
			// skipped. For example, with [A, B, C], clearing B at index 1 sets the index to 0, and
			// the loop's ++ then reads C at index 1.
			board.board.getGoldenAreas().removeIndex(boxIndex);
			boxIndex--;
			Actor actor = board.getActor(box);
			board.actorMap.remove(box);
			// The actor's position in its parent is turned into stage coordinates, so it keeps its
			// place on screen when moved into overlayLayer2.
			Vector2 vector = new Vector2(actor.getX(), actor.getY());
			actor.getParent().localToStageCoordinates(vector);
			Image image = UiHelper.createImage("element/texiao-guang.png");
			board.overlayLayer2.addActor(image);
			image.setOrigin(1);
			image.setPosition(vector.x + actor.getWidth() / 2.0F, vector.y + actor.getHeight() / 2.0F, 1);
			image.addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(360.0F, 1.8F), Actions.fadeOut(1.8F)),
					Actions.removeActor()));
			board.overlayLayer2.addActor(actor);
			actor.setPosition(vector.x, vector.y);
			actor.setOrigin(1);
			Actor target = board.flowerActors[0];
			float targetX = target.getX() + target.getWidth() / 2.0F;
			float targetY = target.getY() + target.getHeight() / 2.0F;
			// The scale that makes the area image match the goal icon's size when it lands.
			float scaleX = target.getWidth() / actor.getWidth();
			float scaleY = target.getHeight() / actor.getHeight();
			actor.addAction(Actions.sequence(Actions.rotateBy(15.0F, 0.2F),
					Actions.repeat(2,
					Actions.sequence(Actions.rotateBy(-30.0F, 0.4F), Actions.rotateBy(30.0F, 0.4F))),
					Actions.parallel(Actions.moveToAligned(targetX, targetY, 1, 0.2F), Actions.scaleTo(scaleX, scaleY, 0.2F)),
					new GoldenArrivedAction(board, actor),
					Actions.parallel(Actions.scaleTo(scaleX * 2.0F, scaleY * 2.0F, 0.2F), Actions.fadeOut(0.2F)),
					Actions.removeActor()));
			// The flight keeps both pending lists busy, so the round waits for it.
			board.pendingActors2.add(actor);
			board.pendingActors.add(actor);
			System.out.println("addedGolden actor lockAnimator");
			AudioManager.getInstance().playSound("sound/sound.reward.coin.mp3");
		}
	}

	static void checkNextStage(FruitBoard board) {
		// Maps with a single level never advance.
		if (board.board.getLevels().size > 1) {
			// only move on when every cell's base element is a goal element
			for (Box cell : board.grid.getCells()) {
				// Locked and off-board cells never fill, so they do not hold the stage back.
				if (!Element.isOpen(cell)) {
					continue;
				}
				Element element = cell.getElement(ElementLevel.Base);
				if (!(element instanceof Vine)) {
					return;
				}
			}
			// Every open cell holds a Vine base, so after a 0.3 s pause NextLevelStep runs.
			DelayStep delayStep = new DelayStep(0.3F);
			board.appendActionTo(delayStep, new NextLevelStep(board, "NextLevel"));
			board.runStep(delayStep);
		}
	}

	static void checkGameEnd(FruitBoard board) {
		// A won or lost board is locked: the rounds the win loop runs must not end the game again.
		if (board.locked) {
			return;
		}
		// In Fruits levels each target is {fruit type, required count}. For example, targets {2,
		// 10} and {5, 8} need collectedByType[1] >= 10 and collectedByType[4] >= 8. Fruits flying
		// to a counter are only counted when they arrive.
		if (board.levelInfo.getType() == LevelType.Fruits) {
			// each target is {fruit type, required count}
			boolean reached = true;
			Iterator iterator = board.levelInfo.getFruitTargets().iterator();
			while (iterator.hasNext()) {
				int[] target = (int[]) iterator.next();
				int fruitType = target[0];
				int required = target[1];
				if (board.collectedByType[fruitType - 1] < required) {
					reached = false;
					break;
				}
			}
			if (reached) {
				board.playerWin();
				return;
			}
		} else if (board.clearedCount >= board.levelInfo.getTargetCount()) {
			board.playerWin();
			return;
		}
		// The win is checked first, so a win on the last move counts. Only with no win and no
		// moves left does the game lock and offer the continue dialog.
		if (GameState.stageCount <= 0) {
			board.locked = true;
			board.endGame();
			board.continueDialog.open();
			SaveManager.saveGame();
		}
	}

    // Collects groups of three or more connected fruits; if there are none, tries to
    // rearrange the fruits so that one exists, or reports that no reset is possible.
    static void shuffleFruits(FruitBoard fruitBoard) {
        // First pass: each fruit cell is flood-filled with same-type neighbours through
        // collectSameFruits, which takes claimed cells out of fruitCells, so every cell joins one
        // group. Groups of three or more are kept.
        fruitBoard.cellGroups.clear();
        Array<Box> fruitCells = new Array<>();
        for (Box box : fruitBoard.boardElements) {
            Element element = box.getElement(ElementLevel.Land);
            if (element != null && element instanceof ElementFruit) {
                fruitCells.add(box);
            }
        }
        while (fruitCells.size != 0) {
            Box box = fruitCells.removeIndex(0);
            Element element = box.getElement(ElementLevel.Land);
            Array<Box> group = new Array<>();
            group.add(box);
            fruitBoard.collectSameFruits((ElementFruit) element, fruitCells, group);
            if (group.size > 2) {
                fruitBoard.cellGroups.add(group);
            }
        }
        // No group was found, so a message is shown and a reshuffle is planned: either finish a
        // chain around a fruit that cannot move, or fill a chain of movable cells with one type.
        if (fruitBoard.cellGroups.size == 0) {
            Label label = GameUtils.createTitleLabel();
            label.setAlignment(1);
            label.setText("No fruit could be eliminate.");
            label.setColor(0.8117647f, 0.3647059f, 0.21960784f, 1.0f);
            fruitBoard.overlayLayer2.addActor(label);
            label.setPosition(fruitBoard.getWidth() / 2.0f, fruitBoard.getHeight() / 2.0f, 1);
            label.addAction(Actions.sequence(Actions.delay(2.0f), Actions.removeActor()));
            fruitBoard.cellGroups.clear();
            Array<Box> pendingCells = new Array<>();
            Array<Box> movableCells = new Array<>();
            Array<ElementFruit> stuckFruits = new Array<>();
            // free fruits, indexed by fruit type - 1
            Array<ElementFruit>[] fruitsByType = new Array[6];
            for (int type = 0; type < 6; type++) {
                fruitsByType[type] = new Array<>();
            }
            // Only movable, uncaged fruits can be swapped; every other fruit is treated as stuck
            // and stays where it is.
            for (Box box : fruitBoard.boardElements) {
                Element element = box.getElement(ElementLevel.Land);
                if (element != null && element instanceof ElementFruit) {
                    ElementFruit fruit = (ElementFruit) element;
                    if (fruit.isMovable() && fruit.getCage() == ElementFruit.CageType.None) {
                        fruitsByType[fruit.getType() - 1].add(fruit);
                        pendingCells.add(box);
                        movableCells.add(box);
                        continue;
                    }
                    stuckFruits.add(fruit);
                }
            }
            Array<Array<Box>> freeGroups = new Array<>();
            Array<Array<Box>> stuckGroups = new Array<>();
            // A copy of the free cells, kept because pendingCells is used up by the loop below.
            Array<Box> allFreeCells = new Array<>(pendingCells);
            // The index is reset to 0 on each pass, so the loop keeps taking the first remaining
            // cell until none is left. With base type 0, every free cell can join a chain, so this
            // looks for any three connected free cells regardless of type.
            for (int index = 0; index < pendingCells.size; index = 0) {
                Box box = pendingCells.get(index);
                Array<Box> group = new Array<>();
                group.add(box);
                fruitBoard.collectConnectedChain(box, pendingCells, stuckFruits, group, 0);
                if (group.size > 2) {
                    freeGroups.add(group);
                }
                // Every cell of the tried chain leaves pendingCells, whether or not the chain
                // reached three.
                for (Box member : group) {
                    pendingCells.removeValue(member, true);
                }
            }
            for (int index = 0; index < stuckFruits.size; index++) {
                ElementFruit fruit = stuckFruits.get(index);
                // A stuck fruit whose type has no free fruits cannot be matched and is dropped
                // from the list.
                if (fruitsByType[fruit.getType() - 1].size == 0) {
                    stuckFruits.removeValue(fruit, true);
                    index--;
                } else {
                    // The chain starts at the stuck fruit and runs through free cells, so only its
                    // other two cells may need new fruit.
                    Array<Box> group = new Array<>();
                    group.add(fruit.getBox());
                    fruitBoard.collectConnectedChain(fruit.getBox(), allFreeCells, stuckFruits, group, fruit.getType());
                    if (group.size > 2) {
                        ElementFruit second = (ElementFruit) group.get(1).getElement(ElementLevel.Land);
                        ElementFruit third = (ElementFruit) group.get(2).getElement(ElementLevel.Land);
                        // needed is how many of the other two cells must get a fruit of this type:
                        // it starts at 1 if the second cell holds a stuck fruit and at 2
                        // otherwise, and drops by one if the third does. For example, two free
                        // cells need two free fruits of the stuck fruit's type.
                        int needed;
                        if (stuckFruits.contains(second, true)) {
                            needed = 1;
                        } else {
                            needed = 2;
                        }
                        if (stuckFruits.contains(third, true)) {
                            needed--;
                        }
                        if (fruitsByType[fruit.getType() - 1].size >= needed) {
                            stuckGroups.add(group);
                        }
                    }
                    // Stuck fruits in the chain, including the starting one, leave the list.
                    // Setting index to -1 makes the loop restart at 0 after its ++, scanning again
                    // from the front.
                    for (Box member : group) {
                        Element element = member.getElement(ElementLevel.Land);
                        if (element != null && element instanceof ElementFruit) {
                            stuckFruits.removeValue((ElementFruit) element, true);
                        }
                    }
                    index = -1;
                }
            }
            boolean resetFailed;
            pickGroup:
            {
                // Without any chain of three movable cells, no reshuffle can be made.
                if (freeGroups.size > 0) {
                    // A chain around a stuck fruit is preferred. Its second and third cells get a
                    // fruit of the stuck fruit's type swapped in, taken at random from that type's
                    // free fruits and removed from the pool so it is not used twice.
                    if (stuckGroups.size > 0) {
                        Array<Box> group = stuckGroups.get(RandomUtil.randomInt(stuckGroups.size));
                        ElementFruit first = (ElementFruit) group.get(0).getElement(ElementLevel.Land);
                        Array<ElementFruit> candidates = fruitsByType[first.getType() - 1];
                        ElementFruit second = (ElementFruit) group.get(1).getElement(ElementLevel.Land);
                        if (second == null || second.getType() != first.getType()) {
                            Element replacement = candidates.removeIndex(RandomUtil.randomInt(candidates.size));
                            Box secondBox = second.getBox();
                            attachElement(second, replacement.getBox());
                            attachElement(replacement, secondBox);
                        }
                        ElementFruit third = (ElementFruit) group.get(2).getElement(ElementLevel.Land);
                        if (third == null || third.getType() != first.getType()) {
                            Element replacement = candidates.removeIndex(RandomUtil.randomInt(candidates.size));
                            Box thirdBox = third.getBox();
                            attachElement(third, replacement.getBox());
                            attachElement(replacement, thirdBox);
                        }
                        resetFailed = false;
                    } else {
                        // Otherwise a random free chain is filled: the first fruit type, in index
                        // order, with at least three free fruits swaps one fruit into each of the
                        // chain's three cells.
                        Array<Box> group = freeGroups.get(RandomUtil.randomInt(freeGroups.size));
                        for (int type = 0; type < 6; type++) {
                            Array<ElementFruit> candidates = fruitsByType[type];
                            if (candidates.size >= 3) {
                                for (int cellIndex = 0; cellIndex < group.size; cellIndex++) {
                                    Box cell = group.get(cellIndex);
                                    Element replacement = candidates.removeIndex(RandomUtil.randomInt(candidates.size));
                                    Box replacementBox = replacement.getBox();
                                    attachElement(cell.getElement(ElementLevel.Land), replacementBox);
                                    attachElement(replacement, cell);
                                }
                                resetFailed = false;
                                break pickGroup;
                            }
                        }
                        // No type has three free fruits, so the reshuffle fails.
                        resetFailed = true;
                    }
                } else {
                    resetFailed = true;
                }
            }
            // On failure a second message is shown, a PauseStep becomes the head of the chain in
            // place of the running step, and ResetFailedAction runs after 2 s.
            if (resetFailed) {
                Label failLabel = GameUtils.createTitleLabel();
                failLabel.setAlignment(1);
                failLabel.setText("And could not be reset!");
                failLabel.setColor(0.8117647f, 0.3647059f, 0.21960784f, 1.0f);
                fruitBoard.overlayLayer2.addActor(failLabel);
                failLabel.setPosition(fruitBoard.getWidth() / 2.0f, fruitBoard.getHeight() / 2.0f - 100.0f, 1);
                fruitBoard.pendingAction = new PauseStep(fruitBoard, "PAUSE STEP.");
                failLabel.addAction(Actions.sequence(Actions.delay(2.0f), new ResetFailedAction(fruitBoard),
                        Actions.removeActor()));
            } else {
                // shake the fruits around the board centre, then send each one to its new cell
                Vector2 center = new Vector2(fruitBoard.getWidth() / 2.0f - fruitBoard.cellWidth / 2,
                        fruitBoard.getHeight() / 2.0f);
                // The board centre, given in stage space, is turned into effectLayer coordinates
                // because the fruit actors are moved into effectLayer.
                fruitBoard.effectLayer.stageToLocalCoordinates(center);
                // Each movable cell's actor now belongs to the fruit swapped into it. The actor
                // moves near the centre with a random offset of up to 40 px, shakes six times and
                // slides to that cell, then FruitReturnedAction runs.
                for (int cellIndex = 0; cellIndex < movableCells.size; cellIndex++) {
                    Box cell = movableCells.get(cellIndex);
                    Actor actor = fruitBoard.getActor(cell.getElement(ElementLevel.Land));
                    if (actor == null) {
                        System.out.println("BOX{" + cell + "} landElem actor isNull[" + cell.getElement(ElementLevel.Land) + "]");
                    }
                    fruitBoard.effectLayer.addActor(actor);
                    float offsetX = RandomUtil.randomFloatRange(-80.0f, 80.0f);
                    float offsetY = RandomUtil.randomFloatRange(-80.0f, 80.0f);
                    actor.addAction(Actions.sequence(
                            Actions.moveTo(center.x + offsetX / 2.0f, center.y + offsetY / 2.0f, 0.2f),
                            Actions.repeat(6,
                                    Actions.sequence(Actions.moveBy(-offsetX, -offsetY, 0.1f),
                                            Actions.moveBy(offsetX, offsetY, 0.1f))),
                            Actions.moveTo(cell.getPriority(), cell.getCost(), 0.2f), new FruitReturnedAction(fruitBoard)));
                    // Listed in activeActors, so hasValidMove reports a move until the slide ends.
                    fruitBoard.activeActors.add(actor);
                    actor.setName("resetFruitG");
                }
            }
        }
    }

    static void moveToNextLevel(FruitBoard fruitBoard) {
        // The level after the current one, found by its position in the map's level list.
        int nextIndex = fruitBoard.board.getLevels().indexOf(fruitBoard.grid, true) + 1;
        if (fruitBoard.board.getLevels().size > nextIndex) {
            fruitBoard.grid = fruitBoard.board.getLevels().get(nextIndex);
            // A 2 s DelayStep is spliced in, matching the 2 s scroll below.
            fruitBoard.runStep(new DelayStep(2.0f));
            // boardLayer scrolls over 2 s so the new level's minimum column and its bottom row
            // meet the margins. LevelMovedAction runs when the scroll ends.
            fruitBoard.boardLayer.addAction(Actions.sequence(
                    Actions.moveTo(-fruitBoard.grid.getMinCol() * fruitBoard.cellWidth + fruitBoard.marginX,
                            -fruitBoard.computeRowOffset(fruitBoard.grid) + fruitBoard.marginY, 2.0f),
                    new LevelMovedAction(fruitBoard)));
            // The scroll pane is resized for the new level while boardLayer keeps its stage
            // position, so the scroll above starts from where the board is now.
            fruitBoard.layoutBoard(fruitBoard.grid, true);
            // Unlike initGroups, all open cells are listed here, Plain cells included.
            fruitBoard.boardElements.clear();
            for (int row = 0; row < fruitBoard.grid.getHeight(); row++) {
                for (int column = 0; column < fruitBoard.grid.getWidth(); column++) {
                    Box box = fruitBoard.grid.boxAt(column, row);
                    if (Element.isOpen(box)) {
                        fruitBoard.boardElements.add(box);
                    }
                }
            }
            // Ripples put off by Plain elements are shown now and the list is emptied.
            for (Box box : fruitBoard.changedCells) {
                fruitBoard.controller2.showWaterRipple(box);
            }
            fruitBoard.changedCells.clear();
        }
    }

    public FruitBoard() {
        // Alias used by the anonymous handlers below to reach this board.
        FruitBoard fruitBoard = this;

        cellWidth = 80;
        boardLayer = new Group();
        baseLayer = new Group();
        effectLayer = new Group();
        overlayLayer2 = new Group();
        actorMap = new HashMap<>();
        pendingActors2 = new Array<>();
        activeActors = new Array<>();
        changedCells = new Array<>();
        connectedFruits = new Array<>();
        boardElements = new Array<>();
        addTimeItems = new Array<>();
        inputEnabled = false;
        fitScale = 1.0f;

        // The back key opens the pause dialog. It is registered later, on the board's first act.
        eventHandler = SceneTransitions.createBackKeyListener(
            // back key -> open pause dialog
            new Callback() {
                @Override
                public final void call() {
                    fruitBoard.pauseDialog.open();
                }
            }
        );
        animating2 = false;
        marginX = 8;
        marginY = 8;
        // When a Vine forms, a hidden base actor is created in baseLayer. If a Plain element
        // covers the cell, the ripple is put off until the next level move; otherwise it is shown
        // now.
        elementCollectHandler = new ObjectCallback() {
            @Override
            public final void call(Object o) {
                Vine vine = (Vine) o;
                FruitBoard.createElementActor(
                    fruitBoard, vine.getBox(), ElementLevel.Base, fruitBoard.baseLayer
                ).setVisible(false);
                Box box = vine.getBox();
                if (box.getElement(ElementLevel.Land) instanceof Plain) {
                    fruitBoard.changedCells.add(box);
                } else {
                    fruitBoard.controller2.showWaterRipple(vine.getBox());
                }
            }
        };
        fruitPathListener = new FruitPathHandler(fruitBoard);
        // Sprouts are queued once each and collected in the next checkCollections step.
        itemCollectHandler = new ObjectCallback() {
            @Override
            public final void call(Object o) {
                Sprout sprout = (Sprout) o;
                if (!fruitBoard.addTimeItems.contains(sprout, true)) {
                    fruitBoard.addTimeItems.add(sprout);
                }
            }
        };
        bonusHandler = new BonusHandler(fruitBoard);
        Direction[] directions = DataConstants.eightDirections;
        neighbors = new Element[8];
        // A Countdown turns the eight land elements around it one place. All eight are lifted off
        // first, so none is overwritten, and the element taken from eightDirections[i] is put into
        // the cell at clockwiseDirections[i]. Each of the eight neighbours is read without a null
        // check, so a Countdown needs a full ring of cells around it.
        cellAddedEvents = new ObjectCallback() {
            @Override
            public final void call(Object o) {
                Box box = (Box) o;
                for (int i2 = 0; i2 < 8; i2++) {
                    Box eightNeighbors = box.getNeighbor(DataConstants.eightDirections[i2]);
                    Element elementAtIndex3 = eightNeighbors.getElement(ElementLevel.Land);
                    if (elementAtIndex3 != null) {
                        elementAtIndex3.remove();
                    }
                    fruitBoard.neighbors[i2] = elementAtIndex3;
                }
                // The 0.3 s delay is queued once per round, even when several countdowns fire.
                if (!fruitBoard.conveyorStarted) {
                    fruitBoard.conveyorStarted = true;
                    fruitBoard.runStep(new DelayStep(0.3f));
                }
                AudioManager.getInstance().playSound("sound/sound.conveyor.move.mp3");
                for (int i4 = 0; i4 < 8; i4++) {
                    Box neighborBoxAtIndex2 = box.getNeighbor(
                        DataConstants.clockwiseDirections[i4]
                    );
                    Element elementAtIndex32 = fruitBoard.neighbors[i4];
                    if (elementAtIndex32 != null) {
                        FruitBoard.moveElementTo(
                            fruitBoard, elementAtIndex32, neighborBoxAtIndex2, 0.3f
                        );
                    }
                }
            }
        };
        bombHandler = new BombHandler(fruitBoard);
        fruitCountHandler = new FruitCountHandler(fruitBoard);
        // Used as the unlock listener: a plain fruit on a newly unlocked cell gets a vine cage and
        // shows its crack, unless it already has a vine.
        cellSelectEvents = new ObjectCallback() {
            @Override
            public final void call(Object o) {
                Element element = ((Box) o).getElement(ElementLevel.Land);
                if (element != null && element instanceof ElementFruit &&
                    !(element instanceof StaticFruit)) {
                    ElementFruit fruit = (ElementFruit) element;
                    if (!fruit.hasVine()) {
                        fruit.setCage(ElementFruit.CageType.Vine);
                        ((FruitBombActor) fruitBoard.actorFor(fruit)).showCrack();
                    }
                }
            }
        };
        cellsToClear = new Array<>();
        comboCount = 0;
        cellGroups = new Array<>();
        // The listener sits on each fruit's inner touch group, so the fruit element is read from
        // the parent's user object.
        touchListener = new InputListener() {
            @Override
            public final void enter(InputEvent event, float x, float y, int pointer, Actor actor) {
                // Only the first pointer drags a link, and only while a link is being drawn.
                if (!UiHelper.isZero(pointer)) {
                    return;
                }
                if (fruitBoard.inputEnabled) {
                    Object userObject = event.getListenerActor().getParent().getUserObject();
                    if (userObject != null) {
                        ElementFruit fruit = (ElementFruit) userObject;
                        // Dragging back onto a fruit already in the link cuts the link back to it.
                        if (fruitBoard.connectedFruits.contains(fruit, true)) {
                            FruitBoard.trimLinkAfter(fruitBoard, fruit);
                        } else {
                            // A new fruit must have the first fruit's type and be next to the last
                            // linked fruit.
                            boolean sameType = fruit.getType() ==
                                fruitBoard.connectedFruits.get(0).getType();
                            if (!sameType) {
                                return;
                            }
                            boolean adjacent = FruitBoard.canLinkTo(fruitBoard, fruit);
                            if (adjacent) {
                                FruitBoard.connectFruit(fruitBoard, fruit);
                            }
                        }
                    }
                }
            }

            @Override
            public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean handled = false;
                // The first pointer and button start a fresh link: the old selection is cleared,
                // the touched fruit is linked, and then input opens, because canLinkTo reads the
                // last linked fruit. Returning true makes scene2d send this touch's touchUp to
                // this listener.
                if (UiHelper.isBothZero(pointer, button)) {
                    fruitBoard.clearSelection();
                    Object userObject = event.getListenerActor().getParent().getUserObject();
                    if (userObject != null) {
                        ElementFruit fruit = (ElementFruit) userObject;
                        FruitBoard.connectFruit(fruitBoard, fruit);
                        FruitBoard.enableInput(fruitBoard, true);
                        handled = true;
                    }
                }
                return handled;
            }

            @Override
            public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Lifting the finger ends the link, which is either cancelled or eliminated.
                if (UiHelper.isBothZero(pointer, button)) {
                    FruitBoard.finishLink(fruitBoard);
                }
            }
        };
        dragPoint = new Vector2();

        // Sizing to the stage comes first, since the level setup below positions things from the
        // board's width and height.
        GameUtils.sizeToStage(fruitBoard);
        // initGroups loads the level before buildView reads the map, and buildView sets the shared
        // batch before the score buffers are drawn with it.
        initGroups();
        buildView();
        GlyphLabel glyphLabel = GameUtils.createCountLabel();
        glyphLabel.setAlignment(1);
        glyphLabel.setPosition(40.0f, 20.0f, 1);
        // An 80 by 40 camera centred at (40, 20) covers each 80 by 40 score buffer exactly, with
        // the label drawn at its centre.
        OrthographicCamera orthographicCamera = new OrthographicCamera(80.0f, 40.0f);
        orthographicCamera.position.set(40.0f, 20.0f, 0.0f);
        orthographicCamera.update();
        glyphLabel.setText("10");
        boardBuffer = fruitBoard.createScoreBuffer("fboScore10", glyphLabel, orthographicCamera);
        glyphLabel.setText("100");
        bombFrame = fruitBoard.createScoreBuffer("fboScore100", glyphLabel, orthographicCamera);
        glyphLabel.setText("200");
        crossFrame = fruitBoard.createScoreBuffer("fboScore200", glyphLabel, orthographicCamera);
        glyphLabel.setText("400");
        blurBuffer = fruitBoard.createScoreBuffer("fboScore400", glyphLabel, orthographicCamera);
        // Rendering into frame buffers changes the GL viewport, so the game viewport is applied
        // again before normal drawing.
        GameUtils.viewport.apply();
        buildHud();
        GameState.isReturnFromGameLayer = true;
        // The back-key listener and the first visibility pass run on the board's first act, once
        // it is on the stage.
        fruitBoard.addActor(
            SceneTransitions.createActionActor(new ActionCallback() {
                @Override
                public final void run() {
                    SceneTransitions.backKeyListeners.add(fruitBoard.eventHandler);
                    fruitBoard.updateElementVisibility();
                }
            })
        );
        AudioManager.getInstance().playMusic("sound/bg.mp3");
        AdHelper.getInstance().refresh();
        GameState.gameOver = false;
        initLayout();
        Actor _tickerActor = new Actor();
        addActor(_tickerActor);
        // every two seconds, animate one random idle fruit while the board is quiet
        _tickerActor.addAction(new Action() {
            // Seconds left until the next idle wiggle.
            private float countdown = 2.0f;

            @Override
            public final boolean act(float delta) {
                countdown -= delta;
                if (countdown <= 0.0f) {
                    countdown = 2.0f;
                    // The wiggle only happens when boardLayer is not scrolling, nothing is
                    // animating and no step chain is running.
                    if (!boardLayer.hasActions() && !animating2) {
                        if (pendingAction == null) {
                            Array array = new Array();
                            for (Box box : boardElements) {
                                Element element = box.getElement(ElementLevel.Land);
                                if (element != null && element instanceof ElementFruit && element.isMovable()) {
                                    ElementFruit fruit = (ElementFruit) element;
                                    if (fruit.getCage() == ElementFruit.CageType.None &&
                                        fruit.getBombType() == FruitBombType.None) {
                                        array.add(fruit);
                                    }
                                }
                            }
                            if (array.size > 0) {
                                ElementFruit fruit = (ElementFruit) array.get(RandomUtil.randomInt(array.size));
                                FruitBombActor bombActor = (FruitBombActor) fruitBoard.actorFor(fruit);
                                // A fruit on the level's top row only pulses; any other fruit
                                // shakes or pulses with equal chance.
                                if (fruit.getBox().getRow() != grid.getMinRow() && RandomUtil.randomInt(2) == 1) {
                                    bombActor.shake();
                                } else {
                                    bombActor.pulse();
                                }
                            }
                        }
                    }
                }
                // Returning false keeps the ticker running for the board's lifetime.
                return false;
            }
        });
        hintLabel = GameUtils.createTitleLabel();
        hintLabel.setFontScale(0.4f);
        hintLabel.setWrap(false);
        boolean flagDelta = ElementPaths.flagDelta;
    }

    private Actor getActor(Object o) {
        return actorMap.get(o);
    }

    private void putActor(Object o, Actor actor) {
        actorMap.put(o, actor);
    }

    @Override
    public final void act(float delta) {
        // Steps and children all run on fitScale times the frame time.
        float deltaScaled = fitScale * delta;
        // At most one step finishes per frame. When it does, the next step starts running on the
        // following frame.
        if (pendingAction != null && pendingAction.act(deltaScaled)) {
            pendingAction = pendingAction.next;
        }
        updateBoard();
        // While boardLayer is scrolling, cells move in and out of the pane, so element visibility
        // is recomputed.
        if (boardLayer.hasActions()) {
            updateElementVisibility();
        }
        super.act(deltaScaled);
    }

    private void updateBoard() {
        if (!locked) {
            // The board is busy if any pendingActors entry is still animating, any move slide is
            // still running, or a step chain exists. The finished entries are pruned after this
            // check.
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
            for (int i = 0; i < pendingActors.size; i++) {
                Actor actor = pendingActors.get(i);
                if (actor.getParent() == null || !actor.hasActions()) {
                    pendingActors.removeIndex(i);
                    i--;
                }
            }
            isGameOver = animating2;
            // Touch is switched only when the busy state changes, so it is not reset every frame.
            if (animating2) {
                if (boardLayer.isTouchable()) {
                    UiHelper.disableTouch((Actor) boardLayer);
                }
            } else if (!boardLayer.isTouchable()) {
                UiHelper.enableTouch(boardLayer);
            }
        }
        else {
            // A locked board only turns touch off, once, and records the status text.
            if (boardLayer.isTouchable()) {
                UiHelper.disableTouch((Actor) boardLayer);
                statusText = "GameOver";
            }
        }
    }

    private FrameBuffer createScoreBuffer(String name, final GlyphLabel label, final Camera camera) {
        // Score buffers are cached in FileLoader by name and reused by later boards. They are not
        // added to frameBuffers, so setParent does not dispose them.
        FrameBuffer buffer = (FrameBuffer) FileLoader.getInstance().getObject(name);
        if (buffer == null) {
            buffer = new FrameBuffer(Pixmap.Format.RGBA8888, 80, 40, false);
            FileLoader.getInstance().putObject(name, buffer);
        }
        // The buffer is cleared to transparent and the label drawn again, because the cached
        // buffer may still hold older content.
        buffer.begin();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        label.draw(batch, 1.0f);
        batch.end();
        buffer.end();
        return buffer;
    }

    private void initLayout() {
        // The intro: a 70% black mask fades after 1.8 s, while the goal panel drops to the centre
        // in 0.2 s, stays 1.5 s and leaves downward.
        final Image mask = GameUtils.createBackground();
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

        // Fruits levels show each target fruit with its required count. Others show the level
        // type's icon with the target count.
        if (levelInfo.getType() == LevelType.Fruits) {
            String[] elements = ElementPaths.levelElementPaths(levelInfo);
            // Icons are spaced evenly across the 450 px box. With two targets, each step is 150 px
            // and the icons sit at box x + 150 and x + 300.
            float eachWidth = box.getWidth() / (elements.length + 1);
            for (int i = 0; i < elements.length; i++) {
                Image element = UiHelper.createImage(elements[i]);
                background.addActor(element);
                element.setPosition(box.getX() + i * eachWidth + eachWidth, togetherY, Align.center);

                final GlyphLabel countLabel = GameUtils.createCountLabel();
                countLabel.setText(String.valueOf(levelInfo.getFruitTargets().get(i)[1]));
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
            GlyphLabel label = GameUtils.createCountLabel();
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
        // A 430 by 80 box under the top frame that the goal icons are spread across.
        box.setPosition(controlFrame.getWidth() / 2 + 5, controlFrame.getY() + controlFrame.getHeight() - 90, Align.bottom);
        overlayLayer2.addActor(box);

        float togetherY = box.getY() + box.getHeight()/2 ;

        if (levelInfo.getType() == LevelType.Fruits) {
            String[] elements = ElementPaths.levelElementPaths(levelInfo);
            float eachWidth = box.getWidth() / (elements.length + 1);
            for (int i = 0; i < elements.length; i++) {
                Image element = UiHelper.createImage(elements[i]);
                overlayLayer2.addActor(element);
                element.setPosition(box.getX() + i * eachWidth + eachWidth, togetherY, Align.center);

                final GlyphLabel countLabel = GameUtils.createCountLabel();
                countLabel.setText("999");
                overlayLayer2.addActor(countLabel);
                countLabel.setAlignment(Align.center);
                countLabel.setPosition(element.getX() + 55, togetherY - 20, Align.center);
                // flowerActors is indexed by fruit type - 1, so collected fruits fly to their own
                // type's icon.
                final int slot = levelInfo.getFruitTargets().get(i)[0];
                flowerActors[slot - 1] = element;
                element.setUserObject(slot);

                // Each frame this shows the remaining count, target minus collected, never below
                // 0. When the target is reached, a tick appears where the label was, the label is
                // removed, and returning true ends the action.
                countLabel.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        int targetCount = colorTargets[slot - 1];
                        countLabel.setText(GameUtils.format("%d",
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
            // Non-Fruits levels use the first child of the type icon as the single fly-to target
            // and show "cleared/target" beside it.
            Image iconImage = (Image)ElementPaths.levelTypeIcon(levelInfo.getType()).getChildren().get(0);
            overlayLayer2.addActor(iconImage);
            iconImage.setSize(55, 55);
            iconImage.setScaling(Scaling.fit);
            iconImage.setPosition(controlFrame.getWidth()/2 - 50, togetherY, Align.center);
            final GlyphLabel label = GameUtils.createCountLabel();
            flowerActors[0] = iconImage;
            overlayLayer2.addActor(label);
            label.setText("999");
            label.setAlignment(Align.left);
            label.setPosition(controlFrame.getWidth()/2, togetherY, Align.left);
            label.setText(GameUtils.format("%d/%d",
                    new Object[]{clearedCount, levelInfo.getTargetCount()}));
            // The label is rewritten only when clearedCount changes.
            label.addAction(new Action() {
                private int shownCount;

                @Override
                public boolean act(float delta) {
                    if (shownCount == clearedCount) {
                        return false;
                    }
                    shownCount = clearedCount;
                    label.setText(GameUtils.format("%d/%d",
                            new Object[]{clearedCount, levelInfo.getTargetCount()}));
                    return false;
                }
            });
        }

        Image maxMove = UiHelper.createImage("dialog/moves-wenzi.png");
        overlayLayer2.addActor(maxMove);
        maxMove.setPosition(controlFrame.getX() + 40, getHeight() - 10, Align.topLeft);

        movesLabel = new GlyphLabel();
        // Character codes 48 to 57 are '0' to '9', each mapped to dialog/<digit>.png.
        for (int i = 48; i <= 57; i++) {
            movesLabel.addGlyph((char) i, UiHelper.loadRegion(GameUtils.format("dialog/%c.png",
                    new Object[]{i})));
        }
        overlayLayer2.addActor(movesLabel);
        movesLabel.setText("999");
        movesLabel.setAlignment(Align.center);
        movesLabel.setOrigin(Align.bottom);
        movesLabel.setPosition(maxMove.getX() + maxMove.getWidth() / 2, maxMove.getY() - 30, Align.center);
        movesLabel.setText(String.valueOf(GameState.stageCount));
        movesLabel.addAction(new Action() {
            private int shownCount;

            @Override
            public boolean act(float delta) {
                if (shownCount != GameState.stageCount) {
                    shownCount = GameState.stageCount;
                    movesLabel.setText(String.valueOf(GameState.stageCount));
                }
                return false;
            }
        });

        Image background = UiHelper.createImage("dialog/jindu-di.png");
        overlayLayer2.addActor(background);
        background.setPosition(getWidth() / 2, controlFrame.getY() + controlFrame.getHeight() - 105, Align.top);

        // The bar's maximum is the third star score, so a full bar means three stars.
        hpBar = new HpBar(UiHelper.loadRegion("dialog/jindu-tiao.png"), HpBar.BarType.Horizon);
        hpBar.setMax(levelInfo.getStarScores()[2], true);
        hpBar.setSmoothTime(0.2f);
        overlayLayer2.addActor(hpBar);
        hpBar.setPosition(background.getX() + background.getWidth() / 2 - 2, background.getY() + background.getHeight() / 2 + 2.5f, Align.center);

        // The glow is clipped to a host 10 px narrower on each side. Its action, whose target is
        // the glow, keeps it at the bar's right end and fades it in while the bar is narrower than
        // the glow.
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

        // Each frame the bar follows the score, and star i lights once the score is above star
        // score i. goalImages' visibility marks a star as lit, so its effects play once.
        background.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                hpBar.setValue(GameState.score, false);
                for (int i = 0; i < bannerImages.length; i++) {
                    if (GameState.score > levelInfo.getStarScores()[i]) {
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
                            playFrameEffect(FruitBoard.this, "element/star_hit.png", 3, 2,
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
            // Each marker sits at starScore[i] / starScore[2] along the bar. For star scores 1000,
            // 2000 and 4000, that is 25%, 50% and 100% of the width.
            float offset = (float) levelInfo.getStarScores()[i] / levelInfo.getStarScores()[2];
            bannerImages[i].setPosition(hpBar.getX() + offset * hpBar.getWidth(), hpBar.getY() + hpBar.getHeight() / 2, Align.center);
            goalImages[i].setPosition(bannerImages[i].getX() + bannerImages[i].getWidth() / 2,
                    bannerImages[i].getY() + bannerImages[i].getHeight() / 2, Align.center);
            overlayLayer2.addActor(bannerImages[i]);
            overlayLayer2.addActor(goalImages[i]);
            UiHelper.disableTouch(bannerImages[i]);
            UiHelper.disableTouch(goalImages[i]);
            goalImages[i].setVisible(false);
        }
        // The bar starts empty at once, without the smoothing animation.
        hpBar.resetValue(0, true);

        Image iconsLit = UiHelper.createImage("dialog/XC-zhuangshi-di.png");
        overlayLayer2.addActor(iconsLit);
        UiHelper.disableTouch(iconsLit);
        // Five slots, numbered i from 1. Slot i shows ItemType.values()[i] and its listener is
        // given item id i + 1, which picks the same item and the icon iconImages[i - 1].
        for (int i = 1; i <= iconImages.length; i++) {
            Image frame = UiHelper.createImage("dialog/daoju-litudi.png");
            overlayLayer2.addActor(frame);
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
                slotActors[i - 1] = new Actor();
            } else {
                // Level 1 locks all five slots, level 2 locks slots 2 to 5, and level 3 locks
                // slots 4 and 5. From level 4 every slot has a drag listener and a stock counter.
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

        // dialogLayer is added after the slots, so the guide mask draws above them, and slots
        // moved into it draw above the mask.
        overlayLayer2.addActor(dialogLayer);

        pauseButton = UiHelper.createImage("dialog/zanting-anniu1.png");
        overlayLayer2.addActor(pauseButton);
        pauseButton.setPosition(controlFrame.getX() + controlFrame.getWidth() - 10, controlFrame.getY() + controlFrame.getHeight() - 10, Align.topRight);
        pauseButton.addListener(new FadeClickListener(new Callback() {
            @Override
            public void call() {
                pauseDialog.open();
            }
        }));

        bonusBanner = UiHelper.createImage("dialog/5bushengyu.png");
        overlayLayer2.addActor(bonusBanner);
        bonusBanner.setPosition(getWidth(), getHeight() / 2);
        UiHelper.disableTouch(bonusBanner);

        addActor(overlayLayer2);

        pauseDialog = new PauseDialog();
        addActor(pauseDialog);

        resultDialog = new LevelResultDialog();
        addActor(resultDialog);

        itemInfoPanel = new ItemInfoPanel();
        addActor(itemInfoPanel);
        itemInfoPanel.setCloseCallback(new Callback() {
            @Override
            public void call() {
                purchaseDialog.setVisible(false);
            }
        });
        // Buying an item costs its price in diamonds and adds two to its stock. If the player
        // cannot afford it, the diamond bar opens instead.
        itemInfoPanel.setCallback(new ObjectCallback() {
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
                        itemInfoPanel.close();
                    }
                }
            }
        });

        continueDialog = new ContinueDialog();
        addActor(continueDialog);
        // Continuing after running out of moves adds five moves and unlocks the board.
        continueDialog.setContinueCallback(new Callback() {
            @Override
            public void call() {
                continueWithExtraMoves(FruitBoard.this);
            }
        });

        purchaseDialog = new DiamondBar();
        addActor(purchaseDialog);
        purchaseDialog.setPosition(getWidth() - 30, getHeight() - 30, Align.topRight);
        purchaseDialog.setVisible(false);
        purchaseDialog.setFlyerCallback(new Callback() {
            @Override
            public void call() {
                if (continueDialog.isShowing()) {
                    continueDialog.setCounting(true);
                }
            }
        });
        continueDialog.setDiamondBar(purchaseDialog);

        ParticleCache.preloadEmitters();
        final ParticleActor particle1 = ParticleCache.createActor("shader/stage.pe");
        particle1.getEmitter().setSprites(Array.with(new Sprite(FileLoader.getInstance().getDefaultTexture())));
        particle1.setPosition(0, 0);
        particle1.start();
        // A 10 s act makes the particle effect start out fully built instead of growing from
        // nothing.
        particle1.act(10);
        addActor(particle1);
    }


    private void buildView() {
        // Pixel width and height of the whole map, used for boardLayer and fruitLayer sizes.
        gridRows = board.getWidth() * cellWidth;
        gridCols = board.getHeight() * cellHeight;

        boardLayer.setWidth(gridRows);
        boardLayer.setHeight(gridCols);
        new OrthographicCamera(board.getWidth() * cellWidth + (marginX << 1), board.getHeight()
                * cellHeight + (marginY << 1));
        fruitLayer.setSize(gridRows, gridCols);
        this.addActor(fruitLayer);
        contentGroup.addActor(boardLayer);
        // Scrolling is disabled; the view moves only through actions on boardLayer.
        scrollPane = new ScrollPane(contentGroup);
        this.addActor(scrollPane);
        scrollPane.setScrollingDisabled(true, true);
        // A moveBy with no duration, so the margin offset is applied on the first act.
        boardLayer.addAction(Actions.moveBy(this.marginX, this.marginY));
        Array<BoxLevel> levels = board.getLevels();
        // The view starts laid out on the last level. Each earlier level is then scrolled to in 2
        // s with 3 s between, ending on level 0, the first grid. For example, with three levels
        // the view goes 2, then 1, then 0.
        BoxLevel boxLevel = levels.get(levels.size - 1);

        layoutBoard(boxLevel, false);

        scrollPane.updateVisualScroll();
        // Shows the chosen level with its minimum column at the left and its bottom row at the
        // bottom.
        boardLayer.setPosition(-boxLevel.getMinCol() * cellWidth, -computeRowOffset(boxLevel));
        // 为每层添加点动画
        DelayStep delayStep = new DelayStep(0.1f);
        if (this.board.getLevels().size > 1) {
            for (int i = this.board.getLevels().size - 2; i >= 0; i--) {
                final BoxLevel boxLevel2 = this.board.getLevels().get(i);
                appendActionTo(delayStep, new CallbackStep("BigLevelStartMoveViewStep") {
                    @Override
                    public final void run() {
                        boardLayer.addAction(Actions.moveTo(-boxLevel2.getMinCol() * cellWidth + marginX, -computeRowOffset(boxLevel2) + marginY, 2));
                        layoutBoard(boxLevel2, true);
                    }
                });
                appendActionTo(delayStep, new DelayStep(3f));
            }
        }
        // The first guide step is masked once the view rests, as nextRegion masks the later ones.
        appendActionTo(delayStep, new CallbackStep("CheckGuideStep") {
            @Override
            public final void run() {
                buildGuideMask();
            }
        });
        this.runStep(delayStep);

        // 添加层组
        boardLayer.addActor(baseLayer);
        // Layers added later draw above earlier ones: base tiles, edges, base elements, edge
        // strips, booster shadows, base-up elements, highlight tiles, connection lines, land
        // elements.
        boardLayer.addActor(hintLayer);

        boardLayer.addActor(cageLayer);
        boardLayer.addActor(bombLayer);
        boardLayer.addActor(overlayGroup);
        boardLayer.addActor(baseUpGroup);
        boardLayer.addActor(blockLayer);
        boardLayer.addActor(flowerLayer);
        boardLayer.addActor(bombLayer2);
        // These layers skip their own transform. They only group actors in boardLayer's
        // coordinates.
        baseLayer.setTransform(false);

        hintLayer.setTransform(false);
        cageLayer.setTransform(false);
        bombLayer.setTransform(false);
        overlayGroup.setTransform(false);
        baseUpGroup.setTransform(false);
        blockLayer.setTransform(false);
        flowerLayer.setTransform(false);
        bombLayer2.setTransform(false);

        baseLayer.addActor(controller2);
        UiHelper.disableTouch(controller2);
        this.addActor(overlayLayer);
        this.addActor(effectLayer);
        // 让覆盖层跟随棋盘滚动
        this.effectLayer.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Keeps fruitLayer, overlayLayer and effectLayer at boardLayer's position, so
                // board coordinates such as a cell's priority and cost are valid in them.
                effectLayer.setPosition(boardLayer.getX() + scrollPane.getX(), boardLayer.getY() + scrollPane.getY());
                overlayLayer.setPosition(effectLayer.getX(), effectLayer.getY());
                fruitLayer.setPosition(effectLayer.getX(), effectLayer.getY());
                return false;
            }
        });
        UiHelper.disableTouch(this.bombLayer);
        UiHelper.disableTouch(overlayLayer);
        UiHelper.disableTouch(effectLayer);

        Group map = new Group();
        map.setTransform(false);
        float u1 = 0, u2 = 0, m1 = 0, v2 = 0;
        // Finds the bounds of the map's image layers, with the origin always included. The images
        // are drawn only on multi-level maps.
        for (Image img : board.getImageLayers()) {
            if (board.getLevels().size > 1)
                map.addActor(img);
            if (u1 > img.getX()) {
                u1 = img.getX();
            }
            if (u2 < img.getX() + img.getWidth()) {
                u2 = img.getX() + img.getWidth();
            }
            if (m1 > img.getY()) {
                m1 = img.getY();
            }
            if (v2 < img.getY() + img.getHeight()) {
                v2 = img.getY() + img.getHeight();
            }
        }
        u1 = u1 > 0 ? 0 : u1;
        m1 = m1 > 0 ? 0 : m1;
        // The rendered area covers at least the board's size.
        float mapWidth = u2 < this.getWidth() ? this.getWidth() : u2, mapHeight = v2 < this.getHeight() ? this.getHeight() : v2;
        Group wrapper = new Group();
        wrapper.setTransform(false);
        wrapper.setSize(mapWidth - u1, mapHeight - m1);
        wrapper.addActor(map);
        map.addActor(frameLayer);
        map.setPosition(-u1, -m1);
        Group finalMap = new Group();
        finalMap.setTransform(false);
        OrthographicCamera camera = new OrthographicCamera(720f, 1280f);
        Batch spriteBatch = (Batch) FileLoader.getInstance().getObject("FBO_batch");
        if (spriteBatch == null) {
            spriteBatch = new SpriteBatch();
            FileLoader.getInstance().putObject("FBO_batch", spriteBatch);
        }
        this.batch = spriteBatch;
        // 将地图按 720x1280 分块渲染到帧缓冲, 再以图片拼回
        int cols = (int) (wrapper.getWidth() / 720f) + 1;
        // Tile count per axis, one more than the whole tiles. For example, a 1500 px wide map
        // gives 2 + 1 = 3 columns, and so does a 1440 px one.
        int rows = (int) (wrapper.getHeight() / 1280f) + 1;
        for (int j = 0; j < rows; j++)
            for (int i = 0; i < cols; i++) {
                // Moving the wrapper shifts the part of the map that each 720 by 1280 tile
                // captures.
                wrapper.setPosition(-i * 720, -j * 1280);
                FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 720, 1280, false);
                fbo.begin();
                camera.position.set(360f, 640f, 0);
                camera.update();
                // draw map to fbo
                Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
                batch.setProjectionMatrix(camera.combined);
                batch.begin();
                wrapper.draw(batch, 1f);
                batch.end();
                fbo.end();
                frameBuffers.add(fbo);
                // The region starts at the top and has negative height, flipping the frame buffer
                // texture so it shows upright.
                Image image2 = new Image(new TextureRegion(fbo.getColorBufferTexture(), 0, fbo.getHeight(), fbo
                        .getWidth(), -fbo.getHeight()));
                finalMap.addActor(image2);
                image2.setPosition(i * 720, j * 1280);
                image2.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        return false;
                    }
                });
            }

        // The tiles replace whatever fruitLayer held, offset by the bounds' negative corner so
        // they land where the map images were.
        fruitLayer.clearChildren();
        fruitLayer.addActor(finalMap);
        finalMap.setPosition(u1, m1);
    }

    /**
     * Pixel offset of the rows below a level. For example, a 12-row map with a level from row 0
     * that is 9 rows tall gives (12 - 9) * 80 = 240.
     */
    private float computeRowOffset(BoxLevel boxLevel) {
        return (board.getHeight() - (boxLevel.getMinRow() + boxLevel.getHeight())) * cellHeight;
    }

    private void initGroups() {
        this.locked = false;
        // Level data comes from GameState.currentLevel; the score is reset and the moves set to
        // the level's step limit.
        this.levelInfo = GameState.currentLevel;
        GameState.score = 0;
        GameState.stageCount = this.levelInfo.getStepLimit();
        GameState.fruitKinds = levelInfo.getFruitKinds();
        this.animating = false;
        LevelType type = this.levelInfo.getType();
        // The four listed types set animating and then fall through into default, so every level
        // type runs the setup below.
        switch (type) {
            case Collect:
            case Destroy:
            case UnLock:
            case Fruits:
                this.animating = true;
            default:
                // Fruits targets fill colorDone and colorTargets by type - 1.
                if (this.levelInfo.getType() == LevelType.Fruits) {
                    for (int i = 0; i < this.levelInfo.getFruitTargets().size(); ++i) {
                        int[] a = this.levelInfo.getFruitTargets().get(i);
                        this.colorDone[a[0] - 1] = true;
                        this.colorTargets[a[0] - 1] = a[1];
                    }
                }

                this.board = LevelMap.loadLevel(GameUtils.format("levels/level_%d.tmx", new Object[]{GameState.levelCount}));
                // The map reports new fruits, unlocked cells and hints through these handlers,
                // which must be built before this point.
                this.board.setSpawnListener(this.fruitCountHandler);
                this.board.setUnlockListener(this.cellSelectEvents);
                this.board.setHintListener(this.bombHandler);
                this.mapWidth = this.board.getWidth() * cellWidth;
                this.mapHeight = this.board.getHeight() * cellHeight;
                int bgIndex = GameState.levelCount % 70;
                this.addActor(bgIndex <= 18 ? UiHelper.createImage(levelImages[0]) : (bgIndex <= 33 ? UiHelper.createImage(levelImages[1]) : (bgIndex <= 46 ? UiHelper.createImage(levelImages[2]) : UiHelper.createImage(levelImages[3]))));
                if (this.levelInfo.getType() == LevelType.Flower) {
                    this.controller2 = new WaterRippleGroup();
                } else {
                    this.controller2 = new WaterRippleGroup();
                    this.controller2.setVisible(false);
                }
                GameUtils.viewport.apply();

                // Every map cell gets its pixel position. Open cells also get a base tile, border
                // pieces and actors for their elements.
                for (int row = 0; row < this.board.getHeight(); ++row) {
                    for (int col = 0; col < this.board.getWidth(); ++col) {
                        Box cell = this.board.getCell(col, row);
                        int boxCol = cell.getCol();
                        int boxRow = cell.getRow();
                        float x = (float) (boxCol * this.cellWidth);
                        // Rows count downward from the top. For a 10-row map, mapHeight is 800, so
                        // row 0 gets y = 720 and row 9 gets y = 0.
                        float y = (float) (this.mapHeight - (cellHeight * (boxRow + 1)));
                        cell.setPriority(x);
                        cell.setCost(y);
                        boolean flagBeta = ElementPaths.flagBeta;
                        if (cell != null && !cell.isLocked()) {
                            Image base;
                            if (this.animating) {
                                base = UiHelper.createImageWithFilter("element/nearest/icon-di-normal.png", Texture.TextureFilter.Nearest);
                                // Alternating alpha, 0.85 and 0.8, gives a checkerboard of base
                                // tiles.
                                if (boxCol % 2 == boxRow % 2) {
                                    base.getColor().a = 0.85f;
                                } else {
                                    base.getColor().a = 0.8f;
                                }
                            } else {
                                if (boxCol % 2 == boxRow % 2) {
                                    base = UiHelper.createImageWithFilter("element/nearest/icon-di-litu2.png", Texture.TextureFilter.Nearest);
                                } else {
                                    base = UiHelper.createImageWithFilter("element/nearest/icon-di-litu1.png", Texture.TextureFilter.Nearest);
                                }
                            }
                            disposeImage(base);

                            // Scaled to exactly one cell whatever the texture size.
                            base.setScale((float) this.cellWidth / (float) base.getWidth(), (float) this.cellHeight / (float) base.getHeight());
                            this.frameLayer.addActor(base);
                            base.setPosition(x, y);
                            // Cells map to their base tile image, which collectFruit shows again
                            // when a floor above it is cleared.
                            this.putActor(cell, base);
                            this.bombLayer.getColor().a = 0.7f;
                            Box top = cell.getNeighbor(Direction.Up), left = cell.getNeighbor(Direction.Left),
                                    right = cell.getNeighbor(Direction.Right), bottom = cell.getNeighbor(Direction.Down);
                            // 格子边框与转角: 相邻格为空时绘制
                            Image bian1;
                            // Border strips are drawn on sides whose neighbour is missing or
                            // locked. Top strips are placed only in this left-side branch and
                            // bottom strips only in the right-side branch, so each closed side
                            // gets one strip whatever the other neighbours are. Corners are added
                            // where a side and its diagonal are both closed.
                            if (left != null && !left.isLocked()) {
                                if (top == null || top.isLocked()) {
                                    bian1 = UiHelper.createImage("element/nearest/bian.png");
                                    bian1.setWidth(cellWidth);
                                    this.bombLayer.addActor(bian1);
                                    bian1.setPosition(cell.getPriority(), cell.getCost() + cellHeight);
                                    bian1.setOrigin(Align.center);
                                    bian1.setScaleY(-1);
                                }
                            } else {
                                bian1 = UiHelper.createImage("element/nearest/bian.png");
                                bian1.setWidth(cellWidth);
                                this.bombLayer.addActor(bian1);
                                bian1.setPosition(cell.getPriority(), cell.getCost(), Align.topRight);
                                bian1.setOrigin(Align.topRight);
                                bian1.setRotation(-90);
                                if (top == null || top.isLocked()) {
                                    Image bian2 = UiHelper.createImage("element/nearest/bian.png");
                                    bian2.setWidth(cellWidth);
                                    this.bombLayer.addActor(bian2);
                                    bian2.setPosition(cell.getPriority(), cell.getCost() + cellHeight);
                                    bian2.setOrigin(Align.center);
                                    bian2.setScaleY(-1);

                                    Box ltCell = cell.getNeighbor(Direction.LeftUp);
                                    if (ltCell == null || ltCell.isLocked()) {
                                        Image jiao = UiHelper.createImage("element/nearest/jiao.png");
                                        this.bombLayer.addActor(jiao);
                                        jiao.setPosition(cell.getPriority(), cell.getCost() + cellHeight, Align.topLeft);
                                        jiao.setOrigin(Align.topLeft);
                                        jiao.rotateBy(180);
                                    }
                                }
                                if (bottom == null || bottom.isLocked()) {
                                    Box lbCell = cell.getNeighbor(Direction.LeftDown);
                                    if (lbCell == null || lbCell.isLocked()) {
                                        Image jiao = UiHelper.createImage("element/nearest/jiao.png");
                                        this.bombLayer.addActor(jiao);
                                        jiao.setPosition(cell.getPriority(), cell.getCost(), Align.topLeft);
                                        jiao.setOrigin(Align.topLeft);
                                        jiao.rotateBy(-90);
                                    }
                                }
                            }
                            Image jiao;
                            if (right != null && !right.isLocked()) {
                                if (bottom == null || bottom.isLocked()) {
                                    bian1 = UiHelper.createImage("element/nearest/bian.png");
                                    bian1.setWidth(cellWidth);
                                    this.bombLayer.addActor(bian1);
                                    bian1.setPosition(cell.getPriority(), cell.getCost(), Align.topLeft);
                                }
                            } else {
                                bian1 = UiHelper.createImage("element/nearest/bian.png");
                                bian1.setWidth(cellWidth);
                                this.bombLayer.addActor(bian1);
                                bian1.setPosition(cell.getPriority() + cellWidth, cell.getCost(), Align.topLeft);
                                bian1.setOrigin(Align.topLeft);
                                bian1.setRotation(90);
                                if (top == null || top.isLocked()) {
                                    Box rtCell = cell.getNeighbor(Direction.RightUp);
                                    if (rtCell == null || rtCell.isLocked()) {
                                        jiao = UiHelper.createImage("element/nearest/jiao.png");
                                        this.bombLayer.addActor(jiao);
                                        jiao.setPosition(cell.getPriority() + cellWidth, cell.getCost() + cellHeight, Align.topLeft);
                                        jiao.setOrigin(Align.topLeft);
                                        jiao.rotateBy(90);
                                    }
                                }
                                if (bottom == null || bottom.isLocked()) {
                                    jiao = UiHelper.createImage("element/nearest/bian.png");
                                    this.bombLayer.addActor(jiao);
                                    jiao.setWidth(cellWidth);
                                    jiao.setPosition(cell.getPriority(), cell.getCost(), Align.topLeft);
                                    Box rbCell = cell.getNeighbor(Direction.RightDown);
                                    if (rbCell == null || rbCell.isLocked()) {
                                        Image jiao2 = UiHelper.createImage("element/nearest/jiao.png");
                                        this.bombLayer.addActor(jiao2);
                                        jiao2.setPosition(cell.getPriority() + cellWidth, cell.getCost(), Align.topLeft);
                                        jiao2.setOrigin(Align.topLeft);
                                    }
                                }
                            }
                            // Other level types also get green edge pieces in hintLayer on each
                            // closed side.
                            if (!animating) {
                                Box edgeCell = cell.getNeighbor(Direction.Up);
                                if (edgeCell == null || edgeCell.isLocked()) {
                                    base = UiHelper.createImageWithFilter("element/nearest/icon-di-green1-houdu.png", Texture.TextureFilter.Nearest);
                                    this.hintLayer.addActor(base);
                                    base.setPosition(cell.getPriority(), cell.getCost() + cellHeight, Align.topLeft);
                                }
                                edgeCell = cell.getNeighbor(Direction.Left);
                                if (edgeCell == null || edgeCell.isLocked()) {
                                    base = UiHelper.createImageWithFilter("element/nearest/icon-di-green1-you.png", Texture.TextureFilter.Nearest);
                                    this.hintLayer.addActor(base);
                                    base.setPosition(cell.getPriority(), cell.getCost());
                                }
                                edgeCell = cell.getNeighbor(Direction.Right);
                                if (edgeCell == null || edgeCell.isLocked()) {
                                    base = UiHelper.createImageWithFilter("element/nearest/icon-di-green1-zuo.png", Texture.TextureFilter.Nearest);
                                    this.hintLayer.addActor(base);
                                    base.setPosition(cell.getPriority() + cellWidth, cell.getCost(), Align.bottomRight);
                                }
                                edgeCell = cell.getNeighbor(Direction.Down);
                                if (edgeCell == null || edgeCell.isLocked()) {
                                    base = UiHelper.createImageWithFilter("element/nearest/icon-di-green1-ding.png", Texture.TextureFilter.Nearest);
                                    this.hintLayer.addActor(base);
                                    base.setPosition(cell.getPriority(), cell.getCost());
                                }
                            }
                            // Base elements go into cageLayer, except Vine actors, which move to
                            // baseLayer under a ripple.
                            Actor actor3 = this.createElementActor(cell, ElementLevel.Base, this.cageLayer);
                            Element item = cell.getElement(ElementLevel.Base);
                            if (item instanceof Vine) {
                                this.baseLayer.addActor(actor3);
                                this.controller2.showWaterRipple(cell);
                            } else if (item instanceof Floor && !animating) {
                                // A floor gets green edges on its open sides. Its pool callback
                                // removes them when the floor goes.
                                Floor floor = (Floor) item;
                                Box dirCell = floor.getBox();
                                Box neighbor;
                                Image group2 = null;
                                neighbor = dirCell.getNeighbor(Direction.Down);
                                if (neighbor != null && !neighbor.isLocked()) {
                                    group2 = UiHelper.createImageWithFilter("element/nearest/icon-di-green1-houdu.png", Texture.TextureFilter.Nearest);
                                    this.hintLayer.addActor(group2);
                                    group2.setPosition(dirCell.getPriority(), dirCell.getCost(), Align.topLeft);
                                }
                                Image group4 = null;
                                neighbor = dirCell.getNeighbor(Direction.Up);
                                if (neighbor != null && !neighbor.isLocked()) {
                                    group4 = UiHelper.createImageWithFilter("element/nearest/icon-di-green1-ding.png", Texture.TextureFilter.Nearest);
                                    this.hintLayer.addActor(group4);
                                    group4.setPosition(dirCell.getPriority(), dirCell.getCost() + cellHeight);
                                }
                                Image group1 = null;
                                neighbor = dirCell.getNeighbor(Direction.Left);
                                if (neighbor != null && !neighbor.isLocked()) {
                                    group1 = UiHelper.createImageWithFilter("element/nearest/icon-di-green1-zuo.png", Texture.TextureFilter.Nearest);
                                    this.hintLayer.addActor(group1);
                                    group1.setPosition(dirCell.getPriority(), dirCell.getCost(), Align.bottomRight);
                                }
                                Image group3 = null;
                                neighbor = dirCell.getNeighbor(Direction.Right);
                                if (neighbor != null && !neighbor.isLocked()) {
                                    group3 = UiHelper.createImageWithFilter("element/nearest/icon-di-green1-you.png", Texture.TextureFilter.Nearest);
                                    this.hintLayer.addActor(group3);
                                    group3.setPosition(dirCell.getPriority() + cellWidth, dirCell.getCost());
                                }
                                final Image[] edges = {group2, group4, group1, group3};
                                floor.setPool(new ObjectCallback<Element>() {
                                    @Override
                                    public void call(Element destCell) {
                                        for (Image edge : edges) {
                                            if (edge != null) {
                                                edge.addAction(Actions.removeActor());
                                            }
                                        }
                                    }
                                });
                            }
                            this.createElementActor(cell, ElementLevel.BaseUp, this.baseUpGroup);
                            item = cell.getElement(ElementLevel.BaseUp);
                            // A booster gets a shadow in overlayGroup, which its pool callback
                            // removes.
                            if (item instanceof Booster && !animating) {
                                Booster caocong = (Booster) item;
                                Box dirCell2 = caocong.getBox();
                                final Image group5 = UiHelper.createImage("element/nearest/caocong-houdu.png");
                                this.overlayGroup.addActor(group5);
                                group5.setPosition(dirCell2.getPriority() + cellWidth / 2, dirCell2.getCost(), Align.top);
                                caocong.setPool(new ObjectCallback<Element>() {
                                    @Override
                                    public void call(Element destCell) {
                                        group5.addAction(Actions.removeActor());
                                    }
                                });
                            }
                            // Land elements such as fruits, crates and walls go in the topmost
                            // element layer.
                            this.createElementActor(cell, ElementLevel.Land, this.bombLayer2);
                        }
                    }
                }

                // Play starts on the first level. Its open cells with no Plain cover become
                // boardElements.
                this.grid = this.board.getLevels().get(0);
                this.boardElements.clear();
                for (int i = 0; i < this.grid.getHeight(); ++i) {
                    for (int j = 0; j < this.grid.getWidth(); ++j) {
                        Box cell = this.grid.boxAt(j, i);
                        if (Element.isOpen(cell)) {
                            Element landElement = cell.getElement(ElementLevel.Land);
                            if (landElement == null || !(landElement instanceof Plain)) {
                                this.boardElements.add(cell);
                            }
                        }
                    }
                }
                // Golden areas get a stretched image. When an area is wider than tall, the image
                // is turned -90 degrees and its scales swapped, so it still fills the area.
                if (this.levelInfo.getType() == LevelType.Golden) {
                    for (BoxLevel area : this.board.getGoldenAreas()) {
                        Image goldenImage = UiHelper.createImage("element/golden.png");
                        Group group = new Group();
                        group.addActor(goldenImage);
                        this.baseLayer.addActor(group);
                        // Rows grow downward, so row height - 1 at column 0 is the area's
                        // bottom-left cell, which positions the group.
                        Box leftBottom = area.boxAt(0, area.getHeight() - 1);
                        float w = cellWidth * area.getWidth(), h = cellHeight * area.getHeight();
                        boolean flag = false;
                        if (w > h) {
                            flag = true;
                        }
                        group.setSize(w, h);
                        group.setPosition(leftBottom.getPriority(), leftBottom.getCost());
                        if (flag) {
                            goldenImage.setPosition(0f, 0f, Align.bottomRight);
                            goldenImage.setOrigin(Align.bottomRight);
                            goldenImage.setRotation(-90f);
                            goldenImage.setScaleX(group.getHeight() / goldenImage.getWidth());
                            goldenImage.setScaleY(group.getWidth() / goldenImage.getHeight());
                        } else {
                            goldenImage.setScaleX(group.getWidth() / goldenImage.getWidth());
                            goldenImage.setScaleY(group.getHeight() / goldenImage.getHeight());
                        }
                        // The area maps to its group, which collectGoldenBoxes flies to the goal
                        // icon.
                        this.actorMap.put(area, group);
                    }
                }
                // A guide's first region becomes active now. buildView masks it once the opening
                // scroll ends.
                this.level = this.board.getGuide();
                if (this.level != null && this.level.getRegions().size > 0) {
                    this.callback = this.level.getRegions().get(regionIndex);
                }
        }
    }


    /**
     * Ends a guide step. The pauseButton and every slot actor go back to overlayLayer2 first. Done in
     * this order, they are no longer children of dialogLayer when clearChildren runs, so they
     * survive the mask teardown.
     */
    final void deselectAll() {
        FruitBoard self = this;
        self.overlayLayer2.addActor(self.pauseButton);

        for(int i = 0; i < self.slotFrames.length; ++i) {
            self.overlayLayer2.addActor(self.slotFrames[i]);
            self.overlayLayer2.addActor(self.iconImages[i]);
            self.overlayLayer2.addActor(self.slotActors[i]);
        }

        self.dialogLayer.clearChildren();
        self.dialogLayer.remove();
        self.overlayLayer2.addActor(self.dialogLayer);
        // This step waits until the guide's animations have ended, then moves to the next region.
        self.runStep(new Step("GuideStepEnd,NextGuideStep") {
            @Override
            public final boolean act(float delta) {
                boolean finished;
                if (FruitBoard.this.pendingActors.size > 0) {
                    finished = false;
                } else {
                    FruitBoard.nextRegion(FruitBoard.this);
                    finished = true;
                }

                return finished;
            }
        });
    }

    final void buildGuideMask() {
        FruitBoard self = this;
        if(self.callback != null) {
            // 70% black strip from the top of the scroll pane up to the 104 px HUD strip.
            Image leftRect = GameUtils.createBackground();
            leftRect.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            leftRect.setSize(self.getWidth(), self.getHeight() - self.scrollPane.getY() - self.scrollPane.getHeight() + self.marginY - 104.0F);
            self.dialogLayer.addActor(leftRect);
            leftRect.setPosition(0.0F, self.scrollPane.getY() + self.scrollPane.getHeight() - (float)self.marginY);
            // The HUD strip is covered by pieces starting at the top-left corner (align 10):
            // widths 48, 104, 64 and 312 cover x 0 to 48, 48 to 152, 152 to 216 and 216 to 528,
            // and topEdge covers the rest.
            Image topRect = GameUtils.createBackground();
            topRect.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topRect.setSize(48.0F, 104.0F);
            self.dialogLayer.addActor(topRect);
            topRect.setPosition(0.0F, self.getHeight(), 10);
            Image topLeft = GameUtils.createBackground();
            topLeft.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topLeft.setSize(104.0F, 104.0F);
            self.dialogLayer.addActor(topLeft);
            topLeft.setPosition(topRect.getX() + topRect.getWidth(), topRect.getY());
            // filled 1 uncovers the piece from 48 to 152 px; filled 2 uncovers the one from 216 to
            // 528 px.
            if(self.callback.filled == 1) {
                topLeft.setVisible(false);
            }

            Image topMiddle = GameUtils.createBackground();
            topMiddle.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topMiddle.setSize(64.0F, 104.0F);
            self.dialogLayer.addActor(topMiddle);
            topMiddle.setPosition(topLeft.getX() + topLeft.getWidth(), topRect.getY());
            Image topRight = GameUtils.createBackground();
            topRight.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topRight.setSize(312.0F, 104.0F);
            self.dialogLayer.addActor(topRight);
            float middleX = topMiddle.getX();
            topRight.setPosition(topMiddle.getWidth() + middleX, topRect.getY());
            if(self.callback.filled == 2) {
                topRight.setVisible(false);
            }

            Image topEdge = GameUtils.createBackground();
            topEdge.setColor(0.0F, 0.0F, 0.0F, 0.7F);
            topEdge.setSize(self.getWidth() - topRight.getX() - topRight.getWidth(), 104.0F);
            self.dialogLayer.addActor(topEdge);
            topEdge.setPosition(topRight.getX() + topRight.getWidth(), topRect.getY());
            // The left, right and bottom strips around the pane, each inset by the margin so the
            // board's padding is also covered.
            Image bottomLeft = p.sunmes.les.util.UiHelper.createBackgroundImage();
            bottomLeft.setColor(0.0F, 0.0F, 0.0F, 0.7F);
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
            bottomRight.setSize(self.getWidth(), self.scrollPane.getY() + (float)self.marginY);
            self.dialogLayer.addActor(bottomRight);
            Vector2 point = new Vector2();

            // Mask every cell that is not part of the current guide step
            for(int i = 0; i < self.grid.getHeight(); ++i) {
                for(int j = 0; j < self.grid.getWidth(); ++j) {
                    Box box = self.grid.boxAt(j, i);
                    // Every cell of the current level outside the step's boxes is covered by a
                    // cell-sized mask.
                    if(!self.callback.boxes.contains(box, true)) {
                        Image grid = p.sunmes.les.util.UiHelper.createBackgroundImage();
                        grid.setColor(0.0F, 0.0F, 0.0F, 0.7F);
                        grid.setSize((float)self.cellWidth, (float)self.cellHeight);
                        self.dialogLayer.addActor(grid);
                        point.set(box.getPriority(), box.getCost());
                        self.effectLayer.localToStageCoordinates(point);
                        grid.setPosition(point.x, point.y);
                    }
                }
            }

            Image handImage = p.sunmes.les.util.UiHelper.createImage("dialog/zhiying-shouzhi.png");
            handImage.setPosition(-500.0F, 0.0F);
            SequenceAction moveAction = new SequenceAction();
            float halfWidth;
            // A non-zero total points at item slot total - 1: the slot's frame, icon and counter
            // are lifted above the mask and the hand starts on the icon.
            if(self.callback.total != 0) {
                Image slotIcon = self.iconImages[self.callback.total - 1];
                halfWidth = slotIcon.getX() + slotIcon.getWidth() / 2.0F;
                float iconY = slotIcon.getY();
                handImage.setPosition(halfWidth, slotIcon.getHeight() / 2.0F + iconY, 10);
                self.dialogLayer.addActor(self.slotFrames[self.callback.total - 1]);
                self.dialogLayer.addActor(self.iconImages[self.callback.total - 1]);
                self.dialogLayer.addActor(self.slotActors[self.callback.total - 1]);
                self.dialogLayer.addActor(handImage);
                moveAction.addAction(Actions.moveTo(handImage.getX(), handImage.getY()));
                moveAction.addAction(Actions.fadeIn(0.3F));
                // For the StepHand slot the cages are cleared, so the hand stays on the slot and
                // any link is refused; the step ends when that slot is tapped.
                if(self.callback.total == ItemType.StepHand.getItemId() - 1) {
                    self.callback.cages.clear();
                }
            }

            halfWidth = (float)(self.cellWidth / 2);
            float halfHeight = (float)(self.cellHeight / 2) - handImage.getHeight();
            // The hand visits each cage cell in order, 0.5 s per move. The first position is set
            // at once if no slot was chosen.
            Iterator iterator = self.callback.cages.iterator();

            while(iterator.hasNext()) {
                Box cage = (Box)iterator.next();
                point.set(cage.getPriority(), cage.getCost());
                self.effectLayer.localToStageCoordinates(point);
                if(moveAction.getActions().size == 0) {
                    handImage.setPosition(point.x + halfWidth, point.y + halfHeight);
                    moveAction.addAction(Actions.moveTo(handImage.getX(), handImage.getY()));
                    moveAction.addAction(Actions.fadeIn(0.3F));
                } else {
                    moveAction.addAction(Actions.moveTo(point.x + halfWidth, point.y + halfHeight, 0.5F));
                }
            }

            // The hand fades out, pauses 0.2 s, and the path repeats forever.
            moveAction.addAction(Actions.fadeOut(0.3F));
            moveAction.addAction(Actions.delay(0.2F));
            handImage.addAction(Actions.repeat(-1, moveAction));
            p.sunmes.les.util.UiHelper.disableTouch(handImage);
            String text = self.callback.name;
            // required mirrors the speech bubble and the character to the other side of the
            // speaker point.
            boolean onRight = self.callback.required;
            Group group = new Group();
            NinePatch ninePatch = new NinePatch(p.sunmes.les.util.UiHelper.loadRegion("dialog/duihuakuang.png"), 50, 18, 20, 20);
            Image bubble = new Image(ninePatch);
            Label label = GameUtils.createTextLabel();
            label.setText(text);
            label.setWrap(false);
            label.setAlignment(12);
            group.addActor(bubble);
            // The nine-patch bubble is sized to the label plus 68 by 40 px of padding.
            bubble.setSize(68.0F + label.getPrefWidth(), 40.0F + label.getPrefHeight());
            group.setSize(bubble.getWidth(), bubble.getHeight());
            group.addActor(label);
            if(onRight) {
                bubble.setOrigin(1);
                bubble.setScaleX(-1.0F);
                label.setPosition(20.0F, 34.0F);
            } else {
                label.setPosition(50.0F, 34.0F);
            }

            // The region's centre is in map tile units, so it is scaled by cell size over tile
            // size before being turned into stage space.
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
                image.setPosition(point.x - 40.0F, point.y - 30.0F, 8);
                group.setPosition(point.x, point.y, 16);
                group.setOrigin(16);
            } else {
                image.setPosition(point.x + 40.0F, point.y - 30.0F, 16);
                group.setPosition(point.x, point.y, 8);
                group.setOrigin(8);
            }

            group.setScale(0.7F);
            self.dialogLayer.addActor(handImage);
            // A second hand taps the uncovered HUD piece, repeating forever.
            if(self.callback.filled == 1) {
                Image handImage2 = p.sunmes.les.util.UiHelper.createImage("dialog/zhiying-shouzhi.png");
                self.dialogLayer.addActor(handImage2);
                handImage2.setPosition(topLeft.getX() + topLeft.getWidth() / 2.0F, topLeft.getY() - 80.0F, 10);
                handImage2.addAction(Actions.repeat(-1, Actions.sequence(Actions.fadeIn(0.2F), Actions.moveToAligned(topLeft.getX() + topLeft.getWidth() / 2.0F, topLeft.getY() + topLeft.getHeight() / 2.0F, 10, 0.4F), Actions.fadeOut(0.2F), Actions.moveTo(handImage2.getX(), handImage2.getY()), Actions.delay(1.0F))));
            } else if(self.callback.filled == 2) {
                Image handImage2 = p.sunmes.les.util.UiHelper.createImage("dialog/zhiying-shouzhi.png");
                self.dialogLayer.addActor(handImage2);
                handImage2.setPosition(topRight.getX() + topRight.getWidth() / 2.0F, topRight.getY() - 80.0F, 10);
                handImage2.addAction(Actions.repeat(-1, Actions.sequence(Actions.fadeIn(0.2F), Actions.moveToAligned(topRight.getX() + topRight.getWidth() / 2.0F, topRight.getY() + topRight.getHeight() / 2.0F, 10, 0.4F), Actions.fadeOut(0.2F), Actions.moveTo(handImage2.getX(), handImage2.getY()), Actions.delay(1.0F))));
            }

            // A step with no open cells and no item to use covers the screen with an actor, and
            // GuidePlaceholderAction runs on it after 0.3 s.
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
        // The region is changed in place, so the new bounds apply to this image's drawable.
        TextureRegion region = ((TextureRegionDrawable)image.getDrawable()).getRegion();
        region.setRegionX(region.getRegionX() + 1);
        region.setRegionY(region.getRegionY() + 1);
        region.setRegionHeight(region.getRegionHeight() - 2);
        region.setRegionWidth(region.getRegionWidth() - 2);
    }

    /**
     * Builds the actor for the element at one level of a cell, wraps it in a cell-sized Group
     * centred in the cell, registers it in actorMap under the element and adds it to target at the
     * cell's position. Returns null when that level is empty.
     */
    private Actor createElementActor(Box box, ElementLevel level, Group target) {
        FruitBoard self = this;
        Element element = box.getElement(level);
        if(element != null) {
            Actor actor;
            Image icon;
            // The labelled block lets the Blossom branches leave early once they have picked an
            // image.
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
                        // Blossoms with growth 1 or 2 get their own image. Any other growth falls
                        // through to the checks below.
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
                        // A Plain element gets an empty 10 by 10 placeholder, so it has an entry
                        // in actorMap but draws nothing.
                        Actor landIcon = new Actor();
                        landIcon.setSize(10.0F, 10.0F);
                        actor = landIcon;
                    } else if(element instanceof Floor) {
                        if(self.levelInfo.getType() == LevelType.Collect) {
                            actor = p.sunmes.les.util.UiHelper.createImage("element/nearest/litukuai-1.png");
                        } else {
                            Group floorGroup = new Group();
                            floorGroup.setTransform(false);
                            // Non-Collect floors alternate two green tiles in a checkerboard.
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
                        GlyphLabel countdownLabel = GameUtils.createCountLabel();
                        // The label carries its Countdown as user object for CountdownLabelAction.
                        countdownLabel.setUserObject(element);
                        countdownGroup.addActor(countdownLabel);
                        countdownLabel.setAlignment(4);
                        countdownLabel.setPosition(countdownGroup.getWidth() / 2.0F, 0.0F, 4);
                        countdownLabel.addAction(new CountdownLabelAction(self, countdownLabel));
                        actor = countdownGroup;
                    } else if(element instanceof StaticFruit) {
                        // StaticFruit is tested before ElementFruit. As a subclass it would
                        // otherwise take the fruit branch.
                        StaticFruit staticFruit = (StaticFruit)element;
                        SwitchableIcon switchIcon = new SwitchableIcon(staticFruit.getType());
                        switchIcon.setUserObject(staticFruit);
                        Group wrapper = switchIcon.getChildGroup();
                        wrapper.setTransform(false);
                        wrapper.addListener(self.touchListener);
                        // The touch group covers the central 90% of the icon.
                        wrapper.setSize(switchIcon.getWidth() / 10.0F * 9.0F, switchIcon.getHeight() / 10.0F * 9.0F);
                        wrapper.setPosition(switchIcon.getWidth() / 2.0F, switchIcon.getHeight() / 2.0F, 1);
                        actor = switchIcon;
                    } else if(element instanceof ElementFruit) {
                        ElementFruit fruit = (ElementFruit)element;
                        // A fruit reports its moves to fruitPathListener.
                        fruit.setOnMove(self.fruitPathListener);
                        FruitBombActor fruitActor = new FruitBombActor(fruit.getType());
                        fruitActor.setUserObject(fruit);
                        // A fruit that starts with a bomb glows from the beginning.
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
                        // The bomb arrow lives in overlayLayer at the cell centre, outside the
                        // element group, so removeElement detaches it separately.
                        fruitActor.getArrowRoot().setPosition(boxRef.getPriority() + self.cellWidth / 2, boxRef.getCost() + self.cellHeight / 2, 1);
                        self.overlayLayer.addActor(fruitActor.getArrowRoot());
                        fruitActor.getArrowRoot().addAction(new FruitArrowAction(self));
                        // Cage types: Cage shows a lock, Cover shows a seed with its remaining
                        // count and is listed for Destroy previews, and Vine shows a crack.
                        switch(fruit.getCage()) {
                            case Cage:
                                fruitActor.showLock();
                                break;
                            case Cover:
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
                        actor = p.sunmes.les.util.UiHelper.createImage(GameUtils.format("element/xiangzi-%d.png", new Object[]{Integer.valueOf(((Crate)element).getDurability())}));
                    } else {
                        // Unknown element classes are logged and get an empty 80 by 80 actor.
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
            // The inner actor is centred in its cell, and actorFor returns it as the group's first
            // child.
            actor.setPosition(elementGroup.getWidth() / 2.0F, elementGroup.getHeight() / 2.0F, 1);
            self.putActor(element, elementGroup);
            target.addActor(elementGroup);
            elementGroup.setPosition(box.getPriority(), box.getCost());
            return elementGroup;
        } else {
            return null;
        }
    }

    /**
     * Moves an element into target, leaving its old box first. A null element is ignored.
     */
    private static void attachElement(Element element, Box target) {
        if(element != null) {
            element.remove();
            target.addElement(element);
        }

    }

    /**
     * Returns one fruit's look to normal. A plain fruit leaves bombFruits and shows its own bomb
     * type again, glowing if it has one.
     */
    private void unselectFruit(ElementFruit fruit) {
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
     * Cancels the whole selection: restores every linked fruit, removes the lines, resets
     * previewed crates, walls and bomb highlights, and clears all link state.
     */
    private void clearSelection() {
        FruitBoard self = this;
        Iterator iterator = self.connectedFruits.iterator();

        while(iterator.hasNext()) {
            ElementFruit fruit = (ElementFruit)iterator.next();
            self.unselectFruit(fruit);
        }

        iterator = self.fruitImages.iterator();

        while(iterator.hasNext()) {
            Image image = (Image)iterator.next();
            image.remove();
        }

        iterator = self.adjacentLand.iterator();

        while(iterator.hasNext()) {
            Element land = (Element)iterator.next();
            self.resetElement(land, true);
        }

        iterator = self.extraElements.iterator();

        while(iterator.hasNext()) {
            Element extra = (Element)iterator.next();
            self.resetElement(extra, true);
        }

        self.bombFruits.clear();
        self.adjacentLand.clear();
        self.extraElements.clear();
        self.blockLayer.clear();
        self.fruitImages.clear();
        self.connectedFruits.clear();
        self.bonusFruits.clear();
        self.cagedFruits.clear();
        self.inputEnabled = false;
        self.pendingBombType = FruitBombType.None;
        self.bombFruit = null;
        // Cover counts go back to their plain values.
        self.updateDestroyCounters();
    }

    /**
     * Praise popup: a spinning light squashed to 10% height behind the word image, which grows in
     * after 0.5 s, holds 0.6 s and fades out growing.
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
        group.addAction(Actions.sequence(Actions.delay(0.5F), Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.3F), Actions.fadeIn(0.3F)), Actions.delay(0.6F), Actions.parallel(Actions.scaleTo(2.0F, 2.0F, 0.2F), Actions.fadeOut(0.2F)), Actions.removeActor()));
    }

    private void playerWin() {
        // Locking stops checkGameEnd and board touch during the win sequence.
        locked=true;
        //播放胜利文字动画
        hintLabel.setVisible(false);
        Image guangyun=UiHelper.createImage("element/texiao-guang.png");
        Group guangyunGroup= new Group();
        guangyun.setScale(2);
        guangyunGroup.setSize(guangyun.getWidth(),guangyun.getHeight());
        guangyunGroup.addActor(guangyun);
        guangyunGroup.setOrigin(Align.center);
        guangyunGroup.setScaleY(0.15f);
        guangyun.setOrigin(Align.center);
        guangyun.addAction(Actions.repeat(-1,Actions.rotateBy(360,4)));

        Group win=new Group();
        win.addActor(guangyunGroup);
        guangyunGroup.setPosition(0,0,Align.center);
        Image shenglizi=UiHelper.createImage("dialog/shenglizhufu-wenzi.png");
        win.addActor(shenglizi);
        shenglizi.setPosition(0,0,Align.center);
        overlayLayer2.addActor(win);
        win.setPosition(getWidth()/2,getHeight()/2);
        win.setScale(3);
        win.getColor().a=0;
        win.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1,1,0.3f),Actions.fadeIn(0.3f)),Actions.delay(2),
                Actions.parallel(Actions.scaleTo(2,2,0.2f),Actions.fadeOut(0.2f)),Actions.removeActor()));
        AudioManager.getInstance().playMusic("sound/music_menu.mp3");

        // Every fruit whose model carries a bomb is marked for the win detonation.
        collectFruits();
        for(ElementFruit obj:fruits){
           if(obj.getBombType() != FruitBombType.None){

                bombFruits.add(obj);

           }
        }

        // A new chain takes the place of any running step: a 0.5 s pause, detonation, a wait for
        // animations, then winStep.
        pendingAction=new Step("WIN STEP");
        final FruitBoard _b = this;
        appendAction(new DelayStep(0.5f));
        appendAction(new CallbackStep("WinStep>StepEliminate") {
            @Override
            public void run() {
                FruitBoard.detonateBombFruits(_b);
            }
        });
        appendAction(createWaitEliminateAction());
        // 胜利检查步骤
        appendAction(new CallbackStep("WinStep>CheckWinStep") {
            @Override
            public void run() {
                FruitBoard.winStep(_b);
            }
        });
    }
    final void updateDailyMissions(){
        Iterator<MissionStatus> iterator = SaveManager.getSaveData().getDailyMissionRecords().values().iterator();
        while (iterator.hasNext()){
            MissionStatus s = iterator.next();
            MissionConfig mc = ConfigManager.getInstance().getConfig(MissionConfig.class,s.getMissionId());
            // Only missions whose reward state is rewardStateThree are advanced; reaching a
            // mission's requirement sets rewardStateTwo.
            if(s.getRewardState()!= ElementPaths.rewardStateThree) continue;
            // Golden missions add clearedCount only after a Golden level; Fruit missions add the
            // collected count of their fruit type, param - 1.
            if(mc.getType()==MissionType.Golden){
                if(this.levelInfo.getType()==LevelType.Golden){
                    s.setCurrentValue(s.getCurrentValue()+this.clearedCount);
                    if(s.getCurrentValue()>=mc.getRequirement())s.setRewardState(ElementPaths.rewardStateTwo);
                }
            }else if(mc.getType()==MissionType.Fruit){
                int t_type=mc.getParam();
                s.setCurrentValue(this.collectedByType[t_type-1]+s.getCurrentValue());
                if(s.getCurrentValue()>=mc.getRequirement())s.setRewardState(ElementPaths.rewardStateTwo);
            }
        }
    }
    // 在格子中心播放一次性的帧动画，并向下漂移
    private FrameAnimation playEffect(String path, int count, int delay, Box position) {
        FrameAnimation ani = GameUtils.createAnimation(path, 8, delay, 0.03f);
        ani.setOrigin(1);
        float x = position.getPriority() + cellWidth/2;
        float y = position.getCost() + cellHeight/2;
        ani.setPosition(x, y, 1);
        this.effectLayer.addActor(ani);
        ani.setRemoveOnEnd(true);
        ani.setLoop(false);
        // The effect drifts 50 px down over 0.5 s. It is returned so callers can scale it.
        ani.addAction(Actions.moveBy(0, -50, 0.5f));
        return ani;
    }
    /**
     * 收集所有可消除对象
     */
    final void collectFruits(){
        fruits.clear();
        reserveFruits.clear();
        for(Box b:boardElements){
            Element e = b.getElement(ElementLevel.Land);
            if(e instanceof ElementFruit && !(e instanceof StaticFruit)){
                FruitBombActor fb=(FruitBombActor) actorFor(e);
                // A fruit stays in reserve only when neither its model nor its actor shows a bomb,
                // so pending and previewed bombs are not chosen again.
                if(((ElementFruit) e).getBombType() == FruitBombType.None&&fb.getBombType()==FruitBombType.None)reserveFruits.add((ElementFruit) e);
                fruits.add((ElementFruit) e);
            }
        }
    }

    private Step createWaitEliminateAction() {
        final FruitBoard _b = this;
        return new Step("waitForEliminateOver") {
            @Override
            public boolean act(float delta) {
                // Done when neither pending list holds an actor.
                if (_b.pendingActors2.size <= 0 && _b.pendingActors.size <= 0) {
                    System.out.println("EliminateAnimationActors:" + _b.pendingActors2.size);
                    System.out.println("LockAnimationActors:" + _b.pendingActors.size);
                    return true;
                }
                return false;
            }
        };
    }

    private Group createBlastLight(Box position){

        // A light strip scaled from its left edge flares to 8 times its width, then fades.
        Image guangdian=UiHelper.createImage("element/blastLight.png");
        Group g=new Group();

        guangdian.setSize(cellWidth,cellHeight);
        g.addActor(guangdian);
        guangdian.setOrigin(Align.left);
        guangdian.setPosition(0,0,Align.left);
        guangdian.setScale(0);
        guangdian.addAction(Actions.sequence(Actions.scaleTo(0.5f,3,0.15f),Actions.scaleTo(8,1,0.05f),
                Actions.parallel(Actions.fadeOut(0.4f),Actions.scaleTo(8,2,0.4f)),
        Actions.removeActor()));
        for(int i=0;i<5;i++){
            Image img=UiHelper.createImage("element/jineng-guangxiao.png");
            g.addActor(img);
            img.setPosition(0,0,Align.center);
            //m是每个星星移动的距离
            float m= (float) ((cellWidth/2+cellWidth*(i+2))* Math.pow(0.88f, i));
            //inMoveTime是星星移动到指定位置并开始消失的时间
            float inMoveTime=0.5f;
            //mTime是每个星星从中心移动到指定位置的时间
            float mTime=0.5f-0.08f*i;
            // With 80 px cells the stars travel about 200, 246, 279, 300 and 312 px and start at
            // scales 0.4, 0.36, 0.324, 0.292 and 0.262. Each takes mTime to arrive and starts
            // fading inMoveTime - mTime after starting: star 0 fades at once, star 4 after 0.32 s.
            float xxx= (float) (0.4f* Math.pow(0.9f,i));
            img.setOrigin(Align.center);
            img.setScale(xxx, 2 * xxx);
            SequenceAction ac=Actions.sequence(
                    Actions.parallel(Actions.moveToAligned(m, 0, Align.center, mTime, Interpolation.circleOut),
                            Actions.sequence(Actions.delay(inMoveTime - mTime),Actions.parallel(Actions.fadeOut(0.3f),Actions.scaleBy(2,2,0.3f)))));
            img.addAction(ac);
            //设置运行完成后删除这个actor,同时如果是最后一个，则删除它的父级group g
            if(i!=4){
                ac.addAction(Actions.removeActor());
            }else {
                // The last star's sequence is the one that removes the whole group.
                ac.addAction(new ActionCallback(){
                    @Override
                    public void run(){
                        g.remove();
                    }
                });
            }
        }
        effectLayer.addActor(g);
        // The group has no size, so align 8 puts its origin on the cell centre and rotations aim
        // the rays around that centre.
        g.setPosition(position.getPriority()+cellWidth/2,position.getCost()+cellHeight/2,8);
        return g;
    }

    private SequenceAction createRayAction(Direction direction, Box offset){
        SequenceAction rayAction = new SequenceAction();
        // One callback per step outward, up to grid.ringDistance(position), 0.04 s apart. For
        // example, three steps hit the cells at 0, 0.04 and 0.08 s. Cells outside the level are
        // skipped but still take their time slot.
        int maxDistance = grid.ringDistance(offset);
        for(int i = 1; i <= maxDistance; i++){
            final Box jump=offset.getNeighbor(direction,i);
            if(grid.isInside(jump,false)){
                final FruitBoard _b = this;
                rayAction.addAction(new ActionCallback() {
                    @Override
                    public void run() {
                        _b.handleCell(jump);
                    }
                });
            }
            if(i < maxDistance){
                rayAction.addAction(Actions.delay(0.04f));
            }
        }
        return rayAction;
    }
    /**
     * 爆炸效果
     * @param position 爆炸中心所在的格子
     */
    private void explodeBomb(final Box position, FruitBombType type) {
        // 1. 播放水果爆炸动画
        final Actor holder = new Actor();
        // A ring flash at the cell for every bomb type, including None.
        Image ani=UiHelper.createImage("element/guanghuan-3.png");
        this.effectLayer.addActor(ani);
        ani.setPosition(position.getPriority() + cellWidth/2,position.getCost() + cellHeight/2, Align.center);
        ani.setOrigin(Align.center);
        ani.setScale(1);
        ani.addAction(Actions.sequence(new ActionCallback() {
                                           @Override
                                           public void run() {

                                           }
                                       },
                Actions.parallel(Actions.sequence(Actions.delay(0.05f),Actions.fadeOut(0.15f)),Actions.scaleTo(3,3,0.2f,Interpolation.sineOut)),
                Actions.removeActor()));
        //添加爆炸射线
        switch (type){
            // Visual rays: two for line bombs, four for Cross, and eight for any other type.
            case None:
                break;
            case Vertical:
                createBlastLight(position).setRotation(90);
                createBlastLight(position).setRotation(-90);
                break;
            case Horizon:
                createBlastLight(position);
                createBlastLight(position).setRotation(180);
                break;
            case Cross:
                createBlastLight(position).setRotation(90);
                createBlastLight(position).setRotation(-90);
                createBlastLight(position);
                createBlastLight(position).setRotation(180);
                break;
            default:
                createBlastLight(position).setRotation(90);
                createBlastLight(position).setRotation(-90);
                createBlastLight(position);
                createBlastLight(position).setRotation(180);
                createBlastLight(position).setRotation(45);
                createBlastLight(position).setRotation(-45);
                createBlastLight(position).setRotation(135);
                createBlastLight(position).setRotation(-135);
                break;
        }


        // 2. 检查受影响的棋盘格，如果满足消除条件则加入消除动画中
        ParallelAction crossAction = new ParallelAction();
        // The real hits: line bombs run two directions, Cross four, and the default, which covers
        // any other type, one ray per Direction value. Case order in a Java switch does not change
        // which case runs.
        switch(type){
            case None:
                break;
            case Vertical:
                crossAction.addAction(createRayAction(Direction.Up,position));
                crossAction.addAction(createRayAction(Direction.Down,position));
                break;
            case Horizon:
                crossAction.addAction(createRayAction(Direction.Left,position));
                crossAction.addAction(createRayAction(Direction.Right,position));
                break;
            default:
                for(Direction d:Direction.values()){
                    crossAction.addAction(createRayAction(d,position));
                }
                break;
            case Cross:
                crossAction.addAction(createRayAction(Direction.Up,position));
                crossAction.addAction(createRayAction(Direction.Down,position));
                crossAction.addAction(createRayAction(Direction.Left,position));
                crossAction.addAction(createRayAction(Direction.Right,position));
                break;
        }



        final FruitBoard _b = this;

        // The holder runs all rays in parallel and removes itself from both pending lists when
        // they finish, so the round waits for the blast.
        holder.addAction(Actions.sequence(crossAction,new ActionCallback() {
            @Override
            public void run() {
                _b.pendingActors2.removeValue(holder,true);
                _b.pendingActors.removeValue(holder,true);
            }
        },Actions.removeActor()
        ));

        pendingActors.add(holder);
        pendingActors2.add(holder);
        this.effectLayer.addActor(holder);
    }

    /**
     * Drops actors whose actions have ended or that have left the stage, and returns true only
     * when no move animation remains.
     */
    final boolean hasValidMove() {
        for (int i = 0;i < activeActors.size;i++) {
            Actor a = activeActors.get(i);
            if (a.hasActions() && a.getParent() != null)
                continue;
            this.activeActors.removeIndex(i);
            --i;
        }
        return this.activeActors.size <= 0;
    }
    /**
     * Hits one cell as a bomb ray or item does. Outside the level or on an empty land level
     * nothing happens.
     */
    private void handleCell(Box box) {
        if (!this.grid.isInside(box, false))
            return;
        //取得指定地点的内容
        Element element = box.getElement(ElementLevel.Land);
        if (element == null)
            return;
        // A previewed element loses its highlight before it is hit.
        if (extraElements.contains(element, true)) {
            extraElements.removeValue(element, true);
            resetElement(element, false);
        }
        if (element instanceof ElementFruit) {
            ElementFruit tiledFruit = (ElementFruit) element;
            // Caged and static fruits are not collected by a hit.
            if(tiledFruit.getCage() != ElementFruit.CageType.Cage && !(tiledFruit instanceof StaticFruit))
                collectFruit(tiledFruit);

        } else if(element instanceof Crate){
            hitIceLock((Crate) element);
        } else if(element instanceof  Wall){
            killMushroom((Wall) element);
        } else if(element instanceof Boulder) {
            // A boulder breaks at once with a crush sound and effect.
            final Boulder boulder = (Boulder) element;
            AudioManager.getInstance().playSound("sound/sound.ice.crush.mp3");
            playEffect("element/shitou-posuidonghua.png", 8, 1, boulder.getBox()).setScale(1.5f);
            removeElement(boulder);
            actorMap.remove(boulder);
        }
    }
    private void hitIceLock(Crate ice){
        playEffect("element/binggan-texiao.png", 8, 1, ice.getBox()).setScale(1.5f);
        // One durability point per hit. At zero the crate goes; otherwise its actor is rebuilt so
        // the image matches the new durability.
        ice.setDurability(ice.getDurability()-1);
        if(ice.getDurability()==0)
        {
            removeElement(ice);
        }else {
            //从Actor逻辑表中剔除数据，并重新创建
            getActor(ice).remove();
            actorMap.remove(ice);
            // The rebuilt actor picks element/xiangzi-<durability>.png.
            createElementActor(ice.getBox(), ElementLevel.Land, this.bombLayer2);
        }
        AudioManager.getInstance().playSound("sound/sound_clear_lock.mp3");
    }

    private void killMushroom(Wall cabbage){
        ((MonsterActor)actorFor(cabbage)).getShadow().setVisible(false);
        AudioManager.getInstance().playSound("sound/notswap.mp3");
        // The wall leaves the model at once, while its actor is moved to effectLayer to fly up and
        // fall off the screen.
        Group cabbageActor = (Group)getActor(cabbage);
        removeElement(cabbage);
        effectLayer.addActor(cabbageActor);
        cabbageActor.setTransform(true);
        float xMove = RandomUtil.randomFloatRange(-40,40);
        cabbageActor.setOrigin(Align.center);
        cabbageActor.addAction(Actions.sequence(Actions.parallel(
                Actions.moveBy(xMove, RandomUtil.randomFloatRange(130,300), 0.5f, Interpolation.circleOut),
                Actions.rotateTo(RandomUtil.randomFloatRange(-360,360), 0.5f)),
                Actions.parallel(Actions.moveBy(xMove, -getHeight(), 0.7f, Interpolation.circleIn), Actions.sequence(Actions.delay(0.7f),Actions.fadeOut(0.3f))),Actions.removeActor()
        ));
        // The first wall knocked off suppresses the map's hint and refreshes every remaining
        // wall's face.
        if(!board.isHintSuppressed()){
            board.suppressHint(true);
            refreshWalls();
        }
        Achieves.achievement_kill_10_mushrooms.increaseAchieve(1);
        Achieves.achievement_kill_100_mushrooms.increaseAchieve(1);
        Achieves.Achievement_goodbyemushrooms.increaseAchieve(1);
    }


	/**
	 * Collects a fruit: fires its bomb, breaks its cage, vine or cover, clears the tile below it
	 * and plays the score effects.
	 * 
	 * @param fruit the fruit to collect
	 */
	final void collectFruit(ElementFruit fruit) {
		if (fruit instanceof StaticFruit)
			return;
		// A fruit already removed, or one without an actor, is ignored, so several hits on it in
		// one blast do no harm.
		if (fruit.getBox() == null || !actorMap.containsKey(fruit))
			return;
		FruitBombActor bombActor = (FruitBombActor) actorFor(fruit);
		Element element2;
		Element element;
		Actor phoneActor;
		// Points: 10 for a plain fruit, 100 for a line bomb, 200 for Cross and 400 for UnionJack.
		// The type comes from the actor, the bomb the player saw.
		int num = 10;
		boolean areAudioManagerVar = false;
		Box box = fruit.getBox();
		FrameAnimation effect2;
		FrameAnimation xixiAction = null;
		if (bombActor.getBombType() != FruitBombType.None) {
			num = 100;
			if (bombActor.getBombType() == FruitBombType.Cross)
				num = 200;
			else if (bombActor.getBombType() == FruitBombType.UnionJack)
				num = 400;
			areAudioManagerVar = true;
			explodeBomb(box, bombActor.getBombType());
		}

		// The bomb is cleared before the cage checks, so a fruit that survives a hit does not
		// explode again.
		fruit.setBombType(FruitBombType.None);
		bombActor.showNormal();
		bombActor.setBombType(fruit.getBombType());

		// A caged fruit is freed only by spending one static fruit from the link. Without one, the
		// fruit keeps its cage and stays.
		if (fruit.getCage() == ElementFruit.CageType.Cage) {
			if (bonusFruits.size == 0) {
				bombActor.resetAnimations();
				return;
			}
			bonusFruits.removeIndex(0);
			xixiAction = this.playEffect("element/suo-donghua.png", 8, 1, box);

		} else if (fruit.hasVine()) {
			// A vine is broken and the fruit stays; the next hit collects it.
			bombActor.resetAnimations();
			fruit.setCage(ElementFruit.CageType.None);
			bombActor.hideCrack();
			this.playEffect("element/zalan-posuidonghua.png", 8, 1, box);
			AudioManager.getInstance().playSound("sound/sound.magic.frozen.mp3");
			return;
		} else if (fruit.getCage() == ElementFruit.CageType.Cover) {
			bombActor.resetAnimations();
			// A cover's count is taken from the actor, which updateDestroyCounters already lowered
			// for this hit. While it is above zero the fruit stays.
			fruit.setSlot(bombActor.getCount());
			if (bombActor.getCount() > 0) {
				return;
			}
			coverFruits.removeValue(fruit, true);
			bombActor.hideSeed();
			if (levelInfo.getType() == LevelType.Destroy) {
				clearedCount++;
			}
		}

		// A booster above loses one point and goes at zero. Otherwise a floor below is cleared and
		// the base tile under it shown, which counts toward Collect goals.
		if ((element = box.getElement(ElementLevel.BaseUp)) != null) {
			if (element instanceof Booster) {
				Booster booster = (Booster) element;
				booster.setMultiplier(booster.getMultiplier() - 1);
				if (booster.getMultiplier() == 0) {
					removeElement(booster);
				}

				if (levelInfo.getType() == LevelType.Collect) {
					effect2 = this.playEffect("element/litukuai-2-posuidonghua.png", 8, 1, box);
					effect2.setScale(1.5F);
				} else {
					effect2 = this.playEffect("element/green1-posuidonghua.png", 8, 1, box);
					effect2.setScale(1.5F);
				}
			}
		} else if ((element2 = box.getElement(ElementLevel.Base)) != null && element2 instanceof Floor) {
			// Cells map to their base tile image, hidden until the floor goes.
			phoneActor = this.getActor(element2.getBox());
			phoneActor.setVisible(true);
			removeElement(element2);
			if (levelInfo.getType() == LevelType.Collect) {
				clearedCount++;
				effect2 = this.playEffect("element/litukuai-1-posuidonghua.png", 8, 1, box);
				effect2.setScale(1.5F);
			} else {
				effect2 = this.playEffect("element/green1-posuidonghua.png", 8, 1, box);
				effect2.setScale(1.5F);
			}
		}

		// A fruit of an unfinished Fruits target flies to its counter and is counted on arrival.
		// Any other fruit is counted at once.
		if (levelInfo.getType() == LevelType.Fruits && colorDone[fruit.getType() - 1]
				&& collectedByType[fruit.getType() - 1] < colorTargets[fruit.getType() - 1]) {
			// The fruit flies to its counter and is counted when it arrives.
			final Image img = UiHelper.createImage(ElementPaths.elementPath(fruit.getType()));
			// Start position is worked out in stage space for overlayLayer2.
			Vector2 position = new Vector2(bombActor.getX(), bombActor.getY());
			bombActor.getParent().localToStageCoordinates(position);

			overlayLayer2.addActor(img);
			img.setPosition(position.x, position.y);
			img.setOrigin(4);

			final int localType = fruit.getType();
			phoneActor = flowerActors[fruit.getType() - 1];
			Vector2 position1 = new Vector2(phoneActor.getX() + phoneActor.getWidth() / 2,
					phoneActor.getY() + phoneActor.getHeight() / 2);
			// The copy squashes and stretches, flies to its counter in 0.2 s, adds one to its
			// type's count, then fades and grows.
			img.addAction(Actions.sequence(
					Actions.scaleTo(1.2f, 0.80f, 0.1f),
					Actions.scaleTo(0.9f, 1.1f, 0.1f),
					Actions.scaleTo(1f, 1f, 0.05f),
					Actions.moveToAligned(position1.x, position1.y, Align.center, 0.2f), new ActionCallback() {

						@Override
						public final void run() {
							collectedByType[localType - 1]++;
							img.setOrigin(Align.center);
							pendingActors2.removeValue(img, true);
						}
					}, Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(2, 2, 0.2f)), Actions.removeActor()));

			pendingActors.add(img);
			this.pendingActors2.add(img);

			if (areAudioManagerVar) {
				AudioManager.getInstance().playSound("sound/sound.booster.removeone.mp3");
			} else {
				AudioManager.getInstance().playSound("sound/sound.step.to.line.mp3");
			}
		} else {
			this.playEffect(ElementPaths.texiaoPath(fruit.getType()), 8, 2, box);
			collectedByType[fruit.getType() - 1]++;
			if (areAudioManagerVar) {
				AudioManager.getInstance().playSound("sound/sound.booster.removeone.mp3");
			} else {
				AudioManager.getInstance().playSound("sound/sound_clear_box.mp3");
			}
		}
		// The score rises by the points above, and the matching pre-rendered label pops up.
		GameState.score += num;
		FrameBuffer mask = boardBuffer;
		if (num == 100)
			mask = bombFrame;
		else if (num == 200)
			mask = crossFrame;
		else if (num == 400)
			mask = blurBuffer;

		// Flipped vertically, as the frame buffer texture is stored upside down.
		Image box2 = new Image(new TextureRegion(mask.getColorBufferTexture(), 0, mask.getHeight(), mask.getWidth(), -mask.getHeight()));
		box2.setPosition(box.getPriority() + cellWidth / 2, box.getCost() + cellHeight / 2, Align.center);
		box2.setOrigin(Align.center);
		effectLayer.addActor(box2);

		box2.setScale(0);
		box2.addAction(Actions.sequence(Actions.scaleTo(0.5f, 1.5f, 0.15f), Actions.scaleTo(1.3F, 0.7F, 0.1f),
				Actions.scaleTo(1f, 1f, 0.05f), Actions.delay(0.2f), Actions.fadeOut(0.2f), Actions.removeActor()));
		// The lock-break effect is raised above other effects and doubled in size.
		if (xixiAction != null) {
			xixiAction.setZIndex(100);
			xixiAction.setScale(2.0f);
		}

		removeElement(fruit);
		// The cage is hidden after removal, and freeing it counts toward UnLock goals.
		if (fruit.getCage() == ElementFruit.CageType.Cage) {
			bombActor.hideLock();
			if (levelInfo.getType() == LevelType.UnLock) {
				clearedCount++;
			}
		}
	}

	/** Turns a fruit into a bomb, with a glow effect. */
	protected final void activateFruit(ElementFruit fruit) {
		Image star1 = UiHelper.createImage("element/jineng-guangxiao.png");
		this.effectLayer.addActor(star1);
		star1.setOrigin(Align.center);

		star1.addAction(Actions.sequence(Actions.delay(0.1f),
				Actions.parallel(Actions.scaleTo(6, 6, 0.5f), Actions.fadeOut(0.5f)),
				Actions.removeActor()));

		star1.setPosition(fruit.getBox().getPriority() + cellWidth / 2, fruit.getBox().getCost() + cellHeight / 2, Align.center);

		Image star = UiHelper.createImage("element/texiao-shuiguo.png");
		this.effectLayer.addActor(star);
		star.setOrigin(Align.center);

		star.addAction(Actions.sequence(
				Actions.parallel(Actions.scaleTo(6, 6, 0.5f), Actions.fadeOut(0.5f)), Actions.removeActor()));

		star.setPosition(fruit.getBox().getPriority() + cellWidth / 2, fruit.getBox().getCost() + cellHeight / 2, Align.center);

		// The inner actor pulses and glows to mark the new bomb.
		FruitBombActor bombActor = (FruitBombActor) this.actorFor((Object) fruit);

		bombActor.showGlow();
		bombActor.getFruitGroup().setOrigin(Align.center);
		bombActor.getFruitGroup().addAction(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));

		// A bomb placed by the level layout takes precedence.
		if (callback != null && callback.bombs.size > 0) {
			// The first bomb placement in the guide region for this fruit's cell sets the type.
			for (int i = 0; i < callback.bombs.size; ++i) {
				LevelLayout.BombPlacement bombSet = callback.bombs.get(i);
				if (bombSet.box == fruit.getBox()) {
					fruit.setBombType(bombSet.bombType);
					bombActor.setBombType(fruit.getBombType());
					bombActor.getArrowRoot().act(0);
					return;
				}
			}
		}

		// Otherwise the type is upgraded: none gives a random line bomb, a line bomb gives Cross,
		// and Cross or higher gives UnionJack.
		fruit.setBombType(chooseBombType(fruit.getBombType()));
		bombActor.setBombType(fruit.getBombType());
		// act(0) applies the arrow display for the new type at once.
		bombActor.getArrowRoot().act(0.0f);

		AudioManager.getInstance().playSound("sound/sound_progress_star.mp3");
	}

	/** Insert a chain of steps right after the given step. */
	private void insertActionAfter(Step step, Step step2) {
		// For example, with A followed by B, inserting X then Y after A gives A, X, Y, B: the
		// inserted chain's tail is joined to what used to follow A.
		nextAction = step.next;
		step.next = step2;
		Step fakeStep = step2.next;
		if (fakeStep == null) {
			step2.next = nextAction;
		} else {
			while (fakeStep.next != null) {
				fakeStep = fakeStep.next;
			}
			fakeStep.next = nextAction;
		}
	}

	/** Append a step to the end of the given chain. */
	private void appendActionTo(Step otherStep, Step step) {
		// Walks to the end of the chain after otherStep and attaches step there, so A, B plus C
		// gives A, B, C. Any steps already after step stay attached.
		nextAction = otherStep.next;
		if (nextAction == null) {
			otherStep.next = step;
		} else {
			while (nextAction.next != null) {
				nextAction = nextAction.next;
			}
			nextAction.next = step;
		}
	}

	/** Insert a chain of steps right after the pending action, creating the pending chain if needed. */
	private void runStep(Step animation) {
		// With no chain running, a new one is seeded as EliminateRoundStep then
		// UpdateFruitAndWaterStep, and the new steps go between them.
		if (this.pendingAction == null) {
			if (this.pendingAction != null) {
				System.out.println("Something ROOROORO!!");
			} else {
				this.pendingAction = new EliminateRoundStep(this, "ReInitStepAction > DEBUG_ELIMINATE_ROUND");
				this.appendAction(new UpdateFruitAndWaterStep(this, "ReInitStepAction > DEBUG_UPDATE_FRUIT_AND_WATER"));
			}
		}
		// The new steps go right after the running step, before anything already queued.
		nextAction = this.pendingAction.next;
		this.pendingAction.next = animation;
		Step fakeStep = animation.next;
		if (fakeStep != null) {
			while (fakeStep.next != null) {
				fakeStep = fakeStep.next;
			}
			fakeStep.next = nextAction;
		} else {
			animation.next = nextAction;
		}
	}

	/**
	 * Adds a step at the end of the pending chain. pendingAction must not be null here.
	 */
	private void appendAction(Step animation) {
		nextAction = this.pendingAction.next;
		if (nextAction == null) {
			this.pendingAction.next = animation;
		} else {
			while (nextAction.next != null) {
				nextAction = nextAction.next;
			}
			nextAction.next = animation;
		}
	}

	/**
	 * Updates the board and, once fruits and water have settled, continues the round;
	 * otherwise retries in a later step.
	 * 
	 * @param onSettle whether to queue the end-of-round steps once settled
	 */
	private void runRoundWhenSettled(final boolean onSettle) {
		// The map resolves and updates its elements first, so settled reflects the latest moves.
		this.board.resolveBoard();
		this.board.updateElements();
		if (this.board.isStarted() && this.board.isSettled()) {
			this.updateLandZOrder();
			// When settled, with onSettle set, two steps are queued: the first waits until no
			// moves are running and ends the turn, and the second waits until every butterfly is
			// gone.
			if (onSettle) {
				Step action;
				insertActionAfter(action = new Step("UpdateRoundFruitAndWater END_ UPDATE_ROUND") {
					@Override
					public final boolean act(float delta) {
						if (!hasValidMove()) {
							return false;
						}
						finishTurn();
						return true;
					}
				}, new Step("STEP_wait bombBufferActor") {
					@Override
					public final boolean act(float delta) {
						return butterflyGroups.size == 0;
					}
				});
				runStep(action);
			}
		} else {
			// Not settled yet: a spliced step waits until no moves are running and then calls this
			// again, repeating until the board settles. comboCount counts these retries.
			this.statusText = "fruit & water action not Done. T:" + this.comboCount++;
			boolean waitAction = ElementPaths.debug;
			runStep(new Step("UpdateRoundFruitAndWater") {
				@Override
				public final boolean act(float delta) {
					if (hasValidMove()) {
						runRoundWhenSettled(onSettle);
						return true;
					}
					return false;
				}
			});
		}
	}

	/** Sets the z-index of the land actors in board order, row by row. */
	final void updateLandZOrder() {
		// Z order follows row-major cell order. Rows grow downward, so fruits in lower rows draw
		// above those in higher rows.
		int index = 0;
		for (int y = 0; y < grid.getHeight(); y++) {
			for (int x = 0; x < grid.getWidth(); x++) {
				Box box = grid.boxAt(x, y);
				if (box == null || box.isLocked())
					continue;
				Element element = box.getElement(ElementLevel.Land);
				if (element == null)
					continue;
				Actor actor = getActor(element);
				if (actor != null) {
					actor.setZIndex(index++);
				}
			}
		}
	}

	/** Creates the step chain for a round update. */
	public final Step createRoundUpdate() {
		// The round waits for moves to finish, collects goals and sprouts, waits for the
		// animations, checks for a win or loss, and finally makes sure a match is still possible.
		final Step round = this.act_ElementMoveOver_And_UpdateFruitAndWater();
		insertActionAfter(round, new Step("checkCollections") {

			@Override
			public final boolean act(float delta) {
				if (controller2 != null) {
					WaterRippleGroup.isRippleHidden();
				}
				if (levelInfo.getType() == LevelType.Golden) {
					System.out.println("Check goldenCollects.");
					collectGoldenBoxes(FruitBoard.this);
				}
				int dogCount;
				// Collected sprouts count toward the watering achievements and the leaderboard,
				// the game is saved, and another settle step is spliced in since collecting moved
				// things.
				if (addTimeItems.size > 0) {
					for (Sprout it : addTimeItems) {
						collectSprout(FruitBoard.this, it);
					}
					dogCount = addTimeItems.size;
					addTimeItems.clear();
					Achieves.achievement_water_10_flowers.increaseAchieve(dogCount);
					Achieves.achievement_water_100_flowers.increaseAchieve(dogCount);
					Achieves.Achievement_water_them_all.increaseAchieve(dogCount);
					Achieves.Leaderboard_water_flowers.leaderboardIncreaseAndSubmit(dogCount);
					SaveManager.saveGame();
					runStep(act_ElementMoveOver_And_UpdateFruitAndWater());
				} else {
					updateElementVisibility();
				}
				statusText = "UpdateRound";
				updateDestroyCounters();
				return true;
			}
		});
		appendActionTo(round, createWaitEliminateAction());
		// The win or loss check runs only after every collect animation has finished.
		appendActionTo(round, new CallbackStep("UpdateRound END> checkWinEnd") {
			@Override
			public final void run() {
				System.out.println("CheckWinEnd.");
				checkGameEnd(FruitBoard.this);
			}
		});
		// Reshuffles when no match of three is left.
		appendActionTo(round, new CallbackStep("UpdateRound END> checkEliminateble") {
			@Override
			public final void run() {
				shuffleFruits(FruitBoard.this);
			}
		});
		return round;
	}

	/** Sizes the board for the level and centres the scroll pane, optionally keeping the board layer at its stage position. */
	private void layoutBoard(BoxLevel level, boolean updateScrollPosition) {
		// The board's stage position is taken before the pane changes, so it can be restored.
		Vector2 p = new Vector2(boardLayer.getX(), boardLayer.getY());
		boardLayer.getParent().localToStageCoordinates(p);
		// The content group fits the level plus the margins on both sides, and the pane is centred
		// on the board.
		contentGroup.setWidth(level.getWidth() * cellWidth + marginX * 2);
		contentGroup.setHeight(level.getHeight() * cellHeight + marginY * 2);
		this.scrollPane.setSize(contentGroup.getWidth(), contentGroup.getHeight());
		this.scrollPane.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		this.scrollPane.layout();
		// Each cell is tested by its bottom-left corner, so left and bottom reach one cell past
		// the pane, while the right and top edges do not.
		clipLeft = scrollPane.getX()-cellWidth;
		clipRight = scrollPane.getX() + scrollPane.getWidth();
		clipBottom = scrollPane.getY()-cellHeight;
		clipTop = scrollPane.getY() + scrollPane.getHeight();
		// When asked, boardLayer is put back at its old stage position, so a resize does not jump
		// the view.
		if (updateScrollPosition) {
			this.scrollPane.updateVisualScroll();
			boardLayer.getParent().stageToLocalCoordinates(p);
			boardLayer.setPosition(p.x, p.y);
		}
	}

	/** Remove an element and destroy associated actor. */
	private void removeElement(Element element) {
		// A fruit's arrow lives in overlayLayer, outside its element group, so it is removed
		// separately.
		if (element.isMovable() && element instanceof ElementFruit) {
			FruitBombActor bombActor = (FruitBombActor) actorFor(element);
			if (bombActor.getArrowRoot() != null) {
				bombActor.getArrowRoot().remove();
			}
		}
		// The model element, its actor and its map entry are removed together.
		element.remove();
		getActor(element).remove();
		actorMap.remove(element);
		// An element eaten or knocked off while it is still previewed leaves the previews too.
		extraElements.removeValue(element, true);
		adjacentLand.removeValue(element, true);
	}

	/** Get the inner actor for an element. */
	private Actor actorFor(Object element) {
		// Only valid for keys mapped by createElementActor or golden areas, which map to Groups; a
		// cell key maps to an Image and the cast does not apply.
		Actor actor = this.getActor(element);
		Array<Actor> items = ((Group) actor).getChildren();
		return items.get(0);
	}

	/** Collect all the same color fruit and place them in the full array. */
	private void collectSameFruits(ElementFruit fruit, Array<Box> array, Array<Box> full) {
		Box box = fruit.getBox();
		for (Direction it : Direction.values()) {
			// Try each direction for fruit of the same type.
			Box neighborBox = box.getNeighbor(it);
			// Only cells still in the pool are visited, and each is removed before the recursion,
			// so the fill ends and claims every cell once.
			if (array.contains(neighborBox, true)) {
				// Check to see if the type matches.
				ElementFruit neighborFruit = (ElementFruit) neighborBox.getElement(ElementLevel.Land);
				if (neighborFruit.getType() != fruit.getType()) {
					continue;
				}
				// For example, an L of three apples claims all three cells in one call and forms a
				// group of three.
				array.removeValue(neighborBox, true);
				full.add(neighborBox);
				collectSameFruits(neighborFruit, array, full);
			}
		}
	}

	/** Search the neighbouring cells for a chain of three usable cells. */
	private void collectConnectedChain(Box cell, Array<Box> cells, Array<ElementFruit> fruits, Array<Box> chain,
			int baseType) {
		// Depth-first search that stops as soon as the chain holds three cells. A dead end is
		// undone by removing the last cell, and the next direction is tried.
		for (Direction dir : Direction.values()) {
			Box neighbor = cell.getNeighbor(dir);
			if (chain.contains(neighbor, true))
				continue;
			if (!cells.contains(neighbor, true))
				continue;
			ElementFruit fruit = (ElementFruit) neighbor.getElement(ElementLevel.Land);
			// A cell that is not a stuck fruit always qualifies; a stuck fruit qualifies only when
			// its type equals baseType.
			boolean isSameFruit = !fruits.contains(fruit, true) || fruit.getType() == baseType;
			if (!isSameFruit)
				continue;
			chain.add(neighbor);
			if (chain.size >= 3)
				return;
			collectConnectedChain(neighbor, cells, fruits, chain, baseType);
			if (chain.size >= 3)
				return;
			chain.removeIndex(chain.size - 1);
		}
	}

	/** Insert a line between two fruits. */
	private void drawConnectionLine(ElementFruit fruit, ElementFruit fruit2) {
		Image guideLine;
		Box box = fruit.getBox();
		Box box2 = fruit2.getBox();
		float direction = 0;
		// Linear Connection Line
		guideLine = UiHelper.createImage("dialog/lianjiexian.png");
		guideLine.setOrigin(Align.left);
		guideLine.setPosition(box.getPriority() + cellWidth / 2, box.getCost() + cellHeight / 2, Align.left);

		// Lines live in flowerLayer above the fruits' base layers and are kept in fruitImages for
		// removal.
		this.flowerLayer.addActor(guideLine);
		this.fruitImages.add(guideLine);
		// Rows grow downward, so a smaller row is higher on screen. For example, a fruit up and to
		// the left gives 135 degrees, straight up 90, and down and to the right -45.
		if (box2.getCol() < box.getCol()) {
			if (box2.getRow() < box.getRow()) {
				direction = 135.0f;
			} else if (box2.getRow() == box.getRow()) {
				direction = 180.0f;
			} else {
				direction = -135.0f;
			}
		} else if (box2.getCol() == box.getCol()) {
			if (box2.getRow() < box.getRow()) {
				direction = 90.0f;
			} else if (box2.getRow() == box.getRow()) {
				direction = 0.0f;
			} else {
				direction = -90.0f;
			}
		} else if (box2.getRow() < box.getRow()) {
			direction = 45.0f;
		} else if (box2.getRow() == box.getRow()) {
			direction = 0;
		} else {
			direction = -45.0f;
		}
		// Diagonal lines are stretched to reach the corner cell.
		if (direction % 90 == 0) {
			guideLine.setScaleX(cellWidth / guideLine.getWidth());
		} else {
			// A diagonal line is stretched 1.4 times, close to the square root of 2, to reach the
			// corner cell's centre.
			guideLine.setScaleX(cellWidth / guideLine.getWidth() * 1.4f);
		}

		guideLine.setRotation(direction);
	}

	/**
	 * Upgrades a bomb type. None becomes Horizon when the random value is 1 and Vertical
	 * otherwise; a type before Cross in the enum becomes Cross, and Cross or later becomes
	 * UnionJack. For example, Vertical gives Cross, Cross gives UnionJack, and UnionJack stays
	 * UnionJack.
	 */
	private static FruitBombType chooseBombType(FruitBombType bombType) {
		FruitBombType newBombType;
		if (bombType == FruitBombType.None) {
			switch (RandomUtil.randomIntRange(1, 2)) {
			case 1:
				newBombType = FruitBombType.Horizon;
				break;
			default:
				newBombType = FruitBombType.Vertical;
				break;
			}
		} else {
			if (bombType.ordinal() < FruitBombType.Cross.ordinal()) {
				newBombType = FruitBombType.Cross;
			} else {
				newBombType = FruitBombType.UnionJack;
			}
		}
		return newBombType;
	}

	/**
	 * Shows on each cover fruit the count that remains after the pending matches and bombs.
	 */
	private void updateDestroyCounters() {
		// Only Destroy levels show these counts.
		if (levelInfo.getType() == LevelType.Destroy) {
			int destroyCount = connectedFruits.size;
			for (ElementFruit fruit : coverFruits) {
				FruitBombActor actor = (FruitBombActor) actorFor(fruit);
				int slot = fruit.getSlot();
				// A linked cover fruit loses one point per linked fruit. For example, slot 7 in a
				// link of 4 shows 3.
				if (connectedFruits.contains(fruit, true)) {
					slot -= destroyCount;
				}
				// The fruit holding the pending bomb loses five more, and so does a fruit inside a
				// bomb's reach. Counts below 0 are shown as 0.
				if (bombFruit == fruit && pendingBombType != FruitBombType.None) {
					slot = slot-5;
				}
				if (extraElements.contains(fruit, true)) {
					slot -= 5;
				}
				if (slot < 0)
					slot = 0;
				actor.setCount(slot);
			}
		}
	}


	/**
	 * Refreshes the face of every wall on an open cell of the current level.
	 */
	private void refreshWalls() {
		for (int row = 0; row < grid.getHeight(); row++) {
			for (int col = 0; col < grid.getWidth(); col++) {
				Box box = grid.boxAt(col, row);
				if(Element.isOpen(box)) {
					Element e = box.getElement(ElementLevel.Land);
					if (e instanceof Wall) {
						MonsterActor mon = (MonsterActor) actorFor(e);
						mon.updateFace();
					}
				}
			}
		}
	}

	/*
	 * reset the element display after highlighting
	 */
	private void resetElement(Element e, boolean newFruit) {
		// The blinking tile is stored under the inner actor, so it is looked up and removed here.
		Actor actor = actorFor(e);
		Actor currentActor = getActor(actor);
		if (currentActor != null) {
			currentActor.remove();
			actorMap.remove(actor);
		}

		if (e instanceof StaticFruit) {
			SwitchableIcon icon = (SwitchableIcon) actor;
			icon.resetIcon();

		} else if (e instanceof ElementFruit) {
			FruitBombActor bombActor = (FruitBombActor) actor;
			bombActor.getFruitGroup().clearActions();
			bombActor.getFruitGroup().setScale(1);
			// With newFruit set, the actor's bomb type is restored from the model, undoing a
			// sideways turn from the preview. With newFruit false, the shown type is kept.
			if (newFruit) {
				bombActor.setBombType(((ElementFruit) e).getBombType());
			}
		} else if (e instanceof Crate) {
			actor.clearActions();
			actor.setScale(1);
		} else if (e instanceof Wall) {
			actor.clearActions();
			actor.setScale(1);
		} else if (e instanceof Boulder) {
			actor.clearActions();
			actor.setScale(1);
		}
	}

	/*
	 * right now, just scale the element
	 */
	private void removeFromBoard(Element e) {
		Actor actor = actorFor(e);
		actor.setOrigin(Align.center);
		// An endless pulse between scale 1.0 and 1.1, once per second. A fruit pulses only its
		// fruit group, so its arrow and lock stay still.
		RepeatAction ac = Actions.repeat(-1, Actions.sequence(
				Actions.scaleTo(1.1f, 1.1f, 0.5f),
				Actions.scaleTo(1f, 1f, 0.5f)));
		if (e instanceof StaticFruit) { System.out.println("ElementKey in func[addEliminateAction] something wrrong.");

		} else if (e instanceof ElementFruit) {
			FruitBombActor bombActor = (FruitBombActor) actor;
			bombActor.getFruitGroup().setOrigin(Align.center);
			bombActor.getFruitGroup().addAction(ac);
		} else if (e instanceof Crate) {
			actor.addAction(ac);
		} else if (e instanceof Wall) {
			actor.addAction(ac);
		} else if (e instanceof Boulder) {
			actor.addAction(ac);
		}
	}

	// highlights the cells along the directions of the given bomb type
	private void explodeBomb2(Box boxy, FruitBombType type) {
		// This is a preview: reached elements join extraElements and blink, and nothing is
		// removed.
		if (type == FruitBombType.None) {
			return;
		}
		switch (type) {
		case Horizon:
			moveElement(Direction.Left, boxy);
			moveElement(Direction.Right, boxy);
			break;
		case Vertical:
			moveElement(Direction.Up, boxy);
			moveElement(Direction.Down, boxy);
			break;
		case Cross:
			moveElement(Direction.Left, boxy);
			moveElement(Direction.Right, boxy);
			moveElement(Direction.Up, boxy);
			moveElement(Direction.Down, boxy);
			break;
		// UnionJack previews every Direction value.
		case UnionJack:
			for (Direction offset : Direction.values()) {
				moveElement(offset, boxy);
			}
			break;
		default:
			break;
		}
	}

	private void highlightElement(Element element, Direction direction) {
		// Each element is highlighted once. This also ends the recursion when two bomb fruits
		// reach each other.
		if (extraElements.contains(element, true)) {
			return; // hightlighted.
		} else {
			removeFromBoard(element);
			extraElements.add(element);
		}

		// The highlight tile depends on the level type, the same way as the base tiles.
		Image tile; 
		if(animating){
			tile = UiHelper.createImage("element/jinengtishi-di.png");
		}else{
			tile = UiHelper.createImage("element/tileSelect.png");
		}
		
		blockLayer.addActor(tile);
		Box box = element.getBox();
		tile.setSize(cellWidth, cellHeight);
		tile.setPosition(box.getPriority(), box.getCost());
		// The tile is stored under the element's inner actor, where resetElement finds it.
		putActor(actorFor(element), tile);

		{
			RepeatAction repeatAction = Actions.repeat(-1, Actions.sequence(
					Actions.fadeOut(0.4f),
					Actions.fadeIn(0.4f)));
			tile.addAction(repeatAction);
		}

		// A bomb fruit inside the reach previews its own bomb in turn, with any sideways turn
		// applied first.
		if (element instanceof ElementFruit) {
			ElementFruit eFruit = (ElementFruit) element;
			if (eFruit.getBombType() != FruitBombType.None) {
				FruitBombActor bombActor = (FruitBombActor) actorFor(eFruit);
				if (eFruit.getBombType().ordinal() < FruitBombType.Cross
						.ordinal()) {
					// a line bomb reached along its own axis turns across it
					if ((direction == Direction.Down || direction == Direction.Up)
							&& eFruit.getBombType() == FruitBombType.Vertical) {
						bombActor.setBombType(FruitBombType.Horizon);

					} else if ((direction == Direction.Left || direction == Direction.Right)
							&& eFruit.getBombType() == FruitBombType.Horizon) {
						bombActor.setBombType(FruitBombType.Vertical);
					}
				}

				this.explodeBomb2(box, bombActor.getBombType());
			}
		}
	}

	private void moveElement( Direction direction, Box eBox) {
		// Walks up to grid.ringDistance(eBox) cells outward. Empty cells, already highlighted
		// elements, linked fruits, caged fruits and previewed crates or walls are skipped, and
		// nothing stops the walk early.
		int limit = this.grid.ringDistance(eBox);
		for (int k = 1; k <= limit; k++) {
			Box subBox = eBox.getNeighbor(direction, k);
			if (this.grid.isInside(subBox, false)) {
				Element subElement = subBox.getElement(ElementLevel.Land);
				if (subElement == null)
					continue;
				if (extraElements.contains(subElement, true)) {
					continue;
				} else if (subElement instanceof ElementFruit
						&& !(subElement instanceof StaticFruit)) {
					if (!connectedFruits.contains((ElementFruit) subElement,
							true)
							&& ((ElementFruit) subElement).getCage() != ElementFruit.CageType.Cage) {
						highlightElement(subElement, direction);
					}
				} else if (subElement instanceof Crate
						|| subElement instanceof Wall
						|| subElement instanceof Boulder) {
					// connected with main-element, will not be highlighted
					if (!adjacentLand.contains(subElement, true)) {
						highlightElement(subElement, direction);
					}
				}
			}
		}
	}

	@Override
	protected final void setParent(Group parent) {
		super.setParent(parent);
		
		// The map tiles are freed once the board leaves its parent.
		if(parent == null) {
			System.out.println("Dispose FBO..");
			if (frameBuffers.size > 0) {
				for (FrameBuffer fbo : frameBuffers) {
					fbo.dispose();
				}
				frameBuffers.clear();
			}
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		if (frameBuffers.size > 0) {
			for (FrameBuffer fbo : frameBuffers) {
				fbo.dispose();
			}
			frameBuffers.clear();
		}
		super.finalize();
	}

	final void clearHighlights() {
		this.blockLayer.clear();
		// Every preview goes back to its model state, including its bomb type.
		for (Element e : extraElements) {
			resetElement(e, true);
		}
		extraElements.clear();
	}

	private void updateElementVisibility() {
		for (int row = 0; row < board.getHeight(); row++) {
			for (int col = 0; col < board.getWidth(); col++) {
				Box box = board.getCell(col, row);
				if (box == null || box.isLocked())
					continue;
				// A cell is hidden when its bottom-left corner lies outside the clip bounds in
				// stage space. For example, with clipLeft -40, a cell at x = -50 is hidden and one
				// at x = -30 is shown.
				this.dragPoint.set(box.getPriority(), box.getCost());
				this.effectLayer.localToStageCoordinates(this.dragPoint);
				if (this.dragPoint.x < this.clipLeft
						|| this.dragPoint.x > this.clipRight
						|| this.dragPoint.y < this.clipBottom
						|| this.dragPoint.y > this.clipTop) {
					setElementVisible(box, false);
				} else {
					setElementVisible(box, true);
				}
			}
		}
	}

	private void setElementVisible(Box box, boolean visible) {
		Element e = box.getElement(ElementLevel.Land);
		if (e == null)
			return;
		Actor a = getActor(e);
		// Visibility is changed only when it differs, and the fruit's separate arrow follows it.
		if (a.isVisible() != visible) {
			a.setVisible(visible);

			if (e.isMovable() && e instanceof ElementFruit) {
				Actor pholder = ((FruitBombActor) this.actorFor(e))
						.getArrowRoot();
				pholder.setVisible(visible);
			}
		}
	}

	/*
	 * Step that finishes once all pending actor and group actions are done.
	 */
	public final Step act_ElementMoveOver_And_UpdateFruitAndWater() {
		return new Step("FruitMoveOver And ActionUpdateFruitAndWater") {
			@Override
			public final boolean act(float delta) {
				// Waits until no moves, pending effects or butterflies remain, then resets the
				// retry count and settles the board without the end-of-turn steps.
				if (!hasValidMove() || pendingActors2.size > 0
						|| butterflyGroups.size > 0)
					return false;
				resetChainIndex(FruitBoard.this, 0);
				runRoundWhenSettled(false);
				return true;
			}
		};
	}


	/** Ends the turn once the round has settled: the next conveyor move may queue its delay again. */
	final void finishTurn() {
		conveyorStarted = false;
	}

	/** Keeps touch off the board while the win loop or the butterflies run. */
	final void lockAnimation() {
		UiHelper.disableTouch((Actor) boardLayer);
	}

	/** Stops play before the result or continue dialog: the selection is dropped and the hint hidden. */
	final void endGame() {
		clearSelection();
		showHint(false);
	}

	/** Resumes play after the extra moves: the idle time and the hint start again. */
	final void resume() {
		resetIdle(this);
	}

	final void showHint(boolean visible) {
		hintLabel.setVisible(visible);
	}

	/**
	 * Drags an item icon from its slot onto the board. While dragging it previews the item's
	 * reach, and on release it uses the item on the cell under the icon.
	 */
	final class BoardInputListener extends InputListener {
		/** The board this listener belongs to, for the item steps built on it. */
		final FruitBoard outer = FruitBoard.this;
		/**
		 * The slot frame that received the touch; drag coordinates are relative to it.
		 */
		private Actor dragActor;
		/**
		 * Item id, which is the slot number plus one. ItemType.values()[itemId - 1] is the slot's
		 * item.
		 */
		private int itemId;
		/**
		 * The slot's icon, which follows the finger and returns to its slot on release.
		 */
		private Image dragImage;
		/**
		 * Cell under the dragged icon, or null. touchUp applies the item to it.
		 */
		Box hoverCell;
		/**
		 * Last cell previewed, so the preview is rebuilt only when the hovered cell changes.
		 */
		private Box lastCell;

		private float startX, startY, offsetX, offsetY;
		/**
		 * The icon and the target point sit 60 px above the finger, so the finger does not hide
		 * the cell.
		 */
		private float dragOffsetY = 60f;
		private Vector2 tmpPoint = new Vector2();

		public BoardInputListener (Actor actor, int item) {
			super();
			dragActor = actor;
			this.itemId = item;
			this.dragImage = iconImages[item - 2];

			startX = dragImage.getX();
			startY = dragImage.getY();

			// Offsets that keep the icon at the same place relative to the finger, plus the 60 px
			// lift.
			offsetX = -dragActor.getWidth() / 2 + dragImage.getX() + 5;
			offsetY = -dragActor.getHeight() / 2 + dragImage.getY() - 10 + dragOffsetY;
		}

		/** Finds the board cell under the dragged icon, or null when it is outside the board. */
		private void updateHoverCell (float x, float y) {
			// The lifted point is turned into boardLayer coordinates, where cells start at the
			// origin.
			tmpPoint.set(x, y + dragOffsetY);
			dragActor.localToStageCoordinates(tmpPoint);
			boardLayer.stageToLocalCoordinates(tmpPoint);

			// Negative coordinates are refused first, because the int cast truncates toward zero
			// and would map x = -30 into column 0.
			if (tmpPoint.x < 0 || tmpPoint.y < 0) {
				hoverCell = null;
				return;
			}

			int i1 = (int)tmpPoint.x / cellWidth;
			// Rows count from the top. For example, on a 10-row map y = 130 gives 130 / 80 = 1, so
			// row 10 - 1 - 1 = 8.
			int j1 = board.getHeight() - (int)tmpPoint.y / cellHeight - 1;
			hoverCell = board.getCell(i1, j1);
		}

		private void showFlyingScore () {
			final GlyphLabel label = new GlyphLabel();
			// Glyphs '0' to '5' for the countdown from 5.
			for (char c = '0'; c <= '5'; ++c) {
				label.addGlyph(c, UiHelper.loadRegion(
					GameUtils.format("dialog/%c.png", new Object[] {Character.valueOf(c)})));
			}
			label.setText("5");
			label.setAlignment(Align.center);
			overlayLayer2.addActor(label);

			float centerX = (dragImage.getX() + dragImage.getWidth() / 2);
			float centerY = (dragImage.getY() + dragImage.getHeight() / 2);
			label.setPosition(centerX, centerY, Align.center);
			label.setUserObject(5);
			// Counts the label down from 5 to 0 in 0.1 s steps with a sound each time, using the
			// user object as the counter, then fades it.
			Action action = Actions.sequence(Actions.delay(0.1f), Actions.repeat(5, Actions.sequence(new ActionCallback() {
				@Override
				public final void run () {
					int value = (Integer)label.getUserObject() - 1;
					label.setUserObject(value);
					label.setText(String.valueOf(value));
					AudioManager.getInstance().playSound("sound/sound.flytopbar.mp3");
				}
			}, Actions.delay(0.1f))), Actions.fadeOut(0.2f), Actions.removeActor());
			label.addAction(action);

			// Keeps the board busy while the counter runs.
			pendingActors.add(label);

			// Each of the five "1" labels is started 0.1 s after the previous one. Each adds one
			// to GameState.stageCount when it reaches the moves label, so the total rises by 5 one step
			// at a time.
			for (int i = 0; i < 5; ++i) {
				GlyphLabel label2 = new GlyphLabel();
				for (char c = '1'; c <= '1'; ++c) {
					label2.addGlyph(c, UiHelper.loadRegion(
						GameUtils.format("dialog/%c.png", new Object[] {Character.valueOf(c)})));
				}
				label2.setText("1");
				label2.setAlignment(Align.center);
				overlayLayer2.addActor(label2);
				label2.setPosition(centerX, centerY, Align.center);
				label2.setOrigin(Align.center);
				label2.setScale(2.0f);
				label2.getColor().a = 0f;
				action = Actions.sequence(Actions.delay(i * 0.1f),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.1f), Actions.fadeIn(0.1f), Actions.moveBy(-50f, 50f, 0.1f)),
					Actions.moveToAligned(movesLabel.getX() + movesLabel.getWidth() / 2, movesLabel.getY() + movesLabel.getHeight() / 2, Align.center, 0.2f),
					new ActionCallback() {
						@Override
						public final void run () {
							GameState.stageCount++;
						}
					}, Actions.parallel(Actions.scaleTo(2.0f, 2.0f, 0.2f), Actions.fadeOut(0.2f)),
					Actions.removeActor());
				label2.addAction(action);
			}
		}

		@Override
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			// Only the first pointer and button work, and not while the board is locked or busy.
			if (!UiHelper.isBothZero(pointer, button) || locked || animating2) {
				return false;
			}
			// Without a guide step, an item with no stock opens the shop panel. A StepHand with
			// stock is used at once for five moves, with no drag.
			if (callback == null) {
				int itemCount = SaveManager.getDataSlot(itemId).getIntValue();
				if (itemCount <= 0) {
					itemInfoPanel.setItem(ItemType.values()[itemId - 1]);
					itemInfoPanel.open();

					purchaseDialog.setVisible(true);
					purchaseDialog.refresh();
					return false;
				} else if (ItemType.values()[itemId - 1] == ItemType.StepHand) {
					SaveManager.getDataSlot(itemId).decreaseValue(1);
					AdHelper.useItem(itemId);
					showFlyingScore();
					return false;
				}
			} else if (ItemType.values()[itemId - 1] == ItemType.StepHand) {
				// In a guide step, tapping StepHand ends the step and grants the moves without
				// using stock.
				deselectAll();
				showFlyingScore();
				return false;
			}
			// Other items start a drag. Returning true makes scene2d send this touch's drag and
			// release here.
			dragImage.setPosition(offsetX + x, offsetY + y);
			updateHoverCell(x, y);

			return true;
		}

		/**
		 * A cell can be targeted when it exists, is open, and holds a movable land element that is
		 * not a caged fruit.
		 */
		private static boolean isRemovable (Box cell) {
			if (cell == null) {
				return false;
			}
			Element element = cell.getElement(ElementLevel.Land);
			if (cell.isLocked() || element == null) {
				return false;
			}
			if (!element.isMovable()) {
				return false;
			}
			if (element instanceof ElementFruit) {
				if (((ElementFruit)element).getCage() == ElementFruit.CageType.Cage) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		}

		@Override
		public void touchDragged (InputEvent event, float x, float y, int pointer) {
			if (UiHelper.isZero(pointer)) {
				dragImage.setPosition(offsetX + x, offsetY + y);
				updateHoverCell(x, y);

				// The preview is rebuilt only when the hovered cell changes. Cells outside the
				// level clear it.
				if (lastCell != hoverCell) {
					clearHighlights();
					lastCell = hoverCell;
					if (hoverCell == null || !grid.isInside(hoverCell, true)) {
						lastCell = hoverCell = null;
						return;
					}
					Element element = hoverCell.getElement(ElementLevel.Land);
					// Shovel targets one removable cell, and refuses any other.
					if (itemId == ItemType.Shovel.getItemId()) {
						if (!isRemovable(hoverCell)) {
							lastCell = hoverCell = null;
							return;
						}
						highlightElement(element, null);
					} else if (itemId == ItemType.Saw.getItemId()) {
						// Saw previews the hovered cell and its whole column; Hammer below does
						// the same for the row.
						if (isRemovable(hoverCell)) {
							highlightElement(element, null);
						}
						moveElement(Direction.Up, hoverCell);
						moveElement(Direction.Down, hoverCell);
						// When nothing falls in the reach, the hover is cleared, so releasing
						// returns the icon without using the item.
						if (extraElements.size == 0) {
							lastCell = null;
							hoverCell = null;
							return;
						}
					} else if (itemId == ItemType.Hammer.getItemId()) {
						if (isRemovable(hoverCell)) {
							highlightElement(element, null);
						}
						moveElement(Direction.Left, hoverCell);
						moveElement(Direction.Right, hoverCell);
						if (extraElements.size == 0) {
							lastCell = null;
							hoverCell = null;
							return;
						}
					} else if (itemId == ItemType.Bomb.getItemId()) {
						if (isRemovable(hoverCell)) {
							highlightElement(element, null);
						}
						// Bomb previews the hovered cell and each removable neighbour in every
						// Direction value.
						for (Direction direction : Direction.values()) {
							Box cell2 = hoverCell.getNeighbor(direction);
							if (isRemovable(cell2)) {
								Element element2 = cell2.getElement(ElementLevel.Land);
								highlightElement(element2, null);
							}
						}
						if (extraElements.size == 0) {
							lastCell = null;
							hoverCell = null;
							return;
						}
					} else {
						return;
					}
					// Cover counts show the hits this item would make.
					updateDestroyCounters();
				}

			}
		}

		@Override
		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			if (!UiHelper.isBothZero(pointer, button)) {
				return;
			}
			// Released off the board, the icon goes back and nothing is used.
			if (hoverCell == null) {
				dragImage.setPosition(startX, startY);
				return;
			} else if (callback == null) {
				// Without a guide step, one item is taken from stock.
				SaveManager.getDataSlot(itemId).decreaseValue(1);
			} else {
				// In a guide step, only the last cage cell accepts the item, and the step then
				// ends.
				if (hoverCell != callback.cages.get(callback.cages.size - 1)) {
					dragImage.setPosition(startX, startY);
					return;
				}
				deselectAll();
			}
			AdHelper.useItem(itemId);

			// Each item plays its animation. The step objects inside it hit the cells, and a Wait
			// step followed by a full round update is spliced in after the running step.
			if (itemId == ItemType.Shovel.getItemId()) {
				Image img = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Shovel));
				effectLayer.addActor(img);
				img.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img.setOrigin(Align.center);
				pendingActors.add(img);

				// The shovel lifts, strikes in two steps, then fades.
				Action action = Actions.sequence(
					Actions.moveBy(100f, 100f, 0.4f, Interpolation.circleOut),
					new ShovelFirstStep(this),
					Actions.moveBy(-80f, -80f, 0.4f, Interpolation.circleIn),
					new ShovelSecondStep(this),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img.addAction(action);

				WaitShovelAction action2 = new WaitShovelAction(this, "Wait Shovel Action", img);
				insertActionAfter(action2, createRoundUpdate());
				runStep(action2);
			} else if (itemId == ItemType.Saw.getItemId()) {
				Image img1 = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Saw));
				Image img2 = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Saw));

				effectLayer.addActor(img1);
				effectLayer.addActor(img2);

				img1.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img1.setOrigin(Align.center);

				img2.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img2.setOrigin(Align.center);
				// Two saws fly in from above and below, sweeping 400 px along the column in 0.1 s,
				// with a vertical flash at 0.4 s.
				img2.setScale(-1f);
				img1.moveBy(-30f, 200f);
				img2.moveBy(30f, -200f);

				img1.getColor().a = 0f;
				img2.getColor().a = 0f;

				Image img3 = UiHelper.createImage("element/texiao-shuiguo.png");
				img3.setOrigin(Align.center);
				img3.getColor().a = 0f;
				effectLayer.addActor(img3);
				img3.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);

				img3.addAction(Actions.sequence(Actions.delay(0.4f), Actions.parallel(Actions.scaleTo(0.04f, 5, 0.1f), Actions.fadeIn(0.1f)),
					Actions.fadeOut(0.4f), Actions.removeActor()));

				Action action = Actions.sequence(
					Actions.fadeIn(0.4f),
					new SawStepOne(this),
					Actions.moveBy(0f, -400f, 0.1f),
					Actions.delay(0.4f),
					new SawStepTwo(this),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img1.addAction(action);

				action = Actions.sequence(
					Actions.fadeIn(0.4f),
					Actions.moveBy(0f, 400f, 0.1f),
					Actions.delay(0.4f),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img2.addAction(action);

				WaitSawAction action2 = new WaitSawAction(this, "Wait Saw Action", img1);
				insertActionAfter(action2, createRoundUpdate());
				runStep(action2);

			} else if (itemId == ItemType.Hammer.getItemId()) {
				Image img1 = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Hammer));
				Image img2 = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Hammer));

				effectLayer.addActor(img1);
				effectLayer.addActor(img2);

				img1.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img1.setOrigin(Align.center);

				img2.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img2.setOrigin(Align.center);
				// Two hammers come in from the sides and sweep 400 px along the row, with a
				// horizontal flash at 0.4 s.
				img2.setScaleX(-1f);
				img1.moveBy(200f, -10f);
				img2.moveBy(-200f, 10f);

				img1.getColor().a = 0f;
				img2.getColor().a = 0f;

				Image img3 = UiHelper.createImage("element/texiao-shuiguo.png");
				img3.setOrigin(Align.center);
				img3.getColor().a = 0f;
				effectLayer.addActor(img3);
				img3.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);

				img3.addAction(Actions.sequence(Actions.delay(0.4f), Actions.parallel(Actions.scaleTo(5f, 0.04f, 0.1f), Actions.fadeIn(0.1f)),
					Actions.fadeOut(0.4f), Actions.removeActor()));

				Action action = Actions.sequence(
					Actions.fadeIn(0.4f),
					Actions.moveBy(-400f, 0f, 0.1f),
					new HammerStepOne(this),
					Actions.delay(0.4f),
					new HammerStepTwo(this),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img1.addAction(action);

				action = Actions.sequence(
					Actions.fadeIn(0.4f),
					Actions.moveBy(400f, 0f, 0.1f),
					Actions.delay(0.4f),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img2.addAction(action);

				WaitHammerAction action2 = new WaitHammerAction(this, "Wait Hammer Action", img1);
				insertActionAfter(action2, createRoundUpdate());
				runStep(action2);
			} else if (itemId == ItemType.Bomb.getItemId()) {
				Image img = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Bomb));
				effectLayer.addActor(img);
				img.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img.setOrigin(Align.center);
				pendingActors.add(img);

				// The bomb pulses red faster and faster, in steps from 0.08 s down to 0.01 s,
				// before BombStep goes off.
				Action action = Actions.sequence(
					Actions.scaleTo(1.1f, 1.1f, 0.1f),
					Actions.scaleTo(1.0f, 1.0f, 0.08f),
					Actions.parallel(Actions.scaleTo(1.1f, 1.1f, 0.08f), Actions.color(Color.RED, 0.08f)),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.05f), Actions.color(Color.WHITE, 0.05f)),
					Actions.parallel(Actions.scaleTo(1.12f, 1.12f, 0.04f), Actions.color(Color.RED, 0.04f)),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.03f), Actions.color(Color.WHITE, 0.03f)),
					Actions.parallel(Actions.scaleTo(1.14f, 1.14f, 0.02f), Actions.color(Color.RED, 0.02f)),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.02f), Actions.color(Color.WHITE, 0.02f)),
					Actions.parallel(Actions.scaleTo(1.16f, 1.16f, 0.01f), Actions.color(Color.RED, 0.01f)),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.01f), Actions.color(Color.WHITE, 0.01f)),
					Actions.parallel(Actions.scaleTo(1.2f, 1.2f, 0.02f), Actions.color(Color.RED, 0.02f)),
					new BombStep(this),
					Actions.removeActor());
				img.addAction(action);

				WaitBombAction action2 = new WaitBombAction(this, "Wait Bomb Action", img);
				insertActionAfter(action2, createRoundUpdate());
				runStep(action2);
			} else if (itemId == ItemType.StepHand.getItemId()) {

			}

			// The icon returns to its slot after the item is used.
			dragImage.setPosition(startX, startY);
		}
	}
}
