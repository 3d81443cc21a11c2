package nl.ixvodex.fews.castor;

/**
 * Class ParameterPairComplexType.
 */
public class ParameterPairComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterIdFor;

    private java.lang.String _parameterIdObs;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterPairComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ParameterPairComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parameterIdFor'.
     * 
     * @return the value of field 'ParameterIdFor'.
     */
    public java.lang.String getParameterIdFor(
    ) {
        return this._parameterIdFor;
    }

    /**
     * Returns the value of field 'parameterIdObs'.
     * 
     * @return the value of field 'ParameterIdObs'.
     */
    public java.lang.String getParameterIdObs(
    ) {
        return this._parameterIdObs;
    }

    /**
     * Sets the value of field 'parameterIdFor'.
     * 
     * @param parameterIdFor the value of field 'parameterIdFor'.
     */
    public void setParameterIdFor(
            final java.lang.String parameterIdFor) {
        this._parameterIdFor = parameterIdFor;
    }

    /**
     * Sets the value of field 'parameterIdObs'.
     * 
     * @param parameterIdObs the value of field 'parameterIdObs'.
     */
    public void setParameterIdObs(
            final java.lang.String parameterIdObs) {
        this._parameterIdObs = parameterIdObs;
    }

}
