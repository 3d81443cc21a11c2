package nl.ixvodex.fews.castor;

/**
 * Class AttachmentsTypeDescriptor: the XML form of AttachmentsType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class AttachmentsTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AttachmentsTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AttachmentsType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _attachmentList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AbstractattachmentType.class, "_attachmentList", "attachment", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AttachmentsType, nl.ixvodex.fews.castor.AbstractattachmentType>(AttachmentsType::getAttachment, AttachmentsType::addAttachment, nl.ixvodex.fews.castor.AbstractattachmentType::new));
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
        return nl.ixvodex.fews.castor.AttachmentsType.class;
    }
}
