package nl.ixvodex.fews.castor;

/**
 * The table definition for the series table
 */
public class TimeSeriesSeriesKeysTableComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Name of the series table
     */
    private String _table;

    /**
     * Name of the key series column
     */
    private String _keyColumn;

    /**
     * Name of reference key to param table column
     */
    private String _parameterKeyColumn;

    /**
     * Name of reference key to location table column
     */
    private String _locationKeyColumn;

    /**
     * Name of reference key to qualifier set table column
     */
    private String _qualifierSetKeyColumn;

    /**
     * Name of reference key to table step table column
     */
    private String _timeStepKeyColumn;

    /**
     * Name of reference key to table aggregate table
     * column
     */
    private String _aggregationPeriodKeyColumn;

    /**
     * Name of reference key to moduleinstance table
     * column
     */
    private String _moduleInstanceKeyColumn;

    /**
     * Name of valuetype column
     */
    private String _valueTypeColumn;

    /**
     * Name of the last modification time column
     */
    private String _modificationTimeColumn;

    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesSeriesKeysTableComplexType() {
        // Every column name starts as null. The setters or unmarshalling fill them in.
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'aggregationPeriodKeyColumn'.
     * The field 'aggregationPeriodKeyColumn' has the following
     * description: Name of reference key to table aggregate table
     * column
     *
     * @return the value of field 'AggregationPeriodKeyColumn'.
     */
    public String getAggregationPeriodKeyColumn() {
        // Returns null when the element was absent. No default column name is supplied.
        return this._aggregationPeriodKeyColumn;
    }

    /**
     * Returns the value of field 'keyColumn'. The field
     * 'keyColumn' has the following description: Name of the key
     * series column
     *
     * @return the value of field 'KeyColumn'.
     */
    public String getKeyColumn() {
        // Returns null if the key column was never set. Nothing in this class requires it.
        return this._keyColumn;
    }

    /**
     * Returns the value of field 'locationKeyColumn'. The field
     * 'locationKeyColumn' has the following description: Name of
     * reference key to location table column
     *
     * @return the value of field 'LocationKeyColumn'.
     */
    public String getLocationKeyColumn() {
        return this._locationKeyColumn;
    }

    /**
     * Returns the value of field 'modificationTimeColumn'. The
     * field 'modificationTimeColumn' has the following
     * description: Name of the last modification time column
     *
     * @return the value of field 'ModificationTimeColumn'.
     */
    public String getModificationTimeColumn() {
        return this._modificationTimeColumn;
    }

    /**
     * Returns the value of field 'moduleInstanceKeyColumn'. The
     * field 'moduleInstanceKeyColumn' has the following
     * description: Name of reference key to moduleinstance table
     * column
     *
     * @return the value of field 'ModuleInstanceKeyColumn'.
     */
    public String getModuleInstanceKeyColumn() {
        return this._moduleInstanceKeyColumn;
    }

    /**
     * Returns the value of field 'parameterKeyColumn'. The field
     * 'parameterKeyColumn' has the following description: Name of
     * reference key to param table column
     *
     * @return the value of field 'ParameterKeyColumn'.
     */
    public String getParameterKeyColumn() {
        return this._parameterKeyColumn;
    }

    /**
     * Returns the value of field 'qualifierSetKeyColumn'. The
     * field 'qualifierSetKeyColumn' has the following
     * description: Name of reference key to qualifier set table
     * column
     *
     * @return the value of field 'QualifierSetKeyColumn'.
     */
    public String getQualifierSetKeyColumn() {
        return this._qualifierSetKeyColumn;
    }

    /**
     * Returns the value of field 'table'. The field 'table' has
     * the following description: Name of the series table
     *
     * @return the value of field 'Table'.
     */
    public String getTable() {
        // Returns null if the table name was never set.
        return this._table;
    }

    /**
     * Returns the value of field 'timeStepKeyColumn'. The field
     * 'timeStepKeyColumn' has the following description: Name of
     * reference key to table step table column
     *
     * @return the value of field 'TimeStepKeyColumn'.
     */
    public String getTimeStepKeyColumn() {
        return this._timeStepKeyColumn;
    }

    /**
     * Returns the value of field 'valueTypeColumn'. The field
     * 'valueTypeColumn' has the following description: Name of
     * valuetype column
     *
     * @return the value of field 'ValueTypeColumn'.
     */
    public String getValueTypeColumn() {
        return this._valueTypeColumn;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException is swallowed here. Call validate directly to learn which rule
        // failed.
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declared to throw ValidationException because the marshaller may validate the object
        // before writing it.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer overload, but the output goes as SAX events to the given handler.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'aggregationPeriodKeyColumn'. The
     * field 'aggregationPeriodKeyColumn' has the following
     * description: Name of reference key to table aggregate table
     * column
     *
     * @param aggregationPeriodKeyColumn the value of field
     *                                   'aggregationPeriodKeyColumn'.
     */
    public void setAggregationPeriodKeyColumn(String aggregationPeriodKeyColumn) {
        // The value is stored exactly as given. There is no trimming and no check for null or an
        // empty string.
        this._aggregationPeriodKeyColumn = aggregationPeriodKeyColumn;
    }

    /**
     * Sets the value of field 'keyColumn'. The field 'keyColumn'
     * has the following description: Name of the key series
     * column
     *
     * @param keyColumn the value of field 'keyColumn'.
     */
    public void setKeyColumn(String keyColumn) {
        // Stored unchanged. Passing null clears the key column name.
        this._keyColumn = keyColumn;
    }

    /**
     * Sets the value of field 'locationKeyColumn'. The field
     * 'locationKeyColumn' has the following description: Name of
     * reference key to location table column
     *
     * @param locationKeyColumn the value of field 'locationKeyColumn'.
     */
    public void setLocationKeyColumn(String locationKeyColumn) {
        this._locationKeyColumn = locationKeyColumn;
    }

    /**
     * Sets the value of field 'modificationTimeColumn'. The
     * field 'modificationTimeColumn' has the following
     * description: Name of the last modification time column
     *
     * @param modificationTimeColumn the value of field
     *                               'modificationTimeColumn'.
     */
    public void setModificationTimeColumn(String modificationTimeColumn) {
        this._modificationTimeColumn = modificationTimeColumn;
    }

    /**
     * Sets the value of field 'moduleInstanceKeyColumn'. The
     * field 'moduleInstanceKeyColumn' has the following
     * description: Name of reference key to moduleinstance table
     * column
     *
     * @param moduleInstanceKeyColumn the value of field
     *                                'moduleInstanceKeyColumn'.
     */
    public void setModuleInstanceKeyColumn(String moduleInstanceKeyColumn) {
        this._moduleInstanceKeyColumn = moduleInstanceKeyColumn;
    }

    /**
     * Sets the value of field 'parameterKeyColumn'. The field
     * 'parameterKeyColumn' has the following description: Name of
     * reference key to param table column
     *
     * @param parameterKeyColumn the value of field 'parameterKeyColumn'.
     */
    public void setParameterKeyColumn(String parameterKeyColumn) {
        this._parameterKeyColumn = parameterKeyColumn;
    }

    /**
     * Sets the value of field 'qualifierSetKeyColumn'. The field
     * 'qualifierSetKeyColumn' has the following description: Name
     * of reference key to qualifier set table column
     *
     * @param qualifierSetKeyColumn the value of field
     *                              'qualifierSetKeyColumn'.
     */
    public void setQualifierSetKeyColumn(String qualifierSetKeyColumn) {
        this._qualifierSetKeyColumn = qualifierSetKeyColumn;
    }

    /**
     * Sets the value of field 'table'. The field 'table' has the
     * following description: Name of the series table
     *
     * @param table the value of field 'table'.
     */
    public void setTable(String table) {
        // Stored unchanged. Passing null clears the table name.
        this._table = table;
    }

    /**
     * Sets the value of field 'timeStepKeyColumn'. The field
     * 'timeStepKeyColumn' has the following description: Name of
     * reference key to table step table column
     *
     * @param timeStepKeyColumn the value of field 'timeStepKeyColumn'.
     */
    public void setTimeStepKeyColumn(String timeStepKeyColumn) {
        this._timeStepKeyColumn = timeStepKeyColumn;
    }

    /**
     * Sets the value of field 'valueTypeColumn'. The field
     * 'valueTypeColumn' has the following description: Name of
     * valuetype column
     *
     * @param valueTypeColumn the value of field 'valueTypeColumn'.
     */
    public void setValueTypeColumn(String valueTypeColumn) {
        this._valueTypeColumn = valueTypeColumn;
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType
     */
    public static TimeSeriesSeriesKeysTableComplexType unmarshalTimeSeriesSeriesKeysTableComplexType(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to the unmarshaller. Invalid input raises
        // MarshalException or ValidationException instead of returning null.
        return (TimeSeriesSeriesKeysTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call and checks the object against the rules of this
        // type's class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
