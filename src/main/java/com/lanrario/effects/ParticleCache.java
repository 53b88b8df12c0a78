/*
 * Caches particle emitters parsed from files, keyed by path, and builds actors from copies of
 * them, so each file is parsed once. preloadEmitters clears the cache and loads three known files;
 * createActor loads other files on demand through loadEmitter, which caches only emitters it
 * parsed.
 */
package com.lanrario.effects;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.loader.FileLoader;

public final class ParticleCache
{
	// 粒子效果
	private static Map<String, ParticleEmitter> emitters = new HashMap<String, ParticleEmitter>();

	public static void preloadEmitters()
	{
		emitters.clear();
		loadEmitter("shader/light.pe");
		loadEmitter("shader/stage.pe");
		loadEmitter("shader/snow.pe");
	}

	/**
	 * 创建粒子效果
	 *
	 * @param file 粒子文件
	 */
	public static ParticleActor createActor(String file)
	{
		ParticleEmitter emitter = null;

		// A file that failed to load is never cached, so each later request retries it.
		if (emitters.containsKey(file))
			emitter = emitters.get(file);
		else
			emitter = loadEmitter(file);

		ParticleEmitter _emitter = null;
		// Each actor gets its own copy, leaving the cached template unchanged.
		if (emitter != null)
			_emitter = new ParticleEmitter(emitter);
		if (_emitter != null)
			emitter = _emitter;

		ParticleActor actor = null;
		if (emitter != null)
			actor = new ParticleActor(emitter);
		else
			actor = new ParticleActor(new ParticleEmitter());
		return actor;
	}

	private static ParticleEmitter loadEmitter(String file)
	{
		BufferedReader reader = null;
		ParticleEmitter em = null;
		try
		{
			reader = FileLoader.getFile(file).reader(1024);
			em = new ParticleEmitter(reader);
			emitters.put(file, em);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// This close runs whether or not parsing threw.
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return em;
	}
}
