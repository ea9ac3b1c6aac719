/*
 * Sets up the game object at startup: it reads the screen size, opens the preferences store and
 * queues four texture atlases on an AssetManager. It then picks a language index from the default
 * locale and seeds the preferences on first launch, before handing control to a splash screen.
 * create only queues the loads and never waits for them or assigns the static atlas fields. The
 * static sounds, atlases and prefs are shared through the class rather than an instance.
 */
package com.dranevik.mygdxgame;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import screens.AbstractScreen;
import screens.HeliScreen;
import screens.HeliWeaponScreen;
import screens.HighScoreScreen;
import screens.SplashScreen;

public class TheGame extends Game {
	public int lang;
	public static Map<String, Sound> sounds = new HashMap<String, Sound>();
	public IActivityRequestHandler myRequestHandler;

	public Screen SplashScreen;
	public Screen SelectMenu;
	public HeliScreen HeliScreen;	
	public HeliWeaponScreen HeliWeaponScreen;
	public HighScoreScreen HighScoreScreen;
	
	public boolean is_loaded;
	int index;
	float w, h, ht, wd;
	
	public AssetManager manager;
	public static TextureAtlas airplane_atlas;
	public static TextureAtlas enemies_atlas;
	public static TextureAtlas control_atlas;
	public static TextureAtlas flags_atlas;
	public static Preferences prefs;
	public BitmapFont font;
	 public BitmapFont small_font;
	/**
	 * The handler must be non-null, since showAds is called on it at once.
	 */
	public TheGame(IActivityRequestHandler handler){
		myRequestHandler = handler;
		myRequestHandler.showAds(0);
	}
	
	@Override
	public void create () {
		w = Gdx.graphics.getWidth();
		h = Gdx.graphics.getHeight();
		// Height over width, so a 1280x720 landscape screen gives 720/1280 = 0.5625.
		AbstractScreen.screen_koef = h/w;
		prefs = Gdx.app.getPreferences("lpofg");
		manager = new AssetManager();

		manager.load("data/flags/flags/flags.atlas", TextureAtlas.class);
		// The resolution suffix appears twice, once in the folder name and once in the atlas file
		// name.
		manager.load("data/control_icons/control_icons"+AbstractScreen.get_screen_resol()+"/control_icons"+AbstractScreen.get_screen_resol()+".atlas", TextureAtlas.class);
		manager.load("data/enemies_textures/enemies_textures"+AbstractScreen.get_screen_resol()+"/enemies_textures"+AbstractScreen.get_screen_resol()+".atlas", TextureAtlas.class);
		manager.load("data/airplane_textures/airplane_textures"+AbstractScreen.get_screen_resol()+"/airplane_textures"+AbstractScreen.get_screen_resol()+".atlas", TextureAtlas.class);
		
		// Only the exact locale string "ru_RU" selects 1; "ru" alone or "ru_UA" fall back to 0.
		if (Locale.getDefault().toString().equals("ru_RU"))
			lang=1;
		else
			lang=0;		
		System.out.println("LANGUAGE = "+Locale.getDefault());

		// first launch: store the initial weapon counts and preferences
		int is_init=prefs.getInteger("is_init", -1);
		// A default of -1 means the key is absent; once the marker below is stored, this block is
		// skipped on later launches.
		if (is_init==-1){
			int i;
			// weap_template_names and init_weap are read at the same index, so init_weap must be
			// at least as long.
			for (i=0;i<AbstractScreen.weap_template_names.length;i++)	
				prefs.putInteger(AbstractScreen.weap_template_names[i]+"count", AbstractScreen.init_weap[i]);
			
			for (i=0;i<AbstractScreen.pref_names.length;i++)	
				prefs.putInteger(AbstractScreen.pref_names[i], AbstractScreen.init_prefs[i]);
			prefs.putInteger("hpoh", 9999);
			prefs.putInteger("is_init", 56546);
			// flush writes the seeded values to storage so they survive the app closing.
			prefs.flush();
		}
		// On first launch this reads the 9999 written above.
		AbstractScreen.coins = prefs.getInteger("hpoh");
        // Started last, after prefs and coins are ready.
        setScreen(new SplashScreen(this));		
	}
	@Override
	public void resize(int screenWidth, int screenHeight) {
		Gdx.app.log("", "resize");
	}
    public void hide_ads(){
    	myRequestHandler.showAds(0);
    }
	
}
