package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsSequenceChoice.
 */
public class ShapeLayerElementsSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _labelAtLine;

    /**
     * keeps track of state for field: _labelAtLine
     */
    private boolean _has_labelAtLine;

    private nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoiceSequence _shapeLayerElementsSequenceChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteLabelAtLine(
    ) {
        this._has_labelAtLine= false;
    }

    /**
     * Returns the value of field 'labelAtLine'.
     * 
     * @return the value of field 'LabelAtLine'.
     */
    public boolean getLabelAtLine(
    ) {
        return this._labelAtLine;
    }

    /**
     * Returns the value of field 'shapeLayerElementsSequenceChoiceSequence'.
     * 
     * @return the value of field 'ShapeLayerElementsSequenceChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoiceSequence getShapeLayerElementsSequenceChoiceSequence(
    ) {
        return this._shapeLayerElementsSequenceChoiceSequence;
    }

    /**
     * Method hasLabelAtLine.
     * 
     * @return true if at least one LabelAtLine has been added
     */
    public boolean hasLabelAtLine(
    ) {
        return this._has_labelAtLine;
    }

    /**
     * Sets the value of field 'labelAtLine'.
     * 
     * @param labelAtLine the value of field 'labelAtLine'.
     */
    public void setLabelAtLine(
            final boolean labelAtLine) {
        this._labelAtLine = labelAtLine;
        this._has_labelAtLine = true;
    }

    /**
     * Sets the value of field 'shapeLayerElementsSequenceChoiceSequence'.
     * 
     * @param shapeLayerElementsSequenceChoiceSequence the value of field 'shapeLayerElementsSequenceChoiceSequence'.
     */
    public void setShapeLayerElementsSequenceChoiceSequence(
            final nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoiceSequence shapeLayerElementsSequenceChoiceSequence) {
        this._shapeLayerElementsSequenceChoiceSequence = shapeLayerElementsSequenceChoiceSequence;
    }

}
