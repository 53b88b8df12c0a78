/*
 * Manages ad images kept in a .gamedata folder under the app's local storage. It names files from
 * an asset name and ad type, fetches them from AdConfig.imageUrl on a background thread or copies
 * them from the bundled adimages folder, and turns saved files into cached TextureRegions. Both
 * the download and the copy store a version under a preference key only after writing the file.
 * textureCache, keyed by full local path, lets isCached and getTexture skip disk checks for images
 * already loaded.
 */
package com.evvebex.oldad;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import p.sunmes.les.loader.FileLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class AdImageLoader {
	/**
	 * Filled only by getTexture and never emptied here, so a path stays cached even after its file
	 * is deleted.
	 */
	public static HashMap<String, TextureRegion> textureCache = new HashMap<>();

	private static String localPathOf(String assetName, AdType adType) {
		return Gdx.files.getLocalStoragePath() + "/.gamedata/"
				+ fileNameFor(assetName, adType);
	}

	public static String fileNameFor(String assetName, AdType adType) {
		// A null name yields an empty file name. Full ads become JPEGs tagged with
		// AdConfig.version: "a.b" gives a_b_full_, then the version, then .jpg. Other types give
		// a_b.png.
		if (assetName == null) {
			return "";
		} else if (adType == AdType.fullAd) {
			return assetName.replace(".", "_") + "_full_" + AdConfig.version + ".jpg";
		} else {
			return assetName.replace(".", "_") + ".png";
		}
	}

	public static boolean isCached(String assetName, AdType adType) {
		String path = localPathOf(assetName, adType);
		// A cached texture counts even if its file is gone; otherwise the file must exist with
		// nonzero length.
		if (!textureCache.containsKey(path)) {
			File file = new File(path);
			if (!file.exists() || file.length() <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Downloads the ad image in a background thread and stores the version
	 * under the given preferences key once it has been saved.
	 */
	public static void downloadAd(final String assetName,
			final String updateKey, final int downloadVersion,
			final AdType adType) {
		final String saveLocalPath = localPathOf(assetName, adType);
		File file = new File(saveLocalPath);
		// Removing the old file first makes isCached report false until the new download is saved.
		if (file.exists())
			file.delete();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String download = "";
				HttpURLConnection in = null;
				try {
					download = AdConfig.imageUrl
							+ fileNameFor(assetName, adType);
					// iOS builds switch the URL to https and to the adiospics folder.
					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
						download = download
								.replace("http://", "https://");
						download = download.replace("adpics", "adiospics");
					}
					in = (HttpURLConnection) new URL(download).openConnection();
					// Connecting and reading each time out after 10 seconds.
					in.setConnectTimeout(10000);
					in.setReadTimeout(10000);
					int response = in.getResponseCode();
					if (response == 200) {
						InputStream inStream = in.getInputStream();
						FileOutputStream outStream = null;
						Preferences pref = AdManager.getPreferences();
						File file = new File(saveLocalPath);
						// getContentLength returns -1 when the server sends no length.
						long totalBytes = (long) in.getContentLength();

						// Writes only when the file is missing or its length differs from the
						// reported content length.
						if (!file.exists() || file.length() != totalBytes) {
							File fileDir = file.getParentFile();
							if (!fileDir.exists())
								fileDir.mkdirs();
							file.createNewFile();
							outStream = new FileOutputStream(saveLocalPath);
							try {
								// The whole response body is buffered in memory before it is
								// written.
								outStream.write(readAll(inStream));
								outStream.flush();
								outStream.close();
								// The version is stored only after a complete write, so the key
								// marks a saved file.
								pref.putInteger(updateKey,
										downloadVersion);
								pref.flush();
								Gdx.app.log("AdImageLoader",
										"save okay " + saveLocalPath + " len:"
												+ totalBytes);
							} catch (Exception e) {
								// The stream is closed and the partial file removed so isCached does
								// not accept it.
								try {
									outStream.close();
								} catch (Exception e2) {
								}
								file.delete();
								Gdx.app.error("AdImageLoader", "save fail "
										+ saveLocalPath, e);
							}
						}
					} else {
						Gdx.app.log("AdImageLoader", "down fail " + download
								+ " " + response);
					}
				} catch (Exception e) {
					// Any network or setup failure also removes the target file.
					file.delete();
					Gdx.app.error("AdImageLoader",
							"down fail " + download + e.getMessage(), e);
				} finally {
					try {
						if (in != null && in.getInputStream() != null) {
							in.getInputStream().close();
						}
					} catch (Exception e) {
					}
				}
			}
		});
		thread.start();
	}

	private static byte[] readAll(InputStream inStream) throws Exception {
		int len = 0;
		ByteArrayOutputStream outStreamBytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		// Copies 1024-byte chunks until read returns -1 at the end of the stream.
		while ((len = inStream.read(buffer)) != -1)
			outStreamBytes.write(buffer, 0, len);
		outStreamBytes.close();
		return outStreamBytes.toByteArray();
	}

	public static TextureRegion getTexture(String assetName, AdType adType) {
		String path = localPathOf(assetName, adType);
		TextureRegion tex = null;
		try {
			if (textureCache.containsKey(path)) {
				tex = textureCache.get(path);
			} else {
				// A texture already registered with FileLoader is reused before anything is loaded
				// from disk.
				Texture texture = (Texture) FileLoader.getInstance().getObject(path);
				if (texture == null) {
					if (!Gdx.files.absolute(path).exists())
						return null;
					texture = new Texture(Gdx.files.absolute(path));
					FileLoader.getInstance().putObject(path, texture);
				}
				tex = new TextureRegion(texture);
				// A region over FileLoader's default texture is treated as a failed load, so null
				// is returned and nothing is cached.
				if (tex.getTexture() == FileLoader.getInstance()
						.getDefaultTexture()) {
					return null;
				} else {
					textureCache.put(path, tex);
				}
			}
		} catch (Throwable throwable) {
			// Any throwable, including load failures, is logged and yields null.
			Gdx.app.error("AdImageLoader",
					"getTextureFromAsset error " + path, throwable);
			return null;
		}
		return tex;
	}

	public static void copyFromAssets(String url, String key, int version,
			AdType adType) {
		Preferences pref = AdManager.getPreferences();

		try {
			FileHandle sourceFile = FileLoader.getFile("adimages/"
					+ fileNameFor(url, adType));

			if (!sourceFile.exists()) {
				Gdx.app.log("AdImageLoader", "copyAdImg error " + url + " "
						+ adType + " // File not in assets.");
			} else {
				File file = new File(localPathOf(url, adType));
				// An existing local file of the same length counts as already copied, and the
				// preference is left unchanged.
				if (file.exists() && file.length() == sourceFile.length()) {
					Gdx.app.log("AdImageLoader", "copyed " + url + " " + adType);
				} else {
					File fileDir = file.getParentFile();
					if (!fileDir.exists())
						fileDir.mkdirs();
					file.createNewFile();
					sourceFile.copyTo(new FileHandle(file));
					// The version is recorded only when a copy was actually made.
					pref.putInteger(key, version);
					pref.flush();
				}
			}
		} catch (Exception e) {
			// Failures are only logged and leave the preference untouched.
			Gdx.app.error("AdImageLoader", "copyAdImg error " + url + " "
					+ adType, e);
		}
	}
}
