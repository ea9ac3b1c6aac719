/*
 * Controls a ground enemy that patrols between two x limits around its spawn point, faces the way
 * it travels and shoots at the player's plane when the plane is close, adding bullets to
 * Level.tank_bullets. update runs only while the truck is inside a window around the camera. It
 * checks armor, steers with set_velocity, mirrors the gun and exhaust offsets to match the facing,
 * and times shots. draw steps through the current sprite sheet and removes the truck after its
 * explosion sheet ends, while draw_exhaust plays an exhaust sheet once after each shot. update and
 * draw share index, current_frames, FRAME_COLS and FRAME_ROWS, which update switches between
 * sheets.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Truck1  extends Vehicle{

    public Vector2 pos;
    public boolean go_left;
    //polygon shape as the model to create its fixture in its body
    Vector2[] vertices = {
            new Vector2(0.1f,0f),new Vector2(.0f,0.1f),new Vector2(0f,.8f),
            new Vector2(0.35f,0.7f),new Vector2(0.9f,.8f),new Vector2(0.9f,0.1f),new Vector2(0.8f,0.1f)
    };
    public Vector2 bullet_size = new Vector2(0.2f,0.2f);
    /**
     * Gun and exhaust offsets as fractions of the sprite size; the constructor loop scales both
     * with the same index, so the two arrays must have equal length.
     */
    Vector2[] bullet_positions = {new Vector2(.26f, .91f)};
    Vector2[] exhaust_positions = {new Vector2( .28f, .93f)};

    //array of the names used for creating sprite
    //the name format could be saved so that only sprite name may be saved in the following array
    String[] sprite_names = {
            "truck1_running","driving_tank1_explosion","bullet_exhaust"
    };
    //map used to track current state of the enemy
    public  Map<String, Boolean> state = new HashMap<String, Boolean>();
    /**
     * Frame grid by sprite_names index: 4 running frames, a 15-frame explosion and 5 exhaust
     * frames; the exhaust sheet must stay last because the constructor reads it at
     * sprite_names.length - 1.
     */
    int[] frame_cols ={1, 5,5};
    int [] frame_rows = {4 , 3,1} ;
    float bullet_angle = 0;
    String fired_bullet_texture_name= "fired_bullet_texture";

    public Vector2 sprite_size;
    float left_border, right_border;
    public Truck1(Vector2 pos, Vector2 sprite_size, Vector2 borders) {
        super(pos, sprite_size);
        set_data(bullet_size,vertices,sprite_names,frame_cols,frame_rows);
        //set the armor and the number of coins to be winned if this enemy is dead
        set_armor(25);
        coins = 45;
        bul_damage = 2;
        frame_interval = 0.065f;
        shoot_interval = 0.6f ;
        exhaust_interval = 0.03f;
        explos_sound = Gdx.audio.newSound( Gdx.files.internal("data/sounds/Truck1/die.mp3"));
        this.sprite_size = sprite_size;
        ID = Level.get_ID();
        init(ID,"enemy",(short)3);
        index = 0;
        //default state
        state.put("running",true);
        state.put("dying",false);

        //resize bullet position in the gun section
        for (int i = 0 ; i < bullet_positions.length;i++){
            bullet_positions[i].x = sprite_size.x * bullet_positions[i].x;
            bullet_positions[i].y = sprite_size.y * bullet_positions[i].y;
            exhaust_positions[i].x=sprite_size.x * exhaust_positions[i].x;
            exhaust_positions[i].y=sprite_size.y * exhaust_positions[i].y;
        }
        // Copies the scaled offsets instead of sharing them, since update overwrites bullet_pos
        // and exhaust_pos with mirrored values and still needs the unmirrored ones.
        bullet_pos = new Vector2(bullet_positions[0].x,bullet_positions[0].y);
        exhaust_pos = new Vector2(exhaust_positions[0].x,exhaust_positions[0].y);
        exhaust_sprite.setSize(sprite_size.x/3, sprite_size.x/3);
        exhaust_frames = frames.get(sprite_names[sprite_names.length -1]);
        exhaust_cols = frame_cols[sprite_names.length -1];
        exhaust_rows = frame_rows[sprite_names.length -1];
        exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
        // Patrol limits come from the spawn position: a truck spawned at x = 10 with borders (3,
        // 5) moves between 7 and 15.
        left_border = body.getPosition().x - borders.x;
        right_border = body.getPosition().x + borders.y;
        update(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Active only from 0.7 view widths left of the camera centre to half a width right of it;
        // with the camera at 20 and a width of 10 that is 13 < x < 25, and outside that range only
        // is_on_viewport is cleared.
        if( body.getPosition().x > (Level.camera.position.x - Level.camera.viewportWidth*0.7f ) && body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth/2 ) {
            is_on_viewport = true;
            if (!state.get("dying")) {
                // Below a fifth of start_armor it switches once to the explosion sheet and plays
                // its sound; after that update does nothing more, and draw removes it.
                if (armor < start_armor / 5) {
                    state.put("dying", true);
                    state.put("running",false);

                    sprite.setSize(sprite.getWidth(),sprite.getWidth());
                    FRAME_COLS = frame_cols[1];
                    FRAME_ROWS = frame_rows[1];
                    current_frames = frames.get( sprite_names[1]);
                    sprite.setSize(sprite_size.x, sprite_size.x);

                    index = 0;
                    explos_sound.play();
                } else {
                    // With no plane left it shows the running sheet but keeps patrolling below.
                    if(!Level.plane.is_exists){
                        state.put("running", false);
                        current_frames = frames.get(sprite_names[0]);
                        angle = 0;
                        FRAME_COLS = frame_cols[0]; FRAME_ROWS = frame_rows[0];
                    }
                    set_velocity();
                    Vector2 apos = Level.plane.body.getWorldCenter();
                    Vector2 pos = body.getWorldCenter();
                    Vector2 v = body.getLinearVelocity();
                    float a = apos.x - pos.x;
                    if (a == 0)
                        a = (float) (Math.PI / 2);

                    // Facing follows travel: moving right or standing still turns the sprite to
                    // face right and sets bullet_angle to PI, and moving left sets it to 0.
                    if (v.x >= 0) {
                        face_to_left = false;
                        bullet_angle = (float) Math.PI;
                    } else {
                        angle *= -1;
                        face_to_left = true;
                        bullet_angle = 0;
                    }
                    //in any state of the cars, must check that their gun sections face to which way(left or right) and their spalsh
                    //positions. so the numbers must be determined correctly
                    int position_index = 0;
                    // Facing right, the sprite is mirrored, so offsets are measured from the right
                    // edge: a sprite 2 wide with a gun offset of 0.52 puts the muzzle at 1.48.
                    if (!face_to_left) {
                        bullet_pos.x = sprite_size.x - bullet_positions[position_index].x;
                        bullet_pos.y = bullet_positions[position_index].y;
                        exhaust_pos.x = sprite_size.x - exhaust_positions[position_index].x;
                        exhaust_pos.y = exhaust_positions[position_index].y;
                    } else {
                        bullet_pos.x = bullet_positions[position_index].x;
                        bullet_pos.y = bullet_positions[position_index].y;
                        exhaust_pos.x = exhaust_positions[position_index].x;
                        exhaust_pos.y = exhaust_positions[position_index].y;
                    }
                    if (a <= 0) {
                        angle = (float) (Math.PI / 2 + (Math.PI / 2 - angle));
                    }

                    // angle is fixed at PI/2 here, so get_bullet_velocity(3) in shoot gives about
                    // (0, 3), a shot straight up.
                    angle = (float) Math.PI / 2;

                    //shoot with the given firing speed and according to its shoot interval
                    if (shoot_time > shoot_interval) {
                        //shoot only when hely is close enough
                        if ((Math.abs(apos.x - pos.x)) < Level.camera.viewportWidth * 0.3f) {
                            // Fires only when the plane is within 0.3 view widths horizontally,
                            // with the exhaust centred on the muzzle point relative to the
                            // sprite's corner.
                            exhaust_sprite.setPosition(sprite.getX() + exhaust_pos.x - exhaust_sprite.getWidth()/2, sprite.getY() + exhaust_pos.y - exhaust_sprite.getHeight()/2);
                            shoot();
                        }
                        // The timer restarts even when the plane is out of range, so a missed
                        // chance waits a full 0.6 s before the next check.
                        shoot_time = 0;
                    } else {
                        shoot_time += delta;
                    }
                }
            }
        }
        else
            is_on_viewport = false;
    }

    @Override
    public void draw(SpriteBatch batch) {
        if(is_exists) {
            //set the sprite orientation due to its left or right side
            if(!face_to_left )
                sprite.setScale(-1,1);
            else
                sprite.setScale(1,1);

            //calculate the frame which shoud be drawn
            state_time += Gdx.graphics.getDeltaTime();
            if (index >= 0) {
                if (state_time > frame_interval) {
                    index++;
                    state_time = 0;
                }

            }
            // index advances before it is used, so this wrap keeps it inside current_frames; after
            // the explosion the truck stops existing instead of looping.
            if (index > FRAME_COLS * FRAME_ROWS - 1) {
                if (state.get("dying"))
                    is_exists = false;
                index = 0;
            }
            sprite.setRegion(current_frames[index]);
            sprite.draw(batch);
        }

    }

    public void draw_exhaust(SpriteBatch batch){
        // need_exhaust is set by shoot; each frame waits exhaust_interval, and after the fifth
        // frame the sheet resets and the exhaust stops without drawing again.
        if(need_exhaust){
            if(exhaust_time>exhaust_interval){
                exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
                exhaust_index++;
                if(exhaust_index > exhaust_cols * exhaust_rows -1){
                    exhaust_index = 0;
                    need_exhaust = false;
                    return;
                }
                exhaust_time = 0;
            }else{
                exhaust_time+=Gdx.graphics.getDeltaTime();
            }
            exhaust_sprite.draw(batch);
        }
    }
    public void clear_state(){
        for (String name : state.keySet()) {
            state.put(name,false);
        }
    }
    public void shoot(){
        if(Level.plane.is_exists) {
            need_exhaust = true;
            Random r = new Random();
            Integer ID = r.nextInt() * 1007000 + r.nextInt() * 1000 + r.nextInt() * 100;
            Level.tank_bullets.put(ID, new Bullet(get_bullet_pos(), bullet_angle, get_bullet_velocity(3), bullet_size, new Vector2(bul_armor, bul_damage),
                    bullet_texture, fired_bullet_texture_name, ID, 1, 1,(short)0x0004));
        }
    }
    public void set_velocity(){
        float x = body.getPosition().x;
        // Direction flips only at a limit and is kept otherwise, so the truck shuttles at a
        // constant 1.2 units per second between left_border and right_border.
        if(x<=left_border){
            go_left = false;
        }
        if(x >= right_border) {
            go_left = true;
        }
        float V;
        if(go_left){
            V = -1.2f;
        }else{
            V = 1.2f;
        }
        body.setLinearVelocity(V,0f);

    }
    @Override
    public Vector2 get_bullet_velocity(float F){
        return new Vector2((float)(F * Math.cos(angle)), (float)(F * Math.sin(angle)));
    }

}
