package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleComplexTypeChoiceDescriptor: the XML form of MergeSimpleComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class MergeSimpleComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MergeSimpleComplexTypeChoiceDescriptor() {
        super();
        setXMLName("MergeSimpleComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _reverseOrderAttributeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reverseOrderAttributeId", "reverseOrderAttributeId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MergeSimpleComplexTypeChoice::getReverseOrderAttributeId, MergeSimpleComplexTypeChoice::setReverseOrderAttributeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        return nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice.class;
    }
}
