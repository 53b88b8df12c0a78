/*
 * Holds a float as two fields, v and a random offset, whose sum is the value. getValue adds them
 * back, and setValue stores the value minus the current offset. The constructors, setUpdate and
 * the increase and decrease paths then call updateOff to draw a fresh offset.
 */
package p.sunmes.les.data;

import p.sunmes.les.util.GameUtils;

import java.io.Serializable;

import p.sunmes.les.util.RandomUtil;

public class Data implements Serializable {

	private static final long serialVersionUID = -6441558193063592327L;
	
	private float v;
	private float offset;

	public Data() {
		this(0);
	}

	public Data(float value) {
		setValue(value);
		updateOff();
	}

	public float getValue() {
		return v + offset;
	}

	public int getIntValue() {
		return (int) getValue();
	}

	public void setValue(float value) {
		v = value - offset;
	}

	public void setUpdate(float value) {
		setValue(value);
		updateOff();
	}

	/**
	 * Negative amounts are ignored rather than reversing direction, and increaseValue does the
	 * same.
	 */
	public void decreaseValue(float value) {
		if (value < 0)
			return;
		v = v - value;
		updateOff();
	}

	public void increaseValue(float value) {
		if (value < 0)
			return;
		v = v + value;
		updateOff();
	}

	// Re-splits the stored value between v and a new random offset; the sum stays the same.
	public void updateOff() {
		float randomOff = (RandomUtil.randomFloatRange(0f, 10000f) - 5000);
		// A zero draw is replaced, so the stored offset is never zero.
		if (randomOff == 0) {
			randomOff = 10000f;
		}
		v = v + offset;
		v = v - randomOff;
		offset = randomOff;
	}

	@Override
	public String toString() {
		return GameUtils.format("Data{Hash[%d],Value[%f]}", new Object[] { Integer.valueOf(hashCode()), Float.valueOf(getValue()) });
	}

}
