package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * General settings which are applied for all export to external forecasting systems (sections).
 * 
 */
public class GeneralExportExternalForecastSectionComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    /**
     * Time period relative to forecasted start state.
     * 
     *  For forecasting systems which need the data in the interval from Forecast Start time to
     * Initial State plus a few timesteps, this can be done by:
     *  
     * Start = 0 unit="second" multiplier="900"
     * 
     * Or equivalent, for daily timesteps:
     * 
     * 
     * Start = -1 unit="day"
     * End = 5 unit="day"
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

    public GeneralExportExternalForecastSectionComplexType() {
        // Every field keeps its declared default: both flags false and marked as not set, all
        // references null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteIgnoreNonExistingLocationSets()
    {
        // Only the presence marker is cleared and the stored value stays. After
        // setIgnoreNonExistingLocationSets(true) and then this call, the getter still returns true
        // while hasIgnoreNonExistingLocationSets returns false, so callers must check has before
        // trusting the getter.
        this._has_ignoreNonExistingLocationSets= false;
    } //-- void deleteIgnoreNonExistingLocationSets()

    public void deleteVerifyExportedTimeSeries()
    {
        // Same rule as for the location-set flag: the last value survives and only the presence
        // marker is reset.
        this._has_verifyExportedTimeSeries= false;
    } //-- void deleteVerifyExportedTimeSeries()

    /**
     * Field 'idMapId'. The field 'idMapId' has the following
     * description: This field specifies to which id map the exported id's
     * should be converted.
     * 
     * @return the value of field 'idMapId'.
     */
    public String getIdMapId()
    {
        // Null when no id map was configured; nothing here supplies a default id.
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
        // Returns false both when the element was never set and when it was set to false. Use
        // hasIgnoreNonExistingLocationSets to tell the two apart.
        return this._ignoreNonExistingLocationSets;
    } //-- boolean getIgnoreNonExistingLocationSets()

    /**
     * Field 'relativePeriod'. The field 'relativePeriod' has the
     * following description: Time period relative to forecasted start
     * state.
     * 
     *  For forecasting systems
     * which need the data in the interval from Forecast Start time to
     * Initial State plus a few timesteps, this can be done by:
     *  
     * Start = 0 unit="second" multiplier="900"
     * 
     * Or equivalent,
     * for daily timesteps:
     * 
     * 
     * Start = -1 unit="day"
     * End = 5
     * unit="day"
     * 
     * 
     * @return the value of field 'relativePeriod'.
     */
    public RelativePeriodComplexType getRelativePeriod()
    {
        // Null when no relative period was configured. With the daily example from the field
        // description, Start -1 day to End 5 day spans six days: one before the forecast start
        // state and five after it.
        return this._relativePeriod;
    } //-- RelativePeriodComplexType getRelativePeriod()

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @return the value of field 'sharedGeneralSettingsGroup'.
     */
    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup()
    {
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
        // False both when unset and when explicitly set to false; hasVerifyExportedTimeSeries
        // separates the two cases.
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
            // Any validation failure becomes false and its message is discarded. Call validate
            // directly to see which rule failed.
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
        // The static Castor marshaller may raise ValidationException when this object does not
        // meet the schema rules, so invalid settings are not written silently.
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
        Marshaller.marshal(this, handler);
    } //-- void marshal(ContentHandler)

    /**
     * Sets the value of field 'idMapId'. The field 'idMapId' has
     * the following description: This field specifies to which id
     * map the exported id's should be converted.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(String idMapId)
    {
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
        // Marks the field as present even when the value equals the default false, so an explicit
        // false stays distinguishable from an absent element.
        this._has_ignoreNonExistingLocationSets = true;
    } //-- void setIgnoreNonExistingLocationSets(boolean)

    /**
     * Sets the value of field 'relativePeriod'. The field
     * 'relativePeriod' has the following description: Time period
     * relative to forecasted start state.
     * 
     *  For forecasting systems
     * which need the data in the interval from Forecast Start time to
     * Initial State plus a few timesteps, this can be done by:
     *  
     * Start = 0 unit="second" multiplier="900"
     * 
     * Or equivalent,
     * for daily timesteps:
     * 
     * 
     * Start = -1 unit="day"
     * End = 5
     * unit="day"
     * 
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(RelativePeriodComplexType relativePeriod)
    {
        // Null clears the period; there is no separate presence flag for object fields.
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
        // As with the location-set flag, setting always marks the field present, including for
        // false.
        this._has_verifyExportedTimeSeries = true;
    } //-- void setVerifyExportedTimeSeries(boolean)

    /**
     * Method unmarshalGeneralExportExternalForecastSectionComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * GeneralExportExternalForecastSectionComplexType
     */
    public static GeneralExportExternalForecastSectionComplexType unmarshalGeneralExportExternalForecastSectionComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // The cast holds because Castor builds an instance of the class passed in. Unreadable XML
        // surfaces as MarshalException, and schema violations surface as ValidationException.
        return (GeneralExportExternalForecastSectionComplexType) Unmarshaller.unmarshal(GeneralExportExternalForecastSectionComplexType.class, reader);
    } //-- GeneralExportExternalForecastSectionComplexType unmarshalGeneralExportExternalForecastSectionComplexType(Reader)

    /**
     * Method validate
     * 
     */
    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is created on each call, so no state carries over between validations.
        // The rules come from the class descriptor registered for this type.
        validator.validate(this);
    } //-- void validate()

}
