/*
 * An enemy missile jeep that patrols between two x borders, stops to aim and fire at the plane
 * when it is within half a viewport horizontally, and explodes once its armor drops below a fifth
 * of start_armor. The constructor scales the muzzle offsets to the sprite and fixes the patrol
 * range from the spawn point. Each update changes a string-keyed running/firing/dying state map
 * only while the jeep lies inside a band around the camera. draw steps the animation and clears
 * is_exists after the dying sheet's last frame, and shoot puts bullets into the level's shared
 * tank_bullets map.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class JeepMissle extends Vehicle {

	public Vector2 pos;
	Vector2[] vertices = { new Vector2(.2f, .1f), new Vector2(.1f, .0f),
			new Vector2(.1f, .4f), new Vector2(.5f, .8f),
			new Vector2(.9f, .6f), new Vector2(.9f, .1f), new Vector2(.85f, .0f) };
	public Vector2 bullet_size = new Vector2(1.1f, .25f);
	/**
	 * Fractions of the sprite size, turned into local offsets in the constructor; index 1 is the
	 * muzzle used while firing.
	 */
	Vector2[] bullet_positions = { new Vector2(.6f, .75f),
			new Vector2(.6f, .80f) };
	public String bullet_texture = "missile_bullet";
	String[] sprite_names = { "jeep_missle_running", "jeep_missle_firing0",
			"jeep_missle_firing40", "driving_tank1_explosion" };
	public Map<String, Boolean> state = new HashMap<String, Boolean>();

	/**
	 * Parallel to sprite_names: the explosion sheet is 5 by 3, so 15 frames.
	 */
	int[] frame_cols = { 2, 1, 1, 5 };
	int[] frame_rows = { 1, 1, 1, 3 };
	float frame_interval = 0.055f;
	float shoot_interval = .6f;
	float shoot_time;
	float bullet_angle = 0;
	int bul_armor = 1;
	int bul_damage = 5;
	String fired_bullet_texture_name = "fired_bullet_texture";
	public boolean go_left;
	public Vector2 sprite_size;
	float left_border;
	float right_border;

	public JeepMissle(Vector2 pos, Vector2 sprite_size,
			Vector2 borders) {
		super(pos, sprite_size);
		this.set_data(bullet_size, vertices, sprite_names, frame_cols,
				frame_rows);
		this.set_armor(20);
		// Replaces the field's initial 5; it is sent with bul_armor as the Vector2 given to each
		// Bullet.
		this.bul_damage = 4;
		this.coins = 45;
		this.explos_sound = Gdx.audio.newSound(Gdx.files
				.internal("data/sounds/JeepMissle/die.mp3"));
		this.sprite_size = sprite_size;
		this.ID = Level.get_ID();
		this.init(ID, "enemy", (short) 3);

		index = 0;
		// Scales in place, e.g. a 2 by 1 sprite turns (.6, .80) into (1.2, .80).
		for (int i = 0; i < bullet_positions.length; i++) {
			bullet_positions[i].x *= sprite_size.x;

			bullet_positions[i].y *= sprite_size.y;
		}

		state.put("running", true);
		state.put("firing", false);
		state.put("dying", false);
		// With shoot_time at 0 this first zero-delta update cannot fire.
		this.update(0);
		this.bullet_pos = new Vector2(bullet_positions[0].x,
				bullet_positions[0].y);
		this.current_frames = frames.get(sprite_names[0]);

		FRAME_COLS = frame_cols[0];

		FRAME_ROWS = frame_rows[0];
		// borders.x is the distance to the left and borders.y to the right, e.g. spawn x 10 with
		// borders (3, 5) gives a range of 7 to 15.
		this.left_border = body.getPosition().x - borders.x;
		this.right_border = body.getPosition().x + borders.y;

	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// Band from 0.8 viewport widths left of the camera centre to 0.5 right, e.g. camera x 20
		// and width 10 give 12 < x < 25.
		if(body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth*.8f
				&& body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth/2f){
		is_on_viewport = true;
		if (!state.get("dying")) {
			// destroyed
			if (armor < start_armor / 5) {
				state.put("dying", true);
				state.put("running", false);
				state.put("firing", false);
				// Makes the sprite square for the explosion frames.
				sprite.setSize(sprite.getWidth(), sprite.getWidth());
				FRAME_COLS = frame_cols[3];

				FRAME_ROWS = frame_rows[3];

				current_frames = frames.get(sprite_names[3]);
				index = 0;
				explos_sound.play();

			}
			if (!state.get("dying")) {
				if (!Level.plane.is_exists) {
					state.put("running", false);
					current_frames = frames.get(sprite_names[0]);
					angle = 0;
					FRAME_COLS = frame_cols[0];

					FRAME_ROWS = frame_rows[0];
					sprite.setSize(sprite.getWidth(), sprite.getWidth());
				}

				Vector2 apos = Level.plane.body.getWorldCenter();
				Vector2 pos = body.getWorldCenter();
				if (Math.abs(apos.x - pos.x) < Level.camera.viewportWidth * .5f) {
					state.put("dying", false);
					state.put("running", false);
					state.put("firing", true);
					float dx = apos.x - pos.x;
					float dy = apos.y - pos.y;
					// Avoids dividing by zero in the atan call below.
					if (dx == 0) {
						dx = (float) (Math.PI / 2f);
					}
					// atan gives -90° to 90°; for a plane on the left it is negated, e.g. dx -4
					// and dy 4 give -45°, turned into 45° of elevation.
					float angle = (float) (Math.atan(dy / dx));
					if (dx >= 0) {

						face_to_left = false;
					} else {
						angle *= -1;
						face_to_left = true;
					}
					this.angle = angle;
					angle = (float) (angle / Math.PI * 180);
					int bullet_index = -1;
					// Only elevations from 5° up to under 70° fire, always along a fixed 25°
					// barrel; other angles go back to patrolling.
					if (angle < 70 && angle >= 5) {
						current_frames = frames.get(sprite_names[2]);
						this.angle = (float) (Math.PI * 25f / 180f);
						FRAME_COLS = frame_cols[2];
						FRAME_ROWS = frame_rows[2];
						bullet_index = 1;

					} else {
						set_velocity();
						current_frames = frames.get(sprite_names[0]);
						this.angle = 0;
						FRAME_COLS = frame_cols[0];
						FRAME_ROWS = frame_rows[0];
						state.put("dying", false);
						state.put("running", true);
						state.put("firing", false);

					}

					// aim at the plane and fire
					if (bullet_index != -1) {
						// Facing right the offset is mirrored across the sprite width, matching
						// the -1 x scale in draw.
						if (!face_to_left) {
							this.bullet_pos.x = sprite_size.x
									- bullet_positions[bullet_index].x;
							this.bullet_pos.y = bullet_positions[bullet_index].y;
						}

						else {
							this.bullet_pos.x = bullet_positions[bullet_index].x;
							this.bullet_pos.y = bullet_positions[bullet_index].y;
						}
						if (dx <= 0) {
							// Aiming left turns 25° into 180° - 25° = 155°.
							this.angle = (float) (Math.PI / 2 + (Math.PI / 2 - this.angle));
						}

						// Half a turn past the aim angle, e.g. 25° gives 205°.
						bullet_angle = (float) (this.angle + Math.PI);

						// shoot_time grows only while aiming, so the first shot comes after more
						// than 0.6 s; the frame that fires adds no delta.
						if (shoot_time > shoot_interval) {
							shoot_time = 0f;
							if (state.get("firing")) {
								this.shoot();
							}
						} else {
							shoot_time += delta;
						}
					}
				} else {
					// move
					set_velocity();
					current_frames = frames.get(sprite_names[0]);
					this.angle = 0;
					FRAME_COLS = frame_cols[0];
					FRAME_ROWS = frame_rows[0];
					state.put("dying", false);
					state.put("running", true);
					state.put("firing", false);
				}

			}
		}
		}else{
			is_on_viewport = false;
		}
	}

	@Override
	public void draw(SpriteBatch batch) {
		if (is_exists) {
			if (!face_to_left) {
				this.sprite.setScale(-1, 1);
			} else {
				this.sprite.setScale(1, 1);
			}
			state_time += Gdx.graphics.getDeltaTime();
			// animation
			if (index >= 0 && state_time > frame_interval) {
				index++;
				state_time = 0f;
			}
			// Non-dying animations loop, but the 15-frame explosion at 0.055 s per frame ends the
			// jeep after about 0.8 s.
			if (index > FRAME_COLS * FRAME_ROWS - 1) {
				if (state.get("dying")) {
					this.is_exists = false;
				}
				index = 0;
			}
			sprite.setRegion(current_frames[index]);
			sprite.draw(batch);
		}
	}

	public void clear_state() {

		// Keeps every key and only sets each flag to false.
		for (String s : this.state.keySet()) {
			this.state.put(s, false);
		}

	}

	public void shoot() {
		if (Level.plane.is_exists) {

			Random r = new Random();
			// The map key comes from three random ints combined with wrapping int arithmetic.
			Integer ID = r.nextInt() * 1007000 + r.nextInt() * 1000
					+ r.nextInt() * 100;
			Level.tank_bullets
					.put(ID, new Bullet(this.get_bullet_pos(), bullet_angle,
							get_bullet_velocity(7), bullet_size,
							new Vector2(bul_armor, bul_damage), bullet_texture,
							fired_bullet_texture_name, ID, 2, 1, (short) 4));
			Level.tank_bullets.get(ID).set_radio(true, 4, .2f);

		}

	}

	public void set_velocity() {
		float x = body.getPosition().x;
		// Strict less-than on the left and >= on the right; between the borders the last direction
		// is kept at 1.2 either way.
		if (x < left_border) {
			go_left = false;
		}
		if (x >= right_border) {
			go_left = true;
		}
		float velocity_x;
		if (go_left) {
			velocity_x = -1.2f;
			this.face_to_left = true;
		} else {
			velocity_x = 1.2f;
			this.face_to_left = false;
		}
		body.setLinearVelocity(velocity_x, 0);
	}

	@Override
	public Vector2 get_bullet_velocity(float speed) {
		// Uses this.angle, e.g. 155° at speed 7 gives about (-6.34, 2.96).
		return new Vector2((float) (speed * Math.cos(angle)),
				(float) (speed * Math.sin(angle)));
	}

}
