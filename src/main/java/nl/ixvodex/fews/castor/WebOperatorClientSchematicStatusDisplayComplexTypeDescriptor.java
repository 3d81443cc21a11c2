/*
 * Describes to Castor how a WebOperatorClientSchematicStatusDisplayComplexType maps to XML. It has
 * two boolean attributes, enabled and showInNavigationMenu, followed by the child elements title,
 * defaultPath and viewPermission in a fixed sequence. The constructor builds one field descriptor
 * per member, connects it to the bean's accessors through method references and attaches a field
 * validator. The overridden getters report the bound class, XML name and namespace. The
 * marshaller, unmarshaller and validator all read this descriptor, so the field set and order
 * decide what XML is written and accepted.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class WebOperatorClientSchematicStatusDisplayComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned here, so getNameSpacePrefix returns null and no fixed prefix is declared.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WebOperatorClientSchematicStatusDisplayComplexType";
    /**
     * Never assigned, so getIdentity returns null; the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    @SuppressWarnings({"unchecked"})
    public WebOperatorClientSchematicStatusDisplayComplexTypeDescriptor() {
        super();
        // As a sequence, the elements registered below (title, defaultPath, viewPermission) must
        // appear in XML in registration order; reordering the addFieldDescriptor calls changes the
        // expected document order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        // The handler receives has and delete references along with get and set, which gives it
        // the presence flag kept next to the primitive value, so an absent attribute can be told
        // apart from false.
        desc = new XMLFieldDescriptorImpl(boolean.class, "_enabled", "enabled", NodeType.Attribute);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WebOperatorClientSchematicStatusDisplayComplexType::getEnabled, WebOperatorClientSchematicStatusDisplayComplexType::hasEnabled, WebOperatorClientSchematicStatusDisplayComplexType::setEnabled, WebOperatorClientSchematicStatusDisplayComplexType::deleteEnabled));
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        // BooleanValidator checks the attribute text as a boolean value.
        fieldValidator.setValidator(new BooleanValidator());
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(boolean.class, "_showInNavigationMenu", "showInNavigationMenu", NodeType.Attribute);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WebOperatorClientSchematicStatusDisplayComplexType::getShowInNavigationMenu, WebOperatorClientSchematicStatusDisplayComplexType::hasShowInNavigationMenu, WebOperatorClientSchematicStatusDisplayComplexType::setShowInNavigationMenu, WebOperatorClientSchematicStatusDisplayComplexType::deleteShowInNavigationMenu));
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setValidator(new BooleanValidator());
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_title", "title", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(WebOperatorClientSchematicStatusDisplayComplexType::getTitle, WebOperatorClientSchematicStatusDisplayComplexType::setTitle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single occurrence with no setRequired call, so title may be left out of the XML.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // With "preserve", the title text is kept exactly as written, with no trimming or
            // collapsing of spaces.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // defaultPath is a nested complex element; the constructor reference lets the handler
        // create a fresh child object when the element is read.
        desc = new XMLFieldDescriptorImpl(WebOperatorClientSchematicStatusDisplayDefaultPathComplexType.class, "_defaultPath", "defaultPath", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(WebOperatorClientSchematicStatusDisplayComplexType::getDefaultPath, WebOperatorClientSchematicStatusDisplayComplexType::setDefaultPath, WebOperatorClientSchematicStatusDisplayDefaultPathComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // A bare FieldValidator with no minimum occurrence leaves defaultPath optional; the
        // child's own fields are checked by its own descriptor.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // Configured the same way as title: an optional single string element with whitespace
        // preserved.
        desc = new XMLFieldDescriptorImpl(String.class, "_viewPermission", "viewPermission", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(WebOperatorClientSchematicStatusDisplayComplexType::getViewPermission, WebOperatorClientSchematicStatusDisplayComplexType::setViewPermission));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null means this type extends no other described type, so only the fields registered
        // above are mapped.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return WebOperatorClientSchematicStatusDisplayComplexType.class;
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
        // The descriptor acts as its own TypeValidator, so validation checks an instance against
        // the field validators set in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
