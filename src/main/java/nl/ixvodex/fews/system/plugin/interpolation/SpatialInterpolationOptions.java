/*
 * Turns a parsed spatial interpolation configuration into what
 * SpatialInterpolationFortranDll.interpolate takes: a 22-entry float option array, distance
 * parameters, debug settings and a coordinate file. createFromCastor runs the private constructor,
 * which loads these once in a fixed order. Invalid combinations throw InterpolationException.
 * Readable lines describing the chosen settings collect in a list that getMessages returns. Later,
 * loadBasinData and setGeoDatum can change grid size and coordinate system in the same array that
 * getInterpolationOptions hands out.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.DebugComplexType;
import nl.ixvodex.fews.castor.DistanceGeographicComplexType;
import nl.ixvodex.fews.castor.SpatialInterpolationComplexType;
import nl.ixvodex.fews.castor.VariogramComplexType;
import nl.ixvodex.fews.castor.types.InterpolationEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType;
import nl.ixvodex.fews.castor.types.ValuesEnumStringType;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.log4j.Logger;

public class SpatialInterpolationOptions {

    private final static Logger log = Logger.getLogger(SpatialInterpolationOptions.class);

    private final SpatialInterpolationComplexType castor;
    private float[] interpolationOptions;
    private float[] distanceParameters;
    private int debugLevel;
    private String debugFile;
    private String coordFile;
    /**
     * Collects the description lines added in loadInterpolationOptions; getMessages copies them
     * into an array.
     */
    private ArrayList stringBuffer;

    public static SpatialInterpolationOptions createFromCastor(SpatialInterpolationComplexType castor) throws InterpolationException {
        // A null config is rejected with IllegalArgumentException. Invalid content inside it
        // raises InterpolationException from the constructor instead.
        if (castor == null)
            throw new IllegalArgumentException("Argument 'castor' missing");
        return new SpatialInterpolationOptions(castor);
    }

    private SpatialInterpolationOptions(SpatialInterpolationComplexType castor) throws InterpolationException {
        // Defaults kept when the config has no debug element: level 0 and file Interpolation.dbg.
        this.debugFile = "Interpolation.dbg";

        this.castor = castor;
        debugLevel = 0;
        stringBuffer = new ArrayList();

        // loadInterpolationOptions is the only step that can throw, so a bad configuration stops
        // construction before anything else is read.
        loadInterpolationOptions();
        loadDistanceParameters();
        loadDebugInfo();
        loadCoordinateFile();
    }

    /**
     * Returns the field itself, so later changes by loadBasinData or setGeoDatum are visible
     * through it.
     */
    public float[] getInterpolationOptions() {
        return interpolationOptions;
    }

    public float getInterpolationOption(int index) {
        // An index past the end gives NaN instead of throwing; a negative index still throws.
        if (index < interpolationOptions.length) {
            return interpolationOptions[index];
        }

        return Float.NaN;
    }

    public int getInterpolationType() {
        // Slot 4 holds the method code set in loadInterpolationOptions, e.g. 6 for kriging or 10
        // for inverse distance.
        return ((int) getInterpolationOption(4));
    }

    public boolean isWGS84Required() {
        // Codes 6, 7 and 9 (the kriging and bi-linear variants) give true; the int is widened to
        // float for the comparison.
        final float option = getInterpolationType();
        return (option == 6.0f || option == 7.0f || option == 9.0f);
    }

    public String getInterpolationTypeName() {
        // Names follow the codes written in loadInterpolationOptions; 20 and 21 share one name.
        switch ((int) getInterpolationOption(4)) {
            case 6:
                return "Kriging";

            case 7:
                return "Linear Regression and kriging";

            case 9:
                return "Linear Regression and Bi-Linear";

            case 10:
                return "Inverse distance";

            case 11:
                return "Renka and Cline Thiessen Triangulation";

            case 20:
            case 21:
                return "Grid Cell Average";


            default:
                return "unknown ";
        }
    }

    public float[] getDistanceParameters() {
        return distanceParameters;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public String getCoordFile() {
        return coordFile;
    }

    private void loadCoordinateFile() {
        // May be null; interpolate replaces null with an empty string unless option 4 is 20.
        coordFile = castor.getCoordinateFile();
    }

    private void loadDebugInfo() {

        DebugComplexType debug = castor.getDebug();
        // When a debug element exists it replaces both defaults. If its file is null, interpolate
        // later forces level 1 and Interpolation.dbg.
        if (debug != null) {
            debugLevel = debug.getLevel();
            debugFile = debug.getFile();
        }

    } // loadDebugInfo()

    public String[] getMessages() {
        // Builds a new array on each call, in the order the lines were added.
        return (String[]) stringBuffer.toArray(new String[stringBuffer.size()]);
    }

    private void loadDistanceParameters() {
        // The local variable shadows the field, so the field is written through this.
        DistanceGeographicComplexType distanceParameters = castor.getDistanceParameters();

        // All four G values are copied into slots 0 to 3. Without a distance element the default
        // {1, 1, 0, 0} is used.
        if (distanceParameters != null) {
            this.distanceParameters = new float[4];
            this.distanceParameters[0] = distanceParameters.getG1();
            this.distanceParameters[1] = distanceParameters.getG2();
            this.distanceParameters[2] = distanceParameters.getG3();
            this.distanceParameters[3] = distanceParameters.getG4();
        } else
            this.distanceParameters = new float[]{1, 1, 0, 0};

    } // loadDistanceParameters()

    private void loadInterpolationOptions() throws InterpolationException {
        String msg = "", msgVariogram1 = "", msgVariogram2 = "";

        // Slots not set below stay 0: slot 13 unless inverse distance, slot 17 unless Renka and
        // Cline, and slots 20 and 21 until loadBasinData.
        interpolationOptions = new float[22];

        /**
         * 0, number of timesteps for batch or steady state type
         * 1, first timestep number for batch or steady state type
         * 2, timestep increment for batch or steady state type
         * 3, Type of Interpolation
         * 1-Series Filling
         * 2-Series Generation
         * 4, Interpolation option
         * 6 - Kriging
         * 7 - Linear Regression above elevation and Kriging below elevation
         * 9 - Bi-linear
         * 10 - Inverse Distance
         * 11 - Renka and Cline
         * 20 - Grid Cell Averaging Using Coordinate File
         * 21 - Grid Cell Averaging
         * 5, Value type
         * 6,  Variogram type
         * 1 Spherical
         * 2 Exponential
         * 3 Gaussian
         * 4 Power
         * 5 Linear
         * 7, Nugget
         * 8, Sill OR Slope
         * 9, Range
         * 10, Regression elevation
         * 11, Number of stations to be considered for interpolation
         * 12, Minimum Value (-999.99 for none)
         * 13, Inverse distance power
         * 14, Coordinate System
         * 1 for WGS84
         * 2 for Projected Cartesian in m
         * 15, Search Criteria
         * 1 nearest distance
         * 2 nearest per quadrant
         * 16, Search Radius
         * 17, Number of points for Thiessen Triangulation (Renka and Cline)
         * 18, Extrapolation option
         * 19, Coordinate scaling factor
         * 20, Number of rows
         * 21, Number of columns
         */


        interpolationOptions[0] = 1;
        // Slots 0 to 2 (timestep count, first timestep and increment) are fixed at 1.
        interpolationOptions[1] = 1;
        interpolationOptions[2] = 1;

        InterpolationEnumStringType interpolationType = castor.getInterpolationType();
        // Type 0 becomes code 1 (series filling) and type 1 becomes code 2 (series generation);
        // any other type aborts.
        switch (interpolationType.getType()) {
            case 0:
                interpolationOptions[3] = 1;
                msg = "series filling";
                break;

            case 1:
                interpolationOptions[3] = 2;
                msg = "series generation";
                break;

            default:
                throw new InterpolationException("Unknown type on interpolation: " + interpolationType);
        }
        stringBuffer.add(" Type of Interpolation : " + msg);

        // for default, having zero
        interpolationOptions[6] = 0;
        // nugget etc. used only for Kriging
        interpolationOptions[7] = 0;
        interpolationOptions[8] = 0;
        interpolationOptions[9] = 0;

        SpatialInterpolationOptionEnumStringType interpolationOption = castor.getInterpolationOption();

        //ValuesEnumStringType defaults to value 0 (Actual values)
        ValuesEnumStringType valueOption = castor.getValueOption();
        // A missing value option or type 0 gives value code 1, and type 1 gives code 2. Any other
        // type leaves slot 5 at 0 unless the kriging branch below sets it.
        if (valueOption == null || valueOption.getType() == 0) {
            interpolationOptions[5] = 1;
        } else if (valueOption.getType() == 1) {
            interpolationOptions[5] = 2;
        }


        // Read before the option switch because the regression-and-kriging message quotes it. The
        // default -999.99 equals MISSING_VALUE.
        interpolationOptions[10] = (castor.hasRegressionElevation()) ? castor.getRegressionElevation() : -999.99f;

        if (log.isDebugEnabled())
            log.debug("elevation above which Regression is required : " + interpolationOptions[10]);

        // Maps the configured option to the native method code: 0 gives 6 or 7, 1 gives 9, 2 gives
        // 20, 3 gives 21, 4 gives 10 and 9 gives 11. Every other option throws.
        switch (interpolationOption.getType()) {
            case 0:
                interpolationOptions[4] = 6;
                if (valueOption == null || valueOption.getType() == 0) {
                    msg = "kriging";
                } else if (valueOption.getType() == 1) {
                    msg = "linear regression and kriging";
                } else if (valueOption.getType() == 2) {
                    // Value type 2 switches to code 7 and sets slot 5 to 1, which the value switch
                    // above had left at 0.
                    interpolationOptions[4] = 7;
                    interpolationOptions[5] = 1;  // only actual value support as of now
                    msg = "linear regression above elevation and kriging below elevation " + interpolationOptions[10];
                }

                // Every kriging variant needs a variogram; without one, construction fails.
                if (castor.getVariogram() != null) {
                    VariogramComplexType variogram = castor.getVariogram();

                    // The variogram type is matched with equals against these lowercase names, so
                    // gaussian at index 2 becomes code 3. A name not in the list gives -1 and
                    // throws.
                    switch (java.util.Arrays.asList("spherical", "exponential", "gaussian", "power", "linear").indexOf(variogram.getType())) {
                        case 0:
                            interpolationOptions[6] = 1;
                            msgVariogram1 = "spherical";
                            break;

                        case 1:
                            interpolationOptions[6] = 2;
                            msgVariogram1 = "exponential";
                            break;

                        case 2:
                            interpolationOptions[6] = 3;
                            msgVariogram1 = "gaussian";
                            break;

                        case 3:
                            interpolationOptions[6] = 4;
                            msgVariogram1 = "power";
                            break;

                        case 4:
                            interpolationOptions[6] = 5;

                            // A linear variogram needs a slope, stored in slot 8; no sill is read
                            // for it.
                            if (variogram.getVariogramComplexTypeChoice().hasSlope()) {
                                interpolationOptions[8] = variogram.getVariogramComplexTypeChoice().getSlope();
                                msgVariogram1 = "linear";
                                msgVariogram2 = "Slope ";
                            } else
                                throw new InterpolationException("For Variogram type Linear, Slope has to be defined.");
                            break;

                        default:
                            throw new InterpolationException("Unknown variogram type: " + variogram.getType());
                    }

                    // Codes 1 to 4 all need a sill, also stored in slot 8, so slot 8 holds a sill
                    // or a slope depending on the type.
                    if (interpolationOptions[6] < 5) {
                        if (variogram.getVariogramComplexTypeChoice().hasSill()) {
                            interpolationOptions[8] = variogram.getVariogramComplexTypeChoice().getSill();
                            msgVariogram2 = "Sill ";
                        } else
                            throw new InterpolationException("ForVariogram type other than Linear, Sill has to be defined.");
                    }

                    // Nugget and range are read for every variogram type.
                    interpolationOptions[7] = variogram.getNugget();
                    interpolationOptions[9] = variogram.getRange();

                } else {
                    throw new InterpolationException("Variogram is to be defined when using Kriging type Interpolation.");
                }

                break;

            case 1:
                interpolationOptions[4] = 9;
                if (valueOption == null || valueOption.getType() == 0) {
                    msg = "bi-linear";
                } else if (valueOption.getType() == 1) {
                    msg = "linear regression and bi-linear";
                }

                break;

            case 2:
                interpolationOptions[4] = 20;
                msg = "grid cell averaging (Using Coordinate File)";

                break;

            case 3:
                interpolationOptions[4] = 21;
                msg = "grid cell averaging";

                break;

            case 4:
                interpolationOptions[4] = 10;

                // Without a configured power, slot 13 gets 0.
                float power = 0;
                if (castor.hasInversDistancePower()) {
                    power = castor.getInversDistancePower();
                }

                interpolationOptions[13] = power;
                msg = "inverse distance with power of " + interpolationOptions[13];

                break;

            case 9:
                interpolationOptions[4] = 11;
                // Triangulation is fixed at 2 points in slot 17.
                interpolationOptions[17] = 2;
                msg = "renka and cline thiessen triangulation";

                break;

            default:
                throw new InterpolationException("Unknown interpolation option: " + interpolationOption.getType());

        }
        stringBuffer.add(" Interpolation Option : " + msg);

        // Variogram lines are added only for the kriging option.
        if (interpolationOption.getType() == 0) {
            stringBuffer.add(" Type of Variogram : " + msgVariogram1);
            stringBuffer.add("            Nugget : " + interpolationOptions[7]);
            stringBuffer.add("             " + msgVariogram2 + " : " + interpolationOptions[8]);
            stringBuffer.add("             Range : " + interpolationOptions[9]);
        }

        // Defaults to 8 stations; interpolate also uses this value to size its per-point station
        // buffer.
        interpolationOptions[11] = 8;           /* default nubmer of support stations */
        if (castor.hasNumberOfStations()) {
            interpolationOptions[11] = castor.getNumberOfStations();
        }
        stringBuffer.add(" Number of support stations : " + interpolationOptions[11]);

        interpolationOptions[12] = (castor.hasMinimumValue()) ? castor.getMinimumValue() : -999.99f;
        stringBuffer.add(" Minimum value : " + interpolationOptions[12]);

        // Defaults to 2 (projected in metres). Any other value is described as geographical, and
        // setGeoDatum may overwrite this slot later.
        interpolationOptions[14] = 2.0f; // default to cartisian
        if (castor.hasCoordinateSytem()) {
            interpolationOptions[14] = castor.getCoordinateSytem();
        }
        stringBuffer.add(" Coordinate System : " + ((interpolationOptions[14] == 2.0f) ? "projected in m" : "geographical"));

        // search criteria
        interpolationOptions[15] = 1.0f;
        if (castor.hasSearchCriteria()) {
            interpolationOptions[15] = castor.getSearchCriteria();
        }
        // Values outside the range above 0 up to 2 fall back to 1, e.g. 0 or 3 becomes 1. A
        // fractional 1.5 passes and is described as nearest per quadrant.
        if (interpolationOptions[15] <= 0.0f || interpolationOptions[15] > 2.0f) {
            interpolationOptions[15] = 1.0f;
        }
        stringBuffer.add(" Search Criteria  : " + ((interpolationOptions[15] == 1.0f) ? "nearest distance " : "nearest per quadrant"));

        // search radius, default 10^8
        interpolationOptions[16] = 1.0E8f;
        if (castor.hasSearchRadius()) {
            interpolationOptions[16] = castor.getSearchRadius();
        }
        stringBuffer.add(" Search Raduis  :" + interpolationOptions[16]);

        // Extrapolation Option
        SpatialExtrapolationOptionEnumStringType extrapolationOption = castor.getExtrapolationOption();
        // With assertions off, a null option matches none of the constants below, so slot 18 stays
        // 0.
        assert extrapolationOption != null;
        // Constants are compared by reference; VALUE_0 to VALUE_2 become codes 1 to 3.
        if (extrapolationOption == SpatialExtrapolationOptionEnumStringType.VALUE_0) {
            interpolationOptions[18] = 1;
        } else if (extrapolationOption == SpatialExtrapolationOptionEnumStringType.VALUE_1) {
            interpolationOptions[18] = 2;
        } else if (extrapolationOption == SpatialExtrapolationOptionEnumStringType.VALUE_2) {
            interpolationOptions[18] = 3;
        }
        stringBuffer.add(" extrapolation option :" + castor.getExtrapolationOption() + " (" + interpolationOptions[18] + ")");

        // Coordinate scaling factor
        interpolationOptions[19] = castor.getCoordinateScalingFactor();
        stringBuffer.add(" Coordinate scaling factor  :" + interpolationOptions[19]);
    }

    /**
     * Only code 21 (grid cell averaging without a coordinate file) takes the grid size. Rows go to
     * slot 20 and columns to slot 21, though the parameters are ordered columns first.
     */
    public void loadBasinData(int nrCols, int nrRows) throws InterpolationException {
        if (interpolationOptions[4] == 21.0f) {
            interpolationOptions[20] = nrRows;
            interpolationOptions[21] = nrCols;
        }

    }

    public void setGeoDatum(GeoDatum geoDatum) {
        // WGS 1984 gives 1. Any other datum, including null, gives 2 and replaces the configured
        // coordinate system.
        interpolationOptions[14] = geoDatum == GeoDatum.WGS_1984 ? 1.0f : 2.0f;
    }
}
