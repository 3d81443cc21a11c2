/*
 * Maps the observed-instantaneous-discharge adjustment type to and from its XML element in the
 * fews namespace. The descriptor inherits from the coefficient-set function base descriptor and
 * links a fresh instance of that base as its parent without copying the parent's fields. It then
 * registers its own fields in sequence order: the optional negative-flow flag, the observed and
 * simulated discharge inputs, the embedded choice group, the adjusted output and the optional
 * className. Each field pairs lambda accessors on
 * AdjustQUsingObservedInstantaneousDischargeComplexType with a FieldValidator. The choice group
 * hands its members to its own descriptor, and identity and parent come from the base descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class AdjustQUsingObservedInstantaneousDischargeComplexTypeDescriptor extends FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    /**
     * These private fields shadow any of the same name in the base descriptor. The getters below
     * return these values, not the base's.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public AdjustQUsingObservedInstantaneousDischargeComplexTypeDescriptor() {
        super();
        // setExtendsWithoutFlatten records the parent descriptor without merging its field
        // descriptors into this one, so inherited elements stay described by the parent.
        // getExtends returns the parent through super.
        setExtendsWithoutFlatten( new FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        // Assigned here rather than at the declaration. getNameSpaceURI and getXMLName read these
        // values.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AdjustQUsingObservedInstantaneousDischargeComplexType";
        // Sequence compositor: the child elements follow the order in which their descriptors are
        // added below, so moving an addFieldDescriptor call moves that element's position.
        this.setCompositorAsSequence();

        XMLFieldDescriptorImpl correctNegativeFlowValuesToZeroFDGroup =
                new XMLFieldDescriptorImpl(boolean.class, "_correctNegativeFlowValuesToZero", "correctNegativeFlowValuesToZero", NodeType.Element);
        // Besides get and set, the handler receives has and delete accessors. It can therefore
        // tell a flag that was never set from one set to false, and can clear it again.
        correctNegativeFlowValuesToZeroFDGroup.setHandler(
                new XmlOptionalPrimitiveFieldGetterSetter(
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c) -> c.getCorrectNegativeFlowValuesToZero(),
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c) -> c.hasCorrectNegativeFlowValuesToZero(),
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c, Boolean val) -> c.setCorrectNegativeFlowValuesToZero(val),
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c) -> c.deleteCorrectNegativeFlowValuesToZero()
                ));
        correctNegativeFlowValuesToZeroFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        correctNegativeFlowValuesToZeroFDGroup.setMultivalued(false);
        addFieldDescriptor(correctNegativeFlowValuesToZeroFDGroup);

        // -- validation code for: _correctNegativeFlowValuesToZero
        FieldValidator correctNegativeFlowValuesToZeroFV = new FieldValidator();
        {
            // -- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            // Only the boolean value type is checked. No occurrence bound is set for this optional
            // field.
            correctNegativeFlowValuesToZeroFV.setValidator(typeValidator);
        }
        correctNegativeFlowValuesToZeroFDGroup.setValidator(correctNegativeFlowValuesToZeroFV);

        // Observed discharge is read from an input-variable element. The constructor reference
        // lets unmarshalling create the InputVariableComplexType before its content is filled.
        XMLFieldDescriptorImpl observedDischargeFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_observedDischarge", "observedDischarge",
                NodeType.Element);
        observedDischargeFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c) -> c.getObservedDischarge(),
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c, InputVariableComplexType val) -> c
                                .setObservedDischarge(val),
                        InputVariableComplexType::new));
        observedDischargeFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, and below given minOccurs 1, so a document without observedDischarge fails
        // validation.
        observedDischargeFDGroup.setRequired(true);
        observedDischargeFDGroup.setMultivalued(false);
        addFieldDescriptor(observedDischargeFDGroup);

        // -- validation code for: _observedDischarge
        FieldValidator observedDischargeFV = new FieldValidator();
        observedDischargeFV.setMinOccurs(1);
        observedDischargeFDGroup.setValidator(observedDischargeFV);

        // Has the same type as observedDischarge, so only the element name tells the two inputs
        // apart. Swapping the accessors would silently exchange observed and simulated values.
        XMLFieldDescriptorImpl simulatedInstantaneousDischargeFDGroup =
                new XMLFieldDescriptorImpl(
                        InputVariableComplexType.class, "_simulatedInstantaneousDischarge", "simulatedInstantaneousDischarge",
                        NodeType.Element);
        simulatedInstantaneousDischargeFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c) -> c.getSimulatedInstantaneousDischarge(),
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c, InputVariableComplexType val) -> c
                                .setSimulatedInstantaneousDischarge(val),
                        InputVariableComplexType::new));
        simulatedInstantaneousDischargeFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        simulatedInstantaneousDischargeFDGroup.setRequired(true);
        simulatedInstantaneousDischargeFDGroup.setMultivalued(false);
        addFieldDescriptor(simulatedInstantaneousDischargeFDGroup);

        // -- validation code for: _simulatedInstantaneousDischarge
        FieldValidator simulatedInstantaneousDischargeFV = new FieldValidator();
        simulatedInstantaneousDischargeFV.setMinOccurs(1);
        simulatedInstantaneousDischargeFDGroup.setValidator(simulatedInstantaneousDischargeFV);

        // The choice group has no element of its own and the placeholder name is not meant to
        // appear in XML. As a container, its chosen member is written directly inside this
        // element, between the inputs and the output.
        XMLFieldDescriptorImpl adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFDGroup =
                new XMLFieldDescriptorImpl(
                        AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice.class,
                        "_adjustQUsingObservedInstantaneousDischargeComplexTypeChoice",
                        "-error-if-this-is-used-", NodeType.Element);
        adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFDGroup
                .setHandler(new XmlFieldGetterSetterNewInstance(
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c) -> c
                                .getAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice(),
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c,
                         AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice val) -> c
                                .setAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice(
                                        val),
                        AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice::new));
        adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFDGroup.setContainer(true);
        // A new choice descriptor supplies the four alternatives and their validators for the
        // embedded group.
        adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFDGroup.setClassDescriptor(
                new AdjustQUsingObservedInstantaneousDischargeComplexTypeChoiceDescriptor());
        adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFDGroup.setRequired(true);
        adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFDGroup
                .setMultivalued(false);
        addFieldDescriptor(adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFDGroup);

        // -- validation code for:
        // _adjustQUsingObservedInstantaneousDischargeComplexTypeChoice
        FieldValidator adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFV =
                new FieldValidator();
        // The group object itself must be present, in addition to the checks its own descriptor
        // applies to its members.
        adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFV.setMinOccurs(1);
        adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFDGroup
                .setValidator(adjustQUsingObservedInstantaneousDischargeComplexTypeChoiceFV);

        // The only output element, created on demand like the inputs.
        XMLFieldDescriptorImpl adjustedForecastDischargeFDGroup =
                new XMLFieldDescriptorImpl(
                        OutputVariableComplexType.class, "_adjustedForecastDischarge",
                        "adjustedForecastDischarge", NodeType.Element);
        adjustedForecastDischargeFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c) -> c.getAdjustedForecastDischarge(),
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c, OutputVariableComplexType val) -> c
                                .setAdjustedForecastDischarge(val),
                        OutputVariableComplexType::new));
        adjustedForecastDischargeFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        adjustedForecastDischargeFDGroup.setRequired(true);
        adjustedForecastDischargeFDGroup.setMultivalued(false);
        addFieldDescriptor(adjustedForecastDischargeFDGroup);

        // -- validation code for: _adjustedForecastDischarge
        FieldValidator adjustedForecastDischargeFV = new FieldValidator();
        adjustedForecastDischargeFV.setMinOccurs(1);
        adjustedForecastDischargeFDGroup.setValidator(adjustedForecastDischargeFV);

        XMLFieldDescriptorImpl classNameFDGroup = new XMLFieldDescriptorImpl(
                String.class, "_className", "className",
                NodeType.Element);
        // Immutable: the String is set whole through setClassName, so this handler has no factory,
        // unlike the element fields.
        classNameFDGroup.setImmutable(true);
        classNameFDGroup.setHandler(
                new XmlFieldGetterSetter(
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c) -> c.getClassName(),
                        (AdjustQUsingObservedInstantaneousDischargeComplexType c, String val) -> c.setClassName(val)));
        classNameFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        classNameFDGroup.setMultivalued(false);
        // className has no required flag and no minOccurs, so it is optional. When it is present,
        // the string validator below applies.
        addFieldDescriptor(classNameFDGroup);

        // -- validation code for: _className
        FieldValidator classNameFV = new FieldValidator();
        {
            // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            // Whitespace is kept as written, so " a " has length 3 and passes, while an empty
            // element fails the minimum length of one.
            typeValidator.setWhiteSpace("preserve");
            classNameFV.setValidator(typeValidator);
        }
        classNameFDGroup.setValidator(classNameFV);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns the descriptor passed to setExtendsWithoutFlatten in the constructor.
     */
    @Override
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        // The local identity field is not assigned in this class, so the result is whatever the
        // base descriptor reports.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public Class getJavaClass() {
        // Objects of this class are the ones created and checked when this descriptor is used.
        return AdjustQUsingObservedInstantaneousDischargeComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // This descriptor validates an instance itself, by running each registered field
        // validator, including those of the container's own descriptor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
