/*
 * Static helpers for a linear model in which each output is a weighted sum of earlier outputs
 * (weights a) and earlier inputs (weights b). impulseResponse simulates that model for a unit
 * impulse and trims the tail. ratioAB rescales b in place toward a normalized gain between 0.01
 * and 1. The two updateParameters methods rebuild three a weights from a time to peak shifted by
 * shape, and scale b so the steady-state gain follows the volume argument.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import static java.lang.Math.exp;
import static java.lang.Math.pow;
import static nl.ixvodex.util.FloatArrayUtils.copyOfRange;
import static nl.ixvodex.util.FloatArrayUtils.sum;

public class PrtfTuneUtilities {

    /**
     * Number of steps simulated before the response is trimmed.
     */
    private static final int NR_VALUES = 1000;

    public static float[] impulseResponse(float[] a_array, float[] b_array) {

        if (a_array == null) {
            throw new IllegalArgumentException("a_array missing");
        }

        if (b_array == null) {
            throw new IllegalArgumentException("b_array missing");
        }

        // u is a unit impulse: 1 at step 0 and 0 elsewhere.
        float[] y = new float[NR_VALUES];
        float[] u = new float[NR_VALUES];
        u[0] = 1;

        // Each step sums a[i]*y[nt-1-i] and b[i]*u[nt-1-i], and any lag reaching before step 0
        // counts as zero. Since u is 1 only at step 0, b[i] enters only at step i+1: with a empty
        // and b={0.5,0.3}, y is 0, 0.5, 0.3, 0, ...
        for (int nt = 0; nt < y.length; nt++) {

            float[] ar = new float[a_array.length];
            for (int i = 0; i < a_array.length; i++) {
                int kk = nt - i;
                if (kk > 0) {
                    ar[i] = y[kk - 1];
                }
            }

            float[] ma = new float[b_array.length];
            for (int i = 0; i < b_array.length; i++) {
                int kk = nt - i;
                if (kk > 0) {
                    ma[i] = u[kk - 1];
                }
            }

            for (int i = 0; i < a_array.length; i++) {
                y[nt] += a_array[i] * ar[i];
            }

            for (int i = 0; i < b_array.length; i++) {
                y[nt] += b_array[i] * ma[i];
            }
        }

        // maximum value of the impulse response
        float max = (float)1.e-9;
        for (int i = 0; i < y.length; i++) {
            max = Math.max(y[i], max);
        }

        // find position of impulse reponse at <0.1% of max
        int mindex = 100;
        for (int i = 5; i < y.length; i++) {
            float t = Math.abs(y[i] - y[i - 1]);
            if (t < max * 0.001 && y[i] < max * 0.001) {
                mindex = i;
                break;
            }
        }

        return copyOfRange(y, 0, mindex);
    }

    /**
     * totB/(1-totA) is the model's steady-state gain, scaled by 3.6/area. For area <= 0 it returns
     * 0 and leaves b untouched. Example: totA=0.5, totB=10, area=3.6 gives 20, which is over 10,
     * so b and the ratio are divided by 100, giving 0.2.
     */
    public static float ratioAB(float area, float[] a_array, float[] b_array) {

        if (area <= 0.0) {
            return 0;
        }

        float totA = (float) sum(a_array);
        float totB = (float) sum(b_array);

        float ratioAB = (totB / (1.f - totA)) * 3.6f / area;

        // rescale b (in place) when the ratio is too large
        if (ratioAB > 10.f) {
            for (int i = 0; i < b_array.length; i++) {
                b_array[i] = b_array[i] / 100.f;
            }
            ratioAB = ratioAB / 100.f;
        }

        // Each rescale step applies at most once, so extreme ratios stay outside 0.01..1, e.g.
        // 5000 becomes 50 and then 5.
        if (ratioAB > 1.f) {
            for (int i = 0; i < b_array.length; i++) {
                b_array[i] = b_array[i] / 10.f;
            }
            ratioAB = ratioAB / 10.f;
        }

        // rescale b (in place) when the ratio is too small
        if (ratioAB < 0.01) {
            for (int i = 0; i < b_array.length; i++) {
                b_array[i] = b_array[i] * 10.f;
            }
            ratioAB = ratioAB * 10.f;
        }

        if (ratioAB < 0.01) {
            for (int i = 0; i < b_array.length; i++) {
                b_array[i] = b_array[i] * 10.f;
            }
            ratioAB = ratioAB * 10.f;
        }

        return ratioAB;
    }

    /**
     * With a=(3/beta, -3/beta^2, 1/beta^3), 1-(a0+a1+a2) equals (1-1/beta)^3, so area is
     * 1/(1-totA). Scaling b by area_old/area_new keeps the gain unchanged across the shape shift,
     * and (1+volume) then scales it. Example: timeToPeak=1 gives beta=e^(5/6)≈2.30, s≈0.180,
     * area≈5.55.
     */
    public static void updateParametersNW(
            float timeToPeak,
            float[] b_array,
            float volume,
            float shape,
            float[] a_out,
            float[] b_out) {

        if (b_array == null) {
            throw new IllegalArgumentException("b_array missing");
        }

        double beta = exp((2.0 * timeToPeak + 3.0) / (pow(timeToPeak, 2.0) + 3.0 * timeToPeak + 2.0));
        double s = (1.0 - 1.0 / beta);
        s = pow(s, 3.0);

        double area_old = 1.0 / s;
        float newhour = timeToPeak + shape;

        beta = exp((2.0 * newhour + 3.0) / (pow(newhour, 2.0) + 3.0 * newhour + 2.0));

        if (beta == 0) {
            beta = 0.0001;
        }

        s = 1.0 - 1.0 / beta;
        s = pow(s, 3.0);

        double area_new = 1.0 / s;

        // If a_out holds fewer than three slots, neither output is written. b_out must be at least
        // as long as b_array.
        if (a_out.length < 3) {
            return;
        }

        a_out[0] = (float)(3.0 / beta);
        a_out[1] = (float)(-3.0 / pow(beta, 2));
        a_out[2] = (float)(1.0 / pow(beta, 3));

        for (int i = 0; i < b_array.length; i++) {
            b_out[i] = (float)(b_array[i] * area_old / area_new * (1.f + volume));
        }
    }

    /**
     * Same as updateParametersNW, except that b is scaled by volume/ratioAB. When ratioAB is 0, as
     * ratioAB returns for a non-positive area, a_out is updated but b_out is left unwritten.
     */
    public static void updateParametersSW(
            float timeToPeak,
            float[] b_array,
            float volume,
            float shape,
            float[] a_out,
            float[] b_out,
            float ratioAB) {

        if (b_array == null) {
            throw new IllegalArgumentException("b_array missing");
        }

        double beta = exp((2.0 * timeToPeak + 3.0) / (pow(timeToPeak, 2.0) + 3.0 * timeToPeak + 2.0));
        double s = (1.0 - 1.0 / beta);
        s = pow(s, 3.0);

        double area_old = 1.0 / s;
        float newhour = timeToPeak + shape;

        beta = exp((2.0 * newhour + 3.0) / (pow(newhour, 2.0) + 3.0 * newhour + 2.0));

        if (beta == 0) {
            beta = 0.0001;
        }

        s = 1.0 - 1.0 / beta;
        s = pow(s, 3.0);

        double area_new = 1.0 / s;

        if (a_out.length < 3) {
            return;
        }

        a_out[0] = (float)(3.0 / beta);
        a_out[1] = (float)(-3.0 / pow(beta, 2));
        a_out[2] = (float)(1.0 / pow(beta, 3));

        if (ratioAB == 0) {
            return;
        }

        for (int i = 0; i < b_array.length; i++) {
            b_out[i] = (float)(b_array[i] * area_old / area_new * (volume / ratioAB));
        }
    }
}
