package nl.ixvodex.fews.castor;

/**
 * Class ScadaPanelComplexTypeChoiceItem.
 */
@SuppressWarnings("serial")
public class ScadaPanelComplexTypeChoiceItem implements java.io.Serializable {

    //--------------------------/
//- Class/Member Variables -/
//--------------------------/

    /**
     * Field _textComponentBehaviourDefinition.
     */
    private nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType _textComponentBehaviourDefinition;

    /**
     * Field _shapeComponentBehaviourDefinition.
     */
    private nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType _shapeComponentBehaviourDefinition;

//-----------/
//- Methods -/
//-----------/

    /**
     * Returns the value of field 'shapeComponentBehaviourDefinition'.
     *
     * @return the value of field 'ShapeComponentBehaviourDefinition'.
     */
    public nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType getShapeComponentBehaviourDefinition() {
        // Null until a shape definition is set. A new item starts with both fields null.
        return this._shapeComponentBehaviourDefinition;
    }

    /**
     * Returns the value of field 'textComponentBehaviourDefinition'.
     *
     * @return the value of field 'TextComponentBehaviourDefinition'.
     */
    public nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType getTextComponentBehaviourDefinition() {
        return this._textComponentBehaviourDefinition;
    }

    /**
     * Sets the value of field 'shapeComponentBehaviourDefinition'.
     *
     * @param shapeComponentBehaviourDefinition the value of field
     *                                          'shapeComponentBehaviourDefinition'.
     */
    public void setShapeComponentBehaviourDefinition(nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType shapeComponentBehaviourDefinition) {
        // Setting the shape definition leaves the text definition untouched. This class does not
        // enforce one-of-two; only its descriptor declares the two fields as a choice.
        this._shapeComponentBehaviourDefinition = shapeComponentBehaviourDefinition;
    }

    /**
     * Sets the value of field 'textComponentBehaviourDefinition'.
     *
     * @param textComponentBehaviourDefinition the value of field
     *                                         'textComponentBehaviourDefinition'.
     */
    public void setTextComponentBehaviourDefinition(nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType textComponentBehaviourDefinition) {
        // As with the shape setter, the other field keeps whatever value it already had.
        this._textComponentBehaviourDefinition = textComponentBehaviourDefinition;
    }

}
