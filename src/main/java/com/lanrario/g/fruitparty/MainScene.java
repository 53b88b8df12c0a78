/*
 * Sets up the game's libGDX stage and shared loading. setupStage fixes a 720x1280 virtual world
 * with fit scaling and points FileLoader at a packed atlas under the resource directory, loaded
 * synchronously. The stage and the loader share one CpuSpriteBatch. startScene installs a key
 * listener that passes keys to the top of the back-key stack, then adds the loading view. loadData
 * registers five encrypted config tables, loads them together and preloads particle emitters.
 * clearScene empties the back-key stack so its handlers don't outlive the scene.
 */
package com.lanrario.g.fruitparty;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.CpuSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.lanrario.g.fp.board.LoadingView;
import com.lanrario.g.fp.config.DiamondPack;
import com.lanrario.g.fp.config.ItemCount;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.LevelReward;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.effects.ParticleCache;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SceneTransitions;

import p.sunmes.les.BaseGame;
import p.sunmes.les.loader.ConfigLoader;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.util.UiHelper;

public final class MainScene extends BaseGame {
    @Override
    protected final void setupStage() {
        worldWidth = 720.0f;
        worldHeight = 1280.0f;
        FileLoader.useAtlas = true;
        FileLoader.atlasPath = "PAK/pack.png.atlas";
        FileLoader.useResourceDir = true;
        FileLoader.logLoading = false;
        FileLoader.resourceDir="resource";
        FileLoader.asyncLoading = false;
        UiHelper.defaultFilter = Texture.TextureFilter.Linear;
        // Catches the Android back key so it reaches the stage listener instead of closing the app
        // directly.
        Gdx.input.setCatchBackKey(true);
        CpuSpriteBatch cpuSpriteBatch = new CpuSpriteBatch();
        // Scaling.fit keeps the 720x1280 aspect ratio and letterboxes on screens with other
        // ratios.
        this.stage = new Stage(new ScalingViewport(Scaling.fit, worldWidth, worldHeight), cpuSpriteBatch);
        // Giving the loader the stage's batch means the loader and the stage draw through the same
        // CpuSpriteBatch.
        FileLoader.getInstance().setBatch(cpuSpriteBatch);
        // Neither the auto-advance nor the return-from-game flag is set at the start.
        GameState.isReturnFromGameLayer = false;
        GameState.isAutoNext = false;
    }

    @Override
    protected final void startScene() {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clears back-key handlers left by an earlier start, so the stack holds only this scene's
        // entries.
        SceneTransitions.backKeyListeners.clear();
        stage.addListener(new InputListener() {
            @Override
            public final boolean keyDown(InputEvent event, int keycode) {
                // Key events go to the most recently registered listener
                if (SceneTransitions.backKeyListeners.size > 0) {
                    SceneTransitions.backKeyListeners.get(SceneTransitions.backKeyListeners.size - 1).call(event);
                }
                // Passes the event to the default InputListener behaviour after the handler has
                // been called.
                return super.keyDown(event, keycode);
            }
        });

        stage.addActor(new LoadingView());
        boolean debug = ElementPaths.debug;
        GameUtils.debugLabel.setVisible(false);
        GameUtils.bringDebugToFront();
    }

    @Override
    public final void loadData() {
        boolean rawData = ElementPaths.rawData;
        // Config files are read as encrypted data, and config logging is switched off.
        ConfigLoader.encrypted = true;
        boolean logConfig = ElementPaths.logConfig;
        ConfigLoader.logging = false;

        // Every table is registered before loadAll, which loads them together. LevelReward ids
        // from the achievement table are the ones AchieveDialog looks up by record count.
        ConfigLoader.getInstance().load("data/level.txt", LevelConfig.class);
        ConfigLoader.getInstance().load("data/shop.txt", DiamondPack.class);
        ConfigLoader.getInstance().load("data/mission.txt", MissionConfig.class);
        ConfigLoader.getInstance().load("data/daily.txt", ItemCount.class);
        ConfigLoader.getInstance().load("data/achivement.txt", LevelReward.class);
        ConfigLoader.getInstance().loadAll();
        // Particle emitters are preloaded after the configs are loaded.
        ParticleCache.preloadEmitters();
    }

    @Override
    public final void clearScene() {
        // Clearing here means a key press after the scene is torn down reaches no stale handler.
        SceneTransitions.backKeyListeners.clear();
    }
}
