package nl.ixvodex.fews.castor;

/**
 * Class AccumulationSumIntervalComplexType.
 */
public class AccumulationSumIntervalComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeStepComplexType _intervalTimeStep;

    private boolean _ignoreMissing;


      //----------------/
     //- Constructors -/
    //----------------/

    public AccumulationSumIntervalComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AccumulationSumIntervalComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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

}
