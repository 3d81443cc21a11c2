/*
 * Tells Castor how a CommonAdapterTimeSeriesActivityComplexType object maps to XML in the fews
 * namespace: a sequence of repeated mapping elements, each an CommonAdapterMappingComplexType. A
 * single list field descriptor links the element to the bean's getMapping and addMapping methods.
 * The overridden getters report the fixed namespace, name and class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterTimeSeriesActivityComplexTypeDescriptor.
 */
public class CommonAdapterTimeSeriesActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    public CommonAdapterTimeSeriesActivityComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "CommonAdapterTimeSeriesActivityComplexType";
        // The sequence has only one member, the repeated mapping element.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _mappingList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommonAdapterMappingComplexType.class, "_mappingList", "mapping", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the items through getMapping, appends each one with addMapping,
        // and creates new ones with the mapping constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CommonAdapterTimeSeriesActivityComplexType, nl.ixvodex.fews.castor.CommonAdapterMappingComplexType>(CommonAdapterTimeSeriesActivityComplexType::getMapping, CommonAdapterTimeSeriesActivityComplexType::addMapping, nl.ixvodex.fews.castor.CommonAdapterMappingComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so mapping may occur any number of times; no required flag is set.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    } //-- nl.ixvodex.fews.castor.CommonAdapterTimeSeriesActivityComplexTypeDescriptor()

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
        return nl.ixvodex.fews.castor.CommonAdapterTimeSeriesActivityComplexType.class;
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
        // The descriptor doubles as its own type validator.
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
