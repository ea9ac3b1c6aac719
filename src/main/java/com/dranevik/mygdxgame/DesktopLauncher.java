package com.dranevik.mygdxgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/**
 * Desktop start of the game, and a plain stand-in for the ad service behind
 * IActivityRequestHandler.showAds: no ads are shown, the request is only logged.
 */
public class DesktopLauncher implements IActivityRequestHandler {
	public static void main (String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Heli";
		config.width = 800;
		config.height = 480;
		new LwjglApplication(new TheGame(new DesktopLauncher()), config);
	}

	@Override
	public void showAds (int x) {
		if (Gdx.app != null) Gdx.app.log("showAds", "" + x);
	}
}
