/*
 * Describes to Castor how an ImportTimeSeriesActivitySequence maps to XML. The constructor
 * registers one field descriptor per bean property, and each descriptor's handler is built from
 * the bean's method references. Castor walks these descriptors in the order they were added, both
 * when marshalling and when unmarshalling. Five of the six fields are elements in the package
 * namespace. The choice field is a container whose own descriptor supplies its child elements, and
 * getJavaClass ties this descriptor to its bean class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportTimeSeriesActivitySequenceDescriptor: the XML form of ImportTimeSeriesActivitySequence: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ImportTimeSeriesActivitySequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportTimeSeriesActivitySequenceDescriptor() {
        super();
        setXMLName("ImportTimeSeriesActivitySequence");
        // With a sequence compositor, the child elements are expected in the order their
        // descriptors are added below, so reordering the addFieldDescriptor calls changes the
        // element order the XML must follow.
        setCompositorAsSequence();
        // One local is reused for every field; each block builds a descriptor, configures it
        // fully, and only then adds it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportTimeSeriesActivitySequence::getDescription, ImportTimeSeriesActivitySequence::setDescription));
        // The String is treated as immutable, so Castor sets a new value through the setter rather
        // than changing the existing one.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importTimeSeriesActivitySequenceChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoice.class, "_importTimeSeriesActivitySequenceChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The third argument, a constructor reference, gives the handler a way to create the
        // choice object while reading XML.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportTimeSeriesActivitySequence::getImportTimeSeriesActivitySequenceChoice, ImportTimeSeriesActivitySequence::setImportTimeSeriesActivitySequenceChoice, nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoice::new));
        // As a container, the choice adds no wrapping element: its own child elements are read and
        // written directly inside this element, so its XML name is not meant to be used.
        desc.setContainer(true);
        // The choice's own descriptor is attached explicitly, so Castor can match the container's
        // child elements against the choice's fields.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSets
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetsComplexType.class, "_timeSeriesSets", "timeSeriesSets", org.exolab.castor.xml.NodeType.Element);
        // This follows the same pattern as the choice, but timeSeriesSets is a real child element
        // in the package namespace, with its own wrapping element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportTimeSeriesActivitySequence::getTimeSeriesSets, ImportTimeSeriesActivitySequence::setTimeSeriesSets, nl.ixvodex.fews.castor.TimeSeriesSetsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ignoreNonExistingLocationSets
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_ignoreNonExistingLocationSets", "ignoreNonExistingLocationSets", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the handler is given the has and delete methods
        // besides the getter and setter, to tell an absent element from one holding false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ImportTimeSeriesActivitySequence::getIgnoreNonExistingLocationSets, ImportTimeSeriesActivitySequence::hasIgnoreNonExistingLocationSets, ImportTimeSeriesActivitySequence::setIgnoreNonExistingLocationSets, ImportTimeSeriesActivitySequence::deleteIgnoreNonExistingLocationSets));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _propertyProvidingTimeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_propertyProvidingTimeSeriesSet", "propertyProvidingTimeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportTimeSeriesActivitySequence::getPropertyProvidingTimeSeriesSet, ImportTimeSeriesActivitySequence::setPropertyProvidingTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _properties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportTimeSeriesActivitySequence::getProperties, ImportTimeSeriesActivitySequence::setProperties, nl.ixvodex.fews.castor.PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor uses this class to link ImportTimeSeriesActivitySequence objects to this
        // descriptor.
        return nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence.class;
    }
}
