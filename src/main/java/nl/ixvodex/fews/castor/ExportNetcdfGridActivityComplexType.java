/*
 * Holds the settings of one NetCDF grid export activity: a description, an export file, one
 * TimeSeriesSetsComplexType, and three optional boolean options (ignore run period, omit missing
 * values, omit empty time series). Each option has a presence flag that only its setter sets to
 * true and only its delete method resets. The getters return the stored boolean whether or not it
 * was ever set. Serialization and validation pass the whole object to Castor's Marshaller,
 * Unmarshaller and Validator, and isValid maps a ValidationException to false.
 */
package nl.ixvodex.fews.castor;

public class ExportNetcdfGridActivityComplexType implements java.io.Serializable {
    private String _description;
    private String _exportFile;
    /**
     * Explicitly starts as false, while the two omit options get the Java default of false. All
     * three are read together with their presence flags.
     */
    private boolean _ignoreRunPeriod = false;
    private boolean _has_ignoreRunPeriod;
    private TimeSeriesSetsComplexType _timeSeriesSets;
    private boolean _omitMissingValues;
    private boolean _has_omitMissingValues;
    private boolean _omitEmptyTimeSeries;
    private boolean _has_omitEmptyTimeSeries;


    /**
     * There are no collections to create, so every reference field starts null and every presence
     * flag starts false.
     */
    public ExportNetcdfGridActivityComplexType() {
        super();
    }


    /**
     * Clears only the presence flag. getIgnoreRunPeriod still returns the value stored last.
     */
    public void deleteIgnoreRunPeriod() {
        this._has_ignoreRunPeriod = false;
    }


    public void deleteOmitEmptyTimeSeries() {
        this._has_omitEmptyTimeSeries = false;
    }


    public void deleteOmitMissingValues() {
        this._has_omitMissingValues = false;
    }


    public String getDescription() {
        return this._description;
    }


    public String getExportFile() {
        return this._exportFile;
    }


    public boolean getIgnoreRunPeriod() {
        return this._ignoreRunPeriod;
    }


    /**
     * Returns false both when the option was never set and when it was set to false.
     * hasOmitEmptyTimeSeries tells the two cases apart.
     */
    public boolean getOmitEmptyTimeSeries() {
        return this._omitEmptyTimeSeries;
    }


    public boolean getOmitMissingValues() {
        return this._omitMissingValues;
    }


    public TimeSeriesSetsComplexType getTimeSeriesSets() {
        return this._timeSeriesSets;
    }


    public boolean hasIgnoreRunPeriod() {
        return this._has_ignoreRunPeriod;
    }


    public boolean hasOmitEmptyTimeSeries() {
        return this._has_omitEmptyTimeSeries;
    }


    public boolean hasOmitMissingValues() {
        return this._has_omitMissingValues;
    }


    /**
     * Other exceptions thrown during validation are not caught here.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    public void setDescription(String description) {
        this._description = description;
    }


    public void setExportFile(String exportFile) {
        this._exportFile = exportFile;
    }


    public void setIgnoreRunPeriod(boolean ignoreRunPeriod) {
        this._ignoreRunPeriod = ignoreRunPeriod;
        this._has_ignoreRunPeriod = true;
    }


    /**
     * Stores the value and marks it present together, so a later deleteOmitEmptyTimeSeries hides
     * it without changing the stored value.
     */
    public void setOmitEmptyTimeSeries(boolean omitEmptyTimeSeries) {
        this._omitEmptyTimeSeries = omitEmptyTimeSeries;
        this._has_omitEmptyTimeSeries = true;
    }


    public void setOmitMissingValues(boolean omitMissingValues) {
        this._omitMissingValues = omitMissingValues;
        this._has_omitMissingValues = true;
    }


    public void setTimeSeriesSets(TimeSeriesSetsComplexType timeSeriesSets) {
        this._timeSeriesSets = timeSeriesSets;
    }


    public static nl.ixvodex.fews.castor.ExportNetcdfGridActivityComplexType unmarshalExportNetcdfGridActivityComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ExportNetcdfGridActivityComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportNetcdfGridActivityComplexType.class, reader);
    }


    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
