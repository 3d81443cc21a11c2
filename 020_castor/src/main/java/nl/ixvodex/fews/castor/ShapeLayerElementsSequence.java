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

}
