/*
 * Builds the scrolling world-map screen. It stacks background pages with looping decorations,
 * places a node for each configured level, and keeps a marker over the current level, with an
 * overlay of buttons, badges, dialogs, a diamond bar and snow. The constructor lays everything out
 * and keeps the scroll pane untouchable until a deferred action actor runs updateLevelProgress.
 * That method may advance the current level with an animation, auto-open the next level or restore
 * the saved scroll offset. Each frame, act works out which quarter of a page is on screen and uses
 * it to drive butterflies and snow. openLevel stores the scroll offset in static lastScrollY and
 * in save data before opening the start dialog, while GameState flags carry state between this
 * screen and the game screen.
 */
package com.lanrario.g.fp.board;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.Floor;
import com.lanrario.fruitparty.data.element.ts.Sprout;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.g.fp.dialog.AchieveDialog;
import com.lanrario.g.fp.dialog.ButterflyActor;
import com.lanrario.g.fp.dialog.DailyMissionDialog;
import com.lanrario.g.fp.dialog.DailyRewardDialog;
import com.lanrario.g.fp.dialog.DiamondBar;
import com.lanrario.g.fp.dialog.LevelStartDialog;
import com.lanrario.g.fp.dialog.LittleCritter;
import com.lanrario.g.fp.dialog.ShopDialog;
import com.lanrario.effects.LzmaUtil;
import com.lanrario.effects.ParticleCache;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;
import com.evvebex.adfacade.AdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.actor.ToggleActor;
import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.loader.ConfigLoader;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

/**
 * 地图主界面
 */
public final class MainMapLayer extends Group{

	/**
	 * Static, so the value outlives this layer; openLevel writes it and a later instance restores
	 * it in updateLevelProgress when GameState.isReturnFromGameLayer is set.
	 */
	private static float lastScrollY;

	/**
	 * Flat x,y pairs: pair k is where the k-th level node of one background page goes, with y
	 * measured from that page's bottom. The number of pairs is the page capacity the constructor
	 * uses for paging and for trimming the last page.
	 */
	private float[] levelPositions = {
			// 1-70
			484f, 146f,  424f, 278f,  319f, 351f, 205f, 435f,  271f, 543f, 279f, 829f,
			364f, 922f,  381f, 1045f, 300f, 1153f, 212f, 1242f, 200f, 1346f, 290f, 1429f,  405f, 1508f, 484f, 1602f,
			472f, 1714f, 412f, 1816f, 312f, 1875f, 338f, 2040f, 319f, 2200f, 346f, 2332f, 271f, 2445f, 288f, 2560f,
			373f, 2648f, 328f, 2763f, 333f, 2888f, 333f, 3039f, 260f, 3144f, 229f, 3259f, 343f, 3311f, 460f, 3363f,
			301f, 3567f, 394f, 3786f, 444f, 3932f, 452f, 4074f, 357f, 4194f, 292f, 4312f, 271f, 4436f, 272f, 4558f,
			322f, 4671f, 500f, 4857f, 445f, 4991f, 434f, 5115f, 365f, 5230f, 253f, 5297f, 120f, 5355f, 146f, 5499f,
			232f, 5584f, 328f, 5676f, 440f, 5744f, 453f, 5865f, 338f, 5937f, 224f, 5976f, 109f, 6070f, 165f, 6183f,
			293f, 6239f, 431f, 6292f, 472f, 6415f, 482f, 6542f, 442f, 6643f, 306f, 6710f, 210f, 6801f, 253f, 6924f,
			368f, 6987f, 484f, 7052f, 490f, 7164f, 392f, 7249f, 285f, 7315f, 175f, 7397f, 212f, 7509f};

	/**
	 * Exclusive upper bounds on a level's position within the cycle, used by buildLevelNode to
	 * pick a locked-node image: below 18 gives image 1, below 33 image 2, below 45 image 3, and
	 * anything else image 4.
	 */
	private int[] bandLimits = {
			18,
			33,
			45
	};

	/**
	 * Modulus applied to the level id before the bandLimits lookup, so the locked style repeats;
	 * level 70 maps to position 0 and so to image 1.
	 */
	private int cycleLength = 70;

	/**
	 * Height of one full background page, taken before the last page may be trimmed; act divides
	 * the scroll position by it.
	 */
	private float pageHeight;

	/**
	 * Quarter of a page, 0 to 3, last seen by act; butterflies spawn only in quarters 0 and 1. It
	 * starts at 3, a no-spawn quarter, until act first computes it.
	 */
	private int currentBand = 3;

	private int scrollPercent;

	/**
	 * Content of the scroll pane; its children are the background, the level layer, the marker,
	 * the flying animations and the coming-soon image, in that draw order.
	 */
	Group scrollContent;
	Group levelLayer;
	Group currentLevelMarker;

	ScrollPane scrollPane;
	/**
	 * Indexed by level id minus one; updateLevelProgress reads the slot of the newly current level
	 * to move the marker and animate the old node away.
	 */
	Actor[] levelNodes;
	private int levelCount;

	private Image taskGlow;
	private Image taskBadgeBg;
	private GlyphLabel taskBadgeLabel;

	private Image achieveGlow;
	private Image achieveBadgeBg;
	private GlyphLabel achieveBadgeLabel;

	DailyMissionDialog taskPanel;
	DailyRewardDialog dailyRewardPanel;
	AchieveDialog achievePanel;
	private LevelStartDialog levelPopup;
	/**
	 * Diamond counter at the top right; its flying part is added as a separate child just before
	 * it.
	 */
	private DiamondBar sparkLayer;

	/**
	 * Snow particles along the top edge; act starts and stops them and sets their falling speed
	 * from the scroll position.
	 */
	private ParticleActor snowEffect;

	public MainMapLayer() {
		// 拦截返回键
		final MainMapLayer layer = this;

		// Runs only while the layer itself has no actions, so presses during its own animations
		// are ignored. It pops itself from the shared stack, saves the scroll offset and brings a
		// new MainMenu over the layer. Both stay untouchable during a 0.3 s fade-in from double
		// scale, after which the layer is removed and the menu, the action's target, becomes
		// touchable.
		backKeyListener = SceneTransitions.createBackKeyListener(new Callback() {
			@Override
			public void call() {
				// 返回键监听逻辑
				if (!layer.hasActions()) {
					SceneTransitions.backKeyListeners.pop();

					// 记录滚动
					SaveManager.getSaveData().setMapLayerScrollY(scrollPane.getScrollY());
					System.out.println("RecordMapLayerScrollY:"+SaveManager.getSaveData().getMapLayerScrollY());

					MainMenu screenshot = new MainMenu();
					UiHelper.disableTouch(screenshot);

					UiHelper.disableTouch(layer);
					GameUtils.stage.addActor(screenshot);
					screenshot.setOrigin(1);

					screenshot.setScale(2f);
					screenshot.getColor().a=0f;

					screenshot.addAction(Actions.sequence(
							Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f)),
							new ActionCallback(){
								@Override
								public void run() {
									layer.remove();

									UiHelper.enableTouch(target);

								}
							}));
				}

			}
		});

		// The scroll pane, the overlay positions and the visibility check in buildLevelNode all
		// use these bounds.
		GameUtils.sizeToStage(this);

		// 目前关卡的的列表滚动
		scrollContent = new Group();

		Group background = new Group();

		levelLayer = new Group();

		scrollContent.addActor(background);
		scrollContent.addActor(levelLayer);

		int currentLevel=1;
		currentLevel = SaveManager.getSaveData().getCurrentLevelId();
		// A stored id of zero or below is treated as a fresh save: level 1 becomes current and is
		// written back.
		if (currentLevel <= 0) {
			currentLevel=1;
			SaveManager.getSaveData().setCurrentLevelId(1);
		}

		// 指定标记
		currentLevelMarker = new Group();
		Image glow = UiHelper.createImage("element/jineng-guangxiao.png");
		currentLevelMarker.addActor(glow);
		Image avatar = UiHelper.createImage("dialog/touxiang.png");
		currentLevelMarker.addActor(avatar);
		currentLevelMarker.setSize(avatar.getWidth(), avatar.getHeight());

		glow.setOrigin(1);
		// Centres the glow 8 px above the avatar's centre.
		glow.setPosition(currentLevelMarker.getWidth()/2, currentLevelMarker.getHeight()/2+8, 1);
		glow.setScale(0.2f);
		// One pulse: the glow grows from 0.2 to 2 times over 1 s and fades during the last 0.3 s.
		// It then snaps back, reappears and waits 0.5 s, so the pulse repeats every 1.5 s.
		glow.addAction(Actions.repeat(-1,
				Actions.sequence(
						Actions.parallel(Actions.scaleTo(2, 2, 1), Actions.sequence(
								Actions.delay(0.7f), Actions.fadeOut(0.3f))),
						Actions.scaleTo(0.2f, 0.2f),
						Actions.fadeIn(0),
						Actions.delay(0.5f)
				)));

		// The marker ignores touches so taps reach the level node beneath it.
		UiHelper.disableTouch(currentLevelMarker);
		scrollContent.addActor(currentLevelMarker);

		// Bobs 10 px up and back over 3 s; the move added by updateLevelProgress runs alongside
		// this repeat.
		currentLevelMarker.addAction(Actions.repeat(-1,
				Actions.sequence(
						Actions.moveBy(0, 10, 1.5f),
						Actions.moveBy(0, -10, 1.5f)
				)));


		// 关卡数目加载
		levelCount = ConfigLoader.getInstance().getConfigs(LevelConfig.class).size();

		// One slot per configured level, filled while the pages are built.
		levelNodes=new Actor[levelCount];

		// 系列数
		int seriesCount = levelCount / (levelPositions.length / 2) + 1;

		// 检测最后一页是否能放下尾部相关装饰
		if(levelCount%(levelPositions.length / 2)+7>levelPositions.length/2){
			// For example, if a page held 60 positions and there were 115 levels, 115 / 60 + 1
			// gives 2 pages. The remainder 55 plus 7 is 62, which exceeds 60, so a third page is
			// added.
			seriesCount++;
		}

		// 敬请期待
		Image comingTip=UiHelper.createImage("dialog/coming_soon.png");

		// Each pass builds one page above the earlier ones, adds its decorations, then places up
		// to one page of level nodes; levelIndex carries over between pages so ids keep counting.
		for (int i = 1, levelIndex = 1; i <= seriesCount; i++)
		{
			Group map = new Group();

			for (int j = 1; j <= 5; j++)
			{
				final Image layerImage = UiHelper.createImageWithFilter(GameUtils.format("map/map1_0%d.jpg", new Object[]{j}), Texture.TextureFilter.Nearest);

				map.addActor(layerImage);

				// Each tile goes at the group's current height and the group is then grown to its
				// top, so the page height is the sum of the five tile heights.
				layerImage.setPosition(0, map.getHeight());
				map.setSize(layerImage.getWidth(), layerImage.getY() + layerImage.getHeight());
			}

			background.addActor(map);

			// 摆正y
			map.setY(scrollContent.getHeight());

			// 固定的每一页的高度
			pageHeight = map.getHeight();

			// 风车
			Image windWheel = UiHelper.createImage("dialog/fengche-yezi.png");
			background.addActor(windWheel);
			// Decoration y values are offsets from the page bottom, map.getY(), so every page
			// repeats the same scene; the wind wheel spins once every 2 s.
			windWheel.setPosition(20.8f, map.getY() + 1022, 1);
			windWheel.setOrigin(1);
			windWheel.addAction(Actions.repeat(-1, Actions.rotateBy(-360, 2f)));

			// 小船
			Image boat = UiHelper.createImage("dialog/xiaochuan.png");
			background.addActor(boat);
			boat.setPosition(683f, map.getY() + 1983, Align.bottom);
			// The boat drifts 10 px left and back over 4 s. At the left turn it adds a ripple at
			// its own position, which doubles in size and fades over 2 s, then removes itself.
			boat.addAction(Actions.repeat(-1,
					Actions.sequence(
							Actions.moveBy(-10, 0, 2, Interpolation.sine),
							new ActionCallback()
							{
								@Override
								public void run () {
									Image rangzhiyin = UiHelper.createImage("dialog/bowen.png");
									target.getParent().addActor(rangzhiyin);

									rangzhiyin.setPosition(target.getX(), target.getY());
									rangzhiyin.setOrigin(1);

									rangzhiyin.addAction(
											Actions.sequence(
													Actions.parallel(
															Actions.scaleTo(2, 2, 2,
																	Interpolation.sineOut),
															Actions.fadeOut(2)),
													Actions.removeActor()));
								}
							},
							Actions.moveBy(10, 0, 2, Interpolation.sine)

					)));

			// 泉水
			Image yongQuan = UiHelper.createImage("dialog/yongquan.png");
			background.addActor(yongQuan);
			yongQuan.setPosition(-60f, map.getY() + 2823, 1);

			// Two repeats run in parallel: a 5 px bob each second, and a 22 s horizontal trip. The
			// trip goes 160 px out over 5 s, sways 10 px, waits 3 s, sways back and returns over
			// 10 s, ending where it began.
			yongQuan.addAction(Actions.parallel(
					Actions.repeat(-1,
							Actions.sequence(
									Actions.moveBy(0, 5, 0.5f, Interpolation.sineOut),
									Actions.moveBy(0, -5, 0.5f, Interpolation.sineOut)
							)),
					Actions.repeat(-1,
							Actions.sequence(
									// 换位置
									Actions.moveBy(1600*0.1f,0,5),
									Actions.moveBy(10, 0, 2, Interpolation.sineOut),
									Actions.delay(3),
									Actions.moveBy(-10, 0, 2, Interpolation.sineIn),
									Actions.moveBy(-1600*0.1f,0,10)
							))));

			// 小动物
			TextureRegion sheet = UiHelper.loadRegion("dialog/xiaodongwu.png");
			// Frames are cut from a strip of four: 0 to 3, then 3 to 0, then frame 0 ten times; at
			// 0.1 s per frame, one loop is 1.8 s with a 1 s pause.
			List<TextureRegion> frames = new ArrayList<TextureRegion>();
			for (int m = 0; m < 4; m++)
			{
				frames.add(UiHelper.subRegion(sheet, 4, 1, m, 0));
			}
			for (int m = 0; m < 4; m++)
			{
				frames.add(UiHelper.subRegion(sheet, 4, 1, 3 - m, 0));
			}
			for (int m = 0; m < 10; m++)
			{
				frames.add(UiHelper.subRegion(sheet, 4, 1, 0, 0));
			}

			FrameAnimation frameAnim = new FrameAnimation();
			frameAnim.setFrames(frames, 0.1f);
			background.addActor(frameAnim);
			frameAnim.setLoop(true);
			frameAnim.setPosition(32f, map.getY() + 1758, 1);

			LittleCritter little = new LittleCritter();
			background.addActor(little);
			little.setPosition(622f, map.getY() + 1141, Align.bottom);

			sheet = UiHelper.loadRegion("dialog/feixingdongwu.png");
			frames.clear();
			for (int k = 0; k < 4; k++)
			{
				frames.add(UiHelper.subRegion(sheet, 4, 1, k, 0));
			}

			// 飞行小动物
			FrameAnimation flyAnimation = new FrameAnimation();
			flyAnimation.setFrames(frames, 0.1f);
			// Added to scrollContent instead of background, so it draws above the level nodes;
			// each loop resets it to x -100 and moves it 850 px right over 15 s.
			scrollContent.addActor(flyAnimation);
			flyAnimation.setLoop(true);
			flyAnimation.setPosition(-100f, map.getY() + 4026);

			flyAnimation.addAction(Actions.repeat(-1,
					Actions.sequence(
							Actions.moveTo(-100f, map.getY() + 4026),
							Actions.moveBy(850, 0, 15)/* 从左到右 */
					)));

			// 气球
			Image hotBall = UiHelper.createImage("dialog/qiqiu.png");
			background.addActor(hotBall);
			hotBall.setPosition(222f, map.getY() + 4975, Align.bottom);
			hotBall.setOrigin(Align.bottom);
			// Swings between -3 and 3 degrees around its bottom edge, 1 s each way.
			hotBall.addAction(Actions.repeat(-1,
					Actions.sequence(
							Actions.rotateTo(-3, 1, Interpolation.sine),
							Actions.rotateTo(3, 1, Interpolation.sine)
					)));

			// 小动物
			Image elephant = UiHelper.createImage("dialog/dongwutwo.png");
			background.addActor(elephant);
			elephant.setPosition(222f, map.getY() + 4953, Align.bottom);
			elephant.setOrigin(Align.bottom);
			// Squashes to 1.05 by 0.95 and back, 2 s each way, anchored at its bottom.
			elephant.addAction(Actions.repeat(-1,
					Actions.sequence(
							Actions.scaleTo(1.05f, 0.95f, 2),
							Actions.scaleTo(1, 1.0f, 2)
					)));


			sheet = UiHelper.loadRegion("dialog/xiaoyu.png");
			frames.clear();
			for (int k = 0; k < 4; k++)
			{
				frames.add(UiHelper.subRegion(sheet, 4, 1, k, 0));
			}


			FrameAnimation xiaoyuBig = new FrameAnimation();
			xiaoyuBig.setFrames(frames, 0.05f);
			background.addActor(xiaoyuBig);
			xiaoyuBig.setPosition(807f, map.getY() + 4832);
			xiaoyuBig.setLoop(true);
			// Swims 200 px left over 7 s, flips with a negative x scale, swims back and flips
			// again; the small fish does the same at 0.4 scale over 100 px in 14 s each way.
			xiaoyuBig.addAction(Actions.repeat(-1,
					Actions.sequence(
							Actions.moveBy(-200, 0, 7, Interpolation.sineOut),
							Actions.scaleTo(-1,1),
							Actions.moveBy(200, 0, 7, Interpolation.sineIn),
							Actions.scaleTo(1,1)
					)));

			FrameAnimation xiaoyuSmall = new FrameAnimation();
			xiaoyuSmall.setFrames(frames, 0.05f);
			background.addActor(xiaoyuSmall);
			xiaoyuSmall.setPosition(757f, map.getY() + 4800);
			xiaoyuSmall.setLoop(true);
			xiaoyuSmall.setScale(0.4f);
			xiaoyuSmall.addAction(Actions.repeat(-1,
					Actions.sequence(
							Actions.moveBy(-100, 0, 14),
							Actions.scaleTo(-0.4f,0.4f),
							Actions.moveBy(100, 0, 14),
							Actions.scaleTo(0.4f,0.4f)
					)));


			// 全局高度
			if (scrollContent.getWidth() < 1)
			{
				// Content width comes from the first page only.
				scrollContent.setWidth(map.getWidth());
			}

			// Every y in levelPositions is added to this page bottom.
			float backY = map.getY();
			// Stops at the end of the page's positions or after the last configured level,
			// whichever comes first.
			for (int k = 0; k < levelPositions.length / 2 && levelIndex <= levelCount; levelIndex++, k++)
			{
				Group levelNode = buildLevelNode(levelIndex);
				levelLayer.addActor(levelNode);
				// Moving each new node to index 0 draws later levels beneath earlier ones.
				levelNode.setZIndex(0);

				// Pair k sits at indices 2k and 2k + 1; the shift multiplies by two.
				float x = levelPositions[k << 1];
				float y = levelPositions[(k << 1) + 1] + backY;
				levelNode.setPosition(x, y);

				// 标记当前关卡所在的位置
				if(currentLevel==levelIndex){
					// Centres the marker over the node with its bottom 75 px above the node's
					// bottom; updateLevelProgress moves it with the same offset.
					currentLevelMarker.setPosition(x+levelNode.getWidth()/2 , y+75, Align.bottom);
				}

				levelNodes[levelIndex-1]=levelNode;
			}

			// 扣除非必须的背景到高度计算
			if(i==seriesCount){ // 最后一页
				// 如果没有超出地图的范围，没有敬请期待的位置好像也行
				float y=levelNodes[levelCount-1].getY()-backY;
				float newHeight=y+100+comingTip.getHeight();

				if(newHeight<map.getHeight()){
					map.setHeight(newHeight);
					scrollContent.setHeight(newHeight+scrollContent.getHeight());
				}else
				{
					scrollContent.setHeight(map.getHeight() + scrollContent.getHeight());
				}
			}else
			{
				// Pages other than the last add their full height.
				scrollContent.setHeight(map.getHeight() + scrollContent.getHeight());
			}

		}

		// Both layers span the whole content, so all of them share one coordinate space.
		background.setSize(scrollContent.getWidth(), scrollContent.getHeight());
		levelLayer.setSize(scrollContent.getWidth(), scrollContent.getHeight());

		scrollContent.addActor(comingTip);
		// Align 10 is top-left, so the image hangs down from the top of the content.
		comingTip.setPosition(0f, scrollContent.getHeight(), 10);

		// A right mouse press prints the point in scrollContent coordinates, the same space level
		// nodes are placed in; the event then goes on to default handling.
		scrollContent.addListener(new InputListener() {
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// check key
				if(button== Input.Buttons.RIGHT)
				{
					System.out.println("Touch at:"+x+","+y);

				}
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		scrollPane = new ScrollPane(scrollContent);
		// With overscroll off on both axes, the view stops at the content edges.
		scrollPane.setOverscroll(false, false);
		scrollPane.setSize(getWidth(), getHeight());
		// Computes the scroll limits now; setScrollY clamps to them, so centring on the marker
		// further down would otherwise stay at zero.
		scrollPane.layout();

		addActor(scrollPane);

		// 左上角体力信息
		Image energy = UiHelper.createImage("dialog/zhanshi-ditiao.png");
		Image energyIcon = UiHelper.createImage("dialog/tili-icon.png");

		addActor(energy);
		// Top-left corner 30 px in from the layer's top-left.
		energy.setPosition(30f, getHeight() - 30f, 10);

		addActor(energyIcon);
		energyIcon.setPosition(energy.getX() + 10f, energy.getY() + energy.getHeight() / 2,
				Align.left);

		// 当前体力
		GlyphLabel energyText = GameUtils.createCountLabel();
		// The energy count is fixed text here.
		energyText.setText("5");
		energyText.setAlignment(Align.left);
		energyText.setPosition(
				10 + energyIcon.getX() + energyIcon.getWidth(),
				5 + energy.getY() + energy.getHeight() / 2,
				Align.left);
		addActor(energyText);

		// 返回按钮
		Image backButton = UiHelper.createImage("dialog/fanhui-anniu.png");
		addActor(backButton);
		backButton.setPosition(30f, 20f);
		// Same exit as the back key, except it removes the listener by identity instead of popping
		// the stack, and it runs even while the layer has actions.
		backButton.addListener(new FadeClickListener(new Callback() {
			@Override
			public void call() {
				SceneTransitions.backKeyListeners.removeValue(backKeyListener, true);

				// 记录滚动
				SaveManager.getSaveData().setMapLayerScrollY(scrollPane.getScrollY());
				System.out.println("RecordMapLayerScrollY:"+SaveManager.getSaveData().getMapLayerScrollY());

				MainMenu screenshot = new MainMenu();
				UiHelper.disableTouch(screenshot);

				UiHelper.disableTouch(layer);
				GameUtils.stage.addActor(screenshot);
				screenshot.setOrigin(1);

				screenshot.setScale(2f);
				screenshot.getColor().a=0f;

				screenshot.addAction(Actions.sequence(
						Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f)),
				new ActionCallback(){
					@Override
					public void run() {
						layer.remove();

						UiHelper.enableTouch(target);
					}
				}));
			}
		}));

		// 每日任务按钮
		taskGlow = UiHelper.createImage("element/texiao-guang.png");
		UiHelper.disableTouch(taskGlow);
		addActor(taskGlow);

		Image taskButton = UiHelper.createImage("dialog/meirirenwu-icon.png");
		addActor(taskButton);
		// Align 10 is top-left, so the button's top sits its own height plus 40 px below the
		// layer's vertical centre.
		taskButton.setPosition(20f, getHeight() / 2 + 20f - taskButton.getHeight() - 60f, 10);
		taskButton.addListener(new FadeClickListener(new Callback() {
			@Override public void call() {
				taskPanel.open();
			}
		}));

		taskGlow.setPosition(taskButton.getX() + taskButton.getWidth() / 2, taskButton.getY() + taskButton.getHeight() / 2, Align.center);
		taskGlow.setOrigin(Align.center);
		// This scale makes the glow 90 px wider than the button; it turns a full circle every 2 s.
		taskGlow.setScale((taskButton.getWidth() + 90f) / taskGlow.getWidth());
		taskGlow.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2)));

		taskBadgeBg = UiHelper.createImage("dialog/hong-di.png");
		UiHelper.disableTouch(taskBadgeBg);
		addActor(taskBadgeBg);
		// The badge is centred on the button's top-right corner, pulled inward by a third of its
		// own size, and the label is centred on it; refreshTaskBadge sets the text and visibility.
		taskBadgeBg.setPosition(taskButton.getX() + taskButton.getWidth() - taskBadgeBg.getWidth() / 3f,
				taskButton.getY() + taskButton.getHeight() - taskBadgeBg.getHeight() / 3f, Align.center);

		taskBadgeLabel = GameUtils.createCountLabel();
		taskBadgeLabel.setText("1");
		taskBadgeLabel.setAlignment(Align.center);
		addActor(taskBadgeLabel);
		taskBadgeLabel.setPosition(taskBadgeBg.getX() + taskBadgeBg.getWidth() / 2, taskBadgeBg.getY() + taskBadgeBg.getHeight() / 2, Align.center);

		// 成就按钮
		{
			achieveGlow = UiHelper.createImage("element/texiao-guang.png");
			UiHelper.disableTouch(achieveGlow);
			addActor(achieveGlow);

			Image achieveButton = UiHelper.createImage("dialog/chengjiu-icon.png");
			addActor(achieveButton);
			// Centred under the task button, with its top 30 px below it.
			achieveButton.setPosition(taskButton.getX() + taskButton.getWidth() / 2, taskButton.getY() - 30f, Align.top);
			achieveButton.addListener(new FadeClickListener(new Callback() {
				@Override public void call() {
					achievePanel.open();
				}
			}));

			achieveGlow.setPosition(achieveButton.getX() + achieveButton.getWidth() / 2, achieveButton.getY() + achieveButton.getHeight() / 2, Align.center);
			achieveGlow.setOrigin(Align.center);
			achieveGlow.setScale((achieveButton.getWidth() + 90f) / achieveGlow.getWidth());
			achieveGlow.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2)));

			achieveBadgeBg = UiHelper.createImage("dialog/hong-di.png");
			UiHelper.disableTouch(achieveBadgeBg);
			addActor(achieveBadgeBg);
			achieveBadgeBg.setPosition(achieveButton.getX() + achieveButton.getWidth() - achieveBadgeBg.getWidth() / 3f,
					achieveButton.getY() + achieveButton.getHeight() - achieveBadgeBg.getHeight() / 3f, Align.center);

			achieveBadgeLabel = GameUtils.createCountLabel();
			achieveBadgeLabel.setText("1");
			achieveBadgeLabel.setAlignment(Align.center);
			addActor(achieveBadgeLabel);
			achieveBadgeLabel.setPosition(achieveBadgeBg.getX() + achieveBadgeBg.getWidth() / 2, achieveBadgeBg.getY() + achieveBadgeBg.getHeight() / 2, Align.center);

		}

		// 成就
		{
			Image achievementButton = LzmaUtil.createAchievementsButton();

			addActor(achievementButton);
			// Top-left alignment with 10 px left at the right edge; the ranking button goes 20 px
			// below it.
			achievementButton.setPosition(getWidth() - achievementButton.getWidth() - 10f, getHeight() - 130f, Align.topLeft);

			// Leaderboard
			Image leaderboardButton = LzmaUtil.createRankingButton();

			addActor(leaderboardButton);
			leaderboardButton.setPosition(achievementButton.getX(), achievementButton.getY() - leaderboardButton.getHeight() - 20f);

		}

		// 广告按钮
		if(AdHelper.isAdAvailable()){
			// Built only if AdHelper reports an ad when the layer is constructed.
			final Group watchVideoGroup=new Group();

			Image videoGlow = UiHelper.createImage("element/texiao-guang.png");
			UiHelper.disableTouch(videoGlow);
			watchVideoGroup.addActor(videoGlow);

			Image watchVideoImage = UiHelper.createImage("dialog/watch-di.png");
			watchVideoGroup.addActor(watchVideoImage);
			watchVideoGroup.setSize(watchVideoImage.getWidth(), watchVideoImage.getHeight());

			// 特效动作
			videoGlow.setPosition(watchVideoImage.getX()+watchVideoImage.getWidth()/2,
					watchVideoImage.getY()+watchVideoImage.getHeight()/2, Align.center);
			videoGlow.setOrigin(Align.center);
			videoGlow.setScale((watchVideoImage.getWidth() + 90f) / videoGlow.getWidth());
			videoGlow.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2)));

			Image watchVideoTV = UiHelper.createImage("dialog/TV.png");
			watchVideoGroup.addActor(watchVideoTV);
			watchVideoTV.setPosition(watchVideoGroup.getWidth()/2,watchVideoGroup.getHeight()/2+20, Align.center);
			watchVideoTV.setOrigin(1);

			watchVideoTV.addAction(Actions.repeat(-1,
					Actions.sequence(
							Actions.scaleTo(1.2f, 1.2f,1),
							Actions.scaleTo(1f, 1f,1)
					)));

			// click listener
			watchVideoGroup.addListener(new FadeClickListener(new Callback() {
				@Override
				public void call() {
					AdHelper.clickVideoButton("MainMapLayer");

					// A reward is given only when the callback delivers Boolean true; null or
					// false does nothing. The reward adds 5 via the default data, plays the
					// diamond effect at the centre, records the time, saves, removes the button
					// and notifies AdHelper.
					AdHelper.checkVideoReady("MainMapLayer", new ObjectCallback() {
						@Override public void call(Object object) {
							Boolean videoResult = (Boolean) object;
							if (videoResult != null && videoResult)
							{
								// 增加5点砖石
								SaveManager.getDefaultData().increaseValue(5);
								ShopDialog.playDiamondEffect(MainMapLayer.this, getWidth() / 2, getHeight() / 2, 5);

								SaveManager.getSaveData().setRecordMsg("WatchVideoTime", String.valueOf(System.currentTimeMillis()));

								// 移除控件
								SaveManager.saveGame();
								watchVideoGroup.remove();

								// 广告中的逻辑
								AdHelper.onWatchVideoDone("MainMapLayer");
							}

						}
					});

				}
			}));

			addActor(watchVideoGroup);
			watchVideoGroup.setPosition(taskButton.getX()+taskButton.getWidth()/2, taskButton.getY()+taskButton.getHeight()+30,Align.bottom);
		}

		// task
		taskPanel = new DailyMissionDialog();
		addActor(taskPanel);

		// achieve
		achievePanel = new AchieveDialog();
		addActor(achievePanel);

		// level popup
		levelPopup = new LevelStartDialog();
		addActor(levelPopup);

		// event
		taskPanel.setCloseCallback(new Callback() {
			@Override public void call() {
				refreshTaskBadge();
			}
		});

		achievePanel.setCloseCallback(new Callback() {
			@Override public void call() {
				refreshAchieveBadge();
			}
		});

		// Starting from the popup fades to a new FruitBoard; openLevel has already set
		// GameState.levelCount and currentLevel.
		levelPopup.setStartCallback(new Callback() {
			@Override public void call() {
				SceneTransitions.fadeToScreen(new FruitBoard());
			}
		});

		dailyRewardPanel = new DailyRewardDialog();
		addActor(dailyRewardPanel);

		// Stays disabled until updateLevelProgress re-enables it, which every one of its paths
		// does.
		UiHelper.disableTouch(scrollPane);

		// Deferred setup: registers the back key listener, starts the music and runs
		// updateLevelProgress. It stores the first login time once, and if a daily reward is due
		// it opens the dialog, claims the reward and saves.
		addActor(SceneTransitions.createActionActor(new ActionCallback() {
			@Override public void run() {
				SceneTransitions.backKeyListeners.add(backKeyListener);

				AudioManager.getInstance().playMusic("sound/gamebg.mp3");

				updateLevelProgress();

				if(SaveManager.getSaveData().getLoginRecordTime()==0){
					SaveManager.getSaveData().setLoginRecordTime(System.currentTimeMillis());
				}

				if(DailyRewardDialog.isRewardAvailable()){
					dailyRewardPanel.open();
					dailyRewardPanel.claimReward();

					SaveManager.saveGame();
				}

			}
		}));


		// ScrollPane measures scrollY from the top of the content, so content height minus the
		// marker's y is the marker's distance from the top; subtracting half the pane height
		// centres it. updateVisualScroll then jumps there without smoothing.
		scrollPane.setScrollY(scrollContent.getHeight() - currentLevelMarker.getY() - scrollPane.getHeight() / 2);
		scrollPane.updateVisualScroll();

		// 蝴蝶动作
		Actor butterflyTask=new Actor();
		addActor(butterflyTask);

		// 蝴蝶生成
		butterflyTask.addAction(Actions.repeat(-1,
				Actions.sequence(
						Actions.delay(1),
						new ActionCallback() {
							@Override
							public void run() {
								int rate = RandomUtil.randomInt(10);
								if (rate >= 8) {
									if (currentBand == 0 || currentBand == 1) {
										addActor(new ButterflyActor());
									}
								}
							}
						}
				)
		));

		// 鑽石露面
		sparkLayer = new DiamondBar();
		addActor(sparkLayer.getFlyer());
		addActor(sparkLayer);
		sparkLayer.setPosition(this.getWidth() - 30, this.getHeight() - 30, Align.topRight);
		sparkLayer.refresh();

		// snow
		snowEffect = ParticleCache.createActor("shader/snow.pe");
		ParticleEmitter emitter = snowEffect.getEmitter();
		// Swaps the emitter's sprites for a single snowflake texture.
		emitter.setSprites(Array.with(new Sprite(UiHelper.loadRegion("dialog/xue1.png"))));

		addActor(snowEffect);
		snowEffect.setPosition(0, this.getHeight());
		// Snow starts stopped; act decides when it runs.
		snowEffect.stop(0);

		AdHelper.getInstance().refresh();

		// 桌面版下检测关卡配置
		if(Gdx.app.getType()== Application.ApplicationType.Desktop){
			validateLevelConfigs();
		}

	}

	/**
	 * 刷新角标，并处理从游戏关卡返回地图界面后的关卡推进
	 */
	private void updateLevelProgress() {
		// Both badges are recounted on every call.
		refreshTaskBadge();

		refreshAchieveBadge();

		// 从游戏关卡返回地图界面
		int nextLevel = SaveManager.getSaveData().getCurrentLevelId();
		int lv = nextLevel;
		// Advances only when the current level has a record, meaning it was passed, and is not the
		// last level. For example, current level 12 with a record and 100 levels becomes 13, and
		// the marker moves to levelNodes[12].
		if (SaveManager.getSaveData().getLevelRecords().get(lv) != null && nextLevel < levelCount) {
			// 在此处加关卡
			nextLevel++;
			SaveManager.getSaveData().setCurrentLevelId(nextLevel);
			// This node was built while the newly current level was still locked.
			final Actor lastLevel = levelNodes[nextLevel - 1];

			// The marker glides to the new node in 0.3 s, the callback swaps the node, a 0.3 s
			// wait follows, and the last callback handles auto-advance and restores touch.
			currentLevelMarker.addAction(
					Actions.sequence(
							// 移动到新位置
							Actions.moveToAligned(lastLevel.getX() + lastLevel.getWidth() / 2,
									lastLevel.getY() + 75f, Align.bottom,
									0.3f),
							// 动态加关卡
							new ActionCallback() {
								@Override public void run() {
									int next = SaveManager.getSaveData().getCurrentLevelId();
									// Rebuilt now that the level is current, so it gets the
									// clickable style. It is placed at the old node's position and
									// sent to the back; the old node squashes, then removes itself
									// to reveal it. The scroll is then recentred on the marker.
									final Group levelNewGroup = buildLevelNode(next);
									levelLayer.addActor(levelNewGroup);

									final Actor newNode = levelNodes[next - 1];
									levelNewGroup.setPosition(newNode.getX(), newNode.getY());

									// 变大——弹跳——关卡按钮升级，逐渐变大过程
									newNode.setOrigin(Align.bottom);

									levelNewGroup.setZIndex(0);
									newNode.addAction(Actions.sequence(
											Actions.scaleTo(1.4f, 1, 0.05f),
											Actions.scaleTo(1, 1.3f, 0.05f),
											Actions.scaleTo(1.2f, 1, 0.05f),
											Actions.scaleTo(1, 1.1f, 0.05f),
											Actions.scaleTo(1, 1, 0.1f),
											Actions.removeActor()
									));

									scrollPane.setScrollY(scrollContent.getHeight() - currentLevelMarker.getY() - scrollPane.getHeight() / 2);
								}
							},
							Actions.delay(0.3f),
							new ActionCallback() {
								@Override
								public void run() {
									int currentLevel = SaveManager.getSaveData().getCurrentLevelId();
									// The auto-advance flag is cleared before openLevel so the
									// next return does not advance again.
									if (GameState.isAutoNext) {
										// 自动进入下一关
										GameState.isAutoNext = false;
										openLevel(currentLevel);
									}

									// 允许用户操作
									UiHelper.enableTouch(scrollPane);
								}
							})
			);
		} else {
			// Logs both GameState flags.
			System.out.println(GameUtils.format("MAP> isAutoNext[%s] isReturnFromGameLayer[%s]", new Object[]{GameState.isAutoNext, GameState.isReturnFromGameLayer}));

			if(GameState.isAutoNext){
				// 自动进入下一关
				GameState.isAutoNext=false;
				// GameState.levelCount holds the level last opened; the next one is opened only if
				// it exists, from a new action actor, and the early return leaves touch to that
				// actor.
				if(GameState.levelCount + 1 <= levelCount){
					// 下一关
					addActor(SceneTransitions.createActionActor(new ActionCallback() {
						@Override public void run() {
							openLevel(GameState.levelCount + 1);

							// 允许用户操作
							UiHelper.enableTouch(scrollPane);
						}
					}));

					return;
				}

			}
			else{
				// The static lastScrollY from openLevel is restored once, then the flag is
				// cleared.
				if(GameState.isReturnFromGameLayer){
					// 记录的MapLayer滚动
					scrollPane.setScrollY(MainMapLayer.lastScrollY);
					scrollPane.updateVisualScroll();

					GameState.isReturnFromGameLayer=false;
				}
			}

			// 允许用户操作
			UiHelper.enableTouch(scrollPane);
		}
	}

	/**
	 * 快速检测所有关卡配置中与地图的配置关系
	 */
	private static void validateLevelConfigs() {
		System.out.println("\r\n\r\n#########################\r\n######  关卡配置检测     ######\r\n#########################\r\n\r\n");
		int lv;

		// 通过配置初始化每一关的游戏地图
		Map<Integer, LevelConfig> configs = ConfigLoader.getInstance().getConfigs(LevelConfig.class);
		System.out.println("已配置关卡总数::" + configs.size());
		System.out.println("\r\n开始测试...");

		// Checks ids 1 to configs.size(); an id missing in that range is reported and skipped, and
		// ids above the count are never reached.
		for(lv=1;lv<=configs.size();lv++){
			StringBuilder sb=new StringBuilder();

			// 加载地图配置
			sb.append("载入[关卡-" + lv);
			LevelConfig config = configs.get(lv);
			if (config == null) {
				System.out.println("\r\n未找到关卡配置文件! 关卡-" + lv+" \r\n");
				continue;
			}

			// GameState is set as for a real level before the map loads; after the loop it keeps
			// the last checked level.
			GameState.levelCount = lv;

			GameState.currentLevel = config;
			GameState.fruitKinds = config.getFruitKinds();

			sb.append(" | 关卡类型:" + config.getType() + " 目标数量 :" + config.getTargetCount() + "] ..");

			// In Fruits levels, any unlocked cell holding a Base or BaseUp element triggers the
			// warning, which goes to standard error.
			if (config.getType() == LevelType.Fruits) {
				sb.append("检测地形配置...");

				LevelMap map=LevelMap.loadLevel(GameUtils.format("levels/level_%d.tmx", new Object[]{lv}));

				boolean notGrass = false;
				for (int y = 0; y < map.getHeight(); y++) {
					for (int x = 0; x < map.getWidth(); x++) {
						Box current = map.getCell(x, y);
						if(current!=null){
							if(current.isLocked()){
								continue;
							}

							Element elementBase = current.getElement(ElementLevel.Base);
							Element elementBaseUp = current.getElement(ElementLevel.BaseUp);

							if(elementBase!=null||elementBaseUp!=null){
								notGrass = true;
							}
						}
					}
				}

				// 存在没铺草的问题位置
				if (notGrass) {
					sb.append("WARRING！有配置无效草坪!");
					System.err.println(sb);
				}else{
					sb.append("OK");
					System.out.println(sb);
				}
			} else
			{
				LevelMap map=LevelMap.loadLevel(GameUtils.format("levels/level_%d.tmx", new Object[]{lv}));

				// 其他类型的关卡
				int targetBoxCount = 0;
				// Counts StaticFruit cells in UnLock levels, compared later with the caged-fruit
				// count.
				int anyInt=0;
				for (int y = 0; y < map.getHeight(); y++) {
					for (int x = 0; x < map.getWidth(); x++) {
						Box currentBox = map.getCell(x, y);
						if(currentBox!=null){

							if(currentBox.isLocked()){
								continue;
							}

							Element elementBase = currentBox.getElement(ElementLevel.Base);

							Element land = currentBox.getElement(ElementLevel.Land);

							// Target per type: Flower counts Sprout land, Collect counts Floor
							// base, Destroy counts movable ElementFruit with a Cover cage, and
							// UnLock counts ElementFruit with a Cage cage.
							if(config.getType()== LevelType.Flower){
								if (land != null && land instanceof Sprout) {
									targetBoxCount++;
								}
							}
							else if (config.getType() == LevelType.Collect){
								// 收集类
								if (elementBase != null && elementBase instanceof Floor) {
									targetBoxCount++;
								}
							}
							else if (config.getType() == LevelType.Destroy)
							{
								// 消除类
								if (land != null
										&& land instanceof ElementFruit
										&& land.isMovable()
										&& ((ElementFruit) land).getCage()== ElementFruit.CageType.Cover)
								{
									targetBoxCount++;
								}
							}
							else if (config.getType() == LevelType.Golden)
							{
								// 金砖关卡
								targetBoxCount = map.getGoldenAreas().size;
							}
							else if (config.getType() == LevelType.UnLock)
							{
								// 解锁关卡
								if (land != null && land instanceof StaticFruit)
								{
									anyInt++;
								}
								else
								if(land != null && land instanceof ElementFruit)
								{
									if (((ElementFruit)land).getCage() == ElementFruit.CageType.Cage){
										targetBoxCount++;
									}
								}
							}
						}
					}
				}

				// 数量检测
				sb.append(" >地图配置中的数量:"+targetBoxCount);
				if(config.getType() == LevelType.UnLock){
					if(anyInt<targetBoxCount){
						sb.append("\r\n[ 钥匙数量 少于 锁数量！]\r\n");
					}
				}

				// A mismatch with the configured target count goes to standard error along with
				// the level id.
				if(targetBoxCount==config.getTargetCount())
				{
					sb.append(" [配置OK]");
					System.out.println(sb);
				}else{
					sb.append(" [数量不匹配！]\r\n").append("!!地图关卡 "+lv+" 配置有错误！！");
					System.err.println(sb);
				}

			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// 计算出当前滚动的位置
		int currentPercent = (int) ((scrollContent.getHeight() - scrollPane.getScrollY()) % pageHeight / (pageHeight / 100f));

		// 每隔25算作一个区间，0-24,25-49
		int b = currentPercent / 25;
		// currentPercent is the position within one page, 0 to 99. For example, pageHeight 8000
		// with content height minus scrollY at 12000 gives 4000, so 50 and quarter 2. Entering
		// quarter 2 or 3 sends every butterfly child away over 0.5 s.
		if (b != currentBand)
		{
			if (b == 2 || b == 3)
			{
				// 雪山区域，驱赶掉当前的蝴蝶
				SnapshotArray<Actor> children = getChildren();
				for (Actor child : children)
				{
					if (child instanceof ButterflyActor)
					{
						((ButterflyActor) child).flyAway(0.5f);
					}
				}
			}
			currentBand = b;
		}

		if (scrollPercent != currentPercent)
		{
			scrollPercent = currentPercent;
		}

		// Snow runs near the page ends, above 70 or below 14 percent; a finished effect is
		// restored first.
		if (currentPercent > 70 || currentPercent < 14)
		{
			// 将雪花状况调动起来
			if (snowEffect.isFinished())
			{
				snowEffect.restore();
			}

			// 计算于70的比值，乘以最大值
			float percent = 0;
			float high = -1500;

			// Speed grows linearly from 0 at the thresholds to -1500 at the page edges. For
			// example, 85 gives (85 - 70) / 30 = 0.5, so -750, and 7 gives (14 - 7) / 14 = 0.5,
			// also -750. Only the emitter's upper minimum velocity changes.
			if (currentPercent > 70)
			{
				percent = (currentPercent - 70) / 30f;
				high *= percent;
			} else if (currentPercent < 14)
			{
				percent = (14 - currentPercent) / 14f;

				// 反推
				high *= percent;
			}

			// 最大像素高度
			ParticleEmitter emitter = snowEffect.getEmitter();
			emitter.getVelocity().setHighMin(high);
		} else
		{
			// 停掉雪花
			if (!snowEffect.isFinished())
			{
				snowEffect.stop(0);
			}
		}
	}

	private void refreshAchieveBadge() {
		// Glow, badge and count are shown only when the count is positive; the count is queried
		// again for the text.
		int todo = AchieveDialog.countUnlockable();
		if (todo > 0)
		{
			achieveGlow.setVisible(true);
			achieveBadgeBg.setVisible(true);

			achieveBadgeLabel.setVisible(true);
			achieveBadgeLabel.setText(String.valueOf(AchieveDialog.countUnlockable()));
		} else
		{
			achieveGlow.setVisible(false);
			achieveBadgeBg.setVisible(false);

			achieveBadgeLabel.setVisible(false);
		}
	}

	private void refreshTaskBadge() {

		// Needs taskPanel to exist; the glow, badge and count are shown only when claimable tasks
		// remain.
		int todo = taskPanel.countClaimable();
		if (todo > 0) {
			taskGlow.setVisible(true);
			taskBadgeBg.setVisible(true);

			taskBadgeLabel.setVisible(true);
			taskBadgeLabel.setText(String.valueOf(taskPanel.countClaimable()));
		} else {
			taskGlow.setVisible(false);
			taskBadgeBg.setVisible(false);

			taskBadgeLabel.setVisible(false);
		}
	}

	final Group buildLevelNode(final int levelId){
		// Returns a node at local 0,0 for the caller to position. A stored record marks the level
		// as passed, and its value is the number of lit stars; levels neither passed nor current
		// get the locked style.
		final Group levelGroup = new Group();

		Integer record = SaveManager.getSaveData().getLevelRecords().get(levelId);
		// 是否已经通过
		boolean passed = record != null;
		// 是否当前关卡
		boolean currentLevel = SaveManager.getSaveData().getCurrentLevelId() == levelId;

		boolean flagGamma = ElementPaths.flagGamma;

		if (!passed && !currentLevel)
		{
			// 锁定关卡
			int pos = levelId % cycleLength;

			// 1-18，19-33
			int band = 0;
			for (int k = 0; k < bandLimits.length; k++)
			{
				if (pos < bandLimits[k])
				{
					band = k + 1;
					break;
				}
			}
			if (band == 0) band = 4; // remaining

			Image levelBack = UiHelper.createImage(GameUtils.format("dialog/guanka-%d.png", new Object[]{band}));
			levelGroup.addActor(levelBack);
			levelGroup.setSize(levelBack.getWidth(), levelBack.getHeight());

			levelBack.setPosition(0, 0);

			GlyphLabel levelText = GameUtils.createLevelNodeLabel();
			levelText.setText(String.valueOf(levelId));
			levelText.setAlignment(Align.center);
			levelGroup.addActor(levelText);
			levelText.setPosition(
					levelGroup.getWidth() / 2f - 1.5f,
					levelGroup.getHeight() / 2f + 14,
					Align.center);
		}
		else
		{
			// 已经成功过或者为当前关卡
			Image levelBack = UiHelper.createImage("dialog/guankawancheng.png");
			levelGroup.addActor(levelBack);
			levelGroup.setSize(levelBack.getWidth(), levelBack.getHeight());
			levelBack.setOrigin(Align.bottom);
			// Only passed or current nodes respond. A click plays a sound, clears unfinished
			// actions, runs a 0.3 s squash and then calls openLevel.
			levelBack.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					AudioManager.getInstance().playSound("sound/sound_button_clicked.mp3");

					Actor target = event.getTarget();
					target.clearActions();
					target.addAction(
							Actions.sequence(
									Actions.scaleTo(1.1f, 0.9f, 0.1f),
									Actions.scaleTo(0.9f, 1.1f, 0.1f),
									Actions.scaleTo(1.05f, 0.95f, 0.05f),
									Actions.scaleTo(0.95f, 1.05f, 0.05f),

									new ActionCallback() {
										@Override
										public void run() {
											openLevel(levelId);
										}
									})
					);
				}
			});

			if (passed)
			{
				// 带星等级
				ToggleActor[] stars = new ToggleActor[3];
				for (int k = 0; k < 3; k++) {
					ToggleActor toggleActor = ElementPaths.starIcon();
					stars[k] = toggleActor;
					stars[k].setName(GameUtils.format("star_%d", new Object[]{k}));
					UiHelper.disableTouch(stars[k]);
					levelGroup.addActor(stars[k]);
					stars[k].setOrigin(Align.center);
					stars[k].setScale(0.2f);
					// Star k is lit when k is below the record; a record of 2 lights stars 0 and
					// 1.
					if (k < record.intValue())
					{
						stars[k].setSelected(true);
					}
					else
					{
						stars[k].setSelected(false);
					}
				}

				// The middle star is centred 5 px up; the outer stars sit 35 px to each side and 8
				// px higher.
				stars[1].setPosition(levelGroup.getWidth() / 2, 5f, Align.center);

				stars[0]
						.setPosition(stars[1].getX() - 35f, stars[1].getY() + 8f);
				stars[2]
						.setPosition(stars[1].getX() + 35f, stars[1].getY() + 8f);

				GlyphLabel levelText = GameUtils.createPassedLevelLabel();
				levelText.setText(String.valueOf(levelId));
				levelText.setAlignment(Align.center);
				levelGroup.addActor(levelText);
				levelText.setPosition(
						levelGroup.getWidth() / 2f - 1.5f,
						levelGroup.getHeight() / 2f + 14,
						Align.center);
			}
			else
			{
				GlyphLabel levelText = GameUtils.createLevelNodeLabel();
				levelText.setText(String.valueOf(levelId));
				levelText.setAlignment(Align.center);
				levelGroup.addActor(levelText);
				levelText.setPosition(
						levelGroup.getWidth() / 2f - 1.5f,
						levelGroup.getHeight() / 2f + 14,
						Align.center);
			}
		}

		// 超出可视范围时隐藏
		levelGroup.addAction(new Action()
		{
			// Reused every frame to avoid allocating.
			private Vector2 vector2 = new Vector2();

			@Override
			public boolean act(float f) {
                vector2.set(target.getX(), target.getY());
                target.getParent().localToStageCoordinates(vector2);

				// Hides the node when its stage rectangle lies wholly outside the layer. getWidth,
				// getHeight, getX and getY resolve to MainMapLayer here, since Action has none.
				// Returning false keeps the action running every frame.
				final boolean flag = vector2.x > getWidth() || vector2.x + target.getWidth() < getX() ||
                        vector2.y > getHeight() || vector2.y + target.getHeight() < getY();

				target.setVisible(!flag);

				return false;
			}
		});

		return levelGroup;
	}

	/**
	 * 
	 * 直接打开某一关
	 */
	protected final void openLevel(int levelIndex){
        // Ignored while the popup is showing, so repeated taps cannot reopen it.
        if (levelPopup.isShowing()) {
            return;
        }

        GameState.levelCount = levelIndex;

        // 关卡配置加载
		final LevelConfig config = ConfigLoader.getInstance().getConfig(LevelConfig.class, GameState.levelCount);
		GameState.currentLevel = config;
		// On a missing config, GameState.levelCount already holds the requested id and
		// currentLevel is null when this returns.
		if(config==null)
		{
			UiHelper.showInfo("No LevelConfig of Level-["+GameState.levelCount+"] found!");
			return;
		}

		// 记录的MapLayer滚动
		lastScrollY = scrollPane.getScrollY();
		SaveManager.getSaveData().setMapLayerScrollY(scrollPane.getScrollY());

		levelPopup.open();
	}

	/**
	 * Created at the start of the constructor and registered only when the deferred action actor
	 * runs; it is removed by the back button or pops itself.
	 */
	ObjectCallback<InputEvent> backKeyListener;
}
