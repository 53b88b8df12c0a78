package p.sunmes.les.manager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import p.sunmes.les.loader.FileLoader;

/**
 * Plays the music and sounds FileLoader has loaded; nothing plays while its kind is off.
 */
public final class AudioManager {

	private static final AudioManager instance = new AudioManager();

	private boolean musicEnabled = true;
	private boolean soundEnabled = true;
	private Music music;

	public static AudioManager getInstance() {
		return instance;
	}

	public void playSound(String path) {
		AssetManager assets = FileLoader.getInstance().getAssetManager();
		if (soundEnabled && assets.isLoaded(path, Sound.class)) {
			assets.get(path, Sound.class).play();
		}
	}

	/**
	 * Replaces the current music, looping. It becomes current even while music is off, so
	 * setMusicEnabled(true) starts it.
	 */
	public void playMusic(String path) {
		Music next = FileLoader.getInstance().getAssetManager().get(path, Music.class);
		if (music != null && music != next) {
			music.stop();
		}
		music = next;
		music.setLooping(true);
		if (musicEnabled) {
			music.play();
		}
	}

	public Music getMusic() {
		return music;
	}

	public void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
		if (music != null) {
			if (enabled) {
				music.play();
			} else {
				music.pause();
			}
		}
	}

	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}
}
