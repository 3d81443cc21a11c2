/*
 * Maps LookupDisplayDescriptorComplexType to and from XML for Castor as a sequence made only of
 * elements. In order they are descriptorId, description, workflowDescriptorId,
 * prefixwhatifScenarioDescriptorID, repeated inputVariable, a single outputVariable, subDir and
 * reportFileName. String fields use a plain getter and setter pair and are marked immutable. The
 * variable fields create VariableComplexType objects when read, either appending each one to a
 * list or setting the single one. None of the fields has a required flag or a minimum count, so
 * any of them may be absent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LookupDisplayDescriptorComplexTypeDescriptor: the XML form of LookupDisplayDescriptorComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LookupDisplayDescriptorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LookupDisplayDescriptorComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LookupDisplayDescriptorComplexType");
        // Sequence compositor: the order of the addFieldDescriptor calls below is the field order
        // of this type, with descriptorId first and reportFileName last.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _descriptorId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_descriptorId", "descriptorId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayDescriptorComplexType::getDescriptorId, LookupDisplayDescriptorComplexType::setDescriptorId));
        // Immutable: the String value is replaced whole through setDescriptorId, never changed in
        // place, and the other String fields below follow the same pattern.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayDescriptorComplexType::getDescription, LookupDisplayDescriptorComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workflowDescriptorId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowDescriptorId", "workflowDescriptorId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayDescriptorComplexType::getWorkflowDescriptorId, LookupDisplayDescriptorComplexType::setWorkflowDescriptorId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _prefixwhatifScenarioDescriptorID
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_prefixwhatifScenarioDescriptorID", "prefixwhatifScenarioDescriptorID", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayDescriptorComplexType::getPrefixwhatifScenarioDescriptorID, LookupDisplayDescriptorComplexType::setPrefixwhatifScenarioDescriptorID));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // inputVariable may repeat: each element read becomes a new VariableComplexType passed to
        // addInputVariable, while writing walks the list from getInputVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LookupDisplayDescriptorComplexType, nl.ixvodex.fews.castor.VariableComplexType>(LookupDisplayDescriptorComplexType::getInputVariable, LookupDisplayDescriptorComplexType::addInputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // outputVariable uses the same VariableComplexType as inputVariable but is single-valued
        // here, held through getOutputVariable and setOutputVariable. In
        // LookUpSetComplexTypeDescriptor, by contrast, outputVariable is a required list.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LookupDisplayDescriptorComplexType::getOutputVariable, LookupDisplayDescriptorComplexType::setOutputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _subDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_subDir", "subDir", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayDescriptorComplexType::getSubDir, LookupDisplayDescriptorComplexType::setSubDir));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _reportFileName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reportFileName", "reportFileName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayDescriptorComplexType::getReportFileName, LookupDisplayDescriptorComplexType::setReportFileName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, declaring no access mode for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Binds this descriptor to LookupDisplayDescriptorComplexType, so the getter, setter and adder
     * references above must belong to that same class.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType.class;
    }
}
