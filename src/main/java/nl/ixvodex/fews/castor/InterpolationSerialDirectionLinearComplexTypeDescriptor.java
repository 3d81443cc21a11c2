/*
 * Tells Castor how InterpolationSerialDirectionLinearComplexType maps to and from XML elements in
 * the fews namespace. The constructor builds one field descriptor for each child element and
 * registers it with addFieldDescriptor. The order of the blocks gives the element order:
 * inputVariable, directionRange, maxGapLength, outputVariable, className, outputComment. Each
 * descriptor reaches the bean only through method references to its getters and setters, and each
 * gets a FieldValidator with its own constraints. The overridden getters report the Java class,
 * XML name and namespace that Castor uses when it picks this descriptor to marshal or unmarshal an
 * object.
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
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Inherits the base function descriptor's behaviour and adds the fields of the linear direction
 * type on top of it.
 */
public class InterpolationSerialDirectionLinearComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Identity field descriptor; while it stays null, getIdentity falls back to the inherited
     * identity.
     */
    private XMLFieldDescriptor identity;

    public  InterpolationSerialDirectionLinearComplexTypeDescriptor() {
        // Links the base descriptor as parent without flattening, so the base type's fields stay
        // on the parent descriptor and are not copied into this one.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSerialDirectionLinearComplexType";
        // With a sequence compositor, child elements are expected in the order the descriptors are
        // added below, so reordering these blocks changes the XML order that is accepted.
        setCompositorAsSequence();

        FieldValidator  attributeFieldValidator = null;
        FieldValidator  elementFieldValidator = null;

        // _inputVariable names the Java field and inputVariable the XML element; both must match
        // the bean and the schema for binding to work.
        XMLFieldDescriptorImpl inputVariableFieldDescriptor = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // The handler pairs the getter and setter with the InputVariableComplexType constructor
        // reference for the child object.
        inputVariableFieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                InterpolationSerialDirectionLinearComplexType::getInputVariable,
                InterpolationSerialDirectionLinearComplexType::setInputVariable,
                InputVariableComplexType::new));
        inputVariableFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and single-valued; together with minOccurs 1 below, a document without
        // inputVariable fails validation.
        inputVariableFieldDescriptor.setRequired(true);
        inputVariableFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(inputVariableFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        elementFieldValidator.setMinOccurs(1);
        {
        }
        inputVariableFieldDescriptor.setValidator(elementFieldValidator);

        // Same pattern as inputVariable, for the mandatory directionRange child.
        final XMLFieldDescriptorImpl directionRangeFieldDescriptor = new XMLFieldDescriptorImpl(
                InterpolationSerialDirectionLinearDirectionRangeComplexType.class, "_directionRange", "directionRange", NodeType.Element);
        directionRangeFieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                InterpolationSerialDirectionLinearComplexType::getDirectionRange,
                InterpolationSerialDirectionLinearComplexType::setDirectionRange,
                InterpolationSerialDirectionLinearDirectionRangeComplexType::new));
        directionRangeFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        directionRangeFieldDescriptor.setRequired(true);
        directionRangeFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(directionRangeFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        elementFieldValidator.setMinOccurs(1);
        {
        }
        directionRangeFieldDescriptor.setValidator(elementFieldValidator);

        // maxGapLength is held as a String, so it is marked immutable and uses the two-argument
        // handler with no constructor reference; with no setRequired call and no minOccurs it may
        // be absent.
        final XMLFieldDescriptorImpl maxGapLengthFieldDescriptor = new XMLFieldDescriptorImpl(
                String.class, "_maxGapLength", "maxGapLength", NodeType.Element);
        maxGapLengthFieldDescriptor.setImmutable(true);
        maxGapLengthFieldDescriptor.setHandler(new XmlFieldGetterSetter(
                InterpolationSerialDirectionLinearComplexType::getMaxGapLength,
                InterpolationSerialDirectionLinearComplexType::setMaxGapLength));
        maxGapLengthFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        maxGapLengthFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(maxGapLengthFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            // Whitespace is kept as written and no minimum length is set, so an empty maxGapLength
            // element passes this validator.
            typeValidator.setWhiteSpace("preserve");
            elementFieldValidator.setValidator(typeValidator);
        }
        maxGapLengthFieldDescriptor.setValidator(elementFieldValidator);

        final XMLFieldDescriptorImpl outputVariableFieldDescriptor = new XMLFieldDescriptorImpl(
                OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        outputVariableFieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                InterpolationSerialDirectionLinearComplexType::getOutputVariable,
                InterpolationSerialDirectionLinearComplexType::setOutputVariable,
                OutputVariableComplexType::new));
        outputVariableFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        outputVariableFieldDescriptor.setRequired(true);
        outputVariableFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(outputVariableFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        elementFieldValidator.setMinOccurs(1);
        {
        }
        outputVariableFieldDescriptor.setValidator(elementFieldValidator);

        // className is an optional string element, handled like maxGapLength but with a length
        // check.
        final XMLFieldDescriptorImpl classNameFieldDescriptor = new XMLFieldDescriptorImpl(
                String.class, "_className", "className", NodeType.Element);
        classNameFieldDescriptor.setImmutable(true);
        classNameFieldDescriptor.setHandler(new XmlFieldGetterSetter(
                InterpolationSerialDirectionLinearComplexType::getClassName,
                InterpolationSerialDirectionLinearComplexType::setClassName));
        classNameFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        classNameFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(classNameFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            // A minimum length of 1 rejects an empty element, e.g. <className/> fails, while
            // leaving the element out is accepted because no minOccurs is set.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            elementFieldValidator.setValidator(typeValidator);
        }
        classNameFieldDescriptor.setValidator(elementFieldValidator);

        // outputComment follows the same rules as className: optional, but at least one character
        // when present.
        final XMLFieldDescriptorImpl outputCommentFieldDescriptor = new XMLFieldDescriptorImpl(
                String.class, "_outputComment", "outputComment", NodeType.Element);
        outputCommentFieldDescriptor.setImmutable(true);
        outputCommentFieldDescriptor.setHandler(new XmlFieldGetterSetter(
                InterpolationSerialDirectionLinearComplexType::getOutputComment,
                InterpolationSerialDirectionLinearComplexType::setOutputComment));
        outputCommentFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        outputCommentFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(outputCommentFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            elementFieldValidator.setValidator(typeValidator);
        }
        outputCommentFieldDescriptor.setValidator(elementFieldValidator);
    }

    /**
     * Returns null, so this descriptor declares no access mode.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns the parent descriptor that the constructor set through setExtendsWithoutFlatten.
     */
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * The bean class Castor creates on unmarshal and matches when marshalling.
     */
    public Class getJavaClass() {
        return InterpolationSerialDirectionLinearComplexType.class;
    }

    /**
     * nsPrefix is never assigned in this class, so this returns null and no fixed prefix is
     * supplied.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator, so validating an instance applies the field
     * validators attached in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
