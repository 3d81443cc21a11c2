/*
 * Maps one input value to one output value through a lookup table. The table comes either from
 * rows in the coefficient set or, when the set has no rows, from a time series that the caller
 * supplies through setLookupTables, using the pi-table identifiers that the getters expose.
 * setCoefficientSet must run before calculate. On its first call, calculate converts both columns
 * in place from their configured units to the variables' units, flips a descending table and
 * builds the cubic spline if one is used. Each call then interpolates, clamps to the end values,
 * or writes NaN.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.LookupPiTableComplexType;
import nl.ixvodex.fews.castor.LookupTableComplexType;
import nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType;
import nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexTypeSequence;
import nl.ixvodex.fews.castor.types.LookupExtrapolationTypeEnumStringType;
import nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.ConfigUnitConversionsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.LookupTableConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleTableLookupFunction implements Calculation, CoefficientSetConsumer,
                                                  ConfigUnitConversionsConsumer, LookupTableConsumer {
    private static final Logger log = LogManager.getLogger();

    /** Single input variabele */
    @Input
    Variable inputVariable = null;
    /** Single output variabele */
    @Output
    Variable outputVariable = null;
    /** Input values of the lookup table */
    private float[] input = null;
    /** Output values of the lookup table */
    private float[] output = null;
    private String inputConfigUnit = null; //parameter conversion from config unit
    private String outputConfigUnit = null; //parameter conversion from config unit
    private boolean unitConversionApplied = false; //Assume only 1 conversion so only perform conversion once.
    private SimpleTableLookupInterpolationEnumStringType interpolationType = SimpleTableLookupInterpolationEnumStringType.LINEAR;
    /**
     * Built only for CUBICSPLINE interpolation, from double copies of the two table columns, so it
     * must be rebuilt whenever those columns change.
     */
    private CubicSplineInterpolation naturalCubicSpline = null;
    /**
     * Set only when the extrapolation type is EXTRAPOLATE; it then lets interpolate run for values
     * outside the table range.
     */
    private boolean allowExtrapolation = false;
    /**
     * Evaluated only when allowExtrapolation is false, so setCoefficientSet never sets both flags
     * from one configuration; an out-of-range value then takes the nearest end output.
     */
    private boolean maxMinExtrapolation = false;
    private UnitConversions configUnitConversions = null;
    private String lookupLocationId = null;
    private String lookupInputParameterId = null;
    private String lookupOutputParameterId = null;
    private String lookupQualifierId = null;
    /**
     * True when the coefficient set had no rows and named a pi table instead, telling the caller
     * to fetch the table and pass it to setLookupTables.
     */
    private boolean consumeLookupTable = false;

    @Override
    public void calculate() throws Exception {
        // The conversion rewrites the arrays in place, so it must run only once; a second pass
        // would convert already converted values again.
        if (!unitConversionApplied) {
            unitConversionApplied = true;
            // The target units are read from the variable headers at run time, which is why this
            // waits for calculate rather than happening in setCoefficientSet.
            applyConversion(input, inputConfigUnit, inputVariable.header.getUnit());
            applyConversion(output, outputConfigUnit, outputVariable.header.getUnit());
            // The range test and the interpolation need ascending inputs, so a descending table is turned around.
            if (input[0] > input[input.length - 1]) {
                FloatArrayUtils.reverseOrder(input);
                FloatArrayUtils.reverseOrder(output);
            }
            if (interpolationType == SimpleTableLookupInterpolationEnumStringType.CUBICSPLINE) {
                naturalCubicSpline = new CubicSplineInterpolation(ArrayConversionUtils.toDoubleArray(input), ArrayConversionUtils.toDoubleArray(output));
            }
        }
        // A missing input leaves outputVariable.value as it was instead of setting it to NaN.
        if (Float.isNaN(inputVariable.value)) return;

        // Example with inputs 0 to 10: the value 5 is interpolated, and so is 12 when
        // extrapolation is allowed; otherwise 12 falls to the branches below.
        if (allowExtrapolation || !(input[0] > inputVariable.value || input[input.length - 1] < inputVariable.value)) {   //interpolate when extrapolation is allowed or the value lies within the table range
            if (interpolationType == SimpleTableLookupInterpolationEnumStringType.CUBICSPLINE) {
                outputVariable.value = (float) naturalCubicSpline.interpolate(inputVariable.value, allowExtrapolation);
            } else {
                // The last argument is true only for CLASS interpolation; every other non-spline
                // type is passed as false here.
                outputVariable.value = TransformationModuleUtils.interpolate(input, output, inputVariable.value,
                        allowExtrapolation, false, interpolationType == SimpleTableLookupInterpolationEnumStringType.CLASS );
            }
        } else if (maxMinExtrapolation && input[0] > inputVariable.value) {
            outputVariable.value = output[0];
        } else if (maxMinExtrapolation && input[input.length - 1] < inputVariable.value) {
            outputVariable.value = output[output.length - 1];
        } else {
            outputVariable.value = Float.NaN;
        }
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetBase) throws Exception {
        // The cast throws ClassCastException if the coefficient set belongs to another function
        // type.
        SimpleTableLookupCoefficientSetComplexType coefficientSet = (SimpleTableLookupCoefficientSetComplexType)coefficientSetBase;
        LookupTableComplexType lookupTable = coefficientSet.getLookupTable();
        SimpleTableLookupCoefficientSetComplexTypeSequence simpleTableLookupCoefficientSetComplexTypeSequence
                = coefficientSet.getSimpleTableLookupCoefficientSetComplexTypeSequence();
        // The unit sequence is optional; a null unit makes applyConversion leave that column
        // unchanged.
        inputConfigUnit = simpleTableLookupCoefficientSetComplexTypeSequence == null
                ? null : simpleTableLookupCoefficientSetComplexTypeSequence.getInputUnit();
        outputConfigUnit = simpleTableLookupCoefficientSetComplexTypeSequence == null
                ? null : simpleTableLookupCoefficientSetComplexTypeSequence.getOutputUnit();
        allowExtrapolation = coefficientSet.getExtrapolationType() == LookupExtrapolationTypeEnumStringType.EXTRAPOLATE;
        if( !allowExtrapolation ) {
            maxMinExtrapolation = coefficientSet.getExtrapolationType() == LookupExtrapolationTypeEnumStringType.MAXMIN;
        }

        interpolationType = coefficientSet.getInterpolationType();

        // Rows in the coefficient set take precedence; the pi-table branch is used only when there
        // are no rows.
        if (lookupTable.getLookupTableRowCount() > 0) {
            int lookupTableRowCount = lookupTable.getLookupTableRowCount();
            input = new float[lookupTableRowCount];
            output = new float[lookupTableRowCount];
            for (int i = 0; i < lookupTableRowCount; i++) {
                input[i] = lookupTable.getLookupTableRow(i).getInput();
                output[i] = lookupTable.getLookupTableRow(i).getOutput();
            }
            LookupUtils.isAscendingOrDescending(input);
            // The spline is built from the configured rows; calculate rebuilds it once after the
            // unit conversion.
            if (interpolationType == SimpleTableLookupInterpolationEnumStringType.CUBICSPLINE) {
                naturalCubicSpline = new CubicSplineInterpolation(ArrayConversionUtils.toDoubleArray(input), ArrayConversionUtils.toDoubleArray(output));
            }
        } else {
            // Only the identifiers are stored here; the table values arrive later through
            // setLookupTables.
            LookupPiTableComplexType piTable = lookupTable.getPiTable();
            assert piTable != null; //either a LookupPiTableComplexType or at least one LookupTableRow should be present on LookupTableComplexType.
            lookupLocationId = piTable.getLocationId();
            lookupInputParameterId = piTable.getInputParameterId();
            lookupOutputParameterId = piTable.getOutputParameterId();
            lookupQualifierId = piTable.getQualifierId();
            consumeLookupTable = true;
        }
    }

    /**
     * The array passed in is changed in place. On each early return, including the logged
     * configuration errors, the values stay in the configured unit and the lookup runs on them as
     * they are.
     */
    private void applyConversion(float[] input, String inputConfig, String runConfigUnit) {
        if (inputConfig == null) {
            return; // no conversion required
        }
        // Example: when the configured unit and the variable header unit are the same unit string,
        // nothing is converted.
        if (TextUtils.equals(inputConfig, runConfigUnit)) {
            return;  // conversion not necessary
        }
        if (configUnitConversions == null) {
            log.error("Config.Error: Specify config units in parameters.xml when units in loop up tables are different from parameters");
            return; // no unit conversion possible
        }
        // A converter is looked up for this exact pair of units, from the configured unit to the
        // variable's unit.
        UnitConversion existingUnitConverter = configUnitConversions.getExistingUnitConverter(inputConfig, runConfigUnit);
        if (existingUnitConverter == null) {
            log.error("Config.Error: No unit conversion found from " + inputConfig + " to " + runConfigUnit + " in " + configUnitConversions.getConfigFile());
            return; // no unit conversion possible
        }
        // Every entry is converted separately by the same converter, so a table of n rows costs n
        // convert calls.
        for (int i = 0; i < input.length; i++) {
            input[i] = existingUnitConverter.convert(input[i]);
        }
    }

    @Override
    public void setConfigUnitConversionsConsumer(UnitConversions configUnitConversions) {
        this.configUnitConversions = configUnitConversions;
    }

    @Override
    public boolean isConsumeLookupTable() {
        return consumeLookupTable;
    }

    @Override
    public void setLookupTables( TimeSeriesArray[] lookupTables ) throws Exception {
        // The assertion is active only when the JVM runs with assertions enabled; otherwise any
        // entries after the first are ignored.
        assert lookupTables.length == 1;
        TimeSeriesArray lookupTable = lookupTables[0];
        // An empty series is reported with the location and parameter identifiers so the missing
        // table can be found in the configuration.
        if( lookupTable.isEmpty() ) {
            throw new Exception( "No lookup table found for location " + lookupLocationId +
                    ", lookupInputParameter " + lookupInputParameterId + ", lookupOutputParameter " + lookupOutputParameterId );
        }
        // Only the first scalar map is read; its first domain axis supplies the inputs and its
        // values supply the outputs.
        ScalarMap timeSeries = lookupTable.getScalarMap( 0 );
        Floats inputs = timeSeries.getDomainAxis( 0 );
        Floats outputs = timeSeries.getValues();

        inputs.setInstantCompressionEnabled(false);
        outputs.setInstantCompressionEnabled(false);

        // The row count comes from the input axis, and the output values are read at the same
        // positions.
        int numRows = inputs.size();
        // These arrays replace any earlier table; calculate converts and sorts them on its first
        // call, provided unitConversionApplied is still false.
        input = new float[numRows];
        output = new float[numRows];

        for (int i=0; i<numRows; i++) {
            input[i] = inputs.getValue(i);
            output[i] = outputs.getValue(i);
        }
    }

    @Override
    public String getLookupLocationId() {
        return lookupLocationId;
    }

    @Override
    public String getLookupInputParameterId1() {
        return lookupInputParameterId;
    }

    @Override
    public String getLookupInputParameterId2() {
        // This function takes a single input parameter, so there is never a second one.
        return null;
    }

    @Override
    public String getLookupOutputParameterId() {
        return lookupOutputParameterId;
    }

    @Override
    public String getLookupQualifierId() {
        return lookupQualifierId;
    }
}
