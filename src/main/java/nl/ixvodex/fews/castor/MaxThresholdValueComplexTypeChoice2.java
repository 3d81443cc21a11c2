package nl.ixvodex.fews.castor;

/**
 * Class MaxThresholdValueComplexTypeChoice2.
 */
public class MaxThresholdValueComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _label;

    private java.lang.String _labelFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaxThresholdValueComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice2()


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

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'labelFunction'.
     * 
     * @param labelFunction the value of field 'labelFunction'.
     */
    public void setLabelFunction(
            final java.lang.String labelFunction) {
        this._labelFunction = labelFunction;
    }

}
