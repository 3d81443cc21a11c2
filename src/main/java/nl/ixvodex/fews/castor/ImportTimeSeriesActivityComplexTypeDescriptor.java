/*
 * Castor class descriptor for ImportTimeSeriesActivityComplexType, in the fews namespace and using
 * a sequence compositor. Its only registered field holds an ImportTimeSeriesActivitySequence as a
 * container, and ImportTimeSeriesActivitySequenceDescriptor describes that field's content.
 * getJavaClass ties the descriptor to the bean class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportTimeSeriesActivityComplexTypeDescriptor: the XML form of ImportTimeSeriesActivityComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ImportTimeSeriesActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportTimeSeriesActivityComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ImportTimeSeriesActivityComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importTimeSeriesActivitySequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence.class, "_importTimeSeriesActivitySequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Passing ImportTimeSeriesActivitySequence::new lets the handler create a fresh sequence
        // object for the bean, so the bean does not need one set beforehand.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportTimeSeriesActivityComplexType::getImportTimeSeriesActivitySequence, ImportTimeSeriesActivityComplexType::setImportTimeSeriesActivitySequence, nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence::new));
        // A container field has no element of its own, so its XML name is never written. The
        // nested descriptor's fields are matched directly as children of this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType.class;
    }
}
