/*
 * An animated, clickable rectangle: one atlas region is cut into a grid of frames that cycle while
 * the sprite is drawn, with an optional text label above it. The constructor looks the region up
 * in the shared static atlas, so set_atlas must be called before any instance is built. Callers
 * draw the sprite and label each frame and test touches with inBounds. Clearing is_visible turns
 * off all three.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import screens.AbstractScreen;

public class ImageButon {
	
	public Vector2 pos;
	public Vector2 size;
	
	public Sprite sprite;
	public Texture texture;
	public boolean is_visible = true;
	String text = "";
	
	public boolean is_touch_pressed;
	
	TextureRegion[] frames;
	float state_time = 0f;
	float frame_time;
	int index = 0;
	public static TextureAtlas atlas;
	private int FRAME_COLS ;
    private int FRAME_ROWS;
	public ImageButon(Vector2 position, Vector2 size, String texture_name, int FRAME_COLS, int FRAME_ROWS){
		
		this.pos = position;
		this.size = size;
		this.FRAME_COLS = FRAME_COLS;
        this.FRAME_ROWS = FRAME_ROWS;
		
        sprite = new Sprite();
        sprite.setSize(size.x, size.y);
        sprite.setOrigin(sprite.getWidth()/2f, sprite.getHeight()/2f);
        sprite.setPosition(position.x, position.y);
        
        TextureRegion trg = atlas.findRegion(texture_name);
        frames = new TextureRegion[FRAME_COLS
				* FRAME_ROWS];
        // Cuts the region into equal cells and stores them row by row. For example, a 200x100
        // region with 4 columns and 2 rows gives 50x50 cells, 8 frames in all.
        TextureRegion[][] tmp = trg.split(trg.getRegionWidth() / FRAME_COLS, trg
				.getRegionHeight()
				/ FRAME_ROWS);
        index = 0;
		for (int i = 0; i < FRAME_ROWS; i++) {
		for (int j = 0; j < FRAME_COLS; j++) {
				frames[index++] = tmp[i][j];
			}
		}
		
		index = 0;
        sprite.setRegion(frames[index]);
        
	}

	/**
	 * The strict comparisons exclude the edges, and a hidden button never reports a hit.
	 */
	public boolean inBounds(float x, float y) {
		if(is_visible){
			if(x > pos.x && x <pos.x + size.x){
				if(y > pos.y && y < pos.y + size.y){
					return true;
				}
				
			}
		}
		
		return false;
	}
	
	public void draw(SpriteBatch batch, float delta) {
		if(is_visible){
			frame_time += delta;
			// Moves on one frame each time more than 0.02 s has built up, discarding any excess,
			// and wraps to frame 0 after the last one.
			if(frame_time > .02){
				frame_time = 0f;
				index++;
				
				if (index > FRAME_COLS
	                        * FRAME_ROWS - 1) {
	                    
	                    index = 0;
	            }
				
				
			}
			sprite.setRegion(frames[index ]);
    		sprite.draw(batch);
		}
	}
	
	public void draw_text(SpriteBatch batch, BitmapFont font, float delta) {
		if(is_visible){
			// Converts world coordinates to screen pixels using the ratio of window size to camera
			// size, and anchors the text at the button's top edge.
			font.draw(batch, text, pos.x/AbstractScreen.cam_width*Gdx.graphics.getWidth(), (pos.y + size.y)/AbstractScreen.cam_height*Gdx.graphics.getHeight());
			
		}
	}


	public static void set_atlas(TextureAtlas texture_atlas) {
		atlas = texture_atlas;
	}


	public void set_text(String string) {
		text = string;
	}
}
