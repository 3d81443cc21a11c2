/*
 * Tells Castor how to map WhatIfTemplateDoubleValueComplexType to and from XML: one required
 * string attribute id and three optional double attributes default, min and max. The constructor
 * builds one field descriptor per attribute and gives it a handler made from method references
 * into the model class. It registers the descriptor with addFieldDescriptor and then attaches a
 * validator. The getters at the end report the Java class, XML name and namespace for these
 * descriptors.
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
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({ "rawtypes" })
public class WhatIfTemplateDoubleValueComplexTypeDescriptor extends XMLClassDescriptorImpl {

    // Never assigned, so it stays null and getNameSpacePrefix returns null.
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WhatIfTemplateDoubleValueComplexType";
    private XMLFieldDescriptor identity;

    public WhatIfTemplateDoubleValueComplexTypeDescriptor() {
        super();

        // These locals are reassigned in each attribute block, and every block creates new
        // descriptor, handler and validator objects rather than altering the previous ones.
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator2 = null;

        // -- initialize attribute descriptors

        desc = new XMLFieldDescriptorImpl(
            String.class, "_id", "id",
            org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        // A String field can hold null, so id needs only a getter and setter, unlike the primitive
        // attributes below.
        handler = new XmlFieldGetterSetter
            (WhatIfTemplateDoubleValueComplexType::getId,
             WhatIfTemplateDoubleValueComplexType::setId);
        desc.setHandler(handler);
        // Together with setMinOccurs(1) below, this makes id mandatory, so an element without an
        // id attribute fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_id = new StringValidator();
        // preserve is the XML Schema whitespace rule that keeps spaces, tabs and line breaks
        // exactly as written. No length bounds are set, so unlike the enumeration id this one has
        // no 64-character limit.
        typeValidator_id.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_id);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(
            double.class, "_default", "default",
            org.exolab.castor.xml.NodeType.Attribute);
        // A double field cannot be null, so the getter is paired with the has and delete
        // references; these give the handler a way to tell a missing attribute from a stored 0.0.
        handler = new XmlOptionalPrimitiveFieldGetterSetter
            (WhatIfTemplateDoubleValueComplexType::getDefault,
             WhatIfTemplateDoubleValueComplexType::hasDefault,
             WhatIfTemplateDoubleValueComplexType::setDefault,
             WhatIfTemplateDoubleValueComplexType::deleteDefault);
        desc.setHandler(handler);

        addFieldDescriptor(desc);

        //-- validation code for: _default
        fieldValidator2 = new FieldValidator();
        // Only the double type is checked; no minimum or maximum is configured on this validator,
        // and default has no setRequired, so it may be left out.
        DoubleValidator doubleValidator_default = new DoubleValidator();
        fieldValidator2.setValidator(doubleValidator_default);
        desc.setValidator(fieldValidator2);

        // Same optional pattern as default. Nothing in this descriptor compares min, max and
        // default with each other, so min="10" with max="5" passes these validators.
        desc = new XMLFieldDescriptorImpl(
            double.class, "_min", "min",
            org.exolab.castor.xml.NodeType.Attribute);
        handler = new XmlOptionalPrimitiveFieldGetterSetter
            (WhatIfTemplateDoubleValueComplexType::getMin,
             WhatIfTemplateDoubleValueComplexType::hasMin,
             WhatIfTemplateDoubleValueComplexType::setMin,
             WhatIfTemplateDoubleValueComplexType::deleteMin);
        desc.setHandler(handler);

        addFieldDescriptor(desc);

        //-- validation code for: _min
        fieldValidator2 = new FieldValidator();
        DoubleValidator doubleValidator_min = new DoubleValidator();
        fieldValidator2.setValidator(doubleValidator_min);
        desc.setValidator(fieldValidator2);

        desc = new XMLFieldDescriptorImpl(
            double.class, "_max", "max",
            org.exolab.castor.xml.NodeType.Attribute);
        handler = new XmlOptionalPrimitiveFieldGetterSetter
            (WhatIfTemplateDoubleValueComplexType::getMax,
             WhatIfTemplateDoubleValueComplexType::hasMax,
             WhatIfTemplateDoubleValueComplexType::setMax,
             WhatIfTemplateDoubleValueComplexType::deleteMax);
        desc.setHandler(handler);

        addFieldDescriptor(desc);

        //-- validation code for: _max
        fieldValidator2 = new FieldValidator();
        DoubleValidator doubleValidator_max = new DoubleValidator();
        fieldValidator2.setValidator(doubleValidator_max);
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
        return nl.ixvodex.fews.castor.WhatIfTemplateDoubleValueComplexType.class;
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
