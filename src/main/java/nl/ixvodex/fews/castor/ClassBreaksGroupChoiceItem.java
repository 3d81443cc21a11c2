package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupChoiceItem.
 */
public class ClassBreaksGroupChoiceItem implements java.io.Serializable
{

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _classBreaksGroupChoiceSequence
     */
    private nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence _classBreaksGroupChoiceSequence;

    /**
     * Field _color
     */
    private nl.ixvodex.fews.castor.ClassBreakComplexType _color;

    /**
     * Field _break
     */
    private nl.ixvodex.fews.castor.ClassBreakComplexType _break;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public ClassBreaksGroupChoiceItem()
    {
        // The three fields are independent here; nothing in this class keeps only one of them set.
        // Color and break share the type ClassBreakComplexType, so only the field tells them
        // apart.
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'break'.
     * 
     * @return the value of field 'Break'.
     */
    public nl.ixvodex.fews.castor.ClassBreakComplexType getBreak()
    {
        // This is null until setBreak is called.
        return this._break;
    } // -- nl.ixvodex.fews.castor.ClassBreakComplexType getBreak()

    /**
     * Returns the value of field 'classBreaksGroupChoiceSequence'.
     * 
     * @return the value of field 'ClassBreaksGroupChoiceSequence'
     *         .
     */
    public nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence getClassBreaksGroupChoiceSequence()
    {
        // This is null until setClassBreaksGroupChoiceSequence is called.
        return this._classBreaksGroupChoiceSequence;
    } // -- nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence
      // getClassBreaksGroupChoiceSequence()

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public nl.ixvodex.fews.castor.ClassBreakComplexType getColor()
    {
        // This is null until setColor is called.
        return this._color;
    } // -- nl.ixvodex.fews.castor.ClassBreakComplexType getColor()

    /**
     * Sets the value of field 'break'.
     * 
     * @param _break
     *            the value of field 'break'.
     */
    public void setBreak(final nl.ixvodex.fews.castor.ClassBreakComplexType _break)
    {
        // The parameter has the same name as the field, so the this. prefix is what makes this
        // store into the field. Without it the line assigns the parameter to itself.
        this._break = _break;
    } // -- void setBreak(nl.ixvodex.fews.castor.ClassBreakComplexType)

    /**
     * Sets the value of field 'classBreaksGroupChoiceSequence'.
     * 
     * @param classBreaksGroupChoiceSequence
     *            the value of field 'classBreaksGroupChoiceSequence'
     *            .
     */
    public void setClassBreaksGroupChoiceSequence(
            final nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence classBreaksGroupChoiceSequence)
    {
        this._classBreaksGroupChoiceSequence = classBreaksGroupChoiceSequence;
    } // -- void
      // setClassBreaksGroupChoiceSequence(nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence)

    /**
     * Sets the value of field 'color'.
     * 
     * @param color
     *            the value of field 'color'.
     */
    public void setColor(final nl.ixvodex.fews.castor.ClassBreakComplexType color)
    {
        // The same ClassBreakComplexType instance may be passed here and to setBreak; nothing
        // stops sharing.
        this._color = color;
    } // -- void setColor(nl.ixvodex.fews.castor.ClassBreakComplexType)

}
