/*
 * A fixed rectangular obstacle: a Box2D body with an animated texture taken from
 * `Level.static_block_atlas`. The constructor places the body's centre at position + size/2 and
 * attaches a box fixture with `UserData` carrying the type string. It then splits the atlas region
 * into a grid of frames played at 0.6 seconds each. `draw` loops the animation and rotates the
 * image by the body's current angle. `set_rotating` turns the block into a kinematic body that
 * spins slowly.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import screens.AbstractScreen;

public class StaticBlock{

	public Vector2 size, position, init_pos;
	public float radius;
	public String texture_name;
	public FixtureDef fixtureDef;
	public Body body;
	public Texture texture;
	TextureRegion[] frames;
	TextureRegion current_frame;
	Animation frame_animation;
	public Fixture fixture;
	float state_time;
	
	public Sprite sprite;

	public StaticBlock(Vector2 position, Vector2 size, String texture_name, float angle, String type, int FRAME_COLS, int FRAME_ROWS) {
		
		state_time = 0;
		
		BodyDef body_def =  new BodyDef();
	  	body = Level.world.createBody(body_def);
		this.size = size;
		this.position = position;
		// Both fields point to the same `Vector2` object, so changing one changes the other.
		this.init_pos = position;
		  
		body.setType(BodyDef.BodyType.StaticBody);
	    // Box2D boxes are centred on the body, so the body sits half a size in from the
	    // bottom-left corner stored in `position`.
	    body.setTransform(position.x+size.x/2, position.y+size.y/2, angle);
	    
		
	    PolygonShape shape = new PolygonShape();
	    // `setAsBox` takes half extents, so the box covers the full width and height of `size`.
	    shape.setAsBox(size.x/2, size.y/2);
	    
	    
	    fixtureDef = new FixtureDef();
	    fixtureDef.shape = shape;
	    
	    body.createFixture(fixtureDef).setUserData(new UserData(0, 100000, type, ""));
	    // The fixture keeps its own copy of the shape, so the shape can be released right after
	    // `createFixture`.
	    shape.dispose();
	    
	   
	    
	    TextureRegion trg = Level.static_block_atlas.findRegion(texture_name);
		frames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
		 // Each cell is the region's size divided by the grid. For example, a region 128 pixels
		 // wide with 4 columns gives 32-pixel cells.
		 TextureRegion[][] tmp = trg.split(trg.getRegionWidth() / FRAME_COLS ,
				trg.getRegionHeight() / FRAME_ROWS);
		   
		   // Flattens the grid row by row into `frames`, the order the animation plays in.
		   int index = 0;
		   for (int i = 0; i < FRAME_ROWS; i++) {
		  	   for (int j = 0; j < FRAME_COLS; j++) {
		  		   frames[index++] = tmp[i][j];
		  	   }
		   }
		   frame_animation = new Animation(0.6f, frames);
		   
		   
		   float w = Gdx.graphics.getWidth();
		   float h = Gdx.graphics.getHeight();
		   
		   // Converts the block's world size into screen pixels; the result is only logged. For
		   // example, size.x = 2, a camera width of 20 and an 800-pixel screen give 80.
		   int tex_width = (int)(size.x/AbstractScreen.cam_width*w);
		   int tex_height = (int)(size.y/AbstractScreen.cam_height*h);
		   
		   Gdx.app.log("tex_height.xx", tex_height +"");
		   Gdx.app.log("tex_width.xx", tex_width +"");
		   
	}
	
	public void draw(SpriteBatch batch){
		state_time += Gdx.graphics.getDeltaTime();
		current_frame = frame_animation.getKeyFrame(state_time, true);																											
		// The image is drawn from the bottom-left `position` and rotated about its centre
		// (size/2), which matches the body's centre, with the angle converted from radians to
		// degrees.
		batch.draw(current_frame, position.x, position.y, size.x/2, size.y/2, size.x, size.y, 1, 1, body.getAngle()*MathUtils.radiansToDegrees);
	}
	/**
	 * A kinematic body is moved by its velocity rather than by forces, so it turns at 0.1 rad/s
	 * whatever collides with it.
	 */
	public void set_rotating(){
		body.setType(BodyDef.BodyType.KinematicBody);
		body.setAngularVelocity(0.1f);
	}
	
}
