/*
 * Maps a speed-head-discharge pump function to and from XML. It builds on the base
 * function-with-coefficient-set descriptor and adds, in sequence, the `status`, `speed` and `head`
 * inputs, the element-less coefficient choice, the `discharge` output and `className`. Each
 * object-valued field's handler pairs the function's getter and setter with a constructor for the
 * child, so Castor can create children while reading. The coefficient choice is delegated to the
 * choice descriptor and appears inline. It differs from the speed-discharge descriptor only by the
 * extra `head` input and the target class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedHeadDischargeTableComplexTypeDescriptor: the XML form of StructurePumpSpeedHeadDischargeTableComplexType (status, speed and head, the coefficient sets, the discharge output).
 */
public class StructurePumpSpeedHeadDischargeTableComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public StructurePumpSpeedHeadDischargeTableComplexTypeDescriptor() {
        super();
        // Registers a fresh base descriptor as the extended type without flattening, so the base
        // fields stay described by the base.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpSpeedHeadDischargeTableComplexType");
        // The sequence compositor means the order of the addFieldDescriptor calls is the expected
        // element order: `status`, `speed`, `head`, then the choice's alternatives, then
        // `discharge` and `className`. Moving a call changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _status
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_status", "status", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedHeadDischargeTableComplexType::getStatus, StructurePumpSpeedHeadDischargeTableComplexType::setStatus, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _speed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_speed", "speed", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedHeadDischargeTableComplexType::getSpeed, StructurePumpSpeedHeadDischargeTableComplexType::setSpeed, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _head
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_head", "head", org.exolab.castor.xml.NodeType.Element);
        // `head` is the third input; it sits between `speed` and the coefficient choice in the
        // sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedHeadDischargeTableComplexType::getHead, StructurePumpSpeedHeadDischargeTableComplexType::setHead, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structurePumpSpeedHeadDischargeTableComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableComplexTypeChoice.class, "_structurePumpSpeedHeadDischargeTableComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedHeadDischargeTableComplexType::getStructurePumpSpeedHeadDischargeTableComplexTypeChoice, StructurePumpSpeedHeadDischargeTableComplexType::setStructurePumpSpeedHeadDischargeTableComplexTypeChoice, nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableComplexTypeChoice::new));
        // The choice holder has no element of its own; its alternatives are written straight into
        // this element.
        desc.setContainer(true);
        // The nested descriptor supplies the alternatives: a reference group or a `coefficientSet`
        // list.
        desc.setClassDescriptor(new StructurePumpSpeedHeadDischargeTableComplexTypeChoiceDescriptor());
        // Only the coefficient choice is marked required here, so a document that lacks every
        // coefficient alternative fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        // The output `discharge` is created through the output variable constructor while reading.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedHeadDischargeTableComplexType::getDischarge, StructurePumpSpeedHeadDischargeTableComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Reads and writes the class name through the overridden accessors, so a `className`
        // element replaces the function's default value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpSpeedHeadDischargeTableComplexType::getClassName, StructurePumpSpeedHeadDischargeTableComplexType::setClassName));
        // Marked immutable, unlike every other field in this descriptor.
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
        // Pairs the descriptor with the function class that holds the fields set above.
        return nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableComplexType.class;
    }
}
