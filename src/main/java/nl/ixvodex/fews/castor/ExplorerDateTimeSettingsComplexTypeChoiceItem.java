package nl.ixvodex.fews.castor;

/**
 * Class ExplorerDateTimeSettingsComplexTypeChoiceItem.
 * 
 */
@SuppressWarnings("serial")
public class ExplorerDateTimeSettingsComplexTypeChoiceItem implements java.io.Serializable {

    /**
     * Field _timeZoneOffset.
     */
    private String _timeZoneOffset;

    /**
     * Field _timeZoneName.
     */
    private String _timeZoneName;

    // ----------/
    // - Methods -/
    // ----------/

    /**
     * Returns the value of field 'timeZoneName'.
     * 
     * @return the value of field 'TimeZoneName'.
     */
    public String getTimeZoneName() {
	// Null unless set; this class has no presence flags, so null is the only sign of an unset
	// value.
	return this._timeZoneName;
    }

    /**
     * Returns the value of field 'timeZoneOffset'.
     * 
     * @return the value of field 'TimeZoneOffset'.
     */
    public String getTimeZoneOffset() {
	return this._timeZoneOffset;
    }

    /**
     * Sets the value of field 'timeZoneName'.
     * 
     * @param timeZoneName the value of field 'timeZoneName'.
     */
    public void setTimeZoneName(final String timeZoneName) {
	this._timeZoneName = timeZoneName;
    }

    /**
     * Sets the value of field 'timeZoneOffset'.
     * 
     * @param timeZoneOffset the value of field 'timeZoneOffset'.
     */
    public void setTimeZoneOffset(final String timeZoneOffset) {
	// Stored as given, without parsing or checking; null is accepted.
	this._timeZoneOffset = timeZoneOffset;
    }
}
