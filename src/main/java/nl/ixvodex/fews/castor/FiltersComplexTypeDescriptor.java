/*
 * Describes to Castor how FiltersComplexType maps to an XML element named FiltersComplexType in
 * the fews namespace. The constructor registers one field descriptor per field in sequence order:
 * version as an attribute, then description and defaultFilterId as single elements, then repeated
 * timeSeriesSets and filter elements held in lists. Each descriptor gets a handler built from
 * method references to the bound class, so reading and writing go through its getters, setters and
 * add methods.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FiltersComplexTypeDescriptor: the XML form of FiltersComplexType (id, name, value, version and label
 * as attributes, the other fields as elements, as in the other descriptors of this package).
 */
public class FiltersComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public FiltersComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("FiltersComplexType");
        setCompositorAsSequence();
        // One variable is reused for every field descriptor; each object is finished and
        // registered before the variable is reassigned, so reassigning it never changes a
        // descriptor already added.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // Version is the only attribute here, and no namespace URI is set on it, unlike the
        // element fields below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersComplexType::getVersion, FiltersComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersComplexType::getDescription, FiltersComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _defaultFilterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultFilterId", "defaultFilterId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersComplexType::getDefaultFilterId, FiltersComplexType::setDefaultFilterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSetsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType.class, "_timeSeriesSetsList", "timeSeriesSets", org.exolab.castor.xml.NodeType.Element);
        // The list handler is given the list getter, the method that adds one item, and a
        // constructor reference for making new FilterTimeSeriesSetsComplexType items.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FiltersComplexType, nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType>(FiltersComplexType::getTimeSeriesSets, FiltersComplexType::addTimeSeriesSets, nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked multivalued, so any number of timeSeriesSets elements may occur, each one passed
        // to addTimeSeriesSets.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _filterList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterComplexType.class, "_filterList", "filter", org.exolab.castor.xml.NodeType.Element);
        // Registered after timeSeriesSets, so in the sequence all filter elements come after the
        // timeSeriesSets elements.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FiltersComplexType, nl.ixvodex.fews.castor.FilterComplexType>(FiltersComplexType::getFilter, FiltersComplexType::addFilter, nl.ixvodex.fews.castor.FilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Binds this descriptor to FiltersComplexType, the class whose methods the handlers above
     * call.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.FiltersComplexType.class;
    }
}
