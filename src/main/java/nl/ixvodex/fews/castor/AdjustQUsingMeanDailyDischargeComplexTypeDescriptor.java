/*
 * Maps a mean daily adjust-Q function to XML as a sequence that extends the
 * function-with-coefficient-set base. The base fields come first. Then come
 * observedMeanDailyDischarge, simulatedDischarge, the inline coefficient choice,
 * adjustedSimulatedDischarge and finally className. The order of addFieldDescriptor calls in the
 * constructor fixes that element order, so moving a block changes what XML is accepted and
 * produced. getJavaClass names the bean Castor instantiates.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingMeanDailyDischargeComplexTypeDescriptor: the XML form of AdjustQUsingMeanDailyDischargeComplexType (observed mean daily discharge and simulated discharge, the coefficient sets, the adjusted simulated discharge output).
 */
public class AdjustQUsingMeanDailyDischargeComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public AdjustQUsingMeanDailyDischargeComplexTypeDescriptor() {
        super();
        // The base descriptor is attached unflattened, so the inherited fields stay handled by it
        // and are read before this type's own elements.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AdjustQUsingMeanDailyDischargeComplexType");
        // Sequence compositor: for example, a document listing simulatedDischarge before
        // observedMeanDailyDischarge does not match this sequence.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _observedMeanDailyDischarge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_observedMeanDailyDischarge", "observedMeanDailyDischarge", org.exolab.castor.xml.NodeType.Element);
        // When an observedMeanDailyDischarge element is read, the constructor reference supplies a
        // fresh InputVariableComplexType, which Castor fills and then passes to the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustQUsingMeanDailyDischargeComplexType::getObservedMeanDailyDischarge, AdjustQUsingMeanDailyDischargeComplexType::setObservedMeanDailyDischarge, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _simulatedDischarge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_simulatedDischarge", "simulatedDischarge", org.exolab.castor.xml.NodeType.Element);
        // Same type as the observed input but a different element name; only the name tells the
        // two inputs apart.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustQUsingMeanDailyDischargeComplexType::getSimulatedDischarge, AdjustQUsingMeanDailyDischargeComplexType::setSimulatedDischarge, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _adjustQUsingMeanDailyDischargeComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexTypeChoice.class, "_adjustQUsingMeanDailyDischargeComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Castor creates a new choice object through the constructor reference before filling it
        // from the inline coefficient content.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustQUsingMeanDailyDischargeComplexType::getAdjustQUsingMeanDailyDischargeComplexTypeChoice, AdjustQUsingMeanDailyDischargeComplexType::setAdjustQUsingMeanDailyDischargeComplexTypeChoice, nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexTypeChoice::new));
        // Container: there is no wrapper element, so coefficientSet elements or the reference
        // group content follow simulatedDischarge directly.
        desc.setContainer(true);
        // The choice descriptor supplies the two alternative forms that may occupy this inline
        // slot.
        desc.setClassDescriptor(new AdjustQUsingMeanDailyDischargeComplexTypeChoiceDescriptor());
        // Required: an instance whose choice is null fails validation, so every function must
        // either embed coefficient sets or reference them.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _adjustedSimulatedDischarge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_adjustedSimulatedDischarge", "adjustedSimulatedDischarge", org.exolab.castor.xml.NodeType.Element);
        // The output variable element comes after the coefficients, following the sequence order.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustQUsingMeanDailyDischargeComplexType::getAdjustedSimulatedDischarge, AdjustQUsingMeanDailyDischargeComplexType::setAdjustedSimulatedDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // A String needs no constructor reference, so the plain getter/setter handler is enough.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AdjustQUsingMeanDailyDischargeComplexType::getClassName, AdjustQUsingMeanDailyDischargeComplexType::setClassName));
        // Marked immutable, so Castor sets the read text through setClassName as a whole new
        // value, replacing the preset default.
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
        return nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType.class;
    }
}
