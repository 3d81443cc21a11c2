/*
 * Maps a ScenarioVariableComplexType to and from XML in the fews namespace. Its constructor
 * registers three child element descriptors in sequence order: one nested variable object, one
 * transformationType enumeration value and a repeated list of defaultValue numbers. Castor then
 * reads and fills the object only through the method references held in each handler.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScenarioVariableComplexTypeDescriptor: the XML form of ScenarioVariableComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScenarioVariableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScenarioVariableComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ScenarioVariableComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_variable", "variable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets a fresh VariableComplexType be created when a variable
        // element is read, and that object is stored with setVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScenarioVariableComplexType::getVariable, ScenarioVariableComplexType::setVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transformationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType.class, "_transformationType", "transformationType", org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the plain getter/setter pair, so element text is turned into a
        // TransformationTypeEnumStringType value on reading and back into text on writing.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ScenarioVariableComplexType::getTransformationType, ScenarioVariableComplexType::setTransformationType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _defaultValueList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_defaultValueList", "defaultValue", org.exolab.castor.xml.NodeType.Element);
        // The field type is primitive float while the handler is typed on boxed Float. Each
        // defaultValue element becomes one value handed to addDefaultValue, so elements 1.5 and 2
        // give two separate calls, in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<ScenarioVariableComplexType, Float>(ScenarioVariableComplexType::getDefaultValue, ScenarioVariableComplexType::addDefaultValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ScenarioVariableComplexType.class;
    }
}
