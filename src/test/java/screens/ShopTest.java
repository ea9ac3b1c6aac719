/*
 * Tests the weapons shop: its plus and minus buttons, the coin checks, the fuel and armor limits,
 * and the carrying weight limit of helicopter 1. stock writes a stored count for each weapon, and
 * open sets the coin total and the helicopter before entering through the menu; the assertions
 * show the shop working from these values when it opens.
 */
package screens;

import static com.dranevik.mygdxgame.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dranevik.mygdxgame.TheGame;

import java.util.concurrent.Callable;

import model.Level;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
	HeliWeaponScreen shop;

	@BeforeClass
	public static void start_game() throws Exception {
		start();
	}

	@Before
	public void find_shop() throws Exception {
		shop = game.HeliWeaponScreen;
	}

	void stock(int[] counts) {
		for (int i = 0; i < counts.length; i++) TheGame.prefs.putInteger(AbstractScreen.weap_template_names[i] + "count", counts[i]);
	}

	void open(final int coins, final int heli) throws Exception {
		on_gl(new Callable<Object>() { public Object call() {
			TheGame.prefs.putInteger("hpoh", coins);
			TheGame.prefs.flush();
			AbstractScreen.heli_index = heli;
			return null;
		} });
		menu("Weapons");
		wait_screen(shop);
	}

	void press(final String name) throws Exception {
		// Buttons are found by actor name, for example 2 for plus and -2 for minus on the second
		// weapon.
		click(on_gl(new Callable<Actor>() { public Actor call() { return shop.getRoot().findActor(name); } }));
	}

	@Test
	public void plus_and_minus_buy_and_sell_and_the_next_arrow_flies_the_load() throws Exception {
		stock(AbstractScreen.init_weap);
		open(9999, 0);
		// One plus press takes the second weapon to 110 and the coins from 9999 to 9919.
		press("2");
		assertEquals(110, TheGame.prefs.getInteger("homming_missle_count"));
		assertEquals(9919, TheGame.prefs.getInteger("hpoh"));
		assertEquals("110", shop.count_icons[1].getText().toString());
		assertNotNull(button_on_gl(shop.getRoot(), "coins: 9919"));
		// A plus followed by a minus cancel out: the count and the coins both return to where they
		// were.
		press("2");
		press("-2");
		assertEquals(110, TheGame.prefs.getInteger("homming_missle_count"));
		assertEquals(9919, TheGame.prefs.getInteger("hpoh"));

		tap(32, 16); // back arrow
		wait_screen(game.SelectMenu);
		open(9919, 0);
		// SPACE in the shop goes straight back to the menu.
		key(Input.Keys.SPACE);
		wait_screen(game.SelectMenu);

		open(9919, 0);
		tap(800 - 32, 16); // next arrow
		wait_screen_of(LevelScreen.class);
		// The level's missile count comes from the shop's stored stock.
		assertEquals(110, Level.plane.weapon_counts[1]);
		key(Input.Keys.SPACE);
		key(Input.Keys.SPACE);
		wait_screen(game.SelectMenu);
	}

	@Test
	public void process_get_keeps_to_coins_fuel_armor_and_capacity() throws Exception {
		// Fuel is stocked at 50 and armor at 100, with only 100 coins to spend.
		stock(new int[] {50000, 100, 100, 100, 10, 10, 50, 100});
		open(100, 0);
		press("-7"); // fuel is already at the helicopter's own tank
		assertEquals(50, shop.counts[6]);
		press("8"); // armor is full
		assertEquals(100, shop.counts[7]);
		press("7");
		press("7");
		press("7"); // the third one is not paid for
		// The two paid presses take fuel from 50 to 60 and use up all 100 coins.
		assertEquals(60, shop.counts[6]);
		assertEquals(0, TheGame.prefs.getInteger("hpoh"));
		assertEquals(60, TheGame.prefs.getInteger("fuel_count"));
		key(Input.Keys.SPACE);
		wait_screen(game.SelectMenu);

		// the K-50 carries 450 units: the shop sells back what does not fit, then buys no more;
		// its fuel 47 and armor 77 take 10 and 16 units, a started unit weighs a whole one
		stock(new int[] {0, 5000, 0, 0, 0, 0, 0, 0});
		open(0, 1);
		// The weight is already cut down to the 450 limit when the shop opens.
		assertEquals(450, shop.get_weapon_weight());
		assertEquals(4240, shop.counts[1]);
		// Selling back what does not fit, 760 of the 5000 missiles, pays 76 × 80 coins, the price
		// of 80 coins for every 10.
		assertEquals(76 * 80, TheGame.prefs.getInteger("hpoh"));
		// At full weight a plus on weapon 3 buys nothing and charges nothing.
		press("3");
		assertEquals(0, shop.counts[2]);
		assertEquals(76 * 80, TheGame.prefs.getInteger("hpoh"));
		key(Input.Keys.SPACE);
		wait_screen(game.SelectMenu);
	}
}
