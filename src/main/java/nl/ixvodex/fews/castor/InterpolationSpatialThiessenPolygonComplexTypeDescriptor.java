/*
 * Tells Castor how an InterpolationSpatialThiessenPolygonComplexType maps to XML: a parent
 * base-type descriptor plus two required elements in sequence. The constructor adds one field
 * descriptor per element, each with a handler built from the type's getter, setter and child
 * constructor. The overridden getters report the Java class, XML name and namespace used for
 * marshalling and unmarshalling. The order of the addFieldDescriptor calls is the element order a
 * document must follow.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for InterpolationSpatialThiessenPolygonComplexType: after the base type's elements the input
 * variable and the output variable.
 */
public class InterpolationSpatialThiessenPolygonComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned in this class, so getIdentity always falls back to the superclass.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public InterpolationSpatialThiessenPolygonComplexTypeDescriptor() {
        super();
        // Registers a new FunctionBaseComplexTypeDescriptor as the parent, so the base type's
        // elements are described there and not repeated here.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSpatialThiessenPolygonComplexType";
        // The sequence compositor makes inputVariable come before outputVariable, following the
        // registration order below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies the InputVariableComplexType for an incoming element,
        // and setInputVariable stores it on the Thiessen type.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialThiessenPolygonComplexType::getInputVariable, InterpolationSpatialThiessenPolygonComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Required plus a minimum of one occurrence means a null input variable fails validation.
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // OutputVariableComplexType::new supplies the child object, and setOutputVariable stores
        // it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialThiessenPolygonComplexType::getOutputVariable, InterpolationSpatialThiessenPolygonComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        // A fresh validator, since the earlier one is already attached to the input descriptor.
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
        // identity is never assigned, so the result is always super.getIdentity().
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSpatialThiessenPolygonComplexType.class;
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
        // The descriptor serves as its own type validator, working from the field validators
        // registered above.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
