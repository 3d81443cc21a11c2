/*
 * Tells Castor how PrecipitationDeAccumulationComplexType maps to XML, as an extension of the
 * FunctionBaseComplexType description. The constructor first links the base descriptor. It then
 * registers four required child elements in sequence order (inputVariable, maxOutputValue,
 * maxGapLength, outputVariable), followed by an optional className element. Each element gets a
 * handler over the type's getters and setters plus a validator. The overridden getters report the
 * namespace, element name and Java class, and defer to the base descriptor for the parent and the
 * identity.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class PrecipitationDeAccumulationComplexTypeDescriptor.
 *
 */
public class PrecipitationDeAccumulationComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PrecipitationDeAccumulationComplexTypeDescriptor() {
        // Links the base type's descriptor as the parent without flattening, so its fields stay
        // described there instead of being copied into this descriptor. getExtends returns this
        // parent.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "PrecipitationDeAccumulationComplexType";

        // Elements must follow the order of the addFieldDescriptor calls below, so inserting a
        // field in the middle changes the expected XML layout.
        setCompositorAsSequence();
        FieldDescriptor[] desc = null;
        XMLFieldDescriptorImpl fieldDesc = null;
        FieldValidator fieldVal = null;

        fieldDesc = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // The third argument gives the handler a factory for new InputVariableComplexType
        // instances, alongside the getter and setter for the existing value.
        fieldDesc.setHandler(new XmlFieldGetterSetterNewInstance(PrecipitationDeAccumulationComplexType::getInputVariable, PrecipitationDeAccumulationComplexType::setInputVariable, InputVariableComplexType::new));
        fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDesc.setRequired(true);
        fieldDesc.setMultivalued(false);
        addFieldDescriptor(fieldDesc);

        // validation for inputVariable
        fieldVal = new FieldValidator();
        fieldVal.setMinOccurs(1);
        fieldDesc.setValidator(fieldVal);
        fieldDesc = new XMLFieldDescriptorImpl(float.class, "_maxOutputValue", "maxOutputValue", NodeType.Element);
        // maxOutputValue is a primitive float, so presence comes from hasMaxOutputValue rather
        // than a null check. This required-primitive handler takes no delete method.
        fieldDesc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(PrecipitationDeAccumulationComplexType::getMaxOutputValue, PrecipitationDeAccumulationComplexType::hasMaxOutputValue, PrecipitationDeAccumulationComplexType::setMaxOutputValue));
        fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDesc.setRequired(true);
        fieldDesc.setMultivalued(false);
        addFieldDescriptor(fieldDesc);

        // validation for maxOutputValue
        fieldVal = new FieldValidator();
        fieldVal.setMinOccurs(1);
        { //-- local scope
            FloatValidator typeValidator;
            typeValidator = new FloatValidator();
            // Exclusive lower bound: 0.0 and any negative value are rejected, while any positive
            // value such as 0.1 passes. No upper bound is set.
            typeValidator.setMinExclusive(0.0f);
            fieldVal.setValidator(typeValidator);
        }
        fieldDesc.setValidator(fieldVal);
        fieldDesc = new XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_maxGapLength", "maxGapLength", NodeType.Element);
        // maxGapLength reuses the same time span type as other elements and, like inputVariable,
        // is created through the factory when absent.
        fieldDesc.setHandler(new XmlFieldGetterSetterNewInstance(PrecipitationDeAccumulationComplexType::getMaxGapLength, PrecipitationDeAccumulationComplexType::setMaxGapLength, TimeSpanComplexType::new));
        fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDesc.setRequired(true);
        fieldDesc.setMultivalued(false);
        addFieldDescriptor(fieldDesc);

        // validation for maxGapLength
        fieldVal = new FieldValidator();
        fieldVal.setMinOccurs(1);
        fieldDesc.setValidator(fieldVal);
        fieldDesc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        fieldDesc.setHandler(new XmlFieldGetterSetterNewInstance(PrecipitationDeAccumulationComplexType::getOutputVariable, PrecipitationDeAccumulationComplexType::setOutputVariable, OutputVariableComplexType::new));
        fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDesc.setRequired(true);
        fieldDesc.setMultivalued(false);
        addFieldDescriptor(fieldDesc);

        // validation for outputVariable
        fieldVal = new FieldValidator();
        fieldVal.setMinOccurs(1);
        fieldDesc.setValidator(fieldVal);
        fieldDesc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        fieldDesc.setImmutable(true);
        fieldDesc.setHandler(new XmlFieldGetterSetter(PrecipitationDeAccumulationComplexType::getClassName, PrecipitationDeAccumulationComplexType::setClassName));
        fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDesc.setMultivalued(false);
        addFieldDescriptor(fieldDesc);

        // validation for className
        fieldVal = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // className has neither setRequired nor setMinOccurs, so the element may be left out.
            // A value that is present must have at least one character, so an empty className
            // fails validation.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldVal.setValidator(typeValidator);
        }
        fieldDesc.setValidator(fieldVal);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        // When no identity is set on this descriptor, the base descriptor's identity is returned
        // instead.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return PrecipitationDeAccumulationComplexType.class;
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
        // Returning this makes the descriptor the type validator, which applies the field
        // validators registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
