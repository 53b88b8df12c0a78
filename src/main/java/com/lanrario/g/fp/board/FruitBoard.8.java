package com.lanrario.g.fp.board;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.g.fp.dialog.PauseDialog;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.action.CallbackStep;
import com.lanrario.g.fp.data.action.Step;
import com.lanrario.fruitparty.data.element.BoardState;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.ts.Booster;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.Floor;
import com.lanrario.fruitparty.data.element.ts.Sprout;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;

import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

public final class FruitBoard extends Group {
	int clearedCount;
	Step pendingAction;
	private ElementFruit bombFruit;
	private FruitBombType pendingBombType;
	Step nextAction;
	/** Left bound of the visible area, one cell beyond the scroll pane. */
	private float clipLeft;
	/** Right bound of the visible area. */
	private float clipRight;
	/** Bottom bound of the visible area, one cell beyond the scroll pane. */
	private float clipBottom;
	/** Top bound of the visible area, one cell beyond the scroll pane. */
	private float clipTop;
	boolean locked;
	BoardState board;
	BoxLevel grid;
	WaterRippleGroup controller2;
	LevelConfig levelInfo;
	LevelLayout.Region region;
	PauseDialog hud;
	ScrollPane scrollPane;
	int cellWidth = 80;
	int cellHeight = 80;
	private Group contentGroup = new Group();
	Group boardLayer = new Group();
	Group boardLayer2 = new Group();
	/** Holds the connection lines between fruits. */
	private Group flowerLayer = new Group();
	Group overlayLayer = new Group();
	Group effectLayer = new Group();
	Group overlayLayer2 = new Group();
	Map<Object, Actor> actorMap = new HashMap<Object, Actor>();
	Array<Actor> pendingActors = new Array<Actor>();
	Array<Actor> pendingActors2 = new Array<Actor>();
	Array<Group> groups = new Array<Group>();
	private Array<ElementFruit> connectedFruits = new Array<ElementFruit>();
	private Array<StaticFruit> bonusFruits = new Array<StaticFruit>();
	private Array<Element> extraElements = new Array<Element>();
	private Array<ElementFruit> coverFruits = new Array<ElementFruit>();
	Array<Image> fruitImages = new Array<Image>();
	private Array<Sprout> addTimeItems = new Array<Sprout>();
	int[] collectedByType = new int[6];
	int[] colorTargets = new int[6];
	private boolean[] colorDone = new boolean[6];
	private Actor[] flowerActors = new Actor[6];
	String statusText = "";
	int marginX;
	int marginY;
	int comboCount;
	private FrameBuffer boardBuffer;
	private FrameBuffer bombFrame;
	private FrameBuffer crossFrame;
	private FrameBuffer blurBuffer;

	/**
	 * Collects a fruit: fires its bomb, breaks its cage, vine or cover, clears the tile below it
	 * and plays the score effects.
	 * 
	 * @param fruit the fruit to collect
	 */
	final void collectFruit(ElementFruit fruit) {
		if (fruit instanceof StaticFruit)
			return;
		// A fruit with no box or no mapped actor has already been removed by removeElement.
		// Returning here keeps a second call from scoring or counting it again.
		if (fruit.getBox() == null || !actorMap.containsKey(fruit))
			return;
		FruitBombActor bombActor = (FruitBombActor) actorFor(fruit);
		Element element2;
		Element element;
		Actor phoneActor;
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

		fruit.setBombType(FruitBombType.None);
		bombActor.showNormal();
		bombActor.setBombType(fruit.getBombType());

		// Each cage break uses up one bonusFruits entry. With none left, the caged fruit stays on
		// the board and nothing is scored.
		if (fruit.getCage() == ElementFruit.CageType.Cage) {
			if (bonusFruits.size == 0) {
				bombActor.resetAnimations();
				return;
			}
			bonusFruits.removeIndex(0);
			xixiAction = this.playEffect("element/suo-donghua.png", 8, 1, box);

		} else if (fruit.hasVine()) {
			bombActor.resetAnimations();
			fruit.setCage(ElementFruit.CageType.None);
			bombActor.hideCrack();
			this.playEffect("element/zalan-posuidonghua.png", 8, 1, box);
			AudioManager.getInstance().playSound("sound/sound.magic.frozen.mp3");
			return;
		} else if (fruit.getCage() == ElementFruit.CageType.Cover) {
			bombActor.resetAnimations();
			// The slot is taken from the actor's count. The fruit is only removed once that count
			// reaches zero.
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

		// A floor under the fruit is only broken when there is no BaseUp element. A booster
		// absorbs the hit first and is removed when its multiplier reaches 0.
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

		// Fruit types run from 1 to 6 and index the six-slot arrays as type - 1. On this path the
		// count happens when the image reaches its counter, and pendingActors2 holds the image
		// until then.
		if (levelInfo.getType() == LevelType.Fruits && colorDone[fruit.getType() - 1]
				&& collectedByType[fruit.getType() - 1] < colorTargets[fruit.getType() - 1]) {
			// The fruit flies to its counter and is counted when it arrives.
			final Image img = UiHelper.createImage(ElementPaths.elementPath(fruit.getType()));
			Vector2 position = new Vector2(bombActor.getX(), bombActor.getY());
			bombActor.getParent().localToStageCoordinates(position);

			overlayLayer2.addActor(img);
			img.setPosition(position.x, position.y);
			img.setOrigin(4);

			final int localType = fruit.getType();
			phoneActor = flowerActors[fruit.getType() - 1];
			Vector2 position1 = new Vector2(phoneActor.getX() + phoneActor.getWidth() / 2,
					phoneActor.getY() + phoneActor.getHeight() / 2);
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
		GameState.maxLevel += num;
		// The score values double as the popup selector: 100, 200 and 400 pick the bomb, cross and
		// blur buffers, and any other value uses boardBuffer. Changing a score above without
		// changing these checks shows the wrong popup.
		FrameBuffer mask = boardBuffer;
		if (num == 100)
			mask = bombFrame;
		else if (num == 200)
			mask = crossFrame;
		else if (num == 400)
			mask = blurBuffer;

		// Frame buffer textures are stored bottom-up, so the region starts at the full height and
		// uses a negative height to flip the image upright.
		Image box2 = new Image(new TextureRegion(mask.getColorBufferTexture(), 0, mask.getHeight(), mask.getWidth(), -mask.getHeight()));
		box2.setPosition(box.getPriority() + cellWidth / 2, box.getCost() + cellHeight / 2, Align.center);
		box2.setOrigin(Align.center);
		effectLayer.addActor(box2);

		box2.setScale(0);
		box2.addAction(Actions.sequence(Actions.scaleTo(0.5f, 1.5f, 0.15f), Actions.scaleTo(1.3F, 0.7F, 0.1f),
				Actions.scaleTo(1f, 1f, 0.05f), Actions.delay(0.2f), Actions.fadeOut(0.2f), Actions.removeActor()));
		if (xixiAction != null) {
			xixiAction.setZIndex(100);
			xixiAction.setScale(2.0f);
		}

		removeElement(fruit);
		// The cage type is still Cage after removal because only the vine branch resets it, so
		// UnLock levels count each freed cage here.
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

		FruitBombActor bombActor = (FruitBombActor) this.actorFor((Object) fruit);

		bombActor.showGlow();
		bombActor.getFruitGroup().setOrigin(Align.center);
		bombActor.getFruitGroup().addAction(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.2f), Actions.scaleTo(1, 1, 0.1f)));

		// A bomb placed by the level layout takes precedence.
		if (region != null && region.bombs.size > 0) {
			for (int i = 0; i < region.bombs.size; ++i) {
				LevelLayout.BombPlacement bombSet = region.bombs.get(i);
				if (bombSet.box == fruit.getBox()) {
					fruit.setBombType(bombSet.bombType);
					bombActor.setBombType(fruit.getBombType());
					// act(0) applies the new arrow state at once instead of waiting for the next
					// frame.
					bombActor.getArrowRoot().act(0);
					return;
				}
			}
		}

		fruit.setBombType(chooseBombType(fruit.getBombType()));
		bombActor.setBombType(fruit.getBombType());
		bombActor.getArrowRoot().act(0.0f);

		AudioManager.getInstance().playSound("sound/sound_progress_star.mp3");
	}

	/** Insert a chain of steps right after the given step. */
	private void insertActionAfter(Step step, Step step2) {
		// Steps form a singly linked list through next. step2's whole chain goes between step and
		// its old successor, so step2's chain must not already reach step, or a cycle forms.
		// nextAction is used as scratch space and is left holding the old successor.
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
		// This walks to the tail, so the cost grows with chain length. nextAction ends up holding
		// the old tail.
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
	private void createBlastLight(Step animation) {
		if (this.pendingAction == null) {
			if (this.pendingAction != null) {
				System.out.println("Something ROOROORO!!");
			} else {
				this.pendingAction = new EliminateRoundStep(this, "ReInitStepAction > DEBUG_ELIMINATE_ROUND");
				this.appendAction(new UpdateFruitAndWaterStep(this, "ReInitStepAction > DEBUG_UPDATE_FRUIT_AND_WATER"));
			}
		}
		// The chain is spliced in directly after pendingAction. Each new insert therefore runs
		// before steps inserted earlier, and before the default round steps.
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

	private void appendAction(Step animation) {
		// pendingAction must already exist. Only createBlastLight creates it.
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
		this.board.resolveBoard();
		this.board.updateElements();
		if (this.board.isStarted() && this.board.isSettled()) {
			this.updateLandZOrder();
			if (onSettle) {
				Step action;
				// The settled path queues two steps in order after pendingAction. The first waits
				// for hasValidMove() and then calls finishTurn(). The second waits until groups is
				// empty.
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
						return groups.size == 0;
					}
				});
				createBlastLight(action);
			}
		} else {
			// When the board is not settled, a retry step is queued that calls this method again
			// once hasValidMove() is true. comboCount counts the retries.
			this.statusText = "fruit & water action not Done. T:" + this.comboCount++;
			boolean waitAction = ElementPaths.debug;
			createBlastLight(new Step("UpdateRoundFruitAndWater") {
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
		int index = 0;
		// Rows go from y = 0 upward, so later rows draw above earlier ones. Indices increase only
		// for land actors that exist. On a full 3x3 grid, cell (2,1) gets index 5.
		for (int y = 0; y < grid.getHeight(); y++) {
			for (int x = 0; x < grid.getWidth(); x++) {
				Box box = grid.getBox(x, y);
				if (box == null || box.isEmpty())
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
		final Step round = this.createStartAction();
		// Resulting order: round, checkCollections, round's existing successors, the eliminate
		// wait, checkWinEnd, checkEliminatable.
		insertActionAfter(round, new Step("checkCollections") {

			@Override
			public final boolean act(float delta) {
				if (controller2 != null) {
					WaterRippleGroup.isRippleHidden();
				}
				if (levelInfo.getType() == LevelType.Golden) {
					System.out.println("Check goldenCollects.");
					checkGoldenCollects();
				}
				int dogCount;
				if (addTimeItems.size > 0) {
					for (Sprout it : addTimeItems) {
						collectSprout(it);
					}
					// The count is read before clear(), so the achievements get the number of
					// sprouts collected this round.
					dogCount = addTimeItems.size;
					addTimeItems.clear();
					Achieves.achievement_water_10_flowers.increaseAchieve(dogCount);
					Achieves.achievement_water_100_flowers.increaseAchieve(dogCount);
					Achieves.Achievement_water_them_all.increaseAchieve(dogCount);
					Achieves.Leaderboard_water_flowers.leaderboardIncreaseAndSubmit(dogCount);
					SaveManager.saveGame();
					createBlastLight(createStartAction());
				} else {
					settleElements();
				}
				statusText = "UpdateRound";
				updateDestroyCounters();
				return true;
			}
		});
		appendActionTo(round, createWaitEliminateAction());
		appendActionTo(round, new CallbackStep("UpdateRound END> checkWinEnd") {
			@Override
			public final void run() {
				System.out.println("CheckWinEnd.");
				showWin();
			}
		});
		appendActionTo(round, new CallbackStep("UpdateRound END> checkEliminateble") {
			@Override
			public final void run() {
				checkEliminatable();
			}
		});
		return round;
	}

	/** Sizes the board for the level and centres the scroll pane, optionally keeping the board layer at its stage position. */
	private void layoutBoard(BoxLevel level, boolean updateScrollPosition) {
		// The board layer's stage position is saved before resizing and restored afterwards, so
		// the board does not jump when the pane is laid out again.
		Vector2 p = new Vector2(boardLayer.getX(), boardLayer.getY());
		boardLayer.getParent().localToStageCoordinates(p);
		// Content size is cells × cell size plus both margins. For example, 9 cells of 80 with a
		// margin of 40 gives 800.
		contentGroup.setWidth(level.getWidth() * cellWidth + marginX * 2);
		contentGroup.setHeight(level.getHeight() * cellHeight + marginY * 2);
		this.scrollPane.setSize(contentGroup.getWidth(), contentGroup.getHeight());
		this.scrollPane.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		this.scrollPane.layout();
		// Left, bottom and top reach one cell past the pane, but the right edge does not.
		clipLeft = scrollPane.getX()-cellWidth;
		clipRight = scrollPane.getX() + scrollPane.getWidth();
		clipBottom = scrollPane.getY()-cellHeight;
		clipTop = scrollPane.getY() + scrollPane.getHeight()+cellHeight;
		if (updateScrollPosition) {
			this.scrollPane.updateVisualScroll();
			boardLayer.getParent().stageToLocalCoordinates(p);
			boardLayer.setPosition(p.x, p.y);
		}
	}

	/** Remove an element and destroy associated actor. */
	private void removeElement(Element element) {
		if (element.isMovable() && element instanceof ElementFruit) {
			FruitBombActor bombActor = (FruitBombActor) actorFor(element);
			if (bombActor.getArrowRoot() != null) {
				bombActor.getArrowRoot().remove();
			}
		}
		// The model element is removed first, then its actor, then the map entry. Without a map
		// entry, collectFruit skips the element from then on.
		element.remove();
		getActor(element).remove();
		actorMap.remove(element);
	}

	/** Get the inner actor for an element. */
	private Actor actorFor(Object element) {
		Actor actor = this.getActor(element);
		// Each element's actor is a Group whose first child is the inner actor. A non-Group or an
		// empty group fails here.
		Array<Actor> items = ((Group) actor).getChildren();
		return items.get(0);
	}

	/** Collect all the same color fruit and place them in the full array. */
	private void collectSameFruits(ElementFruit fruit, Array<Box> array, Array<Box> full) {
		Box box = fruit.getBox();
		for (Direction it : Direction.values()) {
			// Try each direction for fruit of the same type.
			Box neighborBox = box.getNeighbor(it);
			if (array.contains(neighborBox, true)) {
				// Check to see if the type matches.
				ElementFruit neighborFruit = (ElementFruit) neighborBox.getElement(ElementLevel.Land);
				if (neighborFruit.getType() != fruit.getType()) {
					continue;
				}
				// Taking the box out of the candidate pool before recursing stops the flood fill
				// from visiting it twice. The starting fruit's own box is never added to full.
				array.removeValue(neighborBox, true);
				full.add(neighborBox);
				collectSameFruits(neighborFruit, array, full);
			}
		}
	}

	/** Search the neighbouring cells for a chain of three usable cells. */
	private void collectConnectedChain(Box cell, Array<Box> cells, Array<ElementFruit> fruits, Array<Box> chain,
			int baseType) {
		for (Direction dir : Direction.values()) {
			Box neighbor = cell.getNeighbor(dir);
			if (chain.contains(neighbor, true))
				continue;
			if (!cells.contains(neighbor, true))
				continue;
			ElementFruit fruit = (ElementFruit) neighbor.getElement(ElementLevel.Land);
			// A neighbour is accepted if its fruit is not yet listed in fruits, or if it matches
			// baseType.
			boolean isSameFruit = !fruits.contains(fruit, true) || fruit.getType() == baseType;
			if (!isSameFruit)
				continue;
			chain.add(neighbor);
			if (chain.size >= 3)
				return;
			collectConnectedChain(neighbor, cells, fruits, chain, baseType);
			if (chain.size >= 3)
				return;
			// This backtracks: when a branch falls short of 3, its cell is dropped and the next
			// direction is tried. The chain is left unchanged when no path exists.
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

		this.flowerLayer.addActor(guideLine);
		this.fruitImages.add(guideLine);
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
			// Dividing by the image width makes the line one cell long. For example, an 80-wide
			// cell and a 40-wide image give a scale of 2. The 1.4 factor (about √2) gives 2.8, so
			// a diagonal line reaches the corner neighbour.
			guideLine.setScaleX(cellWidth / guideLine.getWidth() * 1.4f);
		}

		guideLine.setRotation(direction);
	}

	private static FruitBombType chooseBombType(FruitBombType bombType) {
		FruitBombType newBombType;
		if (bombType == FruitBombType.None) {
			// RandomUtil.randomIntRange(1, 2) returning 1 picks Horizon; any other value picks
			// Vertical.
			switch (RandomUtil.randomIntRange(1, 2)) {
			case 1:
				newBombType = FruitBombType.Horizon;
				break;
			default:
				newBombType = FruitBombType.Vertical;
				break;
			}
		} else {
			// Upgrades step up from None to Horizon or Vertical, then to Cross, then to UnionJack,
			// which stays UnionJack.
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
		if (levelInfo.getType() == LevelType.Destroy) {
			int destroyCount = connectedFruits.size;
			for (ElementFruit fruit : coverFruits) {
				FruitBombActor actor = (FruitBombActor) actorFor(fruit);
				int slot = fruit.getSlot();
				// This is a preview: the pending chain, a pending bomb and extraElements each
				// lower the shown count. For example, a slot of 8 in a chain of 4 that is also in
				// extraElements gives 8 - 4 - 5 = -1, shown as 0.
				if (connectedFruits.contains(fruit, true)) {
					slot -= destroyCount;
				}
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
}
