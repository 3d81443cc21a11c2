/*
 * Tells Castor how InterpolationSpatialWeightedComplexType maps to XML in the fews namespace. The
 * constructor registers one field descriptor per element, and each descriptor pairs an element
 * name with a handler that reads and writes the bean through its getters, setters and factories.
 * The overridden getters then return the state fixed in the constructor, so the class, name and
 * namespace are known when marshalling or unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for InterpolationSpatialWeightedComplexType: after the base type's elements the weighted input
 * variables (an input variable and its weight each), the minimum number of inputs with a value and the output variable.
 */
public class InterpolationSpatialWeightedComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public InterpolationSpatialWeightedComplexTypeDescriptor() {
        super();
        // The base descriptor becomes the parent without flattening, so its fields are not copied
        // into this descriptor's own field list.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSpatialWeightedComplexType";
        // With a sequence compositor the elements are expected in the order their descriptors are
        // added below, so reordering the addFieldDescriptor calls changes the expected XML order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _weightedInputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WeightedInputVariableComplexType.class, "_weightedInputVariableList", "weightedInputVariable", org.exolab.castor.xml.NodeType.Element);
        // On read, the factory makes one WeightedInputVariableComplexType per element and the
        // adder appends it to the list. On write, the getter supplies the whole list as an array.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<InterpolationSpatialWeightedComplexType, WeightedInputVariableComplexType>(
                (InterpolationSpatialWeightedComplexType c) -> c.getWeightedInputVariable(),
                (InterpolationSpatialWeightedComplexType c, WeightedInputVariableComplexType v) -> c.addWeightedInputVariable(v),
                WeightedInputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1 means validation fails when no weightedInputVariable element
        // is present.
        desc.setRequired(true);
        desc.setMultivalued(true);
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _minInputValuesRequired
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_minInputValuesRequired", "minInputValuesRequired", org.exolab.castor.xml.NodeType.Element);
        // This descriptor is never marked required. If the element is absent, the int field keeps
        // its default of 0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InterpolationSpatialWeightedComplexType::getMinInputValuesRequired, InterpolationSpatialWeightedComplexType::setMinInputValuesRequired));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, this handler makes a new OutputVariableComplexType before filling it
        // and passing it to setOutputVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialWeightedComplexType::getOutputVariable, InterpolationSpatialWeightedComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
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
        // While no identity is set here, the base descriptor's identity is returned.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the type validator for the described class.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
