/*
 * Describes to Castor how a StructureCrumpWeirCoefficientSetComplexType maps to XML. It extends
 * the coefficient-set base descriptor and adds, in sequence, the pUpValue, width, sSlope and
 * dischargeCoefficient floats, an energyHeadCorrection boolean, then one crest alternative. Each
 * primitive field uses a handler built from a getter, a has-check and a setter, and the crest
 * alternative is a choice object nested as a required container.
 * StructureCrumpWeirBackwaterComplexTypeChoiceDescriptor builds an instance of this type for each
 * coefficientSet element it reads.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirCoefficientSetComplexTypeDescriptor: the XML form of StructureCrumpWeirCoefficientSetComplexType (the weir coefficients after the fields of the coefficient set base, then the crests).
 */
public class StructureCrumpWeirCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public StructureCrumpWeirCoefficientSetComplexTypeDescriptor() {
        super();
        // Names the base coefficient-set descriptor as the one extended, without merging its field
        // descriptors into this one.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureCrumpWeirCoefficientSetComplexType");
        // Sequence compositor: elements are expected in the order the fields are added below, so
        // reordering the blocks changes the XML order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _pUpValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_pUpValue", "pUpValue", org.exolab.castor.xml.NodeType.Element);
        // A float primitive cannot be null, so the handler takes hasPUpValue as a presence check
        // alongside the getter and setter; width, sSlope, dischargeCoefficient and
        // energyHeadCorrection use the same pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StructureCrumpWeirCoefficientSetComplexType::getPUpValue, StructureCrumpWeirCoefficientSetComplexType::hasPUpValue, StructureCrumpWeirCoefficientSetComplexType::setPUpValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _width
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_width", "width", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StructureCrumpWeirCoefficientSetComplexType::getWidth, StructureCrumpWeirCoefficientSetComplexType::hasWidth, StructureCrumpWeirCoefficientSetComplexType::setWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sSlope
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_sSlope", "sSlope", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StructureCrumpWeirCoefficientSetComplexType::getSSlope, StructureCrumpWeirCoefficientSetComplexType::hasSSlope, StructureCrumpWeirCoefficientSetComplexType::setSSlope));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dischargeCoefficient
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_dischargeCoefficient", "dischargeCoefficient", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StructureCrumpWeirCoefficientSetComplexType::getDischargeCoefficient, StructureCrumpWeirCoefficientSetComplexType::hasDischargeCoefficient, StructureCrumpWeirCoefficientSetComplexType::setDischargeCoefficient));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _energyHeadCorrection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_energyHeadCorrection", "energyHeadCorrection", org.exolab.castor.xml.NodeType.Element);
        // energyHeadCorrection is the one boolean field here, mapped with Boolean.TYPE, so its
        // element text is read as a boolean rather than a float.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StructureCrumpWeirCoefficientSetComplexType::getEnergyHeadCorrection, StructureCrumpWeirCoefficientSetComplexType::hasEnergyHeadCorrection, StructureCrumpWeirCoefficientSetComplexType::setEnergyHeadCorrection));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structureCrumpWeirCoefficientSetComplexTypeChoice (the crests, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice.class, "_structureCrumpWeirCoefficientSetComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Castor makes a new choice object with the constructor reference and stores it through
        // setStructureCrumpWeirCoefficientSetComplexTypeChoice before filling in the crest.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureCrumpWeirCoefficientSetComplexType::getStructureCrumpWeirCoefficientSetComplexTypeChoice, StructureCrumpWeirCoefficientSetComplexType::setStructureCrumpWeirCoefficientSetComplexTypeChoice, nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice::new));
        // The crests have no element of their own: as a container bound through
        // StructureCrumpWeirCoefficientSetComplexTypeChoiceDescriptor, singleCrest, doubleCrest or
        // tripleCrest appears directly after energyHeadCorrection; because the field is required,
        // a coefficient set needs one of them.
        desc.setContainer(true);
        desc.setClassDescriptor(new StructureCrumpWeirCoefficientSetComplexTypeChoiceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so this descriptor sets no access mode of its own.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Castor creates and fills StructureCrumpWeirCoefficientSetComplexType instances from this
     * description.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType.class;
    }
}
