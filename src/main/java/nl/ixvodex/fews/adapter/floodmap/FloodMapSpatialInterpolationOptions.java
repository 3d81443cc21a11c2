/*
 * Translates a parsed spatial interpolation configuration into a 22-slot float option array, a
 * four-slot distance parameter array, debug settings and a coordinate file name, all read once
 * during construction. The static factory rejects a null configuration, then the constructor runs
 * the loaders in order. loadInterpolationOptions fills most array slots and appends readable lines
 * to an internal message list, which getMessages returns. After construction, callers can still
 * overwrite slot 14 through setGeoDatum and slots 20 and 21 through loadBasinData. The getters
 * hand out the live arrays, not copies, so changes made by a caller are seen here.
 */
package nl.ixvodex.fews.adapter.floodmap;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FloodMapSpatialInterpolationOptions {
    private static final Logger log = LogManager.getLogger();

    /**
     * Parsed configuration that every loader reads; only the private loaders use it, so it matters
     * only during construction.
     */
    private final SpatialInterpolationComplexType castor;

    /**
     * Option array indexed by position; slot 4 holds the numeric interpolation type code that the
     * type getters and loadBasinData read.
     */
    private float[] interpolationOptions;

    /**
     * Four distance parameters copied from the configuration, or {1, 1, 0, 0} when none are
     * configured.
     */
    private float[] distanceParameters;


    private int debugLevel;
    /**
     * Default debug file name, kept unless the configuration has a debug element, which replaces
     * both the level and the file.
     */
    private String debugFile = "Interpolation.dbg";
    private String coordFile;

    /**
     * Raw list of String messages collected while the options are loaded; getMessages returns it
     * as an array.
     */
    private ArrayList stringBuffer;


    private FloodMapSpatialInterpolationOptions(SpatialInterpolationComplexType castor) throws Exception {
        this.castor = castor;
        debugLevel = 0;
        stringBuffer = new ArrayList();

        // Loaders run in this order; loadInterpolationOptions throws on an unknown type or option,
        // a missing variogram, or a missing sill or slope, and that aborts construction.
        loadInterpolationOptions();
        loadDistanceParameters();
        loadDebugInfo();
        loadCoordinateFile();
    }

    /**
     * Single entry point; null is rejected here so the loaders can dereference castor without
     * checks.
     */
    public static FloodMapSpatialInterpolationOptions createFromCastor(SpatialInterpolationComplexType castor) throws Exception {
        if (castor == null) {
            throw new IllegalArgumentException("Argument 'castor' missing");
        }
        return new FloodMapSpatialInterpolationOptions(castor);
    }

    public float[] getInterpolationOptions() {
        return interpolationOptions;
    }

    /**
     * Returns NaN for an index at or beyond the array length, e.g. index 25 on the 22-slot array;
     * a negative index still throws ArrayIndexOutOfBoundsException.
     */
    public float getInterpolationOption(int i) {
        if (i < interpolationOptions.length) {
            return interpolationOptions[i];
        }
        
        return Float.NaN;
    }

    /**
     * Truncates slot 4 to an int, e.g. 6.0f gives 6, the code named Kriging by
     * getInterpolationTypeName.
     */
    public int getInterpolationType() {
        return (int) getInterpolationOption(4);
    }
    
    /**
     * True only for type codes 6, 7 and 9; the int type code is widened to float before the
     * comparisons.
     */
    public boolean isWGS84Required() {
        float f = getInterpolationType();
        return f == 6 || f == 7 || f == 9;
    }
    
    /**
     * Maps the slot-4 code to a display name; codes 20 and 21 share one name, and any unlisted
     * code yields the default "unknown ".
     */
    public String getInterpolationTypeName() {
        int i = (int) getInterpolationOption(4);
        String name = "unknown ";
        
        switch (i) {
            case 6:
                name = "Kriging";
                break;
            case 7:
                name = "Linear Regression and kriging";
                break;
            case 9:
                name = "Linear Regression and Bi-Linear";
                break;
            case 10:
                name = "Inverse distance";
                break;
            case 11:
                name = "Renka and Cline Thiessen Triangulation";
                break;
            case 20:
            case 21:
                name = "Grid Cell Average";
                break;
            default:
        }
        
        return name;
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
        coordFile = castor.getCoordinateFile();
    }

    /**
     * Without a debug element the level stays 0 and the file keeps its default name.
     */
    private void loadDebugInfo() {
        final DebugComplexType debug = castor.getDebug();
        if (debug != null) {
            debugLevel = debug.getLevel();
            debugFile = debug.getFile();
        }
    }

    /**
     * Builds a new array snapshot of the messages in the order they were added.
     */
    public String[] getMessages() {
        return (String[]) stringBuffer.toArray(new String[stringBuffer.size()]);
    }

    /**
     * Copies G1 through G4 into slots 0 to 3 in that order.
     */
    private void loadDistanceParameters() {
        final DistanceGeographicComplexType distanceParameters = castor.getDistanceParameters();
        if (distanceParameters != null) {
            this.distanceParameters = new float[4];
            this.distanceParameters[0] = distanceParameters.getG1();
            this.distanceParameters[1] = distanceParameters.getG2();
            this.distanceParameters[2] = distanceParameters.getG3();
            this.distanceParameters[3] = distanceParameters.getG4();
        } else {
            // Default distance warping
            this.distanceParameters = new float[] {1, 1, 0, 0};
        }
    }


    /**
     * Fills the option array from the configuration; slots not written here keep the 0 they get
     * when the array is created, and slots 20 and 21 are left to loadBasinData.
     */
    private void loadInterpolationOptions() throws Exception {


        // Initialize Variables
        String variogramType = "";
        String variogramParameter = "";

        // Initialise the interpolation options array   
        interpolationOptions = new float[22];

        // Version Number
        interpolationOptions[0] = 1;
        interpolationOptions[1] = 1;
        interpolationOptions[2] = 1;

        // interpolationType is dereferenced without a null check, so a configuration lacking it
        // fails here with NullPointerException.
        final InterpolationEnumStringType interpolationType = castor.getInterpolationType();


        String interpolationName = "";
        // Slot 3 records 1 for type 0 (series filling) or 2 for type 1 (series generation); any
        // other type aborts loading.
        switch (interpolationType.getType()) {
            case 0:
                interpolationOptions[3] = 1;
                interpolationName = "series filling";
                break;
            case 1:
                interpolationOptions[3] = 2;
                interpolationName = "series generation";
                break;
            default:
                throw new Exception("Unknown type on interpolation: " + interpolationType);
        }

        stringBuffer.add(" Type of Interpolation : " + interpolationName);

        // Initialize the values Variogram parameters to 0
        interpolationOptions[6] = 0;
        interpolationOptions[7] = 0;
        interpolationOptions[8] = 0;
        interpolationOptions[9] = 0;

        final SpatialInterpolationOptionEnumStringType interpolationOption = castor.getInterpolationOption();

        final ValuesEnumStringType valueOption = castor.getValueOption();
        // Slot 5 becomes 1 when the value option is absent or type 0, and 2 for type 1; other
        // types leave it at 0 here, and the kriging branch may set it later.
        if (valueOption == null || valueOption.getType() == 0)
            interpolationOptions[5] = 1;
        else if (valueOption.getType() == 1)
            interpolationOptions[5] = 2;

        // Slot 10 holds the regression elevation, or -999.99 when none is configured; the kriging
        // name for value option type 2 also embeds it.
        interpolationOptions[10] = castor.hasRegressionElevation() ? castor.getRegressionElevation() : -999.99f;
        if (log.isDebugEnabled()) log.debug("elevation above which Regression is required : " + interpolationOptions[10]);

        // The option's string is looked up in a fixed list, and its position selects the branch,
        // e.g. "inverseDistance" sits at position 4 and sets type code 10; a string not in the
        // list gives -1 and falls to the default exception.
        switch (java.util.Arrays.asList("kriging", "bilinear", "", "", "inverseDistance", "", "", "", "", "renkaclinetriangulation").indexOf(interpolationOption.toString())) {
            case 0:
                interpolationOptions[4] = 6;

                // Value option type 2 switches the code to 7, forces slot 5 back to 1 and names
                // the split at slot 10's elevation.
                if (valueOption == null || valueOption.getType() == 0) {
                    interpolationName = "kriging";
                } else if (valueOption.getType() == 1) {
                    interpolationName = "linear regression and kriging";
                } else if (valueOption.getType() == 2) {
                    interpolationOptions[4] = 7;
                    interpolationOptions[5] = 1;
                    interpolationName = "linear regression above elevation and kriging below elevation " + interpolationOptions[10];
                }

                if (castor.getVariogram() != null) {
                    final VariogramComplexType variogram = castor.getVariogram();
                    // The variogram type string picks slot 6, from spherical 1 to linear 5; an
                    // unlisted string aborts loading.
                    switch (java.util.Arrays.asList("spherical", "exponential", "gaussian", "power", "linear").indexOf(variogram.getType())) {
                        case 0:
                            interpolationOptions[6] = 1;
                            variogramType = "spherical";
                            break;
                        case 1:
                            interpolationOptions[6] = 2;
                            variogramType = "exponential";
                            break;
                        case 2:
                            interpolationOptions[6] = 3;
                            variogramType = "gaussian";
                            break;
                        case 3:
                            interpolationOptions[6] = 4;
                            variogramType = "power";
                            break;
                        case 4:
                            interpolationOptions[6] = 5;
                            // A linear variogram stores its slope in slot 8 and must have one.
                            if (variogram.getVariogramComplexTypeChoice().hasSlope()) {
                                interpolationOptions[8] = variogram.getVariogramComplexTypeChoice().getSlope();
                                variogramType = "linear";
                                variogramParameter = "Slope ";
                            } else {
                                throw new Exception("For Variogram type Linear, Slope has to be defined.");
                            }
                            break;
                        default:
                            throw new Exception("Unknown variogram type: " + variogram.getType());
                    }

                    // Types 1 to 4 store the sill in slot 8 instead, so slot 8 holds either slope
                    // or sill depending on slot 6.
                    if (interpolationOptions[6] < 5) {
                        if (variogram.getVariogramComplexTypeChoice().hasSill()) {
                            interpolationOptions[8] = variogram.getVariogramComplexTypeChoice().getSill();
                            variogramParameter = "Sill ";
                        } else {
                            throw new Exception("ForVariogram type other than Linear, Sill has to be defined.");
                        }
                    }

                    // Nugget and range go to slots 7 and 9 for every variogram type.
                    interpolationOptions[7] = variogram.getNugget();
                    interpolationOptions[9] = variogram.getRange();
                } else {
                    throw new Exception("Variogram is to be defined when using Kriging type Interpolation.");
                }
                break;
            case 1:
                interpolationOptions[4] = 9;
                if (valueOption == null || valueOption.getType() == 0) {
                    interpolationName = "bi-linear";
                } else if (valueOption.getType() == 1) {
                    interpolationName = "linear regression and bi-linear";
                }
                break;
            case 2:
                interpolationOptions[4] = 20;
                interpolationName = "grid cell averaging (Using Coordinate File)";
                break;
            case 3:
                interpolationOptions[4] = 21;
                interpolationName = "grid cell averaging";
                break;

            case 4:
                interpolationOptions[4] = 10;
                // Without a configured power, slot 13 is 0.
                float distancePower = 0.0f;
                if (castor.hasInversDistancePower())
                    distancePower = castor.getInversDistancePower();
                interpolationOptions[13] = distancePower;
                interpolationName = "inverse distance with power of " + interpolationOptions[13];
                break;
            case 9:
                // Position 9 sets type code 11 and slot 17 to 2; interpolationName keeps the value
                // set by the interpolation type switch.
                interpolationOptions[4] = 11;
                interpolationOptions[17] = 2;
                break;
            default:
                throw new Exception("Unknown interpolation option: " + interpolationOption.getType());
        }

        stringBuffer.add(" Interpolation Option : " + interpolationName);


        // Variogram details are listed only when the option's type code is 0.
        if (interpolationOption.getType() == 0) {
            stringBuffer.add(" Type of Variogram : " + variogramType);
            stringBuffer.add("            Nugget : " + interpolationOptions[7]);
            stringBuffer.add("             " + variogramParameter + " : " + interpolationOptions[8]);
            stringBuffer.add("             Range : " + interpolationOptions[9]);
        }

        // Number of supporting stations, default 8
        interpolationOptions[11] = 8;
        if (castor.hasNumberOfStations()) {
            interpolationOptions[11] = castor.getNumberOfStations();
        }

        stringBuffer.add(" Number of support stations : " + interpolationOptions[11]);

        // Calculation Limit, minimum value to be assigned from interpolation
        interpolationOptions[12] = castor.hasMinimumValue() ? castor.getMinimumValue() : -999.99f;
        stringBuffer.add(" Minimum value : " + interpolationOptions[12]);


        // 1 : geographic and 2 : projected; default projected
        interpolationOptions[14] = 2;
        if (castor.hasCoordinateSytem()) {
            interpolationOptions[14] = castor.getCoordinateSytem();
        }
        // Any value other than 2 is reported as geographical.
        stringBuffer.add(" Coordinate System : " + ((interpolationOptions[14] == 2) ? "projected in m" : "geographical"));

        // 1 : nearest distance, 2 : nearest per quadrant
        interpolationOptions[15] = 1;   // default option

        if (castor.hasSearchCriteria()) {
            interpolationOptions[15] = castor.getSearchCriteria();
        }

        // Reset search criteria to the default value when out of range
        if (interpolationOptions[15] <= 0 || interpolationOptions[15] > 2) {
            // For example, a configured 3 or 0 ends up as 1, so slot 15 is always 1 or 2 from here
            // on.
            interpolationOptions[15] = 1;
        }

        stringBuffer.add(" Search Criteria  : " + ((interpolationOptions[15] == 1) ? "nearest distance " : "nearest per quadrant"));

        // Default value of radius
        interpolationOptions[16] = 1e8f;
        if (castor.hasSearchRadius()) {
            interpolationOptions[16] = castor.getSearchRadius();
        }
        stringBuffer.add(" Search Raduis  :" + interpolationOptions[16]);

        // Extrapolation option
        final SpatialExtrapolationOptionEnumStringType extrapolationOption = castor.getExtrapolationOption();
        // The assert runs only with assertions enabled; with them off, a null option matches none
        // of the three constants and leaves slot 18 at 0.
        assert extrapolationOption != null;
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

        // Basin size and basin Id are set in loadBasinData


    }

    /**
     * Only for type code 21 does this store the node count in slot 20 and the basin id in slot 21;
     * for any other code the call has no effect, and the type code is set only during
     * construction.
     */
    public void loadBasinData(int basinId, int nnodes) throws Exception {
        // Basin and Basin Id
        if (interpolationOptions[4] == 21) {
            // in case of average grid cell interpolation
            interpolationOptions[20] = nnodes;
            interpolationOptions[21] = basinId;
        }
    }

    /**
     * Overwrites slot 14 as filled during loading, so the last call replaces the configured
     * coordinate system.
     */
    public void setGeoDatum(GeoDatum geoDatum) {
        // 1 (geographic) for WGS84, otherwise 2 (projected)
        interpolationOptions[14] = (geoDatum == GeoDatum.WGS_1984) ? 1 : 2;
    }
}
