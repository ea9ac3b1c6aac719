/*
 * Plays a looping sprite-sheet animation from one atlas region as a scene2d actor. Call init()
 * after setting the actor's size and position and before any draw(), because it slices the region
 * into frames that draw() then cycles through on a timer.
 */
package model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dranevik.mygdxgame.TheGame;

public class HeliActor extends Actor{
    TextureRegion frames[];
    int index;
    Vector2 pos, size;
    float time;
    int FRAME_COLS, FRAME_ROWS;
    String tex_name;
    float interval;
    Sprite sprite;
    public HeliActor(String tex_name, int FRAME_COLS, int FRAME_ROWS, float interval)
    {
        this.FRAME_COLS = FRAME_COLS; this.FRAME_ROWS = FRAME_ROWS;
        this.tex_name = tex_name; this.interval = interval;
        sprite = new Sprite(TheGame.control_atlas.findRegion(this.tex_name));
    }

    public void init()
    {
        sprite.setSize(getWidth(), getHeight());
        sprite.setOrigin(sprite.getWidth()/2, sprite.getHeight()/2);
        sprite.setPosition(getX(), getY());
        TextureRegion region = TheGame.control_atlas.findRegion(tex_name);
        frames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
        // Integer division sets the cell size, so a 130-pixel-wide region with 4 columns gives
        // 32-pixel cells and 2 unused pixels.
        TextureRegion[][] grid = region.split(region.getRegionWidth()
                / FRAME_COLS, region.getRegionHeight() / FRAME_ROWS);

        index = 0;
        // Frames are stored row by row, left to right.
        for (int i = 0; i < FRAME_ROWS; i++) {
            for (int j = 0; j < FRAME_COLS; j++) {
                frames[index++] = grid[i][j];
            }
        }
        index = 0;
        sprite.setRegion(frames[index]);
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        // Elapsed time builds up until it passes interval; on the frame that advances, time resets
        // to zero without adding that frame's delta.
        if(time > interval)
        {
            time = 0;
            index++;
            // Wraps after the last frame, so with 8 frames index 8 returns to 0.
            if (index >= FRAME_ROWS * FRAME_COLS)
                index = 0;
        }
        else time += Gdx.graphics.getDeltaTime();
        sprite.setRegion(frames[index]);

        batch.draw(sprite, getX(), getY(), getWidth(), getHeight());
    }
}
