package nl.ixvodex.fews.castor;

/**
 * Class AttributedOutputVariable.
 */
public class AttributedOutputVariable implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationIdAttribute;

    private java.lang.String _weightAttribute;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributedOutputVariable() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributedOutputVariable()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationIdAttribute'.
     * 
     * @return the value of field 'LocationIdAttribute'.
     */
    public java.lang.String getLocationIdAttribute(
    ) {
        return this._locationIdAttribute;
    }

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    /**
     * Returns the value of field 'weightAttribute'.
     * 
     * @return the value of field 'WeightAttribute'.
     */
    public java.lang.String getWeightAttribute(
    ) {
        return this._weightAttribute;
    }

}
