/*
 * Static random helpers over one Random seeded from the clock at class load: integer and float
 * ranges that take their bounds in either order, and a weighted index pick built on randomInt.
 */
package p.sunmes.les.util;

import java.util.Random;

public final class RandomUtil {

	private static final Random random = new Random(System.currentTimeMillis());

	public static int randomIntRange(int val1, int val2) {
		if (val1 == val2)
			return val1;
		if (val1 <= val2) {
			int temp = val1;
			val1 = val2;
			val2 = temp;
		}
		// After the swap val1 is the upper bound; for 2 and 5 the modulus is 4, giving 2 to 5
		// inclusive.
		return (Math.abs(random.nextInt() % (val1 + 1 - val2)) + val2);
	}

	public static int randomInt(int range) {
		return range > 0 ? randomIntRange(0, range - 1) : 0;
	}

	public static float randomFloatRange(float val1, float val2) {
		if (val1 == val2)
			return val1;
		if (!(val1 > val2)) {
			float temp = val1;
			val1 = val2;
			val2 = temp;
		}
		float randomFloat = random.nextFloat();
		return (float) (val2 + randomFloat * (val1 - val2));
	}

	public static int randomWeightedIndex(int[] weights) {
		int amount = 0;
		for (int i = 0; i < weights.length; ++i) {
			amount += weights[i];
		}
		int value = randomInt(amount);
		int sum = 0;
		for (int i = 0; i < weights.length; ++i) {
			sum += weights[i];
			// For weights {1,3} the draw is 0 to 3; 0 picks index 0, and 1 to 3 pick index 1.
			if (value < sum) {
				return i;
			}
		}
		return 0;
	}

}
