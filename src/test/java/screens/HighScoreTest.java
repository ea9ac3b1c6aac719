/*
 * Tests the high score screen's name entry, its local table and its global table. A score server
 * script is started on a free port and set as the HTTP proxy, so every http request made by the
 * game or the test goes to it, whatever the host. Each test starts from the menu with every
 * preference cleared, and PrefsManager seeds and reads the local table directly. Letters are typed
 * with the screen's own letter buttons, while ok and backspace are tapped at fixed window points.
 */
package screens;

import static com.dranevik.mygdxgame.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.dranevik.mygdxgame.GameHarness;
import com.dranevik.mygdxgame.TheGame;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.PrefsManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTest {
	static Process server;
	PrefsManager prefs_manager;

	@BeforeClass
	public static void start_game_and_score_server() throws Exception {
		// Binding port 0 picks a free port, which is closed again at once so the server can take
		// it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// as the README starts it
		server = new ProcessBuilder("java", "stubs/ScoreServer.java", "" + port).directory(new File(".")).inheritIO().start();
		// Set before start(), so the game's own connections go through the proxy too.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		start();
	}

	@AfterClass
	public static void stop_server() {
		server.destroy();
	}

	@Before
	public void clear_results() throws Exception {
		if (game.getScreen() != game.SelectMenu) key(Input.Keys.SPACE);
		wait_screen(game.SelectMenu);
		prefs_manager = new PrefsManager();
		// Clears every stored value, local results included, so each test starts with an empty
		// table.
		TheGame.prefs.clear();
		TheGame.prefs.flush();
	}

	HighScoreScreen screen() {
		return (HighScoreScreen) game.getScreen();
	}

	/** The captions the screen shows, in order. */
	List<String> texts() throws Exception {
		List<String> out = new ArrayList<String>();
		for (TextButton b : buttons()) out.add(b.getText().toString());
		return out;
	}

	List<TextButton> buttons() throws Exception {
		return on_gl(new Callable<List<TextButton>>() { public List<TextButton> call() { return GameHarness.buttons(screen().getRoot()); } });
	}

	void type(String s) throws Exception {
		for (char c : s.toCharArray()) click(button_on_gl(screen().getRoot(), "" + c));
	}

	void ok() throws Exception {
		tap(365, 52);
	}

	void backspace() throws Exception {
		tap(435, 52);
	}

	void after_a_game(final int score) throws Exception {
		on_gl(new Callable<Object>() { public Object call() {
			// Sets the static fields a finished run leaves, so the name entry opens without a game
			// being played.
			HighScoreScreen.is_name_enter_mode = true;
			HighScoreScreen.buffer_result_coins = score;
			HighScoreScreen.cur_result = score;
			game.setScreen(game.HighScoreScreen);
			return null;
		} });
		wait_screen(game.HighScoreScreen);
	}

	void open_highscores() throws Exception {
		menu("Highscores");
		wait_screen_of(HighScoreScreen.class);
	}

	@Test
	public void a_name_typed_after_a_game_is_stored_in_the_local_table() throws Exception {
		after_a_game(120);
		assertTrue(texts().contains("Your score = 120"));
		ok();
		// ok with an empty name stores nothing, so the table size stays 0.
		assertEquals("an empty name is refused", 0, prefs_manager.get_local_index());
		// bob, then one backspace, then x, gives box.
		type("bob");
		backspace();
		type("x");
		ok();
		assertEquals(1, prefs_manager.get_local_index());
		assertEquals("box", prefs_manager.get_name(0));
		List<String> shown = texts();
		// The score caption comes right after the name.
		assertEquals("120", shown.get(shown.indexOf("box") + 1));

		tap(32, 16);
		wait_screen(game.SelectMenu);
		open_highscores();
		assertTrue(texts().contains("box"));
	}

	@Test
	public void the_local_table_shows_the_best_first_and_the_best_is_sent_once() throws Exception {
		// Seeded out of order, to show that the table is sorted with the best score first.
		prefs_manager.set_local_result(30, "c");
		prefs_manager.set_local_result(120, "a");
		prefs_manager.set_local_result(50, "b");
		open_highscores();
		List<String> shown = texts();
		assertTrue(shown.toString(), shown.indexOf("a") < shown.indexOf("b") && shown.indexOf("b") < shown.indexOf("c"));
		tap(32, 16);
		wait_screen(game.SelectMenu);

		// get_best_result hands out the best score once, gives -1 while no better score exists,
		// and returns a new best as soon as one is stored.
		assertEquals(120, prefs_manager.get_best_result());
		assertEquals("already sent", -1, prefs_manager.get_best_result());
		prefs_manager.set_local_result(130, "d");
		assertEquals(130, prefs_manager.get_best_result());
	}

	@Test
	public void the_global_table_comes_from_the_score_server() throws Exception {
		// Eleven other players with 1001 to 1011 coins, all above the player's 77.
		for (int i = 1; i <= 11; i++) // eleven better players: the table skips to the player's own row
			new URL("http://scores.example/heli_server/index.php?id=other" + i + "&name=other" + i + "&coins=" + (1000 + i)).openStream().close();
		prefs_manager.set_local_result(77, "me");
		open_highscores();
		// Choosing global first asks for a name, then loads the table from the server.
		click(button_on_gl(screen().getRoot(), "global"));
		type("ace pilot");
		ok();
		wait_for(new Callable<Boolean>() { public Boolean call() { return button(screen().getRoot(), "ace pilot") != null; } }, 60);
		List<String> shown = texts();
		int row = shown.lastIndexOf("ace pilot"); // the first is the name under the table
		// The player is 12th; a dashed row separates that row from the top rows, and rank 1 is the
		// player with 1011 coins.
		assertEquals("12", shown.get(row - 1));
		assertEquals("77", shown.get(row + 1));
		assertEquals("--------------------", shown.get(row - 2));
		assertEquals("other11", shown.get(shown.indexOf("1") + 1));
		// Only the player's own row has a style with an up drawable.
		assertNotNull("own row highlighted", buttons().get(row).getStyle().up);

		// the pencil renames the player on the server
		ImageButton pencil = on_gl(new Callable<ImageButton>() { public ImageButton call() {
			// The first ImageButton in the global list is taken as the pencil.
			Actor[] all = screen().global_list_group.getChildren().toArray();
			for (Actor a : all) if (a instanceof ImageButton) return (ImageButton) a;
			return null;
		} });
		click(pencil);
		// Five backspaces remove pilot and leave ace followed by its space, so typing ace2 gives
		// ace ace2.
		for (int i = 0; i < "pilot".length(); i++) backspace();
		type("ace2");
		ok();
		// Waits until the server's reply shows the new name.
		wait_for(new Callable<Boolean>() { public Boolean call() { return button(screen().getRoot(), "ace ace2") != null; } }, 60);
		assertFalse(texts().contains("ace pilot"));
		tap(32, 16);
		wait_screen(game.SelectMenu);
	}
}
