/*
 * Gameplay screen that owns a Level built for AbstractScreen.heli_index, together with its
 * Controller and Renderer. Each frame updates the controller, renders, then acts and draws the
 * level, and the level is the input processor while this screen is shown. Direction state lives in
 * the static keys map, which the constructor resets and keyDown and keyUp toggle. Static helpers
 * give homing targets taken from Level.Vehicles and show ads through the game stored at
 * construction.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dranevik.mygdxgame.TheGame;

import controller.Controller;

import java.util.HashMap;
import java.util.Map;

import model.Level;

import views.Renderer;

public class LevelScreen implements Screen{
    /**
     * Direction flags keyed "left", "right", "up" and "down"; the map is static, so every
     * LevelScreen and every reader see the same one.
     */
    public static Map<String, Boolean> keys=new HashMap<String, Boolean>();

    /**
     * Set by the constructor so that the static showInterstitialAD can reach the game; it stays
     * null until a LevelScreen has been built.
     */
    static TheGame GAME;
    TheGame game;

    // measurement
    FPSLogger fpslogger=new FPSLogger();
    Level level;
    Controller controller;
    Renderer renderer;
    Runtime runtime;
    int W,H;

    public LevelScreen(TheGame game){
        GAME=game;
        W=Gdx.graphics.getWidth();
        H=Gdx.graphics.getHeight();
        game.hide_ads();
         // reset direction keys
        keys.put("left", false);
        keys.put("right", false);
        keys.put("up", false);
        keys.put("down", false);
        level=new Level(game,AbstractScreen.heli_index);
        controller=new Controller(level);
        renderer=new Renderer(level);
        Gdx.app.log("LevelScreen CONSTRUCTOR", "CONSTRUCTOR");
        runtime=Runtime.getRuntime();
    }
    @Override
    public void show() {
        Gdx.input.setInputProcessor(level);
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void render(float delta) {
        // The controller runs before anything is drawn, so the frame shows the updated state; the
        // level's actors are drawn after the renderer and end up on top.
        controller.update(delta);
        renderer.render(delta);

        level.act(delta);


        level.draw();
        Table.drawDebug(level);

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {
        Level.plane.stop();
    }

    @Override
    public void resume() {
        Level.plane.start_sounds();
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }
    public boolean keyDown(int keycode)
    {
        if (keycode==Input.Keys.UP){
            keys.put("up",true);
        }

        if (keycode==Input.Keys.DOWN ){
            keys.put("down",true);
        }

        if (keycode==Input.Keys.LEFT){
            keys.put("left",true);
        }

        if (keycode==Input.Keys.RIGHT){
            keys.put("right",true);
        }
        return false;
    }

    public boolean keyUp(int keycode){
        if (keycode==Input.Keys.LEFT){
            keys.put("left",false);
        }
        if (keycode==Input.Keys.RIGHT){
            keys.put("right",false);
        }
        if (keycode==Input.Keys.UP){

            keys.put("up",false);
        }
        if (keycode==Input.Keys.DOWN){
            keys.put("down",false);

        }
        return false;

    }
    public boolean touchDown (int x, int y,int pointer,int button){
        return false;
    }

    public boolean touchUp (int x, int y, int pointer, int button){
        return false;
    }
    /**
     * Walks Level.Vehicles in key-set order and looks only at vehicles flagged is_on_viewport.
     * With get_ID set, the first such vehicle is returned as (id, 0). Otherwise the first such
     * vehicle whose centre lies to the right of the plane's centre minus a tenth of the viewport
     * width is returned as its world centre. With no match, the result is a point 1e6 camera
     * widths to the right at half the camera height.
     */
    public static Vector2 get_homing(boolean get_ID, boolean get_pos){
       Vector2 pos;
       for (Integer id: Level.Vehicles.keySet())
           if (Level.Vehicles.get(id).is_on_viewport){
               if (get_ID){
                   pos=new Vector2(id,0);
                   return pos;
               }

               if (Level.Vehicles.get(id).body.getWorldCenter().x>Level.plane.body.getWorldCenter().x-Level.camera.viewportWidth*0.1f){
                   pos=Level.Vehicles.get(id).body.getWorldCenter();
                   return pos;
               }
           }
        pos=new Vector2(AbstractScreen.cam_width*1e6f, AbstractScreen.cam_height/2);
        return pos;
    }
    public boolean mouseMoved (int x, int y){
        return false;
    }
    public boolean scrolled (int amount){
        return false;
    }
    static public void go_to_menu(){

    }
    static public void showInterstitialAD(){
        GAME.myRequestHandler.showAds(2);
    }
}
