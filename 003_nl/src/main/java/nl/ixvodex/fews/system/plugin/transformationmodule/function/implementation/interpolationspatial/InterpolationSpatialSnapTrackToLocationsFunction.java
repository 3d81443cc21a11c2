/*
 * Snaps a moving track onto a fixed set of output locations. For each reliable value whose time
 * also has reliable x and y, it finds the nearest output location and writes the value to that
 * location's series. Positions farther than the maximum snap distance are dropped. Within the
 * minimum time interval after the last value written to a location, only the closer of the two
 * snaps is kept. setFunctionComplexType must run first to set the datum, distance and interval
 * that calculate uses.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.Arrays;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialSnapTrackToLocationsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class InterpolationSpatialSnapTrackToLocationsFunction implements Calculation, FunctionComplexTypeConsumer, OutputType {

    /**
     * First input is time series x.
     */
    @Input
    TimeSeriesArray x = null;

    /**
     * second input is time series y.
     */
    @Input
    TimeSeriesArray y = null;

    /**
     * Third input is time series value.
     */
    @Input
    TimeSeriesArray value = null;

    /**
     * Output locations time series.
     */
    @Output
    TimeSeriesArray[] outputVariable = null;

    /**
     * Datum in which the x and y input values are given.
     */
    private GeoDatum geoDatum;
    private double maximumSnapDistanceMeters;
    private long minimumTimeStepMillis;

    @Override
    public void calculate() throws Exception {
        FewsTimeSeriesHeaders outputTimeSeriesHeaders = getOutputTimeSeriesHeaders();
        Locations locations = outputTimeSeriesHeaders.getLocations();
        // The index of the closest point is used directly as the index into outputVariable, so
        // each output series needs its own location.
        if (locations.size() != outputVariable.length) {
            throw new Exception("Configuration error, every output time series should have an unique location");
        }

        //pointsGeometry x Y is for the locations
        Geometry pointsGeometry = locations.getPointsGeometry(Long.MAX_VALUE);
        EditableGeoPoint xyPoint = geoDatum.createEditablePoint();
        EditableGeoPoint pointsGeometryPoint = pointsGeometry.getGeoDatum().createEditablePoint();

        // Per output location: the distance and time of the last value written. Long.MIN_VALUE
        // means nothing has been written yet.
        double[] lastSnapDistance = new double[locations.size()];
        long[] lastSnapTime = new long[locations.size()];
        Arrays.fill(lastSnapTime, Long.MIN_VALUE);

        //x y are in the configured geoDatum, value is plain value
        int count = value.size();
        for (int v = 0; v < count; v++) {
            if (TimeSeriesArray.isUnreliable(value.getFlag(v))) continue;

            long timeValue = value.getTime(v);

            // x and y are looked up at the value's exact time; a missing or unreliable coordinate
            // skips the value.
            int xIndex = x.indexOfTime(timeValue);
            if (xIndex == -1 || TimeSeriesArray.isUnreliable(x.getFlag(xIndex))) continue;

            int yIndex = y.indexOfTime(timeValue);
            if (yIndex == -1 || TimeSeriesArray.isUnreliable(y.getFlag(yIndex))) continue;

            xyPoint.setXYZ(x.getValue(xIndex), y.getValue(yIndex), 0.0);
            int closestPointIndex = pointsGeometry.indexOfClosestPoint(xyPoint);

            pointsGeometryPoint.setXYZ(pointsGeometry.getX(closestPointIndex), pointsGeometry.getY(closestPointIndex), 0.0);
            // Distance in meters from the location point to the track point.
            double snapDistance = pointsGeometryPoint.metersTo(xyPoint);
            if (snapDistance > maximumSnapDistanceMeters) continue;

            TimeSeriesArray out = outputVariable[closestPointIndex];
            long lastTime = lastSnapTime[closestPointIndex];
            // Example: with a 10 min interval, snaps to the same location at t=0 (50 m) and t=5
            // min (30 m) remove the t=0 value and store t=5 min. Had the second been 60 m, t=0
            // would stay. The window is measured from the last kept write, so it can chain.
            if (lastTime != Long.MIN_VALUE && timeValue - lastTime < minimumTimeStepMillis) {
                // On equal distance the newer value wins.
                if (snapDistance > lastSnapDistance[closestPointIndex]) {
                    continue; //keep last value
                } else {
                    out.remove(out.indexOfTime(lastTime));
                }
            }
            out.put(timeValue, value.getValue(v));
            lastSnapTime[closestPointIndex] = timeValue;
            lastSnapDistance[closestPointIndex] = snapDistance;
        }
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        InterpolationSpatialSnapTrackToLocationsComplexType complexType = (InterpolationSpatialSnapTrackToLocationsComplexType) functionComplexType;
        this.geoDatum = GeoDatum.get(complexType.getGeoDatum());
        this.maximumSnapDistanceMeters = CastorUtils.parseDouble(complexType.getMaximumSnapDistance(), 0.0, "maximumSnapDistance", ConfigFile.NONE);
        // Minimum interval as a time span in milliseconds, compared with differences of value
        // times.
        this.minimumTimeStepMillis = CastorUtils.createTimeSpanFromCastor(complexType.getMinimumTimeInterval(), ConfigFile.NONE);
    }

    private FewsTimeSeriesHeaders getOutputTimeSeriesHeaders() {
        // Collects the output headers so their locations can be counted against outputVariable and
        // turned into a points geometry.
        FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[outputVariable.length];
        for (int i = 0; i < outputVariable.length; i++) {
            headers[i] = (FewsTimeSeriesHeader) outputVariable[i].getHeader();
        }
        return new FewsTimeSeriesHeaders(headers);
    }

    @Override
    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATION_SET;
    }

}
