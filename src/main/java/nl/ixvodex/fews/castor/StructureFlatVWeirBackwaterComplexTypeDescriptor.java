/*
 * Maps the flat V weir backwater function to XML as a sequence: headLevel and tailLevel inputs,
 * the coefficient choice inlined as a container, the weir type through an enum, the discharge
 * output and className. The constructor registers each field with a handler built from the
 * function class's getters and setters, adding a constructor reference wherever a child object
 * must be created during unmarshal. The order of the addFieldDescriptor calls is the element order
 * the sequence follows.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureFlatVWeirBackwaterComplexTypeDescriptor: the XML form of StructureFlatVWeirBackwaterComplexType (head and tail level, the coefficient sets, the weir type, the discharge output).
 */
public class StructureFlatVWeirBackwaterComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public StructureFlatVWeirBackwaterComplexTypeDescriptor() {
        super();
        // super() has already added the base descriptor's fields, so extending without flattening
        // records the base type without copying those fields in a second time.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureFlatVWeirBackwaterComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _headLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_headLevel", "headLevel", org.exolab.castor.xml.NodeType.Element);
        // Pairing the getter and setter with InputVariableComplexType::new means a headLevel
        // element is unmarshalled into a fresh input variable, which is then stored with
        // setHeadLevel.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureFlatVWeirBackwaterComplexType::getHeadLevel, StructureFlatVWeirBackwaterComplexType::setHeadLevel, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tailLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_tailLevel", "tailLevel", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureFlatVWeirBackwaterComplexType::getTailLevel, StructureFlatVWeirBackwaterComplexType::setTailLevel, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structureFlatVWeirBackwaterComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice.class, "_structureFlatVWeirBackwaterComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureFlatVWeirBackwaterComplexType::getStructureFlatVWeirBackwaterComplexTypeChoice, StructureFlatVWeirBackwaterComplexType::setStructureFlatVWeirBackwaterComplexTypeChoice, nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice::new));
        // As a container the choice has no element of its own, so its coefficientSet or reference
        // group elements sit directly between tailLevel and type.
        desc.setContainer(true);
        desc.setClassDescriptor(new StructureFlatVWeirBackwaterComplexTypeChoiceDescriptor());
        // Required, so validation reports an error when the choice object is missing.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType.class, "_type", "type", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter, so the type element is read and
        // written through the StructureWeirTypeEnumStringType values.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(StructureFlatVWeirBackwaterComplexType::getType, StructureFlatVWeirBackwaterComplexType::setType)));
        // Immutable: on unmarshal Castor builds a new value and passes it to the setter instead of
        // changing the current value in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureFlatVWeirBackwaterComplexType::getDischarge, StructureFlatVWeirBackwaterComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Marshalling writes whatever getClassName returns, and a className element in the input
        // replaces that value through setClassName.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureFlatVWeirBackwaterComplexType::getClassName, StructureFlatVWeirBackwaterComplexType::setClassName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null means this descriptor names no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexType.class;
    }
}
