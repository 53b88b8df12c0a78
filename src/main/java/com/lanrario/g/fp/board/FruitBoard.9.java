package com.lanrario.g.fp.board;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.dialog.DiamondBar;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.g.fp.dialog.MonsterActor;
import com.lanrario.g.fp.dialog.PauseDialog;
import com.lanrario.g.fp.dialog.SwitchableIcon;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.Boulder;
import com.lanrario.fruitparty.data.element.ts.Crate;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.fruitparty.data.element.ts.Wall;
import com.lanrario.g.fp.data.action.Step;

import p.sunmes.les.util.UiHelper;

import java.util.HashMap;
import java.util.Map;

public final class FruitBoard extends Group {

	private boolean animating;

	// stage-space bounds outside which elements are hidden
	private float clipLeft;
	private float clipRight;
	private float clipBottom;
	private float clipTop;

	boolean locked;

	LevelMap gmap;
	BoxLevel grid;

	WaterRippleGroup front;
	LevelConfig levelInfo;
	LevelLayout.Region callback;

	PauseDialog hud;
	DiamondBar animator;

	ScrollPane scrollPane;

	int cellWidth = 80;
	int cellHeight = 80;

	Group boardLayer = new Group();
	private Group blockLayer = new Group(); // highlight tiles
	Group backLayer = new Group();
	Group overlayLayer = new Group();
	Group effectLayer = new Group();

	private Array<FrameBuffer> tmpframeBuffer = new Array<FrameBuffer>();

	Map<Object, Actor> actorMap = new HashMap<Object, Actor>(); // model-view mapping
	Array<Actor> actors = new Array<Actor>(); // actors in actor-action process

	Array<Group> groups = new Array<Group>();

	private Array<ElementFruit> connectedFruits = new Array<ElementFruit>();
	Array<Element> adjacentLand = new Array<Element>();
	private Array<Element> extraElements = new Array<Element>();

	private Vector2 dragPoint;

	private void refreshWalls() {
		for (int row = 0; row < grid.getHeight(); row++) {
			for (int col = 0; col < grid.getWidth(); col++) {
				Box box = grid.boxAt(col, row);
				if(Element.isOpen(box)) {
					Element e = box.getElement(ElementLevel.Land);
					if (e instanceof Wall) {
						// Every Wall's actor is assumed to be a MonsterActor, or this cast throws.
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
		Actor actor = actorFor(e);
		Actor currentActor = getActor(actor);
		if (currentActor != null) {
			currentActor.remove();
			actorMap.remove(actor);
		}

		// StaticFruit is tested before ElementFruit, so it takes the icon reset rather than the
		// bomb-actor path.
		if (e instanceof StaticFruit) {
			SwitchableIcon icon = (SwitchableIcon) actor;
			icon.resetIcon();

		} else if (e instanceof ElementFruit) {
			FruitBombActor bombActor = (FruitBombActor) actor;
			bombActor.getFruitGroup().clearActions();
			bombActor.getFruitGroup().setScale(1);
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
		// The pulse runs until resetElement clears the actions and restores scale 1.
		RepeatAction ac = Actions.repeat(-1, Actions.sequence(
				Actions.scaleTo(1.1f, 1.1f, 0.5f),
				Actions.scaleTo(1f, 1f, 0.5f)));
		if (e instanceof StaticFruit) { System.out.println("ElementKey in func[addEliminateAction] something wrrong.");

		} else if (e instanceof ElementFruit) {
			FruitBombActor bombActor = (FruitBombActor) actor;
			// Fruits pulse their inner fruit group, not the outer actor, and resetElement clears
			// that same group.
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
		// A None bomb highlights nothing. Unknown types fall through to default and do the same.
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
		case UnionJack:
			// UnionJack spreads along every declared Direction.
			for (Direction offset : Direction.values()) {
				moveElement(offset, boxy);
			}
			break;
		default:
			break;
		}
	}

	private void highlightElement(Element element, Direction direction) {
		// This identity check stops two bombs that reach each other from highlighting each other
		// forever.
		if (extraElements.contains(element, true)) {
			return; // hightlighted.
		} else {
			removeFromBoard(element);
			extraElements.add(element);
		}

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
		// The tile is keyed by the element's actor, so resetElement can find it, remove it and
		// drop the entry.
		putActor(actorFor(element), tile);

		{
			RepeatAction repeatAction = Actions.repeat(-1, Actions.sequence(
					Actions.fadeOut(0.4f),
					Actions.fadeIn(0.4f)));
			tile.addAction(repeatAction);
		}

		if (element instanceof ElementFruit) {
			ElementFruit eFruit = (ElementFruit) element;
			if (eFruit.getBombType() != FruitBombType.None) {
				FruitBombActor bombActor = (FruitBombActor) actorFor(eFruit);
				// Only bomb types declared before Cross can change direction, so this depends on
				// the enum's declaration order. Cross and UnionJack keep their own type.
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

				// This passes the actor's type, which may have been flipped above, not the model's
				// type. The recursion ends because each element joins extraElements before its
				// bomb spreads.
				this.explodeBomb2(box, bombActor.getBombType());
			}
		}
	}

	private void moveElement( Direction direction, Box eBox) {
		// k starts at 1, so the bomb's own box is never revisited. Neighbours outside the grid are
		// skipped.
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
					// Fruits already in the connected set and caged fruits stay unhighlighted.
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
		
		// A null parent means the board was detached. Clearing the list keeps finalize from
		// disposing the same buffers again.
		if(parent == null) {
			System.out.println("Dispose FBO..");
			if (tmpframeBuffer.size > 0) {
				for (FrameBuffer fbo : tmpframeBuffer) {
					fbo.dispose();
				}
				tmpframeBuffer.clear();
			}
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		if (tmpframeBuffer.size > 0) {
			for (FrameBuffer fbo : tmpframeBuffer) {
				fbo.dispose();
			}
			tmpframeBuffer.clear();
		}
		super.finalize();
	}

	final void clearHighlights() {
		// Tiles are dropped first. The list is cleared only after the loop, because resetElement
		// still needs each entry.
		this.blockLayer.clear();
		for (Element e : extraElements) {
			// Passing true puts the model's bomb type back on the actor, undoing any flip made
			// while highlighting.
			resetElement(e, true);
		}
		extraElements.clear();
	}

	private void updateElementVisibility() {
		for (int row = 0; row < gmap.getHeight(); row++) {
			for (int col = 0; col < gmap.getWidth(); col++) {
				Box box = gmap.getCell(col, row);
				// Null and locked boxes keep whatever visibility they had.
				if (box == null || box.isLocked())
					continue;
				// The shared vector is overwritten for each cell and must already exist.
				this.dragPoint.set(box.getPriority(), box.getCost());
				// The clip bounds are in stage space, so the local position is converted first.
				// Points exactly on an edge stay visible.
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
		// Actors change only when their state differs. Movable fruits also toggle their arrow root
		// to match.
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
				// The step keeps returning false while actions are pending or hasValidMove fails.
				// It then refreshes the grid once and ends animating.
				if (!hasValidMove() || actors.size > 0
						|| groups.size > 0)
					return false;
				updateGrid(0);
				setAnimating(false);
				return true;
			}
		};
	}

}
