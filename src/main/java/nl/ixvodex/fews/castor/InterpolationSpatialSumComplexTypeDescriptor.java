/*
 * Tells Castor how an InterpolationSpatialSumComplexType maps to XML as a sequence of four
 * elements: the input variable, the minimum value, the maximum value and the output variable. Each
 * element gets a field descriptor whose handler goes through the type's getters and setters. The
 * input and output are required. The two float bounds are optional: when an element is absent, its
 * field keeps the -999.99F default set in the type. The overridden getters give Castor the Java
 * class, XML name and namespace.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for InterpolationSpatialSumComplexType: after the base type's elements the input variable, the
 * optional minimum and maximum value (truncation of the output) and the output variable.
 */
public class InterpolationSpatialSumComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned here, so getIdentity falls back to the superclass.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public InterpolationSpatialSumComplexTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSpatialSumComplexType";
        // The sequence compositor ties the element order to the registration order below. Moving
        // an addFieldDescriptor call changes the order that documents must follow.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies the InputVariableComplexType for an incoming
        // inputVariable element, and setInputVariable stores it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialSumComplexType::getInputVariable, InterpolationSpatialSumComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Required with a minimum of one occurrence, so validation rejects a sum whose input
        // variable is null.
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _minimumValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_minimumValue", "minimumValue", org.exolab.castor.xml.NodeType.Element);
        // A plain getter/setter handler with no constructor reference, because the field is a
        // primitive float (Float.TYPE) and not a child object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InterpolationSpatialSumComplexType::getMinimumValue, InterpolationSpatialSumComplexType::setMinimumValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The element is not marked required and its validator sets no minimum, so minimumValue
        // may be left out. For example, a document without minimumValue never reaches
        // setMinimumValue, and getMinimumValue still returns -999.99F, the not-configured value.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maximumValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_maximumValue", "maximumValue", org.exolab.castor.xml.NodeType.Element);
        // Same setup as the minimum. An absent maximumValue leaves getMaximumValue at -999.99F.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InterpolationSpatialSumComplexType::getMaximumValue, InterpolationSpatialSumComplexType::setMaximumValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // Registered last, so outputVariable must follow both optional bounds in the document.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialSumComplexType::getOutputVariable, InterpolationSpatialSumComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        // A fresh validator requiring one occurrence, so a missing output variable fails
        // validation just as a missing input does.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns super.getIdentity().
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSpatialSumComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own type validator and applies the field validators set up in the
        // constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
