package com.lanrario.g.fp.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.action.CallbackStep;
import com.lanrario.g.fp.data.action.DelayStep;
import com.lanrario.g.fp.data.action.Step;
import com.lanrario.fruitparty.data.element.BoardArea;
import com.lanrario.fruitparty.data.element.BoardCell;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.Booster;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.Floor;
import com.lanrario.fruitparty.data.element.ts.Obstacle;
import com.lanrario.fruitparty.data.element.ts.Vine;
import com.lanrario.g.fp.dialog.ContinueDialog;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.g.fp.ui.GameState;

import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.callback.PairHandler;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.util.UiHelper;

public final class FruitBoard extends Group {

    private static String[] levelImages = {"xpic/1.jpg", "xpic/2.jpg",
            "xpic/3.jpg", "xpic/4.jpg"};

    int cellWidth = 80;
    int cellHeight = 80;
    private int gridRows, gridCols,
            mapWidth, mapHeight;
    private int comboCount=0;

    private Batch batch;
    LevelLayout.Region callback;
    BoardArea grid;
    private LevelLayout level;
    LevelMap board;
    LevelConfig levelInfo;
    Step pendingAction, nextAction;
    ScrollPane scrollPane;
    WaterRippleGroup controller2;
    // 层组
    private Group contentGroup = new Group(), frameLayer = new Group(),
            hintLayer = new Group(),cageLayer = new Group(),overlayGroup = new Group(),
            baseUpGroup = new Group(), blockLayer = new Group(), flowerLayer = new Group(),
            bombLayer = new Group();
    Group boardLayer = new Group(), fruitLayer = new Group(), baseLayer = new Group(),
            bombLayer2 = new Group(), overlayLayer = new Group(), effectLayer = new Group();
    private Array<FrameBuffer> frameBuffers = new Array<FrameBuffer>();
    Map<Object, Actor> actorMap = new HashMap<Object, Actor>();
    Array<BoardCell> boardElements = new Array<BoardCell>();
    private boolean animating;
    boolean locked;
    int marginY,marginX;

    private boolean[] colorDone = new boolean[6];
    ContinueDialog animator;

    int[] colorTargets = new int[6];
    private ObjectCallback<BoardCell> bombHandler;
    private PairHandler<ElementFruit, Integer> fruitCountHandler;
    private ObjectCallback<BoardCell> cellSelectEvents;


    private void buildView() {
        // Board pixel size is cell count times cell size. A 9-cell-wide board is 720 px.
        gridRows = board.getWidth() * cellWidth;
        gridCols = board.getHeight() * cellHeight;

        boardLayer.setWidth(gridRows);
        boardLayer.setHeight(gridCols);
        new OrthographicCamera(board.getWidth() * cellWidth + (marginX << 1), board.getHeight()
                * cellHeight + (marginY << 1));
        fruitLayer.setSize(gridRows, gridCols);
        this.addActor(fruitLayer);
        contentGroup.addActor(boardLayer);
        scrollPane = new ScrollPane(contentGroup);
        this.addActor(scrollPane);
        scrollPane.setScrollingDisabled(true, true);
        boardLayer.addAction(Actions.moveBy(this.marginY, this.marginY));
        Array<BoardArea> levels = board.getLevels();
        // The last area is the initial view. Earlier areas are visited from the second-last down
        // to index 0, each with a 2 second pan and its layout, followed by a 3 second delay.
        BoardArea boxLevel = levels.get(levels.size - 1);

        layoutBoard(boxLevel, false);

        scrollPane.updateVisualScroll();
        boardLayer.setPosition(-boxLevel.getMinCol() * cellWidth, -computeRowOffset(boxLevel));
        // 为每层添加点动画
        DelayStep delayStep = new DelayStep(0.1f);
        if (this.board.getLevels().size > 1) {
            for (int i = this.board.getLevels().size - 2; i >= 0; i--) {
                final BoardArea boxLevel2 = this.board.getLevels().get(i);
                insertActionAfter(delayStep, new CallbackStep("BigLevelStartMoveViewStep") {
                    @Override
                    public final void run() {
                        boardLayer.addAction(Actions.moveTo(-boxLevel2.getMinCol() * cellWidth + marginX, -computeRowOffset(boxLevel2) + marginY, 2));
                        layoutBoard(boxLevel2, true);
                    }
                });
                insertActionAfter(delayStep, new DelayStep(3f));
            }
        }
        this.createBlastLight(delayStep);

        // 添加层组
        boardLayer.addActor(baseLayer);
        boardLayer.addActor(hintLayer);

        boardLayer.addActor(cageLayer);
        boardLayer.addActor(bombLayer);
        boardLayer.addActor(overlayGroup);
        boardLayer.addActor(baseUpGroup);
        boardLayer.addActor(blockLayer);
        boardLayer.addActor(flowerLayer);
        boardLayer.addActor(bombLayer2);
        // With transform off, these groups draw children without pushing a matrix, so any scale or
        // rotation set on the group itself is ignored.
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
        for (Image img : board.getImageLayers()) {
            // Image layers are only drawn into the bake when the board has more than one area;
            // with a single area only their bounds are measured.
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
        // One batch is shared under the "FBO_batch" key, so later boards reuse it instead of
        // creating another SpriteBatch.
        Batch spriteBatch = (Batch) FileLoader.getInstance().getObject("FBO_batch");
        if (spriteBatch == null) {
            spriteBatch = new SpriteBatch();
            FileLoader.getInstance().putObject("FBO_batch", spriteBatch);
        }
        this.batch = spriteBatch;
        // 将地图按 720x1280 分块渲染到帧缓冲, 再以图片拼回
        int cols = (int) (wrapper.getWidth() / 720f) + 1;
        int rows = (int) (wrapper.getHeight() / 1280f) + 1;
        for (int j = 0; j < rows; j++)
            for (int i = 0; i < cols; i++) {
                // Shifting the wrapper by the tile offset lets one fixed camera, centred on (360,
                // 640), capture whichever tile is current.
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
                // Every buffer is kept in frameBuffers because its color texture is what the tile
                // Image draws.
                frameBuffers.add(fbo);
                // The region is built with a negative height so it flips vertically, because frame
                // buffer color textures are stored upside down relative to scene2d's y-up drawing.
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

        fruitLayer.clearChildren();
        fruitLayer.addActor(finalMap);
        // This undoes the (-u1, -m1) shift applied to map, so the baked tiles line up with board
        // coordinates again.
        finalMap.setPosition(u1, m1);
    }

    /**
     * Converts the area's bottom edge from y-down rows to a y-up pixel offset. With board height
     * 10, minRow 2 and area height 3, it gives (10 - 5) * 80 = 400.
     */
    private float computeRowOffset(BoardArea boxLevel) {
        return (board.getHeight() - (boxLevel.getMinRow() + boxLevel.getHeight())) * cellHeight;
    }

    /**
     * Must run before buildView, which reads board, controller2 and the layers filled here.
     */
    private void initGroups() {
        this.locked = false;
        this.levelInfo = GameState.currentLevel;
        GameState.maxLevel = 0;
        GameState.stageCount = this.levelInfo.getStepLimit();
        GameState.levelScores = levelInfo.getFruitKinds();
        this.animating = false;
        LevelType type = this.levelInfo.getType();
        switch (type) {
            case Collect:
            case Destroy:
            case UnLock:
            case Fruits:
                this.animating = true;
            // Collect, Destroy, UnLock and Fruits set animating and then fall through into
            // default, so every level type runs the setup below; only the animating flag differs.
            default:
                if (this.levelInfo.getType() == LevelType.Fruits) {
                    // Each target is {color, count} with a 1-based color. Color 1 maps to slot 0,
                    // and any color outside 1..6 throws on these 6-slot arrays.
                    for (int i = 0; i < this.levelInfo.getFruitTargets().size(); ++i) {
                        int[] a = this.levelInfo.getFruitTargets().get(i);
                        this.colorDone[a[0] - 1] = true;
                        this.colorTargets[a[0] - 1] = a[1];
                    }
                }

                this.board = LevelMap.loadLevel(android.support.graphics.drawable.c.a.a("levels/level_%d.tmx", new Object[]{GameState.levelCount}));
                this.board.setSpawnListener(this.fruitCountHandler);
                this.board.setUnlockListener(this.cellSelectEvents);
                this.board.setHintListener(this.bombHandler);
                this.mapWidth = this.board.getWidth() * cellWidth;
                this.mapHeight = this.board.getHeight() * cellHeight;
                // The background cycles every 70 levels: 0-18 uses the first image, 19-33 the
                // second, 34-46 the third, and 47-69 the fourth. Level 75 gives 5, so it uses the
                // first.
                int bgIndex = GameState.levelCount % 70;
                this.addActor(bgIndex <= 18 ? UiHelper.createImage(levelImages[0]) : (bgIndex <= 33 ? UiHelper.createImage(levelImages[1]) : (bgIndex <= 46 ? UiHelper.createImage(levelImages[2]) : UiHelper.createImage(levelImages[3]))));
                // controller2 is always created, so the Vine code below can call it without a null
                // check. It is only visible on Flower levels.
                if (this.levelInfo.getType() == LevelType.Flower) {
                    this.controller2 = new WaterRippleGroup();
                } else {
                    this.controller2 = new WaterRippleGroup();
                    this.controller2.setVisible(false);
                }
                android.support.graphics.drawable.c.a.c_3.apply();

                for (int row = 0; row < this.board.getHeight(); ++row) {
                    for (int col = 0; col < this.board.getWidth(); ++col) {
                        BoardCell cell = this.board.getCell(col, row);
                        int boxCol = cell.getCol();
                        int boxRow = cell.getRow();
                        float x = (float) (boxCol * this.cellWidth);
                        // Rows count downward but scene2d y grows upward, so the row is flipped.
                        // With mapHeight 800, row 0 lands at y 720 and row 9 at y 0.
                        float y = (float) (this.mapHeight - (cellHeight * (boxRow + 1)));
                        // The cell's pixel x and y are stored in priority and cost, and every
                        // edge, corner and overlay below reads its position back from them.
                        cell.setPriority(x);
                        cell.setCost(y);
                        boolean flagBeta = ElementPaths.flagBeta;
                        // Locked cells get no floor tile, edges or element actors.
                        if (cell != null && !cell.isLocked()) {
                            Image base;
                            if (this.animating) {
                                base = UiHelper.createImageWithFilter("element/nearest/icon-di-normal.png", Texture.TextureFilter.Nearest);
                                // Cells of equal column and row parity alternate alpha in a
                                // checkerboard. (0,0) and (1,1) get 0.85, while (0,1) gets 0.8.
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
                            prepareImage(base);

                            // Stretches the tile to exactly one cell. A 100 px texture gets scale
                            // 0.8 at cell size 80.
                            base.setScale((float) this.cellWidth / (float) base.getWidth(), (float) this.cellHeight / (float) base.getHeight());
                            this.frameLayer.addActor(base);
                            base.setPosition(x, y);
                            this.putActor(cell, base);
                            // All edges and corners in bombLayer draw at 70% opacity.
                            this.bombLayer.getColor().a = 0.7f;
                            BoardCell top = cell.getNeighbor(Direction.Up), left = cell.getNeighbor(Direction.Left),
                                    right = cell.getNeighbor(Direction.Right), bottom = cell.getNeighbor(Direction.Down);
                            // 格子边框与转角: 相邻格为空时绘制
                            Image bian1;
                            // When the left neighbour is open, only the top edge (flipped with
                            // scaleY -1) is needed. Otherwise the left edge is drawn rotated -90,
                            // and the top and corners are checked too.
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

                                    BoardCell ltCell = cell.getNeighbor(Direction.LeftUp);
                                    if (ltCell == null || ltCell.isLocked()) {
                                        Image jiao = UiHelper.createImage("element/nearest/jiao.png");
                                        this.bombLayer.addActor(jiao);
                                        jiao.setPosition(cell.getPriority(), cell.getCost() + cellHeight, Align.topLeft);
                                        jiao.setOrigin(Align.topLeft);
                                        jiao.rotateBy(180);
                                    }
                                }
                                if (bottom == null || bottom.isLocked()) {
                                    BoardCell lbCell = cell.getNeighbor(Direction.LeftDown);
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
                            // This mirrors the left side. An open right neighbour needs only the
                            // bottom edge; otherwise the right edge is drawn rotated 90.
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
                                    BoardCell rtCell = cell.getNeighbor(Direction.RightUp);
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
                                    BoardCell rbCell = cell.getNeighbor(Direction.RightDown);
                                    if (rbCell == null || rbCell.isLocked()) {
                                        Image jiao2 = UiHelper.createImage("element/nearest/jiao.png");
                                        this.bombLayer.addActor(jiao2);
                                        jiao2.setPosition(cell.getPriority() + cellWidth, cell.getCost(), Align.topLeft);
                                        jiao2.setOrigin(Align.topLeft);
                                    }
                                }
                            }
                            // Green border strips are only used in the non-animating style; the
                            // animating style relies on the translucent tile alone.
                            if (!animating) {
                                BoardCell edgeCell = cell.getNeighbor(Direction.Up);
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
                            Actor actor3 = this.createElementActor(cell, ElementLevel.Base, this.cageLayer);
                            Element item = cell.getElement(ElementLevel.Base);
                            // Vine base actors go into baseLayer, which draws below cageLayer, and
                            // the cell also gets a water ripple.
                            if (item instanceof Vine) {
                                this.baseLayer.addActor(actor3);
                                this.controller2.showWaterRipple(cell);
                            } else if (item instanceof Floor && !animating) {
                                Floor floor = (Floor) item;
                                BoardCell dirCell = floor.getCell();
                                BoardCell neighbor;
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
                                // When the floor element is removed, its strips remove themselves
                                // through removeActor actions.
                                floor.setRemoveListener(new ObjectCallback<BoardCell>() {
                                    @Override
                                    public void call(BoardCell destCell) {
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
                            // A Booster gets a shadow centred horizontally under its cell, removed
                            // together with the booster.
                            if (item instanceof Booster && !animating) {
                                Booster caocong = (Booster) item;
                                BoardCell dirCell2 = caocong.getCell();
                                final Image group5 = UiHelper.createImage("element/nearest/caocong-houdu.png");
                                this.overlayGroup.addActor(group5);
                                group5.setPosition(dirCell2.getPriority() + cellWidth / 2, dirCell2.getCost(), Align.top);
                                caocong.setRemoveListener(new ObjectCallback<BoardCell>() {
                                    @Override
                                    public void call(BoardCell destCell) {
                                        group5.addAction(Actions.removeActor());
                                    }
                                });
                            }
                            this.createElementActor(cell, ElementLevel.Land, this.bombLayer2);
                        }
                    }
                }

                // boardElements holds the open cells of area 0 whose Land layer is not an
                // Obstacle. It is cleared first so a rebuild does not duplicate entries.
                this.grid = this.board.getLevels().get(0);
                this.boardElements.clear();
                for (int i = 0; i < this.grid.getHeight(); ++i) {
                    for (int j = 0; j < this.grid.getWidth(); ++j) {
                        BoardCell cell = this.grid.boxAt(j, i);
                        if (Element.isOpen(cell)) {
                            Element landElement = cell.getElement(ElementLevel.Land);
                            if (landElement == null || !(landElement instanceof Obstacle)) {
                                this.boardElements.add(cell);
                            }
                        }
                    }
                }
                if (this.levelInfo.getType() == LevelType.Golden) {
                    for (BoardArea area : this.board.getGoldenAreas()) {
                        Image goldenImage = UiHelper.createImage("element/golden.png");
                        Group group = new Group();
                        group.addActor(goldenImage);
                        this.baseLayer.addActor(group);
                        // Row height-1 is the area's bottom row in y-down indexing. Its cost is
                        // the lowest y, so the group's origin sits at the area's bottom-left.
                        BoardCell leftBottom = area.boxAt(0, area.getHeight() - 1);
                        float w = cellWidth * area.getWidth(), h = cellHeight * area.getHeight();
                        boolean flag = false;
                        // Wider-than-tall areas rotate the image -90 about its bottom-right
                        // corner, so the scale axes swap. For a 3x1 area (240x80), scaleX is
                        // fitted to 80 and scaleY to 240.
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
                        this.actorMap.put(area, group);
                    }
                }
                this.level = this.board.getGuide();
                // The guide region is picked by comboCount, which starts at 0, and only when the
                // guide has at least one region; otherwise callback is left unset.
                if (this.level != null && this.level.getRegions().size > 0) {
                    this.callback = this.level.getRegions().get(comboCount);
                }
        }
    }
}
