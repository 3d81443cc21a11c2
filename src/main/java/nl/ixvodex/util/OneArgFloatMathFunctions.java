/*
 * Supplies element-wise float versions of one-argument math operations as shared constant
 * instances of OneArgFloatMathFunction. Each constant's run first validates its arguments through
 * checkArgs, then walks rLen elements, reading a from aPos and writing r from rPos, so a call maps
 * the slice a[aPos..aPos+rLen) onto r[rPos..rPos+rLen). Most operations widen each float to
 * double, call Math or MathUtils, and narrow the result back to float; a few work directly on
 * floats. The constants have no fields, so a call keeps no state between calls.
 */
package nl.ixvodex.util;

public class OneArgFloatMathFunctions {
	/**
	 * Private so the class serves only as a holder of the constants below.
	 */
	private OneArgFloatMathFunctions() {
	}

	/**
	 * Rejects null arrays, unequal lengths, negative start positions and slices that run past an
	 * array end, each with IllegalArgumentException, before any element is written. For example
	 * r.length 10, rPos 8 and rLen 3 give 11 > 10 and throw, while rLen 2 gives 10 and passes. A
	 * zero length passes whenever the positions are in range, and the callers' loops then write
	 * nothing.
	 */
	private static void checkArgs(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
		if (r == null) throw new IllegalArgumentException("r == null");
		if (a == null) throw new IllegalArgumentException("a == null");
		if (aLen != rLen) throw new IllegalArgumentException("aLen != rLen");
		if (rPos < 0) throw new IllegalArgumentException("rPos < 0");
		if (aPos < 0) throw new IllegalArgumentException("aPos < 0");
		if (rPos + rLen > r.length) throw new IllegalArgumentException("rPos + rLen >= r.length");
		if (aPos + aLen > a.length) throw new IllegalArgumentException("aPos + aLen >= a.length");
	}

	public static final OneArgFloatMathFunction SIN = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			// i indexes r and j indexes a; both advance together and the loop tests only i, which
			// is enough because checkArgs has made aLen equal rLen. With rPos 2, aPos 5 and rLen
			// 3, r[2], r[3] and r[4] receive sin of a[5], a[6] and a[7]. r and a may be the same
			// array; with equal positions the slice is transformed in place.
			int i = rPos, n = rPos + rLen;
			// The float is widened to double for Math.sin and the result narrowed back, so the
			// stored precision is that of float.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.sin(a[j]);
		}
	};
	public static final OneArgFloatMathFunction COS = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.cos(a[j]);
		}
	};
	public static final OneArgFloatMathFunction TAN = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Inputs close to odd multiples of pi/2 give very large results.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.tan(a[j]);
		}
	};
	public static final OneArgFloatMathFunction ASIN = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Inputs outside [-1, 1] yield NaN, as Math.asin defines.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.asin(a[j]);
		}
	};
	public static final OneArgFloatMathFunction ACOS = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// As with ASIN, inputs outside [-1, 1] yield NaN.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.acos(a[j]);
		}
	};
	public static final OneArgFloatMathFunction ATAN = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.atan(a[j]);
		}
	};
	public static final OneArgFloatMathFunction TO_RADIANS = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// For example 180 becomes pi, stored as the float 3.1415927.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.toRadians(a[j]);
		}
	};
	public static final OneArgFloatMathFunction TO_DEGREES = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.toDegrees(a[j]);
		}
	};
	public static final OneArgFloatMathFunction EXP = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// The cast can overflow: exp(100) is about 2.7e43, beyond the float maximum of about
			// 3.4e38, so Infinity is stored.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.exp(a[j]);
		}
	};
	public static final OneArgFloatMathFunction LOG = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Zero gives -Infinity and negative inputs give NaN.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.log(a[j]);
		}
	};
	public static final OneArgFloatMathFunction SQRT = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Negative inputs give NaN.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)Math.sqrt(a[j]);
		}
	};
	public static final OneArgFloatMathFunction SQR = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) {
				// Squared in float arithmetic with no trip through double, so 2e20 squared, about
				// 4e40, overflows to Infinity.
				float v = a[j];
				r[i] = v * v;
			}
		}
	};
	public static final OneArgFloatMathFunction ABS = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Uses the float overload of Math.abs, so no cast is needed; -0.0 becomes 0.0.
			for (int j = aPos; i < n; i++, j++) r[i] = Math.abs(a[j]);
		}
	};
	public static final OneArgFloatMathFunction LOG10 = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Unlike the other MathUtils calls here, the result is assigned without a cast.
			for (int j = aPos; i < n; i++, j++) r[i] = MathUtils.log10(a[j]);
		}
	};
	public static final OneArgFloatMathFunction SINH = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// The hyperbolic functions come from MathUtils rather than Math, and each result is
			// cast to float.
			for (int j = aPos; i < n; i++, j++) r[i] = (float)MathUtils.sinh(a[j]);
		}
	};
	public static final OneArgFloatMathFunction COSH = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = (float)MathUtils.cosh(a[j]);
		}
	};
	public static final OneArgFloatMathFunction TANH = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = (float)MathUtils.tanh(a[j]);
		}
	};
	public static final OneArgFloatMathFunction ASINH = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = (float)MathUtils.asinh(a[j]);
		}
	};
	public static final OneArgFloatMathFunction ACOSH = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = (float)MathUtils.acosh(a[j]);
		}
	};
	public static final OneArgFloatMathFunction ATANH = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = (float)MathUtils.atanh(a[j]);
		}
	};
	public static final OneArgFloatMathFunction UMIN = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Negation keeps NaN as NaN and turns 0.0 into -0.0.
			for (int j = aPos; i < n; i++, j++) r[i] = -a[j];
		}
	};
	public static final OneArgFloatMathFunction INV = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Float division: an input of 0 gives Infinity, -0.0 gives -Infinity, and NaN stays
			// NaN.
			for (int j = aPos; i < n; i++, j++) r[i] = 1 / a[j];
		}
	};
	public static final OneArgFloatMathFunction ZERO_FOR_NAN_ONE_FOR_NON_NAN = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			// Writes 0 where the input is NaN and 1 otherwise, infinities included; the int
			// literals become floats on assignment.
			for (int j = aPos; i < n; i++, j++) r[i] = Float.isNaN(a[j]) ? 0 : 1;
		}
	};

	// for libx.jep IsMissing: 1 for NaN, 0 for any other value
	public static final OneArgFloatMathFunction ONE_FOR_NAN_ZERO_FOR_NON_NAN = new OneArgFloatMathFunction() {
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			checkArgs(r, rPos, rLen, a, aPos, aLen);
			int i = rPos, n = rPos + rLen;
			for (int j = aPos; i < n; i++, j++) r[i] = Float.isNaN(a[j]) ? 1 : 0;
		}
	};
}
