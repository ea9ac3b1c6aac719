/*
 * Drives an enemy aircraft that flies right at a constant speed, holds its altitude against
 * gravity and drops bombs into Level.tank_bullets on a timer while the player's plane exists.
 * update moves it, fires and watches armor; once armor falls to a fifth of start_armor it switches
 * to the explosion sprite sheet, and draw removes it after that sheet plays through once. The
 * state map records which phase it is in. The frame fields that update and draw share
 * (current_frames, FRAME_COLS, FRAME_ROWS, index) decide which frame is shown. It also stops
 * existing when it passes right of the camera view or rises above Level.cam_height.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SupportAircraft extends Vehicle {

    public Vector2 pos;
    float shoot_time;

    //polygon shape as the model to create fixture
    Vector2[] vertices = {
            new Vector2(0.1f, 0.6f),new Vector2(0.5f, 0.7f),new Vector2(0.5f, 0.8f),new Vector2(0.6f, 0.8f),new Vector2(0.6f, 0.7f),new Vector2(0.9f, 0.5f),new Vector2(0.9f, 0.5f),new Vector2(0.1f, 0.5f)
    };
    public Vector2 bullet_size = new Vector2(0.923f,0.423f);
    /**
     * Gun and bomb-bay offsets as fractions of the sprite size; the constructor scales them in
     * place, so a size of (4, 2) turns (0.5, 0.2) into (2, 0.4).
     */
    Vector2[] bullet_positions = {new Vector2(0.9f, 0.5f),new Vector2(0.5f, 0.2f)};
    public String bomb_bullet_texture = "bomb";
    String[] sprite_names = {
            "support_aircraft","air_explosion2"
    };
    //map used to track current state of the enemy
    public  Map<String, Boolean> state = new HashMap<String, Boolean>();
    /**
     * Frame grid for each entry of sprite_names, matched by index: the flying sheet is one frame
     * and the explosion has nine, which at frame_interval 0.1 play in about 0.9 seconds.
     */
    int[] frame_cols = {1, 9};
    int[] frame_rows = {1, 1};
    float frame_interval = 0.1f;
    float shoot_interval = 0.5f ;
    float bullet_angle = (float) Math.PI;

    boolean can_shoot = true;
    boolean face_to_left = true;
    int bul_armor = 85,bul_damage = 185;

    String fired_bullet_texture_name = "air_explosion1",fired_bullet_texture_name2 = "air_explosion1";
    public Vector2 sprite_size;
    public SupportAircraft(Vector2 pos, Vector2 sprite_size) {
        super(pos, sprite_size);
        set_data(bullet_size,vertices,sprite_names,frame_cols,frame_rows);
        //set how much HP support_aircraft have
        set_armor(23454523);
        coins = 25;
        this.sprite_size = sprite_size;
        ID = Level.get_ID();
        init(ID,"enemy",(short)3);
        index = 0;
        //default state
        state.put("flying",true);
        state.put("crashing",false);
        state.put("explosion",false);
        //resize bullet position in the gun section
        for (int i = 0 ; i < bullet_positions.length;i++){
            bullet_positions[i].x = sprite_size.x * bullet_positions[i].x;
            bullet_positions[i].y = sprite_size.y * bullet_positions[i].y;
        }
        bullet_pos = bullet_positions[0];
        FRAME_COLS = frame_cols[0]; FRAME_ROWS = frame_rows[0];
        current_frames = frames.get( sprite_names[0]);
        index = 0;
        // One update with zero delta applies the exit and armor checks before the first draw.
        update(0);
    }



    @Override
    public void update(float delta) {
        if(is_exists) {
            killed_by_heli = false;
            is_on_viewport = true;
            // Leaves the level once it is more than viewportWidth / 1.52 right of the camera
            // centre or higher than Level.cam_height; with a view 15 wide centred at 40, that
            // limit is about 49.9.
            if( body.getPosition().x > (Level.camera.position.x + Level.camera.viewportWidth / 1.52 ) || body.getPosition().y > Level.cam_height) {
                is_exists = false;
            }else{
                if (!state.get("explosion")){
                    set_ascensional_power();
                    // shoot_time sums frame deltas until it passes shoot_interval, so with 0.5 a
                    // volley comes about twice a second.
                    if(shoot_time>shoot_interval){
                        shoot(0);
                        shoot(1);
                        shoot_time = 0;
                    }else{
                        shoot_time+=delta;
                    }
                    // Above a fifth of start_armor it keeps flying; the first update at or below
                    // that starts the explosion sheet from frame 0, and the outer check then skips
                    // movement and shooting for good.
                    if (armor > start_armor/5) {
                        state.put("flying",true);
                        state.put("explosion",false);
                    } else if(!state.get("explosion")){
                        state.put("explosion", true);
                        state.put("flying",false);
                        state.put("crashing",false);
                        FRAME_COLS = frame_cols[1];
                        FRAME_ROWS = frame_rows[1];
                        current_frames = frames.get( sprite_names[1]);
                        index = 0;
                    }
                }

            }
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        if(is_exists) {
            //set the sprite orientation as its running on the horizontal way
            if(!face_to_left )
                sprite.setScale(-1,1);
            else
                sprite.setScale(1,1);
            //calculate the current frame which should draw
            sprite.setRegion(current_frames[index]);
            sprite.draw(batch);
            state_time += Gdx.graphics.getDeltaTime();
            if (index >= 0) {
                if (state_time > frame_interval) {
                    index++;
                    state_time = 0;
                }

            }
            // The frame is drawn before index advances, so this wrap keeps index inside
            // current_frames for the next call; a finished explosion sheet ends the aircraft
            // instead of looping.
            if (index > FRAME_COLS * FRAME_ROWS - 1) {
                if (state.get("explosion"))
                    is_exists = false;
                index = 0;
            }
        }
    }
    public void clear_state(){
        for (String name : state.keySet()) {
            state.put(name,false);
        }
    }
    public void shoot(int type){
        if(Level.plane.is_exists) {
            Random r = new Random();
            // Random map key for the new bullet; int multiplication wraps on overflow, so any int
            // value can result.
            Integer ID = r.nextInt() * 1007000 + r.nextInt() * 1000 + r.nextInt() * 100;
            //only non-zero types drop a bomb straight down
            if(type!=0){
                bullet_pos = bullet_positions[1];
                bullet_angle = (float) Math.PI;
                // An angle of -PI/2 makes get_bullet_velocity(1.3f) return about (0, -1.3), a bomb
                // falling straight down from the bay offset.
                angle = (float) -Math.PI / 2;
                Level.tank_bullets.put(ID, new Bullet(get_bullet_pos(), bullet_angle, get_bullet_velocity(1.3f), bullet_size, new Vector2(bul_armor, bul_damage),
                        bomb_bullet_texture, fired_bullet_texture_name2, ID, 1, 1,(short)0x0006));
                Level.gen_bul_count++;
            }
        }
    }
    @Override
    public Vector2 get_bullet_velocity(float F){
        return new Vector2((float)(F * Math.cos(angle)), (float)(F * Math.sin(angle)));
    }
    public void set_ascensional_power(){
        body.setLinearVelocity(4,0);
        body.setAngularVelocity(0);
        // Upward force equal to the body's weight: with mass 2 and gravity y of -9.8 it pushes
        // 19.6 up, cancelling gravity so only the fixed (4, 0) velocity moves the body, and the
        // zeroed angular velocity stops it from spinning.
        float ascensional_power = -body.getMass() * Level.world.getGravity().y;
        body.applyForce(new Vector2(0,ascensional_power),body.getWorldCenter(),true);
    }

}
