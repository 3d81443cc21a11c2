/*
 * Describes to Castor how EmailalertType maps to XML: a type named EmailalertType in the fews
 * namespace whose five fields, recipients, configuration, subject, body and attachments, are each
 * a single child element. The constructor builds one field descriptor per field, wires it to the
 * matching getter and setter plus a constructor for the field's type, and registers it, so the
 * descriptor is complete once constructed.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EmailalertTypeDescriptor: the XML form of EmailalertType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EmailalertTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public EmailalertTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("EmailalertType");
        // With a sequence compositor the child elements are expected in the order their
        // descriptors are added below, so moving a block changes the element order.
        setCompositorAsSequence();
        // One variable is reused for every field; each descriptor is registered with
        // addFieldDescriptor before the variable is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _recipients
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RecipientsType.class, "_recipients", "recipients", org.exolab.castor.xml.NodeType.Element);
        // The third argument creates a fresh RecipientsType to hold the content of the recipients
        // element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EmailalertType::getRecipients, EmailalertType::setRecipients, nl.ixvodex.fews.castor.RecipientsType::new));
        // The field carries the namespace as well, so the child element is matched in the same
        // namespace as the type.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so the field holds one RecipientsType rather than a collection.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _configuration
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigurationType.class, "_configuration", "configuration", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EmailalertType::getConfiguration, EmailalertType::setConfiguration, nl.ixvodex.fews.castor.ConfigurationType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _subject
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SubjectType.class, "_subject", "subject", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EmailalertType::getSubject, EmailalertType::setSubject, nl.ixvodex.fews.castor.SubjectType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _body
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BodyType.class, "_body", "body", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EmailalertType::getBody, EmailalertType::setBody, nl.ixvodex.fews.castor.BodyType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _attachments
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttachmentsType.class, "_attachments", "attachments", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EmailalertType::getAttachments, EmailalertType::setAttachments, nl.ixvodex.fews.castor.AttachmentsType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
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
        // Ties this descriptor to EmailalertType, the class whose fields the constructor wired up.
        return nl.ixvodex.fews.castor.EmailalertType.class;
    }
}
