package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Indicates additional column attributes for the main
 * attributemap.
**/
public class ColumnAttributesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Optional; Reference to a variable. If column name not empty,
     * taken as attribute map identifier.
     * 
     */
    private java.lang.String _variableId;

    /**
     * Optional; Used to overrule the default column name.
     * 
     */
    private java.lang.String _columnName;

    /**
     * Optional; For an advanced use. Applies an attributemap to the
     * column data.
     * 
     */
    private java.lang.String _attributeMapId;

    /**
     * Optional; Should it be used in the runs analyzer?
     * 
     */
    private boolean _analyse;

    /**
     * keeps track of state for field: _analyse
     */
    private boolean _has_analyse;

    /**
     * Optional; Should it be wrote to FEWS.
     * 
     */
    private boolean _display;

    /**
     * keeps track of state for field: _display
     */
    private boolean _has_display;

    /**
     * Optional; Used to overrule the user unit.
     * <br>
     * Conversion  will be done TO userUnit<br>
     * userUnit = siUnit * multiplier / Divider + Incrementer<br>
     * Where siUnit is expressed in this basic units (fe m, m3, m3/s)<br>
     * If not supplied the gloabal preconfigured unit set wil be
     * used<br>
     * (Config/RR/units.xml)<br>
     * Can only be used if columnname is set<br>
     * Not used if empty.
     * 
     */
    private java.lang.String _userUnit;

    /**
     * Optional; Used for unit conversion.
     * 
     */
    private float _multiplier;

    /**
     * keeps track of state for field: _multiplier
     */
    private boolean _has_multiplier;

    /**
     * Optional; Used for unit conversion.
     * 
     */
    private float _divider;

    /**
     * keeps track of state for field: _divider
     */
    private boolean _has_divider;

    /**
     * Optional; Used for unit conversion.
     * 
     */
    private float _incrementer;

    /**
     * keeps track of state for field: _incrementer
     */
    private boolean _has_incrementer;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColumnAttributesComplexType() {
        // All presence flags start false and all string fields start null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAnalyse()
    {
        // Only the flag is cleared. getAnalyse still returns the last set value.
        this._has_analyse= false;
    }

    public void deleteDisplay()
    {
        this._has_display= false;
    }

    /**
     * The old divider stays in the field. Only hasDivider reports it as gone.
     */
    public void deleteDivider()
    {
        this._has_divider= false;
    }

    public void deleteIncrementer()
    {
        this._has_incrementer= false;
    }

    public void deleteMultiplier()
    {
        this._has_multiplier= false;
    }

    /**
     * Returns the value of field 'analyse'. The field 'analyse' has
     * the following description: Optional; Should it be used in the
     * runs analyzer?
     * 
     * @return the value of field 'Analyse'.
    **/
    public boolean getAnalyse()
    {
        // Returns false if never set, so an unset flag and an explicit false look alike. Use
        // hasAnalyse to tell them apart.
        return this._analyse;
    }

    /**
     * Returns the value of field 'attributeMapId'. The field
     * 'attributeMapId' has the following description: Optional; For
     * an advanced use. Applies an attributemap to the column data.
     * 
     * @return the value of field 'AttributeMapId'.
    **/
    public java.lang.String getAttributeMapId()
    {
        // String fields have no presence flag. Null means absent, and an empty string is kept as
        // given.
        return this._attributeMapId;
    }

    /**
     * Returns the value of field 'columnName'. The field
     * 'columnName' has the following description: Optional; Used to
     * overrule the default column name.
     * 
     * @return the value of field 'ColumnName'.
    **/
    public java.lang.String getColumnName()
    {
        return this._columnName;
    }

    /**
     * Returns the value of field 'display'. The field 'display' has
     * the following description: Optional; Should it be wrote to
     * FEWS.
     * 
     * @return the value of field 'Display'.
    **/
    public boolean getDisplay()
    {
        // False when never set. hasDisplay separates that from an explicit false.
        return this._display;
    }

    /**
     * Returns the value of field 'divider'. The field 'divider' has
     * the following description: Optional; Used for unit conversion.
     * 
     * @return the value of field 'Divider'.
    **/
    public float getDivider()
    {
        // Returns 0.0 if never set. Check hasDivider before using the value in a unit conversion.
        return this._divider;
    }

    /**
     * Returns the value of field 'incrementer'. The field
     * 'incrementer' has the following description: Optional; Used
     * for unit conversion.
     * 
     * @return the value of field 'Incrementer'.
    **/
    public float getIncrementer()
    {
        // Returns 0.0 if never set. Per the userUnit description, multiplier 1000, divider 1 and
        // incrementer 0 turn 2.5 in SI units into 2500.
        return this._incrementer;
    }

    /**
     * Returns the value of field 'multiplier'. The field
     * 'multiplier' has the following description: Optional; Used
     * for unit conversion.
     * 
     * @return the value of field 'Multiplier'.
    **/
    public float getMultiplier()
    {
        // Returns 0.0 if never set. Check hasMultiplier first, or a conversion would zero every
        // value.
        return this._multiplier;
    }

    /**
     * Returns the value of field 'userUnit'. The field 'userUnit'
     * has the following description: Optional; Used to overrule the
     * user unit.
     * <br>
     * Conversion  will be done TO userUnit<br>
     * userUnit = siUnit * multiplier / Divider + Incrementer<br>
     * Where siUnit is expressed in this basic units (fe m, m3, m3/s)<br>
     * If not supplied the gloabal preconfigured unit set wil be
     * used<br>
     * (Config/RR/units.xml)<br>
     * Can only be used if columnname is set<br>
     * Not used if empty.
     * 
     * @return the value of field 'UserUnit'.
    **/
    public java.lang.String getUserUnit()
    {
        // Null when not given. The description says this case falls back to the global unit set.
        return this._userUnit;
    }

    /**
     * Returns the value of field 'variableId'. The field
     * 'variableId' has the following description: Optional;
     * Reference to a variable. If column name not empty, taken as
     * attribute map identifier.
     * 
     * @return the value of field 'VariableId'.
    **/
    public java.lang.String getVariableId()
    {
        return this._variableId;
    }

    /**
     * Method hasAnalyse
     */
     public boolean hasAnalyse()
    {
        return this._has_analyse;
    }

    /**
     * Method hasDisplay
     */
     public boolean hasDisplay()
    {
        return this._has_display;
    }

    /**
     * Method hasDivider
     */
     public boolean hasDivider()
    {
        return this._has_divider;
    }

    /**
     * Method hasIncrementer
     */
     public boolean hasIncrementer()
    {
        return this._has_incrementer;
    }

    /**
     * Method hasMultiplier
     */
     public boolean hasMultiplier()
    {
        return this._has_multiplier;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false and its detail is discarded.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     */
    public void marshal(java.io.Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'analyse'. The field 'analyse' has
     * the following description: Optional; Should it be used in the
     * runs analyzer?
     * 
     * @param analyse the value of field 'analyse'.
    **/
    public void setAnalyse(boolean analyse)
    {
        this._analyse = analyse;
        // Flag set after the value. An explicit false still counts as present.
        this._has_analyse = true;
    }

    /**
     * Sets the value of field 'attributeMapId'. The field
     * 'attributeMapId' has the following description: Optional; For
     * an advanced use. Applies an attributemap to the column data.
     * 
     * @param attributeMapId the value of field 'attributeMapId'.
    **/
    public void setAttributeMapId(java.lang.String attributeMapId)
    {
        // Stores the string as given. Setting null makes the field absent again.
        this._attributeMapId = attributeMapId;
    }

    /**
     * Sets the value of field 'columnName'. The field 'columnName'
     * has the following description: Optional; Used to overrule the
     * default column name.
     * 
     * @param columnName the value of field 'columnName'.
    **/
    public void setColumnName(java.lang.String columnName)
    {
        this._columnName = columnName;
    }

    /**
     * Sets the value of field 'display'. The field 'display' has
     * the following description: Optional; Should it be wrote to
     * FEWS.
     * 
     * @param display the value of field 'display'.
    **/
    public void setDisplay(boolean display)
    {
        this._display = display;
        this._has_display = true;
    }

    /**
     * Sets the value of field 'divider'. The field 'divider' has
     * the following description: Optional; Used for unit conversion.
     * 
     * @param divider the value of field 'divider'.
    **/
    public void setDivider(float divider)
    {
        this._divider = divider;
        // Any float is accepted here, including 0 and NaN, and the flag is set regardless.
        this._has_divider = true;
    }

    /**
     * Sets the value of field 'incrementer'. The field
     * 'incrementer' has the following description: Optional; Used
     * for unit conversion.
     * 
     * @param incrementer the value of field 'incrementer'.
    **/
    public void setIncrementer(float incrementer)
    {
        this._incrementer = incrementer;
        this._has_incrementer = true;
    }

    /**
     * Sets the value of field 'multiplier'. The field 'multiplier'
     * has the following description: Optional; Used for unit
     * conversion.
     * 
     * @param multiplier the value of field 'multiplier'.
    **/
    public void setMultiplier(float multiplier)
    {
        this._multiplier = multiplier;
        // Marks the multiplier as present even for 0, which is then indistinguishable from a real
        // zero factor.
        this._has_multiplier = true;
    }

    /**
     * Sets the value of field 'userUnit'. The field 'userUnit' has
     * the following description: Optional; Used to overrule the user
     * unit.
     * <br>
     * Conversion  will be done TO userUnit<br>
     * userUnit = siUnit * multiplier / Divider + Incrementer<br>
     * Where siUnit is expressed in this basic units (fe m, m3, m3/s)<br>
     * If not supplied the gloabal preconfigured unit set wil be
     * used<br>
     * (Config/RR/units.xml)<br>
     * Can only be used if columnname is set<br>
     * Not used if empty.
     * 
     * @param userUnit the value of field 'userUnit'.
    **/
    public void setUserUnit(java.lang.String userUnit)
    {
        // Accepted whether or not columnName has been set. Nothing in this class links the two
        // fields.
        this._userUnit = userUnit;
    }

    /**
     * Sets the value of field 'variableId'. The field 'variableId'
     * has the following description: Optional; Reference to a
     * variable. If column name not empty, taken as attribute map
     * identifier.
     * 
     * @param variableId the value of field 'variableId'.
    **/
    public void setVariableId(java.lang.String variableId)
    {
        // Null clears the reference. No check is made that the variable exists.
        this._variableId = variableId;
    }

    /**
     * Method unmarshalColumnAttributesComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ColumnAttributesComplexType unmarshalColumnAttributesComplexType(java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        // Bad or non-matching input throws MarshalException or ValidationException rather than
        // returning null.
        return (nl.ixvodex.fews.castor.ColumnAttributesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ColumnAttributesComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
