/*
 * Describes to Castor how MessageElements maps to XML elements in the fews namespace, in sequence
 * order: message, then messageWidth, then messageHeight. The constructor builds one field
 * descriptor per element, gives it a handler of getter and setter method references, and attaches
 * a FieldValidator with a string type validator. Only message is required, with a minimum of one
 * occurrence, so width and height may be absent. getValidator returns the descriptor itself, so
 * these validators are what validation checks, and getExtends returns null, so no base type adds
 * fields.
 */
package nl.ixvodex.fews.castor;

public class MessageElementsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "MessageElements";

    @SuppressWarnings({"FieldCanBeLocal"})
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public MessageElementsDescriptor() {
        super();
        org.exolab.castor.xml.XMLFieldDescriptor desc;
        org.exolab.castor.xml.TypeValidator type;
        // With a sequence compositor, the order of the addFieldDescriptor calls below fixes the
        // element order in the XML, so reordering them changes the output.
        setCompositorAsSequence();

        //-- initialize element descriptors

        //-- _message
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl messageDescriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.String.class, "_message", "message",
                        org.exolab.castor.xml.NodeType.Element);
        messageDescriptor.setImmutable(true);
        // The handler calls getMessage when writing and setMessage when reading; the method
        // references tie the mapping to these accessors at compile time.
        messageDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(
                        MessageElements::getMessage,
                        MessageElements::setMessage));
        messageDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with the minimum occurrence of 1: a null message fails validation.
        messageDescriptor.setRequired(true);
        messageDescriptor.setMultivalued(false);
        addFieldDescriptor(messageDescriptor);

        //-- validation code for: messageDescriptor
        org.exolab.castor.xml.FieldValidator messageFieldValidator = new org.exolab.castor.xml.FieldValidator();
        messageFieldValidator.setMinOccurs(1);
        {//-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator =
                    new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is preserved as written, and no minimum length is set, so an empty
            // message string passes.
            typeValidator.setWhiteSpace("preserve");
            messageFieldValidator.setValidator(typeValidator);
        }
        messageDescriptor.setValidator(messageFieldValidator);

        //-- _messageWidth
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl messageWidthDescriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.String.class, "_messageWidth", "messageWidth",
                        org.exolab.castor.xml.NodeType.Element);
        messageWidthDescriptor.setImmutable(true);
        messageWidthDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(
                        MessageElements::getMessageWidth,
                        MessageElements::setMessageWidth));
        messageWidthDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // messageWidth is not required and has no minimum occurrence, so a null width is valid.
        messageWidthDescriptor.setMultivalued(false);
        addFieldDescriptor(messageWidthDescriptor);

        //-- validation code for: messageWidthDescriptor
        org.exolab.castor.xml.FieldValidator messageWidthFieldValidator = new org.exolab.castor.xml.FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator =
                    new org.exolab.castor.xml.validators.StringValidator();
            // Only the whitespace rule applies; nothing checks that the width text is numeric.
            typeValidator.setWhiteSpace("preserve");
            messageWidthFieldValidator.setValidator(typeValidator);
        }
        messageWidthDescriptor.setValidator(messageWidthFieldValidator);

        //-- _messageHeight
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl messageHeightDescriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.String.class, "_messageHeight", "messageHeight",
                        org.exolab.castor.xml.NodeType.Element);
        messageHeightDescriptor.setImmutable(true);
        messageHeightDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(
                        MessageElements::getMessageHeight,
                        MessageElements::setMessageHeight));
        messageHeightDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same rules as messageWidth: optional, single-valued, with text kept as written.
        messageHeightDescriptor.setMultivalued(false);
        addFieldDescriptor(messageHeightDescriptor);

        //-- validation code for: messageHeightDescriptor
        org.exolab.castor.xml.FieldValidator messageHeightFieldValidator = new org.exolab.castor.xml.FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator =
                    new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            messageHeightFieldValidator.setValidator(typeValidator);
        }
        messageHeightDescriptor.setValidator(messageHeightFieldValidator);

    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base descriptor, so the three fields above are the whole content of the type.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is not assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return MessageElements.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own type validator, so the three field validators above are the
        // rules applied.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
