package p.sunmes.les;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

/**
 * Application that runs one stage. create() calls setupStage, publishes the stage to GameUtils, then
 * calls loadData and startScene; dispose() calls clearScene.
 */
public abstract class BaseGame extends ApplicationAdapter {

	protected float worldWidth;
	protected float worldHeight;
	protected Stage stage;

	/** Sets the world size and loader settings, and may create the stage. */
	protected abstract void setupStage();

	protected abstract void startScene();

	public abstract void loadData();

	public abstract void clearScene();

	@Override
	public void create() {
		setupStage();
		if (stage == null) {
			stage = new Stage(new ScalingViewport(Scaling.fit, worldWidth, worldHeight));
		}
		GameUtils.stage = stage;
		GameUtils.viewport = stage.getViewport();
		// Debug overlay showing the frame rate.
		GameUtils.debugLabel = GameUtils.createLabel("");
		stage.addActor(GameUtils.debugLabel);
		Gdx.input.setInputProcessor(stage);
		loadData();
		startScene();
	}

	@Override
	public void render() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (GameUtils.debugLabel.isVisible()) {
			GameUtils.debugLabel.setText("FPS " + Gdx.graphics.getFramesPerSecond());
		}
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {
		clearScene();
		stage.dispose();
	}
}
