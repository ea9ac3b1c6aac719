/*
 * An enemy vehicle that loops a working animation until its armor reaches zero, then plays an
 * explosion animation once and stops drawing. update checks armor only while the body's x lies
 * inside the camera's horizontal view. draw advances frames over time and, at the end of the
 * explosion sheet, clears is_exists.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class Radar1 extends Vehicle {
	
	public Vector2 pos;// the left_bottom_point
	float shoot_time;
	Vector2[] vertices = { new Vector2(0.25f, 0), new Vector2(0.25f, 0.4f), new Vector2(0.4f, 0.6f), new Vector2(0.8f, 0.6f), new Vector2(0.8f, 0) };
	public Vector2 bullet_size = new Vector2(0.23f, 0.23f);
	Vector2[] bullet_positions = { new Vector2(0.1f, 0.5f), new Vector2(0.2f, 0.8f), new Vector2(0.5f, 1f) };//future bullets positions, relatively to pos
	String[] sprite_names = { "radar1_working", "driving_tank1_explosion" };
	public Map<String, Boolean> state = new HashMap<String, Boolean>();
	public int coins = 5;
	/**
	 * Sheet sizes pair with sprite_names by index: working is 5x1 = 5 frames and explosion is 5x3
	 * = 15 frames.
	 */
	int[] frame_cols = { 5, 5 };
	int[] frame_rows = { 1, 3 };
	float frame_interval = 0.1f;
	float shoot_interval = 0.5f;

	float bullet_angle = 0;

	public Vector2 sprite_size ;

	public Radar1(Vector2 pos, Vector2 sprite_size) {
		super(pos, sprite_size);

		set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
		set_armor(20);

		this.sprite_size = sprite_size;
		ID = Level.get_ID();
		init(ID, "enemy", (short) 3);
		index = 0;

		state.put("working", true);
		state.put("explosion", false);
		this.update(0);
		// The working sheet is set after update(0), so the sheet is chosen here whatever that
		// first update did.
		FRAME_COLS = frame_cols[0];
		FRAME_ROWS = frame_rows[0];
		current_frames = frames.get(sprite_names[0]);
		index = 0;

	}

	public void update(float delta) {
		update_inviewport();
		
		// Only x is compared, so vertical position never affects visibility.
		if ((body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth / 2) && (body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth / 2)) {
			is_on_viewport = true;

			// The explosion flag stays true once set, so this switch to the explosion sheet
			// happens at most once.
			if (!state.get("explosion")) {
				if (armor <= 0) {
					state.put("working", false);
					state.put("explosion", true);
					FRAME_COLS = frame_cols[1];
					FRAME_ROWS = frame_rows[1];
					current_frames = frames.get(sprite_names[1]);
					index = 0;
				}
			}
		}//end on viewport
		else {
			is_on_viewport = false;
		}

	}

	public void draw(SpriteBatch batch) {
		if (is_exists) {
			if (!face_to_left)
				sprite.setScale(-1, 1);
			else
				sprite.setScale(1, 1);

			sprite.setRegion(current_frames[index]);
			sprite.draw(batch);
			state_time += Gdx.graphics.getDeltaTime();
			// With frame_interval 0.1, the 15-frame explosion lasts about 1.5 seconds.
			if ((index >= 0) && (state_time > frame_interval)) {
				index++;
				state_time = 0;
			}
			// Past the last frame the index wraps to 0, so the working animation loops while the
			// explosion ends the object.
			if (index > FRAME_COLS * FRAME_ROWS - 1) {
				if (state.get("explosion")) {
					is_exists = false;
				}
				index = 0;

			}
		}

	}

}
