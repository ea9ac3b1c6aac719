/*
 * Enemy plane that flies left at a fixed height once on screen and attacks the player's plane.
 * Every update cancels gravity and vertical speed. Then, while the body is near the camera and not
 * exploding, a shot timer fires a horizontal missile when the player is at a similar height, or
 * drops a bomb when the player is close horizontally. Falling to a fifth of its armor switches to
 * a one-shot explosion animation, which draw advances and ends by clearing is_exists. The
 * constructor converts all fractional offsets and bullet sizes to world units before any shot.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SmallAircraft extends Vehicle{
    public Vector2 pos;
    float shoot_time;
    /**
     * Body outline as fractions of the sprite size.
     */
    Vector2[] vertices = 
    {
        new Vector2(0.1f, 0.3f),
        new Vector2(0.1f, 0.8f),
        new Vector2(0.9f, 0.95f),
        new Vector2(0.9f, 0.5f)
    };
    /**
     * Missile and bomb sizes as fractions of the sprite; the constructor scales both in place.
     */
    public Vector2 bullet_size = new Vector2(0.19f, 0.11f);
    public Vector2 bullet_size2 = new Vector2(0.17f, 0.19f);
    /**
     * Entry 0 launches the missile and entry 1 drops the bomb.
     */
    Vector2[] bullet_positions = 
    {
        new Vector2(0.32f, 0.35f),
        new Vector2(0.32f, 0.32f),
    };
    Vector2[] exhaust_positions = 
    {
        new Vector2(0.32f, 0.35f),
        new Vector2(0.32f, 0.32f),
    };
    public String bullet_texture = "missile_bullet";
    public String bomb_bullet_texture = "bomb";
    /**
     * Order matters: 0 flight, 1 explosion, last the exhaust flash.
     */
    String[] sprite_names = 
    {
        "small_aircraft",
        "air_explosion2",
        "bullet_exhaust",
    };
    public Map<String, Boolean> state = new HashMap<>();

    int[] frame_cols =
    {
        2,
        9,
        5,
    };
    int[] frame_rows =
    {
        1,
        1,
        1,
    };

    /**
     * Flight frames change every 0.06 s, and a shot check runs every 0.7 s.
     */
    float frame_interval = 0.06f;
    float shoot_interval = 0.7f;
    float bullet_angle = (float)Math.PI;

    boolean can_shoot = true;
    boolean face_to_left = true;

    public Vector2 sprite_size;

    /**
     * The constructor lowers bul_damage to 3.
     */
    int bul_armor = 1, bul_damage = 15;
    String fired_bullet_texture_name = "fired_bullet_texture";
    String fired_bullet_texture_name2 = "fired_bullet_texture";

    public SmallAircraft(Vector2 pos, Vector2 sprite_size)
    {
        super(pos, sprite_size);
        set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
        set_armor(20);
        coins = 70;
        bul_damage = 3;
        this.sprite_size = sprite_size;
        this.ID = Level.get_ID();
        init(ID, "enemy", (short)3);
        
        index = 0;
        
        state.put("flying", true);
        state.put("crashing", false);
        state.put("explosion", false);

        explos_sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/SmallAircraft/die.mp3"));

        for (int i = 0; i < bullet_positions.length; ++i)
        {
            bullet_positions[i].x *= sprite_size.x;
            bullet_positions[i].y *= sprite_size.y;
        }
        for (int i = 0; i < exhaust_positions.length; ++i)
        {
            exhaust_positions[i].x *= sprite_size.x;
            exhaust_positions[i].y *= sprite_size.y;
        }
        bullet_size.x *= sprite_size.x;
        bullet_size.y *= sprite_size.y;

        bullet_size2.x *= sprite_size.x;
        bullet_size2.y *= sprite_size.y;
        
        // bullet_pos refers to the table entry itself; shoot reassigns it to the entry for each
        // shot type.
        bullet_pos = bullet_positions[0];
        exhaust_pos = new Vector2(exhaust_positions[0].x, exhaust_positions[0].y);

        FRAME_COLS = frame_cols[0];
        FRAME_ROWS = frame_rows[0];
        current_frames = frames.get(sprite_names[0]);
        index = 0;

        // The flash is a square one fifth of the aircraft's width.
        exhaust_sprite.setSize(sprite_size.x / 5, sprite_size.x / 5);
        exhaust_frames = frames.get(sprite_names[sprite_names.length - 1]);
        exhaust_cols = frame_cols[sprite_names.length - 1];
        exhaust_rows = frame_rows[sprite_names.length - 1];
        exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);

        // A zero-time update settles state before the first draw.
        update(0f);
    }

    @Override
    public void update(float dt)
    {
        super.update(dt);
        // Runs before the viewport test, so the plane keeps its height even off screen.
        set_ascensional_power();
        // The left limit adds one sprite width, so the aircraft stays active until it has fully
        // left the screen.
        if (body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth / 2 - sprite_size.x &&
            body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth / 2)
        {
            is_on_viewport = true;
            // check if its dead
            if (!state.get("explosion"))
            {
                // определяем надо ли стрелять
                if (shoot_time > shoot_interval)
                {
                    shoot_time = 0;
                    // A player within a quarter screen height gets a missile with exhaust; failing
                    // that, a player within a quarter screen width horizontally gets a bomb.
                    if (Math.abs(body.getPosition().y - Level.plane.body.getPosition().y) < Level.cam_height * 0.25f)
                    {
                        need_exhaust = true;  
                        shoot(0);
                    } 
                    else if (Math.abs(body.getPosition().x - Level.plane.body.getPosition().x) < Level.cam_width * 0.25f)
                    {
                        shoot(1);
                    }              
                }
                else
                {
                    shoot_time += dt;
                }

                // Above a fifth of start armor the plane keeps flying. The first update at or
                // below that level starts the explosion once, setting sprite height to half its
                // width and playing the sound.
                if (armor > start_armor / 5) 
                {
                    state.put("flying", true);
                    state.put("explosion", false);
                }
                else if (!state.get("explosion"))
                {
                    state.put("explosion", true);
                    state.put("flying", false);
                    state.put("crashing", false);
                    sprite.setSize(sprite.getWidth(), sprite.getWidth() / 2);
                    FRAME_COLS = frame_cols[1];
                    FRAME_ROWS = frame_rows[1];
                    current_frames = frames.get(sprite_names[1]);
                    index = 0;
                    explos_sound.play();
                }
                 
                // Also runs on the tick the explosion starts; later ticks skip this block.
                set_velocity();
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
            sprite.setRegion(current_frames[index]);
            sprite.draw(batch);

            // Animation timing here lives in draw, using the real frame delta.
            state_time += Gdx.graphics.getDeltaTime();
            if (index >= 0 && state_time > this.frame_interval)
            {
                ++index;
                state_time = 0;
            }
            // After the last explosion frame the aircraft stops existing; otherwise the animation
            // loops.
            if (index > FRAME_COLS * FRAME_ROWS - 1)
            {
                if (state.get("explosion"))
                    is_exists = false;
                index = 0;
            }
        }
    }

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

    public void clear_state()
    {
        for (String s : state.keySet())
        {
            state.put(s, false);
        }
    }

    /**
     * Type 0 fires a missile ahead at speed 8; any other type drops a bomb at speed 1.3. The flash
     * sprite is positioned for both, but only the missile path sets need_exhaust.
     */
    public void shoot(int type)
    {
        if (Level.plane.is_exists)
        {
            exhaust_sprite.setPosition(sprite.getX() + exhaust_pos.x - exhaust_sprite.getWidth() / 2, sprite.getY() + exhaust_pos.y - exhaust_sprite.getHeight() / 2);
            
            Random r = new Random();
            Integer ID = (r.nextInt() * 1007000 + r.nextInt() * 1000 + r.nextInt() * 100);
            if (type == 0) 
                {
                    bullet_pos = bullet_positions[0];
                    // With angle 0 the overridden velocity is (-8, 0), straight ahead to the left.
                    bullet_angle = 0;
                    angle = 0;
                    Level.tank_bullets.put(ID, new Bullet(get_bullet_pos(), bullet_angle, get_bullet_velocity(8), bullet_size, new Vector2(bul_armor, bul_damage), 
                                                    bullet_texture, fired_bullet_texture_name, ID, 2, 1, (short)4));
                }
            else 
                {
                    bullet_pos = bullet_positions[1];
                    bullet_angle = 0;
                    // Angle -π/2 gives velocity (-1.3·cos(-π/2), 1.3·sin(-π/2)) ≈ (0, -1.3), so
                    // the bomb falls straight down.
                    angle = (float)-Math.PI / 2;
                    Level.tank_bullets.put(ID, new Bullet(get_bullet_pos(), bullet_angle, get_bullet_velocity(1.3f), bullet_size2, new Vector2(bul_armor, bul_damage), 
                                                   bomb_bullet_texture, fired_bullet_texture_name2, ID, 1, 1, (short)4));
                }
        }
    }

    @Override
    public Vector2 get_bullet_velocity(float speed)
    {
        // x is negated because the aircraft flies leftward: angle 0 means moving toward negative
        // x.
        return new Vector2 ((float) (-speed * Math.cos(angle)), (float) (speed * Math.sin(angle)));
    }

    public void set_ascensional_power()
    {
        // Upward force of mass times -gravity.y, equal and opposite to gravity; the vertical
        // velocity is then zeroed so the height holds.
        float ascensional_power = body.getMass() * (-1) * Level.world.getGravity().y;
        body.applyForce(new Vector2(0, ascensional_power), body.getWorldCenter(), true);
        body.setLinearVelocity(body.getLinearVelocity().x, 0);
    }

    public void set_velocity()
    {
        // Moves left at speed 2 only while on screen; otherwise the velocity is left as it was.
        if (is_on_viewport)
            body.setLinearVelocity(-2, 0);
    }
}
