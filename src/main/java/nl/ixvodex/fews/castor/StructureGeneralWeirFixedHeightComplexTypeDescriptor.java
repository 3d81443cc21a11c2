/*
 * Describes to Castor how the fixed-height weir function maps to XML. The constructor links the
 * base function descriptor as parent and then registers five fields in sequence order: headLevel,
 * tailLevel, the coefficient choice, discharge and className. Each object field's handler pairs a
 * getter and setter of StructureGeneralWeirFixedHeightComplexType with a constructor reference
 * that creates the value to fill. The coefficient choice is a container, so its coefficientSet or
 * reference elements sit between tailLevel and discharge without a wrapper element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirFixedHeightComplexTypeDescriptor: the XML form of StructureGeneralWeirFixedHeightComplexType (headLevel, tailLevel, the coefficient sets, the discharge output).
 */
public class StructureGeneralWeirFixedHeightComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public StructureGeneralWeirFixedHeightComplexTypeDescriptor() {
        super();
        // Links the base descriptor as parent instead of copying its fields in, so the inherited
        // function fields stay mapped there and are not repeated among the fields added below.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureGeneralWeirFixedHeightComplexType");
        // Sequence compositor: the expected element order is the order of the addFieldDescriptor
        // calls below, so moving a block changes which documents are accepted.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _headLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_headLevel", "headLevel", org.exolab.castor.xml.NodeType.Element);
        // When a headLevel element is read, a new InputVariableComplexType from the constructor
        // reference is filled and passed to setHeadLevel. The tailLevel field below is handled the
        // same way.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirFixedHeightComplexType::getHeadLevel, StructureGeneralWeirFixedHeightComplexType::setHeadLevel, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tailLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_tailLevel", "tailLevel", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirFixedHeightComplexType::getTailLevel, StructureGeneralWeirFixedHeightComplexType::setTailLevel, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structureGeneralWeirFixedHeightComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexTypeChoice.class, "_structureGeneralWeirFixedHeightComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirFixedHeightComplexType::getStructureGeneralWeirFixedHeightComplexTypeChoice, StructureGeneralWeirFixedHeightComplexType::setStructureGeneralWeirFixedHeightComplexTypeChoice, nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexTypeChoice::new));
        // Container with its own class descriptor: the choice's coefficientSet or reference
        // elements appear directly at this point in the sequence, and the placeholder name is
        // never written.
        desc.setContainer(true);
        desc.setClassDescriptor(new StructureGeneralWeirFixedHeightComplexTypeChoiceDescriptor());
        // Required, unlike the other fields here, so the coefficient content may not be absent.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirFixedHeightComplexType::getDischarge, StructureGeneralWeirFixedHeightComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // A String value needs no factory, so a plain getter and setter pair is used. When no
        // className element is present, the default set in the type class is kept.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureGeneralWeirFixedHeightComplexType::getClassName, StructureGeneralWeirFixedHeightComplexType::setClassName));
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
        return nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexType.class;
    }
}
