/*
 * Controls a ground enemy that either patrols between two x limits or stops to fire missiles at
 * the player's plane, depending on where the plane is. update runs only inside a window around the
 * camera that is widened by viewport_delta on each side. It checks armor and measures the plane's
 * elevation from the truck. When the plane is near and low enough it picks the firing sheet and a
 * fixed launch angle; otherwise it picks the running sheet and set_velocity. shoot puts missiles
 * into Level.tank_bullets, draw plays the current sheet and removes the truck after its explosion,
 * and draw_exhaust shows one exhaust animation per shot.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Truck2 extends Vehicle {

    public Vector2 pos;
    public boolean can_shoot,go_left;
    float shoot_time;
    //polygon shape as the model to create its fixture in its body
    Vector2[] vertices = {
            new Vector2(0.1f,0f), new Vector2(0.05f,0.1f),new Vector2(.1f,0.55f),
            new Vector2(0.9f,0.75f),new Vector2(0.9f,0.1f),new Vector2(0.8f,0)
    };

    public Vector2 bullet_size = new Vector2(0.8f,0.3f);

    Vector2[] bullet_positions = {new Vector2(.69f, .82f)};
    Vector2[] exhaust_positions = {new Vector2(.69f, .85f)};

    //array of the names used for creating sprite
    //the name format could be saved so that only sprite name may be saved in the following array
    String[] sprite_names = {
            "truck2_running","truck2_firing","driving_tank1_explosion","bullet_exhaust"
    };
    //map used to track current state of the enemy
    public  Map<String, Boolean> state = new HashMap<String, Boolean>();
    /**
     * Frame grid by sprite_names index: 2 running frames, 1 firing frame, a 15-frame explosion and
     * a 5-frame exhaust sheet, which must stay last for the constructor's length - 1 lookups.
     */
    int[] frame_cols = {2, 1, 5,5};
    int [] frame_rows = {1, 1, 3,1} ;
    /**
     * Both of these starting values are replaced in the constructor, by 0.07 and 1.1.
     */
    float frame_interval = 0.05f;
    float shoot_interval = 0.9f ;
    float bullet_angle = 0;
    String bullet_texture = "missile_bullet";
    String fired_bullet_texture_name = "fired_bullet_texture";

    public Vector2 sprite_size;
    float left_border,right_border;
    public Truck2(Vector2 pos, Vector2 sprite_size, Vector2 borders) {
        super(pos, sprite_size);
        set_data(bullet_size,vertices,sprite_names,frame_cols,frame_rows);
        //set the armor and the number of coins to be winned if this enemy is dead
        set_armor(40);
        coins = 70;
        bul_damage = 5;
        frame_interval = 0.07f;
        shoot_interval = 1.1f ;
        exhaust_interval = 0.045f;
        explos_sound = Gdx.audio.newSound( Gdx.files.internal("data/sounds/Truck2/die.mp3"));
        this.sprite_size = sprite_size;
        ID = Level.get_ID();
        init(ID,"enemy",(short)3);
        index = 0;
        //default state
        state.put("running",true);
        state.put("firing",false);
        state.put("dying",false);

        //resize bullet position in the gun section
        for (int i = 0 ; i < bullet_positions.length;i++){
            bullet_positions[i].x = sprite_size.x * bullet_positions[i].x;
            bullet_positions[i].y = sprite_size.y * bullet_positions[i].y;
            exhaust_positions[i].x=sprite_size.x * exhaust_positions[i].x;
            exhaust_positions[i].y=sprite_size.y * exhaust_positions[i].y;

        }
        // Copies the scaled offset, because update overwrites bullet_pos with mirrored values.
        bullet_pos = new Vector2(bullet_positions[0]);
        exhaust_pos = new Vector2(exhaust_positions[0].x,exhaust_positions[0].y);
        current_frames = frames.get( sprite_names[0]);
        FRAME_COLS = frame_cols[0]; FRAME_ROWS = frame_rows[0];
        exhaust_sprite.setSize(sprite_size.x/4, sprite_size.x/4);
        exhaust_frames = frames.get(sprite_names[sprite_names.length -1]);
        exhaust_cols = frame_cols[sprite_names.length -1];
        exhaust_rows = frame_rows[sprite_names.length -1];
        exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
        // Patrol limits run from spawn x minus borders.x to spawn x plus borders.y.
        left_border = body.getPosition().x - borders.x;
        right_border = body.getPosition().x + borders.y;
        // Margin added on both sides of the view: with a view 20 wide centred at 50, the truck
        // runs for 36 < x < 64.
        viewport_delta = Level.camera.viewportWidth/5;
        update(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if(body.getPosition().x > (Level.camera.position.x - Level.camera.viewportWidth/2 - viewport_delta ) && body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth/2 + viewport_delta ) {
            is_on_viewport = true;
            if (!state.get("dying")) {
                // Under a fifth of start_armor it switches once to the explosion sheet and plays
                // its sound; after that update does no more, and draw removes it.
                if (armor < start_armor / 5) {
                    state.put("dying", true);
                    state.put("running", false);
                    state.put("firing", false);
                    sprite.setSize(sprite.getWidth(), sprite.getWidth());

                    FRAME_COLS = frame_cols[2];
                    FRAME_ROWS = frame_rows[2];
                    current_frames = frames.get(sprite_names[2]);
                    index = 0;
                    explos_sound.play();
                } else {
                    Vector2 apos = Level.plane.body.getWorldCenter();
                    Vector2 pos = body.getWorldCenter();
                    float a = apos.x - pos.x;
                    float b = apos.y - pos.y;
                    // Elevation of the plane seen from the truck, in radians between -PI/2 and
                    // PI/2; negating it when the plane is to the left gives the same value for
                    // both sides, so a plane 3 left and 4 up gives atan(-4/3) = -0.93, negated to
                    // 0.93.
                    float angle = (float) Math.atan(b / a);
                    if (a >= 0) {
                        face_to_left = false;
                    } else {
                        angle *= -1;
                        face_to_left = true;
                    }

                    // Within half a view width horizontally the truck considers firing; farther
                    // away it patrols with the running sheet.
                    if ((Math.abs(apos.x - pos.x)) < Level.camera.viewportWidth * 0.5f) {
                        state.put("dying", false);
                        state.put("running", false);
                        state.put("firing", true);
                        if (a == 0)
                            a = (float) (Math.PI / 2);

                        //in any state of the cars, must check that their gun sections face to which way(left or right) and their spalsh
                        //positions. so the numbers must be determined correctly
                        int position_index =-1;
                        this.angle = angle;
                        //adjust angle to show the tank sprite head to the right direction
                        angle = (float) (angle/ Math.PI*180);
                        can_shoot = false;
                        // Compared in degrees: a plane 3 across and 4 up is at 53.1, under 60, so
                        // the truck fires; a plane 1 across and 4 up is at 76, so it drives on. A
                        // plane below the truck gives a negative angle and also draws fire.
                        if (angle<60) {
                            current_frames = frames.get(sprite_names[1]);
                            this.angle=0;
                            FRAME_COLS = frame_cols[1];
                            FRAME_ROWS = frame_rows[1];
                            position_index =0;
                            can_shoot =true;
                        } else {
                            // Too steep to fire: the truck drives with the running sheet, and
                            // position_index stays -1, so the aiming block below is skipped.
                            set_velocity();
                            current_frames = frames.get(sprite_names[0]);
                            this.angle=0;
                            FRAME_COLS = frame_cols[0];
                            FRAME_ROWS = frame_rows[0];
                            state.put("dying", false);
                            state.put("running", true);
                            state.put("firing", false);

                        }
                        // Reached only when firing; facing right mirrors the muzzle and exhaust
                        // offsets from the sprite's right edge.
                        if(position_index!=-1) {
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
                            // The launch angle is fixed at 0.69 rad; with the plane to the left it
                            // becomes PI - 0.69 ≈ 2.45, so get_bullet_velocity(7) gives about
                            // (5.40, 4.46) to the right or (-5.40, 4.46) to the left.
                            this.angle =.69f;
                            if (a <= 0) {
                                this.angle = (float) (Math.PI / 2 + (Math.PI / 2 - this.angle));
                            }
                            // bullet_angle is turned half a circle from the launch angle before
                            // Bullet receives it.
                            bullet_angle = (float) (this.angle + Math.PI);
                            //shoot with the given firing speed and according to its shoot interval
                            if (shoot_time > shoot_interval) {
                                // The timer resets once it passes shoot_interval; this branch has
                                // already set firing and can_shoot, so a shot follows.
                                shoot_time = 0;
                                if (state.get("firing") && can_shoot) {
                                    exhaust_sprite.setPosition(sprite.getX() + exhaust_pos.x - exhaust_sprite.getWidth() / 2, sprite.getY() + exhaust_pos.y - exhaust_sprite.getHeight() / 2);
                                    shoot();
                                }
                            } else {
                                shoot_time += delta;
                            }
                        }
                    }
                    else{
                        set_velocity();
                        current_frames = frames.get(sprite_names[0]);
                        this.angle=0;
                        FRAME_COLS = frame_cols[0];
                        FRAME_ROWS = frame_rows[0];
                        state.put("dying", false);
                        state.put("running", true);
                        state.put("firing", false);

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
            if(!face_to_left )
                sprite.setScale(-1,1);
            else
                sprite.setScale(1,1);
            state_time += Gdx.graphics.getDeltaTime();
            if (index >= 0) {
                if (state_time > frame_interval) {
                    index++;
                    state_time = 0;
                }

            }
            // index advances before use, so this wrap keeps it in range; after the explosion sheet
            // (15 frames at 0.07 s, about a second) the truck stops existing.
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
        // Started by shoot: it steps one exhaust frame per exhaust_interval and stops after the
        // last of the 5 frames without drawing it again.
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
            Level.tank_bullets.put(ID, new Bullet(get_bullet_pos(), bullet_angle, get_bullet_velocity(7), bullet_size, new Vector2(bul_armor, bul_damage),
                    bullet_texture, fired_bullet_texture_name, ID, 2, 1,(short)0x0004));
            Level.tank_bullets.get(ID).set_radio(true, 3f, 0.25f);
        }
    }
    public void set_velocity(){
        float x = body.getPosition().x;
        // Reverses only when x reaches a limit, moves at a constant 1.2 units per second, and
        // turns the sprite to face the direction of travel.
        if(x<left_border){
            go_left = false;
        }
        if(x >= right_border) {
            go_left = true;
        }
        float V;
        if(go_left){
            V = -1.2f;
            face_to_left = true;
        }else{
            V = 1.2f;
            face_to_left = false;
        }
        body.setLinearVelocity(V,0f);

    }
}
