/*
 * Runs a stationary enemy gun. While its body lies within the camera's horizontal span, it aims at
 * Level.plane, picks one of two barrel poses and adds a bullet to Level.tank_bullets each time
 * shoot_time passes shoot_interval. The constructor scales the fractional muzzle offsets to sprite
 * units and then calls update(0), so the offsets are ready before the first aim. update writes the
 * state map, current_frames, FRAME_COLS/FRAME_ROWS and index; draw reads them and hides the tower
 * once the explosion strip has played. shoot also starts the exhaust puff that draw_exhaust plays
 * once.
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
    alive       0       1
    alive       1       1
    explosion   2       9
    shooting    3       5

*/

public class ArtilleryTower extends Vehicle {

    /**
     * Hull outline as fractions of the sprite size, handed to set_data together with the frame
     * tables.
     */
    Vector2[]   vertices = {new Vector2(0.2f, 0), new Vector2(0.1f, 0.1f),
                            new Vector2(0.2f, 0.6f), new Vector2(0.8f, 0.6f),
                            new Vector2(0.9f, 0.1f), new Vector2(0.8f, 0)};

    public Vector2   bullet_size = new Vector2(0.2f, 0.2f);

    /**
     * Muzzle offsets as fractions of the sprite, measured for a left-facing sprite; the aiming
     * code in update only reaches indexes 0 and 1.
     */
    Vector2[]   bullet_positions =
                            {new Vector2(0.01f, 0.6f),
                                new Vector2(0.1f, 0.95f), new Vector2(0.2f, 0.8f),
                                new Vector2(0.35f, 0.9f), new Vector2(0.5f, 1)};

    /**
     * Must have at least as many entries as bullet_positions, because the constructor loop scales
     * both arrays with the same index.
     */
    Vector2[]   exhaust_positions =
            {new Vector2(0.01f, 0.6f),
                    new Vector2(0.1f, 0.95f), new Vector2(0.2f, 0.8f),
                    new Vector2(0.35f, 0.9f), new Vector2(0.5f, 1)};

    /**
     * Indexes line up with frame_cols and frame_rows; the last entry is taken as the exhaust
     * animation, so it has to stay last.
     */
    String[]    sprite_names = {"art_tower1_shooting0", "art_tower1_shooting30",
                                "air_explosion2", "bullet_exhaust"};

    public Map<String, Boolean> state = new HashMap<String, Boolean>();

    /**
     * Column counts per sprite sheet: index 2 gives the 9-frame explosion, and index 3 gives the
     * 5-frame exhaust.
     */
    int[]       frame_cols = {1, 1, 9, 5};
    int[]       frame_rows = {1, 1, 1, 1};

    float       frame_interval = 0.1f;
    /**
     * Seconds that shoot_time must exceed before the next shot; shoot_time grows only on calls
     * that do not fire.
     */
    float       shoot_interval = 0.515f;
    float       exhaust_interval = 0.05f;

    float       bullet_angle = 0;

    String      fired_bullet_texture_name = "fired_bullet_texture";

    float       shoot_time;
    float       exhaust_time;

    public Vector2   pos;

    public Vector2   sprite_size;

    public ArtilleryTower(Vector2 pos, Vector2 sprite_size) {
        super(pos, sprite_size);

        set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
        set_armor(20);
        bul_damage = 2;
        coins = 12;

        this.sprite_size = sprite_size;

        ID = Level.get_ID();
        init(ID, "enemy", (short) 3);
        index = 0;

        state.put("alive", true);
        state.put("crashing", false);
        state.put("explosion", false);

        explos_sound = Gdx.audio
                .newSound(Gdx.files.internal("data/sounds/ArtilleryTower/die.mp3"));

        // Turns the fractional offsets into sprite units in place; for a sprite 2 wide and 1 high,
        // (0.1, 0.95) becomes (0.2, 0.95). The arrays are built per instance, so each tower scales
        // its own entries.
        for (int i = 0; i < bullet_positions.length; i++){
            bullet_positions[i].x *= sprite_size.x;
            bullet_positions[i].y *= sprite_size.y;
            exhaust_positions[i].x *= sprite_size.x;
            exhaust_positions[i].y *= sprite_size.y;
        }

        // Copies the first offset, so later writes to bullet_pos in update leave the table entry
        // unchanged.
        bullet_pos = new Vector2(bullet_positions[0]);
        exhaust_pos = new Vector2(exhaust_positions[0].x,
                exhaust_positions[0].y);
        // The exhaust puff is one fifth of the sprite in each dimension, and its frames come from
        // the last sprite sheet.
        exhaust_sprite.setSize(sprite_size.x/5, sprite_size.y/5);
        exhaust_frames = frames.get(sprite_names[sprite_names.length - 1]);
        exhaust_cols = frame_cols[sprite_names.length - 1];
        exhaust_rows = frame_rows[sprite_names.length - 1];
        exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);

        // Runs one zero-length update so the pose, frames and muzzle position are set before the
        // first draw.
        update(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The body counts as on screen from one sprite width left of the camera's left edge up to
        // its right edge; outside that span the tower neither aims nor fires.
        if (body.getPosition().x >
                Level.camera.position.x - Level.camera.viewportWidth / 2 - sprite_size.x
                && body.getPosition().x <
                Level.camera.position.x + Level.camera.viewportWidth / 2){
            is_on_viewport = true;
            // Once the tower is exploding, update does nothing more and draw finishes the strip;
            // this early return also keeps explos_sound from playing again.
            if (state.get("explosion")) return;

            // Armor of exactly 0 still counts as alive; only a negative value switches to the
            // explosion sheet.
            if (armor >= 0){
                state.put("alive", true);
                state.put("crashing", false);
                state.put("explosion", false);
            }
            else {
                state.put("explosion", true);
                state.put("alive", false);
                state.put("crashing", false);
                FRAME_COLS = frame_cols[2];
                FRAME_ROWS = frame_rows[2];
                current_frames = frames.get(sprite_names[2]);
                index = 0;
                explos_sound.play();
            }

            if (!state.get("alive")) return;

            Vector2 apos = Level.plane.body.getWorldCenter();
            Vector2 pos = body.getWorldCenter();

            // Aiming happens only while the plane is closer than 0.8 viewport widths horizontally;
            // otherwise the barrel rests level on pose 0 and no shot is timed.
            if (Math.abs(apos.x - pos.x) < Level.camera.viewportWidth * 0.8f){

            } else {
                current_frames = frames.get(sprite_names[0]);
                angle = 0;

                FRAME_COLS = frame_cols[0];
                FRAME_ROWS = frame_rows[0];
                return;
            }

            float dx = apos.x - pos.x;
            float dy = apos.y - pos.y;

            // Guards the division below; a plane straight above is then treated as slightly to the
            // right.
            if (dx == 0) dx = (float)Math.PI/2;

            float angle = (float)Math.atan(dy/dx);

            // Negating the angle for a plane on the left turns it into an elevation above the
            // horizon on either side: dx = -3 and dy = 3 give atan(-1) = -45 degrees, which
            // becomes +45.
            if (dx >= 0) face_to_left = false;
            else {
                angle *= -1;
                face_to_left = true;
            }

            this.angle = angle;

            angle = (float)(angle/Math.PI*180);

            // Pose by elevation in degrees: below 15 uses pose 0 at angle 0, and this includes any
            // negative value for a plane below the tower; from 15 up to 50 uses pose 1 at PI/6; at
            // 50 or more the method returns without firing. Example: dx = 4 and dy = 1 give about
            // 14 degrees, so pose 0 is used.
            int position_index = -1;

            if (angle < 15){

                current_frames = frames.get(sprite_names[0]);
                this.angle = 0;

                FRAME_COLS = frame_cols[0];
                FRAME_ROWS = frame_rows[0];
                position_index = 0;

            } else if (angle < 50 && angle >= 15) {

                current_frames = frames.get(sprite_names[1]);
                this.angle = (float)(Math.PI/6);

                FRAME_COLS = frame_cols[1];
                FRAME_ROWS = frame_rows[1];
                position_index = 1;

            } else {
                return;
            }

            if (position_index == -1) return;

            // draw mirrors the sprite with scale -1 when it faces right, so the left-facing
            // offsets are reflected across the sprite width to match.
            if (!face_to_left){
                bullet_pos.x = sprite_size.x - bullet_positions[position_index].x;
                bullet_pos.y = bullet_positions[position_index].y;
                exhaust_pos.x = sprite_size.x -
                        exhaust_positions[position_index].x;
                exhaust_pos.y = exhaust_positions[position_index].y;
            }
            else {
                bullet_pos.x = bullet_positions[position_index].x;
                bullet_pos.y = bullet_positions[position_index].y;
                exhaust_pos.x = exhaust_positions[position_index].x;
                exhaust_pos.y = exhaust_positions[position_index].y;
            }

            // For a target on the left the firing angle is reflected about the vertical: pose 1 at
            // PI/6 becomes PI - PI/6 = 5PI/6 (150 degrees), and pose 0 becomes PI.
            if (dx <= 0) this.angle = (float)(Math.PI/2+(Math.PI/2-this.angle));

            if (shoot_time > shoot_interval){
                shoot_time = 0;

                if (!state.get("alive")) return;

                // Centres the exhaust puff on the muzzle, since setPosition places the sprite by
                // its lower-left corner.
                exhaust_sprite.setPosition(sprite.getX() + exhaust_pos.x -
                                exhaust_sprite.getWidth() / 2,
                        sprite.getY() + exhaust_pos.y -
                                exhaust_sprite.getHeight() / 2);
                shoot();
            } else {
                shoot_time += delta;
            }
        } else {
            is_on_viewport = false;
        }
    }

    /**
     * Advances the animation by real frame time rather than update's delta. index steps once
     * state_time passes frame_interval. Stepping past the last frame restarts the strip, or during
     * an explosion removes the tower; the 9-frame explosion at 0.1 s per step is hidden after
     * about 0.9 s.
     */
    @Override
    public void draw(SpriteBatch batch) {
        if (!is_exists) return;

        if (!face_to_left)
            sprite.setScale(-1, 1);
        else
            sprite.setScale(1, 1);

        state_time += Gdx.graphics.getDeltaTime();

        // Frame slide

        if (state_time > frame_interval){
            index += 1;
            state_time = 0;
        }

        if (index > FRAME_COLS * FRAME_ROWS - 1){
            if (state.get("explosion"))
                is_exists = false;

            index = 0;
        }

        sprite.setRegion(current_frames[index]);
        sprite.draw(batch);
    }

    /**
     * Plays the exhaust strip once per shot, one frame every exhaust_interval; after the fifth
     * frame it clears need_exhaust and draws nothing until shoot sets the flag again.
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
     * The bullet key comes from three random ints whose products wrap on overflow, and Map.put
     * replaces any entry already stored under that key. bullet_angle stays 0 for this tower, and
     * the speed passed is 11.
     */
    public void shoot(){
        need_exhaust = true;
        Random r = new Random();
        Integer ID = r.nextInt()*1007000 + r.nextInt()*1000 + r.nextInt()*100;
        Level.tank_bullets.put(ID, new Bullet(get_bullet_pos(), bullet_angle,
                get_bullet_velocity(11f),
                bullet_size, new Vector2(bul_armor, bul_damage),
                bullet_texture, fired_bullet_texture_name,
                ID, 1, 1, (short) 4));
    }

}
