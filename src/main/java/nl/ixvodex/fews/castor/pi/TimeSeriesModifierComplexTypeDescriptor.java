package nl.ixvodex.fews.castor.pi;

/**
 * Class TimeSeriesModifierComplexTypeDescriptor.
 * 
 * 
 */
public class TimeSeriesModifierComplexTypeDescriptor extends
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

    public TimeSeriesModifierComplexTypeDescriptor()
    {
        super();
        // The element descriptors below repeat this namespace, so the child elements are matched
        // in the same namespace as the type.
        this.nsURI = "http://www.ixvodex.nl/fews/PI";
        this.xmlName = "TimeSeriesModifierComplexType";

        // Sequence compositor: timeSeriesSet must come before the timeValue elements, in the order
        // the field descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor temp = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // -- initialize element descriptors

        // -- _timeSeriesSet
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType.class,
                "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The factory lets unmarshalling create an empty ArchiveTimeSeriesSetComplexType before
        // filling it.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                TimeSeriesModifierComplexType::getTimeSeriesSet,
                TimeSeriesModifierComplexType::setTimeSeriesSet,
                ArchiveTimeSeriesSetComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _timeSeriesSet
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A missing timeSeriesSet element fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- _timeValueList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.pi.TimeValueComplexType.class, "_timeValueList",
                "timeValue", org.exolab.castor.xml.NodeType.Element);
        // On unmarshalling, addTimeValue is called once per timeValue element. On marshalling, the
        // array from getTimeValue is written.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesModifierComplexType, TimeValueComplexType>(
                TimeSeriesModifierComplexType::getTimeValue,
                TimeSeriesModifierComplexType::addTimeValue,
                TimeValueComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        // Multivalued lets the timeValue element repeat.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // -- validation code for: _timeValueList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one timeValue element is needed. No upper bound is set.
        fieldValidator.setMinOccurs(1);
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
        // identity is never assigned in this class, so this returns null.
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
        return nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned here, so no prefix is given for this type.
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
        // The descriptor acts as its own type validator, applying the field validators registered
        // in the constructor.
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
