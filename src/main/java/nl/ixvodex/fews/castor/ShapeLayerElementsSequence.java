package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsSequence.
 */
public class ShapeLayerElementsSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksComplexType _classBreaks;

    private java.lang.String _classBreaksAttributeName;

    private java.lang.String _label;

    private java.lang.String _labelBackgroundColor;

    private java.lang.String _labelBorderColor;

    private java.lang.String _labelFontColor;

    private int _labelFontSize;

    /**
     * keeps track of state for field: _labelFontSize
     */
    private boolean _has_labelFontSize;

    private int _labelOpaqueness;

    /**
     * keeps track of state for field: _labelOpaqueness
     */
    private boolean _has_labelOpaqueness;

    private nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoice _shapeLayerElementsSequenceChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteLabelFontSize(
    ) {
        this._has_labelFontSize= false;
    }

    /**
     */
    public void deleteLabelOpaqueness(
    ) {
        this._has_labelOpaqueness= false;
    }

    /**
     * Returns the value of field 'classBreaks'.
     * 
     * @return the value of field 'ClassBreaks'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexType getClassBreaks(
    ) {
        return this._classBreaks;
    }

    /**
     * Returns the value of field 'classBreaksAttributeName'.
     * 
     * @return the value of field 'ClassBreaksAttributeName'.
     */
    public java.lang.String getClassBreaksAttributeName(
    ) {
        return this._classBreaksAttributeName;
    }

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
     * Returns the value of field 'labelBackgroundColor'.
     * 
     * @return the value of field 'LabelBackgroundColor'.
     */
    public java.lang.String getLabelBackgroundColor(
    ) {
        return this._labelBackgroundColor;
    }

    /**
     * Returns the value of field 'labelBorderColor'.
     * 
     * @return the value of field 'LabelBorderColor'.
     */
    public java.lang.String getLabelBorderColor(
    ) {
        return this._labelBorderColor;
    }

    /**
     * Returns the value of field 'labelFontColor'.
     * 
     * @return the value of field 'LabelFontColor'.
     */
    public java.lang.String getLabelFontColor(
    ) {
        return this._labelFontColor;
    }

    /**
     * Returns the value of field 'labelFontSize'.
     * 
     * @return the value of field 'LabelFontSize'.
     */
    public int getLabelFontSize(
    ) {
        return this._labelFontSize;
    }

    /**
     * Returns the value of field 'labelOpaqueness'.
     * 
     * @return the value of field 'LabelOpaqueness'.
     */
    public int getLabelOpaqueness(
    ) {
        return this._labelOpaqueness;
    }

    /**
     * Returns the value of field 'shapeLayerElementsSequenceChoice'.
     * 
     * @return the value of field 'ShapeLayerElementsSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoice getShapeLayerElementsSequenceChoice(
    ) {
        return this._shapeLayerElementsSequenceChoice;
    }

    /**
     * Method hasLabelFontSize.
     * 
     * @return true if at least one LabelFontSize has been added
     */
    public boolean hasLabelFontSize(
    ) {
        return this._has_labelFontSize;
    }

    /**
     * Method hasLabelOpaqueness.
     * 
     * @return true if at least one LabelOpaqueness has been added
     */
    public boolean hasLabelOpaqueness(
    ) {
        return this._has_labelOpaqueness;
    }

    /**
     * Sets the value of field 'classBreaks'.
     * 
     * @param classBreaks the value of field 'classBreaks'.
     */
    public void setClassBreaks(
            final nl.ixvodex.fews.castor.ClassBreaksComplexType classBreaks) {
        this._classBreaks = classBreaks;
    }

    /**
     * Sets the value of field 'classBreaksAttributeName'.
     * 
     * @param classBreaksAttributeName the value of field 'classBreaksAttributeName'.
     */
    public void setClassBreaksAttributeName(
            final java.lang.String classBreaksAttributeName) {
        this._classBreaksAttributeName = classBreaksAttributeName;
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
     * Sets the value of field 'labelBackgroundColor'.
     * 
     * @param labelBackgroundColor the value of field 'labelBackgroundColor'.
     */
    public void setLabelBackgroundColor(
            final java.lang.String labelBackgroundColor) {
        this._labelBackgroundColor = labelBackgroundColor;
    }

    /**
     * Sets the value of field 'labelBorderColor'.
     * 
     * @param labelBorderColor the value of field 'labelBorderColor'.
     */
    public void setLabelBorderColor(
            final java.lang.String labelBorderColor) {
        this._labelBorderColor = labelBorderColor;
    }

    /**
     * Sets the value of field 'labelFontColor'.
     * 
     * @param labelFontColor the value of field 'labelFontColor'.
     */
    public void setLabelFontColor(
            final java.lang.String labelFontColor) {
        this._labelFontColor = labelFontColor;
    }

    /**
     * Sets the value of field 'labelFontSize'.
     * 
     * @param labelFontSize the value of field 'labelFontSize'.
     */
    public void setLabelFontSize(
            final int labelFontSize) {
        this._labelFontSize = labelFontSize;
        this._has_labelFontSize = true;
    }

    /**
     * Sets the value of field 'labelOpaqueness'.
     * 
     * @param labelOpaqueness the value of field 'labelOpaqueness'.
     */
    public void setLabelOpaqueness(
            final int labelOpaqueness) {
        this._labelOpaqueness = labelOpaqueness;
        this._has_labelOpaqueness = true;
    }

    /**
     * Sets the value of field 'shapeLayerElementsSequenceChoice'.
     * 
     * @param shapeLayerElementsSequenceChoice the value of field 'shapeLayerElementsSequenceChoice'.
     */
    public void setShapeLayerElementsSequenceChoice(
            final nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoice shapeLayerElementsSequenceChoice) {
        this._shapeLayerElementsSequenceChoice = shapeLayerElementsSequenceChoice;
    }

}
