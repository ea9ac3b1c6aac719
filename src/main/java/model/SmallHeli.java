/*
 * An enemy helicopter moves straight up and down between a lower and an upper height. It turns to
 * face the player's plane and fires a bullet at it on a timer, but only while the two are roughly
 * level. Once its armor drops to a fifth of its starting value it plays an explosion strip once
 * and then stops existing. The constructor scales the muzzle offsets to the sprite and picks the
 * starting frames. `update` does the work only while the body is inside a horizontal camera
 * window. `shoot` sets the flag that makes `draw_exhaust` play its flash strip once.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SmallHeli extends Vehicle {
	
	/**
	 * Four corners given as fractions from 0 to 1, handed to `set_data` together with the sprite
	 * tables.
	 */
	Vector2[] vertices;
	/**
	 * Muzzle offsets for a left-facing sprite, given as fractions and scaled to world units in the
	 * constructor; `update` mirrors them when the heli faces right.
	 */
	Vector2[] bullet_positions;
	Vector2[] exhaust_positions;
	/**
	 * These line up with `frame_cols` and `frame_rows`: index 0 is the flying loop, 2 is the
	 * explosion (9 columns by 1 row, so 9 frames), and the last entry is the exhaust flash.
	 */
	String[] sprite_names;
	public Map<String, Boolean> state;
	int damage;
	int[] frame_cols;
	int[] frame_rows;
	float vert_velocity;
	boolean can_shoot, face_to_left, go_up;
	float y_bot, y_top;
	String fired_bullet_texture_name;
	
	public SmallHeli(Vector2 pos, Vector2 sprite_size) {
		super(pos, sprite_size);
		vertices = new Vector2[] {
				new Vector2(0.2f, 0.0f),
				new Vector2(0.2f, 0.5f),
				new Vector2(0.8f, 0.5f),
				new Vector2(0.8f, 0.0f)
		};
		bullet_positions = new Vector2[] {
				new Vector2(0.32f, 0.02f)
		};
		exhaust_positions = new Vector2[] {
				new Vector2(0.12f, 0.08f)
		};
		
		sprite_names = new String[] {
				"small_heli_flying",
				"air_explosion2",
				"air_explosion2",
				"bullet_exhaust"
		};
		
		state = new HashMap<String, Boolean>();
		
		damage = 50;
		
		frame_cols = new int[] {2,1,9,5};
		
		frame_rows = new int[] {1,1,1,1};
		
		vert_velocity = 1.3f;
		can_shoot = true;
		face_to_left = true;
		go_up = true;
		fired_bullet_texture_name = "fired_bullet_texture";
		
		frame_interval = 0.017f;
		shoot_interval = 0.5f;
		exhaust_interval = 0.007f;
		explos_sound =  Gdx.audio.newSound( Gdx.files.internal("data/sounds/SmallHeli/die.mp3"));
		bullet_size = new Vector2(0.2f, 0.2f);
		set_armor(18);
		coins = 30;
		
		bul_armor = 1;
		bul_damage = 2;
		
		set_data(bullet_size, vertices, sprite_names, frame_cols, frame_rows);
		this.pos = pos;
		this.sprite_size = sprite_size;
		ID = Level.get_ID();
		init(ID, "enemy", (short) 3);
		
		index = 0;
		
		state.put("flying", true);
		state.put("crashing", false);
		state.put("explosion", false);
		
		// The loop bound comes from `bullet_positions`, but it also indexes `exhaust_positions`,
		// so both arrays must have the same length. With a sprite size of (2, 1), the bullet
		// offset becomes (0.64, 0.02).
		for(int i = 0; i < bullet_positions.length; i++){
			bullet_positions[i].x *= sprite_size.x;
			bullet_positions[i].y *= sprite_size.y;
			exhaust_positions[i].x *= sprite_size.x;
			exhaust_positions[i].y *= sprite_size.y;
		}
		
		// These are copies, so the mirroring in `update` writes into `bullet_pos` and never
		// changes the base offsets.
		bullet_pos = new Vector2(bullet_positions[0]);
		exhaust_pos = new Vector2(exhaust_positions[0].x, exhaust_positions[0].y);
		
		exhaust_sprite.setSize(sprite_size.x/10, sprite_size.x/10);
	
		exhaust_frames = frames.get(sprite_names[sprite_names.length-1]);
		
		exhaust_cols = frame_cols[sprite_names.length-1];
		exhaust_rows = frame_rows[sprite_names.length-1];
		
		exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
		
		FRAME_COLS = frame_cols[0];
		FRAME_ROWS = frame_rows[0];
		
		current_frames = frames.get(sprite_names[0]);
		index = 0;
		
		// Outside survival mode the floor is (pos.y + 2·height_unit)·1.3. For example, with pos.y
		// = 1 and height_unit = 0.5 the floor is 2.6.
		if(!Level.survival_mode)
			y_bot = get_y_bot(pos.x) * 1.3f;
		else
			y_bot = this.pos.y + Level.height_unit;
		// Keeps the heli 1.3 sprite heights below the top of the camera.
		y_top = Level.cam_height - sprite_size.y*1.3f;
		
		// Runs one pass at once, so the viewport flag, the facing and the muzzle offsets are set
		// before the first draw.
		update(0);
		
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);


		// The window reaches 0.8 viewport widths (plus one sprite width) left of the camera
		// centre, but only half a width to the right. With the camera at x = 10 and a width of 8,
		// the heli is active for x from about 3.6 − width up to 14.
		if((body.getPosition().x > Level.camera.position.x - Level.camera.viewportWidth*0.8f - sprite_size.x &&
				body.getPosition().x < Level.camera.position.x + Level.camera.viewportWidth/2)){
			is_on_viewport = true;
		}else
			is_on_viewport = false;
		
		if(is_on_viewport){
		
			if(!state.get("explosion")){
				set_ascensional_power();
		
				Vector2 apos = Level.plane.body.getWorldCenter();
				Vector2 pos = body.getWorldCenter();
				float dx = (apos.x-pos.x);
				// With the plane to the right, `angle` becomes 0, so `get_bullet_velocity` points
				// the bullet along +x, toward the plane.
				if(dx >= 0){
					face_to_left = false;
					angle = 0;
					bullet_angle = MathUtils.PI;
				}else{
					angle *= -1;
					face_to_left = true;
					angle = MathUtils.PI;
					bullet_angle = 0;
				}
				
				int pos_index = 0;
				
				// When the heli faces right, each x offset is measured back from the sprite's
				// right edge, to match the mirrored drawing.
				if(!face_to_left){
					bullet_pos.x = sprite_size.x - bullet_positions[pos_index].x;
					bullet_pos.y = bullet_positions[pos_index].y;
					exhaust_pos.x = sprite_size.x - exhaust_positions[pos_index].x;
					exhaust_pos.y = exhaust_positions[pos_index].y;
				}else{
					bullet_pos.x = bullet_positions[pos_index].x;
					bullet_pos.y = bullet_positions[pos_index].y;
					exhaust_pos.x = exhaust_positions[pos_index].x;
					exhaust_pos.y = exhaust_positions[pos_index].y;
				}
				
				// On the frame that fires, the timer is reset and `delta` is not added. A shot
				// only happens if the vertical gap to the plane is under a quarter of the camera
				// height and the heli is still flying.
				if(shoot_time > shoot_interval){
					shoot_time = 0;
					
					if(Math.abs(body.getPosition().y - Level.plane.body.getPosition().y) < Level.cam_height*0.25f &&
							state.get("flying")){
						exhaust_sprite.setPosition(sprite.getX() + exhaust_pos.x - exhaust_sprite.getWidth()/2,
								sprite.getY() + exhaust_pos.y - exhaust_sprite.getHeight()/2);
						shoot();
					}
				}else{
					shoot_time+= delta;
				}

				if(armor > start_armor/5){
					state.put("flying", true);
					state.put("explosion", false);
				}else if(!state.get("explosion")){
					state.put("explosion", true);
					state.put("flying", false);
					state.put("crashing", false);
					
					FRAME_COLS = frame_cols[2];
					FRAME_ROWS = frame_rows[2];
					
					current_frames = frames.get(sprite_names[2]);
					index = 0;
					explos_sound.play();
				}
			}
			
			// The frame clock uses the graphics delta rather than the `delta` parameter, and it
			// advances at most one frame per call.
			state_time += Gdx.graphics.getDeltaTime();
			if(index >= 0 && state_time > frame_interval){
				index++;
				state_time = 0;
			}
			// When the index passes the last cell of the current strip it wraps to 0. If the strip
			// was the explosion, the heli stops existing instead of looping.
			if( index > FRAME_COLS*FRAME_ROWS-1 ){
				if(state.get("explosion")){
					is_exists = false;
				}
				index = 0;
			}
			
		}
	}
	@Override
	public void draw(SpriteBatch batch) {
		if(!is_exists)
			return;
			
		// The source frames face left, so a horizontal scale of −1 mirrors them when the heli
		// faces right.
		if(!face_to_left)
			sprite.setScale(-1, 1);
		else
			sprite.setScale(1, 1);
		
		sprite.setRegion(current_frames[index]);
		
		sprite.draw(batch);
		
	}
	public void draw_exhaust(SpriteBatch batch) {
		if(!need_exhaust)
			return;
		// Plays the 5-frame flash once per shot. After the last frame the index resets and
		// `need_exhaust` goes false, and the method returns before drawing.
		if(exhaust_time > exhaust_interval){
			exhaust_sprite.setRegion(exhaust_frames[exhaust_index]);
			exhaust_index++;
			if(exhaust_index > exhaust_cols*exhaust_rows-1){
				exhaust_index = 0;
				need_exhaust = false;
				return;
			}
			exhaust_time = 0;
		}else{
			exhaust_time += Gdx.graphics.getDeltaTime();
		}
		exhaust_sprite.draw(batch);
	}
	
	/**
	 * Keeps every key but sets each flag to false.
	 */
	public void clear_state(){
		for (String s : state.keySet()) {
			state.put(s, false);
		}
	}
	
	/**
	 * The bullet leaves at speed 11 along `angle` and is keyed by an ID into `Level.tank_bullets`.
	 */
	public void shoot(){
		if(!Level.plane.is_exists || !can_shoot)
			return;
		need_exhaust = true;
		
		Random random = new Random();
		// The products wrap around in int arithmetic, so the key is just an arbitrary int.
		Integer ID = random.nextInt()*1007000 + random.nextInt()*1000 + random.nextInt()*100 ;
		Level.tank_bullets.put( ID, 
				new Bullet(
						get_bullet_pos(),
						bullet_angle, get_bullet_velocity(11), bullet_size, 
						new Vector2(bul_armor, bul_damage),
						bullet_texture,
						fired_bullet_texture_name,
						ID,
						1, 1, 
						(short) 4) );
	}
	
	/**
	 * Builds a vector of length `how_much` at `angle`. For example, angle π with a value of 11
	 * gives about (−11, 0).
	 */
	@Override
	public Vector2 get_bullet_velocity(float how_much){
		return new Vector2( (float) (how_much*Math.cos(angle)), (float) (how_much*Math.sin(angle)));
	}
	
	/**
	 * The direction only flips when the heli crosses a bound, so between `y_bot` and `y_top` it
	 * keeps moving the way it was already going. Horizontal and angular velocity are set to zero,
	 * which pins it to a vertical line.
	 */
	public void set_ascensional_power(){
		float velocity;
		
		float y = body.getPosition().y;

		if(y > y_top)
			go_up = false;
		if(y <= y_bot)
			go_up = true;
			
		if(go_up)
			velocity = vert_velocity;
		else
			velocity = -vert_velocity;
		
		body.setLinearVelocity(0, velocity);
		body.setAngularVelocity(0);
		
	}
	
	/**
	 * The result depends only on `pos.y`; the `x` argument is ignored.
	 */
	public float get_y_bot(float x){
		return pos.y + 2*Level.height_unit;
	}
	
}
