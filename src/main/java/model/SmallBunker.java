/*
 * Stationary ground target with an idle animation that turns into a one-shot explosion when its
 * armor reaches zero. update watches armor only while the body is near the camera. draw advances
 * the frames and clears is_exists once the explosion ends.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class SmallBunker extends Vehicle {
    public Vector2 pos;
    float shoot_time;
    Vector2[] vertices = 
    {
        new Vector2(0.1f, 0),
        new Vector2(0, 0.8f),
        new Vector2(0.9f, 0.8f),
        new Vector2(0.9f, 0),
    };
    public Vector2 bullet_size = new Vector2(0.23f, 0.23f);

    Vector2[] bullet_positions = 
    {
        new Vector2(0.1f, 0.5f),
        new Vector2(0.2f, 0.8f),
        new Vector2(0.5f, 1.0f),
    };
    /**
     * Index 0 is the idle animation and 1 the explosion, matching frame_cols and frame_rows.
     */
    String[] sprite_names = 
    {
        "small_bunker_alive",
        "air_explosion2"
    };
    public Map<String, Boolean> state = new HashMap<>();
    int[] frame_cols =
    {
        3,
        9,
    };
    int[] frame_rows =
    {
        1,
        1,
    };

    float frame_interval = 0.1f;
    float shoot_interval = 0.5f;
    float bullet_angle = 0;

    
    public Vector2 sprite_size;

    public SmallBunker(Vector2 pos, Vector2 sprite_size)
    {
        super(pos, sprite_size);
        set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
        set_armor(20);
        coins = 4;
        explos_sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/SmallBunker/die.mp3"));
        this.sprite_size = sprite_size;
        this.ID = Level.get_ID();
        init(ID, "enemy", (short)3);
        index = 0;

        state.put("alive", true);
        state.put("explosion", false);
        

        // The zero-time update runs before the idle frames are chosen; the lines after it then set
        // the idle animation as the starting pose.
        update(0f);
        FRAME_COLS = frame_cols[0];
        FRAME_ROWS = frame_rows[0];
        current_frames = frames.get(sprite_names[0]);
        index = 0;
    }

    @Override
    public void update(float dt)
    {
        super.update(dt);
        // Active from 0.7 viewport widths left of the camera centre to half a width right of it.
        if (body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth * 0.7f &&
            body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth / 2)
        {
            is_on_viewport = true;
            // The explosion starts once, when armor reaches 0 or below, and its sound plays at
            // volume 0.55.
            if (!state.get("explosion") && armor <= 0)
            {
                state.put("alive", false);
                state.put("explosion", true);

                FRAME_COLS = frame_cols[1];
                FRAME_ROWS = frame_rows[1];
                current_frames = frames.get(sprite_names[1]);
                index = 0;
                explos_sound.play(0.55f);
            }
        }
        else is_on_viewport = false;
    }

    @Override
    public void draw(SpriteBatch batch)
    {
        if (is_exists)
        {
            if (!face_to_left) sprite.setScale(-1, 1);
            else sprite.setScale(1, 1);
            state_time += Gdx.graphics.getDeltaTime();
            // At most one frame step per frame_interval (0.1 s), wrapped before setRegion so the
            // index always fits the current frame set. The last explosion frame removes the
            // bunker.
            if (state_time > frame_interval)
            {
                state_time = 0;
                if (index >= 0) 
                    ++index;
                if (index > FRAME_COLS * FRAME_ROWS - 1)
                {
                    if (state.get("explosion"))
                        is_exists = false;
                    index = 0;
                }
            }
            sprite.setRegion(current_frames[index]);
            sprite.draw(batch);
        }
    }

}
