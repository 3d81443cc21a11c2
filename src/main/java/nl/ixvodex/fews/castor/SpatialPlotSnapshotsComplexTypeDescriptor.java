package nl.ixvodex.fews.castor;

/**
 * Castor descriptor that maps SpatialPlotSnapshotsComplexType to XML, including the list field and
 * the link to the animation descriptor.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public class SpatialPlotSnapshotsComplexTypeDescriptor extends
        nl.ixvodex.fews.castor.AnimationComplexTypeDescriptor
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

    public SpatialPlotSnapshotsComplexTypeDescriptor()
    {
        super();
        // Links the parent descriptor without copying its fields, so the inherited fields stay
        // described by AnimationComplexTypeDescriptor.
        this.setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.AnimationComplexTypeDescriptor());
        this.xmlName = "SpatialPlotSnapshotsComplexType";
        this.nsPrefix = null;
        // With no prefix, this type takes the namespace URI of its parent descriptor, like the
        // sibling descriptors that use the fews URI.
        this.nsURI = super.getNameSpaceURI();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize element descriptors

        // -- _items
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem.class,
                "_items",
                null,
                org.exolab.castor.xml.NodeType.Element);
        // Reads the items through the array getter. Writes them one at a time through the
        // single-item add, creating each item with its no-argument constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType, SpatialPlotSnapshotsComplexTypeItem>(
                nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType::getSpatialPlotSnapshotsComplexTypeItem,
                nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType::addSpatialPlotSnapshotsComplexTypeItem,
                nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem::new));
        // As a container, each item's own fields are placed directly in this element rather than
        // under a wrapper, which matches the null XML name.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItemDescriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // -- validation code for: _items
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero items is valid. No upper limit is set.
        fieldValidator.setMinOccurs(0);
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
        return nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType.class;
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
        // This descriptor serves as its own TypeValidator.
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
