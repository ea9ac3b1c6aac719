/*
 * Simulates and draws the player's helicopter as a Box2D body with an animated sprite, with armor,
 * fuel and per-weapon ammo counts loaded from the level's input data. The constructor scales the
 * shape, muzzle and bullet-size tables by the sprite size, builds the body and slices the flight
 * and explosion animations from the atlases. Each frame, update syncs the sprite position from the
 * body and switches to the explosion animation once armor drops below zero; draw advances the
 * animation. shoot spawns bullets into the level's bullet map, updates the weapon buttons and
 * saves the remaining ammo to preferences.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.dranevik.mygdxgame.TheGame;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import screens.AbstractScreen;
import screens.HeliScreen;

public class Hely {

	public static float max_speed = 3.0f;

	public static Map<String, Vector2> actor_sizes = new HashMap<String, Vector2>();

	/**
	 * The scaling loops change this instance's own tables in place, so they must run exactly once,
	 * before the body, the fixtures or any shot uses them.
	 */
	public Hely(Level.Hely_input_data hely_input_data, Vector2 position, Vector2 size, int heli_index,String texture_name, int FRAME_COLS, int FRAME_ROWS) {

        HeliScreen.set_heli_max_speed();
        for (int i = 0; i < weapon_counts.length; i++)
        {
            weapon_counts[i] = hely_input_data.weapon_counts[i];
        }
        prefs = TheGame.prefs;
        fuel = hely_input_data.fuel;
        armor = (int)hely_input_data.armor;

        Gdx.app.log("heli_index", "" + heli_index);

        explos_sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/DrivingTank1/die.mp3"));
        // The rotor loop starts here; stop, dispose and start_sounds control the same shared
        // sound.
        TheGame.sounds.get("heli_sound").loop(0.3f);

        hely_index = heli_index;
		pos = position;
		for (int i = 0; i < hely_vertices.length; i++) {
			for (int j = 0; j < hely_vertices[i].length; j++) {
				for (int k = 0; k < hely_vertices[i][j].length; k++) {
					hely_vertices[i][j][k].x *= size.x;
					hely_vertices[i][j][k].y *= size.y;
				}
			}
		}

		for(int i = 0; i < BUL_POS.length; i++) {
			for(int j = 0; j < BUL_POS[i].length; j++) {
				BUL_POS[i][j].x *= size.x;
				BUL_POS[i][j].y *= size.y;

				exhaust_positions[i][j].x *= size.x;
				exhaust_positions[i][j].y *= size.y;
			}
		}

		for(int i = 0; i < bullet_sizes.length; i++) {
			bullet_sizes[i].x *= size.x;
			bullet_sizes[i].y *= size.y;
		}

		this.size = size;
		explosion_sprite_size = new Vector2(size.x, size.y * 1.0f);
		this.FRAME_COLS = FRAME_COLS;
		this.FRAME_ROWS = FRAME_ROWS;

		// The bound length-1 means only names[0] gets the index appended: heli_index 2 looks up
		// the atlas region "hely2", while "air_explosion2" stays unchanged.
		for (int i = 0; i < names.length-1; ++i) {
			names[i] += heli_index;
		}

		state.put("alive", true);
		state.put("whipped", false);
		state.put("air_explosion", false);

		BodyDef body_def = new BodyDef();
		body = Level.world.createBody(body_def);
		body.setType(BodyDef.BodyType.DynamicBody);
		body.setTransform(pos.x, pos.y, 0);

		PolygonShape shape = new PolygonShape();

		// Each polygon of the chosen heli type becomes one fixture sharing category and group; a
		// positive group index makes fixtures in the same group always collide in Box2D.
		for (int i = 0; i < hely_vertices[hely_index].length; i++) {
			shape.set(hely_vertices[hely_index][i]);

			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.filter.categoryBits = 9;
			fixtureDef.filter.groupIndex = 1;
			fixtureDef.shape = shape;
			fixtureDef.density = density;
			fixtureDef.friction = 0.5f;
			fixtureDef.restitution = 0.471f;
			body.createFixture(fixtureDef).setUserData(new UserData(0, 10000, "", ""));
		}

		shape.dispose();
		body.setFixedRotation(true);
		// The upward force that exactly cancels this body's weight; it must be read after the
		// fixtures exist, because the mass comes from their density.
		ascensional_power = -body.getMass() * Level.world.getGravity().y;

		sprite = new Sprite();
		sprite.setSize(size.x, size.y);
		sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
		sprite.setPosition(pos.x, pos.y);

		TextureRegion region = Level.airplane_atlas.findRegion(names[0]);
		// Uses the FRAME_COLS and FRAME_ROWS passed in to slice the flight sheet, though update
		// later resets them to frame_cols[0] and frame_rows[0].
		frames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
		TextureRegion[][] split_regions = region.split(region.getRegionWidth() / FRAME_COLS,
				region.getRegionHeight() / FRAME_ROWS);
		index = 0;
		for (int i = 0; i < FRAME_ROWS; i++) {
			for (int j = 0; j < FRAME_COLS; j++) {
				frames[index++] = split_regions[i][j];
			}
		}


		int explosion_cols = frame_cols[1];
		int explosion_rows =  frame_rows[1]; // for explosion animation
		region = Level.enemies_atlas.findRegion(names[1]);
		air_explosion_frames = new TextureRegion[explosion_cols * explosion_rows];
		split_regions = region.split(region.getRegionWidth() / explosion_cols,
                region.getRegionHeight() / explosion_rows);
		index = 0;
		for (int i = 0; i < explosion_rows; i++) {
			for (int j = 0; j < explosion_cols; j++) {
				air_explosion_frames[index++] = split_regions[i][j];
			}
		}
		index = 0;
		sprite.setRegion(frames[index]);
		body.setLinearDamping(5.5f);
		body.setSleepingAllowed(false); // asleep when the tank runs dry, nothing would wake it to fall

        // Runs one update with zero delta, so pos and the state flags match the body before the
        // first draw.
        update(0);
	}

	/**
	 * Advances one frame every frame_time of accumulated delta; when the explosion sheet wraps
	 * past its last frame, the helicopter stops being drawn.
	 */
	public void draw(SpriteBatch batch, float delta) {
		if (is_exists) {
            state_time+=delta;
            if (state_time > frame_time) {
                state_time = 0;
                index++;
                if (index >= FRAME_COLS * FRAME_ROWS) {
                    index = 0;
                    if (state.get("air_explosion")) {
                        is_exists = false;
                    }
                }
            }

            sprite.setRegion(frames[index]);
			sprite.draw(batch);
		}
	}

	public void update(float delta) {
	    // Accumulates only up to just above 1, so the starting value of 1000 stays put and the
	    // timer cannot grow without bound.
	    if (!(bullet_shoot_interval > 1.0f)) {
			bullet_shoot_interval += delta;
		}
		// pos is the sprite's lower-left corner, while the body position is its center.
		pos.x = body.getPosition().x - size.x / 2;
		pos.y = body.getPosition().y - size.y / 2;

		// Armor exactly 0 still counts as alive. The first negative value plays the explosion once
		// and latches air_explosion, so the sound and frame switch never repeat.
		if (armor >= 0) {
			state.put("alive", true);
			state.put("whipped", false);
        } else {
            if (!state.get("air_explosion")) {
                explos_sound.play();
                state.put("air_explosion", true);
                state.put("alive", false);
            }
        }

        if (state.get("alive")) {
            FRAME_COLS = frame_cols[0];
            FRAME_ROWS = frame_rows[0];
        } else {
            if (state.get("air_explosion")) {
                FRAME_COLS = frame_cols[1];
                FRAME_ROWS = frame_rows[1];
                // Switches to the 9×1 explosion sheet; draw then ends the helicopter after its
                // last frame.
                frames = air_explosion_frames;
            }
        }

		// Clamps the body so its top edge stays at or below the camera height.
		if (body.getPosition().y > Level.cam_height - size.y / 2)
			body.setTransform(body.getPosition().x, Level.cam_height - size.y / 2, body.getAngle());
	}

	/**
	 * Pushes up with 99.5% of the weight, leaving a slight net sink; with no fuel, no lift is
	 * applied and gravity takes over.
	 */
	public void set_ascensional_power() {
        if (fuel > 0) {
            body.applyForce(
                    new Vector2(0, -body.getMass() * 0.995f * Level.world.getGravity().y),
                    body.getWorldCenter(), true);
        }
	}

	/**
	 * With fuel exactly 0 the lift call is still made but applies nothing. The body is always
	 * tilted by horizontal speed: v.x = 3 with max_speed 3 gives -0.4 rad, and v.x = -1.5 gives
	 * +0.2 rad.
	 */
	public void setVelocity(Vector2 v) {
        if (state.get("alive")) {
			body.setLinearVelocity(v);
            if (fuel >= 0)
			 set_ascensional_power();
			else
				body.setTransform(body.getPosition(), 0.0f);
		} else
			ascensional_power = 0.0f;
		if (v.x > 0) {
			body.setTransform(body.getPosition(), -0.4f * Math.abs(v.x) / max_speed);
		} else if (v.x < 0) {
			body.setTransform(body.getPosition(), 0.4f * Math.abs(v.x) / max_speed);
		} else body.setTransform(body.getPosition(), 0.0f);
	}

    /**
     * Index 4 calls in a support aircraft and fires no bullet; indices 4 and 5 leave need_exhaust
     * as it is. Every shot still plays its sound, uses one unit of ammo and saves the count.
     */
    public void shoot(int shoot_index, float delta) {
        if (state.get("alive")) {
            if (shoot_index != 4 && shoot_index != 5)
			    need_exhaust = true;

			if (shoot_index == 4) {
				Vector2 pos = new Vector2(Level.camera.position.x - Level.cam_width * 0.7f - Level.cam_width / 4.0f,
					Level.cam_height * 0.75f);
				SupportAircraft support = new SupportAircraft(pos, Level.actor_sizes.get("support_aircraft"));
				
				Filter filter = support.body.getFixtureList().get(0).getFilterData();
				filter.categoryBits = 7;
				support.body.getFixtureList().get(0).setFilterData(filter);
				Level.Vehicles.put(support.ID, support);
			}


            TheGame.sounds.get(AbstractScreen.sounds_path[shoot_index]).play();

            bullet_shoot_interval = 0;
            Vector2 bul_pos = new Vector2();
            Vector2 bul_vel = new Vector2();
            float body_angle = body.getAngle();
            float bullet_speed = bullet_velocities[shoot_index].x;
            // The muzzle offset is taken from the sprite center. For a 1×1 sprite, BUL_POS (0.7,
            // 0.05) gives offset (0.2, -0.45), atan(-2.25) ≈ -1.15 rad and radius ≈ 0.49. A zero x
            // offset makes the ratio infinite, and atan then yields ±π/2.
            float cur_angle =
                    (float)Math.atan((BUL_POS[shoot_index][hely_index].y - size.y/2) / (BUL_POS[shoot_index][hely_index].x - size.x/2)); // angle between x axis and cannon end, wrt center

			Vector2 bul_offset = new Vector2(BUL_POS[shoot_index][hely_index].x - size.x/2, BUL_POS[shoot_index][hely_index].y - size.y/2); // wrt center

			float radius = (float)Math.sqrt(bul_offset.x * bul_offset.x + bul_offset.y * bul_offset.y); // distance from center
			// Rotating the offset by the body's tilt keeps the muzzle attached to the tilted
			// sprite.
			float offset_angle = cur_angle + body_angle; // radians
			Vector2 rotated_offset = new Vector2((float)(radius * Math.cos(offset_angle)),
						(float)(radius * Math.sin(offset_angle))); // wrt center
			bul_pos.x = pos.x + rotated_offset.x + size.x/2;
			bul_pos.y = pos.y + rotated_offset.y + size.y/2;

            // Speed follows the body angle, then the table's vertical part is added; the bomb at
            // index 3 gets (0.09, -2.0), so it barely moves forward and falls at 2.
            bul_vel.x = (float) (bullet_speed * Math.cos(body_angle));
            bul_vel.y = (float) (bullet_speed * Math.sin(body_angle));

			bul_vel.y += bullet_velocities[shoot_index].y; // plus vertical velocity

			weapon_counts[shoot_index]--;
			Level.weapon_buttons.get(shoot_index).setText(""+weapon_counts[shoot_index]);

			// At zero ammo, the button and its icon are hidden so this weapon cannot be chosen
			// again.
			if (weapon_counts[shoot_index] <= 0) {
				Level.weapon_buttons.get(shoot_index).setVisible(false);
				Level.weapon_icons.get(shoot_index).setVisible(false);
			}

			String pref_name = AbstractScreen.weap_template_names[shoot_index] + "count";
			int pref_count = weapon_counts[shoot_index];
			Vector2 bul_size = bullet_sizes[shoot_index];
			Random r = new Random();
			Integer ID = r.nextInt() * 100000 + r.nextInt() * 1000 + r.nextInt() * 100;

			// Flushing on each shot keeps the saved count equal to the in-game count.
			prefs.putInteger(pref_name, pref_count);
			prefs.flush();
			if (shoot_index != 4)
			Level.tank_bullets.put(ID, new Bullet(bul_pos, body_angle, bul_vel, bul_size,
					new Vector2(bullet_armors[shoot_index], bullet_damages[shoot_index]),
					bullet_textures[shoot_index], fired_bullet_texture_name, ID,
					(int)bullet_frame_cols[shoot_index].x, (int)bullet_frame_cols[shoot_index].y,
					(short)2));
			// Looks up the bullet just stored under ID, so this relies on shoot_index 2 having
			// taken the non-4 branch above.
			if (shoot_index == 2)
				Level.tank_bullets.get(ID).set_homing(true, 6.9f, 0.325f);
			Level.gen_bul_count++;
		}
	}

	/**
	 * Rebuilds every weapon button from weapon_counts; each index must have a matching entry in
	 * Level.weapon_buttons and Level.weapon_icons.
	 */
	public void weapon_update() {
		for (int i = 0; i < weapon_counts.length; i++) {
			boolean visible = weapon_counts[i] > 0;
			Level.weapon_buttons.get(i).setVisible(visible);
			Level.weapon_icons.get(i).setVisible(visible);
			Level.weapon_buttons.get(i).setText("" + weapon_counts[i]);
		}
	}

	public void set_damage(int d) {
		armor -= d;
	}

	/**
	 * Takes 0.2 fuel each time more than one second of delta has built up. Starting at 0.9, the
	 * first deduction comes after about 0.1 s. The call that deducts does not add its delta.
	 */
	public void set_fuel_consumption(float delta) {
		if (fuel_interval > 1.0f) {
			fuel -= 0.2f;
			fuel_interval = 0;
		} else
			fuel_interval += delta;
	}

	/**
	 * Fuel rises by 35 and armor by 25, each capped at 100. Bombs add val, but missiles always add
	 * 20 whatever val is. Unknown types change nothing but still refresh the buttons.
	 */
	public void set_supply(String type, int val) {
		if (type.equals("fuel_sup")) {
			fuel += 35.0f;
			if (fuel > 100.0f)
				fuel = 100.0f;
		} else if (type.equals("armor_sup")) {
			armor += 25;
			if (armor > 100)
				armor = 100;
		} else if (type.equals("bomb_sup")) {
			weapon_counts[3] += val;
		} else if (type.equals("missl_sup")) {
			weapon_counts[1] += 20;
		}
		weapon_update();
	}

	public void set_armor(int h) {
		armor += h;
	}

	public void destroy() {
		Level.world.destroyBody(body);
	}

	/**
	 * Drives armor far below zero, so the next update starts the explosion.
	 */
	public void set_ground_explosion() {
		armor -= 100000;
	}

	public void dispose() {
		TheGame.sounds.get("heli_sound").stop();
	}

	public void stop() {
		TheGame.sounds.get("heli_sound").stop();
	}

	public void start_sounds() {
		TheGame.sounds.get("heli_sound").loop(0.3f);
	}

	/**
	 * One polygon per heli type, in units of the sprite size, centered on the body origin; the
	 * constructor multiplies them by size.
	 */
	Vector2[][][] hely_vertices = {
			{
					{new Vector2(-0.45f, -0.40f), new Vector2(-0.3f, 0.3f), new Vector2(0.3f, 0.3f), new Vector2(0.4f, -0.40f)}
			},
			{
					{new Vector2(-0.40f, -0.45f), new Vector2(-0.3f, 0.3f), new Vector2(0.3f, 0.3f), new Vector2(0.4f, -0.50f)}
			},
			{
					{new Vector2(-0.40f, -0.50f), new Vector2(-0.4f, 0.2f), new Vector2(0.3f, 0.18f), new Vector2(0.4f, -0.45f)}
			}
	};

	/**
	 * Muzzle points measured from the sprite's lower-left corner in size units; rows are weapons
	 * and columns are heli types.
	 */
	Vector2[][] BUL_POS = {
			// weapon index, heli index
			{new Vector2(0.7f, 0.05f), new Vector2(0.7f, 0.01f), new Vector2(0.7f, 0.05f)},
			{new Vector2(0.6f, 0.12f), new Vector2(0.5f, 0.15f), new Vector2(0.7f, 0.01f)},
			{new Vector2(0.6f, 0.12f), new Vector2(0.5f, 0.15f), new Vector2(0.65f, 0.01f)},
			{new Vector2(0.5f, 0.05f), new Vector2(0.5f, 0.05f), new Vector2(0.7f, 0.01f)},
			{new Vector2(0.5f, -0.05f), new Vector2(0.5f, -0.05f), new Vector2(0.7f, 0.01f)},
			{new Vector2(0.5f, -0.05f), new Vector2(0.5f, -0.40f), new Vector2(0.7f, -0.3f)},
	};

	/**
	 * Scaled in the same loop as BUL_POS, so it must keep the same 6×3 shape.
	 */
	Vector2[][] exhaust_positions = {
			{new Vector2(0.7f, 0.05f), new Vector2(0.7f, 0.05f), new Vector2(0.7f, 0.0f)},
			{new Vector2(0.5f, 0.15f), new Vector2(0.5f, 0.15f), new Vector2(0.7f, 0.0f)},
			{new Vector2(0.5f, 0.15f), new Vector2(0.5f, 0.15f), new Vector2(0.65f, 0.0f)},
			{new Vector2(0.5f, 0.05f), new Vector2(0.5f, 0.05f), new Vector2(0.7f, 0.0f)},
			{new Vector2(0.5f, -0.05f), new Vector2(0.5f, -0.05f), new Vector2(0.7f, 0.0f)},
			{new Vector2(0.5f, -0.40f), new Vector2(0.5f, -0.40f), new Vector2(0.7f, -1.3f)},
	};


	Vector2[] bullet_sizes = { new Vector2(0.11f, 0.11f), new Vector2(0.30f, 0.18f), new Vector2(0.30f, 0.22f),
			new Vector2(0.25f, 0.19f), new Vector2(0.2f, 0.3f), new Vector2(0.35f, 0.35f) };

	/**
	 * x is the speed along the body angle and y is an added vertical velocity.
	 */
	Vector2[] bullet_velocities = { new Vector2(15.09f, 0.0f), new Vector2(8.09f, 0.0f), new Vector2(5.09f, 0.0f),
			new Vector2(0.09f, -2.0f), new Vector2(0.19f, -2.0f), new Vector2(0.29f, -2.0f), };
	Vector2[] bullet_frame_cols = {
	        new Vector2(1, 1),
            new Vector2(2, 1),
            new Vector2(2, 1),
            new Vector2(1, 1),
            new Vector2(1, 1),
            new Vector2(1, 1),
            new Vector2(1, 1)
    };

	int[] bullet_armors = { 5, 15, 45, 9, 40, 105 };

	int[] bullet_damages = { 5, 10, 50, 25, 100, 10000000};

	float shoot_interval  = 0.5f;
	float exhaust_interval  = 0.01f;
	int exhaust_index = 0;

	public float bullet_shoot_interval = 1000;
	public float fuel_interval = 0.9f;

	String[] bullet_textures = {"heli_gun_bullet", "heli_big_missle", "heli_hom_mis", "heli_bomb", "heli_super_bomb", "heli_super_bomb"};


	int hely_index;
	float density = 10000;

	public Body body;
	public int coins;

	public Vector2 pos;
	public Vector2 size;

	float frame_time = 0.099f;

	float angle = 0.0f;

    public Map<String, Boolean> state = new HashMap<String, Boolean>();

	int index = 0;

	public Sprite sprite;

	TextureRegion[] frames;
	TextureRegion[] whipped_frames;
	int[] frame_cols = {2, 9, 5, 8};
	int[] frame_rows = {1, 1, 3, 1};
	float[] height_koefs = {1.0f, 1.0f};

    TextureRegion[] air_explosion_frames;

	private int FRAME_COLS;
	private int FRAME_ROWS;

	public Vector2 explosion_sprite_size ;
	String[] names = {"hely", "air_explosion2"};

	float state_time = 0.0f;

	/**
	 * Sized two shorter than AbstractScreen.weapon_names; the constructor copies that many counts
	 * from the input data.
	 */
	public int[] weapon_counts = new int[AbstractScreen.weapon_names.length - 2];

	float ascensional_power;

	public int armor;
	public float fuel;

	public boolean is_exists = true;

	public boolean need_exhaust = true;

	TextureRegion[] exhaust_frames;
	float exhaust_time;
	float shoot_time;
	Vector2 exhaust_pos;
	int exhaust_rows;
	int exhaust_cols;

	String fired_bullet_texture_name = "fired_bullet_texture";
	Preferences prefs;
	Sound explos_sound;
}
