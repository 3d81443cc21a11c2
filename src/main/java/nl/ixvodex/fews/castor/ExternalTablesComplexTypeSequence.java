/*
 * Holds one optional reference for each table element of the external-tables sequence, plus three
 * nested group objects, and moves that state to and from XML through Castor. Each setter stores
 * into a private field, and the matching getter returns it.
 * ExternalTablesComplexTypeSequenceDescriptor points Castor at these getter/setter pairs, so
 * unmarshalling fills the fields through the setters and marshalling reads them through the
 * getters. validate() and isValid() check the current field values against the validators
 * registered for this class, and both marshal overloads hand the whole object to Castor's
 * Marshaller. The shown accessors store and return references as they are, with no checks.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExternalTablesComplexTypeSequence.
 */
@SuppressWarnings("serial")
public class ExternalTablesComplexTypeSequence implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.ParametersGroupsTableComplexType _parameterGroupsTable;

    /**
     * Backing field for the parametersTable element, second in the descriptor's sequence after
     * parameterGroupsTable; it stays null until it is set or unmarshalled.
     */
    private nl.ixvodex.fews.castor.ParametersTableComplexType _parametersTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence _externalTablesComplexTypeSequenceSequence;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.LocationsTableComplexType _locationsTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2 _externalTablesComplexTypeSequenceSequence2;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.ModuleInstancesTableComplexType _moduleInstancesTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.TimeStepsTableComplexType _timeStepsTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.AggregationPeriodsTableComplexType _aggregationPeriodsTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.UsersTableComplexType _usersTableTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType _timeSeriesKeysTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.TimeSeriesValuesAndFlagsTableComplexType _timeSeriesValuesAndFlagsTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.TimeSeriesCommentsTableComplexType _timeSeriesCommentsTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.TimeSeriesManualEditsHistoryTableComplexType _timeSeriesManualEditsHistoryTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.SamplesTableComplexType _samplesTable;

    /**
     * Internal content storage
     */
    private nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3 _externalTablesComplexTypeSequenceSequence3;

    // ----------------/
    // - Constructors -
    // ----------------/

    public ExternalTablesComplexTypeSequence()
    {
        // Leaves every field null; Castor needs this no-argument constructor to create an instance
        // before filling it through the setters.
        super();
    }

    // -----------/
    // - Methods -
    // -----------/

    public nl.ixvodex.fews.castor.AggregationPeriodsTableComplexType getAggregationPeriodsTable()
    {
        // Returns null when no aggregationPeriodsTable element was read or set.
        return this._aggregationPeriodsTable;
    }

    public nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence getExternalTablesComplexTypeSequenceSequence()
    {
        // Returns the first nested group object. The descriptor flags it as a container, so its
        // own fields map to elements directly inside this sequence rather than under a wrapper
        // element.
        return this._externalTablesComplexTypeSequenceSequence;
    }

    public nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2 getExternalTablesComplexTypeSequenceSequence2()
    {
        // Returns the second nested group. The descriptor places it between locationsTable and
        // moduleInstancesTable, and its own descriptor lists qualifiersTable and then
        // qualifierSetsTable.
        return this._externalTablesComplexTypeSequenceSequence2;
    }

    public nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3 getExternalTablesComplexTypeSequenceSequence3()
    {
        // Returns the third nested group, the last entry in the descriptor's sequence, after
        // samplesTable.
        return this._externalTablesComplexTypeSequenceSequence3;
    }

    public nl.ixvodex.fews.castor.LocationsTableComplexType getLocationsTable()
    {
        return this._locationsTable;
    }

    public nl.ixvodex.fews.castor.ModuleInstancesTableComplexType getModuleInstancesTable()
    {
        return this._moduleInstancesTable;
    }

    public nl.ixvodex.fews.castor.ParametersGroupsTableComplexType getParameterGroupsTable()
    {
        return this._parameterGroupsTable;
    }

    public nl.ixvodex.fews.castor.ParametersTableComplexType getParametersTable()
    {
        return this._parametersTable;
    }

    public nl.ixvodex.fews.castor.SamplesTableComplexType getSamplesTable()
    {
        return this._samplesTable;
    }

    public nl.ixvodex.fews.castor.TimeSeriesCommentsTableComplexType getTimeSeriesCommentsTable()
    {
        return this._timeSeriesCommentsTable;
    }

    /**
     * The Java type is TimeSeriesSeriesKeysTableComplexType, while the field, the accessors and
     * the XML element are all named timeSeriesKeysTable.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType getTimeSeriesKeysTable()
    {
        return this._timeSeriesKeysTable;
    }

    public nl.ixvodex.fews.castor.TimeSeriesManualEditsHistoryTableComplexType getTimeSeriesManualEditsHistoryTable()
    {
        return this._timeSeriesManualEditsHistoryTable;
    }

    public nl.ixvodex.fews.castor.TimeSeriesValuesAndFlagsTableComplexType getTimeSeriesValuesAndFlagsTable()
    {
        return this._timeSeriesValuesAndFlagsTable;
    }

    public nl.ixvodex.fews.castor.TimeStepsTableComplexType getTimeStepsTable()
    {
        return this._timeStepsTable;
    }

    public nl.ixvodex.fews.castor.UsersTableComplexType getUsersTableTable()
    {
        // The doubled name is also the XML element name, usersTableTable, as mapped by the
        // descriptor.
        return this._usersTableTable;
    }

    public boolean isValid()
        
    {
        try
        {
            // validate() throws when a rule is broken; isValid turns that into false and otherwise
            // returns true.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex)
        {
            // Only ValidationException is mapped to false; any other runtime exception raised
            // during validation still reaches the caller.
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor finds this class's descriptor and writes each field as the element it maps to.
        // The declared ValidationException lets the marshaller reject an object that breaks the
        // mapping's rules.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Works like the Writer overload but emits SAX events to the handler, so the output can
        // feed a larger SAX pipeline; IOException is declared for this path.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setAggregationPeriodsTable(final nl.ixvodex.fews.castor.AggregationPeriodsTableComplexType aggregationPeriodsTable)
    {
        // Stores the reference as given; passing null clears the field.
        this._aggregationPeriodsTable = aggregationPeriodsTable;
    }

    public void setExternalTablesComplexTypeSequenceSequence(final nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence externalTablesComplexTypeSequenceSequence)
    {
        this._externalTablesComplexTypeSequenceSequence = externalTablesComplexTypeSequenceSequence;
    }

    public void setExternalTablesComplexTypeSequenceSequence2(final nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2 externalTablesComplexTypeSequenceSequence2)
    {
        this._externalTablesComplexTypeSequenceSequence2 = externalTablesComplexTypeSequenceSequence2;
    }

    public void setExternalTablesComplexTypeSequenceSequence3(final nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3 externalTablesComplexTypeSequenceSequence3)
    {
        this._externalTablesComplexTypeSequenceSequence3 = externalTablesComplexTypeSequenceSequence3;
    }

    public void setLocationsTable(final nl.ixvodex.fews.castor.LocationsTableComplexType locationsTable)
    {
        this._locationsTable = locationsTable;
    }

    public void setModuleInstancesTable(final nl.ixvodex.fews.castor.ModuleInstancesTableComplexType moduleInstancesTable)
    {
        this._moduleInstancesTable = moduleInstancesTable;
    }

    public void setParameterGroupsTable(final nl.ixvodex.fews.castor.ParametersGroupsTableComplexType parameterGroupsTable)
    {
        this._parameterGroupsTable = parameterGroupsTable;
    }

    public void setParametersTable(final nl.ixvodex.fews.castor.ParametersTableComplexType parametersTable)
    {
        this._parametersTable = parametersTable;
    }

    public void setSamplesTable(final nl.ixvodex.fews.castor.SamplesTableComplexType samplesTable)
    {
        this._samplesTable = samplesTable;
    }

    public void setTimeSeriesCommentsTable(final nl.ixvodex.fews.castor.TimeSeriesCommentsTableComplexType timeSeriesCommentsTable)
    {
        this._timeSeriesCommentsTable = timeSeriesCommentsTable;
    }

    public void setTimeSeriesKeysTable(final nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType timeSeriesKeysTable)
    {
        this._timeSeriesKeysTable = timeSeriesKeysTable;
    }

    public void setTimeSeriesManualEditsHistoryTable(final nl.ixvodex.fews.castor.TimeSeriesManualEditsHistoryTableComplexType timeSeriesManualEditsHistoryTable)
    {
        this._timeSeriesManualEditsHistoryTable = timeSeriesManualEditsHistoryTable;
    }

    public void setTimeSeriesValuesAndFlagsTable(final nl.ixvodex.fews.castor.TimeSeriesValuesAndFlagsTableComplexType timeSeriesValuesAndFlagsTable)
    {
        this._timeSeriesValuesAndFlagsTable = timeSeriesValuesAndFlagsTable;
    }

    public void setTimeStepsTable(final nl.ixvodex.fews.castor.TimeStepsTableComplexType timeStepsTable)
    {
        this._timeStepsTable = timeStepsTable;
    }

    public void setUsersTableTable(final nl.ixvodex.fews.castor.UsersTableComplexType usersTableTable)
    {
        this._usersTableTable = usersTableTable;
    }

    /**
     * Method unmarshalExternalTablesComplexTypeSequence.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence
     */
    public static nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence unmarshalExternalTablesComplexTypeSequence(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds an instance of the class it is given from the reader, so the cast matches.
        // Unreadable or unmappable XML surfaces as MarshalException, and broken rules surface as
        // ValidationException.
        return (nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator for each call, so no state carries over between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against the field descriptors and validators that Castor holds for
        // the class, and throws ValidationException when a rule fails.
        validator.validate(this);
    }

}
