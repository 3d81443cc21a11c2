package nl.ixvodex.fews.castor;

/**
 * Class TextNoteComplexType.
 */
public class TextNoteComplexType extends nl.ixvodex.fews.castor.NoteComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _keepText;

    /**
     * keeps track of state for field: _keepText
     */
    private boolean _has_keepText;

    private int _maxNumberOfCharactersInLine;

    /**
     * keeps track of state for field: _maxNumberOfCharactersInLine
     */
    private boolean _has_maxNumberOfCharactersInLine;

    private int _maxNumberOfLines;

    /**
     * keeps track of state for field: _maxNumberOfLines
     */
    private boolean _has_maxNumberOfLines;


      //----------------/
     //- Constructors -/
    //----------------/

    public TextNoteComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TextNoteComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteKeepText(
    ) {
        this._has_keepText= false;
    }

    /**
     */
    public void deleteMaxNumberOfCharactersInLine(
    ) {
        this._has_maxNumberOfCharactersInLine= false;
    }

    /**
     */
    public void deleteMaxNumberOfLines(
    ) {
        this._has_maxNumberOfLines= false;
    }

    /**
     * Returns the value of field 'keepText'.
     * 
     * @return the value of field 'KeepText'.
     */
    public boolean getKeepText(
    ) {
        return this._keepText;
    }

    /**
     * Returns the value of field 'maxNumberOfCharactersInLine'.
     * 
     * @return the value of field 'MaxNumberOfCharactersInLine'.
     */
    public int getMaxNumberOfCharactersInLine(
    ) {
        return this._maxNumberOfCharactersInLine;
    }

    /**
     * Returns the value of field 'maxNumberOfLines'.
     * 
     * @return the value of field 'MaxNumberOfLines'.
     */
    public int getMaxNumberOfLines(
    ) {
        return this._maxNumberOfLines;
    }

    /**
     * Method hasKeepText.
     * 
     * @return true if at least one KeepText has been added
     */
    public boolean hasKeepText(
    ) {
        return this._has_keepText;
    }

    /**
     * Method hasMaxNumberOfCharactersInLine.
     * 
     * @return true if at least one MaxNumberOfCharactersInLine has been added
     */
    public boolean hasMaxNumberOfCharactersInLine(
    ) {
        return this._has_maxNumberOfCharactersInLine;
    }

    /**
     * Method hasMaxNumberOfLines.
     * 
     * @return true if at least one MaxNumberOfLines has been added
     */
    public boolean hasMaxNumberOfLines(
    ) {
        return this._has_maxNumberOfLines;
    }

    /**
     * Sets the value of field 'keepText'.
     * 
     * @param keepText the value of field 'keepText'.
     */
    public void setKeepText(
            final boolean keepText) {
        this._keepText = keepText;
        this._has_keepText = true;
    }

    /**
     * Sets the value of field 'maxNumberOfCharactersInLine'.
     * 
     * @param maxNumberOfCharactersInLine the value of field 'maxNumberOfCharactersInLine'.
     */
    public void setMaxNumberOfCharactersInLine(
            final int maxNumberOfCharactersInLine) {
        this._maxNumberOfCharactersInLine = maxNumberOfCharactersInLine;
        this._has_maxNumberOfCharactersInLine = true;
    }

    /**
     * Sets the value of field 'maxNumberOfLines'.
     * 
     * @param maxNumberOfLines the value of field 'maxNumberOfLines'.
     */
    public void setMaxNumberOfLines(
            final int maxNumberOfLines) {
        this._maxNumberOfLines = maxNumberOfLines;
        this._has_maxNumberOfLines = true;
    }

}
