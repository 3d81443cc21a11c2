/*
 * Tells Castor how WhatIfTemplateEnumerationValueComplexType, one entry of an enumeration, maps to
 * XML: a required code attribute and an optional label attribute. Both are strings of at least one
 * character, with whitespace kept as written. The constructor builds each attribute descriptor,
 * binds it to the model's getter and setter, registers it and then attaches its validator. The
 * getters supply the class, XML name and namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({ "rawtypes" })
public class WhatIfTemplateEnumerationValueComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WhatIfTemplateEnumerationValueComplexType";
    private XMLFieldDescriptor identity;

    public WhatIfTemplateEnumerationValueComplexTypeDescriptor() {
        super();

        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator2 = null;

        // -- initialize attribute descriptors

        desc = new XMLFieldDescriptorImpl(
            String.class, "_code", "code",
            org.exolab.castor.xml.NodeType.Attribute);
        // Both attributes are Strings, so each handler takes just a getter and setter, with no has
        // or delete pair as on the numeric types.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter
            (WhatIfTemplateEnumerationValueComplexType::getCode, WhatIfTemplateEnumerationValueComplexType::setCode);
        desc.setHandler(handler);
        // setRequired plus minOccurs 1 means an entry without code fails validation; with
        // setMinLength(1), code="" fails too.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _code
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_code = new StringValidator();
        typeValidator_code.setMinLength(1);
        // preserve keeps the text exactly as written, so code=" A " keeps both spaces and counts
        // as 3 characters against the minimum.
        typeValidator_code.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_code);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(
            String.class, "_label", "label",
            org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter
            (WhatIfTemplateEnumerationValueComplexType::getLabel,
             WhatIfTemplateEnumerationValueComplexType::setLabel);
        desc.setHandler(handler);

        // label is not required: an entry without it passes, but label="" fails the minimum length
        // of 1 set below.
        addFieldDescriptor(desc);

        //-- validation code for: _label
        fieldValidator2 = new FieldValidator();
        StringValidator typeValidator_label = new StringValidator();
        typeValidator_label.setMinLength(1);
        typeValidator_label.setWhiteSpace("preserve");
        fieldValidator2.setValidator(typeValidator_label);
        desc.setValidator(fieldValidator2);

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
    	// The raw Class local only carries the unchecked-warning suppression; the method still
    	// returns the model class.
    	@SuppressWarnings("unchecked")
		final
		Class javaField = nl.ixvodex.fews.castor.WhatIfTemplateEnumerationValueComplexType.class;
        return javaField;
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
