/*
 * Tells Castor how WhatIfTemplateIntValueComplexType maps to XML: one required string attribute id
 * and three optional int attributes default, min and max. The constructor builds one field
 * descriptor per attribute and gives it a handler made from method references into the model
 * class. It registers the descriptor and then attaches a validator. The getters at the end report
 * the Java class, XML name and namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({ "rawtypes" })
public class WhatIfTemplateIntValueComplexTypeDescriptor extends XMLClassDescriptorImpl {

    // Never assigned, so it stays null and getNameSpacePrefix returns null.
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WhatIfTemplateIntValueComplexType";
    private XMLFieldDescriptor identity;

    public WhatIfTemplateIntValueComplexTypeDescriptor() {
        super();

        // These locals are reassigned in each attribute block, and every block creates new
        // descriptor, handler and validator objects instead of changing the earlier ones.
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator2 = null;

        desc = new XMLFieldDescriptorImpl(
            String.class, "_id", "id",
            org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        // A String field can hold null, so id needs only a getter and setter, unlike the int
        // attributes below.
        handler = new XmlFieldGetterSetter
            (WhatIfTemplateIntValueComplexType::getId,
             WhatIfTemplateIntValueComplexType::setId);
        desc.setHandler(handler);
        // Together with setMinOccurs(1) below, this makes id mandatory, so an element without an
        // id attribute fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_id = new StringValidator();
        // preserve keeps whitespace as written, and no length bounds are set, so unlike the
        // enumeration id there is no 64-character limit.
        typeValidator_id.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_id);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(
            int.class, "_default", "default",
            org.exolab.castor.xml.NodeType.Attribute);
        // An int cannot be null, so presence lives in a separate flag. setDefault(0) stores 0 and
        // sets _has_default, so hasDefault is true. After deleteDefault the flag is false while
        // getDefault still returns 0, which is why the handler also needs hasDefault.
        handler = new XmlOptionalPrimitiveFieldGetterSetter
            (WhatIfTemplateIntValueComplexType::getDefault,
             WhatIfTemplateIntValueComplexType::hasDefault,
             WhatIfTemplateIntValueComplexType::setDefault,
             WhatIfTemplateIntValueComplexType::deleteDefault);
        desc.setHandler(handler);

        addFieldDescriptor(desc);

        //-- validation code for: _default
        fieldValidator2 = new FieldValidator();
        // Only the integer type is checked; no bounds are configured, and default has no
        // setRequired, so it may be left out.
        IntegerValidator intValidator_default = new IntegerValidator();
        fieldValidator2.setValidator(intValidator_default);
        desc.setValidator(fieldValidator2);

        // Same optional pattern as default. Nothing in this descriptor compares min, max and
        // default with each other, so min="10" with max="5" passes these validators.
        desc = new XMLFieldDescriptorImpl(
            int.class, "_min", "min",
            org.exolab.castor.xml.NodeType.Attribute);
        handler = new XmlOptionalPrimitiveFieldGetterSetter
            (WhatIfTemplateIntValueComplexType::getMin,
             WhatIfTemplateIntValueComplexType::hasMin,
             WhatIfTemplateIntValueComplexType::setMin,
             WhatIfTemplateIntValueComplexType::deleteMin);
        desc.setHandler(handler);

        addFieldDescriptor(desc);

        //-- validation code for: _min
        fieldValidator2 = new FieldValidator();
        IntegerValidator intValidator_min = new IntegerValidator();
        fieldValidator2.setValidator(intValidator_min);
        desc.setValidator(fieldValidator2);

        desc = new XMLFieldDescriptorImpl(
            int.class, "_max", "max",
            org.exolab.castor.xml.NodeType.Attribute);
        handler = new XmlOptionalPrimitiveFieldGetterSetter
            (WhatIfTemplateIntValueComplexType::getMax,
             WhatIfTemplateIntValueComplexType::hasMax,
             WhatIfTemplateIntValueComplexType::setMax,
             WhatIfTemplateIntValueComplexType::deleteMax);
        desc.setHandler(handler);

        addFieldDescriptor(desc);

        //-- validation code for: _max
        fieldValidator2 = new FieldValidator();
        IntegerValidator intValidator_max = new IntegerValidator();
        fieldValidator2.setValidator(intValidator_max);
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
        return nl.ixvodex.fews.castor.WhatIfTemplateIntValueComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    // The descriptor itself serves as the type validator, which is how the field validators
    // attached in the constructor are reached when the object is validated.
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
