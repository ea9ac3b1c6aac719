/*
 * Models one projectile. The constructor builds a Box2D bullet body with a single box fixture,
 * whose collision filter comes from the code argument. It also slices two atlas regions into a
 * flight animation and a four-frame explosion animation. On each tick, update cancels most of
 * gravity for flat-flying shots and, after a start-up delay, steers the body toward the plane
 * (radio mode) or toward the point LevelScreen.get_homing returns (homing mode). While is_visible
 * is false, draw plays the explosion frames once and then sets is_died; set_is_visible also
 * resizes and recenters the sprite for that explosion, and clear removes the body from
 * Level.world.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import screens.LevelScreen;

public class Bullet {


    // /////////////////PHYSICS///////////
    public boolean is_died;
    public Body body;
    public boolean is_body_del;



    public Vector2 pos;
    public Vector2 size;


    public Vector2 init_pos = new Vector2();


    public Texture texture;

    /**
     * Scratch vector for the steering velocity that set_vel_to_heli and homing_fn compute; the
     * constructor's velocity argument is applied to the body directly and is not stored here.
     */
    public Vector2 velocity = new Vector2(-1, 0);

    /**
     * Grid of the flight sheet; the constructor overwrites both defaults.
     */
    private int FRAME_COLS = 2;
    private int FRAME_ROWS = 1;
    /**
     * The explosion sheet is always split into a fixed 4x1 grid, whatever fired_texture_name the
     * constructor receives.
     */
    private int fired_FRAME_COLS = 4;
    private int fired_FRAME_ROWS = 1;

    public String fired_texture_name = "air_explosion1";

    /**
     * Seconds left before steering starts; set_radio and set_homing replace this default, and the
     * steering methods count it down on each tick.
     */
    float pause_time = 0.4f;
    float angle;
    public Vector2 fired_sprite_size;
    public int armor = 1;
    public int damage = 1;

    public boolean is_visible = true;
    //**************************ANIM****************
    TextureRegion[] frames;
    public Sprite sprite;
    float state_time;
    public int index;

    TextureRegion[] fired_frames;


    public Vector2 homing_pos;
    float ang_vel;
    boolean is_homing;
    boolean is_radio;

    float force_value;
    /**
     * Seconds each animation frame stays on screen in draw.
     */
    float frame_time = 0.05f;
    public String texture_name;
    public boolean need_ascensional_power;



    /**
     * arm_damage packs armor into x and damage into y, both truncated to int; position is the body
     * center in world units, and code selects the collision filter and whether gravity is
     * countered.
     */
    public Bullet(Vector2 position, float angle, Vector2 velocity,
                  Vector2 size, Vector2 arm_damage, String texture_name, String fired_texture_name2,
                  Integer ID, int FRAME_COLS, int FRAME_ROWS, short code) {
        this.pos = position;
        this.size = size;
        this.armor = (int) arm_damage.x;
        this.damage = (int) arm_damage.y;
        this.angle = angle;
        this.fired_texture_name = fired_texture_name2;

        //create his physical body:
        if (Math.abs(velocity.x) > Math.abs(velocity.y)) {
            need_ascensional_power = true;
        }
        if (code == 4) {
            need_ascensional_power = true;
        }
        this.FRAME_COLS = FRAME_COLS;
        this.FRAME_ROWS = FRAME_ROWS;

        BodyDef body_def = new BodyDef();
        body = Level.world.createBody(body_def);
        body.setType(BodyDef.BodyType.DynamicBody);
        body.setTransform(position.x, position.y, angle);
        body.setBullet(true);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(size.x / 2, size.y / 2);
        FixtureDef fixtureDef = new FixtureDef();
        // Codes other than 2 and 4 use the code itself as the category; code 2 maps to category 6,
        // and codes 2 and 4 join group 1, where Box2D makes fixtures sharing a positive group
        // index always collide.
        fixtureDef.filter.categoryBits = code;
        fixtureDef.shape = shape;
        if (code == 2) {
            fixtureDef.filter.categoryBits = 6;
            fixtureDef.filter.groupIndex = 1;
        } else if (code == 4) {
            fixtureDef.filter.categoryBits = 4;
            fixtureDef.filter.groupIndex = 1;
        }
        fixtureDef.density = 0.0f;
        fixtureDef.restitution = 0.5f;
        // The ID and damage travel with the fixture as UserData, so code holding the fixture from
        // a contact can read them back.
        body.createFixture(fixtureDef).setUserData(new UserData(ID, damage, "", ""));
        // Box2D copies the shape into the fixture, so its native memory can be released right
        // away.
        shape.dispose();


        // latest sprite associated with that body
        sprite = new Sprite();
        sprite.setSize(size.x, size.y);
        sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
        // A sprite is placed by its lower-left corner, so half the size is subtracted to center it
        // on the body position.
        sprite.setPosition(position.x - size.x / 2, position.y - size.y / 2);

        // Shots with armor of 100 or more get an explosion twice the sprite width; both cases use
        // the width for the height, giving a square explosion.
        if (this.armor >= 100) {
            fired_sprite_size = new Vector2(sprite.getWidth() * 2, sprite.getWidth() * 2);
        } else {
            fired_sprite_size = new Vector2(sprite.getWidth(), sprite.getWidth());
        }


        //*******************************************ANIMATION INSTALL*******************************************************************
        TextureRegion trg = Level.enemies_atlas.findRegion(texture_name);
        // index serves as a write cursor while the frame arrays are filled and is reset to 0 after
        // each fill, so draw starts at frame 0.
        frames = new TextureRegion[this.FRAME_COLS * FRAME_ROWS];

        // Each cell is the region size divided by the grid; for example, a 64x32 region split 2x1
        // gives two 32x32 frames, and integer division drops any leftover pixels.
        TextureRegion[][] tmp =
                trg.split(trg.getRegionWidth() / this.FRAME_COLS,
                        trg.getRegionHeight() / FRAME_ROWS);

        index = 0;
        // Place the regions into a 1D array in the correct order, starting from the top
        // left, going across first.
        for (int i = 0; i < this.FRAME_ROWS; i++) {
            for (int j = 0; j < FRAME_COLS; j++) {
                frames[index++] = tmp[i][j];
            }
        }
        index = 0;

        trg = Level.enemies_atlas.findRegion(fired_texture_name);
        this.fired_frames = new TextureRegion[fired_FRAME_COLS * fired_FRAME_ROWS];

        tmp = trg.split(trg.getRegionWidth() / fired_FRAME_COLS,
                trg.getRegionHeight() / fired_FRAME_ROWS);
        for (int i = 0; i < fired_FRAME_ROWS; i++) {
            for (int j = 0; j < fired_FRAME_COLS; j++) {
                fired_frames[index++] = tmp[i][j];
            }
        }
        this.texture_name = texture_name;

        index = 0;


        //***********************************************************************************************

        if (Float.isNaN(velocity.x * velocity.y)) {
            velocity.x = 0;
            velocity.y = 0;
        }
        body.setLinearVelocity(velocity);
        // Fixed rotation keeps collisions from spinning the body; the steering methods set its
        // angle explicitly through setTransform.
        body.setFixedRotation(true);

        body.setAngularDamping(0.3f);
        sprite.setRegion(frames[0]);

    }

    /**
     * Returns early once the bullet is invisible, so an exploding bullet neither steers nor gets
     * gravity compensation afterwards; radio mode takes priority if both modes are set.
     */
    public void update() {
        if (!is_visible) {
            return;
        }
        if (armor <= 0) {
            is_visible = false;
        }
        set_ascensional_power();
        if (is_radio) {
            set_vel_to_heli();
        } else if (is_homing) {
            homing_fn();
        }
    }

    public void clear() {
        Level.world.destroyBody(body);
    }

    public void draw(SpriteBatch batch) {

        // Advance the animation frame once per frame_time
        if (state_time >= frame_time) {
            state_time = 0;
            index++;
            if (is_visible) {
                if (index >= FRAME_COLS * FRAME_ROWS) {
                    index = 0;
                }
                sprite.setRegion(frames[index]);
            } else {
                // While invisible, the four explosion frames play once: when index passes the last
                // one it wraps to 0, is_died becomes true, and frame 0 stays on the sprite.
                if (!is_died) {
                    if (index >= fired_FRAME_COLS * fired_FRAME_ROWS) {
                        index = 0;
                        is_died = true;
                    }
                    sprite.setRegion(fired_frames[index]);


                }
            }
        } else {
            state_time += Gdx.graphics.getDeltaTime();
        }

        sprite.draw(batch);
    }

    public void set_ascensional_power() {
        if (need_ascensional_power) {
            // Pushes up with 99% of the body's weight; with gravity (0, -10) and mass 1 that is
            // 9.9, leaving a net downward pull of 0.1.
            float ascensional_power = -body.getMass() * 0.99f * Level.world.getGravity().y;
            body.applyForce(new Vector2(0, ascensional_power), body.getWorldCenter(), true);
        }
    }

    /**
     * Only steers after pause_time has run out; it then re-aims every tick at the plane body's
     * world center, at speed force_value.
     */
    public void set_vel_to_heli() {

        if (is_visible) {

            pause_time -= Gdx.graphics.getDeltaTime();
            if (!(pause_time > 0)) {
                Vector2 apos = Level.plane.body.getWorldCenter();
                Vector2 pos = body.getWorldCenter();

                float a = apos.x - pos.x;
                float b = apos.y - pos.y;

                // A zero horizontal distance is replaced so that b / a below stays finite.
                if (a == 0) {
                    a = (float) (Math.PI / 2);
                }

                angle = (float) Math.atan(b / a);

                // atan only covers -π/2 to π/2, so targets on the left are folded over: for dx =
                // -1 and dy = 1, atan gives -π/4, negation gives π/4, and π - π/4 yields 3π/4,
                // pointing up and to the left. Targets on the right keep atan's value.
                if (!(a >= 0)) {
                    angle *= -1;
                }

                if (a <= 0) {
                    angle = (float) (Math.PI / 2 - angle + Math.PI / 2);
                }
                // The velocity has magnitude force_value along the aim direction; for example,
                // angle 0 with force 8 gives (8, 0).
                velocity.x = (float) (Math.cos(angle) * force_value);
                velocity.y = (float) (Math.sin(angle) * force_value);

                body.setLinearVelocity(velocity);
                // Here the body is turned half a turn from the flight direction, whereas homing_fn
                // uses the flight angle as is.
                body.setTransform(body.getPosition(), (float) (angle + Math.PI));
            }
        }
    }

    /**
     * Uses the same steering as set_vel_to_heli, but aims at the point
     * LevelScreen.get_homing(false, true) returns, fetched anew each tick and kept in homing_pos.
     */
    public void homing_fn() {

        if (is_visible) {
            pause_time -= Gdx.graphics.getDeltaTime();
            if (!(pause_time > 0)) {
                homing_pos = LevelScreen.get_homing(false, true);
                Vector2 apos = homing_pos;
                Vector2 pos = body.getWorldCenter();

                float a = apos.x - pos.x;
                float b = apos.y - pos.y;

                if (a == 0) {
                    a = (float) (Math.PI / 2);
                }

                angle = (float) Math.atan(b / a);
                if (a < 0) {
                    angle *= -1;
                }

                if (a <= 0) {
                    angle = (float) (Math.PI / 2 - angle + Math.PI / 2);
                }
                velocity.x = (float) (Math.cos(angle) * force_value);
                velocity.y = (float) (Math.sin(angle) * force_value);

                body.setLinearVelocity(velocity);
                body.setTransform(body.getPosition(), angle);

            }
        }
    }

    /**
     * Shares force_value and pause_time with set_homing, so whichever of the two is called last
     * sets the speed and the delay.
     */
    public void set_radio(boolean is_radio, float force_value, float pause_time) {
        this.is_radio = is_radio;
        this.force_value = force_value;
        this.pause_time = pause_time;
    }

    public void set_homing(boolean is_homing, float force_value, float pause_time) {
        this.is_homing = is_homing;
        this.force_value = force_value;
        this.pause_time = pause_time;
    }

    /**
     * Whatever v is, this also switches the sprite to the explosion look: it resizes to
     * fired_sprite_size, recenters on the body, clears rotation and restarts at explosion frame 0.
     */
    public void set_is_visible(boolean v) {
        is_visible = v;

        sprite.setSize(fired_sprite_size.x, fired_sprite_size.y);
        sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
        sprite.setPosition(body.getWorldCenter().x - sprite.getWidth() / 2,
                body.getWorldCenter().y - sprite.getHeight() / 2);
        sprite.setRotation(0);
        sprite.setRegion(fired_frames[0]);
        index = 0;
    }
    /**
     * Armor may go negative; the next update sees armor <= 0 and hides the bullet.
     */
    public void set_damage(int d){
        armor-=d;
    }
}
