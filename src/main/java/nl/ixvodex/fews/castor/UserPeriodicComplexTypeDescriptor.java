/*
 * Registers the six field descriptors that Castor uses to read and write a UserPeriodicComplexType
 * as a sequence of fews elements. The namespace, XML name and compositor are set through
 * superclass setters before any field is added, and every field gets its own FieldValidator. The
 * choice field is a container with its own nested descriptor, so its contents sit inline between
 * expression and periodicOutputRange rather than under a wrapper element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UserPeriodicComplexTypeDescriptor: the XML form of UserPeriodicComplexType, as UserSimpleComplexTypeDescriptor with the
 * periodicOutputRange element before the outputVariable.
 */
public class UserPeriodicComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public UserPeriodicComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("UserPeriodicComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // element order: inputVariableDefinition, expression, choice contents,
        // periodicOutputRange, outputVariable, className.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _inputVariableDefinitionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableDefinitionComplexType.class, "_inputVariableDefinitionList", "inputVariableDefinition", org.exolab.castor.xml.NodeType.Element);
        // Each repeated inputVariableDefinition element is built through the
        // VariableDefinitionComplexType constructor and appended with addInputVariableDefinition.
        // The simple descriptor maps the same element name to a different class.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<UserPeriodicComplexType, nl.ixvodex.fews.castor.VariableDefinitionComplexType>(UserPeriodicComplexType::getInputVariableDefinition, UserPeriodicComplexType::addInputVariableDefinition, nl.ixvodex.fews.castor.VariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The list flag is what allows more than one inputVariableDefinition element.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _expression
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_expression", "expression", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserPeriodicComplexType::getExpression, UserPeriodicComplexType::setExpression));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _userPeriodicComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice.class, "_userPeriodicComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(UserPeriodicComplexType::getUserPeriodicComplexTypeChoice, UserPeriodicComplexType::setUserPeriodicComplexTypeChoice, nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoice::new));
        // A container has no element of its own, so the placeholder XML name is neither written
        // nor matched; its members come from the descriptor set next.
        desc.setContainer(true);
        // Given explicitly, so UserPeriodicComplexTypeChoiceDescriptor supplies the container's
        // child fields.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.UserPeriodicComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _periodicOutputRange
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserPeriodicOutputRangeComplexType.class, "_periodicOutputRange", "periodicOutputRange", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(UserPeriodicComplexType::getPeriodicOutputRange, UserPeriodicComplexType::setPeriodicOutputRange, nl.ixvodex.fews.castor.UserPeriodicOutputRangeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // periodicOutputRange is the only field in this descriptor marked required; the others may
        // be absent.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // Registered after periodicOutputRange, so in the sequence outputVariable must follow the
        // range.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(UserPeriodicComplexType::getOutputVariable, UserPeriodicComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserPeriodicComplexType::getClassName, UserPeriodicComplexType::setClassName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Every method reference in the constructor must belong to this class.
        return nl.ixvodex.fews.castor.UserPeriodicComplexType.class;
    }
}
