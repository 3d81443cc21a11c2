/*
 * Holds the settings of a script as eleven object references: a title, a time zone, five date-time
 * values, a choice object, a forecast table, a forecast note and dictionary files. The class
 * itself has no collections, defaults or checks. Every field starts null, and each getter and
 * setter reads or writes one reference directly. XML reading, writing and validation go to Castor
 * through the static unmarshal method, the two marshal overloads and validate().
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ScriptType implements java.io.Serializable {
    private java.lang.String _title;
    private nl.ixvodex.fews.castor.TimeZoneType _timeZone;
    /**
     * These five DateTimeType fields are independent; no setter compares them, so nothing in this
     * class keeps a start before its stop.
     */
    private nl.ixvodex.fews.castor.DateTimeType _dataStart;
    private nl.ixvodex.fews.castor.DateTimeType _dataStop;
    private nl.ixvodex.fews.castor.DateTimeType _displayStart;
    private nl.ixvodex.fews.castor.DateTimeType _scriptStart;
    private nl.ixvodex.fews.castor.DateTimeType _scriptStop;
    private nl.ixvodex.fews.castor.ScriptTypeChoice _scriptTypeChoice;
    private nl.ixvodex.fews.castor.ForecastTableType _forecastTable;
    private nl.ixvodex.fews.castor.ForecastNoteType _forecastNote;
    private nl.ixvodex.fews.castor.DictionaryFilesType _dictionaryFiles;

    public ScriptType() {
        super();
    }

    /**
     * Returns the stored reference itself, so changes made to the returned DateTimeType are seen
     * by this object and by a later marshal.
     */
    public nl.ixvodex.fews.castor.DateTimeType getDataStart(
    ) {
        return this._dataStart;
    }

    public nl.ixvodex.fews.castor.DateTimeType getDataStop(
    ) {
        return this._dataStop;
    }

    public nl.ixvodex.fews.castor.DictionaryFilesType getDictionaryFiles(
    ) {
        return this._dictionaryFiles;
    }

    public nl.ixvodex.fews.castor.DateTimeType getDisplayStart(
    ) {
        return this._displayStart;
    }

    public nl.ixvodex.fews.castor.ForecastNoteType getForecastNote(
    ) {
        return this._forecastNote;
    }

    public nl.ixvodex.fews.castor.ForecastTableType getForecastTable(
    ) {
        return this._forecastTable;
    }

    public nl.ixvodex.fews.castor.DateTimeType getScriptStart(
    ) {
        return this._scriptStart;
    }

    public nl.ixvodex.fews.castor.DateTimeType getScriptStop(
    ) {
        return this._scriptStop;
    }

    public nl.ixvodex.fews.castor.ScriptTypeChoice getScriptTypeChoice(
    ) {
        return this._scriptTypeChoice;
    }

    public nl.ixvodex.fews.castor.TimeZoneType getTimeZone(
    ) {
        return this._timeZone;
    }

    public java.lang.String getTitle(
    ) {
        return this._title;
    }

    public boolean isValid(
    ) {
        // A ValidationException from validate() is turned into false; other exceptions are not
        // caught.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        // Writes whichever references are set at call time; fields left null are passed to Castor
        // as null.
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, handler);
    }

	 public void setDataStart(final nl.ixvodex.fews.castor.DateTimeType dataStart) {
        this._dataStart = dataStart;
    }

	 public void setDataStop(final nl.ixvodex.fews.castor.DateTimeType dataStop) {
        this._dataStop = dataStop;
    }

	 public void setDictionaryFiles(final nl.ixvodex.fews.castor.DictionaryFilesType dictionaryFiles) {
        this._dictionaryFiles = dictionaryFiles;
    }

	 public void setDisplayStart(final nl.ixvodex.fews.castor.DateTimeType displayStart) {
        this._displayStart = displayStart;
    }

	 public void setForecastNote(final nl.ixvodex.fews.castor.ForecastNoteType forecastNote) {
        this._forecastNote = forecastNote;
    }

	 public void setForecastTable(final nl.ixvodex.fews.castor.ForecastTableType forecastTable) {
        this._forecastTable = forecastTable;
    }

	 public void setScriptStart(final nl.ixvodex.fews.castor.DateTimeType scriptStart) {
        this._scriptStart = scriptStart;
    }

	 public void setScriptStop(final nl.ixvodex.fews.castor.DateTimeType scriptStop) {
        this._scriptStop = scriptStop;
    }

	 /**
	  * Stores the choice object as given; no setter here checks for null, so passing null clears a
	  * value.
	  */
	 public void setScriptTypeChoice(final nl.ixvodex.fews.castor.ScriptTypeChoice scriptTypeChoice) {
        this._scriptTypeChoice = scriptTypeChoice;
    }

	 public void setTimeZone(final nl.ixvodex.fews.castor.TimeZoneType timeZone) {
        this._timeZone = timeZone;
    }

	 public void setTitle(final java.lang.String title) {
        this._title = title;
    }

	 /**
	  * Static, so a caller gets a new ScriptType from XML without creating one first; the cast
	  * matches because Castor is asked for this class.
	  */
	 public static nl.ixvodex.fews.castor.ScriptType unmarshalScriptType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ScriptType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScriptType.class, reader);
    }

    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call, so calls share no validation state.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
