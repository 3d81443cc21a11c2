package nl.ixvodex.fews.castor;

/**
 * Class EquationConversionComplexType.
 */
public class EquationConversionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _maximumLevel;

    private float _minimumLevel;

    private float _stepSize;


      //----------------/
     //- Constructors -/
    //----------------/

    public EquationConversionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EquationConversionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maximumLevel'.
     * 
     * @return the value of field 'MaximumLevel'.
     */
    public float getMaximumLevel(
    ) {
        return this._maximumLevel;
    }

    /**
     * Returns the value of field 'minimumLevel'.
     * 
     * @return the value of field 'MinimumLevel'.
     */
    public float getMinimumLevel(
    ) {
        return this._minimumLevel;
    }

    /**
     * Returns the value of field 'stepSize'.
     * 
     * @return the value of field 'StepSize'.
     */
    public float getStepSize(
    ) {
        return this._stepSize;
    }

}
