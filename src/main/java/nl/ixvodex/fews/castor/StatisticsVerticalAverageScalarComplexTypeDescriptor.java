/*
 * Tells Castor how StatisticsVerticalAverageScalarComplexType maps to XML, with one field
 * descriptor per property, each carrying an access handler and a validator. The constructor builds
 * the descriptors in element order under a sequence compositor. That order is the order in which
 * the child elements are written and expected. Fields of the base function type come from a
 * separate parent descriptor rather than being copied in. Required elements get a minimum
 * occurrence of one, and string fields get a StringValidator that keeps whitespace as given.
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

public class StatisticsVerticalAverageScalarComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    public StatisticsVerticalAverageScalarComplexTypeDescriptor() {
        super();
        // Links the base type's descriptor as parent without flattening, so its fields stay in
        // that descriptor and are not merged into this one's field list.
        this.setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "StatisticsVerticalAverageScalarComplexType";

        // Under a sequence, child elements follow the order of the addFieldDescriptor calls below,
        // so moving a block changes the expected element order.
        setCompositorAsSequence();

        // Both locals are reused for every field. setValidator runs after addFieldDescriptor,
        // which works because desc still points at the registered object until the next field
        // reassigns it.
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;

        // The input element is required; the handler's third argument creates an empty
        // InputVariableComplexType for Castor to fill when the element is read.
        desc = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_input", "input", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageScalarComplexType::getInput,
                StatisticsVerticalAverageScalarComplexType::setInput, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // Together with setRequired above, a minimum of one makes a missing input element a
        // validation error.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // waterLevelReference is not marked required and its validator sets no minimum, so the
        // element may be left out and the field then stays null.
        desc = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_waterLevelReference", "waterLevelReference", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageScalarComplexType::getWaterLevelReference,
                StatisticsVerticalAverageScalarComplexType::setWaterLevelReference, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_startDepth", "startDepth", NodeType.Element);
        // Immutable means Castor assigns a new String value rather than changing an existing one.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StatisticsVerticalAverageScalarComplexType::getStartDepth,
                StatisticsVerticalAverageScalarComplexType::setStartDepth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        {
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator2 = new StringValidator();
            // Preserve keeps leading, trailing and inner whitespace of the depth text unchanged;
            // the depth is held as text, and no numeric check is made here.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        desc.setValidator(fieldValidator);
        // endDepth follows the same rules as startDepth: required, at least one occurrence,
        // whitespace kept.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_endDepth", "endDepth", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StatisticsVerticalAverageScalarComplexType::getEndDepth,
                StatisticsVerticalAverageScalarComplexType::setEndDepth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        {
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator2 = new StringValidator();
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        desc.setValidator(fieldValidator);
        // Because the type is a primitive boolean, the handler also gets the has and delete
        // methods; with them it can tell whether the element was given, which a primitive alone
        // cannot show.
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_startAndEndDepthIndependentOfWaterLevel", "startAndEndDepthIndependentOfWaterLevel", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(StatisticsVerticalAverageScalarComplexType::getStartAndEndDepthIndependentOfWaterLevel,
                StatisticsVerticalAverageScalarComplexType::hasStartAndEndDepthIndependentOfWaterLevel,
                StatisticsVerticalAverageScalarComplexType::setStartAndEndDepthIndependentOfWaterLevel,
                StatisticsVerticalAverageScalarComplexType::deleteStartAndEndDepthIndependentOfWaterLevel));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        {
            // A BooleanValidator with no settings only checks the value as a boolean, and no
            // minimum is set, so the element is optional.
            BooleanValidator typeValidator2 = new BooleanValidator();
            fieldValidator.setValidator(typeValidator2);
        }
        desc.setValidator(fieldValidator);
        // outputVariable is required like input, and a factory builds it when it is read.
        desc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageScalarComplexType::getOutputVariable,
                StatisticsVerticalAverageScalarComplexType::setOutputVariable, OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // className is not marked required, so a document without it keeps the default name set by
        // the bean's constructor.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StatisticsVerticalAverageScalarComplexType::getClassName,
                StatisticsVerticalAverageScalarComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator2 = new StringValidator();
            // With a minimum length of 1, a className element whose text has length 0 fails
            // validation.
            typeValidator2.setMinLength(1);
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        // A null return gives no access mode for this class.
        return null;
    }

    public ClassDescriptor getExtends() {
        // Returns the parent descriptor linked in the constructor.
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        // Falls back to the parent descriptor's identity when this descriptor has none of its own.
        return identity == null ? super.getIdentity() : identity;
    }

    public Class getJavaClass() {
        // Binds this descriptor to the bean class it describes.
        return nl.ixvodex.fews.castor.StatisticsVerticalAverageScalarComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor is its own validator, so the compositor and field rules built above are
        // what validate checks.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
