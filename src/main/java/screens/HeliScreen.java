/*
 * Builds a libGDX Stage for browsing, buying and picking a helicopter. The constructor lays out
 * one Group per helicopter, each placed one screen width apart; each group holds the helicopter's
 * image, a buy or purchased button, a backdrop and stat rows taken from heli_data. Arrow taps and
 * horizontal flings call move_to_fn, which slides every group by one screen width and the
 * background by a twentieth of it. heli_index tracks the helicopter on screen, and ActionComplete
 * blocks new slides until the animation's callback runs. buy_fn spends coins and records purchases
 * through PrefsManager and AbstractScreen.coins, and the static getters read heli_data by
 * AbstractScreen.heli_index.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dranevik.mygdxgame.TheGame;

import model.Hely;
import model.ImageButon;
import model.PrefsManager;

public class HeliScreen extends AbstractScreen {
    static int HELI_COUNT = 3;
    /**
     * Rows are indexed by helicopter and must number HELI_COUNT. Column order matches names[] and
     * the four static getters, and the stat loop takes its column count from row 0.
     */
    static public int heli_data[][] = {
            {50, 50, 380, 1000000000}, // K-26, fuel, armor, speed, capacity
            {47, 77, 373, 450},
            {60, 81, 500, 700}
    };
    /**
     * Label prefixed to each stat value; index j lines up with the heli_data column it labels.
     */
    String[] names = new String[]{"#fuel ---------------- ", "#armor -------------- ", "#speed --------------- ", "#weapon capacity -- "};
    /**
     * False while a slide animation runs; move_to_fn returns early until the animation's callback
     * sets it back to true.
     */
    boolean ActionComplete = true;
    int icon_count = 2;
    /**
     * Index of the helicopter on screen, from 0 to HELI_COUNT-1. move_to_fn changes it at the
     * start of a slide, not when the slide finishes.
     */
    int heli_index = 0;
    boolean need_upd = false;
    String heli_textures[] = new String[]{"heli0", "heli1", "heli2"};
    String heli_titles[] = new String[]{"K-26", "K-50", "AH-64"};
    /**
     * Indexed like heli_titles; shown on the buy button and checked against coins in buy_fn.
     */
    int heli_prices[] = new int[]{56, 78, 250};
    TextButton[] buy_buttons = new TextButton[HELI_COUNT];
    Group[] heli_groups = new Group[HELI_COUNT];
    Vector2 heli_size, heli_pos, buy_icon_size, next_size, coins_icon_size, arrow_size;
    boolean go_left, go_right;
    SequenceAction sequence, back_sequence;
    PrefsManager pref_manager = new PrefsManager();
    Stage stage;
    TextureAtlas control_atlas;
    public BitmapFont font;
    ImageButon left_arrow, right_arrow, coins_icon, next_button, buy_icons[];
    ImageButon heli_icons[];
    int heli_count;
    /**
     * Purchase flags loaded from preferences in the constructor and set to true by buy_fn; the
     * next button and move_to_fn consult them.
     */
    boolean[] heli_states;
    /**
     * Local copy of the shared coin count, refreshed in the constructor and in show, and written
     * back after a purchase.
     */
    int coins;
    Image BACK, left, right;
    TextButton coins_info_but;


    public HeliScreen(TheGame game) {
        super(game);

        // Runs before the flag-loading loop, so the starting helicopter is stored as owned before
        // the states are read.
        pref_manager.set_heli_state_purchased("heli0");

        W = Gdx.graphics.getWidth();
        H = Gdx.graphics.getHeight();

        AbstractScreen.heli_index = heli_index; // base heli

        // Stage sized to the full screen, using the W and H fields read just above.
        stage = new Stage(W, H, true);

        control_atlas = TheGame.control_atlas;
        font = game.font;

        heli_states = new boolean[HELI_COUNT];
        for (int j = 0; j < HELI_COUNT; j++) {
            heli_states[j] = pref_manager.get_heli_state("heli" + j);
        }

        AbstractScreen.heli_index = 0;

        coins = AbstractScreen.coins;

        Group gr = new Group();

        /// МЕНЮ

        Vector2 left_pos = new Vector2(W * 0.1f, H / 2.0f);
        Vector2 left_size = new Vector2(W * 0.1f, W * 0.1f);

        TextureRegion b_rg = control_atlas.findRegion("menu_mack");
        BACK = new Image();
        BACK.setDrawable(new TextureRegionDrawable(b_rg));
        BACK.setPosition(0, 0);
        // Twice the screen width, so panning by W/20 per slide never uncovers an edge. Going from
        // index 0 to 2 shifts it by W/10, and it still spans the screen.
        BACK.setSize(2 * W, H);


        stage.addActor(BACK);


        float dlt = H * 0.02f;


        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(control_atlas.findRegion("button_up"));
        style.down = new TextureRegionDrawable(control_atlas.findRegion("button_down"));
        style.font = font;

        Vector2 coins_info_size = new Vector2(W * 0.38f, H * 0.1f);
        Vector2 coins_info_pos = new Vector2(W - coins_info_size.x, H * 0.9f);

        coins_info_but = new TextButton("coins: " + coins, style);
        coins_info_but.setSize(coins_info_size.x, coins_info_size.y);
        // Centered horizontally at 90% of the screen height; only the y of coins_info_pos is used.
        coins_info_but.setPosition(W / 2.0f - coins_info_but.getWidth() / 2.0f, coins_info_pos.y);
        stage.addActor(coins_info_but);

        TextButton get_coins = new TextButton("get coins", style);
        get_coins.setSize(coins_info_but.getWidth(), H * 0.1f);
        get_coins.setPosition(W * 0 + dlt, H * 0.9f - dlt);
        get_coins.setVisible(false);
        stage.addActor(get_coins);

        ImageButton.ImageButtonStyle purchased_but_style = new ImageButton.ImageButtonStyle();
        purchased_but_style.up = new TextureRegionDrawable(control_atlas.findRegion("button_up"));
        purchased_but_style.down = new TextureRegionDrawable(control_atlas.findRegion("button_down"));

        purchased_but_style.up = new TextureRegionDrawable(control_atlas.findRegion("button_down"));

        TextButton.TextButtonStyle empty_style = new TextButton.TextButtonStyle();
        empty_style.font = font;

        TextButton.TextButtonStyle heli_style = new TextButton.TextButtonStyle();
        heli_style.font = font;

        TextButton.TextButtonStyle buy_but_style = new TextButton.TextButtonStyle();
        buy_but_style.up = new TextureRegionDrawable(control_atlas.findRegion("button_up"));
        buy_but_style.down = new TextureRegionDrawable(control_atlas.findRegion("button_down"));
        buy_but_style.font = font;

        Vector2 heli_name_size = new Vector2(W * 0.2f, W * 0.1f);
        Vector2 heli_name_pos = new Vector2(W * 0.5f, H * 0.87f);

        Vector2 heli_pos = new Vector2(W * 0.5f, H * 0.7f);
        // Half the screen wide with a 3:2 ratio; for example W=800 gives 400 by about 266.7.
        Vector2 heli_size = new Vector2(W * 0.5f, W * 0.5f * 2 / 3);

        // Turns the center point into the lower-left corner, which setPosition expects.
        heli_pos.x -= heli_size.x / 2; //center
        heli_pos.y -= heli_size.y / 2; //center

        Vector2 buy_but_pos = new Vector2(W * 0.5f, heli_pos.y);
        Vector2 buy_but_size = new Vector2(W * 0.3f, H * 0.1f);


        // Offsets by the coin button's width, which is also the buy button's width, so the buy
        // button ends up centered.
        buy_but_pos.x -= coins_info_but.getWidth() / 2;
        buy_but_pos.y -= buy_but_size.y / 2; //center

        // Stat rows begin one button height below the buy button and then stack downward.
        Vector2 attr_but_pos = new Vector2(W * 0.3f, buy_but_pos.y);
        attr_but_pos.y -= buy_but_size.y; //under buy_but

        float attr_hgt = H * 0.08f;

        Image heli_actor, attr_back;


        // Children use screen coordinates as if their group sat at x=0; the loop below shifts
        // whole groups sideways.
        for (int i = 0; i < heli_groups.length; i++) {

            heli_groups[i] = new Group();

            TextButton heli_name;

            // the title button is laid out but not added to the group
            heli_name = new TextButton(heli_titles[i], heli_style);
            heli_name.setSize(heli_name_size.x, heli_name_size.y);
            heli_name.setPosition(heli_name_pos.x - heli_name.getWidth() / 2, heli_name_pos.y);

            heli_actor = new Image(control_atlas.findRegion("heli" + i));

            heli_actor.setPosition(heli_pos.x, heli_pos.y);
            heli_actor.setSize(heli_size.x, heli_size.y);
            heli_groups[i].addActor(heli_actor);


            String s;


            if (heli_states[i]) {
                s = "purchased";
            } else {
                s = "get for " + heli_prices[i];
            }


            buy_buttons[i] = new TextButton(s, buy_but_style);
            buy_buttons[i].setSize(coins_info_but.getWidth(), buy_but_size.y);
            buy_buttons[i].setPosition(buy_but_pos.x, buy_but_pos.y);


            // Only unowned helicopters get a purchase listener. touchDown returns true so that
            // touchUp is delivered.
            if (!heli_states[i]) {
                buy_buttons[i].addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        return true;
                    }

                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        // Вдарить бабок оплатить вертолет

                        System.out.println("buy_but " + heli_index);
                        // Passes the on-screen heli_index, not the loop variable i.
                        buy_fn(heli_index);
                    }
                });


            }
            heli_groups[i].addActor(buy_buttons[i]);

            attr_back = new Image(new TextureRegionDrawable(control_atlas.findRegion("middle_back1")));
            // The backdrop runs from the bottom of the screen up to the buy button's lower edge.
            attr_back.setSize(W * 0.575f, buy_buttons[i].getY());
            attr_back.setPosition(W / 2.0f - attr_back.getWidth() / 2, 0);
            heli_groups[i].addActor(attr_back);

            for (int j = 0; j < heli_data[0].length; j++) {
                TextButton attr_but = new TextButton(names[j] + heli_data[i][j], heli_style);

                // Centers each row using the font's measured text width. Row j sits j*attr_hgt
                // lower; with H=480, each step is 38.4 px.
                attr_but.setPosition(W / 2.0f - font.getBounds(names[j] + heli_data[i][j]).width / 2, attr_but_pos.y - j * attr_hgt);
                heli_groups[i].addActor(attr_but);
            }
            stage.addActor(heli_groups[i]);

        }

        for (int i = 0; i < heli_groups.length; i++) {

            // Group i starts at x=W*i, so after heli_index slides of -W each, group heli_index
            // sits at x=0.
            heli_groups[i].setPosition(W * i, 0);
        }

        TextureRegion left_image = control_atlas.findRegion("left_arrow");
        left = new Image();
        left.setDrawable(new TextureRegionDrawable(left_image));
        left.setPosition(left_pos.x, left_pos.y);
        left.setSize(left_size.x, left_size.y);
        // Hidden at start because index 0 has no helicopter to its left.
        left.setVisible(false);
        left.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // A sign of 1 shifts the groups right, bringing the previous helicopter into view.
                move_to_fn(1);

                return false;
            }
        });
        stage.addActor(left);

        Vector2 right_pos = new Vector2(W * 0.8f, H / 2.0f);
        Vector2 right_size = new Vector2(W * 0.1f, W * 0.1f);


        TextureRegion right_image = control_atlas.findRegion("right_arrow");
        right = new Image();
        right.setDrawable(new TextureRegionDrawable(right_image));
        right.setPosition(right_pos.x, right_pos.y);
        right.setSize(right_size.x, right_size.y);
        right.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                move_to_fn(-1);

                return false;
            }
        });
        stage.addActor(right);


        stage.addActor(gr);


        stage.addListener(new ActorGestureListener() {
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {


                // A positive velocityX goes to the previous helicopter. Any other fling, including
                // a purely vertical one with velocityX 0, goes to the next.
                if (velocityX > 0) {

                    move_to_fn(1);

                } else {

                    move_to_fn(-1);
                }
            }

            public void zoom(InputEvent event, float initialDistance, float distance) {
            }
        });


        ImageButton.ImageButtonStyle next_img_style = new ImageButton.ImageButtonStyle();
        next_img_style.up = new TextureRegionDrawable(control_atlas.findRegion("next_arrow_up"));
        next_img_style.down = new TextureRegionDrawable(control_atlas.findRegion("next_arrow_down"));

        ImageButton next_but = new ImageButton(next_img_style);
        // back_but_size comes from AbstractScreen and sizes both the next and back buttons.
        next_but.setSize(back_but_size.x, back_but_size.y);
        next_but.setPosition(W - next_but.getWidth(), 0);
        next_but.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Moves on only when the shown helicopter is owned, and copies its index to the
                // shared selection first.
                if (heli_states[heli_index]) {
                    AbstractScreen.heli_index = heli_index;
                    go_to_next_screen();
                }
            }
        });
        stage.addActor(next_but);



        ImageButton.ImageButtonStyle back_img_style = new ImageButton.ImageButtonStyle();
        back_img_style.up = new TextureRegionDrawable(control_atlas.findRegion("back_arrow_up"));
        back_img_style.down = new TextureRegionDrawable(control_atlas.findRegion("back_arrow_down"));

        ImageButton back_but = new ImageButton(back_img_style);
        back_but.setPosition(0, 0);
        back_but.setSize(back_but_size.x, back_but_size.y);
        back_but.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                go_to_top_screen();
            }
        });
        stage.addActor(back_but);
    }


    @Override
    public void show() {
        // Routes input to this stage and keeps the device back key from reaching the system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        // Re-reads the shared coin count, since it may have changed while this screen was hidden.
        coins = AbstractScreen.coins;
        coins_info_but.setText("coins: " + AbstractScreen.coins);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1f, 1.1f, 1.971f, 1);
        Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();
    }


    public void go_to_top_screen() {
        game.setScreen(game.HeliScreen.top_screen);
    }

    public void go_to_next_screen() {
        // Sets the weapon screen's top_screen to this screen before switching, so that screen has
        // this one as its return target.
        game.HeliWeaponScreen.top_screen = game.HeliScreen;
        game.setScreen(game.HeliWeaponScreen);
    }


    public void move_to_fn(final int sign) {
        // A negative sign moves forward and is blocked at the last index; a positive sign is
        // blocked at index 0. Both guards run before the animation lock is checked.
        if ((heli_index == heli_groups.length - 1) && (sign < 0)) {
            return;
        }

        if ((heli_index == 0) && (sign > 0)) {
            return;
        }

        if (!ActionComplete) {
            return;
        }

        ActionComplete = false;

        right.setVisible(false);
        left.setVisible(false);

        Actions.sequence(Actions.fadeOut(0.4f));

        // Pans the background W/20 in the same direction over the same 0.75 s as the groups.
        SequenceAction back_sequence = Actions.sequence(Actions.moveTo(BACK.getX() + W / 20.0f * sign, 0, 0.75f));

        // Updated right away: a sign of -1 raises the index by one. For example, from 0 to 1,
        // group 1 moves from x=W to 0.
        heli_index += -sign;

        for (int i = 0; i < heli_groups.length; i++) {
            // Each group gets its own sequence and Runnable, so with three groups the completion
            // code runs three times. Every run sets the same values.
            SequenceAction sequence = Actions.sequence(Actions.moveTo(heli_groups[i].getX() + W * sign, 0, 0.75f), Actions.run(new Runnable() {

                    @Override
                    public void run() {

                        Actions.sequence(Actions.fadeIn(1.0f));

                        ActionComplete = true;

                        // Shows only the left arrow at the last index, only the right arrow at
                        // index 0, and both arrows in between.
                        if (heli_index == heli_groups.length - 1) {
                            left.setVisible(true);
                        } else if (heli_index == 0) {
                            right.setVisible(true);
                        } else {
                            right.setVisible(true);
                            left.setVisible(true);
                        }
                        // Only an owned helicopter becomes the shared selection; moving to an
                        // unowned one keeps the previous choice.
                        if (heli_states[heli_index]) {
                            AbstractScreen.heli_index = heli_index;
                        }
                    }

                }
            ));
            heli_groups[i].addAction(sequence);
        }
        BACK.addAction(back_sequence);
    }

    private void buy_fn(int i) {

        // With too few coins the tap does nothing. Otherwise the local count, label, flag,
        // preferences and shared count are updated in that order.
        if (coins >= heli_prices[i]) {

            coins -= heli_prices[i];
            coins_info_but.setText("coins: " + coins);
            heli_states[i] = true;
            pref_manager.set_coins(coins);
            pref_manager.set_heli_state_purchased("heli" + i);

            AbstractScreen.coins = coins;

            buy_buttons[i].setText("purchased");

            // Removing the listeners stops a second tap from charging again.
            buy_buttons[i].clearListeners();

            // A purchase also makes the bought helicopter the shared selection.
            AbstractScreen.heli_index = i;
        }
    }


    /**
     * Reads by the shared index, which holds the last owned helicopter shown or bought. This is
     * not necessarily the one on screen.
     */
    public static int get_heli_const_fuel() {
        return heli_data[AbstractScreen.heli_index][0];
    }

    public static int get_heli_const_armor() {
        return heli_data[AbstractScreen.heli_index][1];
    }

    public static int get_heli_speed() {
        return heli_data[AbstractScreen.heli_index][2];
    }

    public static int get_heli_weap_capacity() {
        return heli_data[AbstractScreen.heli_index][3];
    }

    public static void set_heli_max_speed() {
        // Scales the stored speed down by 100; for example, 380 becomes 3.8f.
        Hely.max_speed = get_heli_speed() / 100.0f;
    }

}
