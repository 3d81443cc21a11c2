package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsSequenceChoiceSequence.
 */
public class ShapeLayerElementsSequenceChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _labelXAttribute;

    private java.lang.String _labelYAttribute;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsSequenceChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'labelXAttribute'.
     * 
     * @return the value of field 'LabelXAttribute'.
     */
    public java.lang.String getLabelXAttribute(
    ) {
        return this._labelXAttribute;
    }

    /**
     * Returns the value of field 'labelYAttribute'.
     * 
     * @return the value of field 'LabelYAttribute'.
     */
    public java.lang.String getLabelYAttribute(
    ) {
        return this._labelYAttribute;
    }

    /**
     * Sets the value of field 'labelXAttribute'.
     * 
     * @param labelXAttribute the value of field 'labelXAttribute'.
     */
    public void setLabelXAttribute(
            final java.lang.String labelXAttribute) {
        this._labelXAttribute = labelXAttribute;
    }

    /**
     * Sets the value of field 'labelYAttribute'.
     * 
     * @param labelYAttribute the value of field 'labelYAttribute'.
     */
    public void setLabelYAttribute(
            final java.lang.String labelYAttribute) {
        this._labelYAttribute = labelYAttribute;
    }

}
