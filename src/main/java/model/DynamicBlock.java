/*
 * Creates a dynamic Box2D box in Level.world and a matching sprite from Level.dynamic_block_atlas.
 * Both are placed so that the given position is the box's lower-left corner, and both are turned
 * by the given angle. The caller sets the density, while friction and restitution are fixed. The
 * sprite is not moved after construction here, and clear destroys the body.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import screens.AbstractScreen;

public class DynamicBlock {


    // /////////////////PHYSICS///////////
    public Body body;
    public Body bodyB;


    public boolean is_complex;
    public FixtureDef fixtureDef;
    public Fixture fixture;
    public float radius;
    public Texture texture;
    public Vector2 init_pos = new Vector2();
    public String texture_name;
    public Sprite sprite;

    private String type = "data/static_body_textures/";

    float init_angle;
    float density;


    /**
     * angle is in radians: the body takes it directly, and the sprite gets it converted to
     * degrees, so π/2 becomes 90.
     */
    public DynamicBlock(Vector2 position, Vector2 size, String texture_name, TextureAtlas atlas, float angle,
                        String type, float density) {

        //create his physical body:
        BodyDef body_def = new BodyDef();
        body = Level.world.createBody(body_def);
        this.init_angle = angle;
        body.setType(BodyDef.BodyType.DynamicBody);
        // Box2D positions a body by its center, so half the size is added to the lower-left
        // position.
        body.setTransform(position.x + size.x / 2, position.y + size.y / 2, angle);

        PolygonShape shape = new PolygonShape();


        shape.setAsBox(size.x / 2, size.y / 2);


        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = density;
        fixtureDef.friction = 0.5f;

        fixtureDef.restitution = 0.471f;
        is_complex = false;
        body.createFixture(fixtureDef);
        shape.dispose();

        //***gettin' into screen scale
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();
        int tex_width = (int) ((size.x / AbstractScreen.cam_width) * w);
        int tex_height = (int) ((size.y / AbstractScreen.cam_height) * h);
        Gdx.app.log("tex_height.xx", "" + tex_height);
        Gdx.app.log("tex_width.xx", "" + tex_width);

        // texture_name keeps a file path string, while the region lookup below uses the bare name.
        this.texture_name = "data/dynamic_body_textures/" + texture_name + ".png";
        TextureRegion region = Level.dynamic_block_atlas.findRegion(texture_name);
        sprite = new Sprite(region);
        sprite.setSize(size.x, size.y);
        // A centered origin makes the sprite rotate about the same point as the body.
        sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
        sprite.setPosition(position.x, position.y);
        sprite.setRotation((float) (angle / Math.PI * 180));
    }

    /**
     * The body must not be used after this call.
     */
    public void clear() {
        Level.world.destroyBody(body);
    }
}
