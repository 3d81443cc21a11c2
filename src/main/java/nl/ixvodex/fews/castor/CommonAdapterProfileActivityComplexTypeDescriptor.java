/*
 * Tells Castor how a CommonAdapterProfileActivityComplexType object maps to XML in the fews
 * namespace: a parameterId element, a locationId element, then any number of points elements. The
 * two String fields go through plain getter and setter handlers. The points field goes through a
 * list handler that reads the whole collection from getPoints and adds items one at a time with
 * addPoints, so the bean never needs a setter for its list. The overridden getters report the
 * fixed namespace, name and class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterProfileActivityComplexTypeDescriptor.
 */
public class CommonAdapterProfileActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    public CommonAdapterProfileActivityComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "CommonAdapterProfileActivityComplexType";
        // Sequence compositor: parameterId, locationId and the points follow one another in the
        // order added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _parameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        // Neither String field is marked required, so both may be absent.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterProfileActivityComplexType::getParameterId, CommonAdapterProfileActivityComplexType::setParameterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterProfileActivityComplexType::getLocationId, CommonAdapterProfileActivityComplexType::setLocationId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _pointsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType.class, "_pointsList", "points", org.exolab.castor.xml.NodeType.Element);
        // The list handler is given getPoints to read the items, addPoints to append them one by
        // one, and the point constructor to create each new item.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CommonAdapterProfileActivityComplexType, nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType>(CommonAdapterProfileActivityComplexType::getPoints, CommonAdapterProfileActivityComplexType::addPoints, nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so points may repeat; each one is described by the
        // CommonAdapterPointMappingComplexType mapping.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    } //-- nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexTypeDescriptor()

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // No identity field.
        return null;
    }

    @Override()
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    @Override()
    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own type validator.
        return this;
    }

    @Override()
    public java.lang.String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        // Returns false: a complex type, not a top-level element.
        return false;
    }
}
