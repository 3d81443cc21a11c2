/*
 * Describes SubjectlineType to Castor as an element with one String field, read and written
 * through getContent and setContent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SubjectlineTypeDescriptor: the XML form of SubjectlineType: its text is the element's content.
 */
public class SubjectlineTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SubjectlineTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SubjectlineType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _content
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_content", "content", org.exolab.castor.xml.NodeType.Text);
        // NodeType.Text above maps the field to the element's character data, so no namespace is
        // set on it, unlike the element fields of the other descriptors.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SubjectlineType::getContent, SubjectlineType::setContent));
        // String values are immutable, so the field is flagged immutable and is only replaced
        // whole through setContent.
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.SubjectlineType.class;
    }
}
