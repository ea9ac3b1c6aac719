/*
 * Base class for the game's screens: it is both a scene2d Stage and a libGDX Screen, and its
 * lifecycle methods only log. Its static tables of names, preference keys and starting values are
 * shared by every screen. The constructor reads screen_koef, so that field must be set before any
 * screen is built.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Base64Coder;
import com.dranevik.mygdxgame.TheGame;

public abstract class AbstractScreen extends Stage implements Screen 
{
	public static String[] back_textures =
		{
		 "back5",
		 "back5",
		 "back5",
		};
	
	public static int cat = 0,number = 0;
	
	/**
	 * There are 18 keys: fuel, armor, speed and weapon capacity for three sets, then three map
	 * prices and three heli prices.
	 */
	public static String[] pref_names = {
		"fuel0",
		"armor0",
		"speed0",
		"weapon_cap0",
		
		"fuel1",
		"armor1",
		"speed1",
		"weapon_cap1",
		
		"fuel2",
		"armor2",
		"speed2",
		"weapon_cap2",
		
		"map_price0",
		"map_price1",
		"map_price2",
		
		"heli_price0",
		"heli_price1",
		"heli_price2"};
	
	/**
	 * Has the same count as pref_names (18), so the two can be read together by index.
	 */
	public static int[] init_prefs = 
		{100, 10000,160,255,40,30,220,115,60,62,300,550,		
		 1991,200,300,1991,200,450};
	
	/**
	 * Has 8 entries, the same count as weapon_names and weap_template_names.
	 */
	public static int[] init_weap = 
		{ 50000,100,100,100,10,10,50,50};
	
	public static int coins;	
		
	public static float screen_koef;
	public static float cam_width = 16;
	public static float cam_height;
	
	public static String[] ground_tile_names = 
		{"center_ground",
		 "center_ground_left",
		 "center_ground_right",
		 "double_side",
		 "double_top",
		 "left_top_side",
		 "left_side",
		 "middle_ground",
		 "right_top_side",
		 "right_side"};
	
	public static String[] weapon_names =
		{ 
		    "gun",
		    "missile",
		    "homming missile",
		    "big bomb",
		    "air support",
		    "super bomb",
		    "fuel",
		    "armor",
		};
	
	public static String[] weap_template_names = 
		{
		 "big_gun_",
		 "homming_missle_",
		 "big_missle_",
		 "big_bomb_",
		 "super_bomb_",
		 "air_support_",
		 "fuel_",
		 "armor_",};	
	
	public static String[] sounds_path = 
		{"gun","missile","homming","bomb","air_sup","sup_bomb"};	
	
	public static int heli_index;
	float W;
	float H;

	public TheGame game;
	public Base64Coder coder;
	public Screen top_screen;
	Vector2 back_but_size;
	public Image back_but;
	public TextureAtlas control_atlas;

	public AbstractScreen(TheGame game) 
	{
		this.game = game;	
		// The button is 8% of the screen width wide and 4% of it high; a 1280-pixel-wide screen
		// gives 102.4 × 51.2.
		back_but_size = new Vector2(Gdx.graphics.getWidth()*0.08f,
								    Gdx.graphics.getWidth()*0.04f);
		// If screen_koef has not been set yet, it is still 0, so cam_height becomes 0.
		cam_height = screen_koef*cam_width;
	}	

	@Override
	public void show() 
	{ 
		Gdx.app.log("show", "");
	}

	@Override
	public void render(float delta) {
	}

	@Override
	public void resize(int width, int height) {	
	}

	@Override
	public void hide() 
	{
		Gdx.app.log("hide", "");
 	}

	@Override
	public void pause() 
	{
		Gdx.app.log("pause", "");
 	}

	@Override
	public void resume() 
	{
		Gdx.app.log("resume", "");
 	}

	@Override
	public void dispose() {
		Gdx.app.log("dispose", "");
		// Calls super.dispose so the Stage frees its own resources as well.
		super.dispose();
	}		
	
	public static int get_screen_resol()
	{
		int h = Gdx.graphics.getHeight();
		// Rounds the height down to the nearest supported size: 900 gives 720, and anything under
		// 480, such as 400, gives 320.
		return h >= 1080 ? 1080 : 
			h >= 720 ? 720 :  h >= 480 ? 480 : 320;
	}
}
