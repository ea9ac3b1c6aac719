/*
 * Holds the state of one enemy vehicle: its animation frames, its Box2D body, its sprites and its
 * armor and bullet settings. Callers must call set_data before init, because init reads the
 * vertex, sprite-name and frame-grid arrays that set_data stores. init builds the frames from
 * Level.enemies_atlas and the body in Level.world. update and set_damage then change is_exists and
 * armor during play. The draw and update_inviewport hooks here do nothing.
 */
package model;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import java.util.HashMap;
import java.util.Map;

public class Vehicle 
{
	/**
	 * Static, so one sound map is shared by every vehicle.
	 */
	public static Map<String,Sound> sounds = new HashMap<String, Sound>();	
	public static String bullet_type = "enemy_bullet";

	public Map<String,TextureRegion[]> frames = new HashMap<String,TextureRegion[]>();
	public Integer ID;
	public Vector2 pos;
	public Vector2[] vertices;
	public Vector2 sprite_size;
	public Vector2 bullet_pos;
	TextureRegion[] current_frames;
	TextureRegion[] exhaust_frames;
	int[] frame_cols;
	int[] frame_rows;
	int FRAME_COLS;
	int FRAME_ROWS;
	int exhaust_cols;
	int exhaust_rows;
	public float state_time;
	float frame_time;
	float shoot_time;
	float exhaust_time;
	public int index;
	public Body body;
	public float angle;
	public Sprite sprite;
	public Sprite exhaust_sprite;
	public Sound explos_sound;
	public Sound shoot_sound;
	public Vector2 exhaust_pos;
	public boolean face_to_left = true;
	public boolean is_on_viewport;
	public boolean is_exists = true;
	public int armor;
	public int start_armor;
	public float viewport_delta;	
	public int bullet_damage = 4;
	public Vector2 bullet_size;
	public String bullet_texture = "gun_bullet";
	public int coins = 1;
	public boolean is_atomic;
	int bul_armor = 1;
	int bul_damage = 1;
	public boolean killed_by_heli = true;
	String[] sprite_names;	
	public boolean need_exhaust = false;
	float bullet_angle = 0;
	int exhaust_index = 0;
	float frame_interval = 0.1f;
	float shoot_interval = 0.5f;
	float exhaust_interval = 0.01f;
	
	public Vehicle(Vector2 pos, Vector2 sprite_size)
	{
		this.pos = pos;
		this.sprite_size = sprite_size;
	}	
	
	/**
	 * Each array is kept by reference, not copied. bullet_pos starts at (0,0), so get_bullet_pos
	 * gives the body position itself until that offset changes.
	 */
	public void set_data(Vector2 bullet_size, Vector2[] vertices, 
	String[] sprite_names, int[] frame_cols, int[] frame_rows)
	{
		this.vertices = vertices;
		this.sprite_names = sprite_names;		
		this.frame_cols = frame_cols;
		this.frame_rows = frame_rows;
		this.bullet_size = bullet_size;
		exhaust_sprite = new Sprite();
		bullet_pos = new Vector2(0,0);
	}
	
	public void init(Integer ID, String type, short code)
	{
		int i;
		// Vertices come in as fractions of the sprite and are scaled in place into world units.
		// For example, (0.5, 0.25) with a 2×4 sprite becomes (1, 1). The caller's array itself
		// changes, so a second init would scale it again.
		for(i = 0; i < vertices.length; i++)
		{
			vertices[i].x *= sprite_size.x;
			vertices[i].y *= sprite_size.y;
		}	
		
		for(int k = 0; k < sprite_names.length; k++)
		{
			FRAME_COLS = frame_cols[k];
			FRAME_ROWS = frame_rows[k];							
			
			TextureRegion trg = Level.enemies_atlas.findRegion(sprite_names[k]);
			// Each sprite sheet is cut into a grid of equal cells; the cell size uses integer
			// division of the region size by the column and row counts.
			TextureRegion[] tmp_single = new TextureRegion[FRAME_COLS*FRAME_ROWS];					
			TextureRegion[][] tmp = trg.split(
			   trg.getRegionWidth()/FRAME_COLS, trg.getRegionHeight()/FRAME_ROWS);
			// Flattens the grid row by row. With 2 columns and 3 rows, tmp[1][0] lands at index 2
			// and tmp[2][1] at index 5.
			index = 0;
			for (i = 0; i < FRAME_ROWS; i++) 
			  for (int j = 0; j < FRAME_COLS; j++) 
			    tmp_single[index++] = tmp[i][j];
			frames.put(sprite_names[k],tmp_single);	
		}		
		
		// The first sprite name gives the starting animation, and index is reset after being used
		// as the fill counter.
		index = 0;
		FRAME_COLS = frame_cols[0];		
		FRAME_ROWS = frame_rows[0];
		current_frames = frames.get(sprite_names[0]);	
		
		BodyDef body_def = new BodyDef();
		body_def.allowSleep = true;
		// The body is created asleep and may sleep, so Box2D does not simulate it until something
		// wakes it.
		body_def.awake = false;
		body = Level.world.createBody(body_def);
		body.setType(BodyDef.BodyType.DynamicBody);
		body.setTransform(pos.x,pos.y,0);
		body.setFixedRotation(true);
		PolygonShape shape = new PolygonShape();
		shape.set(vertices);
		FixtureDef fixtureDef = new FixtureDef();
		// A positive group index makes fixtures in group 1 always collide with each other,
		// whatever their category and mask bits.
		fixtureDef.filter.categoryBits = 2;
		fixtureDef.filter.groupIndex = 1;		
		fixtureDef.shape = shape;	
		fixtureDef.density = 780;			
		body.createFixture(fixtureDef).setUserData(new UserData(ID, 100, type,""));		
		shape.dispose();		
		sprite = new Sprite();
		sprite.setSize(sprite_size.x,sprite_size.y);
		sprite.setPosition(pos.x,pos.y);
		sprite.setOrigin(sprite.getWidth()/2f,sprite.getHeight()/2f);
	} 
	
	public void update(float delta)
    {  
		// vehicle has fallen behind the left edge of the camera view
		if(body.getPosition().x < Level.camera.position.x - 
				Level.camera.viewportWidth*0.99f)
		{
			killed_by_heli = false;
			is_exists = false;			
		}
    }
	
	public void update_inviewport(){}	
	
	public void draw(SpriteBatch batch)
	{		
	}
	
	public void set_armor(int value)
	{
		armor = value;
		start_armor = value;
	}
	
	/**
	 * Damage counts only while the vehicle is on screen; armor is not clamped and can go below
	 * zero.
	 */
	public void set_damage(int damage)
	{		
		if(is_on_viewport)
			armor -= damage;		
	}
			
	/**
	 * angle is used in radians, because Math.cos and Math.sin take radians.
	 */
	public Vector2 get_bullet_velocity(float speed)
	{	
		return new Vector2((float)(speed*Math.cos(angle)),
						   (float)(speed*Math.sin(angle)));
	}
	
	public Vector2 get_bullet_pos()
	{		
		float x = body.getPosition().x + bullet_pos.x;
		float y = body.getPosition().y + bullet_pos.y;		
		return new Vector2(x,y);		
	}
}
