/*
 * Describes StructureTransformationChoiceComplexType to Castor as an XML choice among ten
 * structure kinds, weirs and pumps, each an element whose content is a separate complex type. The
 * constructor registers one element field per kind, linking its XML name to the choice type's
 * getter and setter and to the child type's constructor. When unmarshalling, the element name read
 * in the fews namespace selects the field. For example, a pumpFixedDischarge child leads to a
 * StructurePumpFixedDischargeComplexType that is stored through setPumpFixedDischarge.
 * getJavaClass ties the descriptor to the choice class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureTransformationChoiceComplexTypeDescriptor: the XML form of StructureTransformationChoiceComplexType (the structure kinds whose complex types are described).
 */
public class StructureTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Adding a structure kind means a new block here plus a matching getter, setter and child
     * type. The XML name in the descriptor must equal the element name in the documents, or that
     * element is not matched.
     */
    public StructureTransformationChoiceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureTransformationChoiceComplexType");
        // Marks the content as a choice: an instance holds one of the ten structures, not several
        // of them in sequence.
        setCompositorAsChoice();
        // Reused for all ten fields. Each block finishes configuring it before addFieldDescriptor,
        // so the next assignment to the local leaves the registered field as it was.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _crumpWeir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirComplexType.class, "_crumpWeir", "crumpWeir", org.exolab.castor.xml.NodeType.Element);
        // The third argument is the child type's constructor. It gives the handler a way to create
        // a StructureCrumpWeirComplexType for a crumpWeir element before setCrumpWeir stores it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getCrumpWeir, StructureTransformationChoiceComplexType::setCrumpWeir, nl.ixvodex.fews.castor.StructureCrumpWeirComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one crumpWeir element maps to one object, not a list.
        desc.setMultivalued(false);
        // A default FieldValidator with no bounds configured here; each block attaches its own
        // instance.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _crumpWeirBackwater
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType.class, "_crumpWeirBackwater", "crumpWeirBackwater", org.exolab.castor.xml.NodeType.Element);
        // Backwater variants are separate elements with their own types, so crumpWeir and
        // crumpWeirBackwater are distinct alternatives, each with its own getter and setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getCrumpWeirBackwater, StructureTransformationChoiceComplexType::setCrumpWeirBackwater, nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _pumpSpeedDischargeTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexType.class, "_pumpSpeedDischargeTable", "pumpSpeedDischargeTable", org.exolab.castor.xml.NodeType.Element);
        // Each handler pairs the getter and setter of the same field. Mixing them across blocks
        // would read one structure while writing another.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getPumpSpeedDischargeTable, StructureTransformationChoiceComplexType::setPumpSpeedDischargeTable, nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _flatVWeirBackwater
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexType.class, "_flatVWeirBackwater", "flatVWeirBackwater", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getFlatVWeirBackwater, StructureTransformationChoiceComplexType::setFlatVWeirBackwater, nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _pumpFixedDischarge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpFixedDischargeComplexType.class, "_pumpFixedDischarge", "pumpFixedDischarge", org.exolab.castor.xml.NodeType.Element);
        // A fixed-discharge pump is, like every other kind here, a complex type, so it uses the
        // same handler form with a constructor as the weirs.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getPumpFixedDischarge, StructureTransformationChoiceComplexType::setPumpFixedDischarge, nl.ixvodex.fews.castor.StructurePumpFixedDischargeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _flatVWeir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureFlatVWeirComplexType.class, "_flatVWeir", "flatVWeir", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getFlatVWeir, StructureTransformationChoiceComplexType::setFlatVWeir, nl.ixvodex.fews.castor.StructureFlatVWeirComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _generalWeirFixedHeight
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexType.class, "_generalWeirFixedHeight", "generalWeirFixedHeight", org.exolab.castor.xml.NodeType.Element);
        // Fixed-height and variable-height general weirs are two alternatives with distinct
        // element names and types.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getGeneralWeirFixedHeight, StructureTransformationChoiceComplexType::setGeneralWeirFixedHeight, nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _generalWeirVariableHeight
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexType.class, "_generalWeirVariableHeight", "generalWeirVariableHeight", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getGeneralWeirVariableHeight, StructureTransformationChoiceComplexType::setGeneralWeirVariableHeight, nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _pumpHeadDischargeTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexType.class, "_pumpHeadDischargeTable", "pumpHeadDischargeTable", org.exolab.castor.xml.NodeType.Element);
        // pumpHeadDischargeTable and pumpSpeedHeadDischargeTable are distinct alternatives; the
        // element name decides which of the two types is built.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getPumpHeadDischargeTable, StructureTransformationChoiceComplexType::setPumpHeadDischargeTable, nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _pumpSpeedHeadDischargeTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableComplexType.class, "_pumpSpeedHeadDischargeTable", "pumpSpeedHeadDischargeTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureTransformationChoiceComplexType::getPumpSpeedHeadDischargeTable, StructureTransformationChoiceComplexType::setPumpSpeedHeadDischargeTable, nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // null means no access mode is specified.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Must name the class whose getters and setters the handlers above reference; Castor uses
        // it as this descriptor's target type.
        return nl.ixvodex.fews.castor.StructureTransformationChoiceComplexType.class;
    }
}
