/*
 * Builds a libGDX scene2d high-score screen that either shows an on-screen keyboard for entering a
 * player name or shows a score table with local and global tabs. The static is_name_enter_mode
 * decides which one is built, both at construction and on each show(). show() first clears the
 * stage and redraws the background. Confirming a name in local mode stores the pending coin result
 * through PrefsManager and opens the list. In global mode it stores the name, starts a spinning
 * preloader and calls connect() on a background thread, which fetches XML and posts a rebuild of
 * global_list_group back to the render thread.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.dranevik.mygdxgame.TheGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import model.PrefsManager;

public class HighScoreScreen extends AbstractScreen{
	
	TextureAtlas control_atlas;
	Group group1;
	public BitmapFont font;
	TextButton title;
	Image BACK;
	TextButton local;
	TextButton global;
	/**
	 * Kept as an exclusive pair: wherever global_mode is set, local_mode is set to its opposite,
	 * and show() resets both to local.
	 */
	public boolean global_mode;
	public boolean local_mode;
	Group local_list_group;
	Group global_list_group;
	Group group2;
	/**
	 * Static, so the value is shared by every instance and survives screen switches; it is read in
	 * the constructor and in show().
	 */
	public static boolean is_name_enter_mode = true ;
	/**
	 * -1 means there is no fresh score; any other value replaces the keyboard title with the
	 * score.
	 */
	public static long cur_result = -1;
	/**
	 * Coin count saved together with the typed name when OK is pressed in local mode.
	 */
	public  static int buffer_result_coins;
	PrefsManager prefs_manager;


	
public HighScoreScreen(TheGame game){
	
	super(game);
	
	W=Gdx.graphics.getWidth();
    H=Gdx.graphics.getHeight();
    control_atlas=TheGame.control_atlas;
    font=game.font;
    prefs_manager=new PrefsManager();
    global_list_group=new Group();
    local_list_group=new Group();
    // A device with no stored id gets one made from two random floats joined as text; connect()
    // sends it to the server and uses it to highlight this device's own row.
    if(prefs_manager.get_id().equals("")){
    	prefs_manager.set_id(""+new Random().nextFloat()+new Random().nextFloat()/3.1f);
    }
		// The UI is also built here, but show() clears the stage and builds it again each time the
		// screen is shown.
		if(!is_name_enter_mode){
			list_fn1();					
		}else{
			keyboard_fn("");
		}
}

public void go_to_top_screen(){
	game.setScreen(game.SelectMenu);
}
 
public void go_to_menu_screen(){
	game.setScreen(game.SelectMenu);
}


/**
 * Stretched to fill the screen and added before the other actors, so everything added later draws
 * on top of it.
 */
public void draw_back(){
	BACK=new Image();
	BACK.setDrawable(new TextureRegionDrawable(control_atlas.findRegion("back5")));
	BACK.setPosition(0, 0);
	BACK.setSize(W, H);
	addActor(BACK);
}


/**
 * def is the starting text of the name field, and in global mode it is also saved as the previous
 * name on OK. The title text goes by precedence: global mode wins over a pending score, which wins
 * over "Your Name".
 */
public void keyboard_fn(final String def){
	group2=new Group();
	TextButtonStyle text_but_style2=new TextButtonStyle();
	text_but_style2.font=font;
	text_but_style2.up=new TextureRegionDrawable(control_atlas.findRegion("button_up"));		
	String s="Your Name";
	if(cur_result!=-1){
		s="Your score = "+cur_result;
	}
	if(global_mode){
		s="Table of records";
	}
	TextButton your_name=new TextButton(s,text_but_style2);
	your_name.setSize(W*0.65f, H*0.2f);
	your_name.setPosition(W/2-your_name.getWidth()/2, H-your_name.getHeight()*1.3f);
	group2.addActor(your_name);
	
	// The name field is a TextButton used only as a display; the key, OK and backspace listeners
	// below read and rewrite its text.
	final TextButton name_input=new TextButton(def,text_but_style2);
	name_input.setSize(your_name.getWidth(), H*0.15f);
	name_input.setPosition(W/2-name_input.getWidth()/2, your_name.getY()-name_input.getHeight());
	group2.addActor(name_input);
	
	// A key at index i goes to row i/12 and column i%12, so the trailing space key lands alone on
	// the fourth row, in the second column.
	String letters[]= {"q","w","e","r","t","y","u","i","o","p",
									"a","s","d","f","g","h","j","k","l",
									"z","x","c","v","b","n","m","_",
									"0","1","2","3","4","5","6","7","8","9",
									" "};
	final int str_len=12;
    int row=(int)Math.ceil(letters.length/str_len);
    System.out.println("row = "+row);
    // Twelve keys and thirteen equal gaps fill the width. For example, with W=1700, but_w=100 and
    // del_x=(1700-1200)/13≈38.5, so column c starts at (c+1)*38.5+c*100.
    float but_w=W/17;
    float del_x=(W-but_w*str_len)/(str_len+1);
    int k=0;	
	TextButtonStyle text_but_style=new TextButtonStyle();
	text_but_style.font=font;
	text_but_style.up=new TextureRegionDrawable(control_atlas.findRegion("key_up"));
	text_but_style.down=new TextureRegionDrawable(control_atlas.findRegion("key_down"));
	// on-screen keyboard: str_len keys per row
    for(int i=0;i<letters.length;i++){
    	int r=i/str_len;
    	TextButton btn=new TextButton(letters[k],text_but_style);
    	btn.setSize(but_w, but_w);
    	btn.setPosition(	(i-r*str_len+1)*del_x+(i-r*str_len)*but_w,
    							name_input.getY()-name_input.getHeight()-r*but_w);
    	// The key's letter is stored as its actor name, so the listener can read it through
    	// getListenerActor().getName(); k always equals i here.
    	btn.setName(letters[k]);
    	btn.addListener(new InputListener(){
            // Returning true claims the touch, and scene2d then sends the matching touchUp to this
            // listener.
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                    return true;
            }

            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
            	// A letter is appended only while the text is shorter than 15 characters, so names
            	// are capped at 15.
            	if(name_input.getText().length()<15)name_input.setText(name_input.getText()+event.getListenerActor().getName());
            }
            
		});
    	group2.addActor(btn);

    	k++;
    }
	
	
	TextButtonStyle back_img_style=new TextButtonStyle();
	back_img_style.up=new TextureRegionDrawable(control_atlas.findRegion("ok_icon_up"));
	back_img_style.down=new TextureRegionDrawable(control_atlas.findRegion("ok_icon_down"));
	back_img_style.font=font;
	TextButton ok_but=new TextButton("",back_img_style);
	ok_but.setSize(but_w*1.5f,but_w);
	// OK ends exactly at W/2 and backspace starts at W/2, so the two buttons sit side by side
	// around the centre.
	ok_but.setPosition(W/2-ok_but.getWidth(),H*0.06f);
	ok_but.addListener(new InputListener(){
        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                return true;
        }

        public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        	// An empty name is ignored, and the keyboard stays open.
        	if(name_input.getText().length()!=0){
        		// Local mode saves the buffered coins under the typed name, hides the keyboard and
        		// builds the score list.
        		if(local_mode){
        			prefs_manager.set_local_result(buffer_result_coins,name_input.getText().toString());      		
        			group2.setVisible(false);
        			list_fn1();
        		}else if(global_mode){
        			// def is kept as the previous name; connect() adds need_upd to its query when
        			// this previous name is non-empty.
        			prefs_manager.set_user_prev_main_name(def);
        			prefs_manager.set_user_main_name(name_input.getText().toString());
        			local_list_group.setVisible(false);
        			global_list_group.setVisible(true);
        			group2.clear();
        			global_result_preloader();
        			// global_mode becomes true only from inside list_fn1's listeners or the
        			// edit-name button, so group1 already exists on this path.
        			group1.setVisible(true);
        			group1.addActor(global_list_group);
        			// The HTTP request runs off the render thread so drawing does not stall while
        			// it waits for the server.
        			Thread thread =new Thread(new Runnable() {
        			    @Override
        			    public void run() {
        			        connect();
        			    }
        			});    				
        			thread.start();
        		}
        	}
        }
	});
	group2.addActor(ok_but);
	
	TextButtonStyle back_img_style1=new TextButtonStyle();
	back_img_style1.up=new TextureRegionDrawable(control_atlas.findRegion("backspace_icon_up"));
	back_img_style1.down=new TextureRegionDrawable(control_atlas.findRegion("backspace_icon_down"));
	back_img_style1.font=font;
	final TextButton del_but=new TextButton("",back_img_style1);
	del_but.setPosition(W/2, ok_but.getY());
	del_but.setSize(ok_but.getWidth(), ok_but.getHeight());
	del_but.addListener(new InputListener(){
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
		       return true;
		}

		// Backspace drops the last character; on empty text it does nothing.
		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			CharSequence s=name_input.getText();
			if(s.length()!=0){
				s=s.subSequence(0, s.length()-1);
				name_input.setText(s.toString());
			}
		}
	});
	group2.addActor(del_but);	
	addActor(group2);
}

/**
 * Sends a GET with del_name set to the given key, then reads the whole reply and discards it.
 * Errors are printed and not reported to the caller.
 */
public void delete_record(String name_key) {
	String u="http://localhost/heli_server/index.php?del_name="+name_key;
	URL url=null;
	try {
		url = new URL(u);
	} catch (MalformedURLException e) {
		e.printStackTrace();
		return;
	}
	HttpURLConnection conn=null;
	try {
		conn=(HttpURLConnection)url.openConnection();
		conn.setDoInput(true);
		conn.connect();
		InputStream is=conn.getInputStream();
		BufferedReader r=new BufferedReader(new InputStreamReader(is));
		StringBuilder total=new StringBuilder();
		String line;
		while((line=r.readLine()) !=null){
			total.append(line);
		}
	} catch (IOException e) {
		
		e.printStackTrace();
	}
}


/**
 * Builds group1, which holds the title, the local/global tabs and the local list. The back arrow
 * is added straight to the stage, outside group1, so it stays visible when group1 is hidden.
 */
public void list_fn1(){
	
	
	// The top 20% of the height holds the title, and the tabs sit directly under it: local ends at
	// W/2 and global starts there, each W/4 wide.
	float del_H=H*0.2f;
	group1=new Group();
	TextButtonStyle text_but_style=new TextButtonStyle();
	text_but_style.font=font;
	text_but_style.up=new TextureRegionDrawable(control_atlas.findRegion("button_up"));
	text_but_style.down=new TextureRegionDrawable(control_atlas.findRegion("button_down"));
	float local_hgt=H*0.09f;
	local=new TextButton("local",text_but_style);
	local.setSize(W/4, local_hgt);
	local.setPosition(W/2-local.getWidth(), H-del_H-local.getHeight());
	local.addListener(new InputListener(){
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
		       return true;
		}

		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			// Tabs only switch visibility; no list is rebuilt here.
			local_list_group.setVisible(true);
			global_list_group.setVisible(false);
		}
	});
	group1.addActor(local);
	
	global=new TextButton("global",text_but_style);
	global.setSize(local.getWidth(), local.getHeight());
	global.setPosition(W/2, H-del_H-local.getHeight());
	global.addListener(new InputListener(){
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
		       return true;
		}

		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			// With a stored name, the global group is emptied, the preloader is shown and a fresh
			// fetch starts. Otherwise the player is first asked for a name.
			if(!prefs_manager.get_user_main_name().equals("")){
				global_list_group.clear();
				global_result_preloader();
				group1.addActor(global_list_group);
				Thread thread =new Thread(new Runnable() {
    			    @Override
    			    public void run() {
    			        connect();
    			    }
    			});    				
    			thread.start();
				local_list_group.setVisible(false);
				global_list_group.setVisible(true);				
			}else{
				// no name yet: ask for one before loading the global table
				group1.setVisible(false);
				local_list_group.setVisible(false);
				global_mode=true;
				// Always evaluates to false here, keeping the two mode flags opposite.
				local_mode=global_mode?false:true;
				keyboard_fn("");
			}
		}
	});
	group1.addActor(global);
	
	
	
	
	TextButtonStyle text_but_style2=new TextButtonStyle();
	text_but_style2.font=font;
	text_but_style2.up=text_but_style.up=new TextureRegionDrawable(control_atlas.findRegion("button_up"));
	
	text_but_style.font=font;
	title=new TextButton("Highscores",text_but_style2);		
	title.setSize(W*0.65f, del_H);
	title.setPosition(W/2-title.getWidth()/2, H-del_H);
	
	group1.addActor(title);
	
	// This must run after title and local are sized, because local_list places its panel using
	// their heights.
	local_list();

	
	addActor(group1);

	ImageButtonStyle back_img_style=new ImageButtonStyle();	
	back_img_style.up=new TextureRegionDrawable(control_atlas.findRegion("back_arrow_up"));
	back_img_style.down=new TextureRegionDrawable(control_atlas.findRegion("back_arrow_down"));
	ImageButton back_but=new ImageButton(back_img_style);
	back_but.setPosition(0, 0);
	back_but.setSize(back_but_size.x,back_but_size.y);
	back_but.addListener(new InputListener(){
        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                return true;
        }
        public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                		// Returns to the menu screen, the same target as the hardware back key.
                		go_to_top_screen();
        }
	});
	addActor(back_but);
	
	
}



/**
 * Reads the stored local results, sorts them and shows them in a scrollable table below the tabs.
 * The field is reassigned here, and the tab listeners read the field when touched, so they act on
 * this latest group.
 */
public void local_list(){
	float w=W/4;
	float list_H=H*0.62f;
	// Row height is one seventh of the 62% list area, so about seven rows fit before scrolling.
	float h=list_H/7;	
	local_list_group=new Group();	
	int p[]=prefs_manager.get_local_result_list_coins();
	String names[]=prefs_manager.get_local_result_list_names();
	// sort by coins, highest first, keeping names in step
	for(int i=0;i<p.length;i++){
		for(int j=0;j<p.length-1;j++){
			if(p[j]<p[j+1]){
				int b=p[j];
				p[j]=p[j+1];
				p[j+1]=b;
				String n=names[j];
				names[j]=names[j+1];
				names[j+1]=n;
			}
		}
	}
	Image BACK2=new Image();
	BACK2.setDrawable(new TextureRegionDrawable(control_atlas.findRegion("high_score_back2")));
	// The panel's top edge sits right under the tabs: H minus the title height minus the tab
	// height.
	BACK2.setPosition((W-w*3)/2,H-title.getHeight()-local.getHeight()-list_H);
	BACK2.setSize(w*3, list_H);
	local_list_group.addActor(BACK2);
	Table global_scroll_table=new Table();
	global_scroll_table.setSize(BACK2.getWidth(), BACK2.getHeight());
	global_scroll_table.setPosition(BACK2.getX(), BACK2.getY());
	global_scroll_table.columnDefaults(4);
	TextButton but2,but3,but4;
	// Each row has a rank from 1, a name and coins. A thin line spanning all three columns follows
	// every row except the last.
	for(int i=0;i<p.length;i++){
		TextButtonStyle text_but_style=new TextButtonStyle();
		text_but_style.font=font;
		but2=new TextButton(""+(i+1),text_but_style);		
		global_scroll_table.add(but2).width(w/2).height(h*0.9f);
		but3=new TextButton(names[i],text_but_style);
		global_scroll_table.add(but3).width(2*w).height(h);
		but4=new TextButton(""+p[i],text_but_style);
		global_scroll_table.add(but4).width(w/2).height(h);
		global_scroll_table.row();
		if(i!=p.length-1){
			Image line=new Image();
			line.setDrawable(new TextureRegionDrawable(control_atlas.findRegion("line")));				
			global_scroll_table.add(line).width(3*w).height(2).colspan(3);
			global_scroll_table.row();
		}
		
	}
	ScrollPane scroller = new ScrollPane(global_scroll_table);
	scroller.setSize(BACK2.getWidth(), BACK2.getHeight());
	scroller.setPosition(BACK2.getX(), BACK2.getY());
	local_list_group.addActor(scroller);
	group1.addActor(local_list_group);
}

/**
 * Lays out stored results with absolute positions instead of a table: row i sits (i+1) row heights
 * below the title, minus the tab height, with rank, name and coins centred around W/2. Every row
 * uses the same flag region.
 */
public void global_list(){
	float w=W/5;
	float list_H=H*0.7f;
	float h=list_H/10;
	int p[]=prefs_manager.get_local_result_list_coins();
	String names[]=prefs_manager.get_local_result_list_names();
	
	for(int i:p){System.out.println("RESULT_LIST = "+i);}
	
	Image BACK2=new Image();
	BACK2.setDrawable(new TextureRegionDrawable(control_atlas.findRegion("high_score_back2")));
	BACK2.setPosition((W-w*4)/2,H-title.getHeight()-local.getHeight()-list_H);
	BACK2.setSize(w*4, list_H);
	global_list_group.addActor(BACK2);
	TextButton but1,but2,but3;
	
	for(int i=0;i<p.length;i++){
		TextButtonStyle text_but_style=new TextButtonStyle();
		text_but_style.font=font;
		but1=new TextButton(""+(i+1),text_but_style);
		but1.setSize(w/2, h);			
		but1.setPosition(W/2-w-w/2,title.getY()-(i+1)*h-local.getHeight());
		global_list_group.addActor(but1);
		but2=new TextButton(names[i],text_but_style);
		but2.setSize(w, h);				
		but2.setPosition(W/2-w/2,but1.getY());
		global_list_group.addActor(but2);
		but3=new TextButton(""+p[i],text_but_style);
		but3.setSize(w, h);
		but3.setPosition(W/2+w/2,but1.getY());
		global_list_group.addActor(but3);
		Image flag=new Image(new TextureRegionDrawable(control_atlas.findRegion("countries/AM")));
		flag .setSize(h*1.3f, h*0.7f);
		flag .setPosition(W/2-w+w/4-flag .getWidth()/2, but1.getY());
		global_list_group.addActor(flag);
	}
	group1.addActor(global_list_group);
}



	@Override
	public void show() {
		// Setting the screen itself as input processor makes keyUp receive key events. Catching
		// back stops Android's back key from leaving the app, so keyUp can handle it.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		game.myRequestHandler.showAds(1);
		// Every showing starts in local mode, and clear() removes whatever the previous showing
		// built.
		local_mode=true;
		global_mode=false;
		this.clear();
		draw_back();		
		
		if(!is_name_enter_mode){
			list_fn1();					
		}else{
			// In name-entry mode the field is prefilled with the stored name.
			keyboard_fn(prefs_manager.get_user_main_name());
		}
    	
		
	}

	@Override
	public void render(float delta) {
		// OpenGL clamps clear-colour components to the 0..1 range, so values above 1 act as 1.
		Gdx.gl.glClearColor(1, 1.1f, 1.971f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		act(delta);
		draw();
		
	}
	
	 /**
	  * Back or space returns to the menu. Returning true marks every key release as handled.
	  */
	 public boolean keyUp (int keycode) {        	
        	if(keycode == Keys.BACK || keycode==Keys.SPACE) {
        		go_to_top_screen();
        	}
    	return true;
    }
	 
	 /**
	  * A spinner centred on screen turns to 850 degrees over 15 seconds. It lives in
	  * global_list_group, so the clear() in connect's posted runnable removes it.
	  */
	 public void global_result_preloader(){
		 Image flag2=new Image(new TextureRegionDrawable(control_atlas.findRegion("preloader")));
		 flag2 .setSize(W*0.2f, W*0.2f);
		 flag2 .setPosition(W/2-W*0.2f/2, H/2-W*0.2f/2);
		 flag2.setOrigin(flag2.getWidth()/2, flag2.getHeight()/2);
		 RotateToAction rotate=new RotateToAction();
		 rotate.setRotation(850f);
		 rotate.setDuration(15f);
		 flag2.addAction(rotate);
		 global_list_group.addActor(flag2);
	 }
	 private void connect() {
			
		   String u;
		   URL url;
		   // The query depends on state. A best result other than -1 is submitted as coins.
		   // Without one, global mode submits the previous best and adds need_upd=1 when a
		   // previous name exists. Otherwise only the id and name are sent.
		   int max=prefs_manager.get_best_result();
		   if(max!=-1){
			   u="http://scores.example/heli_server/index.php?id="+prefs_manager.get_id()+"&name="+prefs_manager.get_user_main_name()+"&coins="+max;
		   }else{
			   if(global_mode){
				   u="http://scores.example/heli_server/index.php?id="+prefs_manager.get_id()+"&name="+prefs_manager.get_user_main_name()+"&coins="+prefs_manager.read_prev_best_result();
		   
			   		if(!prefs_manager.get_user_prev_main_name().equals(""))u=u+"&need_upd="+1;
			   
			   			
			   }else{
				   u="http://scores.example/heli_server/index.php?id="+prefs_manager.get_id()+"&name="+prefs_manager.get_user_main_name();
			   }
			   
		   }
		   
			   try {
				// Spaces in the name are escaped as %20, so a name like "Bob Ray" still forms one
				// query value.
				url = new URL(u.replace(" ", "%20"));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			   HttpURLConnection conn=null;
		       	
		       	InputStream is=null;
		       	// Any failure while connecting or reading prints the error and returns without
		       	// touching the UI, so the preloader keeps spinning.
		       	try {
					conn=(HttpURLConnection)url.openConnection();
					conn.setDoInput(true);
					
					conn.connect();
					is=conn.getInputStream();
					
				} catch (IOException e) {
					
					e.printStackTrace();
					return;
				}
		       	BufferedReader r=new BufferedReader(new InputStreamReader(is));
		       	StringBuilder total=new StringBuilder();
		       	String line;
		       	try {
					while((line=r.readLine()) !=null){
						total.append(line);						
					}
				} catch (IOException e) {
					
					e.printStackTrace();
					return;
				}
		       	// Both values are final so the posted runnable can capture them.
		       	final String xml=total.toString();
		       	final String content_type=conn.getContentType();
		       	// the table is built on the render thread, which draws the stage
		       	Gdx.app.postRunnable(new Runnable(){ public void run(){
		       	// Only replies whose content type contains "/xml" rebuild the list; any other
		       	// reply leaves the UI as it is.
		       	if(content_type.contains("/xml")){
		       		XmlReader xmlReader = new XmlReader();
			        Element root = xmlReader.parse(xml);	       		
					// Each child of the root is one entry. t="rec" carries index, country_code,
					// id, name and coins; t="line" becomes a dashed row spanning all four columns;
					// other types are skipped.
					int level_count = root.getChildCount();	    
					// rebuild the global list from the server response
					global_list_group.clear();
					float w=W/4;
					float list_H=H*0.6f;
					float h=list_H/7;
					Image BACK2=new Image();
					BACK2.setDrawable(new TextureRegionDrawable(control_atlas.findRegion("high_score_back2")));
					BACK2.setPosition((W-w*3)/2,H-title.getHeight()-local.getHeight()-list_H);
					BACK2.setSize(w*3, list_H);				
					global_list_group.addActor(BACK2);
					Table global_scroll_table=new Table();
					global_scroll_table.setSize(BACK2.getWidth(), BACK2.getHeight());
					global_scroll_table.setPosition(BACK2.getX(), BACK2.getY());
					global_scroll_table.columnDefaults(4);
					TextButton but2,but4,but5;
					TextButtonStyle text_but_style=new TextButtonStyle();
					TextButtonStyle text_but_style2=new TextButtonStyle();
					
					text_but_style2.font=font;
					
					// This style, with a highlighted background, is used only for the row whose id
					// matches this device.
					text_but_style2.up=new TextureRegionDrawable(TheGame.control_atlas.findRegion("user_select"));
					Image flag;
					String id=prefs_manager.get_id();
					for(int i=0;i<level_count;i++){
						Element record=root.getChild(i);
						if(record.getAttribute("t").equals("rec")){
							
							text_but_style=new TextButtonStyle();
							text_but_style.font=font;
							but2=new TextButton(record.get("index"),text_but_style);		
							global_scroll_table.add(but2).width(1.5f*h).height(h);
							// If building the flag throws a NullPointerException, the AM flag
							// region is used instead.
							try{
								flag=new Image(new TextureRegionDrawable(TheGame.flags_atlas.findRegion(record.get("country_code"))));
							}catch(NullPointerException e){
								flag=new Image(new TextureRegionDrawable(TheGame.flags_atlas.findRegion("AM")));
							}						
							global_scroll_table.add(flag).width(1.f*h).height(1.f*h);
							// highlight this device's own record
							if(record.get("id").equals(id)){
								but4=new TextButton(record.get("name"),text_but_style2);
								global_scroll_table.add(but4).width(1.5f*w).height(h);
							}else{
								but4=new TextButton(record.get("name"),text_but_style);
								global_scroll_table.add(but4).width(1.5f*w).height(h);	
							}						
							but5=new TextButton(record.get("coins"),text_but_style);
							global_scroll_table.add(but5).width(w/2).height(h);
							global_scroll_table.row();
						}else if(record.getAttribute("t").equals("line")){
							but5=new TextButton("--------------------",text_but_style);
							global_scroll_table.add(but5).height(h).colspan(4);
							global_scroll_table.row();
						}
					}
					
					// A footer shows the current name with an edit icon placed just to its right.
					// Tapping the icon hides the list and reopens the keyboard in global mode,
					// prefilled with that name.
					text_but_style.font=font;
					TextButton your_name_label=new TextButton(prefs_manager.get_user_main_name(),text_but_style);
					your_name_label.setHeight(0.8f*h);
					your_name_label.setPosition(W/2-your_name_label.getWidth()/2, 0.01f*h);					
					global_list_group.addActor(your_name_label);
					ImageButtonStyle st=new ImageButtonStyle();
					st.up=new TextureRegionDrawable(control_atlas.findRegion("edit_name_icon"));
					ImageButton change_name=new ImageButton(st);
					change_name.setSize(h,0.8f*h);
					change_name.setPosition(your_name_label.getX()+your_name_label.getWidth()*1.15f, your_name_label.getY());
					change_name.addListener(new InputListener(){
				        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				                return true;
				        }

				        public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				        	group1.setVisible(false);
		        			local_list_group.setVisible(false);
		        			global_mode=true;
		        			local_mode=global_mode?false:true;
		        			keyboard_fn(prefs_manager.get_user_main_name());
				        }
					});
					global_list_group.addActor(change_name);
					
					// The scroll pane takes the panel's size and position, so the rows scroll
					// inside the background image.
					ScrollPane scroller = new ScrollPane(global_scroll_table);
					scroller.setSize(BACK2.getWidth(), BACK2.getHeight());
					scroller.setPosition(BACK2.getX(), BACK2.getY());
					scroller.scrollTo(0,70, 120, 90);
					
					act();
					System.out.println("===========================  "+scroller.getHeight());
					
					global_list_group.addActor(scroller);
		       	}
		       	}});
	  }

}
