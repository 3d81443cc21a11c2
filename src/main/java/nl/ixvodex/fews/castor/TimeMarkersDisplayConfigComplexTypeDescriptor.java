/*
 * Tells Castor how TimeMarkersDisplayConfigComplexType maps to XML: an optional description
 * element followed by any number of timeMarkerDisplayOptions elements. Both are in one namespace,
 * in sequence order, and use handlers built from the bean's method references.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeMarkersDisplayConfigComplexTypeDescriptor: the XML form of TimeMarkersDisplayConfigComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TimeMarkersDisplayConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeMarkersDisplayConfigComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeMarkersDisplayConfigComplexType");
        // Sequence order means description comes before the repeated options elements.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeMarkersDisplayConfigComplexType::getDescription, TimeMarkersDisplayConfigComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeMarkerDisplayOptionsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType.class, "_timeMarkerDisplayOptionsList", "timeMarkerDisplayOptions", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the whole list through the getter and adds one item per element
        // through addTimeMarkerDisplayOptions, using the constructor reference to build each new
        // item. The Java field name ends in List, but each XML element is named
        // timeMarkerDisplayOptions.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeMarkersDisplayConfigComplexType, nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType>(TimeMarkersDisplayConfigComplexType::getTimeMarkerDisplayOptions, TimeMarkersDisplayConfigComplexType::addTimeMarkerDisplayOptions, nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked multivalued so that repeated elements are collected into the list instead of
        // replacing one value.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType.class;
    }
}
