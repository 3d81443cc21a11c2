package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ForecastTableColumnTypeType;
import nl.ixvodex.fews.castor.types.LanguageType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ForecastTableColumnType.
 */
@SuppressWarnings("ALL")
public class ForecastTableColumnType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Table cell text.
     */
    private String _content = "";

    /**
     * Column identifier.
     */
    private String _id;

    /**
     * Cell value type.
     */
    private ForecastTableColumnTypeType _type = ForecastTableColumnTypeType.valueOf("integer");

    /**
     * Unit text.
     */
    private String _unit;

    /**
     * Flag to indicate if the column is editable.
     */
    private boolean _isEditable;

    /**
     * keeps track of state for field: _isEditable
     */
    private boolean _has_isEditable;

    /**
     * Flag to indicate if the column needs to be exported.
     */
    private boolean _isExport;

    /**
     * keeps track of state for field: _isExport
     */
    private boolean _has_isExport;

    /**
     * Column name (used in export).
     */
    private String _exportName;

    /**
     * Cell language type.
     */
    private LanguageType _lang;

    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastTableColumnType() {
        super();
        // Content starts as the empty string and type as "integer", so a new column never reports
        // null for either until a caller sets null.
        setContent("");
        setType(ForecastTableColumnTypeType.valueOf("integer"));
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method deleteIsEditable.
     */
    public void deleteIsEditable() {
        // Only the presence flag is cleared; _isEditable keeps its last value, so getIsEditable
        // can still return true after a delete.
        this._has_isEditable= false;
    }

    /**
     * Method deleteIsExport.
     */
    public void deleteIsExport() {
        // Only the presence flag is cleared; getIsExport still returns the last value set.
        this._has_isExport= false;
    }

    /**
     * Returns the value of field 'content'. The field 'content'
     * has the following description: Table cell text.
     * 
     * @return the value of field 'Content'.
     */
    public String getContent() {
        return this._content;
    }

    /**
     * Returns the value of field 'exportName'. The field
     * 'exportName' has the following description: Column name
     * (used in export).
     * 
     * @return the value of field 'ExportName'.
     */
    public String getExportName() {
        // The export name has no default and is null until set.
        return this._exportName;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Column identifier.
     * 
     * @return the value of field 'Id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'isEditable'. The field
     * 'isEditable' has the following description: Flag to
     * indicate if the column is editable.
     * 
     * @return the value of field 'IsEditable'.
     */
    public boolean getIsEditable() {
        // Returns false both when the flag was never set and when it was set to false;
        // hasIsEditable tells these apart.
        return this._isEditable;
    }

    /**
     * Returns the value of field 'isExport'. The field 'isExport'
     * has the following description: Flag to indicate if the
     * column needs to be exported.
     * 
     * @return the value of field 'IsExport'.
     */
    public boolean getIsExport() {
        // An unset flag and an explicit false both read as false; check hasIsExport to distinguish
        // them.
        return this._isExport;
    }

    /**
     * Returns the value of field 'lang'. The field 'lang' has the
     * following description: Cell language type.
     * 
     * @return the value of field 'Lang'.
     */
    public LanguageType getLang() {
        // The language has no default and is null until set.
        return this._lang;
    }

    /**
     * Returns the value of field 'type'. The field 'type' has the
     * following description: Cell value type.
     * 
     * @return the value of field 'Type'.
     */
    public ForecastTableColumnTypeType getType() {
        return this._type;
    }

    /**
     * Returns the value of field 'unit'. The field 'unit' has the
     * following description: Unit text.
     * 
     * @return the value of field 'Unit'.
     */
    public String getUnit() {
        return this._unit;
    }

    /**
     * Method hasIsEditable.
     * 
     * @return true if the field isEditable has been set
     */
    public boolean hasIsEditable() {
        return this._has_isEditable;
    }

    /**
     * Method hasIsExport.
     * 
     * @return true if the field isExport has been set
     */
    public boolean hasIsExport() {
        return this._has_isExport;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Any ValidationException becomes false, and the reason is discarded.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'content'. The field 'content' has
     * the following description: Table cell text.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(final String content) {
        // Null is accepted and replaces the empty-string default.
        this._content = content;
    }

    /**
     * Sets the value of field 'exportName'. The field 'exportName'
     * has the following description: Column name (used in export).
     * 
     * @param exportName the value of field 'exportName'.
     */
    public void setExportName(final String exportName) {
        this._exportName = exportName;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Column identifier.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'isEditable'. The field 'isEditable'
     * has the following description: Flag to indicate if the
     * column is editable.
     * 
     * @param isEditable the value of field 'isEditable'.
     */
    public void setIsEditable(final boolean isEditable) {
        this._isEditable = isEditable;
        // The presence flag is set even for false, so an explicit false is recorded as present.
        this._has_isEditable = true;
    }

    /**
     * Sets the value of field 'isExport'. The field 'isExport' has
     * the following description: Flag to indicate if the column
     * needs to be exported.
     * 
     * @param isExport the value of field 'isExport'.
     */
    public void setIsExport(final boolean isExport) {
        this._isExport = isExport;
        // Setting the presence flag here lets hasIsExport report an explicit false as present.
        this._has_isExport = true;
    }

    /**
     * Sets the value of field 'lang'. The field 'lang' has the
     * following description: Cell language type.
     * 
     * @param lang the value of field 'lang'.
     */
    public void setLang(final LanguageType lang) {
        this._lang = lang;
    }

    /**
     * Sets the value of field 'type'. The field 'type' has the
     * following description: Cell value type.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(final ForecastTableColumnTypeType type) {
        // Null is accepted and replaces the "integer" default.
        this._type = type;
    }

    /**
     * Sets the value of field 'unit'. The field 'unit' has the
     * following description: Unit text.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(final String unit) {
        this._unit = unit;
    }

    /**
     * Method unmarshalForecastTableColumnType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.ForecastTableColumnType
     */
    public static nl.ixvodex.fews.castor.ForecastTableColumnType unmarshalForecastTableColumnType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The reader's content is parsed into a new column instance.
        return (nl.ixvodex.fews.castor.ForecastTableColumnType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastTableColumnType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
