/*
 * Shows a fill level by cropping a copy of a texture region to the filled fraction along its width
 * or height. setMax sets the shown value at once. resetValue and setValue either set it at once or
 * leave a pending change. act then moves the shown value toward the target over smoothTime
 * seconds, cropping the region on each step. Each crop goes through resizeRegion, which changes
 * nothing until region has been assigned.
 */
package p.sunmes.les.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public final class HpBar extends Image {

    public enum BarType {
        Vertical,
        Horizon
    }

    private float maxValue;
    private float targetValue;
    private float currentValue;
    private float pendingDelta;
    private float smoothTime = 1;
    private BarType barType;
    private int length;

    private TextureRegion region;

    public HpBar(TextureRegion tex, BarType barType) {
        this.barType = barType;
        // The copy is what gets cropped, so the caller's region keeps its full size.
        TextureRegion cloneRegion = new TextureRegion(tex);
        setDrawable(new TextureRegionDrawable(cloneRegion));
        setScaling(Scaling.none);

        if (barType == BarType.Horizon) {
            setAlign(Align.left);
            length = cloneRegion.getRegionWidth();
        } else if (barType == BarType.Vertical) {
            setAlign(Align.bottom);
            length = cloneRegion.getRegionHeight();
        }
        setSize(getPrefWidth(), getPrefHeight());
        // region is still null here, so this call only sets the values, and length stays the full
        // region size.
        setMax(1, true);

        this.region = cloneRegion;
    }

    public void setMax(float maxValue, boolean setUpValue) {
        this.maxValue = maxValue;
        targetValue = maxValue;
        currentValue = maxValue;
        resizeRegion(length * (currentValue / this.maxValue));
        setScaling(Scaling.none);
        setOrigin(Align.left);
    }

    public void setSmoothTime(float smoothTime) {
        this.smoothTime = smoothTime;
    }

    /**
     * delta is a length in pixels, rounded to whole pixels: with length 100 and 37.4 of 100 shown,
     * the region becomes 37 wide.
     */
    private void resizeRegion(float delta) {
        if (barType == BarType.Horizon) {
            if (region != null) {
                int newWidth = Math.round(delta);
                if (region.getRegionWidth() != newWidth) {
                    region.setRegion(region.getRegionX(), region.getRegionY(),
                            newWidth, region.getRegionHeight());
                    getDrawable().setMinWidth(newWidth);
                    setWidth(newWidth);
                    validate();
                }
            }
        } else {
            if (region != null) {
                int newHeight = Math.round(delta);
                if (region.getRegionHeight() != newHeight) {
                    region.setRegion(region.getRegionX(), region.getRegionY(),
                            region.getRegionWidth(), newHeight);
                    getDrawable().setMinHeight(newHeight);
                    setHeight(newHeight);
                    validate();
                }
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (region != null && pendingDelta != 0) {
            if (maxValue == 0) {
                maxValue = 1;
                targetValue = 1;
            }
            // pendingDelta stays fixed while animating, so each step adds the same share of it.
            // Going from 100 to 40 with smoothTime 1 and 0.25-second frames moves -15 per frame
            // and ends after four frames.
            if (smoothTime > 0) {
                currentValue += pendingDelta * (delta / smoothTime);
            } else {
                currentValue += pendingDelta;
            }

            // Overshoot is clamped to the target, which also ends the animation by zeroing
            // pendingDelta.
            if (pendingDelta < 0) {
                if (currentValue <= targetValue) {
                    pendingDelta = 0;
                    currentValue = targetValue;
                }
            } else {
                if (currentValue >= targetValue) {
                    pendingDelta = 0;
                    currentValue = targetValue;
                }
            }
            resizeRegion(length * (currentValue / maxValue));
        }
    }

    /**
     * Sets the bar to value: at once, or with animate emptied first and filled to value by act().
     * resetValue(0, true) empties it at once, with nothing pending.
     */
    public void resetValue(float value, boolean animate) {
        targetValue = value;
        // Unlike setValue, this does not clamp value to the range 0 to maxValue.
        currentValue = animate ? 0 : targetValue;
        resizeRegion(length * (currentValue / maxValue));
        pendingDelta = targetValue - currentValue;
    }

    public void setValue(float value, boolean immediate) {
        if (value > maxValue) {
            value = maxValue;
        }
        targetValue = value < 0 ? 0 : value;
        if (immediate) {
            currentValue = targetValue;
            resizeRegion(length * (currentValue / maxValue));
        }
        // When not immediate, currentValue is unchanged and act covers the gap; when immediate
        // this is zero.
        pendingDelta = targetValue - currentValue;
    }
}
