/*
 * Builds the main menu: a full-screen background and four vertically stacked text buttons whose
 * captions come from the caption table row chosen by game.lang. Each button's touchUp switches to
 * another screen. The hangar and weapons screens are shared instances kept on the game and are
 * pointed back here through top_screen. The survival and high-score screens are created fresh
 * after a static flag is set. The constructor registers this instance as game.SelectMenu, keyUp
 * exits on Back or Space, and two helpers store and read Base64-keyed preference entries.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Base64Coder;
import com.dranevik.mygdxgame.TheGame;

import java.util.ArrayList;

import model.ImageButon;
import model.Level;

public class SelectMenu extends AbstractScreen {

	Vector2 buy_icon_size;
	Image BACK;
	float cam_x = 0;
	float cam_y = 0;
	// one array of menu captions per language, indexed by game.lang
	ArrayList<String []> menu_items = new ArrayList<String []>();
	public BitmapFont font;
	float icon_width, icon_height;

	TextButton coins_info_but;
	SequenceAction truck_action;
	ArrayList<ImageButon> icons = new ArrayList<ImageButon>();
	Vector2 heli_pos;
	Vector2 heli_size;
	Vector2 coins_icon_size, arrow_size, next_size;

	/**
	 * Both caption arrays must keep the same order, because show() reads fixed positions 1 to 4
	 * (Play, Helicopter, Weapons, Highscores) from whichever array game.lang selects.
	 */
	public SelectMenu(final TheGame game) {
		super(game);
		String[] first_items = { "Missions", "Play", "Helicopter", "Weapons",
				"Highscores", "Help" };
		menu_items.add(first_items);

		String[] second_items = { "ћиссии", "–ежим выживани¤",
				"¬ертолет", "ќружие", "“аблица рекордов", "ѕомощь" };
		menu_items.add(second_items);

		W = Gdx.graphics.getWidth();
		H = Gdx.graphics.getHeight();

		// The atlas and font must already be loaded on the game before this constructor runs,
		// since show() builds every drawable and button style from these copies.
		control_atlas = game.control_atlas;
		this.font = game.font;

		// Registering here lets the hangar and weapons listeners later set those screens'
		// top_screen back to this menu.
		game.SelectMenu = this;
	}

	@Override
	public void show() {

		// This screen becomes the input processor so keyUp receives keys, and catching the back
		// key keeps Android from handling Back itself, leaving keyUp to decide.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);

		game.myRequestHandler.showAds(1);

		Group gr = new Group();
		BACK = new Image();
		BACK.setDrawable(new TextureRegionDrawable(control_atlas
				.findRegion("select_screen/select_back")));
		BACK.setPosition(0, 0);
		BACK.setSize(W, H);
		this.addActor(BACK);

		// Buttons are sized from the screen: with W=800 and H=480, dlt is 2.448, each button is
		// 360 by 72, and x is 400 - 180 = 220.
		float dlt = H * 0.0051f;
		float wd = W * 0.45f;
		float hg = H * 0.15f;

		TextButton.TextButtonStyle menu_style = new TextButton.TextButtonStyle();
		menu_style.up = new TextureRegionDrawable(
				control_atlas.findRegion("button_up"));
		menu_style.down = new TextureRegionDrawable(
				control_atlas.findRegion("button_down"));
		menu_style.font = font;

		Vector2 play_but_size = new Vector2(wd, 1f * hg);
		// The Play button's bottom edge sits at 51% of the height, for example y=244.8 when H=480;
		// every later button is placed below the one before it.
		Vector2 play_but_pos = new Vector2(W / 2f - play_but_size.x / 2,
				H * 0.51f);

		TextButton play_but = new TextButton(menu_items.get(game.lang)[1],
				menu_style);
		play_but.setSize(play_but_size.x, play_but_size.y);
		play_but.setPosition(play_but_pos.x, play_but_pos.y);
		play_but.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				// Returning true claims the touch; scene2d sends touchUp only to listeners whose
				// touchDown returned true, so the action in touchUp depends on it.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

				// The static flag is set before the LevelScreen is constructed, so it is already
				// in place when that screen reads the level state.
				Level.survival_mode = true;
				
				game.setScreen(new LevelScreen(game));

			}
		});

		this.addActor(play_but);

		Vector2 hangar_but_size = new Vector2(wd, hg);
		// The y value is the previous button's y minus its height minus dlt, so with H=480 the
		// hangar button sits at 244.8 - 72 - 2.448 = 170.352.
		Vector2 hangar_but_pos = new Vector2(W / 2f - hangar_but_size.x / 2, play_but.getY()
				- play_but.getHeight() - dlt);

		TextButton hangar_but = new TextButton(
				menu_items.get(game.lang)[2], menu_style);
		hangar_but.setSize(hangar_but_size.x, hangar_but_size.y);
		hangar_but.setPosition(hangar_but_pos.x, hangar_but_pos.y);
		hangar_but.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

				// top_screen tells the shared hangar screen to return to this menu; the splash
				// screen instead points the weapons screen at the hangar.
				game.HeliScreen.top_screen = game.SelectMenu;
				game.setScreen(game.HeliScreen);

			}
		});

		this.addActor(hangar_but);


		Vector2 weapons_but_size = new Vector2(wd, hg);
		// Continuing the H=480 example, the weapons button sits at 95.904 and the high-scores
		// button below it at 21.456.
		Vector2 weapons_but_pos = new Vector2(W / 2f - weapons_but_size.x / 2, hangar_but.getY()
				- hangar_but.getHeight() - dlt);

		TextButton weapons_but = new TextButton(
				menu_items.get(game.lang)[3], menu_style);
		weapons_but.setSize(weapons_but_size.x, weapons_but_size.y);
		weapons_but.setPosition(weapons_but_pos.x,
				weapons_but_pos.y);
		weapons_but.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

				game.HeliWeaponScreen.top_screen = game.SelectMenu;
				game.setScreen(game.HeliWeaponScreen);

			}
		});

		this.addActor(weapons_but);

		Vector2 highscores_but_size = new Vector2(wd, hg);
		Vector2 highscores_but_pos = new Vector2(W / 2f - highscores_but_size.x / 2, weapons_but.getY()
				- weapons_but.getHeight() - dlt);

		TextButton highscores_but = new TextButton(
				menu_items.get(game.lang)[4], menu_style);
		highscores_but.setSize(highscores_but_size.x, highscores_but_size.y);
		highscores_but.setPosition(highscores_but_pos.x,
				highscores_but_pos.y);
		highscores_but.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Clearing the static flag before construction opens the table for viewing rather
				// than for entering a new name.
				HighScoreScreen.is_name_enter_mode = false;
				game.setScreen(new HighScoreScreen(game));

			}
		});

		this.addActor(highscores_but);



		TextureRegion upRegion = control_atlas.findRegion("button_up");
		TextureRegion downRegion = control_atlas.findRegion("button_down");

		TextButton.TextButtonStyle but_style = new TextButton.TextButtonStyle();
		but_style.up = new TextureRegionDrawable(upRegion);
		but_style.down = new TextureRegionDrawable(downRegion);
		but_style.font = font;

		Label.LabelStyle l_style = new Label.LabelStyle();
		l_style.font = this.font;

		Vector2 vich_pos = new Vector2(W * 0.05f, H * 0.8f);
		Vector2 vich_size = new Vector2(W * 0.2f, W * 0.2f * 2f / 3f);
		vich_pos.x = W * 0.45f;
		vich_pos.y = H * 0.04f;
		vich_size.x = vich_size.x * 0.6f;
		vich_size.y = vich_size.y * 0.6f;


		this.addActor(gr);

	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1, 1.1f, 1.971f, 1);

		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// act advances actor state and actions by delta before draw renders the stage.
		act(delta);

		draw();
	}

	@Override
	public boolean keyUp(int keycode) {
		// Back or Space ends the application; returning true for every key marks all key-up events
		// as handled.
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.SPACE) {
			System.out.println("onExit");

			Gdx.app.exit();

		}

		return true;
	}

	public void write_data(String k, String v) {
		// Both the key and the value are Base64-encoded before storage, so entries in the
		// preferences file never hold the plain strings.
		TheGame.prefs.putString(Base64Coder.encodeString(k),
				Base64Coder.encodeString(v));
	}

	public int read_data(String k, String v) {
		// Only the key is encoded for the lookup. A key that was never written returns "1" and
		// yields 1. A stored string that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(TheGame.prefs.getString(
				Base64Coder.encodeString(k), "1"));
	}

}
