/*
 * Builds and runs one playable level on a scene2d Stage, backed by a static Box2D world. The
 * constructor sets the size units and camera, then fills the world in one of two ways:
 * parse_levels reads terrain columns and enemies from an XML map, or survival mode makes random
 * terrain blocks through create_ground_block and create_object_by_length. All terrain is made of
 * fixtures on the single static body box1, and a CustomContactListener turns collisions into
 * damage, pickups and hidden bullets through the static Vehicles, tank_bullets and supply maps.
 * The constructor must create the plane before the HUD, because the weapon buttons read its ammo
 * counts. finish_fn ends a run by showing results and writing coins, stars and gauges to
 * preferences.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.XmlReader;
import com.dranevik.mygdxgame.TheGame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import screens.AbstractScreen;
import screens.HeliScreen;
import screens.HighScoreScreen;
import screens.LevelScreen;

/**
 * Level state sits in many static fields that every instance shares, so each constructor clears or
 * reassigns the lists it depends on before building a new level.
 */
public class Level extends Stage {
	/**
	 * Decoration sprites such as trees and map "spr_obj" entries. The list is static, so the
	 * constructor clears it to drop the previous level's objects.
	 */
	public static ArrayList<ImageButon> sprite_objects = new ArrayList<ImageButon>();
	public ArrayList<DynamicBlock> dynamic_blocks = new ArrayList<DynamicBlock>();
	public ArrayList<StaticBlock> static_blocks = new ArrayList<StaticBlock>();
	/**
	 * Enemy bullets keyed by ID. The contact listener reads UserData.index from fixtures of
	 * category 4 or 6 and looks the bullet up here.
	 */
	public static Map<Integer,Bullet> tank_bullets = new HashMap<Integer,Bullet>();
	public static Map<Integer,Supply> supply = new HashMap<Integer,Supply>();
	/**
	 * Enemy objects keyed by their own ID field. set_damage_by_ID, clear_level and the heavy blast
	 * in preSolve all go through this map.
	 */
	public static Map<Integer,Vehicle> Vehicles = new HashMap<Integer,Vehicle>();
	/**
	 * One vertex per terrain column: x is the column's left edge (column index times length_unit)
	 * and y is that column's height. Ground fixtures and draw_ground both read it.
	 */
	public static ArrayList<Vector2> ground_vertices = new ArrayList<Vector2>();
	/**
	 * Starts true. parse_levels sets it false, and e_alert or the pause key can set it true again.
	 */
	public boolean is_pause = true;
	/**
	 * Widths and heights start in length units and are scaled to world units in the constructor.
	 * Every key is put again with a new Vector2 before scaling, so building a second Level does
	 * not scale the same values twice.
	 */
	public static Map<String, Vector2> actor_sizes = new HashMap<String, Vector2>();
	public static ArrayList<TextButton> weapon_buttons = new ArrayList<TextButton>();
	public static ArrayList<ImageButton> weapon_icons = new ArrayList<ImageButton>();
	public static ArrayList<Integer> tank_bullet_IDs = new ArrayList<Integer>();
	Random r = new Random();
	/**
	 * Gravity of -5.8 along y, with sleeping bodies allowed. The world is static and outlives each
	 * Level, so fixtures added to box1 persist until removed.
	 */
	public static World world = new World(new Vector2(0f, -5.8f), true) ;
	public static Body box1;
	public static OrthographicCamera camera;
	public static TextureAtlas airplane_atlas;
	public static TextureAtlas enemies_atlas;
	public static TextureAtlas static_block_atlas;
	public static TextureAtlas dynamic_block_atlas;
	public static TextureAtlas control_atlas;
	static float cam_width = AbstractScreen.cam_width;
	/**
	 * The camera height comes from the width and the screen ratio AbstractScreen.screen_koef, so
	 * world units keep the screen's proportions.
	 */
	static float cam_height = AbstractScreen.cam_width*AbstractScreen.screen_koef;
	private static Random random = new Random();
	/**
	 * Horizontal world size of one terrain column. The constructor recomputes it from
	 * units_on_screen, which gives the same value when that field is 10.
	 */
	static float length_unit = cam_width/10;
	/**
	 * Height of one ground tile. It is set in the constructor from length_unit and the pixel
	 * aspect ratio.
	 */
	static float height_unit ;
		 public static Hely plane;
		 public static float world_length;
		 public static float finish_distance;
		 public static final float ground_height = AbstractScreen.cam_height*0.06f;
		 public static Joystick joystick ;
		 boolean contact_enabled = true;
		 public static float delta_camX = 0; 
		 /**
		  * Height of each terrain column in world units, in column order. get_y_bot indexes into
		  * it.
		  */
		 public ArrayList<Float> heightmap = new ArrayList<Float>();
		 /**
		  * For each column, an array of tile indices stacked from the bottom. The array length is
		  * the column's height in tiles, and each entry indexes ground_tiles.
		  */
		 ArrayList<Integer[]> ground_tiles_map = new ArrayList<Integer[]>();
		 ArrayList<TextureRegion> ground_tiles = new ArrayList<TextureRegion>();
		 /**
		  * height and length are the current survival block's height in tiles and width in
		  * columns. The prev_ fields keep the previous block's values before new random ones are
		  * drawn.
		  */
		 int height,length,prev_length,prev_height;
		 int prev_pos_index,units_on_screen=10;
		 int W,H;
		 public boolean is_joystick,is_finished,is_loaded;
		 /**
		  * Count of enemies placed. Both parse_levels and the survival generators add to it, and
		  * finish_fn compares it with crashed_enem_count for the enemies star.
		  */
		 public static int gen_enemy_count;
		 int joystick_pointer;
		 /**
		  * Run statistics. fired_bul_count rises when a category 6 fixture hits a category 2
		  * fixture, and finish_fn resets all three.
		  */
		 public static int crashed_enem_count, fired_bul_count,gen_bul_count;
		 Image joy_back, joy_point;
		 public  ArmorIcon armor_icon;
		 public  FuelIcon fuel_icon;
		 public TextButton coins_icon;
		 /**
		  * Wall-clock start in milliseconds. finish_fn subtracts it to get the elapsed time for
		  * the time star.
		  */
		 long start_time = 0;
		 public int cur_coins = 0;
		 float joy_angle;
		 public boolean ground_alive = true,total_crash;
		 String [] tree_textures = {"tree1","tree2","tree3"};
		 String[] supply_textures = {"fuel_sup","armor_sup","missl_sup"};
		 public static boolean survival_mode;
	public float world_distance;
	public TextureRegion background_image;
	public BitmapFont font;
	TheGame game;
	PrefsManager pref_manager;
	public Preferences prefs;
	/**
	 * star_need_time is the "time" attribute of the map root, in seconds. star_count adds up the
	 * stars earned in finish_fn.
	 */
	int star_need_time; byte star_count;
public Level(TheGame game,int hely_index) {
		// The Stage works in screen pixels for the HUD actors, while the level itself is drawn
		// with the separate world camera below.
		super(Gdx.graphics.getWidth(),Gdx.graphics.getHeight(),true);
		this.game = game;
		// sprite_objects is static, so the previous level's decorations are dropped before new
		// ones are added.
		sprite_objects.clear();
		fired_bul_count = 0;
		length_unit = cam_width/units_on_screen;
		W = Gdx.graphics.getWidth();
		H = Gdx.graphics.getHeight();
	start_time =	TimeUtils.millis();
		// height_unit = length_unit × (H/W) × (10/16). For example, with W=1600, H=1000 and
		// length_unit=1.6, it is 1.6 × 0.625 × 0.625 = 0.625.
		height_unit = length_unit*H*1.0f/W*10.0f/16.0f;
		world_length = 0;
		// ground_vertices is static and would otherwise still hold the previous level's columns.
		// New terrain has to start again at index 0.
		ground_vertices.clear();
		heightmap.clear();
		ground_tiles_map.clear();
		setViewport(W, H, true);
		// Replaces any listener that an earlier Level set on the shared world, so contacts reach
		// this instance's maps and plane.
		world.setContactListener(new CustomContactListener());
		airplane_atlas = TheGame.airplane_atlas;
		enemies_atlas = TheGame.enemies_atlas;
		control_atlas = TheGame.control_atlas;
		// Gives ImageButon its atlas before any ImageButon below is built, such as the gauge icons
		// and tree sprites.
		ImageButon.set_atlas(control_atlas);
		// The camera works in world units, and centring it at half the viewport puts the world
		// origin at the lower-left of the screen.
		camera =new OrthographicCamera();
		camera.viewportWidth = AbstractScreen.cam_width;
		camera.viewportHeight = AbstractScreen.cam_width*AbstractScreen.screen_koef;
		camera.position.set(camera.viewportWidth*0.5f, camera.viewportHeight*0.5f, 0f);
		camera.update();
		// Needs control_atlas, which is assigned just above, because the tile regions come from
		// that atlas.
		set_ground_tiles();
		pref_manager = new PrefsManager();
		prefs = TheGame.prefs;
		// The saved coin total is kept under the key "hpoh". finish_fn writes it back under the
		// same key.
		AbstractScreen.coins = prefs.getInteger("hpoh");
		font = game.font;
		// The stage receives all input. Catching the back key lets keyUp handle BACK instead of
		// the platform closing the app.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		// Random default background. In map mode, parse_levels replaces it with the map's
		// back_index entry.
		background_image = control_atlas.findRegion(AbstractScreen.back_textures[new Random().nextInt(AbstractScreen.back_textures.length)]);
		// Sizes in length units, where width comes first. Spawn code reads these by the same
		// string keys.
		actor_sizes.put("art_tower", new Vector2(1.5f,0.74f)); 
		actor_sizes.put("avg_tank", new Vector2(1.3f,1.3f)); 
		actor_sizes.put("big_tank", new Vector2(1.75f,1.2f)); 
		actor_sizes.put("mlrs1", new Vector2(1.1f,0.9f)); 
		actor_sizes.put("small_rocket", new Vector2(0.36f,0.94f)); 
		actor_sizes.put("big_rocket", new Vector2(0.99f,1.84f)); 
		actor_sizes.put("radar1", new Vector2(0.6f,0.94f)); 
		actor_sizes.put("small_heli", new Vector2(2.9f,1.2f)); 
		actor_sizes.put("avg_heli", new Vector2(2.1f,0.93f)); 
		actor_sizes.put("heavy_heli", new Vector2(2.7f,0.918f)); 
		actor_sizes.put("gun_soldier", new Vector2(0.4f,1.0f)); 
		actor_sizes.put("jeep_missle", new Vector2(2.0f,0.92f)); 
		actor_sizes.put("truck1", new Vector2(1.4f,0.92f)); 
		actor_sizes.put("small_bunker", new Vector2(1.1f,0.55f)); 
		actor_sizes.put("small_aircraft", new Vector2(2.5f,0.94f)); 
		actor_sizes.put("supply", new Vector2(0.5f,0.5f)); 
		actor_sizes.put("drive_tank1", new Vector2(1.999f,1.0089f)); 
		actor_sizes.put("horiz_rocket1", new Vector2(1.55f,0.49f)); 		
		actor_sizes.put("mlrs2", new Vector2(1.5f,1.0f)); 
		actor_sizes.put("rocket_soldier", new Vector2(0.6f,0.601f)); 
		actor_sizes.put("support_aircraft", new Vector2(4.5f,1.23f)); 
		actor_sizes.put("truck2", new Vector2(2.0f,1.15f)); 
		actor_sizes.put("mlrs3", new Vector2(3.5f,1.51f)); 
		actor_sizes.put("tree_size", new Vector2(1.50f,1.50f));
		// Converts every size to world units in place. For example, avg_tank's width of 1.3 with
		// length_unit 1.6 becomes 2.08.
		for(String i:actor_sizes.keySet()){
			actor_sizes.get(i).x = actor_sizes.get(i).x*length_unit;
			actor_sizes.get(i).y = actor_sizes.get(i).y*length_unit;
		}
		// All terrain, the left wall and the ceiling are fixtures on this one static body, box1.
		BodyDef box1def = new BodyDef();
		box1def.type = BodyDef.BodyType.StaticBody;
		FixtureDef box1fix = new FixtureDef();

		// The contact listener treats category 8 as ground. A positive groupIndex of 1 makes Box2D
		// always collide fixtures that share group 1.
		box1fix.filter.categoryBits = 8;
		box1fix.filter.groupIndex = 1;
		// A scratch array of four x,y corners that every quad below reuses.
		float vertices[] = new float[8];
		box1 = world.createBody(box1def);
	// Survival mode builds the plane here and generates five random blocks at once. Map mode
	// leaves both jobs to parse_levels.
	if(survival_mode){
		is_pause = false;
		plane = new Hely(new Hely_input_data(),new Vector2(3.00f,7.34f),new Vector2(length_unit*2.35f,length_unit*2.35f*200/450f),AbstractScreen.heli_index,"helicopter1",2,1);
		for(int i = 0;i<5;i++){
		survival_update();
		}
	}else{
		parse_levels();
	}
		 cur_coins = 0;
// Map-mode ground fixtures are built here, from the finished heightmap. In survival mode
// create_ground_block adds them one column at a time.
if(!survival_mode){
	int n = heightmap.size();
		for(int i = 0;i<n;i++){
			ground_vertices.add(new Vector2(length_unit*i, heightmap.get(i)));
		}
		// Column i becomes a rectangle from x_i to x_{i+1}, running from y=0 up to column i's
		// height, so n columns give n-1 quads. For example, heights [2,3]×height_unit give one
		// quad from x=0 to length_unit that is 2 tiles tall.
		for(int i = 0;i<heightmap.size()-1;i++){
				vertices[0] = ground_vertices.get(i).x;
				vertices[1] = 0;
				vertices[2] = ground_vertices.get(i).x;
				vertices[3] = ground_vertices.get(i).y;
				vertices[4] = ground_vertices.get(i+1).x;
				vertices[5] = ground_vertices.get(i).y;
				vertices[6] = ground_vertices.get(i+1).x;
				vertices[7] = 0;
				PolygonShape box1shape = new PolygonShape();
				box1shape.set(vertices);
				box1fix.shape = box1shape;
				box1.createFixture(box1fix).setUserData(new UserData(0,100000,"ground",""));
				box1shape.dispose();
		}
}

		// Left wall: a thin quad from -cam_width to -0.9·cam_width, spanning from -cam_height to
		// 2·cam_height. Its UserData marks it "ground", and it uses category 8 like the terrain.
		vertices[0] = -cam_width;
		vertices[1] = -cam_height;
		vertices[2] = -cam_width;
		vertices[3] = cam_height*2;
		vertices[4] = -cam_width*0.9f;
		vertices[5] = cam_height*2;
		vertices[6] = -cam_width*0.9f;
		vertices[7] = -cam_height;
		
		PolygonShape box1shape = new PolygonShape();	
		box1shape.set(vertices);
		box1fix.shape = box1shape;
		box1.createFixture(box1fix).setUserData(new UserData(0,100000,"ground",""));
		box1shape.dispose();
	
		
		// Ceiling slab between about 1.96 and 2.97 camera heights, spanning x from 0 to the
		// current world_length. In survival mode that is only the length of the five blocks made
		// so far.
		vertices[0] = 0;
		vertices[1] = cam_height*1.9579421f;
		vertices[2] = 0;
		vertices[3] = cam_height*2.97f;
	
		vertices[4] = world_length;
		vertices[5] = cam_height*2.97f;
		vertices[6] = world_length;
		vertices[7] = cam_height*1.9579421f;
		
		PolygonShape box1shape1 = new PolygonShape();	
		box1shape1.set(vertices);
		box1fix.shape = box1shape1;
		box1.createFixture(box1fix).setUserData(new UserData(0,100000,"ground",""));
		box1shape1.dispose();
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.font = font;
		float wd;
		float ht;
		// Up and down texture names for each weapon slot, in the same order as the slot index used
		// by plane.shoot.
		String[] txt_names_up = new String[6];
		txt_names_up[0] = "big_gun_icon";
		txt_names_up[1] = "big_missile_icon";
		txt_names_up[2] = "homming_missile_icon";
		txt_names_up[3] = "small_bomb_icon";
		txt_names_up[4] = "air_support_icon";
		txt_names_up[5] = "super_bomb_icon";
		
		String[] txt_names_down = new String[6];
		txt_names_down[0] = "big_gun_icon_down";
		txt_names_down[1] = "big_missile_icon_down";
		txt_names_down[2] = "homming_missile_icon_down";
		txt_names_down[3] = "small_bomb_icon_down";
		txt_names_down[4] = "air_support_icon_down";
		txt_names_down[5] = "super_bomb_icon_down";
		 wd = W*0.085f;
		 ht = H*0.085f;
		 // Weapon icons sit 3% of the screen height above the bottom edge.
		 float d_h = (H*0.03f);
		// Slot positions run right to left in steps of 10% of the width, starting at 90%.
		Vector2 positions[] = new Vector2[7];
		positions[0] = new Vector2(W*0.90f,d_h);
		positions[1] = new Vector2(W*0.80f,d_h);
		positions[2] = new Vector2(W*0.70f,d_h);
		positions[3] = new Vector2(W*0.60f,d_h);
		positions[4] = new Vector2(W*0.50f,d_h);
		positions[5] = new Vector2(W*0.40f,d_h);
		positions[6] = new Vector2(W*0.30f,d_h);
		weapon_buttons.clear();
		weapon_icons.clear();
		// One icon and one counter per weapon, for weapon_names.length-2 slots. The name arrays
		// hold 6 entries, so this requires weapon_names.length to be at most 8.
		for(int i = 0;i<AbstractScreen.weapon_names.length-2;i++){
			TextButton.TextButtonStyle style1 = new TextButton.TextButtonStyle();
			style1.font = font;
			TextureRegion upRegion = control_atlas.findRegion(txt_names_up[i]);
			TextureRegion downRegion = control_atlas.findRegion(txt_names_down[i]);
		
			ImageButton.ImageButtonStyle icon_style = new ImageButton.ImageButtonStyle();
			icon_style.up = new TextureRegionDrawable(upRegion);
			icon_style.down = new TextureRegionDrawable(downRegion); 
				
			ImageButton weap_icon = new ImageButton(icon_style);
			weap_icon.setPosition(positions[i].x, positions[i].y);
			weap_icon.setSize(wd, wd);
			// The actor name holds the slot index as text, and touchUp parses it back to choose
			// which weapon to fire.
			weap_icon.setName(i+"");
			weap_icon.addListener(new InputListener(){
				// Returning true claims the touch, which scene2d needs before it will deliver
				// touchUp to this listener.
				public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
					return true;
				}
				public void touchUp(InputEvent event, float x, float y,int pointer, int button){
					int name = Integer.parseInt(event.getListenerActor().getName());
					plane.bullet_shoot_interval = 0;
					plane.shoot(name,Gdx.graphics.getDeltaTime());
				}
			});
			weapon_icons.add(weap_icon);
			addActor(weap_icon);
			
			TextButton tb = new TextButton("", style1) ;
			tb.setSize(wd, ht/2f);
			// The counter button sits directly above its icon, at half the icon's height.
			tb.setPosition(positions[i].x, positions[i].y +weap_icon.getHeight());
			
			// Reads plane.weapon_counts, so the plane must already have been built by either
			// branch above.
			tb.setText(""+ plane.weapon_counts[i]);
	  	 	tb.setName(i+"");
		  	 	tb.addListener(new InputListener(){
					public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
						return true;
					}
					public void touchUp(InputEvent event, float x, float y,int pointer, int button){
						int name = Integer.parseInt(event.getListenerActor().getName());	
						plane.bullet_shoot_interval = 0;		
						plane.shoot(name,Gdx.graphics.getDeltaTime());
					}
				});
			weapon_buttons.add(tb);
			// Weapons with no ammo start hidden, both the icon and its counter.
			if(plane.weapon_counts[i] <=0){
				weapon_buttons.get(i).setVisible(false);
				weapon_icons.get(i).setVisible(false);
			}
			addActor(tb);
		}

		plane.weapon_update();
		
		TextureRegion b_rg  = control_atlas.findRegion("joystick_platform");
		joy_back  = new Image();
		joy_back.setDrawable(new TextureRegionDrawable(b_rg));
		// The platform's lower-left corner is at 5% of the width on both axes, and its side is 20%
		// of the width.
		joy_back.setPosition(W*0.05f, W*0.05f);
		joy_back.setSize(W*0.2f, W*0.2f);
		joy_back.addListener(new InputListener(){
			// Records which pointer started the drag, so touchDragged follows only that finger.
			// Local x,y is turned into stage coordinates by adding the platform's position.
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
				is_joystick = true;
				joystick_pointer = pointer;
				set_joy_point_pos(new Vector2(joy_back.getX()+x,joy_back.getY()+y));
				return true;
			}
		     public void touchUp(InputEvent event, float x, float y,int pointer, int button){
		    	 // Letting go returns the knob to the centre, which makes set_helicopter_dynamics
		    	 // compute zero speed.
		    	 is_joystick = false;
		    	 set_joy_point_init();
		     }
		});
		addActor(joy_back);
		//The lower left corner of the button ,is its (0, 0) point. 
		
	    b_rg  = control_atlas.findRegion("joystick_goal");
		joy_point  = new Image();
		joy_point.setDrawable(new TextureRegionDrawable(b_rg));
		joy_point.setSize(W*0.025f, W*0.025f);
		// Centres the knob on the platform, using the same formula as set_joy_point_init.
		joy_point.setPosition(joy_back.getX()+joy_back.getWidth()/2f-joy_point.getWidth()/2f, joy_back.getY()+joy_back.getHeight()/2f-joy_point.getHeight()/2f);
		joy_point.addListener(new InputListener(){
			 public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
				// Touching the knob sets is_joystick but does not update joystick_pointer.
				// Dragging still checks the pointer that the platform last recorded.
				is_joystick = true;
				return true;
			}
		     public void touchUp(InputEvent event, float x, float y,int pointer, int button){
		    	 is_joystick = false;
		    	 set_joy_point_init();
		     }
		});
		addActor(joy_point); 
		
		plane.weapon_update();
		// The gauges start from the plane's initial armor and fuel.
		armor_icon = new ArmorIcon(plane.armor);
		fuel_icon = new FuelIcon(plane.fuel);
		TextButton.TextButtonStyle coins_style = new TextButton.TextButtonStyle();
		TextureRegion upRegion = control_atlas.findRegion("coins_up");
		coins_style.up = new TextureRegionDrawable(upRegion);
		coins_style.font = font;
		Vector2 next_pos = new Vector2(W*0.8f,H*0.85f);
		Vector2 next_size = new Vector2(W*0.2f,H*0.1f);
		coins_icon = new TextButton("coins: 0",coins_style);
		coins_icon.setSize(next_size.x, next_size.y);
		// Places the coins button at the top-right, 12% of its own height below the top edge.
		coins_icon.setPosition(next_pos.x, H -coins_icon.getHeight()*1.12f);
		addActor(coins_icon);
}
	
	/**
	 * Lays out colX×colY blocks of size `size`, with column i and row j offset by i·size.x and
	 * j·size.y from pos.
	 */
	private void create_dynamic_tower(int colX,int colY,Vector2 pos,Vector2 size){
		for(int i = 0;i<colX;i++){
			for(int j = 0;j<colY;j++){
				dynamic_blocks.add(new DynamicBlock(new Vector2(pos.x+i*size.x,pos.y+size.y*j),size, "stove_square", dynamic_block_atlas,0,"",100));
			}
		}
	}
	
	/**
	 * Scans the vehicle keys by int value and damages the first match. An unknown ID does nothing.
	 * When a vehicle flagged is_atomic takes more than 10000 damage, the plane takes 1000000.
	 */
	private void set_damage_by_ID(Integer ID,int d){
		for(Integer i:Vehicles.keySet()){
			if(ID.intValue() == i.intValue()){
				Vehicles.get(i).set_damage(d);
				if(Vehicles.get(i).is_atomic && d>10000){
					plane.set_damage(1000000);
				}
				break;
			}
		}
	}
	
	public static Integer get_ID(){
		// The sum of three random ints times constants wraps on int overflow, so an ID can be any
		// int, including a negative one.
		return random.nextInt()*10001700+random.nextInt()*10090+random.nextInt()*1300;
	}
	
	/**
	 * BACK or SPACE while paused sets plane.is_exists to false. While running, it toggles is_pause
	 * to true and shows the pause overlay. Returning true consumes every key release.
	 */
	public boolean keyUp(int keycode) {
		if(keycode == Input.Keys.BACK || keycode == Input.Keys.SPACE){
			if(is_pause){
				plane.is_exists = false;
			}else{
				is_pause = !is_pause;
				if(is_pause){
					pause();
				}
			}
		}
		return true; 
	}
	
	public boolean touchDragged(int screenX, int screenY, int pointer) { 
	    if(is_joystick && pointer == joystick_pointer){
	    	// Screen y grows downward and stage y grows upward, so H-screenY converts the touch
	    	// before the knob moves.
	    	set_joy_point_pos(new Vector2(screenX,H-screenY));
	    }
		return true;
	} 
	
	/**
	 * Stops the plane and lays a full-screen overlay with a play button over the HUD.
	 */
	private void pause(){
		plane.stop();
		final Group pause_group = new Group();
		
		Image back = new Image(new TextureRegionDrawable(background_image));
		back.setSize(W,H);
		back.setPosition(0,0);
		pause_group.addActor(back);
		ImageButton.ImageButtonStyle ibs1 = new ImageButton.ImageButtonStyle();
		ibs1.up = new TextureRegionDrawable(control_atlas.findRegion("play_icon2"));
		
		ImageButton play = new ImageButton(ibs1);
		play.setSize(W*0.1f, W*0.1f);
		play.setPosition(W/2-play.getWidth()/2f, H/2-play.getHeight()/2f);
		play.addListener(new InputListener(){
			// Hides the overlay and resumes. Returning false means scene2d sends no touchUp to
			// this listener.
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
		pause_group.setVisible(false);
		is_pause = false;
		plane.start_sounds();
				return false;
			}
		});
		pause_group.addActor(play);
		addActor(pause_group);
	}
	
	private void fail(){
		final Group fail_group = new Group();
		// The group starts one screen width to the left. The sequence slides it to 0,0 over 1.75 s
		// and then fades it in.
		fail_group.setX(-W);
		Image back = new Image(new TextureRegionDrawable(background_image));
		back.setSize(W,H);
		back.setPosition(0,0);
		fail_group.addActor(back);
		addActor(fail_group);
		SequenceAction sequence=Actions.sequence(Actions.moveTo(0,0, 1.75f),Actions.fadeIn(0.5f), Actions.run(new Runnable(){public void run(){
	               }})) ;
		fail_group.addAction(sequence);
		addActor(fail_group);
	}
	
	public void parse_levels(){
		 // The plane is built before parsing, so it exists even if the map fails to load.
		 plane = new Hely(new Hely_input_data(),new Vector2(2.00f,7.34f),new Vector2(length_unit*2.25f,length_unit*1f),AbstractScreen.heli_index,"helicopter1",2,1);
		try{
			XmlReader xmlReader = new XmlReader();		
			// The map path is built from the current category and level number.
			FileHandle file  = Gdx.files.internal("data/maps/map"+AbstractScreen.cat+AbstractScreen.number+".xml");
			Gdx.app.log(file.path(), "data/maps/map"+AbstractScreen.cat+AbstractScreen.number+".xml");
			XmlReader.Element root = xmlReader.parse(file);
			// The root must carry integer "time" and "back_index" attributes. If either is missing
			// or not a number, the catch below leaves the level mostly empty.
			star_need_time = Integer.parseInt(root.getAttribute("time"));
			int level_count = root.getChildCount();
			int back_ind = Integer.parseInt(root.getAttribute("back_index"));
			background_image = control_atlas.findRegion(AbstractScreen.back_textures[back_ind]);
		// Cleared before the children are read, so only an unseen e_alert can keep the level
		// paused.
		is_pause = false;
			// Children are handled in document order. Every object placed with get_y_bot needs the
			// "tile" columns up to its x to come earlier, because get_y_bot reads heightmap and
			// world_length.
			for(int i = 0;i<level_count;i++){
				XmlReader.Element child = root.getChild(i);
				if(child.getName().equals("e_alert")){
					// The alert is shown only while this level's preference is 0. e_alert stores a
					// nonzero value, so later plays skip it.
					int v = prefs.getInteger("e_alert"+AbstractScreen.cat+"_"+AbstractScreen.number, 0);
					if(v == 0){
						is_pause = true;
						String icon_tex = child.get("icon");
						String desc = ""+child.get("desc");
						String danger = child.get("danger");
						e_alert(icon_tex,desc,danger);
					}
					// Together with the increment at the end of the loop, this leaves the count
					// unchanged for non-enemy elements.
					gen_enemy_count--;
				}else
				if(child.getName().equals("tile")){
				String s = child.getAttribute("t_map");
				// The column height is its tile count times height_unit. For example, t_map
				// "1,3,3" gives 3·height_unit.
				heightmap.add(s.split(",").length*height_unit);
					String[] smap = s.split(",");
					Integer[] til_m = new Integer[smap.length];
					for(int j = 0;j<smap.length;j++){
						// Map tile numbers start at 1, while ground_tiles is indexed from 0.
						til_m[j] = Integer.parseInt(smap[j])-1;
					}
					ground_tiles_map.add(til_m);
					gen_enemy_count--;
					// Recomputed after every tile, so objects that come later in the file see the
					// width built so far. The finish line is three columns before the end.
					world_length = length_unit*heightmap.size();
					finish_distance = world_length-length_unit*3;
				}else if(child.getName().equals("spr_obj")){
					Vector2 pos = new Vector2();
					Vector2 size = new Vector2();
					// The map gives x in columns. The 0.02-unit nudge moves the sprite slightly
					// right of the column edge.
					pos.x = Float.parseFloat(child.get("x"))*length_unit+length_unit*0.02f;
					pos.y = get_y_bot(pos.x);
					size.x = 1.3f*length_unit;
					size.y = 1.3f*length_unit;
					sprite_objects.add(new ImageButon(pos, size, child.get("t"), 1, 1));
					gen_enemy_count--;
				}else if(child.getName().equals("art_tower")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = get_y_bot(pos.x);
					ArtilleryTower at = new ArtilleryTower(pos,actor_sizes.get("art_tower"));
					Vehicles.put(at.ID, at);
				}else if(child.getName().equals("small_rocket")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit+length_unit*0.02f;
					int type = Integer.parseInt(child.get("r"));
					pos.y = get_y_bot(pos.x);
					SmallRocket at = new SmallRocket(pos,actor_sizes.get("small_rocket"),type);
					Vehicles.put(at.ID, at);
				}else if(child.getName().equals("big_rocket")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = get_y_bot(pos.x);
					BigRocket at = new BigRocket(pos,actor_sizes.get("big_rocket"));
					Vehicles.put(at.ID, at);
				}else if(child.getName().equals("radar1")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = get_y_bot(pos.x);
					Radar1 at = new Radar1(pos,actor_sizes.get("radar1"));
					Vehicles.put(at.ID, at);
				}else if(child.getName().equals("small_heli")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = get_y_bot(pos.x);
					SmallHeli at = new SmallHeli(pos,actor_sizes.get("small_heli"));
					Vehicles.put(at.ID, at);
				}else if(child.getName().equals("avg_heli")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = get_y_bot(pos.x);
					AvgHeli at = new AvgHeli(pos,actor_sizes.get("avg_heli"));
					Vehicles.put(at.ID, at);
				}else if(child.getName().equals("heavy_heli")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = get_y_bot(pos.x);
					HeavyHeli at = new HeavyHeli(pos,actor_sizes.get("heavy_heli"));
					Vehicles.put(at.ID, at);
				}else if(child.getName().equals("small_bunker")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = get_y_bot(pos.x);
					SmallBunker at = new SmallBunker(pos,actor_sizes.get("small_bunker"));
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("jeep_missle")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					Vector2 borders =new Vector2();
					// Here the patrol offsets are used as given, in world units. truck1, truck2
					// and mlrs3 scale theirs by length_unit.
					borders.x =pos.x-Float.parseFloat( child.get("left_bor"));
					borders.y =pos.x+Float.parseFloat( child.get("right_bor"));
					pos.y = get_y_bot(pos.x);
					JeepMissle at = new JeepMissle(pos,actor_sizes.get("jeep_missle"),borders);
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("truck1")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					Vector2 borders =new Vector2();
					borders.x =pos.x-Float.parseFloat( child.get("left_bor"))*length_unit;
					borders.y =pos.x+Float.parseFloat( child.get("right_bor"))*length_unit;
					pos.y = get_y_bot(pos.x);
					Truck1 at = new Truck1(pos,actor_sizes.get("truck1"),borders);
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("big_rocket")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = get_y_bot(pos.x);
					BigRocket at = new BigRocket(pos,actor_sizes.get("big_rocket"));
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("small_aircraft")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					// The map gives y as a fraction of the camera height.
					pos.y = Float.parseFloat(child.get("y"));
					pos.y = pos.y*cam_height;
					SmallAircraft at = new SmallAircraft(pos,actor_sizes.get("small_aircraft"));
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("supply")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = Float.parseFloat(child.get("y"));
					String tex_name = child.get("tex_name");
					// Every map supply uses the value 12.
					int val = 12;
					pos.y = pos.y*cam_height;
					Supply at = new Supply(pos,actor_sizes.get("supply"),tex_name,val);
					supply.put(at.ID, at);
					gen_enemy_count--;
				}
				else if(child.getName().equals("drive_tank1")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					Vector2 borders =new Vector2();
					borders.x =pos.x-Float.parseFloat( child.get("left_bor"));
					borders.y =pos.x+Float.parseFloat( child.get("right_bor"));
					pos.y = get_y_bot(pos.x);
					DrivingTank1 at = new DrivingTank1(pos,actor_sizes.get("drive_tank1"),borders);
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("horiz_rocket1")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					pos.y = Float.parseFloat(child.get("y"));
					pos.y = pos.y*cam_height;
					HorizRocket1 at = new HorizRocket1(pos,actor_sizes.get("horiz_rocket1"));
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("rocket_soldier")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					Vector2 borders =new Vector2();
					borders.x =pos.x-Float.parseFloat( child.get("left_bor"));
					borders.y =pos.x+Float.parseFloat( child.get("right_bor"));
					pos.y = get_y_bot(pos.x);
					RocketSoldier at = new RocketSoldier(pos,actor_sizes.get("rocket_soldier"),borders);
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("truck2")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					Vector2 borders =new Vector2();
					borders.x =pos.x-Float.parseFloat( child.get("left_bor"))*length_unit;
					borders.y =pos.x+Float.parseFloat( child.get("right_bor"))*length_unit;
					pos.y = get_y_bot(pos.x);
					Truck2 at = new Truck2(pos,actor_sizes.get("truck2"),borders);
					Vehicles.put(at.ID, at);
				}
				else if(child.getName().equals("mlrs3")){
					Vector2 pos = new Vector2();
					pos.x = Float.parseFloat(child.get("x"))*length_unit;
					Vector2 borders =new Vector2();
					borders.x =pos.x-Float.parseFloat( child.get("left_bor"))*length_unit;
					borders.y =pos.x+Float.parseFloat( child.get("right_bor"))*length_unit;
					pos.y = get_y_bot(pos.x);
					MLRS3 at = new MLRS3(pos,actor_sizes.get("mlrs3"),borders);
					Vehicles.put(at.ID, at);
				}
				// Runs for every child. Non-enemy branches subtract one first, so the net count
				// grows only for the other element names.
				gen_enemy_count++;
			}
		} catch (IOException e) {
			// Any failure during loading, such as a missing file or a bad number, is printed, and
			// the level keeps whatever was loaded before it.
			e.printStackTrace();
		}
		 catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public void survival_update(){
			// Each survival update adds one random terrain block and possibly enemies on the block
			// before it.
			create_ground_block();	
	}
	
	
	public void create_ground_block(){
			prev_length = length;
			prev_height = height;
			// The block width is 0–6 columns and the height is the sum of three dice, 0–8 tiles.
			// Zero values are replaced just below, giving 1–6 columns and 1–8 tiles.
			length = Math.abs(random.nextInt(7));
			height = Math.abs(random.nextInt(6))+Math.abs(random.nextInt(3))+Math.abs(random.nextInt(2));
			
			prev_pos_index = heightmap.size();
			if(height==0){
				height = Math.abs(random.nextInt(5))+1;
			}
			if(length ==0) length=1;
			
			// Appends the block column by column, filling tiles with 0, recording the height, and
			// adding a vertex at the current world_length before moving it one column right.
			for(int l = 0;l<length;l++){
			Integer[] til_m = new Integer[height];
			for(int j = 0;j<height;j++){
				if(j !=height-1){
					til_m[j] = 0;
				}else{
					til_m[j] = 0;
				}
			}
			ground_tiles_map.add(til_m);
			heightmap.add(height*height_unit);
			ground_vertices.add(new Vector2(world_length,height*height_unit));
			world_length+=length_unit;
			
			// pick tile indices for the column before the new one, based on its neighbours
			if(heightmap.size()>=3){
				int i = heightmap.size()-2;
					int s1 = ground_tiles_map.get(i-1).length;
					int s2 = ground_tiles_map.get(i).length;
					int s3 = ground_tiles_map.get(i+1).length;
				// Rising or flat ground. For example, s1=2, s2=4, s3=5 gives rows 0–1 set to 2,
				// rows 2–3 set to 6, then the top row set to 5. On flat ground (d=0) the top row
				// becomes 7.
				if(s2>=s1 && s2<=s3){
					for(int j = 0;j<s1;j++){
						ground_tiles_map.get(i)[j] = 2;
					}
					int d = s2-s1;
					for(int j = 0;j<d;j++){
						ground_tiles_map.get(i)[s1+j] = 6;
					}
					if(d!=0){
						ground_tiles_map.get(i)[s1-1+d] = 5;
					}else{
						ground_tiles_map.get(i)[s1-1+d] = 7;
					}
				}else if(s2>s1 && s2>s3){
					for(int j = s2-2;j>0;j--){
						if(j>s1-1 && j>s3-1){
							ground_tiles_map.get(i)[j] = 3;
						}else if(j>s1-1 && j<=s3-1){
							ground_tiles_map.get(i)[j] = 6;
						}else if(j>s3-1 && j<=s1-1){
							ground_tiles_map.get(i)[j] = 9;
						}else{
							ground_tiles_map.get(i)[j] = 0;
						}
					}
					ground_tiles_map.get(i)[s2-1] = 4;
				}else if((s2<=s1&& s2>s3) || (s2<s1 && s2>=s3)){
					for(int j = 0;j<s2-1;j++){
						if(j<s1-1 && j>s3-1){
							ground_tiles_map.get(i)[j] = 9;
						}
					}
					if(s2>s3){
						ground_tiles_map.get(i)[s2-1] = 8;
					}else{
						ground_tiles_map.get(i)[s2-1] = 7;
					}
				}else if(s2<s1 && s2<s3){
					ground_tiles_map.get(i)[s2-1] = 7;
				}
			}else if(heightmap.size()>=2){
				int s1 = ground_tiles_map.get(0).length;
				int s2 = ground_tiles_map.get(1).length;
				if(s1>s2){
					for(int j = 0;j<s1-1;j++){
						if(j<s2){
							ground_tiles_map.get(0)[j] = 0;
						}else{
							ground_tiles_map.get(0)[j] = 9;
						}
					}
					ground_tiles_map.get(0)[s1-1] = 8;
				}else if(s1<s2){
					for(int j = 0;j<s1-1;j++){
						if(j<s2){
							ground_tiles_map.get(0)[j] = 0;
						}
					}
					ground_tiles_map.get(0)[s1-1] = 7;
				}else{
					ground_tiles_map.get(0)[s1-1] = 7;
				}
			}
			// Builds the fixture for the column before the new one, from its vertex to the new
			// vertex at its own height. This matches the quads the constructor builds in map mode.
			int s = heightmap.size()-2;
			if(s>=0){
				float vertices[] = {ground_vertices.get(s).x,0,ground_vertices.get(s).x,ground_vertices.get(s).y,ground_vertices.get(s+1).x,ground_vertices.get(s).y,ground_vertices.get(s+1).x,0};
				PolygonShape box1shape = new PolygonShape();
				box1shape.set(vertices);
				FixtureDef box1fix = new FixtureDef();
				box1fix.shape = box1shape;
				box1fix.filter.categoryBits = 8;
				box1fix.filter.groupIndex = 1;
				box1.createFixture(box1fix).setUserData(new UserData(0,100000,"ground",""));
				box1shape.dispose();
			}
		}
				// After more than 7 columns, and once the new block starts beyond x=12, enemies
				// are placed on the previous block. The call passes its right edge, its column
				// count and the height of its last column, at index size-1-length.
				if(heightmap.size()>7){
					if(world_length-length*length_unit>12){
						create_object_by_length(world_length-length*length_unit, prev_length,heightmap.get(heightmap.size()-1-length));
					}
				}
			// In survival mode the finish line stays two columns before the current end, and it
			// moves every time a block is added.
			finish_distance = world_length-length_unit*2;
	}
	
	
	/**
	 * x is the block's right edge and length its width in world units. r==0 (1 in 3) always places
	 * a tree, r==2 places one only on blocks of 3 or more units, and r==1 places none.
	 */
	public void create_spr_obj(float x,float length,float height){
		Vector2 pos = new Vector2();
		Vector2 size = new Vector2();
		pos.y = height;
		size.x = actor_sizes.get("tree_size").x;
		size.y = actor_sizes.get("tree_size").y;
		String texture = tree_textures[Math.abs(random.nextInt(tree_textures.length))];
		int r = Math.abs(random.nextInt(3));
		if(r==0){
			// Offsets the tree so that, being wider than a column, it centres on the block's first
			// column. For a 1.5-unit tree it starts 0.25·length_unit left of the block.
			pos.x =x-length-(size.x-length_unit)/2f;
			sprite_objects.add(new ImageButon(pos, size, texture, 1, 1));
		}else if(r==2 && length>= length_unit*3){
			pos.x =x-length-(size.x-length_unit)/2f;
			sprite_objects.add(new ImageButon(pos, size, texture, 1, 1));
		}
	}
	
	public void create_supply(float x,float length,float height){
		// A supply appears with probability 1/5, at the block's midpoint and 2–5 tile heights
		// above the ground.
		int r = Math.abs(random.nextInt(5));
		if(r ==0){
			Vector2 pos = new Vector2();
			pos.x = x-length/2f;
			pos.y =(Math.abs(random.nextInt(4))+2)*height_unit+height;
			String texture = supply_textures[Math.abs(random.nextInt(supply_textures.length))];
			int val = 12;
			
			
			Supply at = new Supply(pos,actor_sizes.get("supply"),texture,val);
			supply.put(at.ID, at);
			}
	}
	
	public void create_airplane(float x){
		// A small aircraft appears with probability 1/6, at a height between 0.6 and 0.8 of the
		// camera height.
		if(Math.abs(random.nextInt(6))==4){
			Vector2 pos = new Vector2();
			pos.x = x;
			pos.y =cam_height*(0.6f+Math.abs(random.nextInt(3))/10f);
			SmallAircraft at = new SmallAircraft(pos,actor_sizes.get("small_aircraft"));
			Vehicles.put(at.ID, at);
			gen_enemy_count++;
		}
	}
	
	public void create_horiz_rocket(float x,float length,float height){
		int r = Math.abs(random.nextInt(6));
		// A horizontal rocket appears with probability 1/6, placed left of the block's right edge
		// by length/2.3, at 0.6–0.9 of the camera height.
		if(r ==4){
			Vector2 pos = new Vector2();
			pos.x =x-length/2.3f;
			pos.y =cam_height*(0.6f+Math.abs(random.nextInt(4))/10f);
			HorizRocket1 at = new HorizRocket1(pos,actor_sizes.get("horiz_rocket1"));
			Vehicles.put(at.ID, at);
			gen_enemy_count++;
		}
	}
	
	public void create_heli(float x,float length,float height){
		// Rolls of 4, 3 and 2 give the three helicopter types, so half of the calls place one, one
		// tile height above the ground at the block's start.
		int r = Math.abs(random.nextInt(6));
		Vector2 pos = new Vector2();
		pos.x =x-length;
		pos.y = height_unit+height;
		if(r ==4){
			SmallHeli at = new SmallHeli(pos,actor_sizes.get("small_heli"));
			Vehicles.put(at.ID, at);
			gen_enemy_count++;
		}else if(r ==3){
			HeavyHeli at = new HeavyHeli(pos,actor_sizes.get("heavy_heli"));
			Vehicles.put(at.ID, at);
			gen_enemy_count++;
		}else if(r==2){
			AvgHeli at = new AvgHeli(pos,actor_sizes.get("avg_heli"));
			Vehicles.put(at.ID, at);
			gen_enemy_count++;
		}
	}
	
	public void create_bunker(float x,float length,float height){
		// A bunker appears with probability 1/7, at the block's start.
		if(Math.abs(random.nextInt(7))==1){
			Vector2 pos = new Vector2();
			pos.x =x-length;
			pos.y =height;
			SmallBunker at = new SmallBunker(pos,actor_sizes.get("small_bunker"));
			Vehicles.put(at.ID, at);
			gen_enemy_count++;
		}
	}
	
	public void create_big_rocket(float x,float length,float height){
		// A big rocket appears with probability 1/4, only on blocks no wider than 2 units. It is
		// centred on the block and placed at 1.4 times the block height.
		if(Math.abs(random.nextInt(4))==1 && length<= length_unit*2){
			Vector2 pos = new Vector2();
			pos.x =x-length/2f-actor_sizes.get("big_rocket").x/2f;
			pos.y =1.4f*height;
			BigRocket at = new BigRocket(pos,actor_sizes.get("big_rocket"));
			Vehicles.put(at.ID, at);
			gen_enemy_count++;
		}
	}
	
	/**
	 * length is the block's column count, and f turns it into world units. Each generator above
	 * rolls on its own, so one block can receive several objects before the width-based choice
	 * below adds one more.
	 */
	public void create_object_by_length(float x, float length ,float height){
		Vector2 pos = new Vector2();
		
		float f = length*length_unit;
		Gdx.app.log("length = ", ""+ f);
		Gdx.app.log("length_unit = ", ""+ length_unit);
		create_spr_obj(x,f,height);
		create_airplane(x);
		if(f>=length_unit*3){
		create_heli(x,f,height);
		}
		create_bunker(x,f,height);
		create_big_rocket(x,f ,height);
		create_supply(x,f ,height);
		create_horiz_rocket(x,f ,height);
		Vector2 borders = new Vector2();
		// Blocks of one column get either a second tree roll or a small rocket of type 0 or 1,
		// each with even chance.
		if(f<=length_unit){
			if(Math.abs(random.nextInt(2))==1){
		create_spr_obj(x,f,height);
			}else{
				pos.x =x-f/2f-actor_sizes.get("small_rocket").x/2f;
				pos.y = height;
				int type = Math.abs(random.nextInt(2));
				SmallRocket at = new SmallRocket(pos,actor_sizes.get("small_rocket"),type);
				Vehicles.put(at.ID, at);
				gen_enemy_count++;
			}
		}else if(f>length_unit*1 && f<=length_unit*2){
			if(Math.abs(random.nextInt(2))==1){
				pos.x = x-f;
				pos.y = height;
				ArtilleryTower at = new ArtilleryTower(pos,actor_sizes.get("art_tower"));
				Vehicles.put(at.ID, at);
				gen_enemy_count++;
			}
		}else if(f<=length_unit*3){
			if(Math.abs(random.nextInt(2))==1){
				pos.x =x-f/2f-actor_sizes.get("rocket_soldier").x/2f;
				pos.y = height;
				borders.x =0.5f;
				borders.y =0.5f;
				RocketSoldier at = new RocketSoldier(pos,actor_sizes.get("rocket_soldier"),borders);
				Vehicles.put(at.ID, at);
				gen_enemy_count++;
			}
		}else if(f>=length_unit*4){
			int i = Math.abs(random.nextInt(5));
			if(i==1){
				pos.x =x-f/2f-actor_sizes.get("drive_tank1").x/2f;
				pos.y = height;
				borders.x =1f;
				borders.y =1f;
				DrivingTank1 dr = new DrivingTank1(pos,actor_sizes.get("drive_tank1"),borders);
				Vehicles.put(dr.ID, dr);
				gen_enemy_count++;
			}else if(i==2){
				pos.x =x-f/2f-actor_sizes.get("truck1").x/2f;
				pos.y = height;
				borders.x =1f;
				borders.y =1f;
				Truck1 at = new Truck1(pos,actor_sizes.get("truck1"),borders);
				Vehicles.put(at.ID, at);
				gen_enemy_count++;
			}else if(i == 3){
				pos.x =x-f/2f-actor_sizes.get("truck2").x/2f;
				pos.y = height;
				borders.x =1f;
				borders.y =1f;
				Truck2 at = new Truck2(pos,actor_sizes.get("truck2"),borders);
				Vehicles.put(at.ID, at);
				gen_enemy_count++;
			}else if(i==4){
				pos.x =x-f/2f-actor_sizes.get("jeep_missle").x/2f;
				pos.y = height;
				borders.x =1f;
				borders.y =1f;
				JeepMissle at = new JeepMissle(pos,actor_sizes.get("jeep_missle"),borders);
				Vehicles.put(at.ID, at);
				gen_enemy_count++;
			}else if(f>=length_unit*5){
				pos.x =x-f/2f-actor_sizes.get("mlrs3").x/2f;
				pos.y = height;
				borders.x =1f;
				borders.y =1f;
				MLRS3 at = new MLRS3(pos,actor_sizes.get("mlrs3"),borders);
				Vehicles.put(at.ID, at);
				gen_enemy_count++;
			}
			
			
		}
	}
	
	public float get_y_bot(float x){
		// Because world_length equals the column count times length_unit, this is
		// floor(x/length_unit). For example, x=3.3·length_unit gives column 3. x must lie in [0,
		// world_length), or the list lookup throws.
		int index = (int) Math.floor(x/world_length*heightmap.size());
		return heightmap.get(index);
	}
	
	public float get_X(float x){
		// Snaps x to the left edge of its column. The int cast truncates toward zero.
		int index = (int) (x/world_length*heightmap.size());
		return index*length_unit;
	}
	
	public void draw_ground(SpriteBatch batch){
		// Starts at the column under the camera's left edge and draws every column to the end of
		// the map. Tile j of a column is drawn at y=j·height_unit.
		int start = (int)((camera.position.x-camera.viewportWidth/2)/length_unit);
		for(int i=start;i<ground_tiles_map.size();i++){
			for(int j = 0;j<ground_tiles_map.get(i).length;j++){
				batch.draw(ground_tiles.get(ground_tiles_map.get(i)[j]), ground_vertices.get(i).x, height_unit*j,length_unit, height_unit);
			}
		}
	}
	
		public void clear_level(){
			// Marks every vehicle, bullet and supply as dead by the flags this code sets and a
			// large negative damage. It then disposes of the plane and sets total_crash.
			for(Integer i:Vehicles.keySet()){
				Vehicles.get(i).set_damage(-1000000);
				Vehicles.get(i).is_exists = false;
				Vehicles.get(i).killed_by_heli = false;
			}
			for(Integer i:tank_bullets.keySet()){
				tank_bullets.get(i).set_damage(-1000000);
				tank_bullets.get(i).is_died = true;
				tank_bullets.get(i).is_visible = false;
			}

			for(Integer i:supply.keySet()){
				supply.get(i).set_damage(-1000000);
				supply.get(i).is_exists = false;
			}
			plane.is_exists = false;
			plane.dispose();
			total_crash = true;
		}
		
		public void go_to_high_score_screen() {
			game.setScreen(game.HighScoreScreen);

		}
		
		public void go_to_select_menu_screen() {
			game.setScreen(game.SelectMenu);

		}
		
		public void finish_fn(boolean is_back_key){
			if(!survival_mode){
			long fin_time = TimeUtils.millis();
			// Leaving with the back key keeps a tenth of the coins, rounded up. For example, 25
			// becomes 3.
			if(is_back_key) cur_coins =(int)Math.ceil(cur_coins/10f);
			AbstractScreen.coins += cur_coins;
			// Slides the result panel from y=H down to 0, faster (0.9 s) when the level was left
			// early.
			SequenceAction sequence=Actions.sequence(Actions.moveTo(0, 0*H, is_back_key?0.9f:1.4f), Actions.run(new Runnable(){public void run(){
		               }})) ;
			Group gr = new Group();
			TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
			TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle();
			TextureRegion upRegion ;
			if(is_back_key){
				upRegion = control_atlas.findRegion("lev_fin_back_fail");
			}else{
				upRegion = control_atlas.findRegion("lev_fin_back");	
			}
			BitmapFont buttonFont = new BitmapFont(Gdx.files.internal("data/fonts/fonts"+AbstractScreen.get_screen_resol()+"/SimSun.fnt"),
					Gdx.files.internal("data/fonts/fonts"+AbstractScreen.get_screen_resol()+"/SimSun.png"), false);
			TextureRegion pas_star = control_atlas.findRegion("passive_star");
			TextureRegion act_star = control_atlas.findRegion("active_star");
			style2.up = new TextureRegionDrawable(upRegion);
			style.font = buttonFont;
			style2.font = buttonFont;
			TextButton back = new TextButton("",style2) ;
			back.setSize(W,H);
			back.setPosition(0, 0);
			gr.addActor(back);
			String st = "Mission complete";
			if(is_back_key) st = "Mission failed";
			float wid = W*0.5f;
			float hgt =H*0.5f;
			TextButton LevelFinished = new TextButton(st,style) ;
			LevelFinished.setPosition(W/2-LevelFinished.getWidth()/2.0f, H/2 +hgt/1.9f);
			gr.addActor(LevelFinished);
			boolean [] icon_states = new boolean[4];
			String [] titles = new String[4];
			titles[0] ="time";
			titles[1] ="enemies";
			titles[2] ="accurancy";
			titles[3] ="coins";
			String[] values = new String[4];
			values[0] ="1m 56s";
			values[1] ="0/0";
			values[2] ="96%";
			values[3] ="0";
			// The time star is earned when the elapsed whole seconds do not exceed the map's
			// "time" attribute.
			if(star_need_time >= ((fin_time-start_time)/1000)){
				star_count++;
				icon_states[0] = true;
			}
			// Splits the elapsed seconds into minutes and seconds. For example, 116 s gives "1min
			// 56s", and 45 s gives "45s".
			int s = (int)(((fin_time-start_time)/1000)%60);
			long m = ((fin_time-start_time)/1000)/60;
			if(m>0){
				values[0] =m+"min "+s+"s";
			}else{
				values[0] =s+"s";
			}
			values[1] =crashed_enem_count+"/"+gen_enemy_count;
			// The enemies star requires every placed enemy to be destroyed.
			if(crashed_enem_count == gen_enemy_count){
					star_count++;
					icon_states[1] = true;
			}
	
			// Accuracy is fired_bul_count over gen_bul_count, truncated to a whole percent. When
			// gen_bul_count is 0, 0/0 gives NaN, which casts to 0, and a positive count over 0
			// gives Infinity, which casts to Integer.MAX_VALUE.
			values[2] =(int)(fired_bul_count*1.0f/gen_bul_count*100)+"%";
			if((int)(fired_bul_count*1.0f/gen_bul_count*100) >90){
				star_count++;
				icon_states[2] = true;
			}			
			values[3] ="+"+ cur_coins;
			int i;
			// On the back key every star shows as passive. star_count may still have risen, but it
			// is saved only when the level is completed.
			if(is_back_key){
				for(i = 0;i<icon_states.length ;i++){
					icon_states[i]= false;
				}
			}
			gr.setPosition(0, H);
			TextButton textbut = new TextButton("" ,style);
			
			float del_y = H/7;
			Table table = new Table();
			table.setFillParent(true);
			table.setPosition(0, H);
			table.setSize(W,H );
		
			 Image time_icon2 = new Image();
		     time_icon2.setDrawable(new TextureRegionDrawable(upRegion));
		     time_icon2.setPosition(0, 0);
		     time_icon2.setSize(wid/10f,hgt/10f);
		     table.add(time_icon2);
			
			String[] indic_icons = new String[4];
			indic_icons[0] ="lev_fin_time_icon";
			indic_icons[1] ="lev_fin_enem_count_icon";
			indic_icons[2] ="lev_fin_accur_icon";
			indic_icons[3] ="lev_fin_coins_icon";
			for(i = 0;i<icon_states.length ;i++){
				 Image time_icon = new Image();
			     time_icon.setDrawable(new TextureRegionDrawable(control_atlas.findRegion(indic_icons[i])));
			     time_icon.setPosition(W/2-wid/2, H/2+hgt/3 - i*del_y);
			     time_icon.setSize(wid/10f,wid/10f);
				gr.addActor(time_icon);
				 textbut = new TextButton(titles[i] ,style);
				 textbut.setPosition(time_icon.getX()+time_icon.getWidth()*1.12f,H/2+hgt/3 - i*del_y);
				 gr.addActor(textbut);
				 TextButton textbut2 = new TextButton(values[i],style);
				 textbut2.setPosition(W/2+W*0.05f,H/2+hgt/3 - i*del_y);
				 gr.addActor(textbut2);
				 
				// The coins row, which is the last row, gets no star, so a level has at most three
				// stars.
				if(i != icon_states.length-1){
					Image star_icon = new Image();
					if(icon_states[i]){
						star_icon.setDrawable(new TextureRegionDrawable(act_star));
					}else{
						star_icon.setDrawable(new TextureRegionDrawable(pas_star));
					}
					star_icon.setPosition(W/2+wid/2,H/2+hgt/3 - i*del_y);
					star_icon.setSize(wid/10f, wid/10f);
					gr.addActor(star_icon);
				}
				
				table.row();
			}
			
			table.debug();
			table.debugTable();
			
			gr.addActor(table);
			gr.addAction(sequence);
			
			float but_w = W*0.05f;
			ImageButton.ImageButtonStyle ibs1 = new ImageButton.ImageButtonStyle();
			ibs1.up = new TextureRegionDrawable(control_atlas.findRegion("lev_fin_restart_icon"));
			ibs1.down = new TextureRegionDrawable(control_atlas.findRegion("lev_fin_restart_icon_down"));
			ImageButton repeat_icon = new ImageButton(ibs1);
			repeat_icon.setSize(but_w,but_w);
			repeat_icon.setPosition(W/2-but_w/2f -but_w-but_w/5f,textbut.getY()-H/12);
			repeat_icon.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
					// Restarting clears the static terrain state before LevelScreen builds a new
					// Level.
					world_length = 0;
					 ground_vertices.clear();
					 heightmap.clear();
					 ground_tiles_map.clear();		
					game.setScreen(new LevelScreen(game));
					
					return false;
				}
			});
			gr.addActor(repeat_icon);
			ImageButton.ImageButtonStyle ibs2 = new ImageButton.ImageButtonStyle();
			ibs2.up = new TextureRegionDrawable(control_atlas.findRegion("lev_fin_menu_icon"));
			ibs2.down = new TextureRegionDrawable(control_atlas.findRegion("lev_fin_menu_icon_down"));
			ImageButton menu_icon = new ImageButton(ibs2);
			menu_icon.setPosition(W/2-but_w/2f,textbut.getY()-H/12);
			menu_icon.setSize(but_w,but_w);
			menu_icon.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
					go_to_select_menu_screen();
					return false;
				}
			});
			gr.addActor(menu_icon);
			
			ImageButton.ImageButtonStyle ibs3 = new ImageButton.ImageButtonStyle();
			if(is_back_key){
				ibs3.up = new TextureRegionDrawable(control_atlas.findRegion("lev_fin_next_icon_passive"));
			}else{
				ibs3.up = new TextureRegionDrawable(control_atlas.findRegion("lev_fin_next_icon"));
				ibs3.down = new TextureRegionDrawable(control_atlas.findRegion("lev_fin_next_icon_down"));
			}
			ImageButton next_icon = new ImageButton(ibs3);
			next_icon.setPosition(W/2+but_w/2f+but_w/5f,textbut.getY()-H/12);
			next_icon.setSize(but_w,but_w);
			// Only a completed level gets a working next button, which moves to the next map
			// number in the same category.
			if(!is_back_key) next_icon.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
					AbstractScreen.number++;
					game.setScreen(new LevelScreen(game));
					return false;
				}
			});
			gr.addActor(next_icon);
			addActor(gr);
			// Counters are static, so they are reset before the next Level is built.
			gen_enemy_count =0;
			crashed_enem_count =0 ;
			gen_bul_count =0;
			fired_bul_count =0;
			// Armor and fuel preferences return to the helicopter's constant values after every
			// run.
			prefs.putInteger("armor_count", HeliScreen.get_heli_const_armor());
			prefs.putInteger("fuel_count",HeliScreen.get_heli_const_fuel());
			prefs.putInteger("hpoh", AbstractScreen.coins);

			if(!is_back_key){
				// Keeps the best star count ever earned for this level, under the key
				// category_number.
				prefs.putInteger(AbstractScreen.cat+"_"+AbstractScreen.number, Math.max(star_count, prefs.getInteger(AbstractScreen.cat+"_"+AbstractScreen.number, 0)));
			}
			prefs.flush();
			}else{
				// Survival mode sends the coins earned to the high-score screen as the result and
				// adds them to the saved total, with no result panel.
				HighScoreScreen.is_name_enter_mode = true;
				HighScoreScreen.buffer_result_coins = cur_coins;
				HighScoreScreen.cur_result  = cur_coins;
				prefs.putInteger("armor_count", HeliScreen.get_heli_const_armor());
				prefs.putInteger("fuel_count",HeliScreen.get_heli_const_fuel());
		 		prefs.putInteger("hpoh", AbstractScreen.coins);
				pref_manager.set_weapon_count("armor_", HeliScreen.get_heli_const_armor());
				pref_manager.set_weapon_count("fuel_", HeliScreen.get_heli_const_fuel());
				AbstractScreen.coins+=cur_coins;
				pref_manager.set_coins(AbstractScreen.coins);		
				
				gen_enemy_count =0;
				crashed_enem_count =0 ;
				gen_bul_count =0;
				fired_bul_count =0;
				clear_level();
			}
		}


		public void e_alert(String icon_tex,String text,String damage_lev){
			Group gr = new Group();
			String ss = "";
			// Splits the description on the literal "1991" and joins the parts with line breaks.
			// For example, "A1991B" becomes "A" and "B" on two lines.
			String[] arr = text.split("1991");
			int i;
			for(i =0;i<arr.length;i++){
				ss+=arr[i];
				if(i!=arr.length-1)ss+="\n";
			}
			TextureRegion upRegion  = control_atlas.findRegion("middle_back2");
			Image back  = new Image();
			back.setDrawable(new TextureRegionDrawable(upRegion));
			back.setPosition(W*0.1f, H*0.3f);
			back.setSize(W*0.8f, H*0.5f);
			gr.addActor(back);
			
			Label.LabelStyle l_style = new Label.LabelStyle();
			l_style.font = font;

			Label name = new Label("New enemy",l_style);
			name.setPosition(W/2-name.getWidth()/2,back.getY()+back.getHeight()-name.getHeight()*1.2f);
			gr.addActor(name);
			
			upRegion  = control_atlas.findRegion("alert_icons/"+icon_tex);
			Image e_icon  = new Image();
			e_icon.setDrawable(new TextureRegionDrawable(upRegion));
			// The enemy icon takes 70% by 40% of the panel height and sits just below the title.
			e_icon.setSize(back.getHeight()*0.7f, back.getHeight()*0.4f);
			e_icon.setPosition(W/2-e_icon.getWidth()/2,back.getY()+(back.getHeight()-e_icon.getHeight()*1.05f- name.getHeight()));
			gr.addActor(e_icon);
			
			Label label = new Label(ss,l_style);
			label.setWrap(true);
			label.setAlignment(1);
			TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
			style.font = font;
			label.setSize(W*0.7f, back.getHeight()*0.5f);
			label.setPosition(W/2-label.getWidth()/2f,back.getY());
			gr.addActor(label);
			// A touch anywhere on the alert hides it and resumes play. touchDown returns true so
			// that touchUp arrives.
			gr.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y,int pointer, int button){
					
					return true;
				}
		        public void touchUp(InputEvent event, float x, float y,int pointer, int button){
		        	event.getListenerActor().setVisible(false);
		        	is_pause = false;
		        }
			});
	       // Marks the alert as seen, so the check in parse_levels, which shows it only on 0,
	       // skips it next time.
	       prefs.putInteger("e_alert"+AbstractScreen.cat+"_"+AbstractScreen.number,1991);
		        int maxcount = 7;
		        // Danger icons are one-seventh of the enemy icon's width and are centred as a row
		        // under it. Up to seven fit within the icon's width.
		        float dw = e_icon.getWidth()/maxcount;
		        int d = Integer.parseInt(damage_lev);
				float start_pos = e_icon.getX()+e_icon.getWidth()/2-d*dw/2;
				for(i = 0;i<d;i++){
		        Image d_icon  = new Image();
				d_icon.setDrawable(new TextureRegionDrawable(control_atlas.findRegion("alert_icons/danger_icon")));
				d_icon.setSize(dw,dw);
				d_icon.setPosition(i*dw+ start_pos , e_icon.getY()-0.3f*dw);
				gr.addActor(d_icon);
				}
		        addActor(gr);
		}
		
		public void draw_background(SpriteBatch batch){
			// Tiles the background once per camera width, with one extra tile. Only tiles whose
			// centre is within one viewport width of the camera are drawn.
			int scr_count = (int) Math.ceil(world_length/cam_width);
			scr_count+=1;
			for(int i = 0;i<scr_count;i++){
				if( Math.abs((cam_width/2f+cam_width*i)-camera.position.x) <= camera.viewportWidth){
				batch.draw(background_image, i*cam_width, 0, cam_width, cam_height);
				}
			}
		}
	public void set_ground_tiles(){
		// The atlas regions are added in ground_tile_names order, which fixes the meaning of every
		// index in ground_tiles_map.
		for(int i = 0;i<AbstractScreen.ground_tile_names.length;i++){
			ground_tiles.add(control_atlas.findRegion(AbstractScreen.ground_tile_names[i]));
		}
	}
	
	public void set_joy_point_pos(Vector2 pos){
		Vector2 cen =new Vector2(joy_back.getX()+joy_back.getWidth()/2f,joy_back.getY()+joy_back.getHeight()/2f);
		// atan covers only -π/2 to π/2, so touches left of the centre are shifted by π into the
		// correct quadrant. For example, dx=-1, dy=1 gives -π/4 plus π, which is 3π/4. A touch
		// exactly on the centre gives NaN, which is set to 0.
		joy_angle = (float) Math.atan((pos.y-cen.y)/(pos.x-cen.x));
		if(Float.isNaN(joy_angle)) joy_angle = 0;
		if(pos.x-cen.x < 0){ 
			if(pos.y-cen.y >=0){
				joy_angle =(float) (joy_angle+Math.PI);
			}else{
				joy_angle =(float) (joy_angle - Math.PI);
			}
		}
		// Inside the platform's radius, the knob centres on the touch. Outside it, the knob is
		// clamped to the rim along joy_angle.
		if(Math.sqrt((pos.x-cen.x)*(pos.x-cen.x)+(pos.y-cen.y)*(pos.y-cen.y)) <(joy_back.getWidth()/2f)){
			pos.x = pos.x-joy_point.getWidth()/2f;
			pos.y = pos.y-joy_point.getHeight()/2f;
		}else{
			float R = joy_back.getWidth()/2f;
			pos.x = cen.x +(float) Math.cos(joy_angle)*R-joy_point.getWidth()/2f;
			pos.y = cen.y +(float) Math.sin(joy_angle)*R-joy_point.getHeight()/2f;
		}
		joy_point.setPosition(pos.x, pos.y);
	}
	
	public void set_joy_point_init(){
			Vector2 cen =new Vector2(joy_back.getX()+joy_back.getWidth()/2f-joy_point.getWidth()/2f,joy_back.getY()+joy_back.getHeight()/2f-joy_point.getHeight()/2f);
			joy_point.setPosition(cen.x, cen.y);
	}
	
	public void set_helicopter_dynamics(){ //concerning joystick
		// With no fuel, the plane's velocity is left unchanged.
		if(plane.fuel<=0){
			return;
		}
		Vector2 center1 =new Vector2(joy_back.getX()+joy_back.getWidth()/2f,joy_back.getY()+joy_back.getHeight()/2f);
		Vector2 center2 =new Vector2(joy_point.getX()+joy_point.getWidth()/2f,joy_point.getY()+joy_point.getHeight()/2f);
		// The knob's distance from the centre is scaled so that the rim gives Hely.max_speed. For
		// example, a knob halfway out gives half of max_speed along joy_angle, and a centred knob
		// gives zero.
		float R = (float) Math.sqrt((center2.x-center1.x)*(center2.x-center1.x)+(center2.y-center1.y)*(center2.y-center1.y));
		R = Hely.max_speed*R/(joy_back.getWidth()/2f);
		Vector2 velocity = new Vector2((float) (Math.cos(joy_angle)*R),(float) (Math.sin(joy_angle)*R));
		plane.setVelocity(velocity);	
	}
	
	/**
	 * Loads the plane's starting loadout from preferences: seven weapon counts (default 100) and
	 * fuel and armor (defaults 11 and 10). The last two come from the last two weap_template_names
	 * entries.
	 */
	public class Hely_input_data{
		public int[] weapon_counts = new int[7];
		float fuel;
		float armor;
		public Hely_input_data(){
			for(int i = 0;i<weapon_counts.length;i++){
				// Reads names 0–6, so weap_template_names must have at least seven entries.
				weapon_counts[i] = prefs.getInteger(AbstractScreen.weap_template_names[i]+"count", 100);
			}
			fuel  = prefs.getInteger(AbstractScreen.weap_template_names[AbstractScreen.weap_template_names.length-2]+"count" ,11);
			armor  = prefs.getInteger(AbstractScreen.weap_template_names[AbstractScreen.weap_template_names.length-1]+"count" ,10);
		}
	}
	
	/**
	 * Armor gauge drawn as up to 12 cells beside an icon. The cell count and colour are read from
	 * plane.armor on every draw.
	 */
	public class ArmorIcon{
		Vector2 rect_size, rect_pos,icon_size,icon_pos,cell_start_pos,cell_size;
		float time,max_size = cam_width*0.15f,update_time = 0.7f;
		String icon_texture = "armor_icon";
		int cell_count = 12;
		TextureRegion[] cells ;
		float local_max_size,init_armor;
		ImageButon icon;
		public  ArmorIcon( float v){
			icon_size = new Vector2(cam_width*0.04f,cam_width*0.04f);
			icon_pos = new Vector2(cam_width*0.015f,cam_height*0.9f);
			rect_size = new Vector2(cam_width*0.15f, icon_size.y*0.6f);
			rect_pos = new Vector2(cam_width*0.12f,icon_pos.y+(icon_size.y-rect_size.y)/2f);
			if(v < 0) v = 0;
			cells = new TextureRegion[3];
			cells[0] = control_atlas.findRegion("green_fuel_cell");
			cells[1] = control_atlas.findRegion("yellow_fuel_cell");
			cells[2] = control_atlas.findRegion("red_fuel_cell");
			cell_start_pos = new Vector2(icon_pos.x+icon_size.x*1.05f,icon_pos.y);
			cell_size = new Vector2(cam_width*0.2f/cell_count,icon_size.y);
			// The bar width is v percent of max_size, where 100 fills it.
			local_max_size = v/100.0f*max_size;
			rect_size.x = local_max_size;
			init_armor = v;
			icon  = new ImageButon(icon_pos,icon_size,icon_texture,1,1);

		}
		
		public void draw_shape(ShapeRenderer shapeRenderer){
		}
		
		public void draw_icon(SpriteBatch batch){
			icon.draw(batch, 0.0f);
			int cell_color_index = 0;
			// Below 25 is red, 25 up to 60 is yellow, and 60 or more is green.
			if(plane.armor<25){
				cell_color_index = 2;
			}else if(plane.armor>=25 && plane.armor<60){
				cell_color_index = 1;
			}else if(plane.armor>=60){
				cell_color_index = 0;
			}
			
			// The cell count is rounded up. For example, armor 50 gives ceil(6.0)=6 yellow cells,
			// and armor 1 still shows 1 red cell.
			int c = (int) Math.ceil((plane.armor/100f*cell_count));
			for(int i = 0;i<c;i++){
				batch.draw(cells[cell_color_index], i*cell_size.x+cell_start_pos.x,cell_start_pos.y, cell_size.x,cell_size.y);	
				}
		}
		
		/**
		 * Clamps a negative value to 0 and resizes the bar to v percent of max_size.
		 */
		public void update(float v){
			if(v < 0) v = 0;
			rect_size.x = v/init_armor* local_max_size;
			time = 0;
			local_max_size = v/100.0f*max_size;
			rect_size.x = local_max_size;
			
		}
	}
	/**
	 * Fuel gauge built like ArmorIcon. It is placed further right, its cells start right at the
	 * icon's edge, and it reads plane.fuel.
	 */
	public  class FuelIcon{
		Vector2 rect_size, rect_pos,icon_size,icon_pos,cell_start_pos,cell_size;
		float time,max_size = cam_width*0.15f,update_time = 0.7f;
		String icon_texture = "fuel_icon";
		int cell_count = 12;
		TextureRegion[] cells ;
		float local_max_size,init_fuel;
		ImageButon icon;
		public  FuelIcon( float v){
			icon_size = new Vector2(cam_width*0.04f,cam_width*0.04f);
			icon_pos = new Vector2(cam_width*0.28f,cam_height*0.9f);
			rect_size = new Vector2(cam_width*0.15f, icon_size.y*0.6f);
			rect_pos = new Vector2(cam_width*0.37f,icon_pos.y+(icon_size.y-rect_size.y)/2f);
			cells = new TextureRegion[3];
			cells[0] = control_atlas.findRegion("green_fuel_cell");
			cells[1] = control_atlas.findRegion("yellow_fuel_cell");
			cells[2] = control_atlas.findRegion("red_fuel_cell");
			cell_start_pos = new Vector2(icon_pos.x+icon_size.x,icon_pos.y);
			cell_size = new Vector2(cam_width*0.2f/cell_count,icon_size.y);
			local_max_size = v/100.0f*max_size;
			rect_size.x = local_max_size;
			init_fuel = v;
			icon  = new ImageButon(icon_pos,icon_size,icon_texture,1,1);
		}
		
		public void draw_shape(ShapeRenderer shapeRenderer){
		}
		
		public void draw_icon(SpriteBatch batch){
			icon.draw(batch, 0.0f);
			int cell_color_index = 0;
			// Fuel colours change at 25 and 70. For example, fuel 80 gives ceil(9.6)=10 green
			// cells.
			if(plane.fuel<25){
				cell_color_index = 2;
			}else if(plane.fuel >=25 && plane.fuel<70){
				cell_color_index = 1;
			}else if(plane.fuel >=70){
				cell_color_index = 0;
			}
			int c = (int) Math.ceil((plane.fuel/100.0f*cell_count));
			for(int i = 0;i<c;i++){
				batch.draw(cells[cell_color_index], i*cell_size.x+cell_start_pos.x,cell_start_pos.y, cell_size.x,cell_size.y);	
				}
		}
		public void update(float v){
			if(v < 0) v = 0;
			rect_size.x = v/init_fuel* local_max_size;
			time = 0;
			local_max_size = v/100.0f*max_size;
			rect_size.x = local_max_size;
		}
	}
	
	/**
	 * Routes Box2D contacts by fixture category bits. The ground uses 8, the helicopter uses 9,
	 * and the UserData index of categories 4 and 6 looks up tank_bullets, of 1 looks up supply,
	 * and of 2 looks up Vehicles.
	 */
	public class CustomContactListener implements ContactListener{
		   
		   public void beginContact(Contact contact) { 
			   
			   // Every fixture in the world must carry UserData, because both casts and the index
			   // reads assume it.
			   UserData bud1 = (UserData)contact.getFixtureA().getUserData();
			   UserData bud2 = (UserData)contact.getFixtureB().getUserData();

			   Integer index1 = bud1.index;
			   Integer index2 = bud2.index;
			   
			   short catA = contact.getFixtureA().getFilterData().categoryBits;
			   short catB = contact.getFixtureB().getFilterData().categoryBits;
			   // Pairs of the same category, and the pairs 2–4 and 9–6, do not respond physically.
			   // Their game effects below still run.
			   if(catA == catB){
				contact.setEnabled(false);
			 }else if((catA == 2 && catB == 4) || (catA == 4 && catB == 2)){
				 contact.setEnabled(false);
			 }else if((catA == 9 && catB == 6) || (catA == 6 && catB == 9)){
				 contact.setEnabled(false);
			 }
			 // category 9 is the helicopter, 8 the ground
			 if(catA == 9 || catB == 9){
				 if(catA == 9){
					 if(catB == 8){
						 plane.set_ground_explosion();
					 }else if(catB == 4){
						 tank_bullets.get(index2).set_is_visible(false);
						 plane.set_damage(bud2.damage);
					 }else if(catB == 2){
						 // Touching a category 2 object destroys both it and the plane.
						 plane.set_damage(100000);
						 set_damage_by_ID(index2, 100000);
					 }else if(catB == 1){
						 // Collecting a supply applies its type and value to the plane, then gives
						 // it enough damage to remove it.
						 plane.set_supply(supply.get(index2).type,supply.get(index2).val);
						 supply.get(index2).set_damage(10000);
					 }
				 }else{
					 if(catA == 8){
						 plane.set_ground_explosion();
					 }else if(catA == 4){
						 tank_bullets.get(index1).set_is_visible(false);
						 plane.set_damage(bud1.damage);
					 }else if(catA == 2){
						 plane.set_damage(100000);
						 set_damage_by_ID(index1, 100000);
					 }else if(catA == 1){
						 plane.set_supply(supply.get(index1).type,supply.get(index1).val);
						 supply.get(index1).set_damage(10000);
					 }
				 }
			 }else if(catA == 6 || catB == 6){
				 if(catA == 6){
					 if(catB == 8){
						 tank_bullets.get(index1).set_is_visible(false);
					 }else if(catB == 2){
						 fired_bul_count++;
						 tank_bullets.get(index1).set_is_visible(false);
						 set_damage_by_ID(index2, bud1.damage);
					 }
				 }else{
					 if(catA == 8){
						 tank_bullets.get(index2).set_is_visible(false);
					 }else if(catA == 2){
						 fired_bul_count++;
						 tank_bullets.get(index2).set_is_visible(false);
						 set_damage_by_ID(index1, bud2.damage);
					 }
				 }
			 }else if(catA == 4 || catB == 4){
				 if(catA == 4){
					 if(catB == 8){
						 tank_bullets.get(index1).set_is_visible(false);
					 }else if(catB == 7){
						 tank_bullets.get(index1).set_is_visible(false);
					 }
				 }else{
					 if(catA == 8){
						 tank_bullets.get(index2).set_is_visible(false);
					 }else if(catA == 7){
						 tank_bullets.get(index2).set_is_visible(false);
					 }
				 }
			 }else if(catA == 7 || catB == 7){
				 if(catA == 7){
					 if(catB == 2){
						 set_damage_by_ID(index2, bud1.damage);
					 }else if(catB == 4){
						 tank_bullets.get(index2).set_is_visible(false);
					 }
				 }else if(catA == 2){
					 set_damage_by_ID(index1, bud2.damage);
				 }else if(catA == 4){
					 tank_bullets.get(index1).set_is_visible(false);
				 }
			 }
		  }   
		   
		   public void endContact(Contact contact) { 
		   }
		   @Override 
		   public void preSolve(Contact contact, Manifold oldManifold) { 
			   short catA = contact.getFixtureA().getFilterData().categoryBits;
			   short catB = contact.getFixtureB().getFilterData().categoryBits;
			   UserData bud1 = (UserData)contact.getFixtureA().getUserData();
			   UserData bud2 = (UserData)contact.getFixtureB().getUserData();
			   Integer index1 = bud1.index;
			   Integer index2 = bud2.index;
			  
			   if(catA == catB){
				contact.setEnabled(false);
			 }else if((catA == 2 && catB == 4) || (catA == 4 && catB == 2)){
				 contact.setEnabled(false);
			 }else if((catA == 9 && catB == 6) || (catA == 6 && catB == 9)){
				 contact.setEnabled(false);
			 }else if((catA == 9 && catB == 2) || (catA == 2 && catB == 9)){
				 contact.setEnabled(false);
			 }else if(catA != 1 && catB != 1 && (catA != 2 || catB != 9)){
				 if((catA == 9 && catB == 7) || (catA == 7 && catB == 9)){
					 contact.setEnabled(false);
				 }else if((catA == 6 && catB == 7) || (catA == 7 && catB == 6)){
					 contact.setEnabled(false);
				 }else if(catA == 6 || catB == 6){
					 if(catA == 6){
						 // Category 6 and category 4 projectiles damage each other by the other's
						 // damage and then pass through.
						 if(catB == 4){
							 tank_bullets.get(index1).set_damage(bud2.damage);
							 tank_bullets.get(index2).set_damage(bud1.damage);
							 contact.setEnabled(false);
						 }else if((catB == 8 || catB == 2) && bud1.damage >= 100000){
							 // a heavy blast damages every vehicle on screen and clears enemy bullets
							 for(Integer i:Vehicles.keySet()){
								 if(Vehicles.get(i).is_on_viewport){
									 Vehicles.get(i).set_damage(bud1.damage);
								 }
							 }
							 for(Integer i:tank_bullets.keySet()){
								 tank_bullets.get(i).set_is_visible(false);
							 }
							 return;
						 }
					 }else if(catB == 6){
						 if(catA == 4){
							 tank_bullets.get(index2).set_damage(bud1.damage);
							 tank_bullets.get(index1).set_damage(bud2.damage);
							 contact.setEnabled(false);
						 }else if((catA == 8 || catA == 2) && bud2.damage >= 100000){
							 for(Integer i:Vehicles.keySet()){
								 if(Vehicles.get(i).is_on_viewport){
									 Vehicles.get(i).set_damage(bud2.damage);
								 }
							 }
							 for(Integer i:tank_bullets.keySet()){
								 tank_bullets.get(i).set_is_visible(false);
							 }
							 return;
						 }
					 }
				 }
			 }else{
				 contact.setEnabled(false);
			 }
		   } 
		   
		   @Override 
		   public void postSolve(Contact contact, ContactImpulse impulse) { 
		   } 

		}
	
}
