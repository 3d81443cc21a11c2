/*
 * Samples a longitudinal profile series along a moving track. For each time step where the track's
 * longitude (X) and latitude (Y) are both present, it finds the nearest profile point. It then
 * writes that point's value, from the profile step closest in time, into the scalar output at the
 * track time. calculate checks series types, the WGS 1984 datum and equal lengths before
 * privateCalculate walks the track. Consecutive track points search only around the previous
 * nearest point, while a run of missing track steps forces a full search again; an optional
 * maximum distance drops far matches.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.InterpolationSerialLongitudinalProfileToTrackComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.ClosestDistanceIndexMapFactory;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSerialLongitudinalProfileToTrackFunction implements Calculation, FunctionComplexTypeConsumer<InterpolationSerialLongitudinalProfileToTrackComplexType>
{
	private static final Logger log = LogManager.getLogger();

	@Input
	TimeSeriesArray inputTrackX = null;
	@Input
	TimeSeriesArray inputTrackY = null;
	@Input
	TimeSeriesArray inputLongitudinalProfile = null;
	@Output
	TimeSeriesArray outputVariable = null;

	/**
	 * Set by calculate from the profile series' geometry and read by the search and distance
	 * methods.
	 */
	private ProfileGeometry profileGeometry = null;
	private int minMissingStepsForRecalibration = 1;
	private double maxDistance = Double.POSITIVE_INFINITY;

	@Override
	public void calculate() throws Exception
	{
		if (!inputTrackX.isScalar() || !inputTrackY.isScalar() || !outputVariable.isScalar())
		{
			log.error("Configuration error in longitudinalProfileToTrack transformation, inputTrackX, inputTrackY and outputVariable should all be scalar time series.");
			return;
		}
		if (inputLongitudinalProfile.getRequiredGeometry() == null || inputLongitudinalProfile.getRequiredGeometry().getType() != GeometryType.PROFILE || !(inputLongitudinalProfile.getRequiredGeometry() instanceof ProfileGeometry))
		{
			log.error("Configuration error in longitudinalProfileToTrack transformation, inputLongitudinalProfile should have valueType longitudinalprofile.");
			return;
		}
		profileGeometry = (ProfileGeometry)inputLongitudinalProfile.getRequiredGeometry();
		if (profileGeometry.getGeoDatum() != GeoDatum.WGS_1984)
		{
			log.error("Input error in longitudinalProfileToTrack transformation, inputLongitudinalProfile should have geoDatum WGS 1984.");
			return;
		}
		// Mismatched lengths or an empty input only produce a log message, and nothing is written.
		if (inputTrackX.size() != inputTrackY.size() || inputTrackY.size() != outputVariable.size())
		{
			log.error("Configuration error in longitudinalProfileToTrack transformation, inputTrackX, inputTrackY and outputVariable should all have the same length (relativeViewPeriod and timeStep).");
		}
		else if (inputTrackX.isEmpty() || inputTrackY.isEmpty() || inputLongitudinalProfile.isEmpty())
		{
			log.warn("At least one of the input time series is completely empty, no new values will be calculated.");
		}
		else
		{
			privateCalculate();
		}
	}

	private void privateCalculate()
	{
		// Starting at -2, with prevClosestIndex at -1, makes the first track point use the full
		// search.
		int prevOutputIndex = -2;
		int prevClosestIndex = -1;
		int nextInputIndex = findFirstNonMissingIndex(0);
		double[] distance = null;
		// Distances are only needed, and only kept here, when a finite maxDistance is configured.
		if (maxDistance != Double.POSITIVE_INFINITY)
		{
			distance = new double[1];
		}
		while (nextInputIndex != -1)
		{
			int closestIndex;
			// Example with minMissingStepsForRecalibration 1: a point directly after the previous
			// one (prev + 1) uses the local search, while skipping one missing step (prev + 2)
			// triggers a full search. With 0, every point gets a full search.
			if (nextInputIndex <= prevOutputIndex + minMissingStepsForRecalibration && prevClosestIndex != -1)
			{
				closestIndex = findClosestProfilePoint(nextInputIndex, prevClosestIndex, distance);
			}
			else
			{
				closestIndex = findClosestProfilePoint(nextInputIndex, distance);
			}
			// A match that is too far away writes nothing but still becomes the starting point of
			// the next local search.
			if (closestIndex != -1 && (distance == null || distance[0] < maxDistance))
			{
				outputClosestValue(nextInputIndex, closestIndex);
			}
			prevOutputIndex = nextInputIndex;
			// If the full search found nothing, this becomes -1 and the next point is searched in
			// full again.
			prevClosestIndex = closestIndex;
			nextInputIndex = findFirstNonMissingIndex(nextInputIndex + 1);
		}
	}

	private void outputClosestValue(int inputIndex, int closestIndex)
	{
		long timestamp = inputTrackX.getTime(inputIndex);
		// The nearest profile time step is used without interpolation in time.
		int nearestTimeIndex = inputLongitudinalProfile.closestIndexOfTime(timestamp);
		float value = getProfileValue(closestIndex, nearestTimeIndex);
		outputVariable.putValue(timestamp, value);
	}

	private float getProfileValue(int closestIndex, int nearestTimeIndex)
	{
		Coverage coverage = inputLongitudinalProfile.getCoverage(nearestTimeIndex);
		if (coverage == null)
		{
			// A missing profile step leaves NaN at the output time.
			return Float.NaN;
		}
		Floats values = coverage.getValues();
		if (values.isInstantCompressionEnabled())
		{
			values.setInstantCompressionEnabled(false);
		}
		return values.getValue(closestIndex);
	}

	private int findClosestProfilePoint(int inputIndex, double[] distance)
	{
		float latitude = (float)inputTrackY.getValue(inputIndex);
		float longitude = (float)inputTrackX.getValue(inputIndex);
		GeoPoint trackPoint = new Wgs1984Point(latitude, longitude);
		// Full search without a distance limit; anything other than exactly one match counts as no
		// match.
		IndexMap indices = ClosestDistanceIndexMapFactory.create(profileGeometry, trackPoint, Double.POSITIVE_INFINITY, GeoDatum.WGS_1984);
		if (indices.size() != 1)
		{
			return -1;
		}
		int closestIndex = indices.getSrcIndex(0);
		if (distance != null)
		{
			distance[0] = calculateDistance(latitude, longitude, closestIndex);
		}
		return closestIndex;
	}

	private int findClosestProfilePoint(int inputIndex, int prevClosestIndex, double[] distance)
	{
		float latitude = (float)inputTrackY.getValue(inputIndex);
		float longitude = (float)inputTrackX.getValue(inputIndex);
		int closestIndex = -1;
		if (distance == null)
		{
			// Without a maximum distance, a local array still lets the comparison run; the
			// caller's reference stays null, so its distance check is skipped.
			distance = new double[1];
		}
		distance[0] = Double.POSITIVE_INFINITY;
		// Only the previous point and its two neighbours along the profile are compared; indices
		// past either end of the profile are skipped.
		for (int index = prevClosestIndex - 1; index <= prevClosestIndex + 1; index++)
		{
			if (index >= 0 && index < profileGeometry.size())
			{
				double d = calculateDistance(latitude, longitude, index);
				if (d < distance[0])
				{
					closestIndex = index;
					distance[0] = d;
				}
			}
		}
		return closestIndex;
	}

	private double calculateDistance(float latitude, float longitude, int closestIndex)
	{
		GeoPoint profilePoint = profileGeometry.getPoint(closestIndex);
		return GeoPointUtils.distanceMeters(latitude, longitude, profilePoint.getLatitude(), profilePoint.getLongitude());
	}

	private int findFirstNonMissingIndex(final int fromIndex)
	{
		for (int index = fromIndex; index < inputTrackX.size(); index++)
		{
			float latitude = (float)inputTrackY.getValue(index);
			float longitude = (float)inputTrackX.getValue(index);
			// Either coordinate being NaN marks the step as missing; -1 is returned when no step
			// from fromIndex on has both.
			if (Double.isNaN(latitude) || Double.isNaN(longitude))
			{
				continue;
			}
			return index;
		}
		return -1;
	}

	@Override
	public void setFunctionComplexType(final InterpolationSerialLongitudinalProfileToTrackComplexType complexType) throws Exception
	{
		// Defaults are 1 step and no distance limit when the values are not configured.
		minMissingStepsForRecalibration = CastorUtils.parseNonNegativeInt(complexType.getMinMissingStepsForRecalibration(), 1, "minMissingStepsForRecalibration", ConfigFile.NONE);
		maxDistance = CastorUtils.parsePositiveDouble(complexType.getMaxDistance(), Double.POSITIVE_INFINITY, "maxDistance", ConfigFile.NONE);
	}

}
