/*
 * Tells Castor how WhatIfTemplateEnumerationComplexType maps to XML: a required id attribute of 1
 * to 64 characters, an optional default attribute, and one or more value child elements, each
 * bound to WhatIfTemplateEnumerationValueComplexType. The constructor registers the three field
 * descriptors in that order, each with method-reference handlers and its own validator. The
 * getters report the Java class, XML name and namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({ "rawtypes" })
public class WhatIfTemplateEnumerationComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WhatIfTemplateEnumerationComplexType";
    private XMLFieldDescriptor identity;

    public WhatIfTemplateEnumerationComplexTypeDescriptor() {
        super();

        // Marks the content model as a choice compositor; value is the only element field
        // registered, so the choice has a single branch.
        setCompositorAsChoice();

        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator2 = null;

        desc = new XMLFieldDescriptorImpl(
            String.class, "_id", "id",
            org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter
            (WhatIfTemplateEnumerationComplexType::getId,
             WhatIfTemplateEnumerationComplexType::setId);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_id = new StringValidator();
        // Both bounds are inclusive: "a" and a 64-character id pass, while an empty id or one of
        // 65 characters fails.
        typeValidator_id.setMinLength(1);
        typeValidator_id.setMaxLength(64);
        typeValidator_id.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_id);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(
            String.class, "_default", "default",
            org.exolab.castor.xml.NodeType.Attribute);
        // default is immutable like id, but it gets neither setRequired nor minOccurs, so it may
        // be missing; if present, setMinLength(1) below rejects default="".
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter
            (WhatIfTemplateEnumerationComplexType::getDefault,
             WhatIfTemplateEnumerationComplexType::setDefault);
        desc.setHandler(handler);

        addFieldDescriptor(desc);

        //-- validation code for: _default
        fieldValidator2 = new FieldValidator();
        StringValidator typeValidator_default = new StringValidator();
        typeValidator_default.setMinLength(1);
        typeValidator_default.setWhiteSpace("preserve");
        fieldValidator2.setValidator(typeValidator_default);
        desc.setValidator(fieldValidator2);

        // _valueList is the backing list in the model class, while value is the XML element name
        // written for each entry.
        desc = new XMLFieldDescriptorImpl(
        		WhatIfTemplateEnumerationValueComplexType.class, "_valueList", "value",
            org.exolab.castor.xml.NodeType.Element);
        // The handler receives three references. The array getter copies _valueList into a new
        // array on each call, addValue appends one entry at the end, and the no-argument
        // constructor creates each new value object.
        handler = new XmlListFieldHandler<WhatIfTemplateEnumerationComplexType, WhatIfTemplateEnumerationValueComplexType>(WhatIfTemplateEnumerationComplexType::getValue,
             WhatIfTemplateEnumerationComplexType::addValue,
        		WhatIfTemplateEnumerationValueComplexType::new);
        desc.setHandler(handler);
        // Unlike the attributes, the element carries its own namespace URI, the same one held in
        // nsURI.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued with minOccurs 1: a single value element passes, but a list left empty, for
        // example after clearValue, fails validation.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _valueList
        FieldValidator fieldValidator3 = new FieldValidator();
        fieldValidator3.setMinOccurs(1);
        desc.setValidator(fieldValidator3);

    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.WhatIfTemplateEnumerationComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
