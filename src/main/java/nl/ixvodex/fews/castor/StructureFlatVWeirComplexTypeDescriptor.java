/*
 * Maps the flat V weir function without backwater to XML as a sequence: headLevel, the coefficient
 * choice inlined as a container, type, discharge and className. It reuses the backwater function's
 * choice class and choice descriptor, so both functions accept the same coefficientSet or
 * reference group content. Each handler is built from the function's getters and setters, with
 * constructor references where a child object must be created on unmarshal.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureFlatVWeirComplexTypeDescriptor: the XML form of StructureFlatVWeirComplexType (head level, the coefficient sets of the flat V weir with backwater, the weir type, the discharge output).
 */
public class StructureFlatVWeirComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public StructureFlatVWeirComplexTypeDescriptor() {
        super();
        // super() already added the base fields, so this only records the base type, without
        // copying its fields a second time.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureFlatVWeirComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _headLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_headLevel", "headLevel", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureFlatVWeirComplexType::getHeadLevel, StructureFlatVWeirComplexType::setHeadLevel, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structureFlatVWeirComplexTypeChoice (the coefficient sets, no element of its own; the choice of the flat V weir with backwater)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice.class, "_structureFlatVWeirComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureFlatVWeirComplexType::getStructureFlatVWeirComplexTypeChoice, StructureFlatVWeirComplexType::setStructureFlatVWeirComplexTypeChoice, nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice::new));
        // There is no tailLevel in this form, so the inlined coefficient elements follow headLevel
        // directly.
        desc.setContainer(true);
        desc.setClassDescriptor(new StructureFlatVWeirBackwaterComplexTypeChoiceDescriptor());
        // Required, so validation fails when no choice object is present.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_type", "type", org.exolab.castor.xml.NodeType.Element);
        // The type is bound as a plain String with no enum handler, so the element text is stored
        // as read. The backwater descriptor maps the same element through
        // StructureWeirTypeEnumStringType instead.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureFlatVWeirComplexType::getType, StructureFlatVWeirComplexType::setType));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureFlatVWeirComplexType::getDischarge, StructureFlatVWeirComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // getClassName returns the class name held by the object, which
        // StructureFlatVWeirComplexType presets to a default. A className element read from XML
        // overwrites that default through setClassName.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureFlatVWeirComplexType::getClassName, StructureFlatVWeirComplexType::setClassName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null means no access mode is named for this descriptor.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructureFlatVWeirComplexType.class;
    }
}
