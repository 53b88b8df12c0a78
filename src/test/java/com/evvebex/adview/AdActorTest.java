package com.evvebex.adview;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import android.support.graphics.drawable.c;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.evvebex.adfacade.AdHandler;
import com.evvebex.adfacade.AdHelper;
import com.evvebex.desktop.DesktopAdHandler;
import com.evvebex.oldad.AdManager;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import com.lanrario.g.fruitparty.HeadlessGame;
import p.sunmes.les.loader.FileLoader;

public class AdActorTest {
    static Stage stage;

    @BeforeClass
    public static void setUp() throws Exception {
        HeadlessGame.start();
        FileLoader.useResourceDir = true;
        FileLoader.resourceDir = "resource";
        AdManager.preload();
        c.a.d = stage = new Stage(new StretchViewport(720, 1280), mock(Batch.class));
    }

    @After
    public void tearDown() {
        AdHelper.setInstance(null);
        stage.clear();
    }

    @Test
    public void inGameAdAfterDelayShowsTheHouseAdWhenEnabled() {
        AdHandler handler = mock(AdHandler.class);
        when(handler.isAdEnabled()).thenReturn(true);
        AdHelper.setInstance(handler);
        Callback done = mock(Callback.class);
        AdHelper.showAfterDelay(0.5f, "WinDialog", done);
        stage.act(0.3f);
        stage.act(0.3f);
        assertNull(find(AdActor.class));
        stage.act(0.1f);
        AdActor ad = find(AdActor.class);
        stage.act(0.1f);
        assertSame(stage, ad.getStage());
        verify(done, never()).call();
        tap(ad.closeButton);
        assertNull(ad.getStage());
        verify(done).call();

        when(handler.isAdEnabled()).thenReturn(false);
        Callback skipped = mock(Callback.class);
        AdHelper.showAfterDelay(0.1f, "PauseDialog", skipped);
        for (int i = 0; i < 3; i++)
            stage.act(0.1f);
        verify(skipped).call();
        assertNull(find(AdActor.class));
    }

    @Test
    public void exitPromptQuitsOnConfirmAndGoesAwayOnCancel() {
        ExitAdActor prompt = AdHelper.createExitAd();
        stage.act(0.1f);
        Application app = Gdx.app;
        Gdx.app = mock(Application.class);
        try {
            for (Actor child : prompt.getChildren())
                if (child instanceof Label && "Quit".contentEquals(((Label) child).getText()))
                    tap(child);
            verify(Gdx.app).exit();
        } finally {
            Gdx.app = app;
        }
        assertSame(stage, prompt.getStage());
        tap(prompt.closeButton);
        assertNull(prompt.getStage());
        AdHelper.createExitAd();
        assertTrue("Back closes the prompt", stage.keyDown(Input.Keys.ESCAPE));
        assertNull(find(ExitAdActor.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void purchaseRefusedWhileUnpaid() {
        DesktopAdHandler handler = new DesktopAdHandler();
        AdHelper.setInstance(handler);
        ObjectCallback<String> answer = mock(ObjectCallback.class);
        AdHelper.requestAdString("diamonds.1", answer);
        verify(answer).call(null);
        handler.setPaid(true);
        AdHelper.requestAdString("diamonds.1", answer);
        verify(answer).call("diamonds.1");
    }

    static AdActor find(Class<? extends AdActor> type) {
        for (Actor actor : stage.getActors())
            if (type.isInstance(actor))
                return (AdActor) actor;
        return null;
    }

    static void tap(Actor actor) {
        for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
            InputEvent event = new InputEvent();
            event.setType(type);
            Vector2 at = actor.localToStageCoordinates(new Vector2(1, 1));
            event.setStageX(at.x);
            event.setStageY(at.y);
            actor.fire(event);
        }
    }
}
