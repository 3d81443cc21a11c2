package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialWeightedComplexTypeChoice2.
 */
public class InterpolationSpatialWeightedComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AttributedOutputVariable _attributedOutputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialWeightedComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributedOutputVariable'.
     * 
     * @return the value of field 'AttributedOutputVariable'.
     */
    public nl.ixvodex.fews.castor.AttributedOutputVariable getAttributedOutputVariable(
    ) {
        return this._attributedOutputVariable;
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

}
