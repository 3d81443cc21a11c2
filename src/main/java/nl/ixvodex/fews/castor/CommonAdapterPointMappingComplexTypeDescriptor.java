/*
 * Tells Castor how a CommonAdapterPointMappingComplexType object maps to XML in the fews
 * namespace: a required column element followed by an optional id element. Each element gets a
 * field descriptor bound to the bean's getter and setter, and the overridden getters report the
 * fixed namespace, name and Java class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterPointMappingComplexTypeDescriptor.
 */
public class CommonAdapterPointMappingComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    public CommonAdapterPointMappingComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "CommonAdapterPointMappingComplexType";
        // Sequence compositor: column must come before id, matching the order in which the
        // descriptors are added.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _column
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_column", "column", org.exolab.castor.xml.NodeType.Element);
        // The column handler reads and writes through the int getter and setter, so a missing
        // value shows up as 0 in the bean.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterPointMappingComplexType::getColumn, CommonAdapterPointMappingComplexType::setColumn));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // column is required; id has no such flag.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Element);
        // id is a String and is set as a whole value through setId.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterPointMappingComplexType::getId, CommonAdapterPointMappingComplexType::setId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    } //-- nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexTypeDescriptor()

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
        return nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType.class;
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
        // The descriptor acts as its own type validator.
        return this;
    }

    @Override()
    public java.lang.String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        // Returns false: a complex type, not an element definition.
        return false;
    }
}
