package com.dranevik.mygdxgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import screens.SelectMenu;

/** Runs TheGame in a real 800x480 LwjglApplication (under Xvfb) and drives it as a player would. */
public class GameHarness {
	public static TheGame game;
	public static File home;
	static Thread render_thread;

	public static void start() throws Exception {
		// Each run gets a fresh home directory, so the preferences start out as on a first launch.
		home = Files.createTempDirectory("heli-home").toFile();
		// Set before the application is built, so the preferences it writes land under home;
		// StartTest reads them back from home/.prefs.
		System.setProperty("user.home", home.getPath());
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.width = 800;
		config.height = 480;
		// Quitting the game must not end the JVM: StartTest quits it with SPACE, and later test
		// classes still run.
		config.forceExit = false;
		game = new TheGame(new DesktopLauncher());
		// The instance initializer runs after the LwjglApplication constructor has created
		// mainLoopThread; on_gl watches this thread to tell a slow frame from a stopped game.
		new LwjglApplication(game, config) {{ render_thread = mainLoopThread; }};
		// Startup is done once the menu is the current screen; 180 s allows for a slow machine.
		wait_for(new Callable<Boolean>() { public Boolean call() { return game.getScreen() == game.SelectMenu; } }, 180);
	}

	/** Runs c on the game's render thread and returns its result. */
	public static <T> T on_gl(final Callable<T> c) throws Exception {
		// Slot 0 holds the result and slot 1 what c threw; an array lets the anonymous Runnable
		// write both.
		final Object[] out = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				// Catching every Throwable makes the latch always count down, so a failing c is
				// reported at once rather than after the ten-minute limit.
				try { out[0] = c.call(); } catch (Throwable t) { out[1] = t; }
				done.countDown();
			}
		});
		// a slow (emulated) machine can take over a minute for one frame: wait while the game still runs, at most 10 minutes
		long end = System.currentTimeMillis() + 600000;
		// Call only from the test thread: on the render thread the posted runnable could never
		// run, and this would wait out the full limit.
		while (!done.await(1, TimeUnit.SECONDS))
			if (!render_thread.isAlive() || System.currentTimeMillis() > end) throw new AssertionError("the game stopped rendering");
		// Checked exceptions and runtime exceptions pass through unchanged; Errors such as a
		// failed assert are wrapped.
		if (out[1] instanceof Exception) throw (Exception) out[1];
		if (out[1] != null) throw new RuntimeException((Throwable) out[1]);
		@SuppressWarnings("unchecked") T t = (T) out[0];
		return t;
	}

	public static void wait_screen(Object screen) throws Exception {
		wait_screen(screen, 60);
	}

	public static void wait_screen(final Object screen, int seconds) throws Exception {
		wait_for(new Callable<Boolean>() { public Boolean call() { return game.getScreen() == screen; } }, seconds);
	}

	/** Waits for a new screen of this class, such as the LevelScreen each run builds. */
	public static void wait_screen_of(final Class<?> kind) throws Exception {
		wait_for(new Callable<Boolean>() { public Boolean call() { return kind.isInstance(game.getScreen()); } }, 30);
	}

	/** Presses the main menu's button with this caption. */
	public static void menu(String caption) throws Exception {
		click(button_on_gl(((SelectMenu) game.SelectMenu).getRoot(), caption));
	}

	public static void wait_for(Callable<Boolean> cond, int seconds) throws Exception {
		// The multiplication is done in long so that large timeouts cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The condition runs on the render thread, so it sees the game between frames. It is
		// tested before the deadline, so a condition that already holds returns even with 0
		// seconds.
		while (!on_gl(cond)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(100);
		}
	}

	public static void frames(int n) throws Exception {
		// Each call waits for its own posted runnable, so n calls span at least n frames.
		for (int i = 0; i < n; i++) on_gl(new Callable<Object>() { public Object call() { return null; } });
	}

	public static void sleep(double seconds) throws Exception {
		Thread.sleep((long) (seconds * 1000));
		// One more frame, so whatever the caller checks next has been through a frame after the
		// pause.
		frames(1);
	}

	/** Presses and releases the mouse on the middle of the actor, through the current input processor. */
	public static void click(final Actor a) throws Exception {
		click(a, 0);
	}

	/** The same with another finger (pointer), as on a touch screen. */
	public static void click(final Actor a, final int pointer) throws Exception {
		on_gl(new Callable<Object>() { public Object call() {
			// The middle of the actor goes from actor to stage coordinates, then to screen
			// coordinates with y down, which is what touchDown expects.
			Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			a.getStage().stageToScreenCoordinates(v);
			InputProcessor ip = Gdx.input.getInputProcessor();
			ip.touchDown((int) v.x, (int) v.y, pointer, 0);
			ip.touchUp((int) v.x, (int) v.y, pointer, 0);
			return null;
		} });
		// Two frames let the click's effects, such as a screen change, take hold before the caller
		// checks.
		frames(2);
	}

	/** Presses and releases the mouse at a point of the window, y counted from the bottom as on a stage. */
	public static void tap(final float x, final float y) throws Exception {
		on_gl(new Callable<Object>() { public Object call() {
			InputProcessor ip = Gdx.input.getInputProcessor();
			// Screen y counts from the top: tap(32, 16) in the 480-high window touches (32, 464).
			ip.touchDown((int) x, Gdx.graphics.getHeight() - (int) y, 0, 0);
			ip.touchUp((int) x, Gdx.graphics.getHeight() - (int) y, 0, 0);
			return null;
		} });
		frames(2);
	}

	public static void key(final int keycode) throws Exception {
		on_gl(new Callable<Object>() { public Object call() {
			Gdx.input.getInputProcessor().keyDown(keycode);
			Gdx.input.getInputProcessor().keyUp(keycode);
			return null;
		} });
		frames(2);
	}

	/** The visible text button with this caption, or null. */
	public static TextButton button(Group root, String text) {
		// The first exact caption match in drawing order wins; call it on the render thread, as
		// button_on_gl does.
		for (TextButton b : buttons(root)) if (text.equals(b.getText().toString())) return b;
		return null;
	}

	/** The visible text buttons under root, in drawing order. */
	public static List<TextButton> buttons(Group root) {
		List<TextButton> out = new ArrayList<TextButton>();
		collect(root, out);
		return out;
	}

	static void collect(Group g, List<TextButton> out) {
		for (Actor a : g.getChildren()) {
			// This check comes before the recursion, so a hidden actor hides its whole subtree.
			if (!a.isVisible()) continue;
			if (a instanceof TextButton) out.add((TextButton) a);
			// A TextButton is itself a Group, so its children are searched too.
			if (a instanceof Group) collect((Group) a, out);
		}
	}

	public static TextButton button_on_gl(final Group root, final String text) throws Exception {
		return on_gl(new Callable<TextButton>() { public TextButton call() { return button(root, text); } });
	}
}
