/*
 * Builds the Castor XML class descriptor for CorrelationEventSetsComplexType. It has a repeating
 * correlationEventSet element whose entries are CorrelationEventSetComplexType objects, then a
 * single comment String element, and both are in the package namespace. The compositor is a
 * sequence and the list descriptor is added first, so correlationEventSet elements come before
 * comment.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventSetsComplexTypeDescriptor: the XML form of CorrelationEventSetsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CorrelationEventSetsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CorrelationEventSetsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CorrelationEventSetsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _correlationEventSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CorrelationEventSetComplexType.class, "_correlationEventSetList", "correlationEventSet", org.exolab.castor.xml.NodeType.Element);
        // The list handler gets the array getter, the one-entry adder and the
        // CorrelationEventSetComplexType constructor reference. No setter for the whole list is
        // involved.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CorrelationEventSetsComplexType, nl.ixvodex.fews.castor.CorrelationEventSetComplexType>(CorrelationEventSetsComplexType::getCorrelationEventSet, CorrelationEventSetsComplexType::addCorrelationEventSet, nl.ixvodex.fews.castor.CorrelationEventSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _comment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventSetsComplexType::getComment, CorrelationEventSetsComplexType::setComment));
        // Only the String comment field is marked immutable; the list descriptor above is not.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is named for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links the descriptor to CorrelationEventSetsComplexType, the class that owns the
        // getters, setter and adder used above.
        return nl.ixvodex.fews.castor.CorrelationEventSetsComplexType.class;
    }
}
