/*
 * Maps TwoDimensionalLookupComplexType to and from XML for Castor. On top of the linked
 * FunctionWithCoefficientSetBaseComplexTypeDescriptor parent, the constructor registers five
 * elements in sequence order: input1, input2, the coefficient-set container, output and className.
 * The first four are required with at least one occurrence; className is optional but must be
 * non-empty when given. Each handler moves values through the bean's getters and setters and, for
 * object fields, builds an empty instance to fill while unmarshalling. The container field hands
 * its content to TwoDimensionalLookupComplexTypeChoiceDescriptor, so the coefficientSet elements
 * are read in place between input2 and output.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class TwoDimensionalLookupComplexTypeDescriptor (lookup twoDimensionalLookup: the output interpolated in rows of input1, input2 and output).
 */
public class TwoDimensionalLookupComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TwoDimensionalLookupComplexTypeDescriptor() {
        super();
        // Links the parent descriptor without copying its fields into this one; getExtends returns
        // it.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TwoDimensionalLookupComplexType";
        // Sequence compositor: elements must follow the order in which the fields are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _input1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_input1", "input1", org.exolab.castor.xml.NodeType.Element);
        // On unmarshal the constructor reference gives an empty InputVariableComplexType, which is
        // filled and then stored with setInput1.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(TwoDimensionalLookupComplexType::getInput1,
                TwoDimensionalLookupComplexType::setInput1, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 makes a missing input1 a validation error; input2, the container and output
        // below use the same setting.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _input2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_input2", "input2", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(TwoDimensionalLookupComplexType::getInput2,
                TwoDimensionalLookupComplexType::setInput2, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _twoDimensionalLookupComplexTypeChoice: the coefficient sets stand directly inside the function element
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TwoDimensionalLookupComplexTypeChoice.class, "_twoDimensionalLookupComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(TwoDimensionalLookupComplexType::getTwoDimensionalLookupComplexTypeChoice,
                TwoDimensionalLookupComplexType::setTwoDimensionalLookupComplexTypeChoice, nl.ixvodex.fews.castor.TwoDimensionalLookupComplexTypeChoice::new));
        // As a container the field has no element of its own, which is why the XML name above is
        // only a placeholder.
        desc.setContainer(true);
        // Gives the container its own descriptor, so Castor knows which child elements, here
        // coefficientSet, belong to the choice object.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TwoDimensionalLookupComplexTypeChoiceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _output
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_output", "output", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(TwoDimensionalLookupComplexType::getOutput,
                TwoDimensionalLookupComplexType::setOutput, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(TwoDimensionalLookupComplexType::getClassName, TwoDimensionalLookupComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call, so the element may be absent; the bean then keeps the class name
        // its constructor set.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // An empty className fails validation, while whitespace in the value is preserved
            // rather than collapsed.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned here, so the parent descriptor's identity is used.
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TwoDimensionalLookupComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, checking the field validators registered
        // above.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
