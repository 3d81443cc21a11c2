package nl.ixvodex.fews.castor;

/**
 * Class AggregationLevelThresholdValuesComplexTypeChoice2.
 */
public class AggregationLevelThresholdValuesComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _label;

    private java.lang.String _labelFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationLevelThresholdValuesComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'labelFunction'.
     * 
     * @return the value of field 'LabelFunction'.
     */
    public java.lang.String getLabelFunction(
    ) {
        return this._labelFunction;
    }

}
