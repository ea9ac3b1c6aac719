/*
 * Runs an enemy helicopter. While on screen it bobs vertically between y_bot and y_top, turns to
 * face Level.plane, and fires horizontal missiles into Level.tank_bullets when the plane is within
 * a quarter of the camera height vertically. Damage moves it through three states in the state
 * map: flying, then crashing at one fifth of start_armor or less, then explosion at zero. Unlike
 * the tower, update both picks the sheet and advances index, while draw only shows
 * current_frames[index]. The end of the explosion strip clears is_exists, and shoot starts the
 * exhaust puff that draw_exhaust plays.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/*

    State       index   Frames
    flying      0       2
    crashing    1       1
    explosion   2       9
    shooting    3       5

*/

public class AvgHeli extends Vehicle {

    /**
     * Hull outline as fractions of the sprite size.
     */
    Vector2[]   vertices = {new Vector2(0.2f, 0), new Vector2(0.2f, 0.8f),
                            new Vector2(0.8f, 0.8f), new Vector2(0.8f, 0)};

    /**
     * A single muzzle offset for a left-facing sprite, scaled to sprite units in the constructor;
     * update always uses index 0.
     */
    Vector2[]   bullet_positions = {new Vector2(0.5f, 0.3f)};
    Vector2[]   exhaust_positions = {new Vector2(0.5f, 0.3f)};

    public String bullet_texture = "missile_bullet";

    /**
     * During crashing, index 1 shows only the first frame of the explosion sheet, because
     * frame_cols[1] and frame_rows[1] make it a one-frame strip; the last entry is taken as the
     * exhaust.
     */
    String[]    sprite_names = {"avg_heli_flying", // 0
                                "air_explosion2",  // 1
                                "air_explosion2",  // 2
                                "bullet_exhaust"};  // 3


    public Map<String, Boolean> state = new HashMap<String, Boolean>();

    int         damage = 50;

    int[]       frame_cols = {2, 1, 9, 5};
    int[]       frame_rows = {1, 1, 1, 1};

    /**
     * Vertical speed in world units per second that set_ascensional_power applies upward or
     * downward.
     */
    float       vert_velocity = 1.1f;

    /**
     * When false, shoot returns without firing.
     */
    boolean     can_shoot = true;
    boolean     face_to_left = true;
    boolean     go_up = true;

    String      fired_bullet_texture_name = "fired_bullet_texture";

    /**
     * Bounds of the vertical bob, set once in the constructor.
     */
    float       y_bot, y_top;

    public AvgHeli(Vector2 pos, Vector2 sprite_size) {
        super(pos, sprite_size);

        // Set before set_data, which receives it.
        bullet_size = new Vector2(0.723f, 0.223f);

        frame_interval = 0.1f;
        shoot_interval = 0.5f;
        exhaust_interval = 0.01f;

        set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);

        explos_sound = Gdx.audio
                .newSound(Gdx.files.internal("data/sounds/AvgHeli/die.mp3"));

        set_armor(34);
        bul_armor = 1;
        bul_damage = 3;
        coins = 50;

        this.pos = pos;
        this.sprite_size = sprite_size;

        ID = Level.get_ID();
        init(ID, "enemy", (short) 3);
        index = 0;

        state.put("flying", true);
        state.put("crashing", false);
        state.put("explosion", false);


        for (int i = 0; i < bullet_positions.length; i++){
            bullet_positions[i].x *= sprite_size.x;
            bullet_positions[i].y *= sprite_size.y;
            exhaust_positions[i].x *= sprite_size.x;
            exhaust_positions[i].y *= sprite_size.y;
        }

        bullet_pos = new Vector2(bullet_positions[0]);
        exhaust_pos = new Vector2(exhaust_positions[0].x, exhaust_positions[0].y);
        // The exhaust puff is square, a quarter of the sprite width on each side.
        exhaust_sprite.setSize(sprite_size.x / 4, sprite_size.x / 4);
        exhaust_frames = frames.get(sprite_names[sprite_names.length - 1]);
        exhaust_cols = frame_cols[sprite_names.length - 1];
        exhaust_rows = frame_rows[sprite_names.length - 1];
        exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);

        FRAME_COLS = frame_cols[0];
        FRAME_ROWS = frame_rows[0];
        current_frames = frames.get(sprite_names[0]);
        index = 0;

        // Outside survival mode the lower bound is (pos.y + 2 height units) * 1.3; for pos.y = 1
        // and height_unit = 1 that is 3.9. In survival mode it is one height unit above the spawn
        // point.
        if (!Level.survival_mode)
            y_bot = get_y_bot(pos.x) * 1.3f;
        else
            y_bot = this.pos.y + Level.height_unit;

        // The upper bound sits 1.3 sprite heights below the camera height.
        y_top = Level.cam_height - sprite_size.y * 1.3f;

        update(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (body.getPosition().x >
                Level.camera.position.x - Level.camera.viewportWidth / 2 - sprite_size.x
                && body.getPosition().x < Level.camera.position.x +
                Level.camera.viewportWidth / 2) {

            is_on_viewport = true;

            // While exploding, movement, aiming and firing stop, but the frame advance below keeps
            // running to finish the strip.
            if (!state.get("explosion")) {

                set_ascensional_power();

                Vector2 apos = Level.plane.body.getWorldCenter();
                Vector2 pos = body.getWorldCenter();

                // The heli only faces left or right: angle becomes 0 or PI and feeds
                // get_bullet_velocity, while bullet_angle takes the other of the two values.
                float a = apos.x - pos.x;
                if (a >= 0f) {
                    face_to_left = false;
                    angle = 0;
                    bullet_angle = (float)Math.PI;
                }
                else {
                    angle *= -1;
                    face_to_left = true;
                    angle = (float)Math.PI;
                    bullet_angle = 0;
                }

                int position_index = 0;

                // Same mirroring as the sprite: facing right flips the drawing, so the offset is
                // measured from the right edge.
                if (!face_to_left) {
                    bullet_pos.x = sprite_size.x -
                            bullet_positions[position_index].x;
                    bullet_pos.y = bullet_positions[position_index].y;
                    exhaust_pos.x = sprite_size.x -
                            exhaust_positions[position_index].x;
                    exhaust_pos.y = exhaust_positions[position_index].y;
                } else {
                    bullet_pos.x = bullet_positions[position_index].x;
                    bullet_pos.y = bullet_positions[position_index].y;
                    exhaust_pos.x = exhaust_positions[position_index].x;
                    exhaust_pos.y = exhaust_positions[position_index].y;
                }

                // The timer resets even when the vertical check below fails, so a missed chance
                // waits a full shoot_interval again.
                if (shoot_time > shoot_interval) {
                    shoot_time = 0;

                    // Fires only while flying and when the two bodies are less than a quarter of
                    // the camera height apart vertically; a crashing heli keeps timing but never
                    // shoots.
                    if (Math.abs(body.getPosition().y -
                            Level.plane.body.getPosition().y) <
                                Level.cam_height * 0.25f &&
                            state.get("flying")) {
                        exhaust_sprite.setPosition(sprite.getX() + exhaust_pos.x -
                                        exhaust_sprite.getWidth() / 2,
                                sprite.getY() + exhaust_pos.y -
                                        exhaust_sprite.getHeight() / 2);
                        shoot();
                    }
                } else {
                    shoot_time += delta;
                }

                // The state is updated after the shot, so the flying flag from the previous call
                // still decides this call's shot.
                if (armor > start_armor / 5) {
                    state.put("flying", true);
                    state.put("explosion", false);
                } else if (armor <= start_armor / 5 && armor > 0) {
                    // The flag check makes the sheet switch happen once, so index is not reset on
                    // every call.
                    if (!state.get("crashing")) {
                        state.put("crashing", true);
                        state.put("flying", false);
                        state.put("explosion", false);

                        FRAME_COLS = frame_cols[1];
                        FRAME_ROWS = frame_rows[1];
                        current_frames = frames.get(sprite_names[1]);
                        index = 0;
                    }
                } else {
                    if (!state.get("explosion")) {
                        state.put("explosion", true);
                        state.put("flying", false);
                        state.put("crashing", false);
                        FRAME_COLS = frame_cols[2];
                        FRAME_ROWS = frame_rows[2];
                        current_frames = frames.get(sprite_names[2]);
                        index = 0;
                        explos_sound.play();
                    }
                }

            }

            // Frame timing uses the real frame time from Gdx.graphics, not delta. When the last
            // frame passes, the strip restarts, or during an explosion is_exists is cleared.
            state_time += Gdx.graphics.getDeltaTime();

            // Frame slide
            if (index >= 0 && state_time > frame_interval) {
                index += 1;
                state_time = 0;
            }

            if (index > FRAME_COLS * FRAME_ROWS - 1) {
                if (state.get("explosion"))
                    is_exists = false;

                index = 0;
            }

        } else {
            is_on_viewport = false;
        }
    }

    /**
     * Only mirrors and draws; frame selection happens in update, so draw relies on update having
     * run since the sheet last changed.
     */
    @Override
    public void draw(SpriteBatch batch) {
        if (!is_exists) return;

        if (!face_to_left)
            sprite.setScale(-1, 1);
        else
            sprite.setScale(1, 1);

        sprite.setRegion(current_frames[index]);

        sprite.draw(batch);
    }

    /**
     * Plays the five exhaust frames once per shot at exhaust_interval each, then clears
     * need_exhaust.
     */
    public void draw_exhaust(SpriteBatch batch) {

        if (!need_exhaust) return;

        if (exhaust_time > exhaust_interval){
            exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
            exhaust_index++;

            if (exhaust_index > exhaust_cols * exhaust_rows - 1){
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

    /**
     * Sets every key already in the map to false, without adding or removing keys.
     */
    public void clear_state(){
        for(String s: state.keySet()){
            state.put(s, false);
        }
    }

    /**
     * Skips firing when the plane no longer exists or can_shoot is false. The key is built from
     * three random ints whose products wrap on overflow.
     */
    public void shoot(){
        if (!Level.plane.is_exists || !can_shoot) return;
        need_exhaust = true;
        Random r = new Random();
        Integer ID = r.nextInt()*1007000 + r.nextInt()*1000 + r.nextInt()*100;
        Level.tank_bullets.put(ID, new Bullet(get_bullet_pos(), bullet_angle,
                get_bullet_velocity(11f),
                bullet_size, new Vector2(bul_armor, bul_damage),
                bullet_texture, fired_bullet_texture_name,
                ID, 2, 1, (short) 4));
    }

    /**
     * Splits speed by the facing angle: with speed 11, angle 0 gives (11, 0) and angle PI gives
     * (-11, about 0).
     */
    @Override
    public Vector2 get_bullet_velocity(float speed){
        return new Vector2((float)(speed * Math.cos(angle)),
                (float)(speed * Math.sin(angle)));
    }

    /**
     * Bobs with hysteresis: go_up turns false above y_top and true at or below y_bot, and between
     * them the previous direction holds. Each call also zeroes horizontal velocity and spin.
     */
    public void set_ascensional_power(){

        float y = body.getPosition().y;

        if (y > y_top) go_up = false;
        if (y <= y_bot) go_up = true;

        float velocity;

        if (go_up) velocity = vert_velocity;
        else velocity = -vert_velocity;

        body.setLinearVelocity(0, velocity);
        body.setAngularVelocity(0);
    }

    /**
     * Ignores x; the bound is two height units above the stored spawn position.
     */
    public float get_y_bot(float x){
        return pos.y + Level.height_unit * 2;
    }
}
