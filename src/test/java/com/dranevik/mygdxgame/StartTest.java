/*
 * Starts one game in a fresh temporary home, checks the menu and the stored first-launch defaults,
 * then sends SPACE on the menu and waits for the render loop to end.
 */
package com.dranevik.mygdxgame;

import static com.dranevik.mygdxgame.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

import screens.AbstractScreen;
import screens.SelectMenu;

public class StartTest {
	@Test
	public void starts_to_the_menu_with_first_launch_defaults_and_space_quits() throws Exception {
		start();
		assertNotNull(button_on_gl(((SelectMenu) game.SelectMenu).getRoot(), "Play"));
		// start() pointed user.home at a new temporary directory, so this preferences file holds
		// only what this launch wrote.
		String stored = new String(Files.readAllBytes(new File(home, ".prefs/lpofg").toPath()), "UTF-8");
		assertTrue(stored, stored.contains("<entry key=\"hpoh\">9999</entry>"));
		for (int i = 0; i < AbstractScreen.weap_template_names.length; i++)
			assertEquals(AbstractScreen.init_weap[i], TheGame.prefs.getInteger(AbstractScreen.weap_template_names[i] + "count"));

		Thread loop = null;
		// Finds the render loop by its thread name so that join below can wait for it to end.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("LWJGL Application")) loop = t;
		// Only keyUp is sent, straight to the current input processor and on the render thread.
		on_gl(new Callable<Boolean>() { public Boolean call() { return Gdx.input.getInputProcessor().keyUp(Input.Keys.SPACE); } });
		loop.join(30000);
		assertFalse("SPACE on the menu ends the game", loop.isAlive());
	}
}
