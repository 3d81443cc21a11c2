/*
 * Describes to Castor how ReportExportTelegramPhotoComplexType maps to XML. The constructor
 * registers three element descriptors in sequence order: two required single strings for the bot
 * token and the chat id, then a required, repeating telegramSendPhoto element holding
 * TelegramSendPhoto objects. Each descriptor gets a handler built from the bean's getters and
 * setters or adders, which is how values are read out of the bean and written back into it. The
 * overridden getters report the element name, namespace and Java class this descriptor stands for.
 * The descriptor also serves as its own validator, applying the field validators attached in the
 * constructor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ReportExportTelegramPhotoComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ReportExportTelegramPhotoComplexType";

    private XMLFieldDescriptor identity;

    public ReportExportTelegramPhotoComplexTypeDescriptor() {
        XMLClassDescriptorImpl classDesc = this;
        // A sequence compositor means the elements are expected in the order they are added below:
        // telegramBotToken, then telegramChatId, then telegramSendPhoto.
        this.setCompositorAsSequence();
        // desc, handler and fieldValidator are reused for every field. Each block must finish
        // configuring its descriptor before the next reassignment, because addFieldDescriptor
        // keeps the object reference and the later setValidator call still reaches that same
        // object.
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        desc = new XMLFieldDescriptorImpl(
                String.class, "_telegramBotToken", "telegramBotToken", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                ReportExportTelegramPhotoComplexType::getTelegramBotToken,
                ReportExportTelegramPhotoComplexType::setTelegramBotToken);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        classDesc.addFieldDescriptor(desc);

        // -- validation code for: _telegramBotToken
        fieldValidator = new FieldValidator();
        // Together with setRequired(true), a minimum of one occurrence makes validation fail when
        // the token element is missing.
        fieldValidator.setMinOccurs(1);
        {
            // -- local scope
            StringValidator typeValidator2 = new StringValidator();
            // Whitespace is preserved, so leading or trailing spaces in the element text are kept
            // rather than collapsed or replaced.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        desc.setValidator(fieldValidator);
        // -- _telegramChatId
        desc = new XMLFieldDescriptorImpl(
                String.class, "_telegramChatId", "telegramChatId", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                ReportExportTelegramPhotoComplexType::getTelegramChatId,
                ReportExportTelegramPhotoComplexType::setTelegramChatId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        classDesc.addFieldDescriptor(desc);

        // -- validation code for: _telegramChatId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            // -- local scope
            StringValidator typeValidator2 = new StringValidator();
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(
                TelegramSendPhoto.class, "_telegramSendPhotoList",
                "telegramSendPhoto", NodeType.Element);
        // Unlike the two string fields, this handler takes the list getter, the adder and the
        // TelegramSendPhoto constructor, which matches the multivalued flag set below.
        handler = new XmlListFieldHandler<ReportExportTelegramPhotoComplexType, TelegramSendPhoto>(
                ReportExportTelegramPhotoComplexType::getTelegramSendPhoto,
                ReportExportTelegramPhotoComplexType::addTelegramSendPhoto,
                TelegramSendPhoto::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        classDesc.addFieldDescriptor(desc);

        // -- validation code for: telegramSendPhoto
        fieldValidator = new FieldValidator();
        // Only a minimum of one is set here, with no string validator as on the text fields, so at
        // least one telegramSendPhoto element is needed for the bean to validate.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ReportExportTelegramPhotoComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
