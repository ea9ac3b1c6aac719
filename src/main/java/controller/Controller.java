/*
 * Runs one frame of a level. It advances vehicles, supply items, dynamic blocks and tank bullets,
 * copies each Box2D body's position and angle into its sprite, and drops finished objects by
 * destroying the body before removing the map entry. If the level has totally crashed it clears
 * the level and leaves the screen. Otherwise it moves the plane, scrolls and clamps the camera,
 * updates the HUD and finishes the level once the plane no longer exists. pos and angle are
 * scratch fields reused by every step.
 */
package controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import model.Hely;
import model.Level;

import screens.LevelScreen;

import views.Renderer;

public class Controller{
	public  Level level;
	Renderer renderer;
	Hely plane;
	Vector2 pos;
	float angle, t1, t2;
	FPSLogger fps = new FPSLogger(); 	
	Vector3 cam_pos;
	float delta_screen = 0.003f;
	
	/**
	 * The plane is cached once here, so a later change to level.plane is not seen.
	 */
	public Controller(Level level_) {	
		this.level = level_;
		plane = level.plane;
	}
	
	
	public void update(float delta){
		cam_pos = level.camera.position;
		// cam_pos.x is the camera centre; with a viewport of 10 and a world length of 100,
		// survival_update runs once the centre passes 83 while the level is unfinished.
		if (level.survival_mode&&!level.is_finished&&cam_pos.x+level.camera.viewportWidth*1.7f>level.world_length){
			level.survival_update();
		}
		// Keys are collected and removed after each loop, so no map is changed while its key set
		// is being iterated.
		ArrayList<Integer> rem_array = new ArrayList<Integer>();
		for (Integer cur_key : level.Vehicles.keySet()) {
            if (level.Vehicles.get(cur_key).is_exists==false){
            	rem_array.add(cur_key);
            }
            else{
            	level.Vehicles.get(cur_key).update(delta);
            	if (level.Vehicles.get(cur_key).is_on_viewport){
    				pos = level.Vehicles.get(cur_key).body.getPosition();
    				angle = level.Vehicles.get(cur_key).body.getAngle();
    				level.Vehicles.get(cur_key).sprite.setPosition(pos.x, pos.y);
    				// Radians to degrees: an angle of π/2 gives 90.
    				level.Vehicles.get(cur_key).sprite.setRotation((float) (angle/Math.PI*180));
    			} 
            }
        }
		for (int j=0;j<rem_array.size();j++){	
			// The body is destroyed before the entry is removed, because the body is reached
			// through the entry; coins and the kill count rise only for kills by the helicopter.
			level.world.destroyBody(level.Vehicles.get(rem_array.get(j)).body);
			if (level.Vehicles.get(rem_array.get(j)).killed_by_heli){
				level.cur_coins+=level.Vehicles.get(rem_array.get(j)).coins;
				level.crashed_enem_count++;
			}
			level.Vehicles.remove(rem_array.get(j));		
		}		
		// The list is reused for the next map, so it is cleared to keep one map's keys from being
		// applied to another.
		rem_array.clear();
		for (Integer cur_key : level.supply.keySet()) {
            	if (level.supply.get(cur_key).is_exists){
            		level.supply.get(cur_key).update(delta);
            		if (level.supply.get(cur_key).is_on_viewport){
        				pos = level.supply.get(cur_key).body.getPosition();
        				angle = level.supply.get(cur_key).body.getAngle();
        				// Supply sprites get no rotation and sit at the body position directly,
        				// without the half-size offset used for blocks and bullets.
        				level.supply.get(cur_key).sprite.setPosition(pos.x, pos.y);
        			} 
            	}
            	else{
            		rem_array.add(cur_key);
            	}     
        }
		
		for (int j=0;j<rem_array.size();j++){
			level.world.destroyBody(level.supply.get(rem_array.get(j)).body);
			level.supply.remove(rem_array.get(j));
		}
		
		rem_array.clear();
		for (int j=0;j<level.dynamic_blocks.size();j++){
			pos = level.dynamic_blocks.get(j).body.getPosition();
			angle = level.dynamic_blocks.get(j).body.getAngle();
			// The origin at the centre makes the rotation turn around the middle, and the
			// half-size offset centres the sprite on the body.
			level.dynamic_blocks.get(j).sprite.setOrigin(level.dynamic_blocks.get(j).sprite.getWidth()/2, level.dynamic_blocks.get(j).sprite.getHeight()/2);
			level.dynamic_blocks.get(j).sprite.setPosition(pos.x-level.dynamic_blocks.get(j).sprite.getWidth()/2, pos.y-level.dynamic_blocks.get(j).sprite.getHeight()/2);
			level.dynamic_blocks.get(j).sprite.setRotation((float) (angle/Math.PI*180));
		}
		for (Integer cur_key : level.tank_bullets.keySet()) {
			level.tank_bullets.get(cur_key).update();
			// A total crash flags every bullet; is_body_del stops a body from being destroyed
			// twice, since invisible bullets lose their body below but stay in the map.
			if (level.tank_bullets.get(cur_key).is_died||level.total_crash){
				if (level.tank_bullets.get(cur_key).is_body_del==false){
					level.world.destroyBody(level.tank_bullets.get(cur_key).body);
					level.tank_bullets.get(cur_key).is_body_del=true;
				}
            	rem_array.add(cur_key);
            }
			else
			{
				if (level.tank_bullets.get(cur_key).is_visible){					
					pos = level.tank_bullets.get(cur_key).body.getWorldCenter();
				    angle = level.tank_bullets.get(cur_key).body.getAngle();
					level.tank_bullets.get(cur_key).sprite.setPosition(pos.x - level.tank_bullets.get(cur_key).sprite.getWidth() / 2,
							pos.y - level.tank_bullets.get(cur_key).sprite.getHeight() / 2);
					level.tank_bullets.get(cur_key).sprite.setOrigin(level.tank_bullets.get(cur_key).sprite.getWidth() / 2,level.tank_bullets.get(cur_key).sprite.getHeight() / 2);
					level.tank_bullets.get(cur_key).sprite.setRotation((float) (angle/Math.PI*180));
				}
				else
				{
					// An invisible bullet keeps its map entry until it dies or the level totally
					// crashes.
					if (level.tank_bullets.get(cur_key).is_body_del==false){
						level.world.destroyBody(level.tank_bullets.get(cur_key).body);
						level.tank_bullets.get(cur_key).is_body_del=true;
					}
				}
			}  	
        }
		for (int j=0;j<rem_array.size();j++)			
			level.tank_bullets.remove(rem_array.get(j));
		rem_array.clear();
	
		if (level.total_crash){
			System.out.println("plane is_exists = "+plane.is_exists);
			level.clear();
			// If paused, go to the select menu; otherwise go to the high score screen.
			if (level.is_pause)
				level.go_to_select_menu_screen();
			else{
				System.out.println("body count = "+level.world.getBodyCount());
				level.go_to_high_score_screen();	
			}
		}
		else
		{
			plane.update(delta);
			pos = plane.body.getPosition();	
			// The camera creeps right by a fixed 0.003 per call, whatever delta is, so 60 frames
			// move it 0.18.
			if (!level.is_pause)
			   level.camera.position.set(cam_pos.x+delta_screen, cam_pos.y, 0);
			// let the camera follow the plane in the direction it is moving
			if (plane.body.getLinearVelocity().x>0){
				// cam_pos is the camera's own position vector, so later checks see this change.
				// With a viewport of 12, the camera centre becomes the plane front minus 4.
				if (cam_pos.x+level.camera.viewportWidth/3f<pos.x+plane.size.x){
					level.camera.position.set(pos.x+plane.size.x-level.camera.viewportWidth/3, cam_pos.y, 0);
				}
			}
			else{
				if (plane.body.getLinearVelocity().x<0){
					// Moving left, the camera's left edge is pulled back to the plane's left edge.
					if (cam_pos.x-level.camera.viewportWidth/2f>pos.x-plane.size.x/2){
						level.camera.position.set((pos.x-plane.size.x/2)+level.camera.viewportWidth/2, cam_pos.y, 0);
					}	
				}
			}
			if (cam_pos.x-level.camera.viewportWidth/2f<=0){
				// Keeps the camera's left edge from going below world x = 0.
				level.camera.position.x = level.camera.viewportWidth/2f;
			}
			
			// keep the plane from leaving the view on the left
			if (pos.x-plane.size.x/2<cam_pos.x-level.camera.viewportWidth/2f){				
				// setTransform moves the body directly and keeps its angle, so the plane stays
				// inside the left edge.
				plane.body.setTransform(cam_pos.x-level.camera.viewportWidth/2f+plane.size.x/2,pos.y, plane.body.getAngle());
			}
			
			// Called after every position change this frame, so the projection uses the final
			// camera position.
			level.camera.update();	
			level.set_helicopter_dynamics();
			
			if (plane.state.get("whipped")||plane.state.get("alive")){
				pos = plane.body.getPosition();	
				angle = plane.body.getAngle();
				plane.sprite.setPosition(pos.x-plane.sprite.getWidth()/2, pos.y-plane.sprite.getHeight()/2);
				plane.sprite.setRotation((float) (angle/Math.PI*180));
			}
			else{		
				plane.sprite.setRotation(0);
			}
				
			level.armor_icon.update(plane.armor);
			// Fuel burns only while the game is neither paused nor finished.
			if (!level.is_pause) if (!level.is_finished) plane.set_fuel_consumption(delta);

			level.fuel_icon.update(plane.fuel);
			t1+=Gdx.graphics.getDeltaTime();
			if (t1>=0.4f){
				t1=0;
			}
			level.coins_icon.setText("score: "+level.cur_coins);
			if (!plane.is_exists)
				if (!level.is_finished){
					level.world.destroyBody(level.box1);
					level.world.destroyBody(plane.body);
					System.out.println("PLANE BOX REMOVED = ");
					level.finish_fn(true);
					level.is_finished = true;
					LevelScreen.showInterstitialAD();
				}
		}
	}	
}
