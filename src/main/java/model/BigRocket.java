/*
 * Runs a ground-launched rocket enemy. It waits until Level.plane comes within a seventh of the
 * viewport width horizontally, then climbs straight up at a constant speed. If it rises past 1.55
 * camera heights it destroys itself and calls Level.plane.set_ground_explosion(). When armor
 * reaches zero it switches to an enlarged explosion strip, which draw plays once before clearing
 * is_exists. update sets state, current_frames and the frame counts, and draw advances index.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class BigRocket extends Vehicle {

    Vector2[]   vertices = {new Vector2(0.3f, 0), new Vector2(0.3f, 0.9f),
                            new Vector2(0.7f, 0.9f), new Vector2(0.7f, 0)};

    public Vector2   bullet_size = new Vector2(0.23f, 0.23f);

    /**
     * Rows are chosen by type; type has no initializer, so row 0 is used during construction.
     */
    String[][]  sprite_names =
            {{"big_rocket_waiting", "big_rocket_flying", "air_explosion2"},
            {"big_rocket_waiting", "big_rocket_flying", "air_explosion2"}};

    public Map<String, Boolean> state = new HashMap<String, Boolean>();

    /**
     * Column counts per sheet: waiting 1, flying 2, explosion 9.
     */
    int[]       frame_cols = {1, 2, 9, 1};
    int[]       frame_rows = {1, 1, 1, 2};

    float       frame_interval = 0.05f;
    float       shoot_interval = 0.5f;

    float       bullet_angle = 0;

    Vector2     exhaust_sprite_size = new Vector2();

    float       shoot_time;

    public Vector2   pos, sprite_size;

    boolean     exhaust_vis;
    int         exhaust_index;

    int         type;

    TextureRegion[] exhaust_frames;

    public BigRocket(Vector2 pos, Vector2 sprite_size) {
        super(pos, sprite_size);

        set_data(bullet_size, vertices, sprite_names[type], frame_cols, frame_rows);
        set_armor(30);

        exhaust_sprite_size.x = sprite_size.x;
        exhaust_sprite_size.y = sprite_size.y / 2;

        coins = 90;
        is_atomic = true;
        explos_sound = Gdx.audio
                .newSound(Gdx.files.internal("data/sounds/SmallRocket/die.mp3"));

        this.sprite_size = sprite_size;

        ID = Level.get_ID();
        init(ID, "enemy", (short) 3);
        index = 0;

        state.put("waiting", true);
        state.put("flying", false);
        state.put("explosion", false);

        // Runs update once before the starting sheet is set; the lines after it reset the frames
        // to the waiting sheet and its first frame.
        update(0);

        FRAME_COLS = frame_cols[0];
        FRAME_ROWS = frame_rows[0];
        current_frames = frames.get(sprite_names[type][0]);
        exhaust_frames = frames.get(sprite_names[type][frames.size() - 1]);

        index = 0;
        sprite.setRegion(current_frames[0]);
    }

    @Override
    public void update(float delta) {

        super.update(delta);

        // Checked before the viewport test, so it applies even while the rocket is off screen.
        if (body.getPosition().y > Level.cam_height * 2)
            killed_by_heli = false;

        // Counts as on screen from 0.75 viewport widths left of the camera centre up to the right
        // edge: with a viewport 10 wide centred at 20, x must lie between 12.5 and 25.
        if (body.getPosition().x >
                Level.camera.position.x - Level.camera.viewportWidth / 2 * 1.5f
                && body.getPosition().x <
                Level.camera.position.x + Level.camera.viewportWidth / 2){
            is_on_viewport = true;

            if (state.get("explosion")) return;

            // At zero armor the explosion is shown square at twice the size, with the origin
            // lowered by half a height; the state flag makes this branch run once and ends all
            // later updates early.
            if (!state.get("explosion") && armor <= 0){
                state.put("waiting", false);
                state.put("flying", false);
                state.put("explosion", true);
                FRAME_COLS = frame_cols[2];
                FRAME_ROWS = frame_rows[2];
                current_frames = frames.get(sprite_names[type][2]);
                index = 0;
                sprite.setSize(sprite.getWidth(), sprite.getWidth());
                sprite.setScale(2);
                sprite.setOrigin(sprite.getOriginX(),
                        sprite.getOriginY() - sprite.getHeight()/2);
                explos_sound.play();
            } else {

                Vector2 apos = Level.plane.body.getWorldCenter();
                Vector2 pos = body.getWorldCenter();

                if (state.get("waiting")) {
                    float a = apos.x - pos.x;

                    // Launch trigger: the plane is within viewportWidth / 7 horizontally, about
                    // 1.43 units for a viewport 10 wide.
                    if (Math.abs(a) < Level.camera.viewportWidth / 7) {
                        state.put("waiting", false);
                        state.put("flying", true);
                        FRAME_COLS = frame_cols[1];
                        FRAME_ROWS = frame_rows[1];
                        current_frames = frames.get(sprite_names[type][1]);
                        index = 0;

                        exhaust_vis = true;
                    }
                }

                if (state.get("flying")) {
                    set_velocity_to_heli();

                    // Above 1.55 camera heights the rocket's armor drops by 10000, so the next
                    // update takes the explosion branch.
                    if (body.getPosition().y > Level.cam_height * 1.55f){
                        armor -= 10000;
                        Level.plane.set_ground_explosion();
                    }
                }
            }

        } else {
            is_on_viewport = false;
        }
    }

    /**
     * Shows the region for the current index, then steps index; a step happens only once
     * state_time exceeds frame_interval, and time builds up only on calls that do not step. At
     * 0.05 s per step the 9-frame explosion ends after about half a second and clears is_exists.
     */
    @Override
    public void draw(SpriteBatch batch) {
        if (!is_exists) return;

        if (state_time > frame_interval){
            state_time = 0;
            sprite.setRegion(current_frames[index]);

            if (index >= 0)
                index += 1;

            if (index > FRAME_COLS * FRAME_ROWS - 1) {
                if (state.get("explosion"))
                    is_exists = false;

                index = 0;
            }
        }
        else {
            state_time += Gdx.graphics.getDeltaTime();
        }
        sprite.draw(batch);
    }

    /**
     * Sets a straight upward velocity of 1 with no spin, whatever the plane's position.
     */
    public void set_velocity_to_heli(){
        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 1f);
    }

    /**
     * Applies an upward force equal to the body's weight: a mass of 2 under gravity -9.8 gives
     * 19.6.
     */
    public void set_ascensional_power(){
        float ascensional_power = - body.getMass() * 1f *
                Level.world.getGravity().y;
        body.applyForce(new Vector2(0, ascensional_power),
                body.getWorldCenter(), true);
    }
}
