/*
 * Describes to Castor how SegmentsComplexType maps to XML in the fews namespace. It holds a
 * sequence of one limitVariableId element followed by repeated segment elements. The segment
 * elements are collected into one list of SegmentComplexType objects.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SegmentsComplexTypeDescriptor: the XML form of SegmentsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SegmentsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SegmentsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SegmentsComplexType");
        // In a sequence, the order in which fields are added sets the expected element order, so
        // limitVariableId must stay ahead of _segmentList.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _limitVariableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_limitVariableId", "limitVariableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SegmentsComplexType::getLimitVariableId, SegmentsComplexType::setLimitVariableId));
        // String values are marked immutable.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _segmentList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SegmentComplexType.class, "_segmentList", "segment", org.exolab.castor.xml.NodeType.Element);
        // For marshalling the handler reads every segment through getSegment. During unmarshalling
        // it builds a new SegmentComplexType per segment element and appends it with addSegment.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SegmentsComplexType, nl.ixvodex.fews.castor.SegmentComplexType>(SegmentsComplexType::getSegment, SegmentsComplexType::addSegment, nl.ixvodex.fews.castor.SegmentComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated segment elements, for example three, all land in the one list
        // rather than overwriting a single value.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SegmentsComplexType.class;
    }
}
