/*
 * Each constant is a stateless anonymous TwoArgFloatMathFunction that defines only run(float,
 * float); the base class's array overloads apply it element by element. Only ADD, SUBTRACT and
 * MULTIPLY set incrementor or multiplier flags, and the other constants keep the base class's
 * false for all four.
 */
package nl.ixvodex.util;

/**
 * Holder of element-wise two-argument functions. Missing values are NaN: the plain functions give
 * NaN when an argument is NaN, the _SKIP_NAN ones give the other argument. The comparisons give 1
 * or 0, NaN when one argument is NaN; two NaNs count as equal. The constructor is private so the
 * class is never instantiated.
 */
public class TwoArgFloatMathFunctions {
	private TwoArgFloatMathFunctions() {
	}

	/**
	 * Either argument is added unchanged, so both report as incrementors.
	 */
	public static final TwoArgFloatMathFunction ADD = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			return a + b;
		}

		public boolean aIsIncrementor() {
			return true;
		}

		public boolean bIsIncrementor() {
			return true;
		}
	};

	public static final TwoArgFloatMathFunction ADD_SKIP_NAN = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			// When both are NaN this returns b, which is still NaN, so a pair of missing values
			// stays missing.
			if (Float.isNaN(a)) return b;
			if (Float.isNaN(b)) return a;
			return a + b;
		}
	};

	public static final TwoArgFloatMathFunction SUBTRACT = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			return a - b;
		}

		// a - b only shifts a; b itself is negated, so only b is an incrementor
		public boolean bIsIncrementor() {
			return true;
		}
	};

	/**
	 * Either argument scales the other unchanged, so both report as multipliers.
	 */
	public static final TwoArgFloatMathFunction MULTIPLY = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			return a * b;
		}

		public boolean aIsMultiplier() {
			return true;
		}

		public boolean bIsMultiplier() {
			return true;
		}
	};

	public static final TwoArgFloatMathFunction DIVIDE = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			// Follows IEEE float division: 1 / 0 gives Infinity and 0 / 0 gives NaN, with no
			// exception.
			return a / b;
		}
	};

	public static final TwoArgFloatMathFunction POW = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			// Computed in double and narrowed to float, so results beyond float range become
			// Infinity. Math.pow returns 1 for a zero exponent even when a is NaN.
			return (float) Math.pow(a, b);
		}
	};

	public static final TwoArgFloatMathFunction MIN = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			// Math.min gives NaN when either argument is NaN and treats -0.0 as less than 0.0; MAX
			// mirrors this.
			return Math.min(a, b);
		}
	};

	public static final TwoArgFloatMathFunction MIN_SKIP_NAN = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			if (Float.isNaN(a)) return b;
			if (Float.isNaN(b)) return a;
			// Example: MIN_SKIP_NAN(NaN, 3) = 3 and MIN_SKIP_NAN(2, 3) = 2.
			return Math.min(a, b);
		}
	};

	public static final TwoArgFloatMathFunction MAX = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			return Math.max(a, b);
		}
	};

	public static final TwoArgFloatMathFunction MAX_SKIP_NAN = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			if (Float.isNaN(a)) return b;
			if (Float.isNaN(b)) return a;
			return Math.max(a, b);
		}
	};

	public static final TwoArgFloatMathFunction LESS_THAN = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			// Without this check a plain < on NaN is false and would give 0, turning a missing
			// value into a definite no.
			if (Float.isNaN(a) || Float.isNaN(b)) return Float.NaN;
			return a < b ? 1 : 0;
		}
	};

	public static final TwoArgFloatMathFunction GREATER_THAN = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			if (Float.isNaN(a) || Float.isNaN(b)) return Float.NaN;
			return a > b ? 1 : 0;
		}
	};

	public static final TwoArgFloatMathFunction LESS_EQUALS = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			if (Float.isNaN(a) || Float.isNaN(b)) return Float.NaN;
			return a <= b ? 1 : 0;
		}
	};

	public static final TwoArgFloatMathFunction GREATER_EQUALS = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			if (Float.isNaN(a) || Float.isNaN(b)) return Float.NaN;
			return a >= b ? 1 : 0;
		}
	};

	public static final TwoArgFloatMathFunction EQUALS = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			boolean aNaN = Float.isNaN(a);
			boolean bNaN = Float.isNaN(b);
			// Example: EQUALS(NaN, NaN) = 1, although NaN == NaN is false in Java, and EQUALS(NaN,
			// 5) = NaN.
			if (aNaN && bNaN) return 1;
			if (aNaN || bNaN) return Float.NaN;
			// 0.0f == -0.0f holds, so the two zeros count as equal.
			return a == b ? 1 : 0;
		}
	};

	public static final TwoArgFloatMathFunction NOT_EQUALS = new TwoArgFloatMathFunction() {
		public float run(float a, float b) {
			boolean aNaN = Float.isNaN(a);
			boolean bNaN = Float.isNaN(b);
			// Mirrors EQUALS: two NaNs give 0, and a single NaN gives NaN.
			if (aNaN && bNaN) return 0;
			if (aNaN || bNaN) return Float.NaN;
			return a != b ? 1 : 0;
		}
	};
}
