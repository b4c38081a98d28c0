package android.util;

/**
 * Stand-in for android.util.FloatMath, which Android removed after API 22 and android-all 35 no
 * longer has: the float maths the screens call, done by java.lang.Math.
 */
public final class FloatMath {
	private FloatMath() {
	}

	public static float sin(float value) {
		return (float) Math.sin(value);
	}
}
