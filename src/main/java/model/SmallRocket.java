/*
 * A rocket enemy waits on the ground until the player's plane comes within a seventh of the
 * viewport width horizontally, then launches. Type 0 flies straight up; any other type steers
 * toward the plane. When its armor reaches zero it switches to an explosion strip. It is also
 * removed without exploding once it rises above the camera height. `update` handles the state
 * changes and movement inside a camera window, while `draw` advances the animation and ends the
 * rocket after the explosion strip.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class SmallRocket extends Vehicle {
	
	Vector2[] vertices;
	public Vector2 bullet_size, pos, sprite_size;
	/**
	 * There is one row per type, and the columns are the waiting, flying and explosion strips.
	 */
	String[][] sprite_names;
	public Map<String, Boolean> state;
	int[] frame_cols;
	int[] frame_rows;
	float frame_interval, shoot_interval, bullet_angle;
	int type, exhaust_index;
	Vector2 exhaust_sprite_size;
	boolean exhaust_vis;
	float shoot_time;
	TextureRegion[] exhaust_frames;
	
	public SmallRocket(Vector2 pos, Vector2 sprite_size, int type) {
		super(pos, sprite_size);
		vertices = new Vector2[] {
				new Vector2(0.0f, 0.0f),
				new Vector2(0.0f, 0.89f),
				new Vector2(0.99f, 0.89f),
				new Vector2(0.99f, 0.00f)
		};
		bullet_size = new Vector2(0.23f, 0.23f);
		sprite_names = new String[][] {{"small_rocket_waiting", "small_rocket_flying", "air_explosion2"},
				{"small_rocket_waiting", "small_rocket_flying", "air_explosion2"}};
		
		state = new HashMap<String, Boolean>();
		
		frame_cols = new int[] {1,1,9, 1};
		
		frame_rows = new int[] {1,2,1,2};
		
		// The `type` argument selects the row, so it must be 0 or 1.
		set_data(bullet_size, vertices, sprite_names[type], frame_cols, frame_rows);
		
		set_armor(20);
		exhaust_sprite_size = new Vector2();
		exhaust_sprite_size.x = sprite_size.x;
		exhaust_sprite_size.y = sprite_size.y/2;
		
		this.type = type;
		
		frame_interval = 0.05f;
		shoot_interval = 0.4f;
		bullet_angle = 0;
		coins = 15;
		explos_sound =  Gdx.audio.newSound( Gdx.files.internal("data/sounds/SmallRocket/die.mp3"));
		this.sprite_size = sprite_size;
		ID = Level.get_ID();
		init(ID, "enemy", (short) 3);

		index = 0;
		
		state.put("waiting", true);
		state.put("flying", false);
		state.put("explosion", false);
		
		update(0);
		
		FRAME_COLS = frame_cols[0];
		FRAME_ROWS = frame_rows[0];
		
		current_frames = frames.get(sprite_names[type][0]);
		exhaust_frames = frames.get(sprite_names[type][frames.size()-1]);
		index = 0;
		
		sprite.setRegion(current_frames[0]);
		
		// The bottom-left corner becomes the pivot for scaling and rotation.
		sprite.setOrigin(0, 0);
		
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		
		// Leaving the top of the screen removes the rocket quietly and sets `killed_by_heli` to
		// false.
		if(body.getPosition().y > Level.cam_height){
			killed_by_heli = false;
			is_exists = false;
			return;
		}

		// The active window runs from 0.8 viewport widths left of the camera centre to half a
		// width right of it.
		if(body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth*0.8f &&
				body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth/2){
			is_on_viewport = true;
		}else
			is_on_viewport = false;
		
		if(is_on_viewport){
			if(!state.get("explosion")){
				
				if( !state.get("explosion") && armor <= 0){
					state.put("waiting", false);
					state.put("flying", false);
					state.put("explosion", true);
					
					FRAME_COLS = frame_cols[2];
					FRAME_ROWS = frame_rows[2];
					
					current_frames = frames.get(sprite_names[type][2]);
					index = 0;
					
					// The sprite is made square, using its current height, so the explosion frames
					// are not stretched.
					sprite.setSize(sprite.getHeight(), sprite.getHeight());
					explos_sound.play();
				}else{
					
					Vector2 apos = Level.plane.body.getWorldCenter();
					Vector2 pos = body.getWorldCenter();
					
					if(state.get("waiting")){
						float dx = (apos.x-pos.x);
						// The rocket launches once the plane is within a seventh of the viewport
						// width horizontally. For example, with a width of 14 that means within 2
						// units.
						if(Math.abs(dx) < Level.camera.viewportWidth / 7){
							state.put("waiting", false);
							state.put("flying", true);
							
							FRAME_COLS = frame_cols[1];
							FRAME_ROWS = frame_rows[1];
							
							current_frames = frames.get(sprite_names[type][1]);
							index = 0;
							
							exhaust_vis = true;
						}
					}
					// Velocity is set again every update while flying, so a homing rocket keeps
					// turning toward the plane.
					if(state.get("flying")){
						set_velocity_to_heli();
						if(body.getPosition().y > Level.cam_height*1.4f)
							armor -= 10000;
					}
				}
			}
		}else
			is_on_viewport = false;
	}
	
	@Override
	public void draw(SpriteBatch batch) {
		if(!is_exists)
			return;
		
		// The animation is advanced here in `draw`: when the interval has passed, the current
		// frame is shown and then the index moves on.
		if(state_time > frame_interval){
			state_time = 0;
			
			sprite.setRegion(current_frames[index]);
			
			index++;
																	
			// At the end of the explosion strip the rocket stops existing; any other strip loops
			// back to frame 0.
			if( index > FRAME_COLS*FRAME_ROWS-1 ){
				if(state.get("explosion")){
					is_exists = false;
				}
				index = 0;
			}
		}else{
			state_time += Gdx.graphics.getDeltaTime();
		}
		sprite.draw(batch);
		
	}
	
	public void set_velocity_to_heli(){
		// Type 0 rises straight up at 1 unit per second without rotating.
		if(type == 0){
			body.setAngularVelocity(0);
			body.setLinearVelocity(0, 1);
		}else{
			Vector2 apos = Level.plane.body.getWorldCenter();
			Vector2 pos = body.getWorldCenter();
			
			float dx = (apos.x-pos.x);
			float dy = (apos.y-pos.y);
				
			// This replaces a zero `dx` so that `dy / dx` is never a division by zero.
			if(dx == 0)
				dx = MathUtils.PI/2;
			angle= (float) Math.atan(dy/dx);
			if(!(dx >= 0))
				angle *= -1;
			// Brings `atan`'s result into the left half-plane. With dx = −3 and dy = 3, `atan`
			// gives −π/4, which the negation turns into π/4, and this line then gives 3π/4,
			// pointing up and to the left.
			if(dx <= 0)
				angle = (float) (Math.PI/2 - angle + Math.PI/2);
			
			
			body.setLinearVelocity(new Vector2((float) (2*Math.cos(angle)), (float) (2*Math.sin(angle))));
			// Subtracting π/2 lets a rocket heading straight up (angle π/2) keep a rotation of 0,
			// so the nose follows the direction of travel.
			body.setTransform(body.getPosition(), (float) (angle - Math.PI/2));
		}
	}
	
	public void set_ascensional_power(){
		
		// The upward force equals mass times the negated gravity, which cancels gravity on the
		// body.
		float ascensional_power = -1*body.getMass()*1*Level.world.getGravity().y;
		body.applyForce(new Vector2(0, ascensional_power), body.getWorldCenter(), true);
		
	}
	
}
