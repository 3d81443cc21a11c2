package nl.ixvodex.fews.castor;

/**
 * Wraps exactly one group of descriptive statistical functions. The descriptor marks the group as
 * required, so an instance without it fails validate.
 */
@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public class SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private DescriptiveStatisticalFunctionGroupsGroup _descriptiveStatisticalFunctionGroupsGroup;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType()
    {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field
     * 'descriptiveStatisticalFunctionGroupsGroup'.
     * 
     * @return the value of field
     * 'DescriptiveStatisticalFunctionGroupsGroup'.
     */
    public DescriptiveStatisticalFunctionGroupsGroup getDescriptiveStatisticalFunctionGroupsGroup()
    {
        // May return null on a fresh instance until the group is set or unmarshalled.
        return this._descriptiveStatisticalFunctionGroupsGroup;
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
            // A null group makes this return false, because the descriptor requires at least one
            // occurrence.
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
        // Marshalling is driven by the matching descriptor, which places the group's fields
        // directly inside this element.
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
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field
     * 'descriptiveStatisticalFunctionGroupsGroup'.
     * 
     * @param descriptiveStatisticalFunctionGroupsGroup the value
     * of field
     * 'descriptiveStatisticalFunctionGroupsGroup'.
     */
    public void setDescriptiveStatisticalFunctionGroupsGroup(
            final DescriptiveStatisticalFunctionGroupsGroup descriptiveStatisticalFunctionGroupsGroup)
    {
        // Null is accepted here without a check. It is rejected only when the object is validated
        // or marshalled.
        this._descriptiveStatisticalFunctionGroupsGroup = descriptiveStatisticalFunctionGroupsGroup;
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
     * nl.ixvodex.fews.castor.SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType
     */
    public static SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType unmarshalSpatialProfileDescriptiveStatisticalFunctionGroupsComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The class argument selects this type's descriptor. A document whose root does not fit it
        // raises MarshalException or ValidationException instead of a bad cast.
        return (SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType.class,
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
        // Applies the descriptor rules, including the required group.
        validator.validate(this);
    }
}
