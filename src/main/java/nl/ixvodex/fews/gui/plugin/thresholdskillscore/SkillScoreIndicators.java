/*
 * From one array of pairs it counts matches (a), forecast-only pairs (b) and observed-only pairs
 * (c), and derives POD, FAR, CSI, the mean timing bias and the mean forecast lead time. From a
 * second array it counts pairs with a forecast (e) and without one (f) to derive CR. Every value
 * starts as NaN and stays NaN when its inputs are absent.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.HashMap;

/**
 * Computes skill score indicators POD, FAR, CSI and CR.
 */
public class SkillScoreIndicators
{
	private float matchCount = Float.NaN;//a
	private float forecastOnlyCount = Float.NaN;//b
	private float observedOnlyCount = Float.NaN;//c
	private float forecastIsCount = Float.NaN;//e
	private float forecastIsNotCount = Float.NaN;//f

	private float pod = Float.NaN;
	private float far = Float.NaN;
	private float csi= Float.NaN;
	private float cr = Float.NaN;
	private float ffot = Float.NaN;
	private float bias = Float.NaN;

	public SkillScoreIndicators(ThresholdPair[] thresholdPair
			, ThresholdPair[] forecastAvailableThresholdPair)
	{
		// An empty first array skips all its indicators, so they stay NaN. The int getters then
		// return 0, because a NaN cast to int is 0.
		if (thresholdPair.length > 0) computeIndicators(thresholdPair);
		computeCR(forecastAvailableThresholdPair);
	}

	/**
	 * CR is e divided by (e + f); for example, 3 pairs with a forecast and 1 without give 0.75.
	 * With an empty array it stays NaN.
	 */
	private void computeCR(ThresholdPair[] thresholdPair)
	{
		float numForecastIs = 0;
		float numForecastIsNot = 0;

		for (int i=0; i < thresholdPair.length; i++)
		{
			ThresholdPair pair = thresholdPair[i];

			if (pair.getForecast() == null)
			{
				numForecastIsNot += 1;
			}
			else
			{
				numForecastIs += 1;
			}
		}
		forecastIsCount = numForecastIs;
		forecastIsNotCount = numForecastIsNot;
		float divider = numForecastIsNot + numForecastIs;
		if (divider > 0)
			cr = numForecastIs / divider;
	}

	private void computeIndicators(ThresholdPair[] thresholdPair)
	{
		float numMatch = 0;
		float numForThr = 0;
		float numObsThr = 0;

		float sumEventTimeDifference = 0;
		float sumT0Diff = 0;
		HashMap t0DifferencesList = new HashMap();
		for (int i=0; i < thresholdPair.length; i++)
		{
			ThresholdPair pair=thresholdPair[i];
			// Pairs are classified in this order: no forecast means observed-only; otherwise no
			// observed means forecast-only, counted only when the forecast's T0 was within
			// criteria; otherwise the pair is a match.
			if (pair.getForecast() == null)
			{
				numObsThr++;
			}
			else if (pair.getObserved() == null)
			{
				//dispatch threshold
				if(!pair.isForecastT0OutOfCriteria())
					numForThr += 1;
			}
			else
			{
				//match threshold
				numMatch += 1;
				long diff = pair.getObserved().getEventTime() - pair.getForecast().getEventTime();
				sumEventTimeDifference+=diff;

				ThresholdSkillScoreEvent forEvent=pair.getForecast();
				// A forecast event matched by several observed events adds its lead time only
				// once, because the map is keyed by the event.
				Object previous = t0DifferencesList.get(forEvent);
				if(previous==null)
				{
					sumT0Diff+=(forEvent.getEventTime()-forEvent.getTaskRunTimeZero());
					t0DifferencesList.put(forEvent, Boolean.TRUE);
				}
			}
		}
		matchCount = numMatch;
		forecastOnlyCount = numForThr;
		observedOnlyCount = numObsThr;
		// For example, a=6, b=2, c=3 gives POD 6/9 ≈ 0.67, FAR 2/8 = 0.25 and CSI 6/11 ≈ 0.55. A
		// zero denominator yields NaN in float arithmetic.
		pod = numMatch / (numMatch + numObsThr);
		far = numForThr / (numMatch+numForThr);
		csi = numMatch / (numMatch+numForThr+numObsThr);
		if(numMatch>0)
			bias = sumEventTimeDifference / numMatch;
		// With no matches the map is empty and 0/0 gives NaN.
		ffot = sumT0Diff/t0DifferencesList.size();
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

	//match count a
	public int getA()
	{
		return (int) matchCount;
	}

	//dispatch threshold forecast
	public int getB()
	{
		return (int)forecastOnlyCount;
	}
	//dispatch threshold observed
	public int getC()
	{
		return (int) observedOnlyCount;
	}

	public int getE()
	{
		return (int) forecastIsCount;
	}

	public int getF()
	{
		return (int) forecastIsNotCount;
	}

}
