/*
 * Builds contingency-table counts and skill scores from ThresholdPair arrays, all computed once
 * inside the constructor. Pairs in the first array are sorted into hits (forecast and observed
 * both present), misses (forecast only) and no-forecast (observed only). From those counts come
 * POD, FAR and CSI, the mean crossing-time bias over hits, and the mean lead time over distinct
 * forecast events. The second array yields forecast and no-forecast counts and their ratio CR. A
 * value that was never computed stays NaN.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.HashMap;

public class SkillScoreIndicators
{
    /**
     * The counts are held as floats so the ratios below use floating-point division; NaN marks a
     * value that was not computed.
     */
    private float hits = Float.NaN;
    private float misses = Float.NaN;
    private float noForecast = Float.NaN;
    private float forecasts = Float.NaN;
    private float noForecastCr = Float.NaN;

    private float pod = Float.NaN;
    private float far = Float.NaN;
    private float csi = Float.NaN;
    private float cr = Float.NaN;
    private float ffot = Float.NaN;
    private float bias = Float.NaN;

    public SkillScoreIndicators(ThresholdPair[] joinList, ThresholdPair[] joinListCr)
    {

        // If the first array is empty, every value from the first table keeps its NaN. The CR
        // array is processed regardless of its length.
        if (joinList.length > 0)
        {
            computeIndicators(joinList);
        }
        computeCR(joinListCr);
    }

    private void computeCR(ThresholdPair[] joinList)
    {
        float forecastCount = 0;
        float noForecastCount = 0;

        // This pass only separates pairs that have a forecast from pairs that have none; whether a
        // pair has an observation is ignored here.
        for (int i = 0; i < joinList.length; i++)
        {
            ThresholdPair thresholdPair = joinList[i];
            if (thresholdPair.getForecast() == null)
                noForecastCount++;
            else
                forecastCount++;

        }
        forecasts = forecastCount;
        noForecastCr = noForecastCount;

        float cumulatedForecastCount = noForecastCount + forecastCount;
        // With no pairs, cr stays NaN. For example, 3 pairs with a forecast and 1 without give cr
        // = 3 / 4 = 0.75.
        if (cumulatedForecastCount > 0)
        {
            cr = forecastCount / cumulatedForecastCount;
        }
    }

    private void computeIndicators(ThresholdPair[] joinList)
    {
        float hitsCount = 0;
        float missesCount = 0;
        float noForecastCount = 0;
        float biasSum = 0;
        float ffoTSum = 0;

        // sum of forecast t0s is used to compute ffot, but only for forecast events that were dispatched.
        // therefore each encountered is only added when it is not yet in the map
        HashMap<ThresholdSkillScoreEvent, Boolean> forecastEventsSum = new HashMap<ThresholdSkillScoreEvent, Boolean>();

        for (int i = 0; i < joinList.length; i++)
        {
            ThresholdPair thresholdPair = joinList[i];
            // The checks run in order: no forecast means no-forecast; a forecast without an
            // observation means a miss, unless the pair is flagged out of criteria, in which case
            // it is counted in no category; otherwise the pair is a hit.
            if (thresholdPair.getForecast() == null)
                noForecastCount++;
            else if (thresholdPair.getObserved() == null)
            {
                if (!thresholdPair.isForecastT0OutOfCriteria())
                {
                    missesCount++;
                }
            }
            else
            {
                hitsCount++;
                // bias is computed for hits only
                float forecastCrossingTime = thresholdPair.getObserved().getEventTime() - thresholdPair.getForecast().getEventTime();
                biasSum = biasSum + forecastCrossingTime;
                ThresholdSkillScoreEvent forecastEvent = thresholdPair.getForecast();

                if (forecastEventsSum.get(forecastEvent) == null)
                {
                    // Lead time is the forecast event time minus the time zero of its task run.
                    float forecastLeadTime = forecastEvent.getEventTime() - forecastEvent.getTaskRunTimeZero();
                    ffoTSum = ffoTSum + forecastLeadTime;
                    forecastEventsSum.put(forecastEvent, true);
                }
            }

        }
        hits = hitsCount;
        misses = missesCount;
        noForecast = noForecastCount;

        // calculate contingency table
        pod = hitsCount / (hitsCount + noForecastCount);
        far = missesCount / (hitsCount + missesCount);
        csi = hitsCount / (hitsCount + missesCount + noForecastCount);

        if (hitsCount > 0)
            bias = biasSum / hitsCount;

        // With no hits the map is empty, so this is 0f/0, which gives NaN.
        ffot = ffoTSum / forecastEventsSum.size();

    }

    public float getPod()
    {
        return pod;
    }

    public float getFar()
    {
        return far;
    }

    public float getCsi()
    {
        return csi;
    }

    public float getCr()
    {
        return cr;
    }

    public float getFfot()
    {
        return ffot;
    }

    public float getBias()
    {
        return bias;
    }

    /**
     * getA to getF return the counts truncated to int. A count that was never computed is NaN, and
     * Java casts NaN to 0.
     */
    public int getA()
    {
        return (int) hits;
    }

    public int getB()
    {
        return (int) misses;
    }

    public int getC()
    {
        return (int) noForecast;
    }

    public int getE()
    {
        return (int) forecasts;
    }

    public int getF()
    {
        return (int) noForecastCr;
    }


}
