/*
 * Rotates paired u/v grid components, given along the axes of a rotated-pole grid, onto WGS 1984
 * east and north axes. calculate checks time steps and grids, takes one shared geometry from
 * getGeometry, derives one rotation angle per grid cell through calculateAngles and
 * calculateAngle, and caches each angle's sine and cosine. It then walks the output times, reads
 * the u and v coverages for each step, rotates every cell by its angle and writes both outputs.
 * Missing or unreliable input at a step gives missing output for that step.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.rotation;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.RotatedPolePointFactory;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RotationUVVectorsFromRotatedPoleToWgs1984Function implements Calculation {

    private static final Logger log = LogManager.getLogger();

    /**
     * Factor from degrees to radians, e.g. 90 degrees times this gives pi/2.
     */
    private static final double RADIANS_PER_DEGREE = Math.PI / 180;

    @Input
    TimeSeriesArray inputU = null;
    @Input
    TimeSeriesArray inputV = null;
    @Output
    TimeSeriesArray outputU = null;
    @Output
    TimeSeriesArray outputV = null;

    @Override
    public void calculate() throws Exception {
        final TimeSeriesArray[] timeSeriesArrays = {inputU, inputV, outputU, outputV};
        TransformationModuleUtils.validateTimeSteps(timeSeriesArrays);
        TransformationModuleUtils.validateGrids(timeSeriesArrays);

        // Null means an input has no geometry, the two geometries differ, or the datum is not
        // rotated pole; the method then returns without writing any output.
        final Geometry geometry = getGeometry();
        if (geometry == null)
            return;
        final int count = geometry.size();
        final double[] angles = calculateAngles(geometry);

        // Angles depend only on cell position, so their sine and cosine are computed once here and
        // reused for every time step.
        final double[] sinAngles = new double[count];
        final double[] cosAngles = new double[count];
        for (int i = 0; i < count; i++) {
            sinAngles[i] = Math.sin(angles[i]);
            cosAngles[i] = Math.cos(angles[i]);
        }

        final long[] times = createOutputTimes();
        // The loop index i selects both the output time and the input coverages at that same
        // position.
        for (int i = 0; i < times.length; i++) {
            final long time = times[i];

            final Coverage coverageU = inputU.getCoverage(i);
            final Coverage coverageV = inputV.getCoverage(i);

            // Missing values encountered
            if (coverageU == null || coverageV == null || inputU.isValueUnreliable(i) || inputV.isValueUnreliable(i)) {
                outputU.putMissingValue(time);
                outputV.putMissingValue(time);
                continue;
            }

            // The angles were computed from the first geometry, so a step with a different grid
            // would get the wrong angles and is rejected with an exception.
            if (!geometry.equals(coverageU.getGeometry()))
                throw new Exception("Geometry for variable inputU must be the same for all timeSteps.");
            if (!geometry.equals(coverageV.getGeometry()))
                throw new Exception("Geometry for variable inputV must be the same for all timeSteps.");

            final float[] u = new float[count];
            coverageU.read(u);
            final float[] v = new float[count];
            coverageV.read(v);

            final float[] uwgs1984 = new float[count];
            final float[] vwgs1984 = new float[count];
            for (int j = 0; j < count; j++) {
                final float uj = u[j];
                final float vj = v[j];
                final double sinAngle = sinAngles[j];
                final double cosAngle = cosAngles[j];
                // Rotates each vector by its cell angle: with angle 0 the values pass through
                // unchanged, and with angle pi/2 u becomes v and v becomes minus u.
                uwgs1984[j] = (float)(uj * cosAngle + vj * sinAngle);
                vwgs1984[j] = (float)(vj * cosAngle - uj * sinAngle);
            }
            outputU.putValue(time, uwgs1984);
            outputV.putValue(time, vwgs1984);
        }
    }

    /**
     * Regular output steps use the output's own times; otherwise every time present in inputU is
     * used.
     */
    private long[] createOutputTimes() {
        return outputU.getTimeStep().isRegular()
                ? outputU.toTimesArray()
                : new TimeSeriesArrays(inputU).toAllTimesArray(); // TODO: for irregular timeseries it might be more efficient to create mapping from irregular inputU times to irregular outputU times
    }

    /**
     * Checks run in order: inputU has a geometry, inputV has one, both are equal, and the datum
     * uses a rotated-pole point factory; the first failure logs and returns null.
     */
    private Geometry getGeometry() {
        final Geometry geometryU = inputU.getFirstGeometryDefinition();
        if (geometryU == null) {
            if (log.isInfoEnabled())
                log.info("Only missing input values for variable inputU. Output will be missing.");
            return null;
        }

        final Geometry geometryV = inputV.getFirstGeometryDefinition();
        if (geometryV == null) {
            if (log.isInfoEnabled())
                log.info("Only missing input values for variable inputV. Output will be missing.");
            return null;
        }
        if (!geometryV.equals(geometryU)) {
            log.error("Invalid configuration: Geometry for variable inputU " + geometryU + " does not equal geometry for variable inputV " + geometryV + ". Please adjust configuration.");
            return null;
        }

        final Geometry geometry = geometryU;
        if (!(geometry.getGeoDatum().getGeoPointFactory() instanceof RotatedPolePointFactory)) {
            log.error("Invalid configuration: this transformation only supports grids with geoDatum of type Rotated Pole. Please adjust configuration.");
            return null;
        }
        return geometry;
    }

    /**
     * Calculates angle between WGS1984 N direction and rotated pole Y for all given locations. <br/>
     *
     * Angles are measured counter clockwise.
     *
     * @param geometry with locations for which conversion must be calculated
     * @return calculated angles in radians.
     */
    private double[] calculateAngles(Geometry geometry) {
        // One editable point from the grid's point factory serves every cell; calculateAngle
        // overwrites its coordinates on each call.
        final EditableGeoPoint wgsPoint = (EditableGeoPoint) geometry.getGeoDatum().getGeoPointFactory().get();
        final double[] angles = new double[geometry.size()];
        for (int i = 0; i < geometry.size(); i++)
            angles[i] = calculateAngle(geometry.getX(i), geometry.getY(i), geometry.getZ(i), wgsPoint);
        return angles;
    }

    private double calculateAngle(final double x, final double y, final double z,
                                  final EditableGeoPoint wgsPoint) {
        final double rotXDeg = x;
        // Convert rotated point to WGS1984: Longitude Phi, Latitude Theta
        wgsPoint.setXYZ(rotXDeg, y, z);
        final double phiDeg = wgsPoint.getLongitude();

        // Get longitude of rotated x+90
        wgsPoint.setXYZ(rotXDeg + 90.0, 0.0, 0.0);
        final double phiXplus90Deg = wgsPoint.getLongitude();

        final double phiXplus90Rad = RADIANS_PER_DEGREE * phiXplus90Deg;
        final double thetaRad = RADIANS_PER_DEGREE * wgsPoint.getLatitude();
        // ax and ay are the horizontal direction of the second point; their dot product with the
        // east direction at phiDeg (phi plus 90) gives the angle through acos, in the range 0 to
        // pi.
        final double ax = Math.cos(phiXplus90Rad) * Math.cos(thetaRad);
        final double ay = Math.sin(phiXplus90Rad) * Math.cos(thetaRad);
        final double phiRad = RADIANS_PER_DEGREE * (phiDeg + 90.0);
        double angle = Math.acos(ax * Math.cos(phiRad) + ay * Math.sin(phiRad)); // dot product of e1p with eg of WGS1984
        // acos gives no sign, so the angle is negated when the second point lies north of the WGS
        // 1984 equator.
        final double theta = wgsPoint.getLatitude();
        if (theta > 0)
            angle = -angle;
        return angle;
    }

}
