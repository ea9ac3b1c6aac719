/*
 * Draws one frame of a level and advances its Box2D world. The constructor stores the level and
 * creates the batches and shape renderer. Each render call clears the screen to white and draws,
 * through one batch, the background, ground, plane, on-screen vehicles, live tank bullets, blocks,
 * sprite objects and existing supplies. It then draws the armor and fuel icons and their shapes,
 * and steps the physics world after drawing. Most drawn state comes from static fields on Level,
 * such as the camera, plane, world and object maps.
 */
package views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;

import model.Level;

import screens.AbstractScreen;

public class Renderer {
    SpriteBatch batch;
    SpriteBatch batch2;
    SpriteBatch control_batch;
    ShapeRenderer shapeRenderer;
    Box2DDebugRenderer debugRenderer = new Box2DDebugRenderer();
    float cam_width = AbstractScreen.cam_width;
    /**
     * Height follows the screen ratio: a width of 10 with screen_koef 0.6 gives 6.
     */
    float cam_height = AbstractScreen.cam_width * AbstractScreen.screen_koef;
    FPSLogger fpslogger = new FPSLogger();
    public Level level;
    public Renderer(Level level){
        this.level = level;
        init();
    }
    public void init() {
        debugRenderer = new Box2DDebugRenderer();
        batch = new SpriteBatch();
        batch2 = new SpriteBatch();
        control_batch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();

        // Set only once here, so these two renderers keep the camera matrix from init time, unlike
        // batch, which is reset every frame.
        control_batch.setProjectionMatrix(Level.camera.combined);
        shapeRenderer.setProjectionMatrix(Level.camera.combined);
    }

    public void render(float delta) {
        // With no plane, nothing happens at all: the screen is not cleared and the world is not
        // stepped.
        if (Level.plane != null) {
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Refreshed each frame so sprites follow any camera movement.
        batch.setProjectionMatrix(Level.camera.combined);
        batch.begin();
        level.draw_background(batch);
        level.draw_ground(batch);

        Level.plane.draw(batch,delta);

        for (Integer i : Level.Vehicles.keySet()) {
            if (Level.Vehicles.get(i).is_on_viewport)
                Level.Vehicles.get(i).draw(batch);
        }
        for (Integer i : Level.tank_bullets.keySet()) {
            if (!Level.tank_bullets.get(i).is_died)
                Level.tank_bullets.get(i).draw(batch);
        }
        for (int i=0; i<level.static_blocks.size();i++){
            level.static_blocks.get(i).draw(batch);
        }
        for (int i=0; i<level.dynamic_blocks.size();i++){
            level.dynamic_blocks.get(i).sprite.draw(batch);
        }
        for (int i=0; i<Level.sprite_objects.size();i++){
            Level.sprite_objects.get(i).draw(batch,delta);
        }
        for (Integer i : Level.supply.keySet()) {
            if (Level.supply.get(i).is_exists)
                Level.supply.get(i).draw(batch);
        }

        batch.end();
        control_batch.begin();
        control_batch.end();
        control_batch.begin();

        level.armor_icon.draw_icon(control_batch);

        level.fuel_icon.draw_icon(control_batch);
        control_batch.end();

        // Drawn after control_batch has ended, so a sprite batch and the shape renderer are never
        // open at once.
        level.armor_icon.draw_shape(shapeRenderer);
        level.fuel_icon.draw_shape(shapeRenderer);

        batch2.begin();
        batch2.end();
        if (!level.is_pause) {
            // A fixed 1/60 s step, whatever delta is, with 6 velocity and 2 position iterations.
            Level.world.step(1 / 60f, 6, 2);
        } else {
            // paused: step with zero time so the physics state stays frozen
            Level.world.step(0, 6, 2);
        }
    }
    }
}
