package p.sunmes.les.loader;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p.sunmes.les.util.Logger;

/**
 * Finds the game's files: under resourceDir while useResourceDir is set (on Android, where that
 * is the APK's assets, internal paths), images in the atlas at atlasPath while useAtlas is set.
 * Also holds the AssetManager for music and sounds and a cache of shared objects.
 */
public final class FileLoader {

	public static boolean useAtlas;
	public static String atlasPath;
	public static boolean useResourceDir;
	public static String resourceDir = "resource";
	public static boolean logLoading;
	public static boolean asyncLoading;

	/** Resolves paths the way getFile does, for libGDX's own loaders. */
	public static final FileHandleResolver resolver = new FileHandleResolver() {
		@Override
		public FileHandle resolve(String fileName) {
			return getFile(fileName);
		}
	};

	private static FileLoader instance;

	private final AssetManager assetManager = new AssetManager(resolver);
	private final Map<String, TextureRegion> regions = new HashMap<String, TextureRegion>();
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private final List<String> musicPaths = new ArrayList<String>();
	private final List<String> soundPaths = new ArrayList<String>();
	private TextureAtlas atlas;
	private Texture defaultTexture;
	private Batch batch;

	public static FileLoader getInstance() {
		if (instance == null) {
			instance = new FileLoader();
		}
		return instance;
	}

	public static FileHandle getFile(String path) {
		return useResourceDir && Gdx.app.getType() != Application.ApplicationType.Android
				? Gdx.files.local(resourceDir + "/" + path) : Gdx.files.internal(path);
	}

	public static Reader read(String path) throws IOException {
		return getFile(path).reader("UTF-8");
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	/**
	 * The atlas region named by the path without its extension, else the image file itself. A
	 * missing image is an error.
	 */
	public TextureRegion getRegion(String path) {
		TextureRegion region = regions.get(path);
		if (region != null) {
			return region;
		}
		if (useAtlas) {
			if (atlas == null) {
				atlas = new TextureAtlas(getFile(atlasPath));
			}
			int dot = path.lastIndexOf('.');
			region = atlas.findRegion(dot < 0 ? path : path.substring(0, dot));
		}
		if (region == null) {
			FileHandle file = getFile(path);
			if (!file.exists()) {
				throw new GdxRuntimeException("Image not found: " + path);
			}
			region = new TextureRegion(new Texture(file));
		}
		if (logLoading) {
			Logger.log("Loaded image ", path);
		}
		regions.put(path, region);
		return region;
	}

	/** Plain white texture. */
	public Texture getDefaultTexture() {
		if (defaultTexture == null) {
			Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			defaultTexture = new Texture(pixmap);
			pixmap.dispose();
		}
		return defaultTexture;
	}

	public TextureRegion getBackground() {
		return new TextureRegion(getDefaultTexture());
	}

	public Object getObject(String key) {
		return objects.get(key);
	}

	public void putObject(String key, Object value) {
		objects.put(key, value);
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public void loadMusic(List<String> paths) {
		musicPaths.addAll(paths);
	}

	public void loadSounds(List<String> paths) {
		soundPaths.addAll(paths);
	}

	/**
	 * Queues the music and sounds handed over so far; AssetManager.update() loads them.
	 */
	public void queueAssets() {
		for (String path : musicPaths) {
			assetManager.load(path, Music.class);
		}
		for (String path : soundPaths) {
			assetManager.load(path, Sound.class);
		}
	}
}
