/*
 * Converts a discharge to a stage by interpolating in a table of stage and discharge records.
 * setCoefficientSet fills two parallel arrays, the extrapolation and logarithmic options, a
 * minimum stage and per-record stage offsets; init creates the empty offset used on the discharge
 * side. calculate needs both to have run, then interpolates the input discharge, clamps results at
 * or below the minimum stage and writes the stage to the output. setInput and getOutput let the
 * function be driven directly with plain floats.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType;
import nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType;
import nl.ixvodex.fews.castor.types.StageDischargeTableInterpolationOption;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge.LookupTableOffset;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;

import org.apache.log4j.Logger;

/**
 * Converts a discharge to a stage by interpolating in a lookup table.
 */
public class DischargeStageTableFunction implements SingleTimeFunction, CoefficientSetConsumer {
    // ------------------------------------------------------------------------
    // -- Constants and Variables
    // ------------------------------------------------------------------------

    // Get the logger
    private static final Logger log = Logger.getLogger( DischargeStageTableFunction.class );

    // variables
    InputVariable input = new InputVariable();
    OutputVariable output = new OutputVariable();
    /**
     * Parallel arrays: index i in both holds the stage and discharge of table record i, in
     * configuration order.
     */
    float[] stageLookupTable = null;
    float[] dischargeLookupTable = null;
    boolean extrapolate = false;
    boolean useLog = false;
    /**
     * Negative infinity means no minimum: only a stage of negative infinity reaches the clamp
     * then, and it comes out unchanged.
     */
    private float minimumStage = Float.NEGATIVE_INFINITY;

    LookupTableOffset stageOffset = null;
    /**
     * Filled by init with an empty offset, so no offset is configured for the discharge column.
     */
    LookupTableOffset dummyDischargeOffset = null;

    // //////////////////////////////////////////////////////////////////////////
    // -- Class Methods
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Set the input discharge
     *
     * @param input the discharge
     */
    public void setInput( float input ) {
        this.input.value = input;
    }

    /**
     * Returns the calculated stage
     *
     * @return the stage
     */
    public float getOutput() {
        return output.value;
    }

    /**
     * Interpolate the value based on the lookup tables
     */
    @Override
    public void calculate() throws WorkflowPluginException {

        // A missing discharge gives a missing stage (the table lookup would take NaN as above the table).
        if ( Float.isNaN( input.value ) ) {
            output.value = Float.NaN;
            return;
        }

        // The discharge column is the lookup axis and the stage column the result; the stage
        // offsets built in setCoefficientSet go along with the stage values.
        float stage = TransformationModuleUtils.interpolate( dischargeLookupTable, stageLookupTable, input.value,
                extrapolate, useLog, false, dummyDischargeOffset, stageOffset, Float.NEGATIVE_INFINITY );

        // Example: with a minimum stage of 0.5, an interpolated 0.3 gives 0.5. A NaN stage fails
        // the comparison and is passed on as NaN.
        if ( stage <= minimumStage ) {
            if ( log.isDebugEnabled() ) {
                log.debug( "Calculated stage (" + stage + ") is lower than the configured minimum stage (" + minimumStage
                        + "), output will be set to the minimum stage" );
            }
            output.value = minimumStage;
            return;
        }

        if ( log.isDebugEnabled() ) {
            log.debug( "Discharge:" + input.value + " Stage:" + stage );
        }

        output.value = stage;
    }

    /**
     * Creates the empty offset used for the discharge lookup table
     *
     * @throws WorkflowPluginException
     */
    @Override
    public void init() throws WorkflowPluginException {

        // Must run before calculate, which passes this offset to the interpolation.
        dummyDischargeOffset = LookupTableOffset.getEmptyLookupOffset();
    }

    /**
     * Set the coefficientSet and read the lookup tables from it
     *
     * @param coefficientSet
     * @throws Exception
     */
    @Override
    public void setCoefficientSet( CoefficientSetBaseComplexType coefficientSet ) throws Exception {
        // A set of another class fails here with a ClassCastException.
        StageDischargeTableCoefficientSetComplexType stageDischargeTableCoefficientSetComplexType =
                ( StageDischargeTableCoefficientSetComplexType ) coefficientSet;

        // Only tables of type LEVEL_TO_FLOW are rejected; every other type is read as a discharge
        // to stage table.
        if ( stageDischargeTableCoefficientSetComplexType.getType() == StageDischargeCalculationTypeEnumStringType.LEVEL_TO_FLOW ) {
            throw new WorkflowPluginException( "It is not allowed to use a Level to Flow lookup table for a Discharge to Stage transformation" );
        }

        extrapolate = stageDischargeTableCoefficientSetComplexType.getAuthoriseExtrapolation();
        if ( log.isDebugEnabled() ) {
            log.debug( "Extrapolation is authorized:" + extrapolate );
        }

        // Logarithmic interpolation is chosen only when the configured string equals the name of
        // the LOGARITHMIC option; any other value leaves useLog false.
        useLog =
                stageDischargeTableCoefficientSetComplexType.getInterpolationType().equals( StageDischargeTableInterpolationOption.LOGARITHMIC.toString() );
        if ( log.isDebugEnabled() ) {
            log.debug( "Interpolation option is " + stageDischargeTableCoefficientSetComplexType.getInterpolationType() );
        }

        // Without a configured minimum the default of negative infinity is restored, so loading a
        // set without one clears a minimum from an earlier set.
        minimumStage = stageDischargeTableCoefficientSetComplexType.hasMinimumStage() ? stageDischargeTableCoefficientSetComplexType.getMinimumStage() : Float.NEGATIVE_INFINITY;
        if ( log.isDebugEnabled() ) {
            log.debug( "minimum stage value is equal to " + minimumStage );
        }

        StageDischargeTableRecordComplexType[] stageDischargeTableRecordComplexType =
                stageDischargeTableCoefficientSetComplexType.getTableRecord();

        stageLookupTable = new float[stageDischargeTableRecordComplexType.length];
        dischargeLookupTable = new float[stageDischargeTableRecordComplexType.length];

        stageOffset = new LookupTableOffset( stageLookupTable.length );
        float offset = 0.0f;
        for ( int i = 0; i < stageDischargeTableRecordComplexType.length; i++ ) {
            // An offset carries forward: a record without one reuses the last offset seen, and
            // records before the first offset get 0. Example: offsets none, 0.2, none give 0, 0.2,
            // 0.2.
            offset = stageDischargeTableRecordComplexType[i].hasOffset() ? stageDischargeTableRecordComplexType[i].getOffset() : offset;
            stageLookupTable[i] = stageDischargeTableRecordComplexType[i].getStage();
            dischargeLookupTable[i] = stageDischargeTableRecordComplexType[i].getDischarge();
            stageOffset.setOffset( i, stageLookupTable[i], offset );

            if ( log.isDebugEnabled() ) {
                log.debug( "Table record " + ( i + 1 ) + " stage:" + stageLookupTable[i] + " discharge:"
                        + dischargeLookupTable[i] + " offset:" + offset );
            }
        }

        // Runs after the loop so the ordering check sees the whole discharge column.
        LookupUtils.isAscendingOrDescending( dischargeLookupTable );
    }

}
