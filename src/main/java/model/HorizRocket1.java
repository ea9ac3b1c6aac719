/*
 * Drives an enemy horizontal rocket built on Vehicle: it hovers at a fixed height and moves left
 * at a constant speed. It acts only while its x lies in a window around the camera. When its armor
 * falls to one fifth of the starting armor or below, it plays its explosion sound once, switches
 * to the explosion sheet, and disappears after the last frame.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class HorizRocket1 extends Vehicle{

	public HorizRocket1(Vector2 pos, Vector2 sprite_size) {
		super(pos, sprite_size);
        set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
        set_armor(damage);

        coins = 30;
        this.sprite_size = sprite_size;

        // The level assigns the ID before init, since init receives it along with the "enemy" tag.
        ID = Level.get_ID();

        init(ID, "enemy", (short) 3);

        index = 0;

        state.put("flying", true);
        state.put("crashing", false);
        state.put("explosion", false);
        update(0);

        explos_sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/HorizRocket1/die.mp3"));

        bullet_pos = bullet_positions[0];
        FRAME_COLS = frame_cols[0];
        FRAME_ROWS = frame_rows[0];
        current_frames = frames.get(sprite_names[0]);
        index = 0;

	}

	@Override
	public void update(float delta) {
		super.update(delta);
		set_ascensional_power();

		// Active window: from 0.75 viewport widths left of the camera center to one full width
		// right of it.
		if (body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth / 2 * 1.5f &&
                body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth) {
            is_on_viewport = true;

            if (!state.get("explosion")) {
                set_velocity();

                // With a start_armor of 20 the threshold is 4, so the rocket explodes once armor
                // reaches 4.
                if (armor > start_armor/5) {
                    state.put("flying", true);
                    state.put("explosion", false);


                } else {
                    // Blocks already exploding bypass this branch through the outer check, so the
                    // sound and the frame reset happen only once.
                    if (!state.get("explosion")) {
                        state.put("explosion", true);
                        state.put("flying", false);
                        state.put("crashing", false);

                        FRAME_COLS = frame_cols[1];
                        FRAME_ROWS = frame_rows[1];
                        current_frames = frames.get(sprite_names[1]);
                        index = 0;

                        explos_sound.play();
                    }
                }
            }
        } else {
            is_on_viewport = false;
        }


	}

	@Override
	public void draw(SpriteBatch batch) {
	    if (is_exists) {
            // The sprite is mirrored when the rocket does not face left.
            if (!face_to_left)
                sprite.setScale(-1, 1);
            else sprite.setScale(1, 1);

            sprite.setRegion(current_frames[index]);
            sprite.draw(batch);

            state_time += Gdx.graphics.getDeltaTime();

            if (index >= 0 && state_time > frame_interval) {
                index++;
                state_time = 0;
            }

            // Wrapping happens after drawing, so the index drawn is always in range. The 1×2
            // flight sheet loops forever; the 9-frame explosion ends the rocket after about 0.45
            // s.
            if (index > FRAME_COLS * FRAME_ROWS - 1) {
                if (state.get("explosion"))
                    is_exists = false;
                index = 0;
            }
        }
	}

	public void clear_state(){
		for (String s : state.keySet())
			state.put(s, false);
	}

	@Override
	public Vector2 get_bullet_velocity(float speed) {
		return new Vector2((float)(-speed * Math.cos(angle)), (float)(speed * Math.sin(angle)));
	}

	/**
	 * Cancels gravity exactly and zeroes vertical speed on each call, so the rocket keeps its
	 * height even after being hit.
	 */
	public void set_ascensional_power() {
        float ascensional_power = -body.getMass() * Level.world.getGravity().y;
		body.applyForce(
				new Vector2(0, ascensional_power),
				body.getWorldCenter(), true);
        body.setLinearVelocity(body.getLinearVelocity().x, 0);
	}

    /**
     * A speed of 2 to the left, applied only while in the active window.
     */
    public void set_velocity() {
        if (is_on_viewport)
            body.setLinearVelocity(-2, 0);
    }

	public Vector2 pos;

    float shoot_time;
    Vector2[] vertices = {new Vector2(0.1f, 0.5f), new Vector2(0.8f, 0.8f), new Vector2(0.8f, 0.2f)};

    public Vector2 bullet_size = new Vector2(0.423f, 0.423f);
    Vector2[] bullet_positions = {new Vector2(-0.3f, 0.5f), new Vector2(0.5f, -0.6f)};

    public String bullet_texture = "small_aircraft_bullet";
    public String bomb_bullet_texture = "small_aircraft_bomb";

    String[] sprite_names = {"horiz_rocket1", "air_explosion2"};

    public Vector2 sprite_size;

    public Map<String, Boolean> state = new HashMap<String, Boolean>();

    int damage = 20;
    int[] frame_cols = {1, 9};
    int[] frame_rows = {2, 1};

    float frame_interval = 0.05f;
    float shoot_interval = 0.5f;
    float bullet_angle = (float)Math.PI;
    boolean can_shoot = true;
    boolean face_to_left = true;
    boolean go_up = true;
}
