/*
 * Loads the game's level maps with encrypted configs and drives LevelMap and its elements with no
 * window or real renderer. setUp saves the libGDX globals and swaps in a Desktop-typed mocked
 * application, headless files and mocked GL and graphics, then loads the level configs; tearDown
 * puts the saved globals back. Each test goes through load, which sets GameState's current level
 * and fruit kinds before parsing the matching tmx file, so a map sees the config of its own level
 * number. Most tests then call resolveBoard to fill the board before reading cells by column and
 * row.
 */
package com.lanrario.fruitparty.data.element;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.lanrario.fruitparty.data.element.ts.*;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.ui.GameState;
import java.util.*;
import org.junit.*;
import p.sunmes.les.loader.ConfigLoader;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.manager.ConfigManager;

/** Loads the shipped levels (resource/levels, resource/data/level.txt) and drives their element rules. */
public class LevelMapTest {
    /**
     * The real globals, saved so tearDown can restore them for other test classes.
     */
    private static Application app;
    private static Files files;
    private static GL20 gl;
    private static Graphics graphics;

    @BeforeClass
    public static void setUp() {
        GdxNativesLoader.load();
        app = Gdx.app;
        files = Gdx.files;
        gl = Gdx.gl;
        graphics = Gdx.graphics;
        // LevelMap reads through FileLoader.resolver on Desktop only.
        Gdx.app = mock(Application.class);
        when(Gdx.app.getType()).thenReturn(Application.ApplicationType.Desktop);
        Gdx.files = new HeadlessFiles();
        // Both the gl and gl20 fields point at the same mock.
        Gdx.gl = Gdx.gl20 = mock(GL20.class);
        Gdx.graphics = mock(Graphics.class);
        FileLoader.useResourceDir = true;
        // Set before loading so the level file is read as encrypted.
        ConfigLoader.encrypted = true;
        // The level configs must be in ConfigManager before load looks them up by number.
        ConfigLoader.getInstance().load("data/level.txt", LevelConfig.class);
        ConfigLoader.getInstance().loadAll();
    }

    @AfterClass
    public static void tearDown() {
        Gdx.app = app;
        Gdx.files = files;
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = graphics;
    }

    static LevelMap load(int n) {
        // GameState is set before loadLevel so parsing and filling see this level's config and
        // fruit kinds.
        GameState.currentLevel = ConfigManager.getInstance().getConfig(LevelConfig.class, n);
        GameState.fruitKinds = GameState.currentLevel.getFruitKinds();
        return LevelMap.loadLevel("levels/level_" + n + ".tmx");
    }

    static Element land(LevelMap map, int col, int row) {
        return map.getCell(col, row).getElement(ElementLevel.Land);
    }

    @Test
    public void everyLevelLoadsFillsAndMatchesItsTarget() {
        // Level numbers are taken to run from 1 to the number of configs with no gaps.
        int levels = ConfigManager.getInstance().getConfigs(LevelConfig.class).size();
        Set<LevelType> types = EnumSet.noneOf(LevelType.class);
        for (int n = 1; n <= levels; n++) {
            LevelMap map = load(n);
            map.resolveBoard();
            LevelType type = GameState.currentLevel.getType();
            types.add(type);
            int count = 0, keys = 0;
            for (int row = 0; row < map.getHeight(); row++) {
                for (int col = 0; col < map.getWidth(); col++) {
                    Box box = map.getCell(col, row);
                    // Closed cells hold no element and are not counted.
                    if (!Element.isOpen(box)) continue;
                    Element land = box.getElement(ElementLevel.Land), base = box.getElement(ElementLevel.Base);
                    assertNotNull("level " + n + " " + box + " stays empty", land);
                    boolean fruit = land instanceof ElementFruit;
                    ElementFruit.CageType cage = fruit ? ((ElementFruit) land).getCage() : null;
                    // Counts every static fruit on an open cell, whatever the level type.
                    keys += land instanceof StaticFruit ? 1 : 0;
                    // What counts toward the target depends on the type: sprouts for Flower,
                    // floors under the land for Collect, covered fruits for Destroy, caged
                    // non-static fruits for UnLock; for example an UnLock level with four such
                    // fruits needs a target of 4 and, below, at least four static fruits.
                    if (type == LevelType.Flower && land instanceof Sprout || type == LevelType.Collect && base instanceof Floor
                            || type == LevelType.Destroy && cage == ElementFruit.CageType.Cover
                            || type == LevelType.UnLock && cage == ElementFruit.CageType.Cage && !(land instanceof StaticFruit)) count++;
                    // Fruits levels must have no base layer at all.
                    if (type == LevelType.Fruits) assertNull("level " + n, base);
                }
            }
            // Golden levels count their golden areas instead of cells.
            if (type == LevelType.Golden) count = map.getGoldenAreas().size;
            // Fruits levels are skipped here because their targets are fruit counts, not board
            // cells.
            if (type != LevelType.Fruits) assertEquals("level " + n, GameState.currentLevel.getTargetCount(), count);
            assertTrue(keys >= (type == LevelType.UnLock ? count : 0));
        }
        // Across the shipped levels every LevelType value appears at least once.
        assertEquals(EnumSet.allOf(LevelType.class), types);
        // The first guide region of level 1 holds three cages and three boxes; the third cage sits
        // at column 3, row 2.
        LevelLayout.Region step = load(1).getGuide().getRegions().get(0);
        assertEquals(3, step.cages.size);
        assertEquals(3, step.boxes.size);
        assertEquals(2, step.cages.get(2).getRow());
        assertEquals(3, step.cages.get(2).getCol());
    }

    @Test
    public void spawnsFillFromCreatorsAndFruitFallsThroughHiddenGaps() {
        LevelMap map = load(2);
        final int[] spawned = {0};
        // Counts every fruit spawned, on the first fill and on later refills.
        map.setSpawnListener((fruit, round) -> spawned[0]++);
        map.resolveBoard();
        int open = 0;
        for (int row = 0; row < map.getHeight(); row++)
            for (int col = 0; col < map.getWidth(); col++)
                open += Element.isOpen(map.getCell(col, row)) && !(land(map, col, row) instanceof Plain) ? 1 : 0;
        assertEquals(open, spawned[0]);
        // Cell (3, 3) is a hidden gap with no land element.
        assertTrue(map.getCell(3, 3).hidden);
        assertNull(land(map, 3, 3));
        // Clearing the bottom of the middle column pulls its fruit down through the gap.
        Element above = land(map, 3, 2);
        land(map, 3, 7).remove();
        spawned[0] = 0;
        map.resolveBoard();
        assertSame(above, land(map, 3, 4));
        // One creator spawn refills the single removed cell.
        assertEquals(1, spawned[0]);
        assertTrue(land(map, 1, 4) instanceof Plain);
    }

    @Test
    public void cratesKeepTheirDurabilityAndHoldTheirCell() {
        LevelMap map = load(6);
        map.resolveBoard();
        // Each crate keeps the durability the map gave it: 1, 2 and 3 from left to right.
        assertEquals(1, ((Crate) land(map, 0, 3)).getDurability());
        assertEquals(2, ((Crate) land(map, 2, 3)).getDurability());
        assertEquals(3, ((Crate) land(map, 5, 3)).getDurability());
        // A crate's cell is frozen and holds no fruit.
        assertTrue(map.getCell(2, 3).frozen);
        assertNull(map.getCell(2, 3).fruit);
    }

    @Test
    public void vineSpreadsPastBrokenFloorAndGrowsSprouts() {
        LevelMap map = load(5);
        final Set<Sprout> grown = new HashSet<>();
        for (int row = 0; row < map.getHeight(); row++)
            for (int col = 0; col < map.getWidth(); col++)
                if (land(map, col, row) instanceof Sprout) ((Sprout) land(map, col, row)).setListener(grown::add);
        // With nothing broken the first update settles at once and no sprout grows.
        map.updateElements();
        assertTrue(map.isSettled());
        assertTrue(grown.isEmpty());
        // Removing the base at (1, 6) opens the way for the vine to spread.
        map.getCell(1, 6).getElement(ElementLevel.Base).remove();
        // Runs at least one update and then keeps going until settled, for at most 20 updates.
        for (int i = 0; i < 20 && (i == 0 || !map.isSettled()); i++) map.updateElements();
        // Three sprouts grew; the vine reached (5, 0) while the floor at (1, 5) stayed.
        assertEquals(3, grown.size());
        assertTrue(map.getCell(5, 0).getElement(ElementLevel.Base) instanceof Vine);
        assertTrue(map.getCell(1, 5).getElement(ElementLevel.Base) instanceof Floor);
    }

    @Test
    public void blossomsCarryGrowthAndFireOnWater() {
        LevelMap map = load(3);
        Blossom one = (Blossom) land(map, 2, 3), two = (Blossom) land(map, 4, 3);
        // Growth values come from the map: 1 for the first blossom, 2 for the second.
        assertEquals(1, one.getGrowth());
        assertEquals(2, two.getGrowth());
        final List<Blossom> fired = new ArrayList<>();
        two.setListener(fired::add);
        two.update();
        assertTrue(fired.isEmpty());
        // Adding a Vine to the blossom's box makes the next update fire the listener once with the
        // blossom itself.
        two.getBox().addElement(new Vine());
        two.update();
        assertEquals(Arrays.asList(two), fired);
    }

    @Test
    public void wallsPickAnAdjacentFruitUnlessSuppressed() {
        LevelMap map = load(9);
        map.resolveBoard();
        final List<Box> picked = new ArrayList<>();
        map.setHintListener(picked::add);
        map.pickHint(map.getLevels().get(0));
        assertEquals(1, picked.size());
        Box box = picked.get(0);
        boolean nextToWall = false;
        // The picked box must be one step away, by Manhattan distance 1, from one of the two walls
        // at (1, 4) and (5, 4).
        for (Box wall : new Box[]{map.getCell(1, 4), map.getCell(5, 4)})
            nextToWall |= Math.abs(wall.getCol() - box.getCol()) + Math.abs(wall.getRow() - box.getRow()) == 1;
        assertTrue(nextToWall);
        assertTrue(box.getElement(ElementLevel.Land).isMovable());
        // Suppressing swallows only the next pick: the picked count goes 1, stays 1, then becomes
        // 2.
        map.suppressHint(true);
        map.pickHint(map.getLevels().get(0));
        assertEquals(1, picked.size());
        map.pickHint(map.getLevels().get(0));
        assertEquals(2, picked.size());
    }

    @Test
    public void countdownFiresEveryRoundSetByProps() {
        LevelMap map = load(9);
        Countdown fan = (Countdown) land(map, 3, 3);
        final List<Box> fired = new ArrayList<>();
        fan.setListener(fired::add);
        // Three ticks fire nothing; the fourth fires once with the countdown's own cell, and its
        // count reads 4 afterwards.
        for (int i = 0; i < 3; i++) map.tickRoundElements();
        assertTrue(fired.isEmpty());
        map.tickRoundElements();
        assertEquals(Arrays.asList(map.getCell(3, 3)), fired);
        assertEquals(4, fan.getCount());
    }

    @Test
    public void staticFruitsCagesAndPropsHoldTheirCells() {
        LevelMap map = load(8);
        map.resolveBoard();
        StaticFruit key = (StaticFruit) land(map, 1, 2);
        // The static fruit at (1, 2) has type 1, cannot move, and like the caged fruit beside it
        // freezes its cell.
        assertEquals(1, key.getType());
        assertFalse(key.isMovable());
        assertEquals(ElementFruit.CageType.Cage, ((ElementFruit) land(map, 2, 2)).getCage());
        assertTrue(map.getCell(1, 2).frozen && map.getCell(2, 2).frozen);
        map = load(6);
        assertEquals(ElementFruit.CageType.Cover, ((ElementFruit) land(map, 2, 4)).getCage());
        // The covered fruit's neighbour at (3, 4) keeps slot 2 from the map.
        assertEquals(2, ((ElementFruit) land(map, 3, 4)).getSlot());
        map = load(3);
        assertEquals(FruitBombType.Horizon, ((ElementFruit) land(map, 1, 2)).getBombType());
        assertEquals(FruitBombType.Cross, ((ElementFruit) land(map, 3, 5)).getBombType());
        // Frost creeps over the vines row on every third drop.
        map = load(9);
        assertTrue(((ElementFruit) land(map, 1, 6)).hasVine());
        final List<Box> frosted = new ArrayList<>();
        map.setUnlockListener(frosted::add);
        // The first two drops report nothing; the third reports seven boxes, the first of them in
        // row 7.
        map.countDownDrop();
        map.countDownDrop();
        assertTrue(frosted.isEmpty());
        map.countDownDrop();
        assertEquals(7, frosted.size());
        assertEquals(7, frosted.get(0).getRow());
    }

    @Test
    public void floorsAndBoostersStack() {
        LevelMap map = load(4);
        Box boosted = map.getCell(2, 4);
        assertTrue(boosted.getElement(ElementLevel.Base) instanceof Floor);
        // The booster sits on BaseUp above a floor with multiplier 1; (1, 4) has a floor but no
        // booster and (0, 4) has no base.
        assertEquals(1, ((Booster) boosted.getElement(ElementLevel.BaseUp)).getMultiplier());
        assertTrue(map.getCell(1, 4).getElement(ElementLevel.Base) instanceof Floor);
        assertNull(map.getCell(1, 4).getElement(ElementLevel.BaseUp));
        assertNull(map.getCell(0, 4).getElement(ElementLevel.Base));
    }

    @Test
    public void goldenAreasStayFixedOrLandOnFreeCells() {
        // Loading level 7 five times checks the rules on each fresh load, not just one.
        for (int i = 0; i < 5; i++) {
            LevelMap map = load(7);
            BoxLevel fixed = map.getGoldenAreas().get(0), placed = map.getGoldenAreas().get(1);
            assertEquals(1, fixed.getMinCol());
            assertEquals(5, fixed.getMinRow());
            // boxAt counts from the area's corner: column 1 + 1 and row 5 + 1 give the cell (2,
            // 6).
            assertSame(map.getCell(2, 6), fixed.boxAt(1, 1));
            // The placed area covers three cells, each open and none inside the fixed area.
            assertEquals(3, placed.getWidth() * placed.getHeight());
            for (Box box : placed.getCells()) {
                assertTrue(Element.isOpen(box));
                assertFalse(fixed.isInside(box, true));
            }
        }
    }
}
