/*
 * Plays a list of regions as a flip-book: setFrames builds one hidden Image child per region and
 * shows the first, and act swaps which single child is visible each time frameDuration has passed.
 * At the last frame it wraps to the first when looping. Otherwise it removes itself if removeOnEnd
 * is set, or stays on the last frame. setFrames must run before the first act or setPositionAll,
 * as both index frames.
 */
package p.sunmes.les.actor.animation;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public final class FrameAnimation extends Group {
	private float frameDuration;
    private int frameIndex;
    private int frameCount = 3;
    private float elapsed;
    private boolean loop = true;
    private boolean playing = true;
    private boolean removeOnEnd = true;
    
    private Image[] frames;
    
    public void setRemoveOnEnd(boolean remove) {
    	removeOnEnd = remove;
    }
    
    public void play(boolean stopOther){
    	playing = true;
    }
    
    public void setPlaying(boolean playing) {
    	this.playing = playing;
    }
    
    public void setLoop(boolean loop) {
    	this.loop = loop;
    }
    
    public void setPositionAll(float x, float y, int align) {
    	for (int i = 0; i < frames.length; i++) {
			frames[i].setPosition(x, y, align);
		}
    }

    /**
     * frameRegions must not be empty, as the first frame is shown at the end.
     */
    public void setFrames(List<TextureRegion> frameRegions, float frameDuration) {
        setTouchable(Touchable.disabled);

        frameCount = frameRegions.size();
        frames = new Image[frameCount];
        this.frameDuration = frameDuration;
        elapsed = 0.0f;
        frameIndex = 0;
        for (int i = 0; i < frameRegions.size(); i++) {
        	Image frame = new Image(frameRegions.get(i));
        	addActor(frame);
        	// Each frame is centred in the group; a group without a size has it on its position.
        	frame.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        	frame.setOrigin(Align.center);
        	frames[i] = frame;
			frame.setVisible(false);
		}
        frames[0].setVisible(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        
        if(playing){
        	 elapsed += delta;
             if (elapsed >= frameDuration) {
                 // The timer restarts at zero rather than subtracting, so surplus time is dropped.
                 // With frameDuration 0.1 and delta 0.04, the third act reaches 0.12 and the extra
                 // 0.02 is lost.
                 elapsed = 0.0f;
                 if (frameIndex < frameCount - 1) {
                	 frames[frameIndex].setVisible(false);
                	 frameIndex++;
                	 frames[frameIndex].setVisible(true);
                 } else {
                     if (loop){
                    	 frames[frameIndex].setVisible(false);
                    	 frameIndex = 0;
                    	 frames[frameIndex].setVisible(true);
                     }else{
                    	 if(removeOnEnd) remove();
                     }
                 }
             }
        }
    }
}
