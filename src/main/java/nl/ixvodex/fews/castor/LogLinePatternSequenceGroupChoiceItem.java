package nl.ixvodex.fews.castor;

/**
 * A class for log line pattern sequence group choice item.
 * 
 */
public class LogLinePatternSequenceGroupChoiceItem implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    private java.lang.String _errorLinePattern;

    /**
     * The four patterns are independent fields. Setting one leaves the others unchanged, and
     * nothing here keeps only one of them set.
     */
    private java.lang.String _warningLinePattern;

    private java.lang.String _infoLinePattern;

    private java.lang.String _debugLinePattern;

    // ----------------/
    // - Constructors -
    // ----------------/

    public LogLinePatternSequenceGroupChoiceItem()
    {
    } // -- nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoiceItem()

    // -----------/
    // - Methods -
    // -----------/

    /**
     * Returns the value of field 'debugLinePattern'.
     * 
     * @return the value of field 'debugLinePattern'.
     */
    public java.lang.String getDebugLinePattern()
    {
        // Returns null while unset, as do the other three pattern getters.
        return this._debugLinePattern;
    } // -- java.lang.String getDebugLinePattern()

    /**
     * Returns the value of field 'errorLinePattern'.
     * 
     * @return the value of field 'errorLinePattern'.
     */
    public java.lang.String getErrorLinePattern()
    {
        return this._errorLinePattern;
    } // -- java.lang.String getErrorLinePattern()

    /**
     * Returns the value of field 'infoLinePattern'.
     * 
     * @return the value of field 'infoLinePattern'.
     */
    public java.lang.String getInfoLinePattern()
    {
        return this._infoLinePattern;
    } // -- java.lang.String getInfoLinePattern()

    /**
     * Returns the value of field 'warningLinePattern'.
     * 
     * @return the value of field 'warningLinePattern'.
     */
    public java.lang.String getWarningLinePattern()
    {
        return this._warningLinePattern;
    } // -- java.lang.String getWarningLinePattern()

    /**
     * Sets the value of field 'debugLinePattern'.
     * 
     * @param debugLinePattern
     *            the value of field 'debugLinePattern'.
     */
    public void setDebugLinePattern(final java.lang.String debugLinePattern)
    {
        this._debugLinePattern = debugLinePattern;
    } // -- void setDebugLinePattern(java.lang.String)

    /**
     * Sets the value of field 'errorLinePattern'.
     * 
     * @param errorLinePattern
     *            the value of field 'errorLinePattern'.
     */
    public void setErrorLinePattern(final java.lang.String errorLinePattern)
    {
        this._errorLinePattern = errorLinePattern;
    } // -- void setErrorLinePattern(java.lang.String)

    /**
     * Sets the value of field 'infoLinePattern'.
     * 
     * @param infoLinePattern
     *            the value of field 'infoLinePattern'.
     */
    public void setInfoLinePattern(final java.lang.String infoLinePattern)
    {
        this._infoLinePattern = infoLinePattern;
    } // -- void setInfoLinePattern(java.lang.String)

    /**
     * Sets the value of field 'warningLinePattern'.
     * 
     * @param warningLinePattern
     *            the value of field 'warningLinePattern'.
     */
    public void setWarningLinePattern(final java.lang.String warningLinePattern)
    {
        this._warningLinePattern = warningLinePattern;
    } // -- void setWarningLinePattern(java.lang.String)

}
