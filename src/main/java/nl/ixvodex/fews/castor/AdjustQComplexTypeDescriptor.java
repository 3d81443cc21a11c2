/*
 * Describes to Castor how AdjustQComplexType maps to XML in the fews namespace. The constructor
 * registers one field descriptor per element, in the order the sequence compositor needs: three
 * input variables, the coefficient-set choice, the adjusted output, and an optional className.
 * Each handler pairs a getter lambda with a setter lambda. Nested types also get a constructor
 * reference, which Castor uses to create the child object while unmarshalling. The getters report
 * the class, XML name and namespace used for marshalling. The descriptor returns itself as the
 * validator, so the FieldValidator attached to each field is what gets checked.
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
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Castor descriptor for AdjustQComplexType (adjustQ: observed instantaneous and mean daily discharge adjust the
 * simulated discharge). Its own elements follow those of the coefficient-set base type.
 */
public class AdjustQComplexTypeDescriptor extends FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    /**
     * This class never assigns nsPrefix, so getNameSpacePrefix always returns null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * identity is never assigned here, so getIdentity always falls back to the base descriptor's
     * identity.
     */
    private XMLFieldDescriptor identity;

    public AdjustQComplexTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AdjustQComplexType";
        // With a sequence compositor, elements must appear in the order of the addFieldDescriptor
        // calls below. Reordering these blocks changes the element order that is accepted and
        // written.
        this.setCompositorAsSequence();

        XMLFieldDescriptorImpl observedInstantaneousDischargeFD = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_observedInstantaneousDischarge", "observedInstantaneousDischarge", NodeType.Element);
        // The third argument is a factory. When an observedInstantaneousDischarge element is read,
        // Castor calls InputVariableComplexType::new for a fresh object, then hands it to the
        // setter lambda.
        observedInstantaneousDischargeFD.setHandler(new XmlFieldGetterSetterNewInstance(
                (AdjustQComplexType c) -> c.getObservedInstantaneousDischarge(),
                (AdjustQComplexType c, InputVariableComplexType val) -> c.setObservedInstantaneousDischarge(val),
                InputVariableComplexType::new));
        observedInstantaneousDischargeFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        observedInstantaneousDischargeFD.setRequired(true);
        observedInstantaneousDischargeFD.setMultivalued(false);
        addFieldDescriptor(observedInstantaneousDischargeFD);
        FieldValidator observedInstantaneousDischargeFV = new FieldValidator();
        // minOccurs 1 together with setRequired(true) means a document with zero
        // observedInstantaneousDischarge elements fails validation, because the field stays null.
        // The two blocks below follow the same rule.
        observedInstantaneousDischargeFV.setMinOccurs(1);
        observedInstantaneousDischargeFD.setValidator(observedInstantaneousDischargeFV);

        XMLFieldDescriptorImpl observedMeanDailyDischargeFD = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_observedMeanDailyDischarge", "observedMeanDailyDischarge", NodeType.Element);
        observedMeanDailyDischargeFD.setHandler(new XmlFieldGetterSetterNewInstance(
                (AdjustQComplexType c) -> c.getObservedMeanDailyDischarge(),
                (AdjustQComplexType c, InputVariableComplexType val) -> c.setObservedMeanDailyDischarge(val),
                InputVariableComplexType::new));
        observedMeanDailyDischargeFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        observedMeanDailyDischargeFD.setRequired(true);
        observedMeanDailyDischargeFD.setMultivalued(false);
        addFieldDescriptor(observedMeanDailyDischargeFD);
        FieldValidator observedMeanDailyDischargeFV = new FieldValidator();
        observedMeanDailyDischargeFV.setMinOccurs(1);
        observedMeanDailyDischargeFD.setValidator(observedMeanDailyDischargeFV);

        XMLFieldDescriptorImpl simulatedDischargeFD = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_simulatedDischarge", "simulatedDischarge", NodeType.Element);
        simulatedDischargeFD.setHandler(new XmlFieldGetterSetterNewInstance(
                (AdjustQComplexType c) -> c.getSimulatedDischarge(),
                (AdjustQComplexType c, InputVariableComplexType val) -> c.setSimulatedDischarge(val),
                InputVariableComplexType::new));
        simulatedDischargeFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        simulatedDischargeFD.setRequired(true);
        simulatedDischargeFD.setMultivalued(false);
        addFieldDescriptor(simulatedDischargeFD);
        FieldValidator simulatedDischargeFV = new FieldValidator();
        simulatedDischargeFV.setMinOccurs(1);
        simulatedDischargeFD.setValidator(simulatedDischargeFV);

        // The coefficient sets (or the module parameter file) stand directly inside adjustQ.
        XMLFieldDescriptorImpl choiceFD = new XMLFieldDescriptorImpl(
                AdjustQComplexTypeChoice.class, "_adjustQComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        choiceFD.setHandler(new XmlFieldGetterSetterNewInstance(
                (AdjustQComplexType c) -> c.getAdjustQComplexTypeChoice(),
                (AdjustQComplexType c, AdjustQComplexTypeChoice val) -> c.setAdjustQComplexTypeChoice(val),
                AdjustQComplexTypeChoice::new));
        // As a container, the choice has no wrapping element of its own, so the name given above
        // is never read or written.
        choiceFD.setContainer(true);
        // The nested descriptor decides which child elements belong to the choice and how each one
        // is mapped onto AdjustQComplexTypeChoice.
        choiceFD.setClassDescriptor(new AdjustQComplexTypeChoiceDescriptor());
        choiceFD.setRequired(true);
        choiceFD.setMultivalued(false);
        addFieldDescriptor(choiceFD);
        FieldValidator choiceFV = new FieldValidator();
        // The choice object must be present. Which alternative fills it is settled by
        // AdjustQComplexTypeChoiceDescriptor, not here.
        choiceFV.setMinOccurs(1);
        choiceFD.setValidator(choiceFV);

        XMLFieldDescriptorImpl adjustedSimulatedDischargeFD = new XMLFieldDescriptorImpl(
                OutputVariableComplexType.class, "_adjustedSimulatedDischarge", "adjustedSimulatedDischarge", NodeType.Element);
        // This mirrors the input fields, but the factory creates an OutputVariableComplexType for
        // the adjusted result.
        adjustedSimulatedDischargeFD.setHandler(new XmlFieldGetterSetterNewInstance(
                (AdjustQComplexType c) -> c.getAdjustedSimulatedDischarge(),
                (AdjustQComplexType c, OutputVariableComplexType val) -> c.setAdjustedSimulatedDischarge(val),
                OutputVariableComplexType::new));
        adjustedSimulatedDischargeFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        adjustedSimulatedDischargeFD.setRequired(true);
        adjustedSimulatedDischargeFD.setMultivalued(false);
        addFieldDescriptor(adjustedSimulatedDischargeFD);
        FieldValidator adjustedSimulatedDischargeFV = new FieldValidator();
        adjustedSimulatedDischargeFV.setMinOccurs(1);
        adjustedSimulatedDischargeFD.setValidator(adjustedSimulatedDischargeFV);

        XMLFieldDescriptorImpl classNameFD = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        // String is immutable, so Castor sets the whole value through the setter instead of
        // creating and filling an instance. That is why this handler has no factory.
        classNameFD.setImmutable(true);
        classNameFD.setHandler(new XmlFieldGetterSetter(
                (AdjustQComplexType c) -> c.getClassName(),
                (AdjustQComplexType c, String val) -> c.setClassName(val)));
        classNameFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        classNameFD.setMultivalued(false);
        // className is never marked required and its validator sets no minOccurs, so the element
        // may be left out entirely.
        addFieldDescriptor(classNameFD);
        FieldValidator classNameFV = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            // Once present, className must contain at least one character. For example, "" has
            // length 0 and fails, while " " has length 1 and passes.
            typeValidator.setMinLength(1);
            // With whitespace preserved, leading and trailing spaces are kept and count toward the
            // length, so " a " is stored as three characters.
            typeValidator.setWhiteSpace("preserve");
            classNameFV.setValidator(typeValidator);
        }
        classNameFD.setValidator(classNameFV);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        // This always takes the super branch, because identity is never set in this class.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public Class getJavaClass() {
        // Castor uses this class to instantiate and populate objects described by the fields
        // above.
        return AdjustQComplexType.class;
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
        // The descriptor acts as its own TypeValidator, so validating an AdjustQComplexType runs
        // each field's FieldValidator registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
