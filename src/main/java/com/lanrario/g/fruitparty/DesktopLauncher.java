package com.lanrario.g.fruitparty;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.evvebex.adfacade.AdHelper;
import com.evvebex.desktop.DesktopAdHandler;

/**
 * Desktop start: installs the desktop stand-in for the ad, billing and game services, then runs
 * MainScene in a 405x720 window. Run from the repository root, where resource/ lies.
 */
public final class DesktopLauncher {
    public static void main(String[] args) {
        AdHelper.setInstance(new DesktopAdHandler());
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Fruit Party");
        config.setWindowedMode(405, 720);
        new Lwjgl3Application(new MainScene(), config);
    }
}
