/*
 * Stores game progress in the Preferences object owned by TheGame: weapon ammo, coins, which
 * helicopters are bought, user names and ids, and a numbered list of local results. Every setter
 * flushes at once. The Preferences reference is a static field that the constructor fills, so a
 * PrefsManager must be built before any method is called.
 */
package model;

import com.badlogic.gdx.Preferences;
import com.dranevik.mygdxgame.TheGame;

import java.util.Random;

public class PrefsManager {

	private static Preferences prefs;

	public PrefsManager(){
		prefs = TheGame.prefs;
	}
	
	public void set_weapon_count(String weapon_name,int ammo) {
		prefs.putInteger(weapon_name, ammo);
		prefs.flush();
	}
	
	public int get_weapon_count(String weapon_name) {
		return prefs.getInteger(weapon_name, 0);
	}
	
	public void set_coins(int coins_count) {
		prefs.putInteger("hpoh", coins_count);
		prefs.flush();
	}
	
	public int get_coins() {
		// With no stored value this returns 1, whereas ammo defaults to 0.
		return prefs.getInteger("hpoh", 1);
	}
	
	public void set_heli_state_purchased(String heli_name) {
		prefs.putBoolean(heli_name, true);
		prefs.flush();
	}
	
	public boolean get_heli_state(String heli_name) {
		return prefs.getBoolean(heli_name, false);
	}

	//локальные результаты хранятся по индексу: "result"+i и "user_name"+i
	public int get_local_index(){
		return prefs.getInteger("rezult_user_index", 0);
	}
	
	public void set_local_index(int i){
		prefs.putInteger("rezult_user_index",i);
		prefs.flush();
	}

	/**
	 * The entry is written at the current index, and then the counter goes up. With the index at
	 * 2, it writes result2 and user_name2 and the counter becomes 3.
	 */
	public void set_local_result(int result,String name){
		prefs.putInteger("result" + get_local_index(), result);
		prefs.putString("user_name" + get_local_index(),name);
		
		set_local_index(get_local_index() + 1);
		prefs.flush();
	}
	
	/**
	 * Takes the highest stored result and compares it with the saved best. With results 10 and 40
	 * and a saved best of 30, it saves and returns 40. A second call then returns -1, as does any
	 * call where every result is 0.
	 */
	public int get_best_result(){//returns -1 if it is not the best
		int count = get_local_index();
		int max = 0;
		for (int i = 0; i  < count; i++)
		{
			if (get_result(i) > max)
				max = get_result(i);
		}
		
		if (max > read_prev_best_result() && max!=0){
				write_prev_best_result(max);
		}else{
			max=-1;
		}
		return max;
	}

	public void write_prev_best_result(int result){
		prefs.putInteger("best_result", result);
		prefs.flush();
	}
	
	public int read_prev_best_result(){
		return prefs.getInteger("best_result", 0);
	}	
	
	public int get_result(int index){
		return prefs.getInteger("result"+index,0);
	}

	public String get_name(int index){
		return prefs.getString("user_name" + index,"-");
	}

	
	public int[] get_local_result_list_coins(){
		// The array length is read from the counter, so an empty history gives an empty array.
		int[] results = new int[get_local_index()];
		int count=get_local_index();
		for (int i = 0; i<count; i++){
			results[i]=get_result(i);
		}
		return results;
	}

	public String[] get_local_result_list_names(){
		String[] names = new String[get_local_index()];
		int count = get_local_index();
		for (int i = 0; i < count; i++){
			names[i] = get_name(i);
		}
		return names;
	}
	
	public String get_user_main_name(){
		return prefs.getString("user_main_name", "");
	}
	
	public String get_user_prev_main_name(){
		return prefs.getString("user_prev_main_name", "");
	}

	public void set_user_main_name(String name){
		prefs.putString("user_main_name", name);
		// A fresh random integer is stored as text beside the name every time the name is set.
		prefs.putString("user_main_name_salt", ""+new Random().nextInt());
		prefs.flush();
	}
	
	public void set_user_prev_main_name(String name){
		prefs.putString("user_prev_main_name", name);
		prefs.flush();
	}

	public String get_id(){
		return prefs.getString("user_id","");
	}
	
	public void set_id(String id){
		prefs.putString("user_id",id);
		prefs.flush();
	}
	
}
