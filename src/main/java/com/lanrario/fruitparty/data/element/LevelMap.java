/*
 * Loads a board of Box cells from a Tiled map and drives how fruits fall into it and refill it.
 * loadLevel builds the row-major cell grid and attaches elements from the terrain layers. It also
 * reads named rectangles into levels, spawn, vine and golden areas, props and guide regions, and
 * places the unlocked golden areas by backtracking. resolveBoard then marks cells frozen, links
 * open cells into fall trees through rebuildLiveCells and propagateFall, and spawns and settles
 * fruits until nothing moves. updateElements, tickRoundElements, countDownDrop and pickHint
 * advance elements between moves and report through listeners set beforehand.
 */
package com.lanrario.fruitparty.data.element;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.data.DataConstants;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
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

import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.callback.PairHandler;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field below is filled by loadLevel from the map file. resolveBoard must then run to set
 * the frozen flags, parent and children links and liveCells; these live partly on each Box and are
 * shared with that class.
 */
public final class LevelMap {
    
    /**
     * Board size in cells, taken from the first tile layer; getCell returns null outside these
     * bounds.
     */
    private int width;
    private int height;
    /**
     * Row-major grid with index col + row * width. loadLevel stores a Box at every position,
     * locked where the tile layer has no tile, so within bounds no entry is null.
     */
    private Box[] cells;
    /**
     * Play areas sorted ascending by their level number once loading ends; target and waterBrige
     * objects find their area at list position levelId - 1.
     */
    private Array<BoxLevel> levels = new Array();
    /**
     * Cells that receive new fruit in resolveBoard. propagateFall removes a spawn cell once it
     * gains a parent, because it is then fed from above; nothing shown here adds it back.
     */
    private Array<Box> spawnCells = new Array();
    /**
     * Cells from the vines rectangles, each handed to unlockListener whenever the drop countdown
     * runs out.
     */
    private Array<Box> vineCells = new Array();
    /**
     * Locked golden areas, marked with level 1, sit at the front; unlocked templates follow until
     * loadLevel replaces them with randomly placed copies.
     */
    private Array<BoxLevel> goldenAreas = new Array();
    /**
     * Counts countDownDrop calls down from 3 and is reset to 3 on reaching 0, so the vine callback
     * fires on every third call.
     */
    private int dropCountdown = 3;
    /**
     * Positioned images read from the map's image layers; the layer named bg is created but not
     * kept here.
     */
    private Array<Image> imageLayers = new Array();
    /**
     * Tile size in pixels; rectangle and polyline coordinates from the map are divided by these to
     * get columns and rows.
     */
    private float tileWidth;
    private float tileHeight;
    /**
     * Board height in pixels, used to turn image offsets measured downward from the top into y
     * measured upward.
     */
    private float pixelHeight;
    /**
     * Roots of the fall trees: cells that are not frozen and have no parent after
     * rebuildLiveCells.
     */
    private Array<Box> liveCells = new Array();
    /**
     * Receives each fruit spawned in resolveBoard together with the round it appeared in.
     */
    private PairHandler<ElementFruit, Integer> spawnListener;
    /**
     * Called once per vine cell when the drop countdown reaches zero, so it must be set before the
     * third countDownDrop call.
     */
    private ObjectCallback<Box> unlockListener;
    /**
     * Receives the one cell chosen by pickHint; may stay null, in which case no hint is reported.
     */
    private ObjectCallback<Box> hintListener;
    private boolean ready = false;
    /**
     * Fruit created during resolveBoard, keyed by the spawn cell it appeared in; a later spawn at
     * the same cell replaces the entry.
     */
    private Map<Box, ElementFruit> spawnedFruits = new HashMap();
    /**
     * Scratch list reused by pickHint. A fruit next to several walls is added once per wall, which
     * raises its chance of being picked.
     */
    private List<Box> hintCandidates = new ArrayList();
    /**
     * Regions from the numbered guide layers; stays null when the map has none.
     */
    private LevelLayout guide;
    /**
     * Set by resolveBoard and never cleared in this class.
     */
    private boolean started;
    /**
     * Result of the last updateElements call; false while any Vine base element reports that it
     * has not settled.
     */
    private boolean settled;
    /**
     * One-shot flag: pickHint skips its callback once while it is set and then clears it.
     */
    private boolean hintSuppressed;
    /**
     * Round number passed to spawnListener; starts at 1 in resolveBoard and rises after each
     * spawn-and-settle round.
     */
    private int spawnRound;

    public final Array<Image> getImageLayers() {
        return this.imageLayers;
    }
    
    public final float getTileWidth() {
        return this.tileWidth;
    }

    public final float getTileHeight() {
        return this.tileHeight;
    }

    public final LevelLayout getGuide() {
        return this.guide;
    }

    public final Array<BoxLevel> getGoldenAreas() {
        return goldenAreas;
    }

    public final void suppressHint(boolean suppress) {
        this.hintSuppressed = suppress;
    }

    public final boolean isHintSuppressed() {
        return this.hintSuppressed;
    }

    /**
     * Nothing sets ready yet, so a board never reports finished.
     */
    public final boolean isFinished() {
        return this.ready;
    }

    /**
     * Runs the whole initial fill in one call. A first pass decides each cell's frozen flag.
     * Rounds of spawning, settling and freezing then repeat until nothing is pending, the spawn
     * cells have no free slots, no fruit moved and no cell froze. Only then are the recorded
     * landing paths replayed through moveTo.
     */
    public final void resolveBoard() {
        this.started = true;
        this.spawnedFruits.clear();
        this.spawnRound = 1;
        for(int row = 0; row < this.height; row++) {
            for(int col = 0; col < this.width; col++) {
                Box cell = this.getCell(col, row);
                if(cell != null) {
                    // Clearing every parent gives rebuildLiveCells a fresh set of roots; rebuilds
                    // inside the loop below start from the links left by the previous one.
                    cell.parent = null;
                    // A locked cell that is not hidden counts as a hole and freezes. A locked
                    // hidden cell (tile id 2) stays unfrozen with no fruit. Unlocked cells are
                    // judged by their Land element.
                    boolean frozen;
                    if(cell == null) {
                        frozen = true;
                    } else if(cell.locked && !cell.hidden) {
                        frozen = true;
                    } else {
                        // The fruit reference is re-read from the Land element on every resolve,
                        // so no reference from an earlier board state survives.
                        cell.fruit = null;
                        if(!cell.locked) {
                            Element ground = cell.getElement(ElementLevel.Land);
                            if(ground != null) {
                                // Non-fruit land elements, static fruits and caged fruits cannot
                                // fall, so each of them freezes its cell.
                                if(!(ground instanceof ElementFruit)) {
                                    frozen = true;
                                } else if(ground instanceof StaticFruit) {
                                    frozen = true;
                                } else if(((ElementFruit)ground).getCage() != ElementFruit.CageType.None) {
                                    frozen = true;
                                } else {
                                    cell.fruit = (ElementFruit)ground;
                                    // Clearing the landing path means only the moves made during
                                    // this resolve are replayed at the end.
                                    cell.fruit.landed.clear();
                                    frozen = false;
                                }
                            } else {
                                // An empty cell stays usable only if something can fall into it
                                Box upLeft = cell.getNeighbor(Direction.LeftUp, 1);
                                // Counts the not-frozen cells among the three above. Neighbors
                                // already visited in this pass carry their new flag, while the
                                // rest still carry the previous one. Example: if all three are
                                // frozen or off the board the count is 0, so a non-spawn empty
                                // cell freezes. cell.board is this map, set in loadLevel.
                                int openAbove = upLeft != null && !upLeft.frozen ? 1 : 0;
                                Box up = cell.getNeighbor(Direction.Up, 1);
                                openAbove += up != null && !up.frozen ? 1 : 0;
                                Box upRight = cell.getNeighbor(Direction.RightUp, 1);
                                openAbove += upRight != null && !upRight.frozen ? 1 : 0;
                                frozen = openAbove == 0 && !cell.board.isSpawnCell(cell);
                            }
                        } else {
                            frozen = false;
                        }
                    }

                    cell.frozen = frozen;
                }
            }
        }

        // Builds liveCells and the parent and children links from the frozen flags just set.
        this.rebuildLiveCells();
        boolean frozeAny = false;
        // Starting at true forces at least one spawn-and-settle round, even when the board is
        // already stable.
        boolean moved = true;

        // Spawn and settle fruits round by round until the board is stable
        while(true) {
            boolean stable = true;
            for(Box box : this.liveCells) {
                // Only roots are asked, since liveCells holds only cells without a parent.
                if(box.hasPending()) {
                    stable = false;
                    break;
                }
            }

            if(stable) {
                // Any free slot on a spawn cell means more fruit can still enter, so the board
                // does not count as stable yet.
                int slots = 0;
                for(Box box : this.spawnCells) {
                    slots += box.countSlots();
                }
                stable = slots == 0;
            }

            // A round that froze a cell rebuilt the fall trees, so the loop runs at least once
            // more to settle fruit along the new links.
            if(stable && !moved && !frozeAny) {
                for(int row = 0; row < this.height; row++) {
                    for(int col = 0; col < this.width; col++) {
                        Box cell = this.getCell(col, row);
                        if(cell != null && !cell.frozen && !cell.locked && cell.fruit != null) {
                            // Path of cells the fruit passed while settling, replayed at the end
                            // by moveTo.
                            Array landed = cell.fruit.landed;
                            if(landed.size > 1) {
                                // Drop repeated trailing steps of the landing path
                                Box last = (Box)landed.pop();

                                while(landed.size > 0 && last == landed.get(landed.size - 1)) {
                                    last = (Box)landed.pop();
                                }

                                if(landed.size != 0 || cell.fruit.getBox() != cell) {
                                    landed.add(last);
                                    cell.fruit.moveTo(cell, landed);
                                }
                            }
                        }
                    }
                }

                // Each spawned fruit is passed to moveTo with its spawn cell as the target and its
                // own recorded path, after the grid pass above.
                for(Map.Entry<Box, ElementFruit> entry : this.spawnedFruits.entrySet()) {
                    entry.getValue().moveTo(entry.getKey(), entry.getValue().landed);
                }

                return;
            }

            // Only empty spawn cells that are not frozen get a new fruit. It is added to the cell,
            // recorded in spawnedFruits and set as cell.fruit, which the checks in this method
            // read.
            for(Box cell : this.spawnCells) {
                if(cell.fruit == null && !cell.frozen) {
                    ElementFruit fruit = randomFruit();
                    cell.addElement(fruit);
                    this.spawnedFruits.put(cell, fruit);
                    cell.fruit = fruit;
                    if(this.spawnListener != null) {
                        this.spawnListener.accept(fruit, this.spawnRound);
                    }
                }
            }

            // moved records whether any root's settleFruit returned true in this round.
            moved = false;
            for(Box target : this.liveCells) {
                if(target.settleFruit()) {
                    moved = true;
                }
            }

            frozeAny = false;

            // The last row, height - 1, is never checked here. Because liveCells.contains must
            // hold, only roots qualify, and among them only empty cells that are not spawn cells.
            for(int row = 0; row < this.height - 1; row++) {
                for(int col = 0; col < this.width; col++) {
                    Box cell = this.getCell(col, row);
                    if(cell != null && !cell.frozen && this.liveCells.contains(cell, true) && !this.isSpawnCell(cell) && cell.fruit == null) {
                        boolean stuck;
                        // A locked cell that reaches this point always freezes, even a hidden one.
                        if(cell.locked) {
                            stuck = true;
                        } else if(cell.fruit == null) {
                            Box upLeft = cell.getNeighbor(Direction.LeftUp, 1);
                            int openAbove = upLeft != null && !upLeft.frozen ? 1 : 0;
                            Box up = cell.getNeighbor(Direction.Up, 1);
                            openAbove += up != null && !up.frozen ? 1 : 0;
                            Box upRight = cell.getNeighbor(Direction.RightUp, 1);
                            openAbove += upRight != null && !upRight.frozen ? 1 : 0;
                            stuck = openAbove == 0 && !cell.board.isSpawnCell(cell);
                        } else {
                            stuck = false;
                        }

                        // Freezing a cell detaches its children so they become roots again on the
                        // rebuild below.
                        if(stuck) {
                            cell.frozen = true;
                            for(Box child : cell.children) {
                                child.parent = null;
                            }

                            frozeAny = true;
                        }
                    }
                }
            }

            if(frozeAny) {
                this.rebuildLiveCells();
            }

            // The next round's spawns report this higher number to spawnListener.
            ++this.spawnRound;
        }
    }

    /**
     * Rebuilds in three passes: propagateFall from every non-frozen cell in row order, then
     * dropping every cell that ended with a parent, then adding lower diagonal neighbors as extra
     * children of non-root cells in the same tree. The result depends only on frozen flags and
     * existing links, so it must rerun whenever a cell freezes.
     */
    private void rebuildLiveCells() {
        this.liveCells.clear();

        for(int row = 0; row < this.height; ++row) {
            for(int col = 0; col < this.width; ++col) {
                Box cell = this.getCell(col, row);
                if(cell != null && !cell.frozen) {
                    // Each call clears and re-links the cells below this one, so a call from a
                    // later cell can rewrite links set by an earlier call.
                    this.propagateFall(cell);
                    this.liveCells.add(cell);
                }
            }
        }

        // Walks by index and steps back after each removal, so the element shifted into the freed
        // slot is still checked.
        for(int index = 0; index < this.liveCells.size; ++index) {
            if(this.liveCells.get(index).parent != null) {
                this.liveCells.removeIndex(index);
                --index;
            }
        }

        for(int row = 0; row < this.height; ++row) {
            for(int col = 0; col < this.width; ++col) {
                Box cell = this.getCell(col, row);
                // Trees rooted at a spawn cell are skipped. In other trees, a lower diagonal
                // neighbor with the same root is added as an extra child unless it is already
                // listed or already has this cell as its parent. One cell can therefore sit in
                // several children lists.
                if(cell != null && !cell.frozen && cell.parent != null && !this.isSpawnCell(cell.findRoot())) {
                    Box below = cell.getNeighbor(Direction.LeftDown, 1);
                    if(!isUnavailable(below) && below.parent != cell && below.findRoot() == cell.findRoot() && !cell.children.contains(below, true)) {
                        cell.children.add(below);
                    }

                    below = cell.getNeighbor(Direction.RightDown, 1);
                    if(!isUnavailable(below) && below.parent != cell && below.findRoot() == cell.findRoot() && !cell.children.contains(below, true)) {
                        cell.children.add(below);
                    }
                }
            }
        }

    }

    /**
     * Null means off the board, so off-board and frozen neighbors are treated alike.
     */
    private static boolean isUnavailable(Box box) {
        return box == null?true:box.frozen;
    }

    /**
     * Links the cells below parent into its fall tree, depth first. Down is always taken. LeftDown
     * is taken only when that cell has no parent yet or already has this one. RightDown is
     * followed by looping instead of recursing, and it stops when that cell hangs from its own Up
     * neighbor in a different tree.
     */
    private void propagateFall(Box parent) {
        while(true) {
            parent.children.clear();
            // A spawn cell that has gained a parent is fed from above, so it stops being a spawn
            // cell.
            if(this.isSpawnCell(parent) && parent.parent != null) {
                this.spawnCells.removeValue(parent, true);
            }

            Box cell = parent.getNeighbor(Direction.Down, 1);
            if(!isUnavailable(cell)) {
                // The Down link is made without checking which parent the cell had before.
                cell.setParent(parent);
                this.propagateFall(cell);
            }

            cell = parent.getNeighbor(Direction.LeftDown, 1);
            if(!isUnavailable(cell) && (cell.parent == null || cell.parent == parent)) {
                cell.setParent(parent);
                this.propagateFall(cell);
            }

            cell = parent.getNeighbor(Direction.RightDown, 1);
            if(isUnavailable(cell) || cell.parent != null && cell.parent == cell.getNeighbor(Direction.Up, 1) && cell.findRoot() != parent.findRoot()) {
                return;
            }

            cell.setParent(parent);
            // Continues with the RightDown cell as the new parent; the loop replaces a further
            // recursive call.
            parent = cell;
        }
    }

    public final boolean isStarted() {
        return this.started;
    }

    /**
     * Scans rows from height - 1 down to 0, updating every Vine base element first and then every
     * Sprout land element, so in one call all vines advance before any sprout. Only vines decide
     * the settled flag.
     */
    public final void updateElements() {
        this.settled = true;

        for(int row = this.height - 1; row >= 0; --row) {
            for(int col = 0; col < this.width; ++col) {
                Box cell = this.getCell(col, row);
                if(Element.isOpen(cell)) {
                    Element base = cell.getElement(ElementLevel.Base);
                    if(base instanceof Vine) {
                        base.update();
                        if(!base.isSettled()) {
                            this.settled = false;
                        }
                    }
                }
            }
        }

        for(int row = this.height - 1; row >= 0; --row) {
            for(int col = 0; col < this.width; ++col) {
                Box cell = this.getCell(col, row);
                if(Element.isOpen(cell)) {
                    Element ground = cell.getElement(ElementLevel.Land);
                    if(ground instanceof Sprout) {
                        ground.update();
                    }
                }
            }
        }

    }

    public final boolean isSettled() {
        return this.settled;
    }

    /**
     * Collects every movable fruit next to a Wall inside the given level, skipping static and
     * caged fruits. It looks in the first four entries of DataConstants.cardinalDirections and
     * passes one pick at random to hintListener. Example: a fruit touching two walls is listed
     * twice, so with one other candidate it is chosen two times in three.
     */
    public final void pickHint(BoxLevel level) {
        this.hintCandidates.clear();

        for(int row = 0; row < level.height; ++row) {
            for(int col = 0; col < level.width; ++col) {
                // Coordinates here are local to the level, from 0 to width - 1 and 0 to height -
                // 1.
                Box element = level.boxAt(col, row);
                if(Element.isOpen(element)) {
                    Element ground = element.getElement(ElementLevel.Land);
                    if(ground instanceof Wall) {
                        Wall wall = (Wall)ground;
                        List<Box> candidates = this.hintCandidates;
                        Direction[] directions = DataConstants.cardinalDirections;

                        for(int i = 0; i < 4; ++i) {
                            Direction direction = directions[i];
                            Box neighbor = wall.getBox().getNeighbor(direction, 1);
                            if(Wall.isOpen(neighbor)) {
                                Element neighborGround = neighbor.getElement(ElementLevel.Land);
                                if(neighborGround != null && neighborGround instanceof ElementFruit && !(neighborGround instanceof StaticFruit) && ((ElementFruit)neighborGround).getCage() == ElementFruit.CageType.None) {
                                    candidates.add(neighbor);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Nothing is reported when suppressed, when no candidate exists or when no listener is
        // set.
        if(!this.hintSuppressed && !this.hintCandidates.isEmpty()) {
            int target = RandomUtil.randomInt(this.hintCandidates.size());
            Box box = this.hintCandidates.get(target);
            if(this.hintListener != null) {
                this.hintListener.call(box);
            }
        }

        // Cleared on every call, so suppressHint(true) skips only the next hint.
        this.hintSuppressed = false;
    }

    /**
     * Example starting from 3: the first two calls leave 2 and then 1. The third reaches 0, resets
     * to 3 and calls unlockListener once per vine cell.
     */
    public final void countDownDrop() {
        --this.dropCountdown;
        if(this.dropCountdown == 0) {
            this.dropCountdown = 3;
            for(Box cell : this.vineCells) {
                this.unlockListener.call(cell);
            }
        }

    }

    /**
     * Updates each Countdown land element once per call, scanning rows from 0 upward.
     */
    public final void tickRoundElements() {
        for(int row = 0; row < this.height; ++row) {
            for(int col = 0; col < this.width; ++col) {
                Box cell = this.getCell(col, row);
                if(Element.isOpen(cell)) {
                    Element element = cell.getElement(ElementLevel.Land);
                    if(element instanceof Countdown) {
                        element.update();
                    }
                }
            }
        }

    }

    /**
     * Identity lookup, linear in the number of spawn cells. Cells removed by propagateFall no
     * longer count.
     */
    public final boolean isSpawnCell(Box box) {
        return this.spawnCells.contains(box, true);
    }

    public final void setSpawnListener(PairHandler<ElementFruit, Integer> listener) {
        this.spawnListener = listener;
    }

    public final void setUnlockListener(ObjectCallback<Box> listener) {
        this.unlockListener = listener;
    }

    public final void setHintListener(ObjectCallback<Box> listener) {
        this.hintListener = listener;
    }

    /**
     * With level weights, the weighted index selects from fruitKinds, so the weights must not
     * have more entries than fruitKinds. Without weights every kind is equally likely.
     */
    private static ElementFruit randomFruit() {
        ElementFruit fruit = new ElementFruit();
        int index = 0;
        // Reads GameState.currentLevel, which loadLevel also reaches through loadTerrain, so the
        // current level must be set before a map is loaded.
        if(GameState.currentLevel.getFruitRates() != null) {
            index = RandomUtil.randomWeightedIndex(GameState.currentLevel.getFruitRates());
        } else {
            index = RandomUtil.randomInt(GameState.fruitKinds.length);
        }

        fruit.setType(GameState.fruitKinds[index]);
        return fruit;
    }

    /**
     * Out-of-range coordinates give null, which callers treat as off the board. Example: with
     * width 9, column 2 and row 3 give index 2 + 3 * 9 = 29.
     */
    public final Box getCell(int col, int row) {
        return col >= 0 && col < this.width && row >= 0 && row < this.height?this.cells[col + row * this.width]:null;
    }

    /**
     * Performs no bounds check, so the Box coordinates must already lie inside the board.
     */
    private void storeCell(Box cell) {
        int col = cell.col;
        int row = cell.row;
        this.cells[col + row * this.width] = cell;
    }

    /**
     * Reads the TMX file twice: first through TmxMapLoader for the tile and object layers, which
     * is disposed afterwards, then as raw XML for the image layers. Layers are looked up by name,
     * so the map must contain the first tile layer, the extra layer and the config layer.
     */
    public static LevelMap loadLevel(String level) {
        final LevelMap map = new LevelMap();

        // Desktop builds load through FileLoader.resolver; other platforms use the loader's
        // default resolver.
        TmxMapLoader mapLoader = Gdx.app.getType() == Application.ApplicationType.Desktop?new TmxMapLoader(FileLoader.resolver):new TmxMapLoader();
        TiledMap specialTerrain = mapLoader.load(level);
        // This layer fixes the board and tile sizes, and every later layer is read with the same
        // grid.
        TiledMapTileLayer player = (TiledMapTileLayer)specialTerrain.getLayers().get("有效区");
        map.width = player.getWidth();
        map.height = player.getHeight();
        map.tileWidth = player.getTileWidth();
        map.tileHeight = player.getTileHeight();
        map.cells = new Box[map.width * map.height];

        for(int row = 0; row < player.getHeight(); ++row) {
            for(int col = 0; col < player.getWidth(); ++col) {
                TiledMapTileLayer.Cell tileCell = player.getCell(col, row);
                if(tileCell != null && tileCell.getTile() != null) {
                    // Rows are mirrored through flipRow. Example: with height 9, tile row 0
                    // becomes board row 8.
                    Box box = new Box(col, map.flipRow(row));
                    box.board = map;
                    map.storeCell(box);
                    // Tile id 2 makes a cell locked and hidden; resolveBoard keeps such a cell
                    // unfrozen but empty.
                    if(tileCell.getTile().getId() == 2) {
                        box.locked = true;
                        box.hidden = true;
                    }
                } else {
                    // Positions without a tile still get a locked Box, so getCell returns null
                    // only off the board.
                    Box box = new Box(col, map.flipRow(row));
                    box.board = map;
                    box.locked = true;
                    map.storeCell(box);
                }
            }
        }

        // Used by the image layer pass to flip y offsets.
        map.pixelHeight = (float)player.getHeight() * map.tileHeight;
        // The first of these two layers is loaded first. The Booster case in loadTerrain adds a
        // Floor only when no Base element exists yet, so the order matters.
        map.loadTerrain((TiledMapTileLayer)specialTerrain.getLayers().get("地基"));
        map.loadTerrain((TiledMapTileLayer)specialTerrain.getLayers().get("地面"));
        TiledMapTileLayer extraLayer = (TiledMapTileLayer)specialTerrain.getLayers().get("附加");

        for(int row = 0; row < extraLayer.getHeight(); ++row) {
            for(int col = 0; col < extraLayer.getWidth(); ++col) {
                TiledMapTileLayer.Cell tileCell = extraLayer.getCell(col, row);
                if(tileCell != null && tileCell.getTile() != null) {
                    // height - row - 1 is the same mirroring that flipRow applies.
                    Box box = map.getCell(col, map.height - row - 1);
                    if(box != null) {
                        // Ids 56, 57 and 58 set the Vine, Cage and Cover cages. The Land element
                        // of that cell must already be an ElementFruit from the terrain layers.
                        switch(tileCell.getTile().getId()) {
                            case 56:
                                ((ElementFruit)box.getElement(ElementLevel.Land)).setCage(ElementFruit.CageType.Vine);
                                break;
                            case 57:
                                ((ElementFruit)box.getElement(ElementLevel.Land)).setCage(ElementFruit.CageType.Cage);
                                break;
                            case 58:
                                ((ElementFruit)box.getElement(ElementLevel.Land)).setCage(ElementFruit.CageType.Cover);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        // Objects here are matched by name; unknown names and non-rectangle objects are ignored.
        MapLayer configLayer = specialTerrain.getLayers().get("关卡配置");

        for(MapObject mapObject : configLayer.getObjects()) {
            if(mapObject instanceof RectangleMapObject) {
                RectangleMapObject rectObject = (RectangleMapObject)mapObject;
                if("level".equals(rectObject.getName())) {
                    Rectangle rectangle = rectObject.getRectangle();
                    // Pixel rectangle to cell span. Example with 80-pixel tiles: x 160 and width
                    // 150 give startCol 2 and end column floor(310 / 80) = 3, so colCount is 2.
                    int startCol = (int)(rectangle.x / map.tileWidth);
                    int colCount = (int)((rectangle.x + rectangle.width) / map.tileWidth) - startCol + 1;
                    int startRow = (int)(rectangle.y / map.tileHeight);
                    int rowCount = (int)((rectangle.y + rectangle.height) / map.tileHeight) - startRow + 1;
                    BoxLevel boxLevel = new BoxLevel(colCount, rowCount);
                    // The id property becomes this area's sort key.
                    boxLevel.level = (Integer) rectObject.getProperties().get("id");
                    boxLevel.minCol = startCol;
                    boxLevel.maxCol = startCol + colCount - 1;
                    // Tile row startRow maps to the highest board row, so maxRow comes from
                    // startRow and minRow lies rowCount - 1 below it.
                    boxLevel.maxRow = map.flipRow(startRow);
                    boxLevel.minRow = boxLevel.maxRow - rowCount + 1;

                    for(int row = startRow; row < startRow + rowCount; ++row) {
                        for(int col = startCol; col < startCol + colCount; ++col) {
                            // The local row is mirrored too, so local row 0 holds board row
                            // minRow.
                            boxLevel.setBoxAt(map.getCell(col, map.flipRow(row)), col - startCol, boxLevel.height - (row - startRow) - 1);
                        }
                    }

                    map.levels.add(boxLevel);
                } else if("creator".equals(rectObject.getName())) {
                    Rectangle rectangle = rectObject.getRectangle();
                    int startCol = (int)(rectangle.x / map.tileWidth);
                    int colCount = (int)((rectangle.x + rectangle.width) / map.tileWidth) - startCol + 1;
                    int startRow = (int)(rectangle.y / map.tileHeight);
                    int rowCount = (int)((rectangle.y + rectangle.height) / map.tileHeight) - startRow + 1;

                    for(int row = startRow; row < startRow + rowCount; ++row) {
                        for(int col = startCol; col < startCol + colCount; ++col) {
                            Box box = map.getCell(col, map.flipRow(row));
                            // Only cells accepted by Element.isOpen become spawn cells.
                            if(Element.isOpen(box)) {
                                map.spawnCells.add(box);
                            }
                        }
                    }
                } else if("golden".equals(rectObject.getName())) {
                    Rectangle rectangle = rectObject.getRectangle();
                    int startCol = (int)(rectangle.x / map.tileWidth);
                    int colCount = (int)((rectangle.x + rectangle.width) / map.tileWidth) - startCol + 1;
                    int startRow = (int)(rectangle.y / map.tileHeight);
                    int rowCount = (int)((rectangle.y + rectangle.height) / map.tileHeight) - startRow + 1;
                    BoxLevel golden = new BoxLevel(colCount, rowCount);
                    golden.minCol = startCol;
                    golden.maxCol = startCol + colCount - 1;
                    golden.minRow = map.flipRow(startRow + rowCount - 1);
                    golden.maxRow = map.flipRow(startRow);

                    for(int row = startRow; row < startRow + rowCount; ++row) {
                        for(int col = startCol; col < startCol + colCount; ++col) {
                            golden.setBoxAt(map.getCell(col, map.flipRow(row)), col - startCol, golden.height - (row - startRow) - 1);
                        }
                    }

                    // Locked areas get level 1 and go to the front. Unlocked ones are templates
                    // whose size is reused and whose position is chosen at random further down.
                    Boolean isLock = (Boolean)rectObject.getProperties().get("isLock");
                    if(isLock != null && isLock.booleanValue()) {
                        golden.level = 1;
                        map.goldenAreas.insert(0, golden);
                    } else {
                        map.goldenAreas.add(golden);
                    }
                } else if("vines".equals(rectObject.getName())) {
                    Rectangle rectangle = rectObject.getRectangle();
                    int startCol = (int)(rectangle.x / map.tileWidth);
                    int colCount = (int)((rectangle.x + rectangle.width) / map.tileWidth) - startCol + 1;
                    int startRow = (int)(rectangle.y / map.tileHeight);
                    int rowCount = (int)((rectangle.y + rectangle.height) / map.tileHeight) - startRow + 1;

                    for(int row = startRow; row < startRow + rowCount; ++row) {
                        for(int col = startCol; col < startCol + colCount; ++col) {
                            Box box = map.getCell(col, map.flipRow(row));
                            if(Element.isOpen(box)) {
                                map.vineCells.add(box);
                            }
                        }
                    }
                } else if("props".equals(rectObject.getName())) {
                    Rectangle rectangle = rectObject.getRectangle();
                    int startCol = (int)(rectangle.x / map.tileWidth);
                    int colCount = (int)((rectangle.x + rectangle.width) / map.tileWidth) - startCol + 1;
                    int startRow = (int)(rectangle.y / map.tileHeight);
                    int rowCount = (int)((rectangle.y + rectangle.height) / map.tileHeight) - startRow + 1;

                    for(int row = startRow; row < startRow + rowCount; ++row) {
                        for(int col = startCol; col < startCol + colCount; ++col) {
                            Box box = map.getCell(col, map.flipRow(row));
                            if(Element.isOpen(box)) {
                                Element ground = box.getElement(ElementLevel.Land);
                                if(ground != null) {
                                    if(ground instanceof ElementFruit) {
                                        ElementFruit fruit = (ElementFruit)ground;
                                        if(fruit.isMovable()) {
                                            if(fruit.getCage() == ElementFruit.CageType.Cover) {
                                                // hp applies only to fruits caged with Cover and is
                                                // stored through setSlot.
                                                Integer hp = (Integer) rectObject.getProperties().get("hp");
                                                if(hp != null) {
                                                    fruit.setSlot(hp.intValue());
                                                }
                                            }

                                            Integer bomb = (Integer) rectObject.getProperties().get("bomb");
                                            // A bomb value of 0 or one outside the enum range
                                            // leaves the fruit unchanged. Example: bomb 2 selects
                                            // FruitBombType.values()[2].
                                            if(bomb != null && bomb.intValue() > 0 && bomb.intValue() < FruitBombType.values().length) {
                                                fruit.setBombType(FruitBombType.values()[bomb.intValue()]);
                                            }
                                        }
                                    } else if(ground instanceof Countdown) {
                                        Countdown countdown = (Countdown)ground;
                                        Integer round = (Integer) rectObject.getProperties().get("round");
                                        if(round != null) {
                                            // round sets both the reset value and the starting
                                            // count.
                                            countdown.setResetValue(round.intValue());
                                            countdown.setCount(round.intValue());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // With no level rectangles, the whole board becomes one level that shares the cells array
        // as its grid.
        if(map.levels.size == 0) {
            BoxLevel whole = new BoxLevel(map.width, map.height);
            whole.grid = map.cells;
            whole.minCol = 0;
            whole.minRow = 0;
            whole.maxCol = map.width - 1;
            whole.maxRow = map.height - 1;
            map.levels.add(whole);
        }

        // Ascending by level, so ids 1, 2, 3 line up with list positions 0, 1, 2.
        map.levels.sort(new Comparator<BoxLevel>() {
            public final int compare(BoxLevel first, BoxLevel second) {
                return first.level < second.level?-1:(first.level > second.level?1:0);
            }
        });

        // Second pass over the objects, run after sorting, because target and waterBrige objects
        // index the sorted levels.
        for(MapObject mapObject : configLayer.getObjects()) {
            if(mapObject instanceof RectangleMapObject) {
                RectangleMapObject rectObject = (RectangleMapObject)mapObject;
                if("target".equals(rectObject.getName())) {
                    // The level property must be present, and it must lie between 1 and
                    // levels.size for the lookup to work.
                    int levelId = (Integer) rectObject.getProperties().get("level");
                    BoxLevel targetLevel = map.levels.get(levelId - 1);
                    Rectangle rectangle = rectObject.getRectangle();
                    int col = (int)(rectangle.x / map.tileWidth);
                    int row = (int)(rectangle.y / map.tileHeight);
                    // Only the cell under the rectangle's corner becomes a target.
                    targetLevel.boxes.add(map.getCell(col, map.flipRow(row)));
                } else if("waterBrige".equals(rectObject.getName())) {
                    int levelId = (Integer) rectObject.getProperties().get("levelId");
                    BoxLevel bridgeLevel = map.levels.get(levelId - 1);
                    Rectangle rectangle = rectObject.getRectangle();
                    int startCol = (int)(rectangle.x / map.tileWidth);
                    int colCount = (int)((rectangle.x + rectangle.width) / map.tileWidth) - startCol + 1;
                    int startRow = (int)(rectangle.y / map.tileHeight);
                    int rowCount = (int)((rectangle.y + rectangle.height) / map.tileHeight) - startRow + 1;

                    for(int row = startRow; row < startRow + rowCount; ++row) {
                        for(int col = startCol; col < startCol + colCount; ++col) {
                            bridgeLevel.bridgeBoxes.add(map.getCell(col, map.flipRow(row)));
                        }
                    }
                }
            }
        }

        // Reads guide layers numbered 1 to 9 and stops at the first missing number, so a gap hides
        // every later layer.
        for(int guideIndex = 1; guideIndex < 10; ++guideIndex) {
            MapLayer guideLayer = specialTerrain.getLayers().get(GameUtils.format("引导%d", new Object[]{Integer.valueOf(guideIndex)}));
            if(guideLayer == null) {
                break;
            }

            if(map.guide == null) {
                map.guide = new LevelLayout();
            }

            Array<LevelLayout.Region> regions = map.guide.getRegions();
            // Every guide layer yields exactly one Region, even one with no recognized objects.
            LevelLayout.Region region = map.guide.new Region();

            for(MapObject guideObject : guideLayer.getObjects()) {
                if(guideObject instanceof RectangleMapObject) {
                    if("unlock".equals(guideObject.getName())) {
                        Rectangle rectangle = ((RectangleMapObject)guideObject).getRectangle();
                        int startCol = (int)(rectangle.x / map.tileWidth);
                        int colCount = (int)((rectangle.x + rectangle.width) / map.tileWidth) - startCol + 1;
                        int startRow = (int)(rectangle.y / map.tileHeight);
                        int rowCount = (int)((rectangle.y + rectangle.height) / map.tileHeight) - startRow + 1;

                        for(int row = startRow; row < startRow + rowCount; ++row) {
                            for(int col = startCol; col < startCol + colCount; ++col) {
                                Box box = map.getCell(col, map.flipRow(row));
                                if(box != null) {
                                    region.boxes.add(box);
                                }
                            }
                        }
                    } else if("tip".equals(guideObject.getName())) {
                        // tip sets the region text, takes the required flag from flipX and stores
                        // the rectangle corner in pixels as the center.
                        region.name = guideObject.getProperties().get("text", String.class);
                        Boolean flipX = (Boolean)guideObject.getProperties().get("flipX");
                        if(flipX != null) {
                            region.required = flipX.booleanValue();
                        }

                        region.center = new Vector2(((RectangleMapObject)guideObject).getRectangle().x, ((RectangleMapObject)guideObject).getRectangle().y);
                    } else if("bomb".equals(guideObject.getName())) {
                        LevelLayout.BombPlacement bomb = map.guide.new BombPlacement();
                        region.bombs.add(bomb);
                        Box box = map.getCell((int)(((RectangleMapObject)guideObject).getRectangle().x / map.tileWidth), map.flipRow((int)(((RectangleMapObject)guideObject).getRectangle().y / map.tileHeight)));
                        if(box != null) {
                            bomb.box = box;
                        }

                        // The id passed to FruitBombType.getTypeById is the type property plus
                        // one; the property must be present.
                        bomb.bombType = FruitBombType.getTypeById(guideObject.getProperties().get("type", Integer.class).intValue() + 1);
                    } else if("unlockTarget".equals(guideObject.getName())) {
                        // unlockTarget stores its type property as the region total.
                        region.total = guideObject.getProperties().get("type", Integer.class).intValue();
                    }
                } else if(guideObject instanceof PolylineMapObject && "motion".equals(guideObject.getName())) {
                    if(guideObject.getProperties().containsKey("item")) {
                        region.filled = guideObject.getProperties().get("item", Integer.class).intValue();
                    }

                    PolylineMapObject polylineObject = (PolylineMapObject)guideObject;
                    float[] vertices = polylineObject.getPolyline().getVertices();

                    // Vertices come in x, y pairs relative to the polyline position. Example with
                    // 80-pixel tiles: vertices 0, 0, 80, 0 at (160, 240) give tile cells (2, 3)
                    // and (3, 3) before the rows are mirrored.
                    for(int point = 0; point < vertices.length / 2; ++point) {
                        float x = polylineObject.getPolyline().getX() + vertices[point << 1];
                        float y = polylineObject.getPolyline().getY() + vertices[(point << 1) + 1];
                        Box box = map.getCell((int)(x / map.tileWidth), map.flipRow((int)(y / map.tileHeight)));
                        if(box != null) {
                            region.cages.add(box);
                        }
                    }
                }
            }

            regions.add(region);
        }

        // Released before the XML pass, which reads the file again and needs no TiledMap.
        specialTerrain.dispose();
        XmlReader reader = new XmlReader();

        try {
            for(XmlReader.Element imageLayer : reader.parse(FileLoader.read(level)).getChildrenByName("imagelayer")) {
                float offsetX = imageLayer.getFloatAttribute("offsetx", 0.0F);
                // TMX offsety grows downward, so subtracting it from pixelHeight gives a y that
                // grows upward.
                float offsetY = map.pixelHeight - imageLayer.getFloatAttribute("offsety", 0.0F);
                Image image = UiHelper.createImage(GameUtils.format("map/%s", new Object[]{imageLayer.getChildByName("image").getAttribute("source")}));
                // Both offsets are divided by the same factor before the image is positioned.
                image.setPosition(offsetX / 0.625F, offsetY / 0.625F, 10);
                // The bg image is created but not kept in imageLayers.
                if(!"bg".equals(imageLayer.get("name"))) {
                    map.imageLayers.add(image);
                }
            }
        } catch (IOException e) {
            // A read failure is only printed; the map is still returned, missing the image layers
            // from the failed point on.
            e.printStackTrace();
        }

        // Golden areas that are not locked get a random free position
        if(map.goldenAreas.size > 0) {
            int firstFree;
            // Stops at the first area whose level is 0; locked areas, with level 1, were put in
            // front of it.
            for(firstFree = 0; firstFree < map.goldenAreas.size && map.goldenAreas.get(firstFree).level != 0; ++firstFree) {
            }

            if(firstFree < map.goldenAreas.size) {
                // Cells covered by locked areas are collected without duplicates, so the random
                // areas avoid them.
                List<Box> lockedBoxes = new ArrayList<>();

                for(int index = 0; index < firstFree; ++index) {
                    for(Box box : map.goldenAreas.get(index).grid) {
                        if(!lockedBoxes.contains(box)) {
                            lockedBoxes.add(box);
                        }
                    }
                }

                List<Box> freeBoxes = new ArrayList<>();

                for(int row = 0; row < map.height; ++row) {
                    for(int col = 0; col < map.width; ++col) {
                        Box box = map.getCell(col, row);
                        if(Element.isOpen(box) && !lockedBoxes.contains(box)) {
                            freeBoxes.add(box);
                        }
                    }
                }

                Map<BoxLevel, List<BoxLevel>> candidates = new HashMap<>();

                for(int index = firstFree; index < map.goldenAreas.size; ++index) {
                    BoxLevel golden = map.goldenAreas.get(index);
                    List<BoxLevel> options = new ArrayList<>();
                    candidates.put(golden, options);

                    upright:
                    for(Box origin : freeBoxes) {
                        for(int dy = 0; dy < golden.height; ++dy) {
                            for(int dx = 0; dx < golden.width; ++dx) {
                                // Every cell of the footprint must be free. Off-board positions
                                // give null, which freeBoxes never contains.
                                if(!freeBoxes.contains(map.getCell(origin.col + dx, origin.row + dy))) {
                                    continue upright;
                                }
                            }
                        }

                        BoxLevel option = new BoxLevel(golden.width, golden.height);
                        option.minCol = origin.col;
                        option.minRow = origin.row;
                        option.maxCol = option.minCol + option.width - 1;
                        option.maxRow = option.minRow + option.height - 1;
                        // Inserting each option at a random index mixes the list, so the
                        // backtracking tries positions in random order.
                        options.add(RandomUtil.randomInt(options.size()), option);
                    }

                    rotated:
                    for(Box origin : freeBoxes) {
                        // Same search with width and height swapped, giving the rotated footprint.
                        for(int dy = 0; dy < golden.width; ++dy) {
                            for(int dx = 0; dx < golden.height; ++dx) {
                                if(!freeBoxes.contains(map.getCell(origin.col + dx, origin.row + dy))) {
                                    continue rotated;
                                }
                            }
                        }

                        BoxLevel option = new BoxLevel(golden.height, golden.width);
                        option.minCol = origin.col;
                        option.minRow = origin.row;
                        option.maxCol = option.minCol + option.width - 1;
                        option.maxRow = option.minRow + option.height - 1;
                        options.add(RandomUtil.randomInt(options.size()), option);
                    }
                }

                List<BoxLevel> placed = new ArrayList<>();
                // placed ends up in the same order as goldenAreas from firstFree onward.
                if(!map.placeGolden(firstFree, candidates, placed)) {
                    // On failure goldenAreas keeps the unplaced templates.
                    UiHelper.showInfo("Level config error!! Golden randomCreate faild.");
                } else {
                    while(firstFree < map.goldenAreas.size) {
                        map.goldenAreas.removeIndex(firstFree);
                    }

                    // Grids are filled without mirroring here: local row = board row - minRow, the
                    // same layout the loaded areas use.
                    for(BoxLevel golden : placed) {
                        for(int row = golden.minRow; row <= golden.maxRow; ++row) {
                            for(int col = golden.minCol; col <= golden.maxCol; ++col) {
                                golden.setBoxAt(map.getCell(col, row), col - golden.minCol, row - golden.minRow);
                            }
                        }

                        map.goldenAreas.add(golden);
                    }
                }
            }
        }

        return map;
    }

    // Backtracking search for non-overlapping positions of the remaining golden areas
    private boolean placeGolden(int index, Map<BoxLevel, List<BoxLevel>> candidates, List<BoxLevel> placed) {
        if(index < this.goldenAreas.size) {
            // Example: two areas with 2 and 3 options explore at most 6 pairs before failing.
            for(BoxLevel candidate : candidates.get(this.goldenAreas.get(index))) {
                // The first placement has nothing to overlap, so it needs no test.
                if(placed.isEmpty()) {
                    placed.add(candidate);
                    if(!this.placeGolden(index + 1, candidates, placed)) {
                        // Removing the failed option restores placed, so the next option starts
                        // from the same placements.
                        placed.remove(candidate);
                        continue;
                    }

                    return true;
                }

                boolean free = true;
                for(int i = 0; i < placed.size(); ++i) {
                    BoxLevel other = placed.get(i);
                    // Two areas overlap unless one lies wholly left of, right of, above or below
                    // the other. Example: columns 2 to 3 and 4 to 5 do not overlap because 3 < 4.
                    if(!(other.maxCol < candidate.minCol || other.minCol > candidate.maxCol || other.minRow > candidate.maxRow || other.maxRow < candidate.minRow)) {
                        free = false;
                        break;
                    }
                }

                if(free) {
                    placed.add(candidate);
                    if(!this.placeGolden(index + 1, candidates, placed)) {
                        placed.remove(candidate);
                        continue;
                    }

                    return true;
                }
            }

            return false;
        } else {
            // Every area from the starting index has a position.
            return true;
        }
    }

    /**
     * Mirrors a row index; applying it twice gives back the original row.
     */
    private int flipRow(int row) {
        return this.height - 1 - row;
    }

    /**
     * Maps each tile id to one element for its cell; ids not listed add nothing. Rows are mirrored
     * in the same way flipRow does.
     */
    private void loadTerrain(TiledMapTileLayer layer) {
        for(int row = 0; row < layer.getHeight(); ++row) {
            for(int col = 0; col < layer.getWidth(); ++col) {
                Element groundElement;
                TiledMapTileLayer.Cell cell = layer.getCell(col, row);
                if(cell != null && cell.getTile() != null) {
                    Box box = this.getCell(col, this.height - row - 1);
                    if(box != null) {
                        groundElement = null;
                        switch(cell.getTile().getId()) {
                            case 12:
                                groundElement = new Vine();
                                break;
                            case 13:
                            case 15:
                                groundElement = new Floor();
                                break;
                            case 14:
                            case 16:
                                // Booster ids also add a Floor as the base when the cell has none
                                // yet.
                                if(box.getElement(ElementLevel.Base) == null) {
                                    box.addElement(new Floor());
                                }

                                groundElement = new Booster();
                                break;
                            case 23:
                                groundElement = new Sprout();
                                break;
                            case 24:
                                groundElement = new Wall();
                                break;
                            case 25:
                                groundElement = new Boulder();
                                break;
                            case 26:
                                groundElement = new Countdown();
                                break;
                            case 27:
                                groundElement = new Blossom();
                                ((Blossom)groundElement).setGrowth(1);
                                break;
                            case 28:
                                groundElement = new Blossom();
                                ((Blossom)groundElement).setGrowth(2);
                                break;
                            case 29:
                                groundElement = new Crate();
                                break;
                            case 30:
                                groundElement = new Crate();
                                ((Crate)groundElement).setDurability(2);
                                break;
                            case 31:
                                groundElement = new Crate();
                                ((Crate)groundElement).setDurability(3);
                                break;
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 38:
                                ElementFruit typedFruit = new ElementFruit();
                                groundElement = typedFruit;
                                // Ids 34 to 38 give fruit types 1 to 5. Example: id 36 gives 36 -
                                // 34 + 1 = 3.
                                typedFruit.setType(cell.getTile().getId() - 34 + 1);
                                break;
                            case 39:
                                ElementFruit specialFruit = new ElementFruit();
                                groundElement = specialFruit;
                                ((ElementFruit)groundElement).setType(6);
                                break;
                            case 40:
                                // Chosen with the current level's fruit weights, the same way a
                                // spawned fruit is.
                                groundElement = randomFruit();
                                break;
                            case 41:
                                groundElement = new Plain();
                                break;
                            case 45:
                            case 46:
                            case 47:
                            case 48:
                            case 49:
                            case 50:
                                StaticFruit staticFruit = new StaticFruit();
                                groundElement = staticFruit;
                                // Ids 45 to 50 give static fruit types 1 to 6.
                                staticFruit.setType(cell.getTile().getId() - 45 + 1);
                                break;
                            default:
                                break;
                        }

                        if(groundElement != null) {
                            box.addElement(groundElement);
                        }
                    }
                }
            }
        }

    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Sorted by level number; holds the single whole-board level when the map defines none.
     */
    public final Array<BoxLevel> getLevels() {
        return this.levels;
    }
}
