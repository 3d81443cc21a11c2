package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.SpecialValuePropertyTypeEnumStringType;

/**
 * One special value property. It has a type attribute and two optional column-id elements naming
 * sublocation table columns.
 */
@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public class SpecialEntryValuePropertyComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private SpecialValuePropertyTypeEnumStringType _type;

    // When present, it must be 1 to 64 characters long, as checked by the descriptor at validation
    // time.
    private String _subLocationsTableSelectionColumnId;

    // The same 1 to 64 character rule applies to this field.
    private String _subLocationsTableValueColumnId;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public SpecialEntryValuePropertyComplexType()
    {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'subLocationsTableSelectionColumnId'.
     * 
     * @return the value of field 'SubLocationsTableSelectionColumnId'.
     */
    public String getSubLocationsTableSelectionColumnId()
    {
        return this._subLocationsTableSelectionColumnId;
    }

    /**
     * Returns the value of field 'subLocationsTableValueColumnId'.
     * 
     * @return the value of field 'SubLocationsTableValueColumnId'.
     */
    public String getSubLocationsTableValueColumnId()
    {
        return this._subLocationsTableValueColumnId;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public SpecialValuePropertyTypeEnumStringType getType()
    {
        // Returns null when the type attribute was absent or never set.
        return this._type;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try
        {
            // A column id that is empty or longer than 64 characters makes this return false.
            this.validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * Objects within the object being marshaled fail their
     * validation. If this validation error occurs then this
     * exception can be safely ignored.
     * @throws org.exolab.castor.xml.ValidationException if this
     *  object is an invalid instance according to the schema.
     * The marshal method should be called first to identify
     * which object is invalid.
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException   if an IOException occurs
     * during marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * Objects within the object being marshaled fail their
     * validation. If this validation error occurs then this
     * exception can be safely ignored.
     * @throws org.exolab.castor.xml.ValidationException if this
     *  object is an invalid instance according to the schema.
     * The marshal method should be called first to identify
     * which object is invalid.
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshalling also validates through the descriptor, so bad column-id lengths surface as
        // exceptions here too.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'subLocationsTableSelectionColumnId'.
     * 
     * @param subLocationsTableSelectionColumnId the value of
     * field 'subLocationsTableSelectionColumnId'.
     */
    public void setSubLocationsTableSelectionColumnId(String subLocationsTableSelectionColumnId)
    {
        // No length check happens here. A value that is empty or longer than 64 characters is
        // stored and rejected only on validation.
        this._subLocationsTableSelectionColumnId = subLocationsTableSelectionColumnId;
    }

    /**
     * Sets the value of field 'subLocationsTableValueColumnId'.
     * 
     * @param subLocationsTableValueColumnId the value of field
     * 'subLocationsTableValueColumnId'.
     */
    public void setSubLocationsTableValueColumnId(String subLocationsTableValueColumnId)
    {
        // The same rule applies: the value is stored as given and its length is checked only on
        // validation.
        this._subLocationsTableValueColumnId = subLocationsTableValueColumnId;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(SpecialValuePropertyTypeEnumStringType type)
    {
        // Null is accepted and means the type attribute is left out.
        this._type = type;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType
     */
    public static SpecialEntryValuePropertyComplexType unmarshalSpecialEntryValuePropertyComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The class argument selects this type's descriptor, which is why the returned cast holds.
        return (SpecialEntryValuePropertyComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.SpecialEntryValuePropertyComplexType.class,
                reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Applies the length limits declared for both column-id fields.
        validator.validate(this);
    }
}
