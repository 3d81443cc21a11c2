/*
 * Tells Castor how InterpolationSerialExtrapolateBaseComplexType maps to XML elements in the fews
 * namespace. The constructor adds one field descriptor for each element in sequence order:
 * inputVariable, maxGapLength, baseValue, window, outputVariable, className, outputComment. Each
 * descriptor gets a handler built from method references to the bean's accessors and a
 * FieldValidator that holds its constraints. The primitive fields maxGapLength and baseValue use
 * handlers that also receive the bean's has method, and for maxGapLength its delete method, so
 * presence is tracked apart from the value. The getters report the Java class, XML name and
 * namespace used to select this descriptor.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Inherits the base function descriptor and adds the fields of the extrapolate-base type.
 */
public class InterpolationSerialExtrapolateBaseComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Identity descriptor; getIdentity uses the inherited identity while this is null.
     */
    private XMLFieldDescriptor identity;

    public  InterpolationSerialExtrapolateBaseComplexTypeDescriptor() {
        // Sets the base function descriptor as parent without copying its fields into this
        // descriptor.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSerialExtrapolateBaseComplexType";
        // Elements must appear in the order their descriptors are added below, so moving a block
        // changes the accepted XML.
        setCompositorAsSequence();

        FieldValidator  attributeFieldValidator = null;
        FieldValidator  elementFieldValidator = null;

        final XMLFieldDescriptorImpl inputVariableFieldDescriptor = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // Pairs the getter and setter with the InputVariableComplexType constructor reference for
        // the child object.
        inputVariableFieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolateBaseComplexType::getInputVariable, InterpolationSerialExtrapolateBaseComplexType::setInputVariable, InputVariableComplexType::new));
        inputVariableFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        inputVariableFieldDescriptor.setRequired(true);
        inputVariableFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(inputVariableFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        // minOccurs 1, together with setRequired above, makes inputVariable mandatory.
        elementFieldValidator.setMinOccurs(1);
        {
        }
        inputVariableFieldDescriptor.setValidator(elementFieldValidator);

        final XMLFieldDescriptorImpl maxGapLengthFieldDescriptor = new XMLFieldDescriptorImpl(
                int.class, "_maxGapLength", "maxGapLength", NodeType.Element);
        // Optional primitive. The handler gets the getter, hasMaxGapLength, the setter and
        // deleteMaxGapLength, so an int left at 0 with its flag false is kept distinct from an
        // explicit 0.
        maxGapLengthFieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
                InterpolationSerialExtrapolateBaseComplexType::getMaxGapLength,
                InterpolationSerialExtrapolateBaseComplexType::hasMaxGapLength,
                InterpolationSerialExtrapolateBaseComplexType::setMaxGapLength,
                InterpolationSerialExtrapolateBaseComplexType::deleteMaxGapLength));
        maxGapLengthFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        maxGapLengthFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(maxGapLengthFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        {
            IntegerValidator typeValidator = new IntegerValidator();
            // Values must be at least 1: a maxGapLength of 0 or -3 fails validation, while 1
            // passes. No minOccurs is set, so the element may be left out entirely.
            typeValidator.setMinInclusive(1);
            elementFieldValidator.setValidator(typeValidator);
        }
        maxGapLengthFieldDescriptor.setValidator(elementFieldValidator);

        final XMLFieldDescriptorImpl baseValueFieldDescriptor = new XMLFieldDescriptorImpl(
                float.class, "_baseValue", "baseValue", NodeType.Element);
        // Required primitive: the handler receives the getter, hasBaseValue and the setter but no
        // delete method.
        baseValueFieldDescriptor.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(
                InterpolationSerialExtrapolateBaseComplexType::getBaseValue,
                InterpolationSerialExtrapolateBaseComplexType::hasBaseValue,
                InterpolationSerialExtrapolateBaseComplexType::setBaseValue));
        baseValueFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        baseValueFieldDescriptor.setRequired(true);
        baseValueFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(baseValueFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        elementFieldValidator.setMinOccurs(1);
        {
            // The FloatValidator has no bounds, so any float is accepted; only presence is
            // enforced, through minOccurs 1.
            final FloatValidator typeValidator = new FloatValidator();
            elementFieldValidator.setValidator(typeValidator);
        }
        baseValueFieldDescriptor.setValidator(elementFieldValidator);

        final XMLFieldDescriptorImpl windowFieldDescriptor = new XMLFieldDescriptorImpl(
                TimeSpanComplexType.class, "_window", "window", NodeType.Element);
        // window is a required TimeSpanComplexType child, created through its constructor
        // reference like the variable elements.
        windowFieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                InterpolationSerialExtrapolateBaseComplexType::getWindow,
                InterpolationSerialExtrapolateBaseComplexType::setWindow,
                TimeSpanComplexType::new));
        windowFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        windowFieldDescriptor.setRequired(true);
        windowFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(windowFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        elementFieldValidator.setMinOccurs(1);
        {
        }
        windowFieldDescriptor.setValidator(elementFieldValidator);

        final XMLFieldDescriptorImpl outputVariableFieldDescriptor = new XMLFieldDescriptorImpl(
                OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        // outputVariable follows the same required single-child pattern as inputVariable.
        outputVariableFieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                InterpolationSerialExtrapolateBaseComplexType::getOutputVariable,
                InterpolationSerialExtrapolateBaseComplexType::setOutputVariable,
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

        final XMLFieldDescriptorImpl classNameFieldDescriptor = new XMLFieldDescriptorImpl(
                String.class, "_className", "className", NodeType.Element);
        // The String fields are marked immutable and use the two-argument getter/setter handler.
        classNameFieldDescriptor.setImmutable(true);
        classNameFieldDescriptor.setHandler(new XmlFieldGetterSetter(
                InterpolationSerialExtrapolateBaseComplexType::getClassName,
                InterpolationSerialExtrapolateBaseComplexType::setClassName));
        classNameFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        classNameFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(classNameFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            // A minimum length of 1 rejects an empty className element; whitespace is kept
            // unchanged. With no minOccurs, the element itself is optional.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            elementFieldValidator.setValidator(typeValidator);
        }
        classNameFieldDescriptor.setValidator(elementFieldValidator);

        XMLFieldDescriptorImpl outputCommentFieldDescriptor = new XMLFieldDescriptorImpl(
                String.class, "_outputComment", "outputComment", NodeType.Element);
        outputCommentFieldDescriptor.setImmutable(true);
        outputCommentFieldDescriptor.setHandler(new XmlFieldGetterSetter(
                InterpolationSerialExtrapolateBaseComplexType::getOutputComment,
                InterpolationSerialExtrapolateBaseComplexType::setOutputComment));
        outputCommentFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        outputCommentFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(outputCommentFieldDescriptor);
        elementFieldValidator = new FieldValidator();
        {
            // Same string rules as className: optional, but at least one character when present.
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            elementFieldValidator.setValidator(typeValidator);
        }
        outputCommentFieldDescriptor.setValidator(elementFieldValidator);
    }

    /**
     * Returns null, so no access mode is declared here.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns the parent descriptor set in the constructor.
     */
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * The bean class this descriptor binds; Castor instantiates it when unmarshalling.
     */
    public Class getJavaClass() {
        return InterpolationSerialExtrapolateBaseComplexType.class;
    }

    /**
     * nsPrefix is never assigned in this class, so this returns null.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own type validator, so validation applies the FieldValidators attached
     * in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
