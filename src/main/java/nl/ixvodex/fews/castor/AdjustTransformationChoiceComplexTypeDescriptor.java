/*
 * Describes the container that holds adjust transformations. It has five optional child elements,
 * one per kind of adjust function, each mapped to its own bean through getter, setter and
 * constructor references. None of the fields is marked required, and a null field is simply not
 * written. Fields are registered in a sequence, so when present they appear in the order adjustQ,
 * adjustQUsingMeanDailyDischarge, adjustQUsingObservedInstantaneousDischarge, adjustStage,
 * adjustTide.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustTransformationChoiceComplexTypeDescriptor: the XML form of AdjustTransformationChoiceComplexType, one
 * element per kind of adjust function.
 */
public class AdjustTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AdjustTransformationChoiceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AdjustTransformationChoiceComplexType");
        // Sequence compositor: the order of the addFieldDescriptor calls below is the element
        // order Castor expects and writes.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _adjustQ
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustQComplexType.class, "_adjustQ", "adjustQ", org.exolab.castor.xml.NodeType.Element);
        // When marshalling, the getter supplies the object. When unmarshalling, the constructor
        // reference creates an AdjustQComplexType that Castor fills and passes to setAdjustQ.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustTransformationChoiceComplexType::getAdjustQ, AdjustTransformationChoiceComplexType::setAdjustQ, nl.ixvodex.fews.castor.AdjustQComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _adjustQUsingMeanDailyDischarge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType.class, "_adjustQUsingMeanDailyDischarge", "adjustQUsingMeanDailyDischarge", org.exolab.castor.xml.NodeType.Element);
        // Unlike the inline choice inside the mean daily descriptor, this is a named element. The
        // adjustQUsingMeanDailyDischarge tag therefore wraps that function's content.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustTransformationChoiceComplexType::getAdjustQUsingMeanDailyDischarge, AdjustTransformationChoiceComplexType::setAdjustQUsingMeanDailyDischarge, nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _adjustQUsingObservedInstantaneousDischarge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType.class, "_adjustQUsingObservedInstantaneousDischarge", "adjustQUsingObservedInstantaneousDischarge", org.exolab.castor.xml.NodeType.Element);
        // Same pattern for the observed instantaneous discharge variant, with its own bean type
        // and element name.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustTransformationChoiceComplexType::getAdjustQUsingObservedInstantaneousDischarge, AdjustTransformationChoiceComplexType::setAdjustQUsingObservedInstantaneousDischarge, nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _adjustStage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustStageComplexType.class, "_adjustStage", "adjustStage", org.exolab.castor.xml.NodeType.Element);
        // The stage adjustment is mapped the same way, as a single optional adjustStage element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustTransformationChoiceComplexType::getAdjustStage, AdjustTransformationChoiceComplexType::setAdjustStage, nl.ixvodex.fews.castor.AdjustStageComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _adjustTide
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustTideComplexType.class, "_adjustTide", "adjustTide", org.exolab.castor.xml.NodeType.Element);
        // The tide adjustment is registered last, so its element comes last in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustTransformationChoiceComplexType::getAdjustTide, AdjustTransformationChoiceComplexType::setAdjustTide, nl.ixvodex.fews.castor.AdjustTideComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given here.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor pairs this descriptor with the bean that holds the five adjust function fields.
        return nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType.class;
    }
}
