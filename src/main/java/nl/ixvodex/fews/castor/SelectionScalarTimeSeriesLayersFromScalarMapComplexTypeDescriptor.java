/*
 * Describes to the Castor XML binding how a
 * SelectionScalarTimeSeriesLayersFromScalarMapComplexType maps to XML. The constructor registers
 * four field descriptors in the order input, layerIndex, output and className, each with a handler
 * bound to the bean's accessors and a validator. The overridden getters report the Java class,
 * namespace and XML name that marshalling and unmarshalling look up. The parent
 * FunctionBaseComplexTypeDescriptor is attached without flattening its fields into this one, and
 * this object acts as its own type validator.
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
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class SelectionScalarTimeSeriesLayersFromScalarMapComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    /**
     * Never assigned in this class, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Left null here, so getIdentity uses the parent's identity.
     */
    private XMLFieldDescriptor identity;

    public SelectionScalarTimeSeriesLayersFromScalarMapComplexTypeDescriptor() {
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SelectionScalarTimeSeriesLayersFromScalarMapComplexType";
        // The children form an XML sequence, so the element order is input, layerIndex, output,
        // className, the order in which the descriptors are added below.
        setCompositorAsSequence();
        // Scratch validators are reused by the field blocks, and each block assigns a new instance
        // before using one.
        FieldValidator fieldValidator;        IntegerValidator integerValidator;        StringValidator stringValidator;
        XMLFieldDescriptorImpl desc_Input = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_input", "input", NodeType.Element);
        // The factory argument lets the binding create an InputVariableComplexType for the element
        // before setInput stores it.
        desc_Input.setHandler(new XmlFieldGetterSetterNewInstance(SelectionScalarTimeSeriesLayersFromScalarMapComplexType::getInput,
                SelectionScalarTimeSeriesLayersFromScalarMapComplexType::setInput, InputVariableComplexType::new));
        desc_Input.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_Input.setRequired(true);
        desc_Input.setMultivalued(false);
        addFieldDescriptor(desc_Input);

        //-- validation code for: desc_Input
        fieldValidator = new FieldValidator();
        { //-- local scope
            // With setRequired(true), a missing input element fails validation.
            fieldValidator.setMinOccurs(1);
        }
        desc_Input.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_LayerIndex = new XMLFieldDescriptorImpl(int.class, "_layerIndex", "layerIndex", NodeType.Element);
        // The int field reads 0 when never set, so hasLayerIndex is passed in to let the handler
        // tell a set 0 from an absent element.
        desc_LayerIndex.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(SelectionScalarTimeSeriesLayersFromScalarMapComplexType::getLayerIndex,
                SelectionScalarTimeSeriesLayersFromScalarMapComplexType::hasLayerIndex,
                SelectionScalarTimeSeriesLayersFromScalarMapComplexType::setLayerIndex));
        desc_LayerIndex.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_LayerIndex.setRequired(true);
        desc_LayerIndex.setMultivalued(false);
        addFieldDescriptor(desc_LayerIndex);

        //-- validation code for: desc_LayerIndex
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            // The IntegerValidator has no bounds, so a negative index such as -1 passes validation
            // here.
            integerValidator = new IntegerValidator();
            fieldValidator.setValidator(integerValidator);
        }
        desc_LayerIndex.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_Output = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_output", "output", NodeType.Element);
        // As with input, the factory supplies a new OutputVariableComplexType for the element.
        desc_Output.setHandler(new XmlFieldGetterSetterNewInstance(SelectionScalarTimeSeriesLayersFromScalarMapComplexType::getOutput,
                SelectionScalarTimeSeriesLayersFromScalarMapComplexType::setOutput, OutputVariableComplexType::new));
        desc_Output.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_Output.setRequired(true);
        desc_Output.setMultivalued(false);
        addFieldDescriptor(desc_Output);

        //-- validation code for: desc_Output
        fieldValidator = new FieldValidator();
        { //-- local scope
            // With setRequired(true), a missing output element fails validation.
            fieldValidator.setMinOccurs(1);
        }
        desc_Output.setValidator(fieldValidator);
        XMLFieldDescriptorImpl desc_ClassName = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        desc_ClassName.setImmutable(true);
        // A plain getter and setter suffice for a String, since no instance has to be created or
        // presence tracked.
        desc_ClassName.setHandler(new XmlFieldGetterSetter(SelectionScalarTimeSeriesLayersFromScalarMapComplexType::getClassName,
                SelectionScalarTimeSeriesLayersFromScalarMapComplexType::setClassName));
        desc_ClassName.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_ClassName.setMultivalued(false);
        addFieldDescriptor(desc_ClassName);

        //-- validation code for: desc_ClassName
        fieldValidator = new FieldValidator();
        { //-- local scope
            stringValidator = new StringValidator();
            // The value needs at least one character, and "preserve" keeps whitespace as written,
            // so "  " of length 2 passes while an empty element fails.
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
        // Delegates to the parent, which holds the descriptor passed to setExtendsWithoutFlatten.
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public Class getJavaClass() {
        // The bean class this descriptor binds, used when Castor pairs descriptors with classes.
        return SelectionScalarTimeSeriesLayersFromScalarMapComplexType.class;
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
        // Validation of an instance runs through this descriptor's registered field validators.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
