/*
 * Ground enemy that patrols between two x limits, turns to aim at the player's plane when it comes
 * within reach, and fires missiles on a timer. Each update first checks whether the body lies
 * inside a window around the camera. Only then does it choose among running, firing and dying,
 * using the string-keyed state map and the armor level. Choosing a state swaps the frame set
 * (current_frames with FRAME_COLS and FRAME_ROWS) that draw later indexes. Firing also moves
 * bullet_pos and exhaust_pos, so shoot and draw_exhaust start the missile and its flash at the
 * weapon. The dying animation plays once, then is_exists is cleared.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RocketSoldier extends Vehicle{
    public Vector2 pos;
    /**
     * Body outline as fractions of the sprite size, handed to set_data.
     */
    Vector2[] vertices =
    {
        new Vector2(0.3f, 0),
        new Vector2(0.2f, 0.1f),
        new Vector2(0, 0.8f),
        new Vector2(0.8f, 0.8f),
        new Vector2(0.8f, 0.1f),
        new Vector2(0.7f, 0),
    };
    public Vector2 bullet_size = new Vector2(0.9f, 0.3f);

    /**
     * Muzzle offsets for the flat, 45 and 90 degree firing poses, as fractions of the sprite. The
     * constructor scales them in place to world units, so with sprite_size (2, 2) the entry (0.2,
     * 0.8) becomes (0.4, 1.6).
     */
    Vector2[] bullet_positions =
    {
        new Vector2(0, 0.57f),
        new Vector2(0.2f, 0.8f),
        new Vector2(0.45f, 1.0f),
    };
    Vector2[] exhaust_positions =
    {
        new Vector2(0, 0.57f),
        new Vector2(0.2f, 0.8f),
        new Vector2(0.45f, 1.0f),
    };
    /**
     * Code reaches these by index, so their order must match frame_cols and frame_rows: 0 running,
     * 1 to 3 the firing poses, 4 explosion, and the last entry the exhaust flash.
     */
    String[] sprite_names =
    {
        "rocket_soldgier_running",
        "rocket_soldgier_firing0",
        "rocket_soldgier_firing45",
        "rocket_soldgier_firing90",
        "air_explosion2",
        "bullet_exhaust",
    };
    /**
     * Each branch of update that changes state sets one of running, firing and dying true and the
     * other two false.
     */
    public Map<String, Boolean> state = new HashMap<>();
    /**
     * Frames per animation are columns times rows; the explosion has 9 and the exhaust 5.
     */
    int[] frame_cols =
    {
        3,
        2,
        2,
        1,
        9,
        5,
    };
    int[] frame_rows =
    {
        1,
        1,
        1,
        1,
        1,
        1,
    };
    float bullet_angle = 0;
    public Vector2 sprite_size;

    String bullet_texture = "missile_bullet";
    /**
     * Missile armor and damage, sent to Bullet packed into one Vector2; the constructor raises
     * damage to 6.
     */
    int bul_armor = 1, bul_damage = 5;
    String fired_bullet_texture_name = "fired_bullet_texture";

    /**
     * borders.x is how far the soldier may walk left of its spawn point and borders.y how far
     * right.
     */
    public RocketSoldier(Vector2 pos, Vector2 sprite_size, Vector2 borders)
    {
        super(pos, sprite_size);
        set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
        frame_interval = 0.1f;
        shoot_interval = 1.5f;
        exhaust_interval = 0.025f;
        set_armor(5);
        coins = 20;
        bul_damage = 6;

        this.sprite_size = sprite_size;
        this.ID = Level.get_ID();
        init(ID, "enemy", (short)3);
        index = 0;

        state.put("running", true);
        state.put("firing", false);
        state.put("dying", false);

        shoot_sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/RocketSoldier/shoot.mp3"));
        
        // Starts in the running pose with that animation's frame grid.
        current_frames = frames.get(sprite_names[0]);
        FRAME_COLS = frame_cols[0];
        FRAME_ROWS = frame_rows[0];
        // Both offset tables have the same length, so one loop converts both to world units.
        for (int i = 0; i < bullet_positions.length; ++i)
        {
            bullet_positions[i].x *= sprite_size.x;
            bullet_positions[i].y *= sprite_size.y;
            exhaust_positions[i].x *= sprite_size.x;
            exhaust_positions[i].y *= sprite_size.y;
        }
        // Copied rather than aliased, because update writes into bullet_pos and must not alter the
        // table.
        bullet_pos = new Vector2(bullet_positions[0]);
        exhaust_pos = new Vector2(exhaust_positions[0].x, exhaust_positions[0].y);

        // The exhaust flash is a square as wide as the soldier and uses the last animation in
        // sprite_names.
        exhaust_sprite.setSize(sprite_size.x, sprite_size.x);
        exhaust_frames = frames.get(sprite_names[sprite_names.length - 1]);
        exhaust_cols = frame_cols[sprite_names.length - 1];
        exhaust_rows = frame_rows[sprite_names.length - 1];
        exhaust_sprite.setRegion(exhaust_frames[exhaust_index]); 

        // Patrol limits are fixed from the spawn position: spawning at x 10 with borders (3, 5)
        // walks between 7 and 15.
        left_border = body.getPosition().x - borders.x;
        right_border = body.getPosition().x + borders.y;

        // A zero-time update settles state and pose before the first draw.
        update(0f);

    }
    float left_border, right_border;

    @Override
    public void update(float dt)
    {
        super.update(dt);
        // Active only while x lies between 0.62 viewport widths left of the camera centre and half
        // a width right of it. Outside that window nothing advances, including the animation.
        if (body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth * 0.62f &&
            body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth / 2)
        {
            is_on_viewport = true;

            if (!state.get("dying"))
            {
                // Death starts once armor drops below a fifth of its starting value, and the
                // explosion frames play from index 0.
                if (armor < start_armor / 5)
                {
                        state.put("dying", true);
                        state.put("running", false);
                        state.put("firing", false);
                        FRAME_COLS = frame_cols[4];
                        FRAME_ROWS = frame_rows[4];
                        current_frames = frames.get(sprite_names[4]);
                        index = 0;
                }
                else
                {
                    Vector2 apos = Level.plane.body.getWorldCenter();
                    Vector2 pos = body.getWorldCenter();
                
                    // Fires whenever the plane is within 0.4 viewport widths horizontally,
                    // whatever its height; otherwise the soldier patrols.
                    if (Math.abs(apos.x - pos.x) < Level.camera.viewportWidth * 0.4f)
                    {
                        state.put("dying", false);
                        state.put("running", false);
                        state.put("firing", true);

                        float alpha, dx = apos.x - pos.x, dy = apos.y - pos.y;
                        // Keeps the division below finite; a plane straight above is then handled
                        // as if on the right.
                        if (dx == 0) dx = (float) Math.PI / 2;
                        // alpha is the plane's elevation, made positive-up on either side: dx -3,
                        // dy 3 gives atan(-1) = -45°, which is negated to 45° with the soldier
                        // facing left.
                        alpha = (float) Math.atan(dy / dx);
                        if (dx >= 0)
                            face_to_left = false;
                        else
                        {
                            alpha *= -1;
                            face_to_left = true;
                        }
                        
                        this.angle = alpha;
                        alpha = (float) (alpha / Math.PI * 180);

                        int frame_index = -1;
                        // Pose by elevation in degrees: below 30 (including a plane lower than the
                        // soldier) aims flat, 30 to 70 uses the 45 pose aimed at 40°, and 70 to 90
                        // aims straight up. frame_index picks the matching muzzle offset.
                        if (alpha < 30)
                        {                   
                            current_frames = frames.get(sprite_names[1]);
                            this.angle = 0;
                            FRAME_COLS = frame_cols[1];
                            FRAME_ROWS = frame_rows[1];
                            frame_index = 0;
                        }
                        else if (alpha < 70 && alpha >= 30)
                        {
                            current_frames = frames.get(sprite_names[2]);
                            this.angle = (float) (Math.PI / 180 * 40);
                            FRAME_COLS = frame_cols[2];
                            FRAME_ROWS = frame_rows[2];
                            frame_index = 1;
                        }
                        else if (alpha < 90 && alpha >= 70)
                        {
                            current_frames = frames.get(sprite_names[3]);
                            this.angle = (float) (Math.PI / 2);
                            FRAME_COLS = frame_cols[3];
                            FRAME_ROWS = frame_rows[3];
                            frame_index = 2;
                        }
                        // задает координаты пуль
                        if (!face_to_left)
                        {
                            // The frames are mirrored when facing right, so offsets are mirrored
                            // across the sprite width: width 2 and offset x 0.4 give 1.6.
                            bullet_pos.x = sprite_size.x - bullet_positions[frame_index].x;
                            bullet_pos.y = bullet_positions[frame_index].y;
                            exhaust_pos.x = sprite_size.x - exhaust_positions[frame_index].x;
                            exhaust_pos.y = exhaust_positions[frame_index].y;
                        } 
                        else
                        {
                            bullet_pos.x = bullet_positions[frame_index].x;
                            bullet_pos.y = bullet_positions[frame_index].y;
                            exhaust_pos.x = exhaust_positions[frame_index].x;
                            exhaust_pos.y = exhaust_positions[frame_index].y;
                        }

                        // For a target on the left, the aim is reflected about the vertical, so
                        // 40° becomes 140° and the missile heads left.
                        if (dx <= 0) this.angle = (float) (Math.PI / 2 + (Math.PI / 2 - this.angle));

                        // Bullet receives the aim plus a half turn as its angle, while its
                        // velocity comes separately from get_bullet_velocity.
                        bullet_angle = (float) (this.angle + Math.PI);

                        // shoot_time grows only while firing, and the tick that fires adds no
                        // time. The first shot therefore comes a little over 1.5 s after the plane
                        // comes in range.
                        if (shoot_time > shoot_interval)
                        {
                            shoot_time = 0;
                            if (state.get("firing")) 
                            {
                                // Centres the flash on the muzzle, measured from the sprite's
                                // lower-left corner.
                                exhaust_sprite.setPosition(sprite.getX() + exhaust_pos.x - exhaust_sprite.getWidth() / 2, sprite.getY() + exhaust_pos.y - exhaust_sprite.getHeight() / 2);
                                shoot();
                            }
                        }
                        else
                        {
                            shoot_time += dt;
                        }
                            
                    }
                    else
                    {
                        // Out of range the soldier walks its patrol in the running pose with no
                        // aim angle.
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
        
            // Animation uses the real frame delta rather than dt and advances one frame per
            // frame_interval (0.1 s).
            state_time += Gdx.graphics.getDeltaTime();
            
            if (index >= 0 && state_time > this.frame_interval)
            {
                ++index;
                state_time = 0;
            }
            
            // This wrap runs after any pose switch above. An index left from a longer animation
            // (running has 3 frames, firing 2) is reset before draw uses it, and the end of the
            // explosion removes the soldier.
            if (index > FRAME_COLS * FRAME_ROWS - 1)
            {
                if (state.get("dying"))
                    is_exists = false;
                index = 0;
            }
        if (!state.get("dying"))
            update_inviewport();
        }
        else is_on_viewport = false;
    }

    @Override
    public void draw(SpriteBatch batch)
    {
        if (is_exists)
        {
            // Frames face left, so facing right mirrors the sprite horizontally.
            if (!face_to_left) sprite.setScale(-1, 1);
            else sprite.setScale(1, 1);
            sprite.setRegion(current_frames[index]);
            sprite.draw(batch);
        }
    }

    /**
     * Plays the flash once per shot. Each exhaust_interval it shows exhaust_index and steps on;
     * after the fifth frame it resets, clears need_exhaust and skips drawing.
     */
    public void draw_exhaust(SpriteBatch batch)
    {
        if (need_exhaust)
        {
            if (exhaust_time > exhaust_interval)
            {
                exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
                ++exhaust_index;
                if (exhaust_index > exhaust_cols * exhaust_rows - 1)
                {
                    exhaust_index = 0;
                    need_exhaust = false;
                    return;
                }
                else exhaust_time = 0;
            }
            else
            {
                exhaust_time += Gdx.graphics.getDeltaTime();
            }
            exhaust_sprite.draw(batch);
        }
    }

    /**
     * Sets every flag false but keeps the keys, so later state.get calls still find them.
     */
    public void clear_state()
    {
        for (String s : state.keySet())
        {
            state.put(s, false);
        }
    }

    /**
     * Does nothing once the player's plane is gone. Otherwise it starts the exhaust flash, stores
     * a missile at speed 11 along the current aim in Level.tank_bullets under a random key, and
     * plays the sound.
     */
    public void shoot()
    {
        if (Level.plane.is_exists)
        {
            need_exhaust = true;

            Random r = new Random();
            Integer ID = (r.nextInt() * 1007000 + r.nextInt() * 1000 + r.nextInt() * 100);
            Level.tank_bullets.put(ID, new Bullet(get_bullet_pos(), bullet_angle, get_bullet_velocity(11), bullet_size, new Vector2(bul_armor, bul_damage), 
                                            bullet_texture, fired_bullet_texture_name, ID, 2, 1, (short)4));
            shoot_sound.play();
        }
    }

    public boolean go_left;
    /**
     * Reverses only after the body passes a limit, so between limits it keeps its last direction.
     * go_left starts false, so the first walk is rightward at speed 1.2 with vertical velocity
     * zeroed.
     */
    public void set_velocity()
    {
        float velocity_x;
        float x = body.getPosition().x;
        
        if (x < left_border) go_left = false;
        if (x >= right_border) go_left = true;

        if (go_left)
        {
            velocity_x = -1.2f;
            face_to_left = true;
        } 
        else 
        {
            velocity_x = 1.2f;
            face_to_left = false;
        }
        body.setLinearVelocity(velocity_x, 0f);
    }

}
