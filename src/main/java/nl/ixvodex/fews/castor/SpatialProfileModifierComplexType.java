package nl.ixvodex.fews.castor;

/**
 * A spatial modifier that adds an optional set of descriptive function groups to the fields
 * inherited from SpatialModifierComplexType.
 */
@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public class SpatialProfileModifierComplexType extends SpatialModifierComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType _descriptiveFunctionGroups;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public SpatialProfileModifierComplexType()
    {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'descriptiveFunctionGroups'.
     * 
     * @return the value of field 'DescriptiveFunctionGroups'.
     */
    public SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType getDescriptiveFunctionGroups()
    {
        // Returns null when the element was absent from the XML or the value was never set.
        return this._descriptiveFunctionGroups;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid()
    {
        try
        {
            // Validation runs through this class's descriptor, which also covers the inherited
            // modifier fields through its parent link.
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
    @Override
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The descriptor writes the inherited fields as well as the descriptiveFunctionGroups
        // element.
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
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'descriptiveFunctionGroups'.
     * 
     * @param descriptiveFunctionGroups the value of field
     * 'descriptiveFunctionGroups'.
     */
    public void setDescriptiveFunctionGroups(
            final SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType descriptiveFunctionGroups)
    {
        // Null is allowed and means the element is left out. The nested object is stored by
        // reference, not copied.
        this._descriptiveFunctionGroups = descriptiveFunctionGroups;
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
     * nl.ixvodex.fews.castor.SpatialProfileModifierComplexType
     */
    public static SpatialProfileModifierComplexType unmarshalSpatialProfileModifierComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The class argument selects this type's descriptor, which is why the returned cast holds.
        return (SpatialProfileModifierComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.SpatialProfileModifierComplexType.class,
                reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A nested groups object without its required group fails here as well, because validation
        // descends into child objects.
        validator.validate(this);
    }
}
