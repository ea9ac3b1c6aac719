/*
 * Drives a ground tank enemy built on Vehicle. It patrols between two x borders, and when the
 * plane is horizontally close it aims, picks a flat or raised firing pose from the plane's
 * elevation and fires Bullets into Level.tank_bullets at intervals. update does this only while
 * the tank lies near the camera, and it keeps the string-keyed state map together with
 * current_frames, FRAME_COLS and FRAME_ROWS, which draw reads to pick the frame. Once armor drops
 * below a fifth of start_armor, the explosion sheet plays once and is_exists turns false.
 * draw_exhaust plays a separate exhaust animation once per shot.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DrivingTank1 extends Vehicle {


    Vector2[] vertices = {
            new Vector2(0.3f, 0.0f),
            new Vector2(0.1f, 0.1f),
            new Vector2(0.2f, 0.7f),
            new Vector2(0.8f, 0.7f),
            new Vector2(0.85f, 0.1f),
            new Vector2(0.75f, 0.1f),
    };
    public Vector2 bullet_size = new Vector2(0.3f, 0.3f);


    float shoot_time ;
    /**
     * Offsets of the barrel tip as fractions of the sprite size, used unmirrored when facing left;
     * the constructor scales them in place, and update only uses entry 0 (flat pose) and entry 1
     * (raised pose).
     */
    Vector2[] bullet_positions = {
            new Vector2(0.01f, 0.5f),
            new Vector2(0.07f, 0.83f),
            new Vector2(0.2f, 0.9f),
            new Vector2(0.4f, 0.98f),
            new Vector2(0.5f, 1.0f),
    };
    float exhaust_time;
    Vector2[] exhaust_positions = {
            new Vector2(0.01f, 0.5f),
            new Vector2(0.05f, 0.85f),
            new Vector2(0.2f, 0.9f),
            new Vector2(0.4f, 0.98f),
            new Vector2(0.5f, 1.0f),
    };


    /**
     * Frame sets by index: 0 running, 1 flat shot, 2 raised shot, 3 death explosion, and the last
     * one exhaust; frame_cols and frame_rows give each sheet's grid at the same index.
     */
    String[] sprite_names = {"driving_tank1_running", "driving_tank1_shooting0",
            "driving_tank1_shooting30", "ground_explosion1", "bullet_exhaust"};
    /**
     * Whenever update changes these flags, it sets one of running, firing and dying true and the
     * other two false; once dying is true, aiming and patrolling stop.
     */
    public Map<String, Boolean> state = new HashMap<>();

    int[] frame_cols = {2, 1, 1, 5, 5};
    int[] frame_rows = {1, 1, 1, 3, 1};
    float frame_interval = 0.07f;

    /**
     * Seconds of aiming that must pass between shots.
     */
    float shoot_interval = 0.6f;

    float exhaust_interval = 0.03f;

    //***********************BULLET********************
    String fired_bullet_texture_name = "final_crashing";

    float left_border;
    float right_border;
    public boolean can_shoot;
    public boolean go_left;

    /**
     * borders.x and borders.y are the patrol distances to the left and to the right of the spawn
     * x.
     */
    public DrivingTank1(Vector2 pos, Vector2 sprite_size, Vector2 borders) {
        super(pos, sprite_size);

        set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);

        set_armor(20);
        coins = 20;

        bul_armor = 1;
        bul_damage = 3;

        shoot_sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/DrivingTank1/shoot.mp3"));
        explos_sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/DrivingTank1/die.mp3"));

        this.sprite_size = sprite_size;
        ID = Level.get_ID();
        init(ID, "enemy", (short) 3);

        index = 0;

        state.put("running", true);
        state.put("firing", false);
        state.put("dying", false);


        // Scales both offset tables from fractions to world units, so 0.5 with a sprite width of 2
        // becomes 1.0; both tables have five entries, so one loop covers them.
        for (int i = 0; i < bullet_positions.length; i++) {
            bullet_positions[i].x *= sprite_size.x;
            bullet_positions[i].y *= sprite_size.y;

            exhaust_positions[i].x *= sprite_size.x;
            exhaust_positions[i].y *= sprite_size.y;

        }
        bullet_pos = new Vector2(bullet_positions[0].x, bullet_positions[0].y);
        exhaust_pos = new Vector2(exhaust_positions[0].x, exhaust_positions[0].y);


        current_frames = frames.get(sprite_names[0]);
        FRAME_COLS = frame_cols[0];
        FRAME_ROWS = frame_rows[0];


        // The borders become absolute x values fixed at spawn; for example, a spawn at x 10 with
        // borders (3, 4) patrols from 7 to 14.
        left_border = body.getPosition().x - borders.x;
        right_border = body.getPosition().x + borders.y;

        // The exhaust sprite is a square one fifth of the tank's width.
        exhaust_sprite.setSize(sprite_size.x / 5, sprite_size.x / 5);
        exhaust_frames = frames.get(sprite_names[sprite_names.length - 1]);
        exhaust_cols = frame_cols[sprite_names.length - 1];
        exhaust_rows = frame_rows[sprite_names.length - 1];
        exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);

        // Running update once here sets the viewport flag and the pose before the first draw.
        update(0);
    }

    @Override
    public void update(float delta) {


        super.update(delta);

        // Acts only while the body lies between 0.8 viewport widths left and 0.7 right of the
        // camera center; with the camera at x 10 and width 8, that is 3.6 to 15.6. Outside that
        // range the tank keeps whatever velocity it had and its animation pauses.
        if (body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth * 0.8f &&
                body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth * 0.7f) {
            is_on_viewport = true;
            if (!state.get("dying")) {

                // start_armor / 5 is integer division: with 20 it is 4, so dying starts at armor
                // 3.
                if (armor < start_armor / 5) {
                    state.put("dying", true);
                    state.put("running", false);
                    state.put("firing", false);
                    // The explosion frames are drawn square, so the height is set to the current
                    // width.
                    sprite.setSize(
                            sprite.getWidth(),
                            sprite.getWidth());

                    FRAME_COLS = frame_cols[3];
                    FRAME_ROWS = frame_rows[3];
                    current_frames = frames.get(sprite_names[3]);
                    index = 0;
                    explos_sound.play();
                } else {

                    Vector2 apos = Level.plane.body.getWorldCenter();
                    Vector2 pos = body.getWorldCenter();

                    // Engages only when the plane is within three quarters of a viewport width
                    // horizontally, whatever its height.
                    if (Math.abs(apos.x - pos.x) < Level.camera.viewportWidth * 0.75f) {


                        state.put("dying", false);
                        state.put("running", false);
                        state.put("firing", true);


                        float a = apos.x - pos.x;
                        float b = apos.y - pos.y;

                        // Avoids dividing by zero; with the plane directly overhead, 0.001 gives
                        // an angle near 90°, which falls into the patrol branch below.
                        if (a == 0) {
                            a = 0.001f;
                        }

                        float angle = (float) Math.atan(b / a);

                        // Negating for a target on the left makes angle the elevation on either
                        // side; dx = -3 and dy = 3 gives atan(-1) = -45°, negated to 45°.
                        if (a >= 0) {
                            face_to_left = false;
                        } else {
                            angle *= -1;
                            face_to_left = true;
                        }
                        this.angle = angle;
                        angle = (float) (this.angle / Math.PI * 180);

                        can_shoot = false;

                        int position_index = -1;

                        // Below 15° (which includes targets lower than the tank) uses the flat
                        // pose, 15° up to 40° the raised pose, and steeper targets get no shot
                        // while the tank keeps patrolling.
                        if (angle < 15) {
                            current_frames = frames.get(sprite_names[1]);
                            this.angle = 0;
                            FRAME_COLS = frame_cols[1];
                            FRAME_ROWS = frame_rows[1];
                            can_shoot = true;
                            position_index = 0;
                        } else if (angle < 40 && angle >= 15) {
                            current_frames = frames.get(sprite_names[2]);
                            this.angle = 0.4839798f;
                            FRAME_COLS = frame_cols[2];
                            FRAME_ROWS = frame_rows[2];
                            can_shoot = true;
                            position_index = 1;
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
                        if (position_index != -1) {
                            // draw flips the art when facing right, so the offsets are mirrored
                            // across the sprite width; with width 2, an x offset of 0.02 puts the
                            // tip at 1.98.
                            if (!face_to_left) {
                                bullet_pos.x = (sprite_size.x - bullet_positions[position_index].x);
                                bullet_pos.y = (bullet_positions[position_index].y);
                                exhaust_pos.x = (sprite_size.x - exhaust_positions[position_index].x);
                                exhaust_pos.y = (exhaust_positions[position_index].y);

                            } else {
                                bullet_pos.x = (bullet_positions[position_index].x);
                                bullet_pos.y = (bullet_positions[position_index].y);

                                exhaust_pos.x = (exhaust_positions[position_index].x);
                                exhaust_pos.y = (exhaust_positions[position_index].y);
                            }

                            // For a target on the left, the barrel angle is reflected about the
                            // vertical, so 0 becomes π and this.angle points the way the tank
                            // faces.
                            if (a <= 0) {
                                this.angle = (float) (Math.PI / 2 + (Math.PI / 2 - this.angle));
                            }

                            // shoot_time only grows while a firing pose is held, and it keeps its
                            // value while the tank patrols.
                            if (shoot_time > shoot_interval) {
                                shoot_time = 0;
                                if (state.get("firing") && can_shoot) {
                                    // Centers the exhaust sprite on the barrel tip before shoot
                                    // sets need_exhaust, so draw_exhaust starts at the right spot.
                                    exhaust_sprite.setPosition(
                                            sprite.getX() + exhaust_pos.x - exhaust_sprite.getWidth() / 2,
                                            sprite.getY() + exhaust_pos.y - exhaust_sprite.getHeight() / 2
                                    );

                                    shoot();
                                }
                            } else {
                                shoot_time += delta;
                            }
                        }


                    } else {
                        set_velocity();
                        current_frames = frames.get(sprite_names[0]);
                        // This is the angle field, because the local angle only exists in the
                        // aiming branch above.
                        angle = 0;
                        FRAME_COLS = frame_cols[0];
                        FRAME_ROWS = frame_rows[0];

                        state.put("dying", false);
                        state.put("running", true);
                        state.put("firing", false);
                    }

                }
            }
            // Frame timing reads the graphics frame delta, while shooting counts with the delta
            // argument.
            state_time += Gdx.graphics.getDeltaTime();

            if (state_time > frame_interval) {
                index++;
                state_time = 0;
            }

            // The wrap check comes after the pose switch, so a too-large index is pulled back when
            // a pose with fewer frames is chosen: index 1 under the one-frame flat pose becomes 0.
            // When dying, wrapping past the 5x3 explosion ends the tank.
            if (index > FRAME_COLS * FRAME_ROWS - 1) {
                if (state.get("dying")) {
                    is_exists = false;
                }
                index = 0;
            }
            if (state.get("dying")) {


            }


        } else {
            is_on_viewport = false;
        }


    }

    /**
     * Mirrors the sprite horizontally when facing right; current_frames and index come from
     * update.
     */
    @Override
    public void draw(SpriteBatch batch) {
        if (is_exists) {

            if (!face_to_left) {
                sprite.setScale(-1f,1);
            }else{
                sprite.setScale(1f,1);
            }
            sprite.setRegion(current_frames[index]);
            sprite.draw(batch);
        }

    }
/**
 * Plays the exhaust sheet once per shot: every exhaust_interval it shows the next frame, and after
 * the fifth it resets, clears need_exhaust and returns without drawing.
 */
public  void draw_exhaust(SpriteBatch batch){

    if(need_exhaust){

        if (exhaust_time>exhaust_interval){
            exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
            exhaust_index++;
            if (exhaust_index > exhaust_cols * exhaust_rows - 1) {
                exhaust_index = 0;
                need_exhaust = false;
                return;
            }
            exhaust_time=0;
        }else{
            exhaust_time+=Gdx.graphics.getDeltaTime();
        }

        exhaust_sprite.draw(batch);
    }
}

    /**
     * Sets every flag false, dying included.
     */
    public void clear_state() {
        for (String s : state.keySet()) {
            state.put(s, false);
        }
    }

    /**
     * Only fires while the plane exists.
     */
    public void shoot() {

        if (Level.plane.is_exists) {
            need_exhaust = true;

            Random r = new Random();

            // Builds a random Integer key from three random ints; int multiplication wraps on
            // overflow, so the key can be any int.
            Integer ID = r.nextInt() * 1007000 + r.nextInt() * 1000 + r.nextInt() * 100;


            // Code 4 gives the bullet category 4 in group 1, plus gravity compensation; armor and
            // damage come from bul_armor and bul_damage, and 11 is passed to get_bullet_velocity.
            Level.tank_bullets.put(ID, new Bullet(
                    get_bullet_pos(),
                    bullet_angle,
                    get_bullet_velocity(11),
                    bullet_size,
                    new Vector2(bul_armor, bul_damage),
                    bullet_texture,
                    fired_bullet_texture_name,
                    ID, 1, 1, (short) 4));


            shoot_sound.play();
        }
    }

    /**
     * Bounces between the borders: below left_border the tank turns right, at or past right_border
     * it turns left, and in between it keeps its direction. With borders 2 and 8, x 1.9 gives a
     * velocity of (1.2, 0); the vertical speed is zeroed on every call.
     */
    public void set_velocity() {
        float x = body.getPosition().x;
        if (x < left_border) {
            go_left = false;
        }
        if (x >= right_border) {
            go_left = true;
        }
        float V;
        if (go_left) {
            V = -1.2f;
            face_to_left = true;
        } else {
            V = 1.2f;
            face_to_left = false;
        }

        body.setLinearVelocity(V, 0);
    }
}
