/*
 * Drives one ground enemy vehicle that patrols between two borders and fires at the player's
 * plane. The constructor sets the vehicle up through the Vehicle base class. It turns the gun and
 * exhaust anchors from fractions of the sprite into sprite units, and it fixes the patrol borders
 * around the spawn point. update() picks one of three modes each tick: explode, aim and shoot, or
 * patrol. It records the mode in the state map and swaps the frame set to match. draw() and
 * draw_exhaust() then play those frames, and shoot() hands new bullets to Level.tank_bullets.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MLRS3 extends Vehicle {
	public boolean can_shoot;
	public boolean go_left;
	public Vector2 pos;//the left_bottom_point
	/**
	 * Hull outline as fractions of the sprite, passed to set_data together with the frame tables.
	 */
	Vector2[] vertices = { new Vector2(0.1f, 0), new Vector2(0, 0.1f), new Vector2(0.2f, 0.6f), new Vector2(0.5f, 0.8f), new Vector2(0.9f, 0.4f), new Vector2(0.8f, 0) };
	public Vector2 bullet_size = new Vector2(1.3f, 0.3f);
	/**
	 * Gun muzzle anchors for the lower and higher firing poses, indexed by bullet_index. They
	 * start as fractions and the constructor scales them in place.
	 */
	Vector2[] bullet_positions = { new Vector2(0.5f, 0.68f), new Vector2(0.5f, 0.8f) };
	Vector2[] exhaust_positions = { new Vector2(0.48f, 0.8f), new Vector2(0.45f, 0.8f) }; 
	String[] sprite_names = { "mlrs3_running", "mlrs3_firing20","mlrs3_firing40", "driving_tank1_explosion", "bullet_exhaust" };
	public Map<String, Boolean> state = new HashMap<String, Boolean>();
	/**
	 * Frame grid per entry of sprite_names, index for index: the explosion is 5x3 = 15 frames and
	 * the exhaust is 5x1.
	 */
	int[] frame_cols = { 2, 1, 1 , 5, 5 };
	int[] frame_rows = { 1, 1, 1 , 3, 1 };
	

	float bullet_angle = 0;
	  
	
	String bullet_texture = "missile_bullet";

	int bul_armor = 1;
	int bul_damage = 5;
	String fired_bullet_texture_name = "fired_bullet_texture";

	public Vector2 sprite_size;
	float left_border;
	float right_border;

	public MLRS3(Vector2 pos, Vector2 sprite_size, Vector2 borders) {
		super(pos, sprite_size);
		
		set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
		set_armor(20);
		coins = 90;
		
		bul_damage = 5;
		frame_interval = 0.07f;
		shoot_interval = 0.31f;
		exhaust_interval = 0.0015f;
		explos_sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/MLRS3/die.mp3"));

		this.sprite_size = sprite_size;
		ID = Level.get_ID();
		init(ID, "enemy", (short) 3);
		index = 0;
		state.put("running", true);
		state.put("firing", false);
		state.put("dying", false);

		// Both anchor arrays have two entries, so one loop scales both. With a sprite 2 wide, the
		// muzzle x of 0.5 becomes 1.0.
		for (int i = 0; i < bullet_positions.length; i++) {
			bullet_positions[i].x *= sprite_size.x;
			bullet_positions[i].y *= sprite_size.y;
			exhaust_positions[i].x *= sprite_size.x;
			exhaust_positions[i].y *= sprite_size.y;
		}
		this.bullet_pos = new Vector2(bullet_positions[0]);
		this.exhaust_pos = new Vector2(exhaust_positions[0].x, exhaust_positions[0].y);

		current_frames = frames.get(sprite_names[0]);
		FRAME_COLS = frame_cols[0];
		FRAME_ROWS = frame_rows[0];
		
		exhaust_sprite.setSize(sprite_size.x / 2, sprite_size.x / 2);
		exhaust_frames = frames.get(sprite_names[sprite_names.length - 1]);
		exhaust_cols = frame_cols[sprite_names.length - 1];
		exhaust_rows = frame_rows[sprite_names.length - 1];
		exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
		
		// Borders are offsets from the spawn x. With a spawn at 10 and borders (3, 4), the vehicle
		// patrols between 7 and 14.
		left_border = body.getPosition().x - borders.x;
		right_border = body.getPosition().x + borders.y;
		
		this.update(0);
	}

	public void update(float delta) {
		super.update(delta);

		// Logic runs only while the body lies between 0.85 and 0.65 viewport widths either side of
		// the camera, so off-screen vehicles stand still.
		if ((body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth * 0.85f) && (body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth * 0.65f)) {
			is_on_viewport = true;
			// A dying vehicle only finishes its explosion animation, which draw() plays out.
			if (state.get("dying")) {
				return;
			} else {
				// Below a fifth of the starting armor, the explosion starts. With the starting
				// armor of 20, that happens once armor drops under 4.
				if (armor < start_armor / 5) {
					//состояние взрыва

					state.put("dying", true);
					state.put("running", false);
					state.put("firing", false);
					FRAME_COLS = frame_cols[3];
					FRAME_ROWS = frame_rows[3];
					current_frames = frames.get(sprite_names[3]);
					index = 0;
					sprite.setSize(sprite.getWidth() * 0.9f, sprite.getWidth() * 0.9f);
					explos_sound.play();
				} else {
					Vector2 apos = Level.plane.body.getWorldCenter();
					Vector2 pos = this.body.getWorldCenter();

					if (Math.abs(apos.x - pos.x) < Level.camera.viewportWidth * 0.55f) {
						state.put("dying", false);
						state.put("running", false);
						state.put("firing", true);

						float dx = apos.x - pos.x;
						float dy = apos.y - pos.y;
						// Stops dy/dx from dividing by zero when the plane is straight above.
						if (dx == 0)
							dx = (float) (Math.PI / 2);

						// atan only gives angles for a target on the right. When the target is on
						// the left the angle is negated and the sprite faces left, so only the
						// elevation is measured.
						float angle = (float) Math.atan(dy / dx);
						//      tan(angle)=dy/dx
						if (dx >= 0)
							face_to_left = false;
						else {
							angle *= -1;
							face_to_left = true;
						}

						int bullet_index = -1;

						this.angle = angle;

						// Worked example: plane 4 units ahead and 2 up gives atan(0.5), about 26.6
						// degrees. That picks the first firing pose with bullet_index 0.
						angle = (float) (angle / Math.PI * 180);

						can_shoot = false;
						// Only the bands 5 to 30 and 30 to 50 degrees fire. Exactly 30, anything
						// at or below 5, and anything at or above 50 fall through to patrolling.
						if (angle > 5 && angle < 30) {
							current_frames = frames.get(sprite_names[1]);
							this.angle = 0.22689281f;//gun rotation angle
							FRAME_COLS = frame_cols[1];
							FRAME_ROWS = frame_rows[1];
							bullet_index = 0;
							can_shoot = true;
						} else {
							if (angle > 30 && angle < 50) {
								current_frames = frames.get(sprite_names[2]);
								this.angle = 0.42760566f;//gun rotation angle
								FRAME_COLS = frame_cols[2];
								FRAME_ROWS = frame_rows[2];
								bullet_index = 1;
								can_shoot = true;
							} else {
								this.set_velocity();
								current_frames = frames.get(sprite_names[0]);
								this.angle = 0;//gun rotation angle
								FRAME_COLS = frame_cols[0];
								FRAME_ROWS = frame_rows[0];
								state.put("dying", false);
								state.put("running", true);
								state.put("firing", false);
							}
						}

						if (bullet_index != -1) {
							// The art faces left, so facing right mirrors the anchor x across the
							// sprite width. An exhaust x of 0.96 on a width of 2 becomes 1.04.
							if (face_to_left == false) { //face to right, correct gun position (because, sprite contains only 1 state "face_to_left")
								bullet_pos.x = sprite_size.x - bullet_positions[bullet_index].x;
								bullet_pos.y = bullet_positions[bullet_index].y;

								exhaust_pos.x = sprite_size.x - exhaust_positions[bullet_index].x;
								exhaust_pos.y = exhaust_positions[bullet_index].y;
							} else {
								bullet_pos.x = bullet_positions[bullet_index].x;
								bullet_pos.y = bullet_positions[bullet_index].y;

								exhaust_pos.x = exhaust_positions[bullet_index].x;
								exhaust_pos.y = exhaust_positions[bullet_index].y;
							}

							if (dx <= 0) //when looking to left
							{
								// Turns the fixed gun angle into PI minus angle, so the barrel
								// points up and to the left.
								this.angle = (float) ((Math.PI / 2) + ((Math.PI / 2) - this.angle));
							}

							// Adds PI because the bullet sprite points opposite to the gun
							// direction.
							bullet_angle = (float) (this.angle + Math.PI);

							// Time accumulates only while under the interval. Once it is over, the
							// shot fires on that tick and the timer restarts from zero.
							if (shoot_time > shoot_interval) {
								shoot_time = 0;
								if (state.get("firing") && can_shoot) {
									exhaust_sprite.setPosition(sprite.getX() + exhaust_pos.x - (exhaust_sprite.getWidth() / 2), sprite.getY() + exhaust_pos.y - (exhaust_sprite.getHeight() / 2));
									shoot();
								}
							} else {
								shoot_time += delta;
							}
						}
					}//end if  near camera view
					else {
						this.set_velocity();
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
		}//end if  on viewport
		else {
			is_on_viewport = false;
		}
	}

	public void draw(SpriteBatch batch) {
		if (is_exists) {
			// A negative x scale mirrors the left-facing art for a vehicle facing right.
			if (face_to_left == false)
				sprite.setScale(-1, 1);
			else
				sprite.setScale(1, 1);

			state_time += Gdx.graphics.getDeltaTime();
			if ((index >= 0) && (state_time > frame_interval)) {
				index++;
				state_time = 0;
			}
			// The frame index wraps to zero at the end of the set. If the explosion is playing,
			// the wrap also removes the vehicle, so the explosion plays exactly once.
			if (index > FRAME_COLS * FRAME_ROWS - 1) {
				if (state.get("dying")) {
					is_exists = false;
				}
				index = 0;
			}

			sprite.setRegion(current_frames[index]);
			sprite.draw(batch);
		}
	}

	public void draw_exhaust(SpriteBatch batch) {
		// need_exhaust is set by shoot(). Each shot plays the exhaust frames one time, then
		// switches itself off and skips drawing on that last tick.
		if (need_exhaust) {
			if (exhaust_time > exhaust_interval) {
				exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
				exhaust_index++;
				if (exhaust_index > exhaust_cols * exhaust_rows - 1) {
					exhaust_index = 0;
					need_exhaust = false;
					return;
				}
				exhaust_time = 0;
			} else {
				exhaust_time += Gdx.graphics.getDeltaTime();
			}
			exhaust_sprite.draw(batch);
		}
	}

	public void clear_state() {
		// Putting a value under an existing key is not a structural change to a HashMap, so this
		// loop may write while it iterates.
		for (String s : state.keySet()) {
			state.put(s, false);
		}
	}

	public void shoot() {
		if (Level.plane.is_exists) {
			need_exhaust = true;
			Random r = new Random();
			// The random key names this bullet both in Level.tank_bullets and in the Bullet
			// itself.
			Integer ID = r.nextInt() * 1007000 + r.nextInt() * 1000 + r.nextInt() * 100;
			Level.tank_bullets.put(ID, new Bullet(
					get_bullet_pos(),
					bullet_angle,
					get_bullet_velocity(6), bullet_size,
					new Vector2(bul_armor, bul_damage), bullet_texture, fired_bullet_texture_name, ID, 2, 1, (short) 4));
		}
	}

	/**
	 * Reverses direction at the borders and keeps the current direction between them. The body
	 * then moves horizontally at 1.2 units per second toward the chosen side.
	 */
	public void set_velocity() {
		float x = this.body.getPosition().x;
		//у левой границы
		if (x < left_border)
			go_left = false;

		//у правой границы
		if (x >= right_border)
			go_left = true;

		float speed;
		if (go_left) {
			speed = -1.2f;
			face_to_left = true;
		} else {
			speed = 1.2f;
			face_to_left = false;
		}
		this.body.setLinearVelocity(speed, 0);
	}
}
