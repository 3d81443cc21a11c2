/*
 * Describes to Castor how a MergeSimpleComplexType object is written to and read from XML in the
 * fews namespace, as six element fields. Each field is an XMLFieldDescriptorImpl that pairs the
 * Java field name with an XML element name and a handler made of method references into
 * MergeSimpleComplexType. The constructor registers the fields in alphabetical order of field name
 * under a sequence compositor, and getJavaClass ties the descriptor to the bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleComplexTypeDescriptor: the XML form of MergeSimpleComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class MergeSimpleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * The whole mapping is built here once per instance; the local desc is reassigned for each
     * field, and each field is fully configured before addFieldDescriptor registers it.
     */
    public MergeSimpleComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MergeSimpleComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _copyCommentWhenMissing
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_copyCommentWhenMissing", "copyCommentWhenMissing", org.exolab.castor.xml.NodeType.Element);
        // Boolean element: the handler reads through getCopyCommentWhenMissing and writes through
        // setCopyCommentWhenMissing, with no has-method, unlike the float field below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MergeSimpleComplexType::getCopyCommentWhenMissing, MergeSimpleComplexType::setCopyCommentWhenMissing));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _fillGapConstant
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_fillGapConstant", "fillGapConstant", org.exolab.castor.xml.NodeType.Element);
        // A primitive float cannot be null, so hasFillGapConstant is passed along with the getter
        // and setter to tell a value that was set apart from the default 0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MergeSimpleComplexType::getFillGapConstant, MergeSimpleComplexType::hasFillGapConstant, MergeSimpleComplexType::setFillGapConstant));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // Each inputVariable element yields a new InputVariableComplexType from the constructor
        // reference, which is handed to addInputVariable; the multivalued flag below lets repeated
        // elements collect into one list field.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MergeSimpleComplexType, nl.ixvodex.fews.castor.InputVariableComplexType>(MergeSimpleComplexType::getInputVariable, MergeSimpleComplexType::addInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _keepManualUnreliables
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_keepManualUnreliables", "keepManualUnreliables", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MergeSimpleComplexType::getKeepManualUnreliables, MergeSimpleComplexType::setKeepManualUnreliables));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mergeSimpleComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice.class, "_mergeSimpleComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The choice object is created with its no-arg constructor and stored with
        // setMergeSimpleComplexTypeChoice; as a container it is never written under its own XML
        // name, and its elements are resolved through MergeSimpleComplexTypeChoiceDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeSimpleComplexType::getMergeSimpleComplexTypeChoice, MergeSimpleComplexType::setMergeSimpleComplexTypeChoice, nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeSimpleComplexType::getOutputVariable, MergeSimpleComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to MergeSimpleComplexType, the class whose getters and setters the
        // handlers above call.
        return nl.ixvodex.fews.castor.MergeSimpleComplexType.class;
    }
}
