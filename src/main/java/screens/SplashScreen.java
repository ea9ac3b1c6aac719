/*
 * Shows a two-frame helicopter animation while the game's AssetManager loads assets one frame at a
 * time. When loading finishes, it takes the texture atlases from the manager, creates the sounds
 * and the font, and builds the shared screens. It then switches to the select menu and releases
 * its own texture, batch and stage.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dranevik.mygdxgame.TheGame;

 public class SplashScreen extends AbstractScreen
 {

   public SplashScreen(final TheGame game)
   {
   super(game);
   }


  /**
   * Sizes are read once when the screen object is created; the sprite is drawn 45% of the width
   * wide and 0.444 times that high, centred on screen.
   */
  float w = Gdx.app.getGraphics().getWidth();
  float h = Gdx.app.getGraphics().getHeight();

  float wd = w * 0.45f;
  float ht = wd*0.444f;
  
  int index;
  int  W = Gdx.graphics.getWidth();
  int H = Gdx.graphics.getHeight();
  
  
   Stage stage = new Stage(W, H, true);
  
 @Override
   public void show () { super.show (); }

  private Texture texture = new Texture(Gdx.files.internal("data/flying_heli.png"));
  private Texture splashTexture;


  
  private SpriteBatch batch = new SpriteBatch();
  
  @Override
   public void resize (int width, int height) { super.resize (width, height); }

  @Override
   public void render (float delta){  Gdx.gl.glClearColor (1, 1, 1, 1);  Gdx.gl.glClear (GL10.GL_COLOR_BUFFER_BIT);
   // two-frame animation taken from the sprite sheet
   index++;
   if (index > 1) index = 0;
   
   batch.begin();
   // Each frame draws one 512x256 cell of the sheet, starting at x=0 or x=512 according to index,
   // stretched to wd by ht.
   batch.draw(texture, w / 2f - wd / 2f,
		   h / 2f - ht / 2f, wd, ht, index*512, 0, 512, 256, false, false);
   batch.end();
   
   // AssetManager.update loads a step per call and returns true only once every queued asset is
   // loaded, so this block runs on the first frame where loading is complete.
   if(game.manager.update())
   {
	   game.is_loaded = true;
	game.flags_atlas = game.manager.get("data/flags/flags/flags.atlas", TextureAtlas.class);
	// Atlas paths carry the resolution suffix from get_screen_resol twice, once in the folder name
	// and once in the file name, so each resolution keeps its own atlas set.
	TheGame.control_atlas = game.manager.get("data/control_icons/control_icons"+AbstractScreen.get_screen_resol()+"/control_icons"+AbstractScreen.get_screen_resol()+".atlas", TextureAtlas.class);

TheGame.enemies_atlas =  game.manager.get("data/enemies_textures/enemies_textures"+AbstractScreen.get_screen_resol()+"/enemies_textures"+AbstractScreen.get_screen_resol()+".atlas", TextureAtlas.class);
	TheGame.airplane_atlas =  game.manager.get("data/airplane_textures/airplane_textures"+AbstractScreen.get_screen_resol()+"/airplane_textures"+AbstractScreen.get_screen_resol()+".atlas", TextureAtlas.class);

for(int i = 0; i < sounds_path.length; i++)
TheGame.sounds.put(sounds_path[i], Gdx.audio.newSound(Gdx.files.internal("data/sounds/" + sounds_path[i] + ".mp3")));
TheGame.sounds.put("heli_sound", Gdx.audio.newSound(Gdx.files.internal("data/sounds/heli_sound" + ".mp3")));

	// The font must be assigned before the screens below are built, because the SelectMenu
	// constructor copies game.font.
	game.font = new BitmapFont(Gdx.files.internal("data/fonts/fonts"+get_screen_resol()+"/font.fnt"),
			Gdx.files.internal("data/fonts/fonts"+get_screen_resol()+"/font.png"), false);
	
	
	game.HeliWeaponScreen = new HeliWeaponScreen(game);
	game.SelectMenu =new  SelectMenu(game);
	game.HighScoreScreen =new  HighScoreScreen(game);
	game.HeliScreen =new  HeliScreen(game);
	
	 // The weapons screen returns to the hangar screen by default until the menu's Weapons button
	 // repoints it at the menu.
	 game.HeliWeaponScreen.top_screen = game.HeliScreen;
	 game.setScreen(game.SelectMenu);
	 
	 // These are released only after setScreen has moved rendering to the menu; return then ends
	 // this frame's render.
	 texture.dispose();
	 batch.dispose();
	 stage.dispose();
	   return;
   }
   
   

   }
  
  @Override
   public void dispose () { super.dispose (); if (splashTexture != null) splashTexture.dispose (); }

  @Override
   public boolean keyDown (int keycode) {
   // Returning false leaves every key press unhandled here, so other processors may still receive
   // it.
   return false; }

   public class MyActor extends Actor { TextureRegion region;

   public MyActor () {
   // Load the texture
   Texture texture = new Texture(Gdx.files.internal("data/libgdx.png"));
   texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
   
   // Extract the sub-image we want
   region = new TextureRegion(texture, 0, 0, 512, 275);
   }

   @Override
   public void draw (SpriteBatch batch, float parentAlpha) 
   {
   // The batch colour is multiplied by the parent's alpha so the region fades together with its
   // group; the region is then drawn at the batch origin.
   Color color = getColor(); batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
   batch.draw(region, 0, 0); 
   }
   }

 }
