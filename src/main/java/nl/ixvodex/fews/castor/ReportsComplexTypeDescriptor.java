/*
 * Describes for Castor the XML form of ReportsComplexType as a sequence: a version attribute, one
 * declarations element and a repeating report element. Each field is bound to method references on
 * the type. The getters serve marshalling, while setVersion, setDeclarations and addReport serve
 * unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportsComplexTypeDescriptor: the XML form of ReportsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ReportsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ReportsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ReportsComplexType");
        // Sequence: declarations is expected before the report elements, following the order in
        // which the field descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportsComplexType::getVersion, ReportsComplexType::setVersion));
        // Marked immutable, so the version string is replaced as a whole through setVersion.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _declarations
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportsDeclarationsComplexType.class, "_declarations", "declarations", org.exolab.castor.xml.NodeType.Element);
        // The handler also gets the ReportsDeclarationsComplexType constructor, which gives it a
        // way to create the nested declarations object when reading.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportsComplexType::getDeclarations, ReportsComplexType::setDeclarations, nl.ixvodex.fews.castor.ReportsDeclarationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _reportList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportComplexType.class, "_reportList", "report", org.exolab.castor.xml.NodeType.Element);
        // Each report element read is appended through addReport. getReport returns the list,
        // which is written out as one report element per entry.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsComplexType, nl.ixvodex.fews.castor.ReportComplexType>(ReportsComplexType::getReport, ReportsComplexType::addReport, nl.ixvodex.fews.castor.ReportComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        // Ties this descriptor to ReportsComplexType, whose methods the handlers above reference.
        return nl.ixvodex.fews.castor.ReportsComplexType.class;
    }
}
