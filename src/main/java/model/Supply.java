/*
 * A pickup that hangs at a fixed spot and carries an amount `val`; its texture name doubles as its
 * `type`. After `init`, the constructor makes the body static and sets the first fixture's
 * collision category to 1. `update` only checks armor while the body lies within half a viewport
 * width of the camera centre; at zero armor the pickup stops existing and plays its sound. `draw`
 * cycles a 4-frame strip, one frame every 0.5 seconds, so one loop takes 2 seconds.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;

import java.util.HashMap;
import java.util.Map;

public class Supply extends Vehicle{
	
	Vector2[] vertices;
	public Vector2 pos, sprite_size;
	String[] sprite_names;
	public Map<String, Boolean> state;
	int[] frame_cols;
	int[] frame_rows;
	/**
	 * This field is declared again here, hiding the inherited `is_exists`; Supply's own methods
	 * read and write this one.
	 */
	public boolean is_exists;
	float frame_interval;
	public String type;
	public int val;

	public Supply(Vector2 pos, Vector2 sprite_size, String tex_name, int val) {
		super(pos, sprite_size);
		
		vertices = new Vector2[] {
				new Vector2(0.0f,0.0f),
				new Vector2(0.0f,.9f),
				new Vector2(.9f,.9f),
				new Vector2(.9f,0.0f)
		};
		sprite_names = new String[] {""};
		
		state = new HashMap<String, Boolean>();
		
		frame_cols = new int[] {4};
		
		is_exists = true;
		
		frame_rows = new int[] {1};
		// The texture name becomes both the pickup's type and its only sprite name.
		type = tex_name;
		this.pos = pos;
		this.sprite_size = sprite_size;
		sprite_names[0] = tex_name;
		
		set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
		
		set_armor(20);
		frame_interval = 0.5f;
		this.val = val;
		ID = Level.get_ID();
		init(ID, "supply", (short) 5);

		index = 0;
		
		state.put("waiting", true);
		state.put("flying", false);
		state.put("explosion", false);

		
		update(0);
		
		FRAME_COLS = frame_cols[0];
		FRAME_ROWS = frame_rows[0];
		
		current_frames = frames.get(sprite_names[0]);
		index = 0;
		
		// This runs after `init` created the body, so the pickup stays where it was placed.
		body.setType(BodyDef.BodyType.StaticBody);
		  
		// `getFilterData` returns a copy, so the changed filter has to be written back with
		// `setFilterData`.
		Filter filter = body.getFixtureList().get(0).getFilterData();
		filter.categoryBits = 1;
		body.getFixtureList().get(0).setFilterData(filter);
		explos_sound =  Gdx.audio.newSound( Gdx.files.internal("data/sounds/Supply/die.mp3"));
	}
	
	@Override
	public void update(float delta) {
		update_inviewport();
		
		
		if(is_exists){
			
			set_ascensional_power();
			// This window is narrower than the enemies' windows: it reaches only half a viewport
			// width on each side of the camera centre.
			if(body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth/2 &&
					body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth/2){
				is_on_viewport = true;
				
				if(armor <= 0){
					is_exists = false;
					explos_sound.play();
				}
			}else
				is_on_viewport = false;
		}
	}
	
	@Override
	public void draw(SpriteBatch batch) {
		
		state_time += Gdx.graphics.getDeltaTime();

		// The frame index moves on by one each time more than 0.5 seconds have built up.
		if(state_time > frame_interval){
			state_time = 0;
			if(index >= 0)
				index++;
		}
		
		// Once the index passes the fourth frame it wraps to 0, unless the explosion flag is set,
		// in which case the pickup stops existing first.
		if( index > FRAME_COLS*FRAME_ROWS-1 ){
			if(state.get("explosion")){
				is_exists = false;
			}
			index = 0;
		}
		
		sprite.setRegion(current_frames[index]);
		
		sprite.draw(batch);
		
	}
	
	public void set_ascensional_power(){
		
		// The upward force equals mass times the negated gravity, so the net pull of gravity on
		// the body is zero.
		float ascensional_power = -1*body.getMass()*1*Level.world.getGravity().y;
		body.applyForce(new Vector2(0, ascensional_power), body.getWorldCenter(), false);
		
	}
	
}
