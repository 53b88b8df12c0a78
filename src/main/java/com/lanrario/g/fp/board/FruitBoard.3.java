package com.lanrario.g.fp.board;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.DataConstants;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.action.DelayStep;
import com.lanrario.g.fp.data.action.Step;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.Blossom;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.Plain;
import com.lanrario.fruitparty.data.element.ts.Sprout;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.fruitparty.data.element.ts.Vine;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.g.fp.dialog.PauseDialog;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SceneTransitions;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.callback.PairHandler;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

import java.util.HashMap;
import java.util.Map;

public final class FruitBoard extends Group {
    boolean conveyorStarted;

    Step pendingAction;

    boolean animating;

    int cellWidth;

    Group boardLayer;
    Group baseLayer;
    Group effectLayer;
    Group overlayLayer2;

    Map<Object, Actor> actorMap;
    Array<Actor> pendingActors2;
    Array<Actor> activeActors;
    Array<Box> changedCells;

    private Array<ElementFruit> connectedFruits;

    LevelMap board;
    BoxLevel grid;
    WaterRippleGroup controller2;
    LevelConfig levelInfo;
    LevelLayout.Region callback;
    PauseDialog hud;

    Array<Box> boardElements;

    private Array<Sprout> addTimeItems;
    private boolean inputEnabled;
    private float fitScale;
    ObjectCallback<InputEvent> eventHandler;
    private boolean animating2;

    int marginX;
    int marginY;
    private ObjectCallback<Vine> elementCollectHandler;
    private PairHandler<ElementFruit, Array<Box>> fruitPathListener;
    private ObjectCallback<Sprout> itemCollectHandler;
    private ObjectCallback<Blossom> bonusHandler;
    Element[] neighbors;
    private ObjectCallback<Box> cellAddedEvents;
    private ObjectCallback<Box> bombHandler;
    private PairHandler<ElementFruit, Integer> fruitCountHandler;
    private ObjectCallback<Box> cellSelectEvents;
    Array<Box> cellsToClear;
    int comboCount2;
    private Array<Array<Box>> cellGroups;
    private InputListener touchListener;
    private Vector2 dragPoint;

    // ==================== FBO buffers ====================
    private FrameBuffer boardBuffer;
    private FrameBuffer bombFrame;
    private FrameBuffer crossFrame;
    private FrameBuffer blurBuffer;
    private Label hintLabel;

    // Collects groups of three or more connected fruits; if there are none, tries to
    // rearrange the fruits so that one exists, or reports that no reset is possible.
    static void shuffleFruits(FruitBoard fruitBoard) {
        // Groups are rebuilt from scratch on every call, so a group from an earlier board state is
        // never reused.
        fruitBoard.cellGroups.clear();
        Array<Box> fruitCells = new Array<>();
        for (Box box : fruitBoard.boardElements) {
            Element element = box.getElement(ElementLevel.Land);
            if (element != null && element instanceof ElementFruit) {
                fruitCells.add(box);
            }
        }
        // Each pass takes one fruit as a seed and gathers its connected fruits into a group; only
        // groups of three or more count as clearable.
        while (fruitCells.size != 0) {
            Box box = fruitCells.removeIndex(0);
            Element element = box.getElement(ElementLevel.Land);
            Array<Box> group = new Array<>();
            group.add(box);
            fruitBoard.collectConnected((ElementFruit) element, fruitCells, group);
            if (group.size > 2) {
                fruitBoard.cellGroups.add(group);
            }
        }
        if (fruitBoard.cellGroups.size == 0) {
            // Nothing on the board can be cleared, so the notice is shown and the fallback
            // rearrangement below is tried.
            Label label = android.support.graphics.drawable.c.a.h();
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
            for (Box box : fruitBoard.boardElements) {
                Element element = box.getElement(ElementLevel.Land);
                if (element != null && element instanceof ElementFruit) {
                    ElementFruit fruit = (ElementFruit) element;
                    // Only movable, uncaged fruits may be moved; every other fruit stays in place
                    // and is treated as stuck.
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
            // Kept as a full copy because pendingCells is consumed by the grouping loop, while
            // stuck fruits below still need every free cell.
            Array<Box> allFreeCells = new Array<>(pendingCells);
            for (int index = 0; index < pendingCells.size; index = 1) {
                Box box = pendingCells.get(index);
                Array<Box> group = new Array<>();
                group.add(box);
                fruitBoard.collectGroup(box, pendingCells, stuckFruits, group, 0);
                if (group.size > 2) {
                    freeGroups.add(group);
                }
                for (Box member : group) {
                    pendingCells.removeValue(member, true);
                }
            }
            // A stuck fruit can only anchor a group if at least one free fruit of its type exists
            // to move next to it; otherwise it is dropped and the index steps back over the
            // removal.
            for (int index = 0; index < stuckFruits.size; index++) {
                ElementFruit fruit = stuckFruits.get(index);
                if (fruitsByType[fruit.getType() - 1].size == 0) {
                    stuckFruits.removeValue(fruit, true);
                    index--;
                } else {
                    Array<Box> group = new Array<>();
                    group.add(fruit.getBox());
                    fruitBoard.collectGroup(fruit.getBox(), allFreeCells, stuckFruits, group, fruit.getType());
                    if (group.size > 2) {
                        ElementFruit second = (ElementFruit) group.get(1).getElement(ElementLevel.Land);
                        ElementFruit third = (ElementFruit) group.get(2).getElement(ElementLevel.Land);
                        // Counts the free fruits of the anchor's type that must be moved in: two
                        // by default, one fewer for each of the second and third cells that
                        // already hold a stuck fruit. With a free second cell and a stuck third
                        // cell, needed is 1.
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
                    // Members of a tried group are removed from the stuck list so they cannot
                    // anchor another group, and the index is reset because the removals shift the
                    // list.
                    for (Box member : group) {
                        Element element = member.getElement(ElementLevel.Land);
                        if (element != null && element instanceof ElementFruit) {
                            stuckFruits.removeValue((ElementFruit) element, true);
                        }
                    }
                    index = 0;
                }
            }
            boolean resetFailed;
            pickGroup:
            {
                // Nothing is rearranged unless at least one free group exists; a group built
                // around a stuck fruit is then preferred over a free group.
                if (freeGroups.size > 0) {
                    if (stuckGroups.size > 0) {
                        Array<Box> group = stuckGroups.get(RandomUtil.randomInt(stuckGroups.size));
                        ElementFruit first = (ElementFruit) group.get(0).getElement(ElementLevel.Land);
                        Array<ElementFruit> candidates = fruitsByType[first.getType() - 1];
                        ElementFruit second = (ElementFruit) group.get(1).getElement(ElementLevel.Land);
                        // Swaps a random free fruit of the anchor's type into the second cell. The
                        // box is read before the first placeElement because that call moves the
                        // fruit.
                        if (second == null || second.getType() != first.getType()) {
                            // Removing the candidate ensures the same fruit cannot also be chosen
                            // for the third cell.
                            Element replacement = candidates.removeIndex(RandomUtil.randomInt(candidates.size));
                            Box secondBox = second.getBox();
                            placeElement(second, replacement.getBox());
                            placeElement(replacement, secondBox);
                        }
                        ElementFruit third = (ElementFruit) group.get(2).getElement(ElementLevel.Land);
                        if (third == null || third.getType() != first.getType()) {
                            Element replacement = candidates.removeIndex(RandomUtil.randomInt(candidates.size));
                            Box thirdBox = third.getBox();
                            placeElement(third, replacement.getBox());
                            placeElement(replacement, thirdBox);
                        }
                        resetFailed = false;
                    } else {
                        Array<Box> group = freeGroups.get(RandomUtil.randomInt(freeGroups.size));
                        // Uses the first fruit type that has at least three free fruits and fills
                        // every cell of the chosen group with that type by swapping.
                        for (int type = 0; type < 6; type++) {
                            Array<ElementFruit> candidates = fruitsByType[type];
                            if (candidates.size >= 3) {
                                for (int cellIndex = 0; cellIndex < group.size; cellIndex++) {
                                    Box cell = group.get(cellIndex);
                                    Element replacement = candidates.removeIndex(RandomUtil.randomInt(candidates.size));
                                    Box replacementBox = replacement.getBox();
                                    placeElement(cell.getElement(ElementLevel.Land), replacementBox);
                                    placeElement(replacement, cell);
                                }
                                resetFailed = false;
                                break pickGroup;
                            }
                        }
                        // No type has three free fruits, so the free group cannot be turned into a
                        // match.
                        resetFailed = true;
                    }
                } else {
                    resetFailed = true;
                }
            }
            if (resetFailed) {
                Label failLabel = android.support.graphics.drawable.c.a.h();
                failLabel.setAlignment(1);
                failLabel.setText("And could not be reset!");
                failLabel.setColor(0.8117647f, 0.3647059f, 0.21960784f, 1.0f);
                fruitBoard.overlayLayer2.addActor(failLabel);
                failLabel.setPosition(fruitBoard.getWidth() / 2.0f, fruitBoard.getHeight() / 2.0f - 100.0f, 1);
                // Set before the label's 2 s delay so act() has a step to hold on until
                // ResetFailedAction runs.
                fruitBoard.pendingAction = new PauseStep(fruitBoard, "PAUSE STEP.");
                failLabel.addAction(Actions.sequence(Actions.delay(2.0f), new ResetFailedAction(fruitBoard),
                        Actions.removeActor()));
            } else {
                // shake the fruits around the board centre, then send each one to its new cell
                Vector2 center = new Vector2(fruitBoard.getWidth() / 2.0f - fruitBoard.cellWidth / 2,
                        fruitBoard.getHeight() / 2.0f);
                fruitBoard.effectLayer.stageToLocalCoordinates(center);
                for (int cellIndex = 0; cellIndex < movableCells.size; cellIndex++) {
                    Box cell = movableCells.get(cellIndex);
                    Actor actor = fruitBoard.getActor(cell.getElement(ElementLevel.Land));
                    if (actor == null) {
                        System.out.println("BOX{" + cell + "} landElem actor isNull[" + cell.getElement(ElementLevel.Land) + "]");
                    }
                    // Fruits are reparented to effectLayer so they can fly across the board while
                    // they shake.
                    fruitBoard.effectLayer.addActor(actor);
                    float offsetX = RandomUtil.randomFloatRange(-80.0f, 80.0f);
                    float offsetY = RandomUtil.randomFloatRange(-80.0f, 80.0f);
                    // Timing: 0.2 s to a point within ±40 of the centre (offsets are drawn in ±80
                    // and halved), six swings of 0.2 s each, then 0.2 s to the new cell, 1.6 s in
                    // all.
                    actor.addAction(Actions.sequence(
                            Actions.moveTo(center.x + offsetX / 2.0f, center.y + offsetY / 2.0f, 0.2f),
                            Actions.repeat(6,
                                    Actions.sequence(Actions.moveBy(-offsetX, -offsetY, 0.1f),
                                            Actions.moveBy(offsetX, offsetY, 0.1f))),
                            Actions.moveTo(cell.getX(), cell.getY(), 0.2f), new FruitReturnedAction(fruitBoard)));
                    // Tracked so the reset animation counts as still running until each fruit has
                    // returned.
                    fruitBoard.activeActors.add(actor);
                    actor.setName("resetFruitG");
                }
            }
        }
    }

    static void moveToNextLevel(FruitBoard fruitBoard) {
        // Returns 0 if the current level is not in the list; when there is no next level, nothing
        // happens.
        int nextIndex = fruitBoard.board.getLevels().indexOf(fruitBoard.grid, true) + 1;
        if (fruitBoard.board.getLevels().size > nextIndex) {
            fruitBoard.grid = (BoxLevel) fruitBoard.board.getLevels().get(nextIndex);
            fruitBoard.createBlastLight(new DelayStep(2.0f));
            // Scrolls over 2 s so the new level's offset lands at the margin. For example, offsetX
            // 5 with 80-pixel cells and marginX 8 gives x = -392.
            fruitBoard.boardLayer.addAction(Actions.sequence(
                    Actions.moveTo(-fruitBoard.grid.getOffsetX() * fruitBoard.cellWidth + fruitBoard.marginX,
                            -fruitBoard.levelOffsetY(fruitBoard.grid) + fruitBoard.marginY, 2.0f),
                    new LevelMovedAction(fruitBoard)));
            fruitBoard.showLevel(fruitBoard.grid, true);
            fruitBoard.boardElements.clear();
            // Rebuilt in row-major order, keeping only in-play boxes, so every board scan
            // afterwards covers only the new level.
            for (int row = 0; row < fruitBoard.grid.getHeight(); row++) {
                for (int column = 0; column < fruitBoard.grid.getWidth(); column++) {
                    Box box = fruitBoard.grid.getBox(column, row);
                    if (Element.isInPlay(box)) {
                        fruitBoard.boardElements.add(box);
                    }
                }
            }
            // Ripples held back by elementCollectHandler are shown once the level has moved.
            for (Box box : fruitBoard.changedCells) {
                fruitBoard.controller2.showWaterRipple(box);
            }
            fruitBoard.changedCells.clear();
        }
    }

    public FruitBoard() {
        FruitBoard fruitBoard = this;

        // Also the width of the score-buffer camera, which is 80 by 40.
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

        eventHandler = SceneTransitions.createBackKeyHandler(
            // back key -> open pause dialog
            new Callback() {
                @Override
                public final void call() {
                    fruitBoard.hud.open();
                }
            }
        );
        animating2 = false;
        marginX = 8;
        marginY = 8;
        elementCollectHandler = new ObjectCallback() {
            @Override
            public final void call(Object o) {
                Vine vine = (Vine) o;
                FruitBoard.elementActorFor(
                    fruitBoard, vine.getBox(), ElementLevel.Base, fruitBoard.baseLayer
                ).setVisible(false);
                Box box = vine.getBox();
                // Cells covered by a Plain defer their ripple into changedCells; any other cell
                // shows it at once.
                if (box.getElement(ElementLevel.Land) instanceof Plain) {
                    fruitBoard.changedCells.add(box);
                } else {
                    fruitBoard.controller2.showWaterRipple(vine.getBox());
                }
            }
        };
        fruitPathListener = new FruitPathHandler(fruitBoard);
        itemCollectHandler = new ObjectCallback() {
            @Override
            public final void call(Object o) {
                Sprout sprout = (Sprout) o;
                // Stops a sprout collected more than once from being added twice.
                if (!fruitBoard.addTimeItems.contains(sprout, true)) {
                    fruitBoard.addTimeItems.add(sprout);
                }
            }
        };
        bonusHandler = new BonusHandler(fruitBoard);
        Direction[] directions = DataConstants.eightDirections;
        neighbors = new Element[8];
        cellAddedEvents = new ObjectCallback() {
            @Override
            public final void call(Object o) {
                Box box = (Box) o;
                // Every neighbour's land element is lifted out before any is moved, so no move
                // lands on an element still sitting in its old cell.
                for (int i2 = 0; i2 < 8; i2++) {
                    Box eightNeighbors = box.getNeighbor(DataConstants.eightDirections[i2]);
                    Element elementAtIndex3 = eightNeighbors.getElement(ElementLevel.Land);
                    if (elementAtIndex3 != null) {
                        elementAtIndex3.remove();
                    }
                    fruitBoard.neighbors[i2] = elementAtIndex3;
                }
                // The blast light is triggered only on the first conveyor move.
                if (!fruitBoard.conveyorStarted) {
                    fruitBoard.conveyorStarted = true;
                    fruitBoard.createBlastLight(new DelayStep(0.3f));
                }
                AudioManager.getInstance().playSound("sound/sound.conveyor.move.mp3");
                // Element i, taken from eightDirections[i], goes to the cell at
                // clockwiseDirections[i], which rotates the ring of neighbours. Empty slots stay
                // empty.
                for (int i4 = 0; i4 < 8; i4++) {
                    Box neighborBoxAtIndex2 = box.getNeighbor(
                        DataConstants.clockwiseDirections[i4]
                    );
                    Element elementAtIndex32 = fruitBoard.neighbors[i4];
                    if (elementAtIndex32 != null) {
                        FruitBoard.moveElement(
                            fruitBoard, elementAtIndex32, neighborBoxAtIndex2, 0.3f
                        );
                    }
                }
            }
        };
        bombHandler = new BombHandler(fruitBoard);
        fruitCountHandler = new FruitCountHandler(fruitBoard);
        cellSelectEvents = new ObjectCallback() {
            @Override
            public final void call(Object o) {
                Element element = ((Box) o).getElement(ElementLevel.Land);
                // Static fruits and fruits that already have a vine are left unchanged.
                if (element != null && element instanceof ElementFruit &&
                    !(element instanceof StaticFruit)) {
                    ElementFruit fruit = (ElementFruit) element;
                    if (!fruit.hasVine()) {
                        fruit.setCage(ElementFruit.CageType.Vine);
                        ((FruitBombActor) FruitBoard.actorFor(fruitBoard, fruit)).showCrack();
                    }
                }
            }
        };
        cellsToClear = new Array<>();
        comboCount2 = 0;
        cellGroups = new Array<>();
        touchListener = new InputListener() {
            @Override
            public final void enter(InputEvent event, float x, float y, int pointer, Actor actor) {
                // Only the first pointer extends a selection.
                if (!UiHelper.isZero(pointer)) {
                    return;
                }
                if (fruitBoard.inputEnabled) {
                    Object userObject = event.getListenerActor().getParent().getUserObject();
                    if (userObject != null) {
                        ElementFruit fruit = (ElementFruit) userObject;
                        // Re-entering a fruit that is already selected trims the selection back to
                        // it, which allows backtracking.
                        if (fruitBoard.connectedFruits.contains(fruit, true)) {
                            FruitBoard.trimSelection(fruitBoard, fruit);
                        } else {
                            // A new fruit must match the type of the first selected fruit and pass
                            // the adjacency check.
                            boolean sameType = fruit.getType() ==
                                ((ElementFruit) fruitBoard.connectedFruits.get(0)).getType();
                            if (!sameType) {
                                return;
                            }
                            boolean adjacent = FruitBoard.canJoinSelection(fruitBoard, fruit);
                            if (adjacent) {
                                FruitBoard.selectFruit(fruitBoard, fruit);
                            }
                        }
                    }
                }
            }

            @Override
            public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean handled = false;
                // Only the first pointer with the primary button starts a selection. Any earlier
                // selection is cleared first.
                if (UiHelper.isBothZero(pointer, button)) {
                    fruitBoard.clearSelection();
                    Object userObject = event.getListenerActor().getParent().getUserObject();
                    if (userObject != null) {
                        ElementFruit fruit = (ElementFruit) userObject;
                        FruitBoard.selectFruit(fruitBoard, fruit);
                        FruitBoard.setSelecting(fruitBoard, true);
                        handled = true;
                    }
                }
                // Returning true only when a fruit was hit means scene2d delivers touchUp only for
                // touches that began a selection.
                return handled;
            }

            @Override
            public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (UiHelper.isBothZero(pointer, button)) {
                    FruitBoard.endSelection(fruitBoard);
                }
            }
        };
        dragPoint = new Vector2();

        android.support.graphics.drawable.c.a.a(fruitBoard);
        initGroups();
        buildView();
        GlyphLabel glyphLabel = android.support.graphics.drawable.c.a.g();
        glyphLabel.setAlignment(1);
        glyphLabel.setPosition(40.0f, 20.0f, 1);
        // The camera is centred at (40, 20), where the label is placed, so the text sits in the
        // middle of each 80×40 buffer.
        OrthographicCamera orthographicCamera = new OrthographicCamera(80.0f, 40.0f);
        orthographicCamera.position.set(40.0f, 20.0f, 0.0f);
        orthographicCamera.update();
        // The same label is reused, so its text has to be set before each buffer is created.
        glyphLabel.setText("10");
        boardBuffer = fruitBoard.createScoreBuffer("fboScore10", glyphLabel, orthographicCamera);
        glyphLabel.setText("100");
        bombFrame = fruitBoard.createScoreBuffer("fboScore100", glyphLabel, orthographicCamera);
        glyphLabel.setText("200");
        crossFrame = fruitBoard.createScoreBuffer("fboScore200", glyphLabel, orthographicCamera);
        glyphLabel.setText("400");
        blurBuffer = fruitBoard.createScoreBuffer("fboScore400", glyphLabel, orthographicCamera);
        android.support.graphics.drawable.c.a.c_3.apply();
        buildHud();
        GameState.soundEnabled = true;
        fruitBoard.addActor(
            SceneTransitions.createActionActor(new ActionCallback() {
                @Override
                public final void run() {
                    // Deferred to an action so the back key is handled only once the board is on
                    // stage.
                    SceneTransitions.backKeyListeners.add(fruitBoard.eventHandler);
                    fruitBoard.settleElements();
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
            // The countdown is reset to 2 s on each tick, so at most one fruit is animated every 2
            // s.
            private float countdown = 2.0f;

            @Override
            public final boolean act(float delta) {
                countdown -= delta;
                if (countdown <= 0.0f) {
                    countdown = 2.0f;
                    // Skipped while the board scrolls, while animating2 is set, or while a step is
                    // pending.
                    if (!boardLayer.hasActions() && !animating2) {
                        if (pendingAction == null) {
                            Array array = new Array();
                            for (Box box : boardElements) {
                                Element element = box.getElement(ElementLevel.Land);
                                // Only movable fruits with no cage and no bomb are picked.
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
                                FruitBombActor bombActor = (FruitBombActor) FruitBoard.actorFor(fruitBoard, fruit);
                                // Fruits on the level's minimum row always pulse. Other fruits
                                // shake or pulse with equal chance.
                                if (fruit.getBox().getRow() != grid.getMinRow() && RandomUtil.randomInt(2) == 1) {
                                    bombActor.shake();
                                } else {
                                    bombActor.pulse();
                                }
                            }
                        }
                    }
                }
                // Always returns false, so this action never finishes and keeps ticking for the
                // life of the board.
                return false;
            }
        });
        hintLabel = android.support.graphics.drawable.c.a.h();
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
        // fitScale speeds up or slows down both the step queue and all child actions.
        float deltaScaled = fitScale * delta;
        // At most one step is advanced per frame; the next step starts once act() reports
        // completion.
        if (pendingAction != null && pendingAction.act(deltaScaled)) {
            pendingAction = pendingAction.next;
        }
        updateBoard();
        // Elements are settled on every frame while the board layer is still moving.
        if (boardLayer.hasActions()) {
            settleElements();
        }
        super.act(deltaScaled);
    }
}
