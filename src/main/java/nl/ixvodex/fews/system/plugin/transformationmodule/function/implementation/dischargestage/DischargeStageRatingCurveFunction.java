/*
 * Converts a discharge to a stage using a rating curve handed in from outside, and reports the
 * location and qualifier ids named in its configuration. The configuration set through
 * setFunctionComplexType is read only by provideRatingCurveLocationId and provideQualifierId. The
 * curve given to setRatingCurve is what calculate uses for each value. When no curve has been set,
 * calculate produces NaN instead of failing.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage;

import nl.ixvodex.fews.castor.DischargeStageRatingCurveComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.RatingCurveConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge.StageDischargeTableFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.RatingCurveLocationIdProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.ratingcurve.RatingCurve;

import org.apache.log4j.Logger;

/**
 * Converts a flow to a water level using a rating curve.
 */
public class DischargeStageRatingCurveFunction implements SingleTimeFunction, RatingCurveConsumer,
		FunctionComplexTypeConsumer, RatingCurveLocationIdProvider {
	// ------------------------------------------------------------------------
	// -- Constants and Variables
	// ------------------------------------------------------------------------

	// Get the logger
	private static final Logger log = Logger.getLogger( StageDischargeTableFunction.class );

	// variables
    InputVariable input = new InputVariable();
    OutputVariable output = new OutputVariable();

	/**
	 * Kept only so the two provide methods can read the configured rating curve element; it is
	 * cast on each of those calls rather than when it is set.
	 */
	private FunctionBaseComplexType functionComplexType = null;

	// rating curve
	private RatingCurve ratingCurve = null;

	// //////////////////////////////////////////////////////////////////////////
	// -- Class Methods
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Converts the input discharge to a stage with the rating curve
	 */
	@Override
	public void calculate() throws Exception {
		// A missing curve is not an error: the output becomes NaN and the step ends.
		if ( ratingCurve == null ) {
			output.value = Float.NaN;
			if ( log.isDebugEnabled() ) {
				log.debug( "Can not convert discharge to stage, rating curve missing" );
			}
			return;
		}

		output.value = ratingCurve.toStage( input.value );

		// The output is already set; everything after this only writes debug messages.
		if ( !log.isDebugEnabled() ) {
			return;
		}

		log.debug( "Discharge:" + input.value + " Stage:" + output.value );

		// This only logs; the output keeps the value returned by toStage.
		if ( output.value <= ratingCurve.getMinStage() ) {
			log.debug( "Calculated stage is lower than or equal to the configured minimum stage ("
					+ ratingCurve.getMinStage() + "), output will be set to the minimum stage" );
		}

	}
	/**
	 * Init the function
	 */
	@Override
	public void init() throws WorkflowPluginException {

	}

	/**
	 * @see nl.ixvodex.fews.system.plugin.transformationmodule.function.
	 *      consumer.RatingCurveConsumer#setRatingCurve(nl.ixvodex.util.ratingcurve.RatingCurve)
	 */
	@Override
	public void setRatingCurve( RatingCurve ratingCurve ) {
		// Null is accepted and makes calculate return NaN.
		this.ratingCurve = ratingCurve;
	}

    /**
     * @see nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer#setFunctionComplexType(nl.ixvodex.fews.castor.FunctionBaseComplexType)
     */
    @Override
    public void setFunctionComplexType( FunctionBaseComplexType functionComplexType ) throws Exception {
        this.functionComplexType = functionComplexType;
	}


	@Override
	public String provideRatingCurveLocationId() {
		// Fails with a ClassCastException if the configuration is not a
		// DischargeStageRatingCurveComplexType, and with a NullPointerException if
		// setFunctionComplexType was never called.
		DischargeStageRatingCurveComplexType dischargeStageRatingCurveComplexType = ( DischargeStageRatingCurveComplexType ) functionComplexType;
		// Without a rating curve element there is no location id, so null is returned.
		if ( dischargeStageRatingCurveComplexType.getRatingCurve() != null ) {
			return dischargeStageRatingCurveComplexType.getRatingCurve().getLocationId();
		}
		return null;
	}

	@Override
	public String provideQualifierId() {
		DischargeStageRatingCurveComplexType dischargeStageRatingCurveComplexType = ( DischargeStageRatingCurveComplexType ) functionComplexType;
		// Null is returned both when the rating curve element is absent and when it names no
		// qualifier.
		if ( dischargeStageRatingCurveComplexType.getRatingCurve() != null 
				&& dischargeStageRatingCurveComplexType.getRatingCurve().getQualifierId() != null ) {
			return dischargeStageRatingCurveComplexType.getRatingCurve().getQualifierId();
		}
		return null;
	}

}
