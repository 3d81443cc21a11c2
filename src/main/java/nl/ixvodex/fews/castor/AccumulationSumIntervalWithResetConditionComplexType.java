package nl.ixvodex.fews.castor;

/**
 * Class AccumulationSumIntervalWithResetConditionComplexType.
 */
public class AccumulationSumIntervalWithResetConditionComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeStepComplexType _intervalTimeStep;

    private boolean _ignoreMissing;

    private java.lang.String _resetCondition;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationSumIntervalWithResetConditionFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public AccumulationSumIntervalWithResetConditionComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationSumIntervalWithResetConditionFunction");
    } //-- nl.ixvodex.fews.castor.AccumulationSumIntervalWithResetConditionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'ignoreMissing'.
     * 
     * @return the value of field 'IgnoreMissing'.
     */
    public boolean getIgnoreMissing(
    ) {
        return this._ignoreMissing;
    }

    /**
     * Returns the value of field 'intervalTimeStep'.
     * 
     * @return the value of field 'IntervalTimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getIntervalTimeStep(
    ) {
        return this._intervalTimeStep;
    }

    /**
     * Returns the value of field 'resetCondition'.
     * 
     * @return the value of field 'ResetCondition'.
     */
    public java.lang.String getResetCondition(
    ) {
        return this._resetCondition;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

}
