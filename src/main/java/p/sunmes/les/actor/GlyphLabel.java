/*
 * Draws a string as a row of images, one per character, looked up in a character-to-region map,
 * and resizes itself to fit them. setText, setAlignment and addGlyph each store their value and
 * then call layout. layout rebuilds every child from scratch, then moves the group so the point
 * named by the alignment stays where it was on the old bounds.
 */
package p.sunmes.les.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

public final class GlyphLabel extends Group {
	
	private Map<Character, TextureRegion> glyphs = new HashMap<Character, TextureRegion>();
	
	private int alignment = Align.bottomLeft;
	private String text = "";
	private float spacing = 0;
	
	@Override
	public void setColor (Color color) {
		super.setColor(color);
		
		for (Actor actor : getChildren()) {
			actor.setColor(color);
		}
	}
	
	/**
	 * Old bounds are read before the size changes. Align.bottomLeft has no case, so the position
	 * is left as it was and the label grows right and up.
	 */
	private void layout () {
		float x = getX();
		float y = getY();
		float width = getWidth();
		float height = getHeight();
		clearChildren();
		float widthSum = 0;
		float maxChildHeight = 0;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			Actor child;
			// A character with no region gets an empty actor, so it takes no width but still adds
			// spacing.
			if (!glyphs.containsKey(c)) {
				child = new Actor();
				child.setSize(0, 0);
			}
			else {
				child = new Image(glyphs.get(c));
			}
			addActor(child);
			child.setPosition(widthSum, 0);
			// With two 10-pixel glyphs and spacing 2 the sum is 24, because the spacing after the
			// last glyph is counted too.
			widthSum += child.getWidth() + spacing;
			
			if (maxChildHeight < child.getHeight()) {
				maxChildHeight = child.getHeight();
			}
		}
		// Set actor size
		setWidth(widthSum);
		setHeight(maxChildHeight);
		// Place this actor
		switch (alignment) {
		case Align.left:
			setPosition(x, height / 2 + y, Align.left);
			break;
		case Align.right:
			setPosition(x + width, height / 2 + y, Align.right);
			break;
		case Align.top:
			setPosition(x + width / 2, y + height, Align.top);
			break;
		case Align.bottom:
			setPosition(x + width / 2, y, Align.bottom);
			break;
		case Align.center:
			setPosition(x + width / 2, y + height / 2, Align.center);
			break;
		case Align.topLeft:
			setPosition(x, y + height, Align.topLeft);
			break;
		case Align.topRight:
			setPosition(x + width, y + height, Align.topRight);
			break;
		case Align.bottomRight:
			setPosition(x + width, y, Align.bottomRight);
			break;
		}
	}
	
	public void setText (String text) {
		this.text = text;
		layout();
	}
	
	public void setAlignment (int alignment) {
		this.alignment = alignment;
		layout();
	}
	
	public void addGlyph (char c, TextureRegion region) {
		glyphs.put(c, region);
		layout();
	}
}
