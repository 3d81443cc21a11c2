/*
 * Tells Castor how CommonAdapterActivitiesComplexType maps to XML in the namespace set in the
 * constructor: a sequence of repeated preAdapterActivities elements followed by repeated
 * postAdapterActivities elements. The constructor registers one multivalued field descriptor per
 * list. Each handler reads through the array getter, writes through the matching add method, and
 * builds a new activity object with its no-argument constructor for each element read.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterActivitiesComplexTypeDescriptor.
 */
public class CommonAdapterActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    public CommonAdapterActivitiesComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "CommonAdapterActivitiesComplexType";
        // With a sequence compositor, the order in which the field descriptors are added below is
        // the element order, so every preAdapterActivities element comes before the
        // postAdapterActivities elements.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _preAdapterActivitiesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommonAdapterActivityComplexType.class, "_preAdapterActivitiesList", "preAdapterActivities", org.exolab.castor.xml.NodeType.Element);
        // During unmarshalling each preAdapterActivities element gets a fresh object from the
        // constructor reference, which is then appended through addPreAdapterActivities, keeping
        // document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CommonAdapterActivitiesComplexType, nl.ixvodex.fews.castor.CommonAdapterActivityComplexType>(CommonAdapterActivitiesComplexType::getPreAdapterActivities, CommonAdapterActivitiesComplexType::addPreAdapterActivities, nl.ixvodex.fews.castor.CommonAdapterActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks the field as a collection, so the element may repeat rather than appear once.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- _postAdapterActivitiesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommonAdapterActivityComplexType.class, "_postAdapterActivitiesList", "postAdapterActivities", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CommonAdapterActivitiesComplexType, nl.ixvodex.fews.castor.CommonAdapterActivityComplexType>(CommonAdapterActivitiesComplexType::getPostAdapterActivities, CommonAdapterActivitiesComplexType::addPostAdapterActivities, nl.ixvodex.fews.castor.CommonAdapterActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    } //-- nl.ixvodex.fews.castor.CommonAdapterActivitiesComplexTypeDescriptor()

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Null means the type has no identity field.
        return null;
    }

    @Override()
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CommonAdapterActivitiesComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix() {
        // Null leaves the choice of namespace prefix to the marshaller.
        return null;
    }

    @Override()
    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    @Override()
    public java.lang.String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        // False because the type is a named complex type, not a global element.
        return false;
    }
}
