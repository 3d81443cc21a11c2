package nl.ixvodex.fews.castor;

/**
 * 
 *         Import of time series in a custom format by a configured parser
 *         class.
 * 
 */
public class ImportCustomFormatTimeSeriesActivityComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    /**
     * Free to choose description
     */
    private java.lang.String _description;

    /**
     * Path of the file to be imported.
     */
    private java.lang.String _importFile;

    /**
     * Fully qualified name of the parser class.
     */
    private java.lang.String _parserClassName;

    /**
     * Module bin directory
     */
    private java.lang.String _binDir;

    /**
     * Name of the module data set containing the time series to be imported.
     */
    private java.lang.String _moduleDataSetName;

    /**
     * Time series sets to be imported.
     */
    private nl.ixvodex.fews.castor.TimeSeriesSetsComplexType _timeSeriesSets;

    /**
     * Whether location sets that do not exist are ignored.
     */
    private boolean _ignoreNonExistingLocationSets;

    /**
     * keeps track of state for field: _ignoreNonExistingLocationSets
     */
    private boolean _has_ignoreNonExistingLocationSets;

    // ----------------/
    // - Constructors -
    // ----------------/

    public ImportCustomFormatTimeSeriesActivityComplexType() {
        // The strings and timeSeriesSets start null. The boolean starts false by Java's default,
        // and its presence flag also starts false.
        super();
    }

    // -----------/
    // - Methods -
    // -----------/

    public void deleteIgnoreNonExistingLocationSets() {
        // Clears only the presence flag. The getter keeps returning the last value set.
        this._has_ignoreNonExistingLocationSets = false;
    }

    /**
     * Returns the value of field 'binDir'.
     * 
     * @return the value of field 'BinDir'.
     */
    public java.lang.String getBinDir() {
        return this._binDir;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'ignoreNonExistingLocationSets'.
     * 
     * @return the value of field 'IgnoreNonExistingLocationSets'.
     */
    public boolean getIgnoreNonExistingLocationSets() {
        // Returns false both when the value was never set and when it was set to false. Use
        // hasIgnoreNonExistingLocationSets to tell the two apart.
        return this._ignoreNonExistingLocationSets;
    }

    /**
     * Returns the value of field 'importFile'.
     * 
     * @return the value of field 'ImportFile'.
     */
    public java.lang.String getImportFile() {
        // The path is returned exactly as stored; nothing here resolves it or checks that the file
        // exists.
        return this._importFile;
    }

    /**
     * Returns the value of field 'moduleDataSetName'.
     * 
     * @return the value of field 'ModuleDataSetName'.
     */
    public java.lang.String getModuleDataSetName() {
        return this._moduleDataSetName;
    }

    /**
     * Returns the value of field 'parserClassName'.
     * 
     * @return the value of field 'ParserClassName'.
     */
    public java.lang.String getParserClassName() {
        // Only the name is stored. Nothing in this class loads the parser class or checks that it
        // exists.
        return this._parserClassName;
    }

    /**
     * Returns the value of field 'timeSeriesSets'.
     * 
     * @return the value of field 'TimeSeriesSets'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetsComplexType getTimeSeriesSets() {
        return this._timeSeriesSets;
    }

    public boolean hasIgnoreNonExistingLocationSets() {
        // True after setIgnoreNonExistingLocationSets runs, until
        // deleteIgnoreNonExistingLocationSets clears it.
        return this._has_ignoreNonExistingLocationSets;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // Only a ValidationException becomes false; any other exception propagates.
            return false;
        }

        return true;
    }

    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {

        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'binDir'.
     * 
     * @param binDir
     *            the value of field 'binDir'.
     */
    public void setBinDir(final java.lang.String binDir) {
        this._binDir = binDir;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description
     *            the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'ignoreNonExistingLocationSets'.
     * 
     * @param ignoreNonExistingLocationSets
     *            the value of field 'ignoreNonExistingLocationSets'.
     */
    public void setIgnoreNonExistingLocationSets(final boolean ignoreNonExistingLocationSets) {
        this._ignoreNonExistingLocationSets = ignoreNonExistingLocationSets;
        // Marks the field as present even when the value is false.
        this._has_ignoreNonExistingLocationSets = true;
    }

    /**
     * Sets the value of field 'importFile'.
     * 
     * @param importFile
     *            the value of field 'importFile'.
     */
    public void setImportFile(final java.lang.String importFile) {
        this._importFile = importFile;
    }

    /**
     * Sets the value of field 'moduleDataSetName'.
     * 
     * @param moduleDataSetName
     *            the value of field 'moduleDataSetName'.
     */
    public void setModuleDataSetName(final java.lang.String moduleDataSetName) {
        this._moduleDataSetName = moduleDataSetName;
    }

    /**
     * Sets the value of field 'parserClassName'.
     * 
     * @param parserClassName
     *            the value of field 'parserClassName'.
     */
    public void setParserClassName(final java.lang.String parserClassName) {
        this._parserClassName = parserClassName;
    }

    /**
     * Sets the value of field 'timeSeriesSets'.
     * 
     * @param timeSeriesSets
     *            the value of field 'timeSeriesSets'.
     */
    public void setTimeSeriesSets(final nl.ixvodex.fews.castor.TimeSeriesSetsComplexType timeSeriesSets) {
        // Stored by reference, so later changes to the passed object are visible through
        // getTimeSeriesSets.
        this._timeSeriesSets = timeSeriesSets;
    }

    public static ImportCustomFormatTimeSeriesActivityComplexType unmarshalImportCustomFormatTimeSeriesActivityComplexType(
        final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class passed to the unmarshaller is this one, so the result can be cast to it.
        return (ImportCustomFormatTimeSeriesActivityComplexType) org.exolab.castor.xml.Unmarshaller
                .unmarshal(nl.ixvodex.fews.castor.ImportCustomFormatTimeSeriesActivityComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
