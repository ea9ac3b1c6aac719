/*
 * Holds static, process-wide collections of sprite buttons, bullets, supplies and vehicles that
 * every instance shares; constructing a level leaves them unchanged.
 */
package model;

import com.dranevik.mygdxgame.TheGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SurvivalLevel  {
    public static ArrayList<ImageButon> sprite_objects = new ArrayList<ImageButon>();
    /**
     * Each integer key maps to one entry, so putting an existing key replaces that entry.
     */
    public static Map<Integer,Bullet> tank_bullets = new HashMap<Integer, Bullet>();
    public static Map<Integer,Supply> supply = new HashMap<Integer, Supply>();
    public static Map<Integer,Vehicle> Vehicles = new HashMap<Integer, Vehicle>();


    /**
     * Both arguments are ignored.
     */
    public SurvivalLevel(TheGame game, int hely_index){
    }


}
