/*
 * Castor descriptor for a help menu path entry. The element's text maps to the content field and
 * its name attribute maps to the name field, each through getter and setter method references. No
 * compositor is set, since the type has no child elements. Both strings preserve whitespace, and a
 * name value must be at least one character long.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class WebOperatorClientHelpMenuPathComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WebOperatorClientHelpMenuPathComplexType";
    private XMLFieldDescriptor identity;

    public WebOperatorClientHelpMenuPathComplexTypeDescriptor() {
        super();
        Object o1 = null;
        Object o2 = null;
        Object o3 = null;
        // Text node mapping: the character data inside the element, not a child element, becomes
        // content; PCDATA is the conventional name for that text.
        XMLFieldDescriptorImpl _content = new XMLFieldDescriptorImpl(String.class, "_content", "PCDATA", NodeType.Text);
        // Immutable String fields are set as whole values through the setter instead of being
        // modified in place.
        _content.setImmutable(true);
        _content.setHandler(new XmlFieldGetterSetter(WebOperatorClientHelpMenuPathComplexType::getContent, WebOperatorClientHelpMenuPathComplexType::setContent));
        this.addFieldDescriptor(_content);
        FieldValidator fieldValidator = new FieldValidator();
        StringValidator stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        _content.setValidator(fieldValidator);
        // Attribute mapping, so name is written as an attribute on the element rather than as a
        // child element.
        XMLFieldDescriptorImpl _name = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        _name.setImmutable(true);
        _name.setHandler(new XmlFieldGetterSetter(WebOperatorClientHelpMenuPathComplexType::getName, WebOperatorClientHelpMenuPathComplexType::setName));
        this.addFieldDescriptor(_name);
        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        // Minimum length 1 rejects an empty name such as name="", while a one-character value such
        // as "a" passes.
        stringValidator.setMinLength(1);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        _name.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null on every call.
     */
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return WebOperatorClientHelpMenuPathComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
