/*
 * Drives whole level runs in one shared game. Each test goes back to the menu, restocks fuel and
 * armor, presses Play and then steers the Level as its input processor: joystick drags on pointer
 * 0, weapon taps on pointer 1, and SPACE. Level's static plane, vehicles, bullets, supplies and
 * world are read and changed only inside on_gl, on the render thread. Tests plant enemies,
 * supplies and bullets straight into Level's maps and then wait frame by frame for the game's own
 * updates to react.
 */
package model;

import static com.dranevik.mygdxgame.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dranevik.mygdxgame.TheGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import screens.AbstractScreen;
import screens.HighScoreScreen;
import screens.LevelScreen;

public class SurvivalTest {
	/**
	 * The running Level, taken in play() once a new LevelScreen is shown; every test sets it
	 * again.
	 */
	Level level;

	@BeforeClass
	public static void start_game() throws Exception {
		// One game serves the whole class, so each test inherits the screen and preferences the
		// previous test left behind.
		start();
	}

	/** Each test starts from the menu with full supplies. */
	@Before
	public void to_menu() throws Exception {
		// In a level the first SPACE pauses and the second leaves to the menu, as the pause test
		// shows; from the score screen after a crash one SPACE is enough.
		if (game.getScreen() instanceof LevelScreen) {
			key(Input.Keys.SPACE);
			key(Input.Keys.SPACE);
		} else if (game.getScreen() != game.SelectMenu) {
			key(Input.Keys.SPACE);
		}
		wait_screen(game.SelectMenu);
		// Fuel and armor stock is refilled before every test, so earlier runs' spending cannot
		// starve this one.
		TheGame.prefs.putInteger("fuel_count", 50);
		TheGame.prefs.putInteger("armor_count", 50);
		TheGame.prefs.flush();
	}

	/**
	 * The cast works because the level itself is the input processor while a LevelScreen is shown.
	 */
	void play() throws Exception {
		menu("Play");
		wait_screen_of(LevelScreen.class);
		level = (Level) Gdx.input.getInputProcessor();
	}

	/** Presses on the joystick platform and drags by (dx, dy) screen pixels, y up. */
	void joystick(final float dx, final float dy) throws Exception {
		// touchDown takes window pixels with y counted from the top, so the joystick centre's
		// stage y is flipped: for example, a centre at stage y 80 in a 480-high window becomes y
		// 400, and dy 200 drags it to y 200.
		on_gl(new Callable<Object>() { public Object call() {
			int x = (int) (level.joy_back.getX() + level.joy_back.getWidth() / 2);
			int y = Gdx.graphics.getHeight() - (int) (level.joy_back.getY() + level.joy_back.getHeight() / 2);
			// The press stays down on pointer 0, so weapon taps must use another pointer.
			level.touchDown(x, y, 0, 0);
			level.touchDragged((int) (x + dx), (int) (y - dy), 0);
			return null;
		} });
	}

	void release_joystick() throws Exception {
		// Lifts pointer 0, ending the drag; the plane is no longer steered.
		on_gl(new Callable<Object>() { public Object call() { return level.touchUp(0, 0, 0, 0); } });
	}

	float plane_x() throws Exception {
		// Read on the render thread, since physics steps change the body there.
		return on_gl(new Callable<Float>() { public Float call() { return Level.plane.body.getPosition().x; } });
	}

	void fire(int weapon) throws Exception {
		click(Level.weapon_icons.get(weapon), 1); // a second finger: the first one holds the joystick
	}

	/** Game time runs 1/60 s a frame, and a slow machine draws few frames a second: wait in frames. */
	void wait_game_over(int frames) throws Exception {
		// Counts frames, not wall time: 600 frames are 10 s of game time however slowly they are
		// drawn. The loop stops early once the score screen shows, and wait_screen then allows its
		// own 60 s.
		for (int i = 0; i < frames && game.getScreen() != game.HighScoreScreen; i++) frames(1);
		wait_screen(game.HighScoreScreen);
	}

	@Test
	public void a_run_flies_fires_and_scores() throws Exception {
		play();
		final float x0 = plane_x();
		joystick(0, 0); // pressed on the middle of the joystick, held still: the helicopter hovers
		frames(3);
		// Three frames with the stick centred must leave x within 0.01 units.
		assertEquals(x0, plane_x(), 0.01f);
		// Drags 200 px right of centre and keeps holding it for the rest of this run.
		joystick(200, 0);

		fire(0);
		// One shot takes the first weapon from 50000 to 49999, on its button and in the stored
		// count alike.
		assertEquals("49999", Level.weapon_buttons.get(0).getText().toString());
		assertEquals(49999, TheGame.prefs.getInteger("big_gun_count"));

		// once an enemy is on screen, drop the super bomb on it
		wait_for(new Callable<Boolean>() { public Boolean call() {
			for (Vehicle v : Level.Vehicles.values()) if (v.is_on_viewport && !(v instanceof SupportAircraft)) return true;
			return false;
		} }, 120);
		// Fired with the second finger while the first one still holds the joystick.
		fire(5);
		wait_for(new Callable<Boolean>() { public Boolean call() { return level.cur_coins > 0; } }, 60);
		frames(2);
		// Two frames let the score label catch up with cur_coins before its text is compared.
		assertEquals("score: " + level.cur_coins, level.coins_icon.getText().toString());

		// Keeps flying right until the plane is more than 8 units past where it started.
		wait_for(new Callable<Boolean>() { public Boolean call() { return Level.plane.body.getPosition().x > x0 + 8; } }, 120);
		// The camera centre plus a third of the viewport width must reach past the plane's right
		// edge, minus 0.5 units of slack; with a 12-wide viewport centred at 20, that edge must
		// stay under 24.5.
		assertTrue("the camera follows", Level.camera.position.x + Level.camera.viewportWidth / 3 > plane_x() + Level.plane.size.x - 0.5f);
	}

	@Test
	public void hitting_the_ground_ends_the_run_into_the_name_entry() throws Exception {
		play();
		// The coin total stored before the crash; after it, exactly this run's result must be
		// added to it.
		final int coins = TheGame.prefs.getInteger("hpoh");
		// Held 200 px down, so the plane sinks until it meets the ground.
		joystick(0, -200);
		// 600 frames are 10 s of game time.
		wait_game_over(600);
		assertTrue(HighScoreScreen.is_name_enter_mode);
		assertNotNull(button_on_gl(game.HighScoreScreen.getRoot(), "Your score = " + HighScoreScreen.cur_result));
		assertEquals(coins + HighScoreScreen.cur_result, TheGame.prefs.getInteger("hpoh"));
	}

	@Test
	public void back_pauses_play_resumes_and_back_twice_quits_to_the_menu() throws Exception {
		play();
		key(Input.Keys.SPACE);
		assertTrue(level.is_pause);
		// After a pause the pause group is the last child of the stage root, and its last child is
		// the button that resumes.
		Group pause_group = (Group) level.getRoot().getChildren().peek();
		click(pause_group.getChildren().peek());
		assertFalse(level.is_pause);
		// Pause again, then leave the level for the menu.
		key(Input.Keys.SPACE);
		key(Input.Keys.SPACE);
		wait_screen(game.SelectMenu, 30);
	}

	@Test
	public void contacts_pick_up_supplies_and_enemy_bullets_cost_armor() throws Exception {
		play();
		// All three supplies are placed at the plane's own position, so they touch it at once;
		// fuel and armor start at 90 to show that the refill stops at 100.
		final List<Integer> picked = on_gl(new Callable<List<Integer>>() { public List<Integer> call() {
			Level.plane.fuel = 90;
			Level.plane.armor = 90;
			List<Integer> ids = new ArrayList<Integer>();
			for (String type : new String[] {"fuel_sup", "armor_sup", "missl_sup"}) {
				Supply s = new Supply(Level.plane.body.getPosition().cpy(), Level.actor_sizes.get("supply"), type, 12);
				Level.supply.put(s.ID, s);
				ids.add(s.ID);
			}
			return ids;
		} });
		// The missile count is read before any pickup, to show that the missile supply adds 20.
		final int missiles = Level.plane.weapon_counts[1];
		// Picked supplies leave Level.supply; once none of the three IDs is left, every supply has
		// been taken.
		wait_for(new Callable<Boolean>() { public Boolean call() { return Collections.disjoint(Level.supply.keySet(), picked); } }, 30);
		// Fuel keeps burning after the refill, hence the 0.5 tolerance.
		assertEquals(100, Level.plane.fuel, 0.5f);
		assertEquals(100, Level.plane.armor);
		assertEquals(missiles + 20, Level.plane.weapon_counts[1]);
		assertEquals("" + (missiles + 20), Level.weapon_buttons.get(1).getText().toString());

		// A bullet with category bits 4, the same as the enemy bullets found in the enemy test,
		// placed at the plane's centre so it hits at once.
		Bullet shot = on_gl(new Callable<Bullet>() { public Bullet call() {
			Integer id = Level.get_ID();
			Level.tank_bullets.put(id, new Bullet(Level.plane.body.getWorldCenter().cpy(), 0, new Vector2(), new Vector2(0.2f, 0.2f),
					new Vector2(1, 7), "gun_bullet", "ground_explosion1", id, 1, 1, (short) 4));
			return Level.tank_bullets.get(id);
		} });
		assertEquals("the hit animation it is given", "ground_explosion1", shot.fired_texture_name);
		// From the 100 armor restored above, this single hit leaves 93.
		wait_for(new Callable<Boolean>() { public Boolean call() { return Level.plane.armor == 93; } }, 10);
	}

	@Test
	public void fuel_burns_only_while_playing_and_an_empty_tank_crashes() throws Exception {
		play();
		final float start_fuel = Level.plane.fuel;
		long start = System.currentTimeMillis();
		// Losing 0.39 at 0.2 a second takes almost 2 s of game time; only 1 s of wall time is
		// asserted, because a slow machine runs game time behind the clock, never ahead of it.
		wait_for(new Callable<Boolean>() { public Boolean call() { return Level.plane.fuel <= start_fuel - 0.39f; } }, 60);
		assertTrue("burns 0.2 a second", System.currentTimeMillis() - start >= 1000);
		key(Input.Keys.SPACE);
		float fuel = Level.plane.fuel;
		// 2.5 s of wall time while paused, then one more frame.
		sleep(2.5);
		assertEquals("no burn while paused", fuel, Level.plane.fuel, 0.001f);
		click(((Group) level.getRoot().getChildren().peek()).getChildren().peek());
		// Box2D lets a body at rest fall asleep; here the lift is applied before each of 40 steps
		// of 1/60 s, and the body must stay awake after every one.
		assertTrue("hovering still, it never falls asleep", on_gl(new Callable<Boolean>() { public Boolean call() {
			boolean awake = true;
			for (int i = 0; i < 40; i++) {
				Level.plane.set_ascensional_power();
				Level.world.step(1 / 60f, 6, 2);
				awake &= Level.plane.body.isAwake();
			}
			return awake;
		} }));
		on_gl(new Callable<Object>() { public Object call() {
			// 0.1 fuel is gone in half a second at 0.2 a second, and after that there is no lift.
			Level.plane.fuel = 0.1f;
			Level.plane.armor = 1000; // only the ground can end this run
			return null;
		} });
		wait_game_over(900); // no lift: it sinks to the ground in some 6 s of game time
	}

	@Test
	public void a_weapon_at_zero_hides_its_button() throws Exception {
		// The stock is written before Play, so the level starts with one weapon at zero and
		// another at a single unit.
		TheGame.prefs.putInteger("big_bomb_count", 1);
		TheGame.prefs.putInteger("super_bomb_count", 0);
		play();
		assertFalse(Level.weapon_icons.get(4).isVisible());
		assertFalse(Level.weapon_buttons.get(4).isVisible());
		fire(3);
		assertFalse(Level.weapon_icons.get(3).isVisible());
		assertFalse(Level.weapon_buttons.get(3).isVisible());
		assertEquals(0, TheGame.prefs.getInteger("big_bomb_count"));
	}

	@Test
	public void every_enemy_kind_appears_shoots_explodes_and_pays_its_coins() throws Exception {
		play();
		// Climbs above 8.5 units and then lets go, well clear of the ground enemies planted below.
		joystick(0, 200);
		wait_for(new Callable<Boolean>() { public Boolean call() { return Level.plane.body.getPosition().y > 8.5f; } }, 60);
		release_joystick();
		on_gl(new Callable<Object>() { public Object call() {
			Level.plane.armor = 1000; // to outlast fifteen enemies' fire
			// The vehicles already there are marked gone and not killed by the helicopter, so only
			// the fifteen planted ones add to the coins.
			for (Vehicle v : Level.Vehicles.values()) { v.is_exists = false; v.killed_by_heli = false; }
			// Flyers start at 60% of the camera height; helicopters stand one height_unit above
			// the terrain, all others on it.
			float c = Level.camera.position.x, air = Level.cam_height * 0.6f;
			Map<String, Vector2> size = Level.actor_sizes;
			Vehicle[] enemies = {
				new SmallAircraft(new Vector2(c + 7, air), size.get("small_aircraft")),
				new HorizRocket1(new Vector2(c + 6, air), size.get("horiz_rocket1")),
				new SmallHeli(ground(c - 3, Level.height_unit), size.get("small_heli")),
				new AvgHeli(ground(c + 1, Level.height_unit), size.get("avg_heli")),
				new HeavyHeli(ground(c + 4, Level.height_unit), size.get("heavy_heli")),
				new SmallBunker(ground(c - 5, 0), size.get("small_bunker")),
				new BigRocket(ground(c - 1, 0), size.get("big_rocket")),
				new SmallRocket(ground(c, 0), size.get("small_rocket"), 1),
				new ArtilleryTower(ground(c + 2, 0), size.get("art_tower")),
				new RocketSoldier(ground(c + 3, 0), size.get("rocket_soldier"), new Vector2(0.5f, 0.5f)),
				new DrivingTank1(ground(c - 2, 0), size.get("drive_tank1"), new Vector2(1, 1)),
				new Truck1(ground(c + 5, 0), size.get("truck1"), new Vector2(1, 1)),
				new Truck2(ground(c - 4, 0), size.get("truck2"), new Vector2(1, 1)),
				new JeepMissle(ground(c + 6, 0), size.get("jeep_missle"), new Vector2(1, 1)),
				new MLRS3(ground(c - 6, 0), size.get("mlrs3"), new Vector2(1, 1)),
			};
			for (Vehicle v : enemies) Level.Vehicles.put(v.ID, v);
			return null;
		} });
		// Waits for any live bullet with category bits 4, which shows that the enemies fire.
		wait_for(new Callable<Boolean>() { public Boolean call() {
			for (Bullet b : Level.tank_bullets.values())
				if (!b.is_body_del && b.body.getFixtureList().get(0).getFilterData().categoryBits == 4) return true;
			return false;
		} }, 30);
		// A single super bomb, fired with the second finger, has to destroy all fifteen enemies.
		fire(5);
		wait_for(new Callable<Boolean>() { public Boolean call() { return Level.Vehicles.isEmpty(); } }, 120);
		// Fifteen terms, one for each planted enemy, adding up to 651 coins.
		assertEquals(70 + 30 + 30 + 50 + 60 + 4 + 90 + 15 + 12 + 20 + 20 + 45 + 70 + 45 + 90, level.cur_coins);
	}

	@Test
	public void enemies_go_down_below_a_fifth_of_their_armor_and_an_aircraft_off_screen_waits() throws Exception {
		play();
		List<String> down = on_gl(new Callable<List<String>>() { @SuppressWarnings("unchecked") public List<String> call() throws Exception {
			float c = Level.camera.position.x, air = Level.cam_height * 0.6f;
			Map<String, Vector2> size = Level.actor_sizes;
			Vehicle[] enemies = {
				new AvgHeli(ground(c + 1, Level.height_unit), size.get("avg_heli")),
				new HeavyHeli(ground(c + 4, Level.height_unit), size.get("heavy_heli")),
				new SmallAircraft(new Vector2(c + 3, air), size.get("small_aircraft")),
				new SmallHeli(ground(c - 3, Level.height_unit), size.get("small_heli")),
				new HorizRocket1(new Vector2(c + 2, air), size.get("horiz_rocket1")),
				new DrivingTank1(ground(c - 2, 0), size.get("drive_tank1"), new Vector2(1, 1)),
				new Truck1(ground(c + 5, 0), size.get("truck1"), new Vector2(1, 1)),
				new Truck2(ground(c - 4, 0), size.get("truck2"), new Vector2(1, 1)),
				new JeepMissle(ground(c + 6, 0), size.get("jeep_missle"), new Vector2(1, 1)),
				new MLRS3(ground(c - 6, 0), size.get("mlrs3"), new Vector2(1, 1)),
				new RocketSoldier(ground(c + 3, 0), size.get("rocket_soldier"), new Vector2(0.5f, 0.5f)),
			};
			List<String> out = new ArrayList<String>();
			for (Vehicle v : enemies) {
				Level.Vehicles.put(v.ID, v);
				// For example, a start_armor of 100 gives an armor of 19.
				v.armor = v.start_armor / 5 - 1; // below a fifth of its armor, not below zero
				// update(0) lets the vehicle react to its new armor without advancing time.
				v.update(0);
				// Each kind's public state map is read by reflection, by the field name alone.
				Map<String, Boolean> state = (Map<String, Boolean>) v.getClass().getField("state").get(v);
				// Only flags that are present and true count; a kind without a given flag returns
				// null for it.
				for (String s : new String[] {"crashing", "explosion", "dying"})
					if (state.get(s) != null && state.get(s)) out.add(v.getClass().getSimpleName() + " " + s);
			}
			// just right of the screen: it neither flies nor fires yet
			SmallAircraft waiting = new SmallAircraft(new Vector2(c + Level.camera.viewportWidth / 2 + 1, air), size.get("small_aircraft"));
			Level.Vehicles.put(waiting.ID, waiting);
			// Read right after it is built, before any update has run.
			out.add("waiting on viewport " + waiting.is_on_viewport);
			// Every vehicle is marked gone and not killed by the helicopter, so the level removes
			// them all without paying coins.
			for (Vehicle v : Level.Vehicles.values()) { v.is_exists = false; v.killed_by_heli = false; }
			return out;
		} });
		assertEquals(Arrays.asList("AvgHeli crashing", "HeavyHeli crashing", "SmallAircraft explosion", "SmallHeli explosion",
				"HorizRocket1 explosion", "DrivingTank1 dying", "Truck1 dying", "Truck2 dying", "JeepMissle dying", "MLRS3 dying",
				"RocketSoldier dying", "waiting on viewport false"), down);
	}

	@Test
	public void missile_homing_missile_bomb_and_air_support_fire() throws Exception {
		play();
		on_gl(new Callable<Object>() { public Object call() {
			// A bunker 5 units right of the camera centre gives the missiles, the bomb and the
			// support aircraft a target.
			SmallBunker target = new SmallBunker(ground(Level.camera.position.x + 5, 0), Level.actor_sizes.get("small_bunker"));
			Level.Vehicles.put(target.ID, target);
			return null;
		} });
		// Three frames for the bunker to be placed before the weapons are fired.
		frames(3);
		// Each of weapons 1 to 4 must lose exactly one unit, on the plane, on its button and in
		// the stored count.
		for (int weapon = 1; weapon <= 4; weapon++) {
			final int before = Level.plane.weapon_counts[weapon];
			fire(weapon);
			assertEquals(before - 1, Level.plane.weapon_counts[weapon]);
			assertEquals("" + (before - 1), Level.weapon_buttons.get(weapon).getText().toString());
			assertEquals(before - 1, TheGame.prefs.getInteger(AbstractScreen.weap_template_names[weapon] + "count"));
		}
		// the homing missile turns towards the target, the support aircraft drops bombs
		wait_for(new Callable<Boolean>() { public Boolean call() {
			// Checks the first live homing bullet that has a target: its flight direction must be
			// within about 8 degrees of the line to the target, since the cosine is above 0.99.
			for (Bullet b : Level.tank_bullets.values())
				if (b.is_homing && b.homing_pos != null && !b.is_body_del) {
					Vector2 to_target = b.homing_pos.cpy().sub(b.body.getWorldCenter()).nor();
					return b.body.getLinearVelocity().cpy().nor().dot(to_target) > 0.99f;
				}
			return false;
		} }, 30);
		wait_for(new Callable<Boolean>() { public Boolean call() {
			// Any bullet drawn with the bomb texture counts.
			for (Bullet b : Level.tank_bullets.values()) if (b.texture_name.equals("bomb")) return true;
			return false;
		} }, 60);
	}

	/** A point on the terrain at x, raised by dy. */
	Vector2 ground(float x, float dy) {
		// get_y_bot gives the terrain height at x; helicopters are passed height_unit as dy,
		// ground units 0.
		return new Vector2(x, level.get_y_bot(x) + dy);
	}
}
