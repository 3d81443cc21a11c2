/*
 * Describes to Castor how a head-discharge table pump function is read from and written to XML.
 * The inherited function fields stay with the extended base descriptor, and this one adds, in
 * sequence order, status, head, the coefficient choice with no element of its own, discharge and
 * className. Handlers for object-valued fields also hold a constructor reference, so reading
 * creates the child before filling it. className, a string, uses the plain getter/setter handler.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableComplexTypeDescriptor: the XML form of StructurePumpHeadDischargeTableComplexType (status and head, the coefficient sets, the discharge output).
 */
public class StructurePumpHeadDischargeTableComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public StructurePumpHeadDischargeTableComplexTypeDescriptor() {
        super();
        // Extending without flattening keeps the base function fields in the base descriptor
        // instead of copying them into this one.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpHeadDischargeTableComplexType");
        // The addFieldDescriptor calls below fix the order of the sequence: status, head,
        // coefficient choice, discharge, className. Swapping two of the calls changes the element
        // order that is accepted.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _status
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_status", "status", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpHeadDischargeTableComplexType::getStatus, StructurePumpHeadDischargeTableComplexType::setStatus, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _head
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_head", "head", org.exolab.castor.xml.NodeType.Element);
        // Like status, head is an input variable, built as a new InputVariableComplexType when its
        // element is read and filled through setHead.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpHeadDischargeTableComplexType::getHead, StructurePumpHeadDischargeTableComplexType::setHead, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structurePumpHeadDischargeTableComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexTypeChoice.class, "_structurePumpHeadDischargeTableComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpHeadDischargeTableComplexType::getStructurePumpHeadDischargeTableComplexTypeChoice, StructurePumpHeadDischargeTableComplexType::setStructurePumpHeadDischargeTableComplexTypeChoice, nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new StructurePumpHeadDischargeTableComplexTypeChoiceDescriptor());
        // Being required means a pump with neither table coefficient sets nor a coefficient
        // reference fails validation; the choice descriptor set above decides which of the two is
        // present.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpHeadDischargeTableComplexType::getDischarge, StructurePumpHeadDischargeTableComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpHeadDischargeTableComplexType::getClassName, StructurePumpHeadDischargeTableComplexType::setClassName));
        // As a string, className is immutable, so its value is replaced through setClassName
        // rather than changed in place; if no className element is read, the default
        // implementation name from the bean remains.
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

    /**
     * Ties this descriptor to the bean class that Castor instantiates and fills for this element
     * type.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexType.class;
    }
}
