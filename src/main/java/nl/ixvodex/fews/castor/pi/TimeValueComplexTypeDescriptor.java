package nl.ixvodex.fews.castor.pi;

/**
 * Class TimeValueComplexTypeDescriptor.
 * 
 * 
 */
public class TimeValueComplexTypeDescriptor extends
        org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public TimeValueComplexTypeDescriptor()
    {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews/PI";
        this.xmlName = "TimeValueComplexType";

        // No compositor is set. All three fields are attributes, so element order never comes into
        // play.
        org.exolab.castor.xml.XMLFieldDescriptor temp = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize attribute descriptors

        // -- _date
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                org.exolab.castor.types.Date.class, "_date", "date",
                org.exolab.castor.xml.NodeType.Attribute);
        // The attribute text is parsed with Date.parseDate. The constructor reference supplies an
        // empty Date when one is needed.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(
                TimeValueComplexType::getDate, TimeValueComplexType::setDate,
                org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new);
        desc.setHandler(handler);
        // Date, time and value are each required. An element that lacks any of them fails
        // validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        // -- validation code for: _date
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            // -- local scope
            org.exolab.castor.xml.validators.DateTimeValidator typeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
            // Beyond presence, the parsed date is also checked by a date/time type validator.
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- _time
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                org.exolab.castor.types.Time.class, "_time", "time",
                org.exolab.castor.xml.NodeType.Attribute);
        // The attribute text is parsed with Time.parseTime, the same way as the date above.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(
                TimeValueComplexType::getTime, TimeValueComplexType::setTime,
                org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        // -- validation code for: _time
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            // -- local scope
            org.exolab.castor.xml.validators.DateTimeValidator typeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_value",
                "value", org.exolab.castor.xml.NodeType.Attribute);
        // A float field cannot be null, so hasValue is what tells an unset value apart from 0.0.
        handler = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
                TimeValueComplexType::getValue, TimeValueComplexType::hasValue,
                TimeValueComplexType::setValue);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        // -- validation code for: _value
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Presence is decided through hasValue, not by whether getValue returns a nonzero value.
        fieldValidator.setMinOccurs(1);
        {
            // -- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            // No range is set on this FloatValidator, so it places no bounds on the value.
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended class
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.pi.TimeValueComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor acts as its own type validator, using the field validators set in the
        // constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
