/*
 * Describes to Castor how WebOperatorClientGeneralComplexType maps to XML. The constructor
 * registers one field descriptor per child element: title, icons, login, defaultComponent,
 * customStyleSheet, splashScreen, helpMenu and timeSettings. All share one namespace, and the type
 * is marked as a sequence, so the order of registration is the element order. Each descriptor
 * pairs an element name with a handler built from the bean's getter and setter method references,
 * plus a FieldValidator that Castor consults during validation. The remaining methods answer
 * Castor's questions about the type: its Java class, XML name and namespace, and that it has no
 * superclass descriptor, access mode or identity field.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.WebOcComponentSimpleType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Castor locates this class for the bean by the Descriptor suffix on its name and takes the
 * mapping from the descriptors added in the constructor instead of from reflection.
 */
public class WebOperatorClientGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null and no particular prefix is requested for
     * the namespace.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WebOperatorClientGeneralComplexType";
    /**
     * Never assigned, so getIdentity reports no identity field for this type.
     */
    private XMLFieldDescriptor identity;

    public WebOperatorClientGeneralComplexTypeDescriptor() {
        super();
        // Sequence compositor means children follow the order their descriptors are added below,
        // so reordering the addFieldDescriptor calls changes the element order.
        this.setCompositorAsSequence();
        Object o1 = null;
        Object o2 = null;
        Object o3 = null;
        // Title is plain String text and is flagged immutable, as defaultComponent is, so its
        // value is replaced as a whole through setTitle rather than filled in place.
        XMLFieldDescriptorImpl _title = new XMLFieldDescriptorImpl(String.class, "_title", "title", NodeType.Element);
        _title.setImmutable(true);
        _title.setHandler(new XmlFieldGetterSetter(WebOperatorClientGeneralComplexType::getTitle, WebOperatorClientGeneralComplexType::setTitle));
        _title.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _title.setMultivalued(false);
        this.addFieldDescriptor(_title);
        // The string validator keeps whitespace in the title exactly as written instead of
        // trimming or collapsing it.
        FieldValidator titleValidator = new FieldValidator();
        StringValidator titleStringValidator = new StringValidator();
        titleStringValidator.setWhiteSpace("preserve");
        titleValidator.setValidator(titleStringValidator);
        _title.setValidator(titleValidator);
        XMLFieldDescriptorImpl _icons = new XMLFieldDescriptorImpl(WebOperatorClientIconsComplexType.class, "_icons", "icons", NodeType.Element);
        // Nested complex elements use a handler that also takes a constructor reference, which
        // gives the unmarshaller a way to create a fresh icons object before filling it from the
        // child element; login, helpMenu and timeSettings follow the same pattern.
        _icons.setHandler(new XmlFieldGetterSetterNewInstance(WebOperatorClientGeneralComplexType::getIcons, WebOperatorClientGeneralComplexType::setIcons, WebOperatorClientIconsComplexType::new));
        _icons.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _icons.setMultivalued(false);
        this.addFieldDescriptor(_icons);
        // A bare FieldValidator adds no content rule of its own for icons; the nested type's own
        // descriptor carries its rules.
        _icons.setValidator(new FieldValidator());
        XMLFieldDescriptorImpl _login = new XMLFieldDescriptorImpl(WebOperatorClientLoginComplexType.class, "_login", "login", NodeType.Element);
        _login.setHandler(new XmlFieldGetterSetterNewInstance(WebOperatorClientGeneralComplexType::getLogin, WebOperatorClientGeneralComplexType::setLogin, WebOperatorClientLoginComplexType::new));
        _login.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _login.setMultivalued(false);
        this.addFieldDescriptor(_login);
        _login.setValidator(new FieldValidator());
        XMLFieldDescriptorImpl _defaultComponent = new XMLFieldDescriptorImpl(WebOcComponentSimpleType.class, "_defaultComponent", "defaultComponent", NodeType.Element);
        // The plain getter and setter handler is wrapped in an EnumFieldHandler so the element
        // text is converted to and from WebOcComponentSimpleType values rather than kept as a raw
        // string.
        XmlFieldGetterSetter defaultComponentHandler = new XmlFieldGetterSetter(WebOperatorClientGeneralComplexType::getDefaultComponent, WebOperatorClientGeneralComplexType::setDefaultComponent);
        _defaultComponent.setHandler(new EnumFieldHandler(WebOcComponentSimpleType.class, defaultComponentHandler));
        _defaultComponent.setImmutable(true);
        _defaultComponent.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _defaultComponent.setMultivalued(false);
        this.addFieldDescriptor(_defaultComponent);
        _defaultComponent.setValidator(new FieldValidator());
        XMLFieldDescriptorImpl _customStyleSheet = new XMLFieldDescriptorImpl(String.class, "_customStyleSheet", "customStyleSheet", NodeType.Element);
        // customStyleSheet and splashScreen are String elements but, unlike title, use the
        // new-instance handler with String::new and carry no whitespace rule.
        _customStyleSheet.setHandler(new XmlFieldGetterSetterNewInstance(WebOperatorClientGeneralComplexType::getCustomStyleSheet, WebOperatorClientGeneralComplexType::setCustomStyleSheet, String::new));
        _customStyleSheet.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _customStyleSheet.setMultivalued(false);
        this.addFieldDescriptor(_customStyleSheet);
        _customStyleSheet.setValidator(new FieldValidator());
        XMLFieldDescriptorImpl _splashScreen = new XMLFieldDescriptorImpl(String.class, "_splashScreen", "splashScreen", NodeType.Element);
        _splashScreen.setHandler(new XmlFieldGetterSetterNewInstance(WebOperatorClientGeneralComplexType::getSplashScreen, WebOperatorClientGeneralComplexType::setSplashScreen, String::new));
        _splashScreen.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _splashScreen.setMultivalued(false);
        this.addFieldDescriptor(_splashScreen);
        _splashScreen.setValidator(new FieldValidator());
        XMLFieldDescriptorImpl _helpMenu = new XMLFieldDescriptorImpl(WebOperatorClientHelpMenuComplexType.class, "_helpMenu", "helpMenu", NodeType.Element);
        _helpMenu.setHandler(new XmlFieldGetterSetterNewInstance(WebOperatorClientGeneralComplexType::getHelpMenu, WebOperatorClientGeneralComplexType::setHelpMenu, WebOperatorClientHelpMenuComplexType::new));
        _helpMenu.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _helpMenu.setMultivalued(false);
        this.addFieldDescriptor(_helpMenu);
        _helpMenu.setValidator(new FieldValidator());
        XMLFieldDescriptorImpl _timeSettings = new XMLFieldDescriptorImpl(WebOperatorClientTimeSettingsComplexType.class, "_timeSettings", "timeSettings", NodeType.Element);
        _timeSettings.setHandler(new XmlFieldGetterSetterNewInstance(WebOperatorClientGeneralComplexType::getTimeSettings, WebOperatorClientGeneralComplexType::setTimeSettings, WebOperatorClientTimeSettingsComplexType::new));
        _timeSettings.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _timeSettings.setMultivalued(false);
        this.addFieldDescriptor(_timeSettings);
        _timeSettings.setValidator(new FieldValidator());
    }

    /**
     * Null here means no specific access mode is declared for this type.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Null because the type is not described as extending another descriptor, so all of its fields
     * come from this constructor.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return WebOperatorClientGeneralComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * Returns this descriptor itself, whose inherited validation checks each added field against
     * the FieldValidator attached to it.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
