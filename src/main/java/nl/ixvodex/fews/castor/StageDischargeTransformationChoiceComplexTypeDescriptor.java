/*
 * Describes StageDischargeTransformationChoiceComplexType to Castor as an XML choice of three
 * single-valued child elements, power, ratingCurve and table, in the package namespace. Each
 * element is bound through the bean's getter and setter plus the constructor of its child type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeTransformationChoiceComplexTypeDescriptor: the XML form of StageDischargeTransformationChoiceComplexType.
 */
public class StageDischargeTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StageDischargeTransformationChoiceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StageDischargeTransformationChoiceComplexType");
        // Choice compositor: the three field descriptors below are alternatives, so one of the
        // three elements is expected rather than all of them in order.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _power
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageDischargePowerComplexType.class, "_power", "power", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a way to create a new
        // StageDischargePowerComplexType for a power element. getPower and setPower read that
        // object from the choice bean and store it there.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StageDischargeTransformationChoiceComplexType::getPower, StageDischargeTransformationChoiceComplexType::setPower, nl.ixvodex.fews.castor.StageDischargePowerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ratingCurve
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType.class, "_ratingCurve", "ratingCurve", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StageDischargeTransformationChoiceComplexType::getRatingCurve, StageDischargeTransformationChoiceComplexType::setRatingCurve, nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _table
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageDischargeTableComplexType.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
        // Table follows the same pattern. A new alternative needs its own block with descriptor,
        // handler, namespace, single value and validator before addFieldDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StageDischargeTransformationChoiceComplexType::getTable, StageDischargeTransformationChoiceComplexType::setTable, nl.ixvodex.fews.castor.StageDischargeTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so this descriptor supplies no access mode.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StageDischargeTransformationChoiceComplexType.class;
    }
}
