package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for the profile modifier. It adds one optional element to the spatial modifier
 * fields.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public class SpatialProfileModifierComplexTypeDescriptor extends
        nl.ixvodex.fews.castor.SpatialModifierComplexTypeDescriptor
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

    public SpatialProfileModifierComplexTypeDescriptor()
    {
        super();
        // Links the parent descriptor without copying its fields, so the inherited fields stay
        // with SpatialModifierComplexTypeDescriptor.
        this.setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.SpatialModifierComplexTypeDescriptor());
        // Both this type and its descriptiveFunctionGroups element use the fews namespace.
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "SpatialProfileModifierComplexType";

        // -- set grouping compositor
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize element descriptors

        // -- _descriptiveFunctionGroups
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType.class,
                "_descriptiveFunctionGroups",
                "descriptiveFunctionGroups",
                org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, creates the nested object with its no-argument constructor and
        // stores it through the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.SpatialProfileModifierComplexType::getDescriptiveFunctionGroups,
                nl.ixvodex.fews.castor.SpatialProfileModifierComplexType::setDescriptiveFunctionGroups,
                nl.ixvodex.fews.castor.SpatialProfileDescriptiveStatisticalFunctionGroupsComplexType::new));
        // The element namespace is set separately from the type namespace. Both must agree for the
        // element to be recognised on input.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _descriptiveFunctionGroups
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minimum occurrence is set and the field is not marked required, so the element may be
        // absent.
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
        // Returns the parent descriptor linked in the constructor.
        return super.getExtends();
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
        // This class never assigns identity, so the parent descriptor's identity is always the one
        // returned.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.SpatialProfileModifierComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix()
    {
        return this.nsPrefix;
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
        return this.nsURI;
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
        return this.xmlName;
    }
}
