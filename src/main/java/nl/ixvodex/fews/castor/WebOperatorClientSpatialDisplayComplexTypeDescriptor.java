/*
 * Castor descriptor for the spatial display bean, mapping enabled and showInNavigationMenu to
 * boolean attributes and title, defaultPath and viewPermission to child elements in that order.
 * Attribute handlers get the bean's has and delete methods, so they can see whether each boolean
 * was set. The defaultPath handler also gets a constructor for the nested bean. Getter overrides
 * name the bound class, XML name and namespace.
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

public class WebOperatorClientSpatialDisplayComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * No prefix is assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WebOperatorClientSpatialDisplayComplexType";
    /**
     * Unassigned; the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    @SuppressWarnings({"unchecked"})
    public WebOperatorClientSpatialDisplayComplexTypeDescriptor() {
        super();
        // Sequence compositor: title, defaultPath and viewPermission must occur in this
        // registration order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(boolean.class, "_enabled", "enabled", NodeType.Attribute);
        // Four method references: get, has, set and delete, which let the handler work with the
        // bean's _has_enabled flag as well as the value.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WebOperatorClientSpatialDisplayComplexType::getEnabled, WebOperatorClientSpatialDisplayComplexType::hasEnabled, WebOperatorClientSpatialDisplayComplexType::setEnabled, WebOperatorClientSpatialDisplayComplexType::deleteEnabled));
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        // The enabled attribute text must be a valid boolean.
        fieldValidator.setValidator(new BooleanValidator());
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(boolean.class, "_showInNavigationMenu", "showInNavigationMenu", NodeType.Attribute);
        // The same presence-aware handling as enabled, using the navigation-menu accessors.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WebOperatorClientSpatialDisplayComplexType::getShowInNavigationMenu, WebOperatorClientSpatialDisplayComplexType::hasShowInNavigationMenu, WebOperatorClientSpatialDisplayComplexType::setShowInNavigationMenu, WebOperatorClientSpatialDisplayComplexType::deleteShowInNavigationMenu));
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setValidator(new BooleanValidator());
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_title", "title", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(WebOperatorClientSpatialDisplayComplexType::getTitle, WebOperatorClientSpatialDisplayComplexType::setTitle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // One occurrence at most; with no setRequired call, title is optional.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Title whitespace is kept as written.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(WebOperatorClientSpatialDisplayDefaultPathComplexType.class, "_defaultPath", "defaultPath", NodeType.Element);
        // The handler can create a WebOperatorClientSpatialDisplayDefaultPathComplexType through
        // its no-argument constructor when a defaultPath element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(WebOperatorClientSpatialDisplayComplexType::getDefaultPath, WebOperatorClientSpatialDisplayComplexType::setDefaultPath, WebOperatorClientSpatialDisplayDefaultPathComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // An empty FieldValidator adds no occurrence rule, so defaultPath may be absent.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // viewPermission is an optional single string element with whitespace preserved, like
        // title.
        desc = new XMLFieldDescriptorImpl(String.class, "_viewPermission", "viewPermission", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(WebOperatorClientSpatialDisplayComplexType::getViewPermission, WebOperatorClientSpatialDisplayComplexType::setViewPermission));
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
        // Null: no described supertype, so only the fields above are mapped.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return WebOperatorClientSpatialDisplayComplexType.class;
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
        // The descriptor serves as its own type validator when an instance is validated.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
