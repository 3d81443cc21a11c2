/*
 * Registers six field descriptors that map UserSimpleComplexType to a sequence of fews elements.
 * All six are NodeType.Element and none are attributes, and each field gets a FieldValidator.
 * Compared with the periodic descriptor, it has no periodicOutputRange, maps
 * inputVariableDefinition to InputVariableExpressionBasedFunctionComplexType, and adds an optional
 * copyComment flag between outputVariable and className.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UserSimpleComplexTypeDescriptor: the XML form of UserSimpleComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class UserSimpleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public UserSimpleComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("UserSimpleComplexType");
        // The sequence compositor makes the registration order below the required element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _inputVariableDefinitionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType.class, "_inputVariableDefinitionList", "inputVariableDefinition", org.exolab.castor.xml.NodeType.Element);
        // Each repeated inputVariableDefinition element is created by the constructor reference
        // and appended through addInputVariableDefinition. The periodic descriptor maps this
        // element name to VariableDefinitionComplexType instead.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<UserSimpleComplexType, nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType>(UserSimpleComplexType::getInputVariableDefinition, UserSimpleComplexType::addInputVariableDefinition, nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked multivalued, which is what lets the list take more than one entry.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _expression
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_expression", "expression", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserSimpleComplexType::getExpression, UserSimpleComplexType::setExpression));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _userSimpleComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserSimpleComplexTypeChoice.class, "_userSimpleComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(UserSimpleComplexType::getUserSimpleComplexTypeChoice, UserSimpleComplexType::setUserSimpleComplexTypeChoice, nl.ixvodex.fews.castor.UserSimpleComplexTypeChoice::new));
        // As a container the choice has no element of its own, so its placeholder name is never
        // used. Its children appear directly in this sequence, after expression.
        desc.setContainer(true);
        // The nested descriptor is given explicitly, so UserSimpleComplexTypeChoiceDescriptor
        // supplies the choice's fields.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.UserSimpleComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(UserSimpleComplexType::getOutputVariable, UserSimpleComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _copyComment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_copyComment", "copyComment", org.exolab.castor.xml.NodeType.Element);
        // boolean.class is the same primitive type as Boolean.TYPE. Because a primitive cannot be
        // null, the handler also takes the has and delete methods, so an absent copyComment can be
        // told apart from false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(UserSimpleComplexType::getCopyComment, UserSimpleComplexType::hasCopyComment, UserSimpleComplexType::setCopyComment, UserSimpleComplexType::deleteCopyComment));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // className is registered last, so it closes the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserSimpleComplexType::getClassName, UserSimpleComplexType::setClassName));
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
        // All method references in the constructor must belong to this class.
        return nl.ixvodex.fews.castor.UserSimpleComplexType.class;
    }
}
