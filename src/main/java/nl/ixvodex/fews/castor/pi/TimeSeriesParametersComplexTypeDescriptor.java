package nl.ixvodex.fews.castor.pi;

/**
 * Class TimeSeriesParametersComplexTypeDescriptor.
 * 
 * 
 */
public class TimeSeriesParametersComplexTypeDescriptor extends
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

    public TimeSeriesParametersComplexTypeDescriptor()
    {
        super();
        // Only the parameter element gets this namespace URI below. The version attribute is given
        // none.
        this.nsURI = "http://www.ixvodex.nl/fews/PI";
        this.xmlName = "TimeSeriesParametersComplexType";

        // Sequence compositor: the parameter elements are matched in the order their descriptors
        // are added.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor temp = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize attribute descriptors

        // -- _version
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.pi.types.VersionString.class, "_version", "version",
                org.exolab.castor.xml.NodeType.Attribute);

        // This is a plain getter and setter pair. It is wrapped below so the attribute text is
        // converted to and from VersionString.
        org.exolab.castor.mapping.FieldHandler _mfHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                TimeSeriesParametersComplexType::getVersion,
                TimeSeriesParametersComplexType::setVersion);
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(
                nl.ixvodex.fews.castor.pi.types.VersionString.class, _mfHandler);
        desc.setHandler(handler);
        // Immutable: the version is replaced as a whole through setVersion and never changed in
        // place.
        desc.setImmutable(true);
        addFieldDescriptor(desc);

        // -- validation code for: _version
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minimum occurrence is set, so a missing version attribute passes validation.
        desc.setValidator(fieldValidator);

        // -- initialize element descriptors

        // -- _parameterList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType.class,
                "_parameterList", "parameter", org.exolab.castor.xml.NodeType.Element);
        // On unmarshalling, addParameter is called once per parameter element. On marshalling, the
        // array from getParameter is written.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesParametersComplexType, TimeSeriesParameterComplexType>(
                TimeSeriesParametersComplexType::getParameter,
                TimeSeriesParametersComplexType::addParameter,
                TimeSeriesParameterComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // -- validation code for: _parameterList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one parameter element is needed. No upper bound is set.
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
        // identity is never assigned here, so this returns null.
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
        return nl.ixvodex.fews.castor.pi.TimeSeriesParametersComplexType.class;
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
