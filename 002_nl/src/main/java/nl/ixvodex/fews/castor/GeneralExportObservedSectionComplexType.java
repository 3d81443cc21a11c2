package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.DataSetPeriodStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * General settings which are applied for all export of observations (sections).
 * 
 */
public class GeneralExportObservedSectionComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    /**
     * The data set period attribute defines when a data set is
     * executed or when export is waiting for a data set of which the name
     * is specified by the dataSetId attribute. If neither are specified
     * the export can execute whenever the most recent data set with
     * defined start date becomes available. If only a start date is given
     * or if the is specified begin at the previous time this date time
     * occurs. The TimeUnit field can be given in permitted values
     * corresponding to java.util.Calendar enumeration ie
     * fieldCode="YEAR" skipcount="1"&gt; occurs once a year at the given
     * dateTime. Or skipcount of 6 months means twice a year. &gt;Only the
     * last element of the DateTime can be zero, therefore 1 january of the
     * 1960 will be represented with year=60, month=1, day=1, hour=0,
     * minute=0, second=0 (not hour=24, min=1, second=20). A dateTime
     * attribute is not allowed for the startTime attribute.
     * 
     */
    private DataSetPeriodStringType _dataSetPeriod;

    /**
     * Time period relative to current forecast period. For
     * simulating systems which need the preceding two days of observed
     * data for the initialiszation: 
     * Start = -2
     * unit="day" End = 0 unit="day"
     * 
     */
    private RelativePeriodComplexType _relativePeriod;

    /**
     * This field specifies to which id map the exported id's should be converted.
     */
    private String _idMapId;

    /**
     * <p>If set to true any locations for which not all specified
     * external locations are found are simply ignored if not set or
     * set to false an error will be raise in this situation and  the export
     * terminated for this export task. 
     * 
     */
    private boolean _ignoreNonExistingLocationSets = false;

    /**
     * keeps track of state for field: _ignoreNonExistingLocationSets
     */
    private boolean _has_ignoreNonExistingLocationSets;

    /**
     * If this is set to true, all records in exported timeseries are checked for st
     * rings that contain only numbers. If such a string is found in the result file
     * , then a warning will be raised.
     * 
     */
    private boolean _verifyExportedTimeSeries = false;

    /**
     * keeps track of state for field: _verifyExportedTimeSeries
     */
    private boolean _has_verifyExportedTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportObservedSectionComplexType() {
        // Every field keeps its declared default: both flags false and marked as not set, all
        // references null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteIgnoreNonExistingLocationSets()
    {
        // Only the presence marker is cleared. The getter keeps returning the last value set, so
        // hasIgnoreNonExistingLocationSets must be checked first.
        this._has_ignoreNonExistingLocationSets= false;
    } //-- void deleteIgnoreNonExistingLocationSets()

    public void deleteVerifyExportedTimeSeries()
    {
        // The last value survives; only hasVerifyExportedTimeSeries changes to false.
        this._has_verifyExportedTimeSeries= false;
    } //-- void deleteVerifyExportedTimeSeries()

    /**
     * Field 'dataSetPeriod'. The field 'dataSetPeriod' has the
     * following description: The data set period attribute defines when a
     * data set is executed or when export is waiting for a data set of
     * which the name is specified by the dataSetId attribute. If neither
     * are specified the export can execute whenever the most recent data
     * set with defined start date becomes available. If only a start date
     * is given or if the is specified begin at the previous time this date
     * time occurs. The TimeUnit field can be given in permitted values
     * corresponding to java.util.Calendar enumeration ie
     * fieldCode="YEAR" skipcount="1"&gt; occurs once a year at the given
     * dateTime. Or skipcount of 6 months means twice a year. &gt;Only the
     * last element of the DateTime can be zero, therefore 1 january of the
     * 1960 will be represented with year=60, month=1, day=1, hour=0,
     * minute=0, second=0 (not hour=24, min=1, second=20). A dateTime
     * attribute is not allowed for the startTime attribute.
     * 
     * @return the value of field 'dataSetPeriod'.
     */
    public DataSetPeriodStringType getDataSetPeriod()
    {
        // This field has no presence flag. Null means no data set period was configured, and the
        // waiting and scheduling rules in the field description then do not apply from this
        // object.
        return this._dataSetPeriod;
    } //-- DataSetPeriodStringType getDataSetPeriod()

    /**
     * Field 'idMapId'. The field 'idMapId' has the following
     * description: This field specifies to which id map the exported id's
     * should be converted.
     * 
     * @return the value of field 'idMapId'.
     */
    public String getIdMapId()
    {
        // Null when no id map was configured.
        return this._idMapId;
    } //-- String getIdMapId()

    /**
     * <p>If set to true any locations for which not all specified
     * external locations are found are simply ignored if not set or
     * set to 
     * 
     * false an error will be raise in this situation and 
     * the export
     * terminated for this export task. 
     * Field
     * 'ignoreNonExistingLocationSets'.
     * 
     * @return the value of field 'ignoreNonExistingLocationSets'.
     */
    public boolean getIgnoreNonExistingLocationSets()
    {
        // False when never set, the same as an explicit false; the has method separates the two.
        return this._ignoreNonExistingLocationSets;
    } //-- boolean getIgnoreNonExistingLocationSets()

    /**
     * Field 'relativePeriod'. The field 'relativePeriod' has the
     * following description: Time period relative to current forecast
     * period. For simulating systems which need the
     * preceding two days of observed data for the initialiszation:
     *  
     * Start = -2 unit="day"
     * 
     * End = 0 unit="day"
     * 
     * 
     * @return the value of field 'relativePeriod'.
     */
    public RelativePeriodComplexType getRelativePeriod()
    {
        // Null when no period was configured. In the example from the field description, Start -2
        // day to End 0 day covers the 48 hours up to the forecast time and nothing after it.
        return this._relativePeriod;
    } //-- RelativePeriodComplexType getRelativePeriod()

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @return the value of field 'sharedGeneralSettingsGroup'.
     */
    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup()
    {
        // Null until set or unmarshalled; this class creates no default group.
        return this._sharedGeneralSettingsGroup;
    } //-- SharedGeneralSettingsGroup getSharedGeneralSettingsGroup()

    /**
     * If this is set to true, all records in exported timeseries
     * are checked for st rings that contain only numbers. If such a
     * string is found in the result file, then a warning will be raised.
     * 
     * 
     * @return the value of field 'verifyExportedTimeSeries'.
     */
    public boolean getVerifyExportedTimeSeries()
    {
        // False when never set as well as when set to false.
        return this._verifyExportedTimeSeries;
    } //-- boolean getVerifyExportedTimeSeries()

    /**
     * Method hasIgnoreNonExistingLocationSets
     * 
     * 
     * 
     * @return true if the field 'ignoreNonExistingLocationSets'
     * has been set
     */
    public boolean hasIgnoreNonExistingLocationSets()
    {
        return this._has_ignoreNonExistingLocationSets;
    } //-- boolean hasIgnoreNonExistingLocationSets()

    /**
     * Method hasVerifyExportedTimeSeries
     * 
     * 
     * 
     * @return true if the field 'verifyExportedTimeSeries' has
     * been set
     */
    public boolean hasVerifyExportedTimeSeries()
    {
        return this._has_verifyExportedTimeSeries;
    } //-- boolean hasVerifyExportedTimeSeries()

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        try {
            // Any validation failure becomes false and its message is lost. Use validate to get
            // the reason.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        // Marshalling can fail with ValidationException when required content is missing, not only
        // with write errors.
        Marshaller.marshal(this, out);
    } //-- void marshal(Writer)

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        // Same checks as the Writer variant; output goes to SAX events instead of characters.
        Marshaller.marshal(this, handler);
    } //-- void marshal(ContentHandler)

    /**
     * Sets the value of field 'dataSetPeriod'. The field
     * 'dataSetPeriod' has the following description: The data set
     * period attribute defines when a data set is executed or when
     * export is waiting for a data set of which the name is specified by
     * the dataSetId attribute. If neither are specified the export can
     * execute whenever the most recent data set with defined start date
     * becomes available. If only a start date is given or if the is
     * specified begin at the previous time this date time occurs. The
     * TimeUnit field can be given in permitted values corresponding to
     * java.util.Calendar enumeration ie fieldCode="YEAR" skipcount="1"&gt;
     * occurs once a year at the given dateTime. Or skipcount of 6 months
     * means twice a year. &gt;Only the last element of the DateTime can
     * be zero, therefore 1 january of the 1960 will be represented with
     * year=60, month=1, day=1, hour=0, minute=0, second=0 (not hour=24,
     * min=1, second=20). A dateTime attribute is not allowed for the
     * startTime attribute.
     * 
     * @param dataSetPeriod the value of field 'dataSetPeriod'.
     */
    public void setDataSetPeriod(DataSetPeriodStringType dataSetPeriod)
    {
        // Null removes the setting, since there is no delete method for object fields.
        this._dataSetPeriod = dataSetPeriod;
    } //-- void setDataSetPeriod(DataSetPeriodStringType)

    /**
     * Sets the value of field 'idMapId'. The field 'idMapId' has
     * the following description: This field specifies to which id map
     * the exported id's should be converted.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(String idMapId)
    {
        // Null removes the id map setting.
        this._idMapId = idMapId;
    } //-- void setIdMapId(String)

    /**
     * <p>If set to true any locations for which not all specified
     * external locations are found are simply ignored if not set or
     * set to 
     * 
     * false an error will be raise in this situation and 
     * the export
     * terminated for this export task. 
     * Sets the value of field 'ignoreNonExistingLocationSets'.
     * 
     * @param ignoreNonExistingLocationSets the value of field
     * 'ignoreNonExistingLocationSets'.
     */
    public void setIgnoreNonExistingLocationSets(boolean ignoreNonExistingLocationSets)
    {
        this._ignoreNonExistingLocationSets = ignoreNonExistingLocationSets;
        // Setting always marks the field present, including when the value equals the default
        // false.
        this._has_ignoreNonExistingLocationSets = true;
    } //-- void setIgnoreNonExistingLocationSets(boolean)

    /**
     * Sets the value of field 'relativePeriod'. The field
     * 'relativePeriod' has the following description: Time period
     * relative to current forecast period. For simulating
     * systems which need the preceding two days of observed data for the
     * initialiszation:  
     * Start = -2 unit="day"
     * 
     * End = 0 unit="day"
     * 
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(RelativePeriodComplexType relativePeriod)
    {
        // Null removes the relative period.
        this._relativePeriod = relativePeriod;
    } //-- void setRelativePeriod(RelativePeriodComplexType)

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @param sharedGeneralSettingsGroup the value of field
     * 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(SharedGeneralSettingsGroup sharedGeneralSettingsGroup)
    {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    } //-- void setSharedGeneralSettingsGroup(SharedGeneralSettingsGroup)

    /**
     * If this is set to true, all records in exported timeseries
     * are checked for st rings that contain only numbers. If such a
     * string is found in the result file, then a warning will be raised.
     * 
     * 
     * @param verifyExportedTimeSeries the value of field
     * 'verifyExportedTimeSeries'.
     */
    public void setVerifyExportedTimeSeries(boolean verifyExportedTimeSeries)
    {
        this._verifyExportedTimeSeries = verifyExportedTimeSeries;
        // Setting always marks the field present, so an explicit false differs from an unset
        // field.
        this._has_verifyExportedTimeSeries = true;
    } //-- void setVerifyExportedTimeSeries(boolean)

    /**
     * Method unmarshalGeneralExportObservedSectionComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * GeneralExportObservedSectionComplexType
     */
    public static GeneralExportObservedSectionComplexType unmarshalGeneralExportObservedSectionComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // The cast holds because Castor returns an instance of the class passed in. Parse errors
        // and schema violations come back as MarshalException and ValidationException.
        return (GeneralExportObservedSectionComplexType) Unmarshaller.unmarshal(GeneralExportObservedSectionComplexType.class, reader);
    } //-- GeneralExportObservedSectionComplexType unmarshalGeneralExportObservedSectionComplexType(Reader)

    /**
     * Method validate
     * 
     */
    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        // A fresh Validator per call; the rules come from this type's class descriptor.
        validator.validate(this);
    } //-- void validate()

}
