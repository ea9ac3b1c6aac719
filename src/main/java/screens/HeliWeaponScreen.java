/*
 * Shop screen where the player spends stored coins on helicopter weapon packs before a survival
 * run. The constructor loads counts and coins through get_data, then lays out one row per entry of
 * weap_template_names: an icon, a name, a pack price and minus, count and plus controls. Every
 * minus or plus touch goes through process_get, which checks coins, minimums and capacity, then
 * writes the coins and every count back to PrefsManager and refreshes that row's label. show
 * reloads the same data each time the screen appears and sells packs back while the stored load
 * exceeds HeliScreen.get_heli_weap_capacity(). The next arrow starts a LevelScreen, and the back
 * arrow or back key returns to top_screen.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dranevik.mygdxgame.TheGame;

import model.Level;
import model.PrefsManager;

public class HeliWeaponScreen extends AbstractScreen {
    /**
     * Working copy of the coin balance; it is mirrored into AbstractScreen.coins and PrefsManager
     * whenever it changes.
     */
    int coins;
    int weapon_count=weap_template_names.length;
    /**
     * Price of one item per row. The shop sells whole packs of units[i] items, so a pack costs
     * prices[i]*units[i]; for example, row 1 costs 8*10 = 80 coins for 10 items.
     */
    int[] prices={0,8,20,10,250,250,10,10};
    /**
     * Owned item counts, aligned by index with prices, units and weapon_tex. The last entry has a
     * minimum from get_heli_const_armor and the one before it a minimum from get_heli_const_fuel,
     * and both rows refuse buys at 100 or more.
     */
    int[] counts=new int[weapon_count];
    /**
     * Items per pack, also the divisor for capacity: each started pack takes one slot, so 15 items
     * with units 10 use ceil(1.5) = 2 slots.
     */
    int[] units={1000,10,5,5,1,1,5,5};
    String[] weapon_tex={"big_gun_icon","big_missile_icon","homming_missile_icon","small_bomb_icon",
            "air_support_icon","super_bomb_icon","fuel_icon","armor_icon"};
    /**
     * Count label of each row, kept so process_get and show can change its text after counts
     * change.
     */
    TextButton[] count_icons=new TextButton[weapon_count];
    /**
     * Free capacity slots, as last computed by get_rest_val.
     */
    int rest_vol=0;
    public BitmapFont font;
    PrefsManager pref_manager;
    TextureAtlas control_atlas;
    TextButton coins_info_but;
    int total_capacity;
    TextButton rest_place;

    public HeliWeaponScreen(TheGame game) {
        super(game);
        font=game.font;
        pref_manager=new PrefsManager();
        // Counts must be loaded before the rows below are built, because each count button is
        // created with counts[i] as its first text.
        get_data();

        W=Gdx.graphics.getWidth();
        H=Gdx.graphics.getHeight();
        control_atlas= TheGame.control_atlas;
        TextureRegion back_region=control_atlas.findRegion("back5");
        Image back_image=new Image();
        back_image.setDrawable(new TextureRegionDrawable(back_region));
        back_image.setPosition(0,0);
        back_image.setSize(W,H);
        this.addActor(back_image);

        // Only its x, a tenth of the width, is used, as the left edge of the weapons heading.
        Vector2 title_button_size=new Vector2(W*0.1f,H*0.8f);

        TextButton.TextButtonStyle ads_style=new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle title_button_style=new TextButton.TextButtonStyle();
        title_button_style.font=font;
        ads_style.font=font;
        TextButton ads_but=new TextButton("", ads_style);

        ads_but.setSize(W*0.9f, 60);
        ads_but.setPosition(W/2-ads_but.getWidth()/2, H-ads_but.getHeight());
        this.addActor(ads_but);

        //DRAW WEAPON ACTOR//
        TextButton weapon_list=new TextButton("weapons", title_button_style);
        float hs=H*0.1f;
        weapon_list.setHeight(hs);
        weapon_list.setPosition(title_button_size.x, ads_but.getY()-weapon_list.getHeight());
        this.addActor(weapon_list);

        TextureRegion select_region=control_atlas.findRegion("user_select");
        TextButton.TextButtonStyle imagebutton_style=new TextButton.TextButtonStyle();
        imagebutton_style.up=new TextureRegionDrawable(select_region);
        imagebutton_style.font=font;
        // Full-width band behind the heading row, drawn with the user_select region.
        TextButton horiz_line=new TextButton("", imagebutton_style);
        horiz_line.setSize(W, weapon_list.getHeight());
        horiz_line.setPosition(0, weapon_list.getY());
        this.addActor(horiz_line);

        //DRAW PRICE ACTOR//
        TextButton.TextButtonStyle price_but_style= new TextButton.TextButtonStyle();
        price_but_style.font=font;
        TextButton price=new TextButton("price",price_but_style);
        price.setHeight(weapon_list.getHeight());
        // Centred on the screen by subtracting half the measured width of the text.
        price.setPosition(W*0.5f-font.getBounds("price").width/2,weapon_list.getY());
        this.addActor(price);

        //DRAW COUNT ACTOR//
        Vector2 count_label_pos=new Vector2(W*0.75f,H*0.8f);
        Vector2 count_label_size=new Vector2(W*0.2f,H*0.07f);
        TextButton.TextButtonStyle count_style=new TextButton.TextButtonStyle();
        count_style.font=font;

        //ADD LABELS FOR PLUS/MINUS/COUNT BUTTONS//
        TextButton.TextButtonStyle empty_style=new TextButton.TextButtonStyle();
        empty_style.font=font;
        //create plus  and minus button
        //PLUS STYLE
        ImageButton.ImageButtonStyle plus_but_style=new ImageButton.ImageButtonStyle();
        plus_but_style.up=new TextureRegionDrawable(control_atlas.findRegion("plus_icon_up"));
        plus_but_style.down=new TextureRegionDrawable(control_atlas.findRegion("plus_icon_down"));
        //MINUS STYLE
        ImageButton.ImageButtonStyle minus_but_style=new ImageButton.ImageButtonStyle();
        minus_but_style.up=new TextureRegionDrawable(control_atlas.findRegion("minus_icon_up"));
        minus_but_style.down=new TextureRegionDrawable(control_atlas.findRegion("minus_icon_down"));

        Label.LabelStyle lab_style=new Label.LabelStyle(font, Color.BLACK);

        float icon_size=H*0.084f;
        float but_size=icon_size;

        // Rows stack downward from the heading, one icon height apart, so row i sits at the
        // heading's y minus (i+1)*icon_size.
        for (int i=0;i<weapon_count;i++){
            Image image=new Image(control_atlas.findRegion(weapon_tex[i]));
            image.setPosition(10, weapon_list.getY()-icon_size-i*icon_size);
            image.setSize(icon_size, icon_size);
            this.addActor(image);

            //ADD BUTTON FOR WEAPON NAME//
            Label weap_label=new Label(" "+weapon_names[i], lab_style);
            weap_label.setPosition(image.getX()+image.getWidth(),image.getY());
            weap_label.setSize(8*icon_size,icon_size);
            this.addActor(weap_label);

            //ADD BUTTON FOR PRICES OPERATIONS//
            TextButton price_but=new TextButton(prices[i]*units[i]+" $", empty_style);
            price_but.setPosition(W/2-price_but.getWidth()/2,image.getY());
            price_but.setHeight(icon_size);

            this.addActor(price_but);
            //ADD BUTTON FOR MINUS ACTION//

            ImageButton min_but=new ImageButton(minus_but_style);
            min_but.setBounds(
                    W*0.775f-but_size/2,
                    image.getY(),
                    icon_size,
                    icon_size);
            // The name encodes the row for process_get: minus buttons get -(i+1) and plus buttons
            // i+1, so row 0 gives "-1" and "1". The offset by one keeps row 0 signed, since -0
            // would parse as 0.
            min_but.setName(""+(i+1)*-1);
            // touchDown returns true because scene2d delivers touchUp only to a listener that
            // accepted the touchDown; the action runs on release.
            min_but.addListener(new InputListener(){
                public boolean touchDown(InputEvent event, float px, float py, int pointer, int button){
                    return true;
                }
                public void touchUp(InputEvent event, float px, float py, int pointer, int button){
                    // getListenerActor is the button that carries this listener, so the name read
                    // here is that button's encoded row.
                    process_get(event.getListenerActor().getName());
                }
            });
            this.addActor(min_but);

            //ADD COUNT_BUTTONS//
            TextButton count_but=new TextButton(counts[i]+"", empty_style);
            count_but.setHeight(icon_size);
            // Centred at 85% of the width using the width of the first count text; the position is
            // set only once here.
            count_but.setPosition(W*0.850f-font.getBounds(counts[i]+"").width/2,image.getY());
            this.addActor(count_but);
            count_icons[i]=count_but;

            // ADD PLUS BUTTON//
            ImageButton plus_but=new ImageButton(plus_but_style);
            plus_but.setBounds(
                    W*0.925f-but_size/2,
                    image.getY(),
                    icon_size,
                    icon_size);
            plus_but.setName(""+(i+1));
            plus_but.addListener(new InputListener(){
                public boolean touchDown(InputEvent event, float px, float py, int pointer, int button){
                    return true;
                }
                public void touchUp(InputEvent event, float px, float py, int pointer, int button){
                    process_get(event.getListenerActor().getName());
                }
            });
            this.addActor(plus_but);

        }

        TextButton.TextButtonStyle coins_style=new TextButton.TextButtonStyle();
        coins_style.up=new TextureRegionDrawable(control_atlas.findRegion("button_up"));
        coins_style.font=game.font;

        coins_info_but=new TextButton("coins",coins_style);
        // coins_info_but must already exist here, because set_coins_text_info writes to it.
        set_coins_text_info(coins);

        coins_info_but.setSize(W*0.35f,H*0.1f);
        coins_info_but.setPosition(W/2-coins_info_but.getWidth()/2,H*0.00f);
        this.addActor(coins_info_but);

        //BUTTON GETTING COINS//
        ImageButton.ImageButtonStyle img_but_style=new ImageButton.ImageButtonStyle();
        img_but_style.up=new TextureRegionDrawable(
                control_atlas.findRegion("button_up"));
        img_but_style.down=new TextureRegionDrawable(
                control_atlas.findRegion("button_down"));

        ImageButton ib=new ImageButton(img_but_style);
        ib.setSize(W*0.24f,H*0.1f);
        ib.setPosition(W/2-ib.getWidth(),0);
        ib.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                return false;
            }
        });

        //ADD NEXT BUTTON//
        ImageButton.ImageButtonStyle next_img_style=new ImageButton.ImageButtonStyle();
        next_img_style.up=new TextureRegionDrawable(control_atlas.findRegion("next_arrow_up"));
        next_img_style.down=new TextureRegionDrawable(control_atlas.findRegion("next_arrow_down"));
        ImageButton nib=new ImageButton(next_img_style);
        // back_but_size is inherited and gives both corner arrows the same size.
        nib.setSize(back_but_size.x,back_but_size.y);
        nib.setPosition(W-nib.getWidth(),0);

        nib.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                go_to_LevelScreen();
            }
        });
        this.addActor(nib);

        ads_style.font=game.font;


        //ADD BACK BUTTON//
        ImageButton.ImageButtonStyle back_img_style=new ImageButton.ImageButtonStyle();
        back_img_style.up=new TextureRegionDrawable(control_atlas.findRegion("back_arrow_up"));
        back_img_style.down=new TextureRegionDrawable(control_atlas.findRegion("back_arrow_down"));
        ImageButton back_but=new ImageButton(back_img_style);
        back_but.setPosition(0,0);
        back_but.setSize(back_but_size.x,back_but_size.y);


        back_but.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                go_to_top_screen();
            }
        });

        this.addActor(back_but);

        //WEAPON CAPACITY//
        total_capacity=HeliScreen.get_heli_weap_capacity();
        rest_vol=get_rest_val();
        // Header of the count column, placed at count_label_pos, 75% of the width.
        rest_place=new TextButton("place: "+rest_vol+"/"+total_capacity, count_style);
        rest_place.setHeight(weapon_list.getHeight());
        rest_place.setWidth(count_label_size.x);
        rest_place.setPosition(count_label_pos.x,weapon_list.getY());
        rest_place.setText("count");
        this.addActor(rest_place);


    }

    @Override
    public void show() {
        // Input is taken again each time the screen appears, so keyUp and the button listeners
        // receive events. Catching the back key lets keyUp handle it.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        game.myRequestHandler.showAds(1);
        // Coins, counts and capacity are reloaded from preferences on every show, not only in the
        // constructor.
        coins=pref_manager.get_coins();
        AbstractScreen.coins=coins;
        set_coins_text_info(coins);
        get_data();
        total_capacity=HeliScreen.get_heli_weap_capacity();
        rest_vol=get_rest_val();
        // sell weapons back until the load fits the helicopter's capacity
        if (get_weapon_weight()>HeliScreen.get_heli_weap_capacity()){
            boolean br=false;
            for (int i=0;i<counts.length;i++){
                // Only whole packs can be sold: 15 items with units 10 allow one sell and leave a
                // remainder of 5.
                int unit_total=(int)(counts[i]*1.f/units[i]);
                for (int j=0;j<unit_total;j++){
                    // This takes the same path as a minus touch, so the refund is credited and the
                    // minimums still hold. A refused sell just moves the loop on to the next pack
                    // or row.
                    process_get(""+(i+1)*-1);
                    if (get_weapon_weight()<=HeliScreen.get_heli_weap_capacity()){
                        br=true;
                        break;
                    }
                }
                if (br) break;
            }
        }
        // Every row is refreshed, because get_data may have raised the last two counts and
        // process_get updates only the row it touched.
        for (int i=0;i<counts.length;i++) count_icons[i].setText(""+counts[i]);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Advances actions, then draws the actors in the order they were added, so the background
        // added first sits underneath.
        this.act(delta);
        this.draw();

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }
    public void go_to_top_screen(){
        game.setScreen(game.HeliWeaponScreen.top_screen);

    }
    public void go_to_TopMenu(){

    }
    public void go_to_LevelScreen(){
        // The static survival flag is set before the LevelScreen constructor builds its Level.
        Level.survival_mode=true;
        game.setScreen(new LevelScreen(game));
    }

    @Override
    public boolean keyUp(int keycode){
        // Both the back key and space return to the previous screen; returning true marks every
        // key-up as handled.
        if (keycode==Input.Keys.BACK || keycode==Input.Keys.SPACE) {
            go_to_top_screen();

        }
        return true;
    }

    public class MyActor extends com.badlogic.gdx.scenes.scene2d.Actor{
        /**
         * The region is looked up in the shared control atlas when the actor is created.
         */
        TextureRegion region=control_atlas.findRegion("big_missle");
        Vector2 pos,size;

        public void draw(SpriteBatch batch,float alfa){
            com.badlogic.gdx.graphics.Color color=getColor();
            // Multiplies the actor's alpha by the parent alpha, so a fade applied to a parent also
            // reaches this actor.
            batch.setColor(color.r,color.g,color.b, color.a*alfa);
            batch.draw(region,
                    getX(),getY(),
                    getOriginX(), getOriginY(),
                    getWidth(),getHeight(),
                    getScaleX(),getScaleY(),
                    getRotation());

        }

    }

    public class TextActor extends com.badlogic.gdx.scenes.scene2d.Actor{
        String text;
        float th;
        public TextActor(String s){
            // th is measured once, from the constructor string, and is used to centre the text
            // vertically in the actor's height.
            super(); th=font.getBounds(s).height; text=s;
        }

        public void draw(SpriteBatch batch,float alfa){
            // BitmapFont draws downward from the given y, so the top is placed at the vertical
            // centre plus half the text height.
            font.draw(batch, text, getX(), getY()+getHeight()/2+th/2);

        }
        public void settext(String s){ text=s;}

    }

    /**
     * Reads each count from preferences under the template name plus "count". It then raises the
     * last entry to the armor minimum and the one before it to the fuel minimum, writing any
     * raised value back so that get_weapon_weight, which reads preferences, sees the same numbers.
     */
    private void get_data(){
        for (int i=0;i<weap_template_names.length;i++)
            counts[i]=pref_manager.get_weapon_count(weap_template_names[i]+"count");
        int val=HeliScreen.get_heli_const_armor();
        if (counts[counts.length-1]<val){
            counts[counts.length-1]=val;
            pref_manager.set_weapon_count(weap_template_names[counts.length-1]+"count",val);
        }
        val=HeliScreen.get_heli_const_fuel();
        if (counts[counts.length-2]<val){
            counts[counts.length-2]=val;
            pref_manager.set_weapon_count(weap_template_names[counts.length-2]+"count",val);
        }
        coins=pref_manager.get_coins();
        AbstractScreen.coins=coins;

    }

    void set_coins_text_info(int coins){
        coins_info_but.setText("coins: "+coins);
    }

    /**
     * n's sign chooses sell or buy and |n|-1 the row, so "-3" sells one pack of row 2. Selling
     * refunds the full pack price. Buying needs the pack price in coins and a weight below
     * capacity. One pack always adds exactly one slot, since ceil((c+u)/u) = ceil(c/u)+1, so a buy
     * can bring the load up to capacity but never past it. Preferences are written even when
     * nothing changed.
     */
    void process_get(String name){
        int n=Integer.parseInt(name);
        int j=Math.abs(n)-1;
        int coin_per_weap=units[j]*prices[j];
        if (n<0){   //MINUS
            // The last two rows are checked against their HeliScreen minimums instead of the "at
            // least one pack left" test used for the other rows.
            if (j>=counts.length-2){
                if (j==counts.length-2 && counts[j]-units[j]<HeliScreen.get_heli_const_fuel()){
                    System.out.println("Return 1");
                    return;
                }
                if (j==counts.length-1 && counts[counts.length-1]-units[j]<HeliScreen.get_heli_const_armor()){
                    System.out.println("Return 2");
                    return;
                }
                counts[j]-=units[j];
                coins+=coin_per_weap;
            }else {
                if (counts[j]>=units[j]){
                    counts[j]-=units[j];
                    coins+=coin_per_weap;
                }
            }
        }else{          //PLUS
            // The last two rows refuse a buy once their count is 100 or more.
            if (j>=counts.length-2 && counts[j]>=100){
                return;
            }

            if (coins>=coin_per_weap &&  get_weapon_weight()<HeliScreen.get_heli_weap_capacity()){
                counts[j]+=units[j];
                coins-=coin_per_weap;
            }
        }
        // Saves the coins and every count, not only row j, so preferences match the arrays after
        // each touch.
        pref_manager.set_coins(coins);
        for (int i=0;i<weap_template_names.length;i++)
            pref_manager.set_weapon_count(weap_template_names[i]+"count",counts[i]);

        AbstractScreen.coins=coins;
        count_icons[j].setText(""+counts[j]);
        set_coins_text_info(coins);

    }
    /**
     * Counts free slots from the in-memory counts: capacity minus the pack slots used. For
     * example, capacity 10 with 15 items at units 10 (2 slots) and 5 items at units 5 (1 slot)
     * leaves 7. The result is also stored in rest_vol.
     */
    public int get_rest_val(){
        rest_vol=HeliScreen.get_heli_weap_capacity();
        for (int i=0;i<counts.length;i++ )
            rest_vol-=Math.ceil(counts[i]*1.f/units[i]);
        return rest_vol;
    }
    /**
     * Gives the same slot sum as get_rest_val but reads preferences instead of counts; the two
     * agree because get_data and process_get write counts back.
     */
    public int get_weapon_weight(){
        int w=0;
        for (int i=0;i<counts.length; i++)
            w+=Math.ceil(pref_manager.get_weapon_count(weap_template_names[i]+"count")*1.f/units[i]);
        return w;
    }


}
