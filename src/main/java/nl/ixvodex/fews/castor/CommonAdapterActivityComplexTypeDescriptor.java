/*
 * Describes to Castor how CommonAdapterActivityComplexType maps to XML in the FEWS namespace,
 * registering seven field descriptors in the order the constructor adds them. The first is a
 * container for the timeSeries/profile choice, whose elements are resolved through
 * CommonAdapterActivityComplexTypeChoiceDescriptor. The rest are the stateFile, input, output,
 * dateFormat and moduleLogFile strings and a nested timeStep object. Each field reaches the data
 * object only through the getter, setter, adder or constructor references passed to its handler.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterActivityComplexTypeDescriptor.
 */
public class CommonAdapterActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    public CommonAdapterActivityComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "CommonAdapterActivityComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _commonAdapterActivityComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoice.class, "_commonAdapterActivityComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CommonAdapterActivityComplexType::getCommonAdapterActivityComplexTypeChoice, CommonAdapterActivityComplexType::setCommonAdapterActivityComplexTypeChoice, nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoice::new));
        // As a container, this field has no element of its own, so the placeholder XML name passed
        // above is not meant to be matched. The choice's timeSeries or profile elements appear
        // directly inside this type and are routed through the class descriptor set on the next
        // line.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _stateFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stateFile", "stateFile", org.exolab.castor.xml.NodeType.Element);
        // Immutable: a String value is replaced through the setter rather than changed in place.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterActivityComplexType::getStateFile, CommonAdapterActivityComplexType::setStateFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _inputList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputList", "input", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // Unmarshalling calls addInput once per input element, so two input elements yield a list
        // of two strings; marshalling reads the whole list back through getInput.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CommonAdapterActivityComplexType, java.lang.String>(CommonAdapterActivityComplexType::getInput, CommonAdapterActivityComplexType::addInput));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- _outputList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputList", "output", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // Same list handling as input, using getOutput and addOutput for repeated output elements.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CommonAdapterActivityComplexType, java.lang.String>(CommonAdapterActivityComplexType::getOutput, CommonAdapterActivityComplexType::addOutput));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- _dateFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dateFormat", "dateFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterActivityComplexType::getDateFormat, CommonAdapterActivityComplexType::setDateFormat));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _moduleLogFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleLogFile", "moduleLogFile", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterActivityComplexType::getModuleLogFile, CommonAdapterActivityComplexType::setModuleLogFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _timeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_timeStep", "timeStep", org.exolab.castor.xml.NodeType.Element);
        // The TimeStepComplexType constructor reference gives the unmarshaller a new object to
        // populate when a timeStep element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CommonAdapterActivityComplexType::getTimeStep, CommonAdapterActivityComplexType::setTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    } //-- nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeDescriptor()

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode or identity field is declared, so this and getIdentity both return null.
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return null;
    }

    @Override()
    public java.lang.Class getJavaClass() {
        // Castor uses this to match the descriptor to CommonAdapterActivityComplexType instances.
        return nl.ixvodex.fews.castor.CommonAdapterActivityComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    @Override()
    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // As in the choice descriptor, the descriptor acts as its own type validator.
        return this;
    }

    @Override()
    public java.lang.String getXMLName() {
        // Returns the name set in the constructor, unlike the choice descriptor, whose _xmlName
        // stays null.
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return false;
    }
}
