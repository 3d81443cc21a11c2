package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for the statistical function group wrapper. It has no parent type and uses the
 * fews namespace.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public class SpatialProfileDescriptiveStatisticalFunctionGroupsComplexTypeDescriptor extends
        org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public SpatialProfileDescriptiveStatisticalFunctionGroupsComplexTypeDescriptor()
    {
        super();
        // Elements of this type are read and written in the fews namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType";

        // -- set grouping compositor
        setCompositorAsSequence();
        // The sequence compositor set above means child elements are expected in their declared
        // order.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize element descriptors

        // -- _descriptiveStatisticalFunctionGroupsGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup.class,
                "_descriptiveStatisticalFunctionGroupsGroup",
                "-error-if-this-is-used-",
                org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, creates the group with its no-argument constructor before filling
        // it, then stores it through the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType::getDescriptiveStatisticalFunctionGroupsGroup,
                nl.ixvodex.fews.castor.SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType::setDescriptiveStatisticalFunctionGroupsGroup,
                nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup::new));
        // As a container, the group's own fields map directly into this element rather than under
        // an element of their own.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroupDescriptor());
        // Required together with minOccurs 1, so validation fails whenever the group is null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _descriptiveStatisticalFunctionGroupsGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
     * @return the extends ClassDescriptor specified for this
     * class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // This type extends no other described type, so there are no inherited fields to include.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // This class never assigns identity, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName()
    {
        return xmlName;
    }
}
