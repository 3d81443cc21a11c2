/*
 * Tells Castor how PcrDefinitionsComplexType maps to XML. The constructor registers one field
 * descriptor per child element, and each one is bound to the bean's accessors through method
 * references. Because the compositor is a sequence, the registration order is the element order:
 * dataExchange first, then every internalVariable, then every inputVariable, then every
 * outputVariable element. getJavaClass ties the descriptor to the bean class it describes.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PcrDefinitionsComplexTypeDescriptor: the XML form of PcrDefinitionsComplexType: the data exchange, then the internal, input and output variables.
 */
public class PcrDefinitionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PcrDefinitionsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PcrDefinitionsComplexType");
        // With a sequence compositor, moving one of the addFieldDescriptor blocks below changes
        // the child order that this type expects and writes.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _dataExchange
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.PcrDataExchangeEnumStringType.class, "_dataExchange", "dataExchange", org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the plain getter/setter pair so that the element text is
        // converted to and from PcrDataExchangeEnumStringType. The default validator sets no
        // minimum, so the element may be left out.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.PcrDataExchangeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(PcrDefinitionsComplexType::getDataExchange, PcrDefinitionsComplexType::setDataExchange)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PcrInternalVariableComplexType.class, "_internalVariableList", "internalVariable", org.exolab.castor.xml.NodeType.Element);
        // For each internalVariable element read, the constructor reference builds a new
        // PcrInternalVariableComplexType, its own descriptor fills it, and addInternalVariable
        // appends it. Writing walks the list from getInternalVariable. Zero occurrences are
        // allowed because no minimum is set.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PcrDefinitionsComplexType, nl.ixvodex.fews.castor.PcrInternalVariableComplexType>(PcrDefinitionsComplexType::getInternalVariable, PcrDefinitionsComplexType::addInternalVariable, nl.ixvodex.fews.castor.PcrInternalVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PcrInputVariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // Same list pattern for inputVariable elements, which must follow all internalVariable
        // elements in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PcrDefinitionsComplexType, nl.ixvodex.fews.castor.PcrInputVariableComplexType>(PcrDefinitionsComplexType::getInputVariable, PcrDefinitionsComplexType::addInputVariable, nl.ixvodex.fews.castor.PcrInputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PcrOutputVariableComplexType.class, "_outputVariableList", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // Same list pattern again for outputVariable, the last children in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PcrDefinitionsComplexType, nl.ixvodex.fews.castor.PcrOutputVariableComplexType>(PcrDefinitionsComplexType::getOutputVariable, PcrDefinitionsComplexType::addOutputVariable, nl.ixvodex.fews.castor.PcrOutputVariableComplexType::new));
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
        return nl.ixvodex.fews.castor.PcrDefinitionsComplexType.class;
    }
}
