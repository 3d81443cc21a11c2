/*
 * Describes to the Castor XML binding how a SelectionScalarTimeSeriesFromScalarMapComplexType maps
 * to XML elements. The constructor registers one field descriptor per child element: input,
 * output, minDomainValue, maxDomainValue, minValueInclusive, maxValueInclusive and className. Each
 * descriptor gets a handler bound to the bean's accessors and a validator. The overridden getters
 * report the Java class, namespace and XML name that marshalling and unmarshalling look up. The
 * parent FunctionBaseComplexTypeDescriptor is attached as the extended descriptor without
 * flattening its fields into this one, and this object returns itself as the type validator.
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
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class SelectionScalarTimeSeriesFromScalarMapComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    /**
     * Never assigned in this class, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Left null here, so getIdentity defers to the parent class's identity.
     */
    private XMLFieldDescriptor identity;

    public SelectionScalarTimeSeriesFromScalarMapComplexTypeDescriptor() {
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SelectionScalarTimeSeriesFromScalarMapComplexType";
        // The children form an XML sequence, so the order of the addFieldDescriptor calls below is
        // the element order; moving a block changes the order documents must follow.
        setCompositorAsSequence();
        // Scratch validators are shared across the field blocks, and each block assigns a new
        // instance before using one.
        FieldValidator fieldValidator;        FloatValidator floatValidator;        BooleanValidator booleanValidator;        StringValidator stringValidator;
        XMLFieldDescriptorImpl desc_Input = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_input", "input", NodeType.Element);
        // The handler gets a factory as well as the getter and setter, so the binding can create a
        // new InputVariableComplexType when it reads the element and then store it with setInput.
        desc_Input.setHandler(new XmlFieldGetterSetterNewInstance(SelectionScalarTimeSeriesFromScalarMapComplexType::getInput,
                SelectionScalarTimeSeriesFromScalarMapComplexType::setInput, InputVariableComplexType::new));
        desc_Input.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with min-occurs 1 below, this makes a document with no input element fail
        // validation.
        desc_Input.setRequired(true);
        desc_Input.setMultivalued(false);
        addFieldDescriptor(desc_Input);

        //-- validation code for: desc_Input
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc_Input.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_Output = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_output", "output", NodeType.Element);
        desc_Output.setHandler(new XmlFieldGetterSetterNewInstance(SelectionScalarTimeSeriesFromScalarMapComplexType::getOutput,
                SelectionScalarTimeSeriesFromScalarMapComplexType::setOutput, OutputVariableComplexType::new));
        desc_Output.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_Output.setRequired(true);
        desc_Output.setMultivalued(false);
        addFieldDescriptor(desc_Output);

        //-- validation code for: desc_Output
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc_Output.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_MinDomainValue = new XMLFieldDescriptorImpl(float.class, "_minDomainValue", "minDomainValue", NodeType.Element);
        // A float field holds 0.0 even when never set, so the handler is given hasMinDomainValue
        // to tell "set to 0.0" from "absent".
        desc_MinDomainValue.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(SelectionScalarTimeSeriesFromScalarMapComplexType::getMinDomainValue,
                SelectionScalarTimeSeriesFromScalarMapComplexType::hasMinDomainValue,
                SelectionScalarTimeSeriesFromScalarMapComplexType::setMinDomainValue));
        desc_MinDomainValue.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_MinDomainValue.setRequired(true);
        desc_MinDomainValue.setMultivalued(false);
        addFieldDescriptor(desc_MinDomainValue);

        //-- validation code for: desc_MinDomainValue
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            // The FloatValidator has no bounds, so any float passes, and nothing here checks that
            // minDomainValue is below maxDomainValue; min 5.0 with max 1.0 validates.
            floatValidator = new FloatValidator();
            fieldValidator.setValidator(floatValidator);
        }
        desc_MinDomainValue.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_MaxDomainValue = new XMLFieldDescriptorImpl(float.class, "_maxDomainValue", "maxDomainValue", NodeType.Element);
        desc_MaxDomainValue.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(SelectionScalarTimeSeriesFromScalarMapComplexType::getMaxDomainValue,
                SelectionScalarTimeSeriesFromScalarMapComplexType::hasMaxDomainValue,
                SelectionScalarTimeSeriesFromScalarMapComplexType::setMaxDomainValue));
        desc_MaxDomainValue.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_MaxDomainValue.setRequired(true);
        desc_MaxDomainValue.setMultivalued(false);
        addFieldDescriptor(desc_MaxDomainValue);

        //-- validation code for: desc_MaxDomainValue
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            floatValidator = new FloatValidator();
            fieldValidator.setValidator(floatValidator);
        }
        desc_MaxDomainValue.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_MinValueInclusive = new XMLFieldDescriptorImpl(boolean.class, "_minValueInclusive", "minValueInclusive", NodeType.Element);
        // The optional handler also takes deleteMinValueInclusive, so the flag can be cleared back
        // to absent rather than forced to false.
        desc_MinValueInclusive.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SelectionScalarTimeSeriesFromScalarMapComplexType::getMinValueInclusive,
                SelectionScalarTimeSeriesFromScalarMapComplexType::hasMinValueInclusive,
                SelectionScalarTimeSeriesFromScalarMapComplexType::setMinValueInclusive,
                SelectionScalarTimeSeriesFromScalarMapComplexType::deleteMinValueInclusive));
        desc_MinValueInclusive.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call and no min-occurs on its validator, so this element may be left out.
        desc_MinValueInclusive.setMultivalued(false);
        addFieldDescriptor(desc_MinValueInclusive);

        //-- validation code for: desc_MinValueInclusive
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Only a type check on the boolean value; absence is not an error.
            booleanValidator = new BooleanValidator();
            fieldValidator.setValidator(booleanValidator);
        }
        desc_MinValueInclusive.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_MaxValueInclusive = new XMLFieldDescriptorImpl(boolean.class, "_maxValueInclusive", "maxValueInclusive", NodeType.Element);
        desc_MaxValueInclusive.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SelectionScalarTimeSeriesFromScalarMapComplexType::getMaxValueInclusive,
                SelectionScalarTimeSeriesFromScalarMapComplexType::hasMaxValueInclusive,
                SelectionScalarTimeSeriesFromScalarMapComplexType::setMaxValueInclusive,
                SelectionScalarTimeSeriesFromScalarMapComplexType::deleteMaxValueInclusive));
        desc_MaxValueInclusive.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_MaxValueInclusive.setMultivalued(false);
        addFieldDescriptor(desc_MaxValueInclusive);

        //-- validation code for: desc_MaxValueInclusive
        fieldValidator = new FieldValidator();
        { //-- local scope
            booleanValidator = new BooleanValidator();
            fieldValidator.setValidator(booleanValidator);
        }
        desc_MaxValueInclusive.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_ClassName = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        desc_ClassName.setImmutable(true);
        // A plain getter and setter suffice for a String, since no instance has to be created or
        // presence tracked.
        desc_ClassName.setHandler(new XmlFieldGetterSetter(SelectionScalarTimeSeriesFromScalarMapComplexType::getClassName,
                SelectionScalarTimeSeriesFromScalarMapComplexType::setClassName));
        desc_ClassName.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_ClassName.setMultivalued(false);
        addFieldDescriptor(desc_ClassName);

        //-- validation code for: desc_ClassName
        fieldValidator = new FieldValidator();
        { //-- local scope
            stringValidator = new StringValidator();
            // The value needs at least one character, and "preserve" keeps whitespace as written,
            // so " x " counts as length 3 while an empty element fails.
            stringValidator.setMinLength(1);
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        desc_ClassName.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Delegates to the parent, which holds the descriptor passed to setExtendsWithoutFlatten
        // in the constructor.
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        // Falls back to the parent's identity while the local field stays null.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public Class getJavaClass() {
        // The bean class this descriptor binds, used when Castor pairs descriptors with classes.
        return SelectionScalarTimeSeriesFromScalarMapComplexType.class;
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
        // Validation of an instance runs through this descriptor, which checks each registered
        // field against its field validator.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
