/*
 * Describes for Castor the XML form of ReportTableInstanceComplexType as a sequence. It has three
 * string attributes (id, formatId and name), an optional boolean element mergedLocations, and a
 * repeating list of choice objects. The choice objects' own descriptor supplies the elements
 * inside them. Each field pairs an XML name with method references on the type: marshalling reads
 * through the getters, and unmarshalling writes through the setters or the add method.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportTableInstanceComplexTypeDescriptor: the XML form of ReportTableInstanceComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ReportTableInstanceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ReportTableInstanceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ReportTableInstanceComplexType");
        // Sequence compositor: elements follow the order in which the field descriptors are added,
        // so mergedLocations comes before the choice entries. Attributes take no part in this
        // order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableInstanceComplexType::getId, ReportTableInstanceComplexType::setId));
        // The string attributes are marked immutable, so a value is replaced as a whole through
        // its setter rather than changed in place.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _formatId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_formatId", "formatId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableInstanceComplexType::getFormatId, ReportTableInstanceComplexType::setFormatId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableInstanceComplexType::getName, ReportTableInstanceComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mergedLocations
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_mergedLocations", "mergedLocations", org.exolab.castor.xml.NodeType.Element);
        // A boolean primitive cannot be null, so the handler takes four methods.
        // hasMergedLocations lets it tell an unset flag from a false one, and
        // deleteMergedLocations returns the field to the unset state.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ReportTableInstanceComplexType::getMergedLocations, ReportTableInstanceComplexType::hasMergedLocations, ReportTableInstanceComplexType::setMergedLocations, ReportTableInstanceComplexType::deleteMergedLocations));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _reportTableInstanceComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice.class, "_reportTableInstanceComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportTableInstanceComplexType, nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice>(ReportTableInstanceComplexType::getReportTableInstanceComplexTypeChoice, ReportTableInstanceComplexType::addReportTableInstanceComplexTypeChoice, nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice::new));
        // As a container, a choice object has no wrapper element of its own. Its table, tableRow
        // or timeSeries element appears directly inside this type, which is why the XML name given
        // above is a placeholder not meant to appear in the XML.
        desc.setContainer(true);
        // The nested descriptor tells Castor which elements belong to each choice object. Without
        // it the container would have no fields to read or write.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceDescriptor());
        // Multivalued: each choice read from XML is appended through
        // addReportTableInstanceComplexTypeChoice. When writing,
        // getReportTableInstanceComplexTypeChoice supplies the whole list.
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
        // Links this descriptor to the class whose method references the handlers above use.
        return nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class;
    }
}
