/*
 * Describes to Castor how the variable-height weir function maps to XML. The constructor links the
 * base function descriptor as parent and then registers six fields in sequence: headLevel,
 * tailLevel, height, the coefficient choice, discharge and className. Each object field's handler
 * pairs a getter and setter of StructureGeneralWeirVariableHeightComplexType with a constructor
 * reference that creates the value to fill during unmarshalling. The coefficient choice is an
 * inline container, so its coefficientSet or reference elements sit between height and discharge
 * with no wrapper element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirVariableHeightComplexTypeDescriptor: the XML form of StructureGeneralWeirVariableHeightComplexType (headLevel, tailLevel, height, the coefficient sets, the discharge output).
 */
public class StructureGeneralWeirVariableHeightComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public StructureGeneralWeirVariableHeightComplexTypeDescriptor() {
        super();
        // Links rather than copies the base descriptor, so the inherited function fields stay
        // mapped there and are not repeated among the fields added below.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureGeneralWeirVariableHeightComplexType");
        // Sequence compositor: the expected element order is the order of the addFieldDescriptor
        // calls below, so moving a block changes which documents are accepted.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _headLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_headLevel", "headLevel", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirVariableHeightComplexType::getHeadLevel, StructureGeneralWeirVariableHeightComplexType::setHeadLevel, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tailLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_tailLevel", "tailLevel", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirVariableHeightComplexType::getTailLevel, StructureGeneralWeirVariableHeightComplexType::setTailLevel, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _height
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_height", "height", org.exolab.castor.xml.NodeType.Element);
        // The height input sits between tailLevel and the coefficients. A height element is read
        // into a new InputVariableComplexType and passed to setHeight.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirVariableHeightComplexType::getHeight, StructureGeneralWeirVariableHeightComplexType::setHeight, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structureGeneralWeirVariableHeightComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexTypeChoice.class, "_structureGeneralWeirVariableHeightComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirVariableHeightComplexType::getStructureGeneralWeirVariableHeightComplexTypeChoice, StructureGeneralWeirVariableHeightComplexType::setStructureGeneralWeirVariableHeightComplexTypeChoice, nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexTypeChoice::new));
        // Container with its own class descriptor: the coefficient content is written inline at
        // this point of the sequence, and the placeholder XML name is never used as an element.
        desc.setContainer(true);
        desc.setClassDescriptor(new StructureGeneralWeirVariableHeightComplexTypeChoiceDescriptor());
        // The only field here marked required, so documents must provide either coefficient sets
        // or a reference.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirVariableHeightComplexType::getDischarge, StructureGeneralWeirVariableHeightComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // A String needs no factory, so a plain getter and setter pair is used. When no className
        // element is present, the default set in the type class is kept.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureGeneralWeirVariableHeightComplexType::getClassName, StructureGeneralWeirVariableHeightComplexType::setClassName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared; null is returned, as in the other descriptors here.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexType.class;
    }
}
