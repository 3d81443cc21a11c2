package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksComplexTypeChoiceItem.
 */
public class ClassBreaksComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceSequence _classBreaksComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.ClassBreakComplexType _color;

    private nl.ixvodex.fews.castor.ClassBreakComplexType _break;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'break'.
     * 
     * @return the value of field 'Break'.
     */
    public nl.ixvodex.fews.castor.ClassBreakComplexType getBreak(
    ) {
        return this._break;
    }

    /**
     * Returns the value of field 'classBreaksComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'ClassBreaksComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceSequence getClassBreaksComplexTypeChoiceSequence(
    ) {
        return this._classBreaksComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public nl.ixvodex.fews.castor.ClassBreakComplexType getColor(
    ) {
        return this._color;
    }

    /**
     * Sets the value of field 'break'.
     * 
     * @param _break the value of field 'break'.
     */
    public void setBreak(
            final nl.ixvodex.fews.castor.ClassBreakComplexType _break) {
        this._break = _break;
    }

    /**
     * Sets the value of field 'classBreaksComplexTypeChoiceSequence'.
     * 
     * @param classBreaksComplexTypeChoiceSequence the value of field 'classBreaksComplexTypeChoiceSequence'.
     */
    public void setClassBreaksComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceSequence classBreaksComplexTypeChoiceSequence) {
        this._classBreaksComplexTypeChoiceSequence = classBreaksComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final nl.ixvodex.fews.castor.ClassBreakComplexType color) {
        this._color = color;
    }

}
