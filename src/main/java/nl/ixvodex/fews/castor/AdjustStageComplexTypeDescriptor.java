/*
 * Maps the stage adjustment type to and from its XML element in the fews namespace. The descriptor
 * inherits from the coefficient-set function base descriptor and links a fresh base instance as
 * parent without copying its fields. It then registers its own fields in sequence order. Ten
 * input-variable elements come first: the forecast stage, four segment balances, four range starts
 * and one range end. The adjusted stage output and an optional className follow. Every input and
 * the output is required with minOccurs 1 and created through a constructor reference while
 * unmarshalling, and the getters fall back to the base for identity and parent.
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

public class AdjustStageComplexTypeDescriptor extends FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    /**
     * These private fields shadow any of the same name in the base descriptor. The getters at the
     * end return these values, not the base's.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Stays null in this class, which makes getIdentity fall back to the base descriptor.
     */
    private XMLFieldDescriptor identity;

    public AdjustStageComplexTypeDescriptor() {
        super();
        // The parent is recorded without flattening, so its field descriptors are not copied into
        // this one. getExtends hands the parent back through super.
        setExtendsWithoutFlatten( new FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        // Read by getNameSpaceURI. Each child element also sets the same namespace on its own
        // field descriptor.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AdjustStageComplexType";
        // Sequence order: the descriptors below fix the order of the child elements. A new field
        // must have its addFieldDescriptor call placed at the position its element takes.
        this.setCompositorAsSequence();

        // forecastStage is the first element of this type's own sequence.
        XMLFieldDescriptorImpl forecastStageFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_forecastStage", "forecastStage",
                NodeType.Element);
        // The factory creates an empty InputVariableComplexType for the unmarshaller to fill, and
        // the setter then attaches it to the AdjustStageComplexType.
        forecastStageFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getForecastStage(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setForecastStage(val),
                        InputVariableComplexType::new));
        // Without the fews namespace on the field, a namespace-qualified forecastStage element
        // would not match this descriptor.
        forecastStageFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, and below given minOccurs 1, so a document without forecastStage fails
        // validation.
        forecastStageFDGroup.setRequired(true);
        forecastStageFDGroup.setMultivalued(false);
        addFieldDescriptor(forecastStageFDGroup);

        // -- validation code for: _forecastStage
        FieldValidator forecastStageFV = new FieldValidator();
        forecastStageFV.setMinOccurs(1);
        forecastStageFDGroup.setValidator(forecastStageFV);

        // The four segment balances share one type and differ only by element name and accessor. A
        // getter or setter paired with the wrong element name would silently swap two balances.
        XMLFieldDescriptorImpl averageBalanceFirstSegmentFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_averageBalanceFirstSegment", "averageBalanceFirstSegment",
                NodeType.Element);
        averageBalanceFirstSegmentFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getAverageBalanceFirstSegment(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setAverageBalanceFirstSegment(val),
                        InputVariableComplexType::new));
        averageBalanceFirstSegmentFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        averageBalanceFirstSegmentFDGroup.setRequired(true);
        averageBalanceFirstSegmentFDGroup.setMultivalued(false);
        // Registering the field after forecastStage places averageBalanceFirstSegment second in
        // the sequence.
        addFieldDescriptor(averageBalanceFirstSegmentFDGroup);

        // -- validation code for: _averageBalanceFirstSegment
        FieldValidator averageBalanceFirstSegmentFV = new FieldValidator();
        averageBalanceFirstSegmentFV.setMinOccurs(1);
        averageBalanceFirstSegmentFDGroup.setValidator(averageBalanceFirstSegmentFV);

        // The second balance uses the same handler shape as the first, bound to its own getter and
        // setter.
        XMLFieldDescriptorImpl averageBalanceSecondSegmentFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_averageBalanceSecondSegment", "averageBalanceSecondSegment",
                NodeType.Element);
        averageBalanceSecondSegmentFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getAverageBalanceSecondSegment(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setAverageBalanceSecondSegment(val),
                        InputVariableComplexType::new));
        averageBalanceSecondSegmentFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        averageBalanceSecondSegmentFDGroup.setRequired(true);
        averageBalanceSecondSegmentFDGroup.setMultivalued(false);
        addFieldDescriptor(averageBalanceSecondSegmentFDGroup);

        // -- validation code for: _averageBalanceSecondSegment
        FieldValidator averageBalanceSecondSegmentFV = new FieldValidator();
        averageBalanceSecondSegmentFV.setMinOccurs(1);
        averageBalanceSecondSegmentFDGroup.setValidator(averageBalanceSecondSegmentFV);

        // The third balance has its own FieldValidator instance, so its occurrence check is
        // independent of the other balances.
        XMLFieldDescriptorImpl averageBalanceThirdSegmentFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_averageBalanceThirdSegment", "averageBalanceThirdSegment",
                NodeType.Element);
        averageBalanceThirdSegmentFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c
                                .getAverageBalanceThirdSegment(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setAverageBalanceThirdSegment(val),
                        InputVariableComplexType::new));
        averageBalanceThirdSegmentFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        averageBalanceThirdSegmentFDGroup.setRequired(true);
        averageBalanceThirdSegmentFDGroup.setMultivalued(false);
        addFieldDescriptor(averageBalanceThirdSegmentFDGroup);

        // -- validation code for: _averageBalanceThirdSegment
        FieldValidator averageBalanceThirdSegmentFV = new FieldValidator();
        averageBalanceThirdSegmentFV.setMinOccurs(1);
        averageBalanceThirdSegmentFDGroup.setValidator(averageBalanceThirdSegmentFV);

        // The fourth and last balance closes the balance block before the range starts.
        XMLFieldDescriptorImpl averageBalanceFourthSegmentFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_averageBalanceFourthSegment", "averageBalanceFourthSegment",
                NodeType.Element);
        averageBalanceFourthSegmentFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c
                                .getAverageBalanceFourthSegment(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setAverageBalanceFourthSegment(val),
                        InputVariableComplexType::new));
        averageBalanceFourthSegmentFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        averageBalanceFourthSegmentFDGroup.setRequired(true);
        averageBalanceFourthSegmentFDGroup.setMultivalued(false);
        addFieldDescriptor(averageBalanceFourthSegmentFDGroup);

        // -- validation code for: _averageBalanceFourthSegment
        FieldValidator averageBalanceFourthSegmentFV = new FieldValidator();
        averageBalanceFourthSegmentFV.setMinOccurs(1);
        averageBalanceFourthSegmentFDGroup.setValidator(averageBalanceFourthSegmentFV);

        // The range starts follow the balances. They are again four InputVariableComplexType
        // fields that are matched only by element name.
        XMLFieldDescriptorImpl startFirstStageRangeFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_startFirstStageRange", "startFirstStageRange",
                NodeType.Element);
        startFirstStageRangeFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getStartFirstStageRange(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setStartFirstStageRange(val),
                        InputVariableComplexType::new));
        startFirstStageRangeFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        startFirstStageRangeFDGroup.setRequired(true);
        startFirstStageRangeFDGroup.setMultivalued(false);
        addFieldDescriptor(startFirstStageRangeFDGroup);

        // -- validation code for: _startFirstStageRange
        FieldValidator startFirstStageRangeFV = new FieldValidator();
        startFirstStageRangeFV.setMinOccurs(1);
        startFirstStageRangeFDGroup.setValidator(startFirstStageRangeFV);

        // The second range start, registered directly after the first so the two keep their order
        // in the sequence.
        XMLFieldDescriptorImpl startSecondStageRangeFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_startSecondStageRange", "startSecondStageRange",
                NodeType.Element);
        startSecondStageRangeFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getStartSecondStageRange(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setStartSecondStageRange(val),
                        InputVariableComplexType::new));
        startSecondStageRangeFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        startSecondStageRangeFDGroup.setRequired(true);
        startSecondStageRangeFDGroup.setMultivalued(false);
        addFieldDescriptor(startSecondStageRangeFDGroup);

        // -- validation code for: _startSecondStageRange
        FieldValidator startSecondStageRangeFV = new FieldValidator();
        startSecondStageRangeFV.setMinOccurs(1);
        startSecondStageRangeFDGroup.setValidator(startSecondStageRangeFV);

        // The third range start, which like every input here is created through the constructor
        // reference.
        XMLFieldDescriptorImpl startThirdStageRangeFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_startThirdStageRange", "startThirdStageRange",
                NodeType.Element);
        startThirdStageRangeFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getStartThirdStageRange(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setStartThirdStageRange(val),
                        InputVariableComplexType::new));
        startThirdStageRangeFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        startThirdStageRangeFDGroup.setRequired(true);
        startThirdStageRangeFDGroup.setMultivalued(false);
        addFieldDescriptor(startThirdStageRangeFDGroup);

        // -- validation code for: _startThirdStageRange
        FieldValidator startThirdStageRangeFV = new FieldValidator();
        startThirdStageRangeFV.setMinOccurs(1);
        startThirdStageRangeFDGroup.setValidator(startThirdStageRangeFV);

        // The fourth range start comes directly before the only range end element.
        XMLFieldDescriptorImpl startFourthStageRangeFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_startFourthStageRange", "startFourthStageRange",
                NodeType.Element);
        startFourthStageRangeFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getStartFourthStageRange(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setStartFourthStageRange(val),
                        InputVariableComplexType::new));
        startFourthStageRangeFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        startFourthStageRangeFDGroup.setRequired(true);
        startFourthStageRangeFDGroup.setMultivalued(false);
        addFieldDescriptor(startFourthStageRangeFDGroup);

        // -- validation code for: _startFourthStageRange
        FieldValidator startFourthStageRangeFV = new FieldValidator();
        startFourthStageRangeFV.setMinOccurs(1);
        startFourthStageRangeFDGroup.setValidator(startFourthStageRangeFV);

        // Only the fourth range has an end element in this descriptor. The other ranges have start
        // elements only.
        XMLFieldDescriptorImpl endFourthStageRangeFDGroup = new XMLFieldDescriptorImpl(
                InputVariableComplexType.class, "_endFourthStageRange", "endFourthStageRange",
                NodeType.Element);
        endFourthStageRangeFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getEndFourthStageRange(),
                        (AdjustStageComplexType c, InputVariableComplexType val) -> c
                                .setEndFourthStageRange(val),
                        InputVariableComplexType::new));
        endFourthStageRangeFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        endFourthStageRangeFDGroup.setRequired(true);
        endFourthStageRangeFDGroup.setMultivalued(false);
        addFieldDescriptor(endFourthStageRangeFDGroup);

        // -- validation code for: _endFourthStageRange
        FieldValidator endFourthStageRangeFV = new FieldValidator();
        endFourthStageRangeFV.setMinOccurs(1);
        endFourthStageRangeFDGroup.setValidator(endFourthStageRangeFV);

        // The single output, of OutputVariableComplexType, comes after all ten inputs in the
        // sequence.
        XMLFieldDescriptorImpl adjustedForecastStageFDGroup = new XMLFieldDescriptorImpl(
                OutputVariableComplexType.class, "_adjustedForecastStage", "adjustedForecastStage",
                NodeType.Element);
        // The factory builds the OutputVariableComplexType that unmarshalling fills, just as the
        // inputs build InputVariableComplexType.
        adjustedForecastStageFDGroup.setHandler(
                new XmlFieldGetterSetterNewInstance(
                        (AdjustStageComplexType c) -> c.getAdjustedForecastStage(),
                        (AdjustStageComplexType c, OutputVariableComplexType val) -> c
                                .setAdjustedForecastStage(val),
                        OutputVariableComplexType::new));
        adjustedForecastStageFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        adjustedForecastStageFDGroup.setRequired(true);
        adjustedForecastStageFDGroup.setMultivalued(false);
        addFieldDescriptor(adjustedForecastStageFDGroup);

        // -- validation code for: _adjustedForecastStage
        FieldValidator adjustedForecastStageFV = new FieldValidator();
        // The minOccurs of 1 pairs with the required flag above, so a missing
        // adjustedForecastStage is reported by validation.
        adjustedForecastStageFV.setMinOccurs(1);
        adjustedForecastStageFDGroup.setValidator(adjustedForecastStageFV);

        // className is the only optional field of this type, because it is neither marked required
        // nor given a minOccurs.
        XMLFieldDescriptorImpl classNameFDGroup = new XMLFieldDescriptorImpl(
                String.class, "_className", "className",
                NodeType.Element);
        // Immutable: the String is set whole through setClassName, so this handler has no factory,
        // unlike the element fields.
        classNameFDGroup.setImmutable(true);
        classNameFDGroup.setHandler(
                new XmlFieldGetterSetter(
                        (AdjustStageComplexType c) -> c.getClassName(),
                        (AdjustStageComplexType c, String val) -> c.setClassName(val)));
        classNameFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        classNameFDGroup.setMultivalued(false);
        addFieldDescriptor(classNameFDGroup);

        // -- validation code for: _className
        FieldValidator classNameFV = new FieldValidator();
        {
            // -- local scope
            StringValidator typeValidator = new StringValidator();
            // An empty className fails the minimum length of one. With whitespace preserved, " x "
            // has length 3 and passes, since its spaces are kept.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            classNameFV.setValidator(typeValidator);
        }
        classNameFDGroup.setValidator(classNameFV);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Returns the base descriptor passed to setExtendsWithoutFlatten in the constructor.
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        // Because the local identity stays null, this always resolves to the base descriptor's
        // identity.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public Class getJavaClass() {
        // Objects of AdjustStageComplexType are the ones created and checked when this descriptor
        // is used.
        return AdjustStageComplexType.class;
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
        // This descriptor validates an instance itself, by running each field validator registered
        // in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        // Returns the element name set in the constructor rather than any name held by the base
        // descriptor.
        return xmlName;
    }
}
