/*
 * Describes to Castor how ClientSecretKeyVaultNameComplexType maps to XML: the element's text
 * content maps to content and a keyVault attribute maps to keyVault. The constructor registers
 * both field descriptors with accessor-based handlers and with string validators that keep
 * whitespace as written. The overridden getters report the fixed element name and namespace.
 * Neither field is marked required.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ClientSecretKeyVaultNameComplexTypeDescriptor.
 */
public class ClientSecretKeyVaultNameComplexTypeDescriptor extends
        XMLClassDescriptorImpl {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews/archive";

    private String xmlName = "ClientSecretKeyVaultNameComplexType";

    private XMLFieldDescriptor identity;

    // -----------/
    // - Methods -/
    // -----------/

    public ClientSecretKeyVaultNameComplexTypeDescriptor() {
        super();

        // These variables are reused for both fields, and each validator is set while desc still
        // refers to its own field.
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        // -- _content
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_content",
                "PCDATA",
                NodeType.Text);
        // As a text node named PCDATA, the characters inside the element map to content, rather
        // than a child element.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ClientSecretKeyVaultNameComplexType::getContent,
                ClientSecretKeyVaultNameComplexType::setContent));
        addFieldDescriptor(desc);

        // -- validation code for: _content
        fieldValidator = new FieldValidator();
        { // -- local scope
            final StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Preserve keeps leading, trailing and inner whitespace unchanged, so a value such as
            // " name " is validated with its spaces intact.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        // -- _keyVault
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_keyVault",
                "keyVault",
                NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ClientSecretKeyVaultNameComplexType::getKeyVault,
                ClientSecretKeyVaultNameComplexType::setKeyVault));
        // The keyVault attribute is optional: neither a required flag nor a minimum occurrence is
        // set, so an element without it still validates.
        addFieldDescriptor(desc);

        // -- validation code for: _keyVault
        fieldValidator = new FieldValidator();
        { // -- local scope
            final StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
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
        // identity and nsPrefix are never assigned in this class, so both of their getters return
        // null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return ClientSecretKeyVaultNameComplexType.class;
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
        // The descriptor acts as its own type validator and applies the two field validators from
        // the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
