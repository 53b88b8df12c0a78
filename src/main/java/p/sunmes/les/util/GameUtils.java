package p.sunmes.les.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.animation.FrameAnimation;

/**
 * The game's shared helpers: the stage, text formatting and parsing, and factories for images,
 * animations and labels.
 */
public final class GameUtils {

	/** The game's stage, set by BaseGame. */
	public static Stage stage;

	/** The stage's viewport, applied again after drawing into a frame buffer. */
	public static Viewport viewport;

	/** Debug overlay. */
	public static Label debugLabel;

	/** Characters the glyph labels show, each from the image dialog/CHAR.png. */
	private static final String GLYPHS = "0123456789x/+$.";

	private static BitmapFont font;

	public static String format(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}

	public static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static float parseFloat(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Splits on the separator (a regular expression) and parses each part; empty parts are skipped. */
	public static int[] parseInts(String s, String sep) {
		if (s == null) {
			return new int[0];
		}
		String[] parts = s.trim().split(sep);
		int[] values = new int[parts.length];
		int n = 0;
		for (String part : parts) {
			if (!part.isEmpty()) {
				values[n++] = parseInt(part, 0);
			}
		}
		return Arrays.copyOf(values, n);
	}

	/** The integers in the text, whatever separates them. */
	public static int[] parseInts(String s) {
		return parseInts(s, "[^-0-9]+");
	}

	/** Whether the time falls on today's local date. */
	public static boolean isToday(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now());
	}

	/** A white image the size of the stage. */
	public static Image createBackground() {
		return UiHelper.createBackgroundImage();
	}

	/** Sizes the actor to the stage. */
	public static void sizeToStage(Actor actor) {
		actor.setSize(stage.getWidth(), stage.getHeight());
	}

	/** Animation from a sheet cut into cols x rows equal cells, read row by row, the size of one cell. */
	public static FrameAnimation createAnimation(String sheet, int cols, int rows, float frameDuration) {
		TextureRegion region = UiHelper.loadRegion(sheet);
		List<TextureRegion> frames = new ArrayList<TextureRegion>();
		for (TextureRegion[] row : region.split(region.getRegionWidth() / cols, region.getRegionHeight() / rows)) {
			frames.addAll(Arrays.asList(row));
		}
		FrameAnimation animation = new FrameAnimation();
		animation.setSize(region.getRegionWidth() / cols, region.getRegionHeight() / rows);
		animation.setFrames(frames, frameDuration);
		return animation;
	}

	/** Brings the debug overlay to the front. */
	public static void bringDebugToFront() {
		debugLabel.toFront();
	}

	/** Large numbers: countdowns, costs, scores. */
	public static GlyphLabel createNumberLabel() {
		return glyphs();
	}

	/** Level numbers on locked and current map nodes. */
	public static GlyphLabel createLevelNodeLabel() {
		return glyphs();
	}

	/** Level numbers on passed map nodes. */
	public static GlyphLabel createPassedLevelLabel() {
		return glyphs();
	}

	/** Level number in dialogs. */
	public static GlyphLabel createDialogLevelLabel() {
		return glyphs();
	}

	/** Small counts. */
	public static GlyphLabel createCountLabel() {
		return glyphs();
	}

	private static GlyphLabel glyphs() {
		GlyphLabel label = new GlyphLabel();
		for (char ch : GLYPHS.toCharArray()) {
			label.addGlyph(ch, UiHelper.loadRegion("dialog/" + ch + ".png"));
		}
		// Text only: a tap on it reaches the button it is laid over.
		UiHelper.disableTouch(label);
		return label;
	}

	public static Label createLabel(String text) {
		return label(text, Color.WHITE, 1.5f);
	}

	/** Headings such as the score title. */
	public static Label createTitleLabel() {
		return label("", Color.WHITE, 2.5f);
	}

	/** Descriptions and tips; each label has its own style. */
	public static Label createTextLabel() {
		return label("", Color.DARK_GRAY, 2f);
	}

	private static Label label(String text, Color color, float scale) {
		if (font == null) {
			font = new BitmapFont();
		}
		Label label = new Label(text, new Label.LabelStyle(font, new Color(color)));
		label.setFontScale(scale);
		return label;
	}
}
