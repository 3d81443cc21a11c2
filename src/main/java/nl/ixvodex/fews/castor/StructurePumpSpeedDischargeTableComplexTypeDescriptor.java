/*
 * Maps a speed-discharge pump function to and from XML. It layers the function's own fields on the
 * base function-with-coefficient-set descriptor and fixes them in a sequence: `status`, `speed`,
 * the coefficient choice, `discharge`, then `className`. The coefficient choice is an element-less
 * container backed by the choice descriptor, so its alternatives appear inline between `speed` and
 * `discharge`. Object-valued fields use handlers that also carry a constructor, so Castor can
 * create each child while reading.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedDischargeTableComplexTypeDescriptor: the XML form of StructurePumpSpeedDischargeTableComplexType (status and speed, the coefficient sets, the discharge output).
 */
public class StructurePumpSpeedDischargeTableComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public StructurePumpSpeedDischargeTableComplexTypeDescriptor() {
        super();
        // Registers a fresh base descriptor as the extended type without copying its fields into
        // this descriptor, so the base fields stay described by the base.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpSpeedDischargeTableComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the order
        // the elements are expected in; reordering these calls changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _status
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_status", "status", org.exolab.castor.xml.NodeType.Element);
        // `status` and `speed` are both `InputVariableComplexType` and differ only in element name
        // and accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedDischargeTableComplexType::getStatus, StructurePumpSpeedDischargeTableComplexType::setStatus, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _speed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_speed", "speed", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedDischargeTableComplexType::getSpeed, StructurePumpSpeedDischargeTableComplexType::setSpeed, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structurePumpSpeedDischargeTableComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexTypeChoice.class, "_structurePumpSpeedDischargeTableComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedDischargeTableComplexType::getStructurePumpSpeedDischargeTableComplexTypeChoice, StructurePumpSpeedDischargeTableComplexType::setStructurePumpSpeedDischargeTableComplexTypeChoice, nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexTypeChoice::new));
        // The choice holder has no element of its own: its alternatives are written straight into
        // this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new StructurePumpSpeedDischargeTableComplexTypeChoiceDescriptor());
        // Marks the coefficient choice as required, so a function without any coefficient
        // alternative does not validate, while `status`, `speed` and `discharge` are not marked
        // required here.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedDischargeTableComplexType::getDischarge, StructurePumpSpeedDischargeTableComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // `className` is a plain string read through the getter/setter pair; the value comes from
        // the function class, which can hold a default.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpSpeedDischargeTableComplexType::getClassName, StructurePumpSpeedDischargeTableComplexType::setClassName));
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
        // Pairs the descriptor with the speed-discharge function class Castor creates for this
        // element.
        return nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexType.class;
    }
}
