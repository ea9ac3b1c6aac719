/*
 * An on-screen joystick made of a two-frame animated platform and a smaller knob sprite; the
 * knob's offset from the platform center becomes a velocity for Level.plane. Touch handling moves
 * the knob with set_hely_pos, which clamps it to the platform radius and stores its direction in
 * angle. set_helicopter_dynamics reads that angle and the knob distance, so it must run after
 * set_hely_pos. set_hely_init_pos puts the knob back at the center, and set_pos keeps the
 * platform's x aligned with the camera's left edge. Both textures come from Level.control_atlas,
 * which must be loaded before construction.
 */
package model;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Joystick {
	
	public Vector2 pos;
	public Vector2 size;
	public Vector2 hely_size;
	public Vector2 hely_pos;
	public boolean is_active;
	
	public Sprite sprite;
	public Sprite hely_sprite;
	TextureRegion[] frames;
	TextureRegion[] hely_frames;
	float state_time = 0f;
	float frame_time;
	int index = 0;
	int hely_index = 0;
	private static int FRAME_COLS = 2;
    private static int FRAME_ROWS = 1;
    
    int sprite_count = 0;
    float angle;
	public Joystick(Vector2 position, Vector2 size){
		
		this.pos = position;
		this.size = size;
		// The knob is a square one tenth of the platform width, positioned so that its center sits
		// on the platform center.
		this.hely_size = new Vector2(size.x/10f, size.x/10f);
		this.hely_pos = new Vector2(pos.x + size.x/2f - hely_size.x/2f, pos.y + size.y/2f - hely_size.y/2f);
		
        sprite = new Sprite();
        sprite.setSize(size.x, size.y);
        sprite.setOrigin(sprite.getWidth()/2f, sprite.getHeight()/2f);
        sprite.setPosition(position.x, position.y);
        
        // This is the highest frame index. draw wraps index back to 0 after it, so with the 2x1
        // grid the animation alternates between frames 0 and 1.
        sprite_count = FRAME_COLS
			    *FRAME_ROWS-1;
        TextureRegion trg = Level.control_atlas.findRegion("joystick_platform");
        frames = new TextureRegion[FRAME_COLS
				* FRAME_ROWS];
        TextureRegion[][] tmp = trg.split(trg.getRegionWidth() / FRAME_COLS, trg
				.getRegionHeight()
				/ FRAME_ROWS);
        index = 0;
		for (int i = 0; i < FRAME_ROWS; i++) {
		for (int j = 0; j < FRAME_COLS; j++) {
				frames[index++] = tmp[i][j];
			}
		}
		
		hely_sprite = new Sprite();
        hely_sprite.setSize(hely_size.x, hely_size.y);
        hely_sprite.setOrigin(hely_sprite.getWidth()/2f, hely_sprite.getHeight()/2f);
        hely_sprite.setPosition(hely_pos.x, hely_pos.y);
        
        index = 0;
        trg = Level.control_atlas.findRegion("joystick_goal");
        hely_frames = new TextureRegion[FRAME_COLS 
				* FRAME_ROWS];
        tmp = trg.split(trg.getRegionWidth() / FRAME_COLS, trg
				.getRegionHeight()
				/ FRAME_ROWS);

		for (int i = 0; i < FRAME_ROWS; i++) {
		for (int j = 0; j < FRAME_COLS; j++) {
				hely_frames[index++] = tmp[i][j];
			}
		}
		index = 0;
        
        
	}

	public boolean inBounds(float x, float y) {
		if(x > pos.x && x <pos.x + size.x){
			if(y > pos.y && y < pos.y + size.y){
				return true;
			}
			
		}
		
		return false;
	}
	
	/**
	 * A single index selects both the platform frame and the knob frame; it advances once more
	 * than 0.1 s has built up.
	 */
	public void draw(SpriteBatch batch, float delta) {
		
			frame_time += delta;
			if(frame_time > .1){
				frame_time = 0f;
				index++;
				
				if (index > sprite_count) {
		                    
		                    index = 0;
		            }
				
				
			}
			sprite.setRegion(frames[index ]);
    		sprite.draw(batch);
    		hely_sprite.setRegion(hely_frames[index]);
    		hely_sprite.draw(batch);
		
	}
	
	/**
	 * Only x follows the camera; y and the knob sprite stay where they are.
	 */
	public void set_pos() {
		this.pos.x = Level.camera.position.x - Level.camera.viewportWidth/2f;
		sprite.setPosition(pos.x, pos.y);
        
	}

	/**
	 * Changes the vector passed in: it is shifted by half the knob size so it marks the knob's
	 * corner, and is then stored as hely_pos. The geometry comes from Level.joystick rather than
	 * from this object's own fields.
	 */
	public void set_hely_pos(Vector2 pos) {
		pos.x -= this.hely_size.x/2f;
		pos.y -= this.hely_size.y/2f;
		Vector2 cen = new Vector2(Level.joystick.pos.x + Level.joystick.size.x/2f,
		Level.joystick.pos.y + Level.joystick.size.y/2f);
		angle = (float) Math.atan((pos.y - cen.y)/(pos.x - cen.x));
		// atan alone covers only -pi/2 to pi/2, so for points left of center pi is added or
		// subtracted. For example, dx = -1 and dy = 1 gives -pi/4 + pi = 3pi/4, which lets angle
		// cover the full circle.
		if(pos.x - cen.x < 0){
			if(pos.y - cen.y >= 0){
				angle += Math.PI;
			}else{
				angle -= Math.PI;
			}
		}
		// Inside the platform radius the knob goes exactly where requested; otherwise it is placed
		// on the circle of radius size.x/2 at the same angle.
		if(Math.sqrt((pos.x - cen.x)*(pos.x - cen.x) + (pos.y - cen.y)*(pos.y - cen.y)) < Level.joystick.size.x/2f){
			
		
			this.hely_pos = pos;
			this.hely_sprite.setPosition(hely_pos.x, hely_pos.y);
		}else{
			
			// clamp to the platform's edge
			float radius = Level.joystick.size.x/2f;
			pos.x = cen.x + (float) Math.cos(angle)*radius;
			pos.y = cen.y + (float) Math.sin(angle)*radius;
			this.hely_pos = pos;
			this.hely_sprite.setPosition(hely_pos.x, hely_pos.y);
		}
			

	}

	public void set_hely_init_pos() {
		
			this.hely_pos = new Vector2(pos.x + size.x/2f - hely_size.x/2f, pos.y + size.y/2f - hely_size.y/2f);
			this.hely_sprite.setPosition(hely_pos.x, hely_pos.y);
	}

	public void set_helicopter_dynamics() {
		// With no fuel left, the plane's velocity is left unchanged.
		if(Level.plane.fuel <= 0){
			return;
		}
		Vector2 center1 = new Vector2(pos.x + size.x/2f, pos.y + size.y/2f);
		Vector2 center2 = new Vector2(hely_pos.x + hely_size.x/2f, hely_pos.y + hely_size.y/2f);
		float radius = (float) Math.sqrt((center2.x-center1.x)*(center2.x-center1.x) 
		+ (center2.y-center1.y)*(center2.y-center1.y));
		// Speed grows linearly with the knob's distance from the center. With size.x 100 and a
		// distance of 25, speed is 25/50 of Hely.max_speed, that is half. Direction comes from
		// angle as last set by set_hely_pos.
		radius = Hely.max_speed * radius / (this.size.x/2f);
		Vector2 velocity = new Vector2((float)(Math.cos(angle)*radius), (float)(Math.sin(angle)*radius));
		Level.plane.setVelocity(velocity );
	}

}
