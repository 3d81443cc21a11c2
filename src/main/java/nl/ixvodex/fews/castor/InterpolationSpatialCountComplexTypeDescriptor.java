/*
 * Describes to Castor how an InterpolationSpatialCountComplexType maps to XML: its element name
 * and namespace, its parent descriptor, and one field descriptor per child element. Each field
 * descriptor pairs the bean's getter and setter with a validator. The constructor builds all of
 * this state once, and the getters only hand it back to the marshaller, unmarshaller and
 * validator. Elements inherited from the base function type are left to the parent descriptor
 * instead of being copied into this one.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

public class InterpolationSpatialCountComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    /**
     * Not assigned by the constructor, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    /**
     * Stays null here, so getIdentity falls back to whatever identity field the parent descriptor
     * reports.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return super.getExtends ();
    }

    public FieldDescriptor getIdentity() {
        return identity==null ? super.getIdentity() : identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSpatialCountComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor serves as its own TypeValidator, so validating a bean runs through the field
     * validators registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

    public InterpolationSpatialCountComplexTypeDescriptor() {
        super();
        // Links the base function descriptor as parent without flattening its fields into this
        // descriptor's list, so inherited elements keep being handled through that parent.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSpatialCountComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator          fieldValidator      = null;
        org.exolab.castor.xml.TypeValidator            typeValidator       = null;
        // With a sequence compositor, the order of the addFieldDescriptor calls below matches the
        // order in which the child elements are expected.
        setCompositorAsSequence();

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler takes a constructor reference so
        // unmarshalling can create a fresh InputVariableComplexType to fill.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialCountComplexType::getInputVariable, InterpolationSpatialCountComplexType::setInputVariable, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked required and, below, given minOccurs 1, so validation fails when inputVariable is
        // null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _minimumInputValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_minimumInputValue", "minimumInputValue", org.exolab.castor.xml.NodeType.Element);
        // A primitive float cannot be null, so the has and delete references let Castor tell an
        // unset value apart from a real 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(InterpolationSpatialCountComplexType::getMinimumInputValue, InterpolationSpatialCountComplexType::hasMinimumInputValue, InterpolationSpatialCountComplexType::setMinimumInputValue, InterpolationSpatialCountComplexType::deleteMinimumInputValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The FloatValidator gets no bounds and the field validator no minOccurs, so the element
        // is optional and any float value passes.
        typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);

        //-- _maximumInputValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_maximumInputValue", "maximumInputValue", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(InterpolationSpatialCountComplexType::getMaximumInputValue, InterpolationSpatialCountComplexType::hasMaximumInputValue, InterpolationSpatialCountComplexType::setMaximumInputValue, InterpolationSpatialCountComplexType::deleteMaximumInputValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // Handled like inputVariable: a constructor reference supplies new instances during
        // unmarshalling, and the required flag with minOccurs 1 makes a null output variable fail
        // validation.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialCountComplexType::getOutputVariable, InterpolationSpatialCountComplexType::setOutputVariable, OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Marked immutable because a String value is built straight from the element text instead
        // of being created empty and then filled.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InterpolationSpatialCountComplexType::getClassName, InterpolationSpatialCountComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Minimum length 1 with whitespace preserved: an empty className fails validation, but a
        // single space has length 1 and passes.
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        ((org.exolab.castor.xml.validators.StringValidator)typeValidator).setMinLength(1);
        ((org.exolab.castor.xml.validators.StringValidator)typeValidator).setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
    }
}
