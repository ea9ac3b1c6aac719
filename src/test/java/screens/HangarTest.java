/*
 * Tests the hangar: browsing with the arrows, buying with enough and with too few coins, and the
 * route from the hangar to the weapons shop, back to the menu, and into a level flying the bought
 * helicopter. open writes the stored coin total and AbstractScreen.coins together, then enters the
 * hangar through the menu button.
 */
package screens;

import static com.dranevik.mygdxgame.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.dranevik.mygdxgame.TheGame;

import java.util.concurrent.Callable;

import model.Hely;
import model.Level;

import org.junit.BeforeClass;
import org.junit.Test;

public class HangarTest {
	static HeliScreen hangar;

	@BeforeClass
	public static void start_game() throws Exception {
		start();
		hangar = game.HeliScreen;
	}

	void open(final int coins) throws Exception {
		on_gl(new Callable<Object>() { public Object call() {
			TheGame.prefs.putInteger("hpoh", coins);
			TheGame.prefs.flush();
			AbstractScreen.coins = coins;
			return null;
		} });
		menu("Helicopter");
		wait_screen(hangar);
	}

	void browse(final int to) throws Exception {
		while (hangar.heli_index != to) {
			// Each click moves one helicopter; the next click waits until ActionComplete is set.
			click(to > hangar.heli_index ? hangar.right : hangar.left);
			wait_for(new Callable<Boolean>() { public Boolean call() { return hangar.ActionComplete; } }, 30);
		}
	}

	@Test
	public void buy_the_k50_fly_it_through_the_weapons_shop() throws Exception {
		open(9999);
		assertNotNull(button_on_gl(hangar.stage.getRoot(), "coins: 9999"));
		browse(1);
		click(hangar.buy_buttons[1]);
		// Buying helicopter 1 takes 78 coins from the stored total and marks it owned.
		assertEquals(9999 - 78, TheGame.prefs.getInteger("hpoh"));
		assertTrue(TheGame.prefs.getBoolean("heli1"));
		assertEquals("purchased", hangar.buy_buttons[1].getText().toString());

		tap(800 - 32, 16); // next arrow
		wait_screen(game.HeliWeaponScreen);
		assertEquals(9999 - 78, game.HeliWeaponScreen.coins);
		tap(32, 16); // the shop's back arrow returns to the hangar
		wait_screen(hangar);
		tap(32, 16);
		wait_screen(game.SelectMenu);

		menu("Play");
		wait_screen_of(LevelScreen.class);
		assertEquals("the K-50 flies", 1, AbstractScreen.heli_index);
		// The level runs with the maximum speed of helicopter 1.
		assertEquals(3.73f, Hely.max_speed, 0.001f);
		key(Input.Keys.SPACE);
		key(Input.Keys.SPACE);
		wait_screen(game.SelectMenu);
	}

	@Test
	public void without_the_coins_nothing_is_bought_and_the_next_arrow_stays() throws Exception {
		open(9999);
		browse(2);
		// Leaves and comes back with 200 coins, below the 250 price of helicopter 2, while the
		// hangar still shows helicopter 2.
		open_with_spent_coins();
		click(hangar.buy_buttons[2]);
		assertFalse(TheGame.prefs.getBoolean("heli2"));
		assertEquals(200, TheGame.prefs.getInteger("hpoh"));
		assertEquals("get for 250", hangar.buy_buttons[2].getText().toString());
		tap(800 - 32, 16);
		// Three frames give any screen change time to happen; since helicopter 2 is not owned, the
		// hangar must still be shown.
		frames(3);
		assertSame(hangar, game.getScreen());
		tap(32, 16);
		wait_screen(game.SelectMenu);
	}

	/** Coins spent elsewhere (the shop) since the hangar was last shown. */
	void open_with_spent_coins() throws Exception {
		tap(32, 16);
		wait_screen(game.SelectMenu);
		open(200);
	}
}
