/*
 * Computes the discharge over a weir with up to three crests as the sum of one flow per crest. The
 * first crest's flow comes from getFlowOverCrumpWeir, which iterates on the velocity head. It
 * hands the last head it used back through the one-element velocityHead array, and the second and
 * third crests reuse that head in a single-pass formula. getFlow resets the static loopCounter and
 * the recursion advances it, so the iteration cap lives in class state. A crest whose head is not
 * positive adds 0.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

public class CrumpWeir {

    private static final float G = 9.81f;
    /**
     * Counts the non-converging passes of getFlowOverCrumpWeir within the current getFlow call.
     */
    private static int loopCounter = 0;

    private CrumpWeir() {
    }

    public static float getFlow(float upStreamLevel, float downStreamLevel, float crestLevel,
                                int numberCols, int numCrests, float crestLevelOffset, float bottomWidth, float bottomWidthOverNumberCols,
                                float segmentWidthHeightRatio, int reductionType, float[] PMI, float[] CLI, float correctionFactor, boolean losses) {

        float exponent = 1.5f; // spare variable for exponent  coefficient

        float bottomWidthOriginal = bottomWidth;
        float crestLevelOriginal = crestLevelOffset;
        float reductionFactor = 1;        // reduction factor
        float[] fctlos = new float[3];  // combination losses
        for (int i = 0; i < fctlos.length; i++) fctlos[i] = 1;
        // Head above the first crest level CLI[0]. When it is not positive, the first crest
        // contributes no flow.
        float bl = upStreamLevel - CLI[0];  /*  upstream - hstate   */
        float bt = downStreamLevel - CLI[0];   /*  downstream - hdown  */
        float qtot = Float.NaN;         // weir flow
        float qweir1 = 0;        // weir flow
        float qweir2 = 0;        // weir flow
        float qweir3 = 0;        // weir flow
        // One-element out parameter. getFlowOverCrumpWeir stores the velocity head of each pass
        // that does not converge, so it stays 0 when the first crest is dry or the first pass
        // already converges.
        float[] velocityHead = new float[1];   // Velocity Head
        float tailcor = 0;        // tail correction
        float deq = 0;           // Equivalant Water Depth-
        float deq1 = 0;          // Equivalant Water Depth-

        // velocityhead: 0.5f must be used in case of formula of De Villemonte
        //               0.75f must be used in case of formula of Santo Domingo et al.

        loopCounter = 0;

        if (bl > 0) {
            // A ratio of 999 or more is taken as vertical side walls, with a fixed width and a
            // rectangular approach area. Below that, the width grows with the upstream level by
            // the ratio.
            if (segmentWidthHeightRatio >= 999) {

                bottomWidth = bottomWidthOriginal;

                deq1 = bottomWidth * (upStreamLevel + crestLevelOriginal - CLI[0]);

            } else {

                bottomWidth = bottomWidthOriginal + upStreamLevel * (segmentWidthHeightRatio);

                // Trapezoidal approach area with depth h = upStreamLevel + crestLevelOriginal. For
                // bottomWidthOriginal 4, crestLevelOriginal 0.5, ratio 1 and upStreamLevel 1.5, h
                // is 2 and deq1 is 0.5 * 2 * (2 * 3 + 4) = 10.
                deq1 = 0.5f * (upStreamLevel + crestLevelOriginal) *
                        (2f * (bottomWidthOriginal - 2f * crestLevelOriginal * (segmentWidthHeightRatio)) + 2f * (segmentWidthHeightRatio) * (upStreamLevel + crestLevelOriginal));

            }

            float corFactor = correctionFactor * bottomWidth;

            // Starting estimate without any velocity head. For example, correctionFactor 1.7,
            // width 4 and head 1 give 6.8.
            float q = (float) (corFactor * Math.pow(bl, exponent));

            qweir1 = getFlowOverCrumpWeir(q, reductionType, deq1, CLI[0], crestLevelOriginal, upStreamLevel, downStreamLevel, corFactor, exponent, velocityHead, losses);
        }

        // Later crests use PMI as the width term and CLI as the crest level, and they raise the
        // head by the first crest's velocity head. PMI and CLI need an entry for each crest
        // counted by numCrests.
        if ((numCrests > 1)) {

            float th2 = .75f * velocityHead[0];
            bl = upStreamLevel + velocityHead[0] - CLI[1];

            if (bl > 0) {

                float q = (float) (correctionFactor * PMI[1] * Math.pow(bl, exponent));

                // Types 0 and 1 apply no submergence. Type 2 uses the tail ratio with three
                // quarters of the velocity head added downstream, and type 3 uses the crest ratio
                // without it; both ratios are capped at 1. Any other type leaves the factor at 1.
                switch (reductionType) {
                    case 0:
                    case 1:
                        reductionFactor = 1.00f;
                        break;
                    case 2:
                        float ttt2 = (downStreamLevel + th2 - CLI[1]) / bl;
                        reductionFactor = getCrumpWeirTailReduction((float) Math.min(ttt2, 1.0));
                        break;
                    case 3:
                        float ttt3 = (downStreamLevel - CLI[1]) / bl;
                        reductionFactor = getCrumpWeirCrestReduction((float) Math.min(ttt3, 1.0));
                        break;
                }

                qweir2 = q * reductionFactor;
            }
        }

        if ((numCrests > 2)) {

            float th3 = .75f * velocityHead[0];
            bl = upStreamLevel + velocityHead[0] - CLI[2];

            if (bl > 0) {

                float q = (float) (correctionFactor * PMI[2] * Math.pow(bl, exponent));

                switch (reductionType) {
                    case 0:
                    case 1:
                        reductionFactor = 1.00f;
                        break;
                    case 2:
                        float ttt2 = (downStreamLevel + th3 - CLI[2]) / bl;
                        reductionFactor = getCrumpWeirTailReduction((float) Math.min(ttt2, 1.0));
                        break;
                    case 3:
                        float ttt3 = (downStreamLevel - CLI[2]) / bl;
                        reductionFactor = getCrumpWeirCrestReduction((float) Math.min(ttt3, 1.0));
                        break;
                }

                qweir3 = q * reductionFactor;
            }
        }

        return (qweir1 + qweir2 + qweir3);
    }

    /***********************************************************************************************************************
     * private methods
     **********************************************************************************************************************/

    /***  [private] get Flow over Crump Weir (recursive) *****************************************************************/
    private static float getFlowOverCrumpWeir(float q0, int reductionType, float deq1, float crestLevel,
                                              float crestLevelOriginal, float upStreamLevel, float downStreamLevel,
                                              float corFactor, float exponeent, float[] velocityHead, boolean losses) {

        // Fixed-point step. With losses, the velocity head comes from the previous estimate q0
        // over the approach area deq1. It is added to the head over crestLevel (CLI[0] from
        // getFlow), and the flow is recomputed and reduced. Without losses, vhead stays 0 and only
        // the reduction changes the estimate.
        float deq, fctlos = 1.0f, vhead, th;
        vhead = 0.0f;

        if (losses) {

            // For q0 6.8 and deq1 10, the velocity is 0.68 and vhead is 0.68² / 19.62, about
            // 0.0236.
            deq = (float) (Math.pow((q0 / deq1), 2) / (2.0f * G));
            vhead = deq;
        }

        float bl1 = upStreamLevel - crestLevel + vhead;
        float q1;
        q1 = (float) (corFactor * Math.pow(bl1, exponeent));

        switch (reductionType) {
            case 2:
                th = .75f * vhead;
                float ttt2 = (downStreamLevel - crestLevel + th) / bl1;
                fctlos = getCrumpWeirTailReduction(Math.min(ttt2, 1));
                break;
            case 3:
                th = .75f * vhead;
                float ttt3 = (downStreamLevel - crestLevel) / bl1;
                fctlos = getCrumpWeirCrestReduction(Math.min(ttt3, 1));
                break;
        }
        q1 *= fctlos;

        // Stops once the relative change is at most 0.05%. Otherwise the shared counter lets the
        // 21st non-converging pass return its estimate as it stands.
        if (Math.abs(q1 - q0) / q0 <= 0.0005f) {
            return q1;
        } else {
            loopCounter++;
            if (loopCounter > 20) {
                return q1;
            }
            velocityHead[0] = vhead;
            return getFlowOverCrumpWeir(q1, reductionType, deq1, crestLevel, crestLevelOriginal,
                    upStreamLevel, downStreamLevel, corFactor, exponeent, velocityHead, losses);

        }

    }

    /**
     * Below a ratio of 0.3 nothing is reduced. Above 0.9465 the factor falls linearly to about
     * 0.17 at a ratio of 1. In between, a power law applies, giving for example about 0.91 at 0.5.
     */
    private static float getCrumpWeirCrestReduction(float x) {
        float crestReductionFactor;
        if (x > 0.9465) {
            crestReductionFactor = (float) ((1.0405 - x) / 0.235);
        } else if (x < 0.3) {
            crestReductionFactor = 1;
        } else {
            crestReductionFactor = (float) (1.04 * Math.pow((float) (0.945 - Math.pow(x, 1.5)), 0.256));
        }
        return crestReductionFactor;
    }

    private static float getCrumpWeirTailFromCrestLevel(float d0, float bt) {
        float d1;
        if (bt > 0.99) {
            d1 = -0.5f;
        } else if (bt < 0.89) {
            d1 = d0 * (float) ((6.03 - bt) / 5.58);
        } else {
            d1 = d0 * (float) Math.pow(0.817 * Math.pow(bt / 1.035, 15.45595054095827), 0.25);
        }
        return d1;
    }

    /**
     * Below 0.75 nothing is reduced. Above 0.921 the factor falls linearly from about 0.89 to 0.45
     * at a ratio of 1. In between, a power law applies.
     */
    private static float getCrumpWeirTailReduction(float x) {
        float tailReductionFactor;
        if (x > 0.921) {
            tailReductionFactor = (float) (6.03 - 5.58 * x);
        } else if (x < 0.75f) {
            tailReductionFactor = 1;
        } else {
            tailReductionFactor = (float) (1.035 * Math.pow((float) (0.817 - Math.pow(x, 4.0)), 0.0647));
        }
        return tailReductionFactor;
    }
}
