/*
 * Tells Castor how to turn ErrorModelSetComplexType into XML elements and back. The constructor
 * registers one field descriptor per element, in the order the sequence compositor expects them.
 * Each descriptor gets a handler built from the bean's method references, plus a FieldValidator
 * stating how often the element may occur and, for primitives, which value type its text must
 * parse to. The choice field is a container whose child elements are described by
 * ErrorModelSetComplexTypeChoiceDescriptor. The getters at the end report the mapped class,
 * namespace and XML name, and getValidator hands back this descriptor so validation uses the same
 * field rules.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class ErrorModelSetComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned in this class, so getNameSpacePrefix returns null unless something else sets
     * it.
     */
    private String nsPrefix;
    /**
     * Namespace of the complex type itself; each element field below repeats the same URI through
     * setNameSpaceURI.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ErrorModelSetComplexType";
    /**
     * Returned by getIdentity; this constructor registers no identity field.
     */
    private XMLFieldDescriptor identity;

    public ErrorModelSetComplexTypeDescriptor() {
        super();

        // With a sequence compositor the elements must appear in a fixed order, so the order of
        // the addFieldDescriptor calls below is the element order. Moving a block changes which
        // documents are accepted.
        setCompositorAsSequence();

        // These three locals are reused by every field block; each block reassigns all of them
        // before registering its descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: inputVariable
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                VariableComplexType.class,
                "_inputVariableList",
                "inputVariable",
                NodeType.Element);

        // Multivalued list handler given three method references: the getter reads the list,
        // addInputVariable appends each parsed element, and VariableComplexType::new creates the
        // object to fill.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<ErrorModelSetComplexType, VariableComplexType>(ErrorModelSetComplexType::getInputVariable, 
                ErrorModelSetComplexType::addInputVariable,
                VariableComplexType::new);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below, so a document with no inputVariable element
        // fails validation.
        desc.setRequired(true);
        // Lets inputVariable repeat; each occurrence becomes one list entry.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: _errorModelSetComplexTypeChoice
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                ErrorModelSetComplexTypeChoice.class,
                "_errorModelSetComplexTypeChoice",
                "-error-if-this-is-used-",
                NodeType.Element);

        // Gets and sets the single choice object and creates one with
        // ErrorModelSetComplexTypeChoice::new when it is needed.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ErrorModelSetComplexType::getErrorModelSetComplexTypeChoice,
                ErrorModelSetComplexType::setErrorModelSetComplexTypeChoice,
                ErrorModelSetComplexTypeChoice::new);
        desc.setHandler(handler);

        // A container contributes no element of its own, which is why no namespace is set here.
        // Its children are read and written inline at this point in the sequence.
        desc.setContainer(true);
        // Supplies the field rules for the elements inside the choice, which are mapped onto the
        // choice object.
        desc.setClassDescriptor(new ErrorModelSetComplexTypeChoiceDescriptor());

        // The choice must be present exactly once: required, not multivalued, minOccurs 1.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: interpolationOptions
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                ErrorModelInterpolationComplexType.class,
                "_interpolationOptions",
                "interpolationOptions",
                NodeType.Element);

        // Optional nested element: it is not marked required, and its validator below sets no
        // minOccurs.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ErrorModelSetComplexType::getInterpolationOptions,
                ErrorModelSetComplexType::setInterpolationOptions,
                ErrorModelInterpolationComplexType::new);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Bare validator with no occurrence limits, so a missing interpolationOptions element is
        // accepted.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: maxObserved
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                float.class,
                "_maxObserved",
                "maxObserved",
                NodeType.Element);

        // A float field cannot be null, so this handler takes a has/delete pair besides get and
        // set. That pair records whether maxObserved was given, separately from its value, and
        // lets an absent element stay distinct from 0.0.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ErrorModelSetComplexType::getMaxObserved,
                ErrorModelSetComplexType::hasMaxObserved,
                ErrorModelSetComplexType::setMaxObserved,
                ErrorModelSetComplexType::deleteMaxObserved);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Checks that the text is a float; no range is configured on it here.
        final org.exolab.castor.xml.validators.FloatValidator typeValidator0 = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidator.setValidator(typeValidator0);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: minObserved
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                float.class,
                "_minObserved",
                "minObserved",
                NodeType.Element);

        // Same optional-primitive pattern as maxObserved, with its own has and delete methods for
        // minObserved.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ErrorModelSetComplexType::getMinObserved,
                ErrorModelSetComplexType::hasMinObserved,
                ErrorModelSetComplexType::setMinObserved,
                ErrorModelSetComplexType::deleteMinObserved);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        final org.exolab.castor.xml.validators.FloatValidator typeValidator1 = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidator.setValidator(typeValidator1);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: maxResult
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                float.class,
                "_maxResult",
                "maxResult",
                NodeType.Element);

        // Optional float; the has method decides whether maxResult is written when marshalling.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ErrorModelSetComplexType::getMaxResult,
                ErrorModelSetComplexType::hasMaxResult,
                ErrorModelSetComplexType::setMaxResult,
                ErrorModelSetComplexType::deleteMaxResult);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        final org.exolab.castor.xml.validators.FloatValidator typeValidator2 = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidator.setValidator(typeValidator2);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: minResult
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                float.class,
                "_minResult",
                "minResult",
                NodeType.Element);

        // Optional float, handled like the other three float bounds.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ErrorModelSetComplexType::getMinResult,
                ErrorModelSetComplexType::hasMinResult,
                ErrorModelSetComplexType::setMinResult,
                ErrorModelSetComplexType::deleteMinResult);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        final org.exolab.castor.xml.validators.FloatValidator typeValidator3 = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidator.setValidator(typeValidator3);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: ignoreDoubtful
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                boolean.class,
                "_ignoreDoubtful",
                "ignoreDoubtful",
                NodeType.Element);

        // Boolean fields use the same has/delete handler, so an omitted element differs from an
        // explicit false.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ErrorModelSetComplexType::getIgnoreDoubtful,
                ErrorModelSetComplexType::hasIgnoreDoubtful,
                ErrorModelSetComplexType::setIgnoreDoubtful,
                ErrorModelSetComplexType::deleteIgnoreDoubtful);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Checks that the element text is a boolean value.
        final org.exolab.castor.xml.validators.BooleanValidator typeValidator4 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator4);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: ignoreTrailingMissingsInSimulatedTimeSeries
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                boolean.class,
                "_ignoreTrailingMissingsInSimulatedTimeSeries",
                "ignoreTrailingMissingsInSimulatedTimeSeries",
                NodeType.Element);

        // Another optional boolean following the ignoreDoubtful pattern.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ErrorModelSetComplexType::getIgnoreTrailingMissingsInSimulatedTimeSeries,
                ErrorModelSetComplexType::hasIgnoreTrailingMissingsInSimulatedTimeSeries,
                ErrorModelSetComplexType::setIgnoreTrailingMissingsInSimulatedTimeSeries,
                ErrorModelSetComplexType::deleteIgnoreTrailingMissingsInSimulatedTimeSeries);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        final org.exolab.castor.xml.validators.BooleanValidator typeValidator5 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator5);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: loopOverMultipleTimeSeries
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                boolean.class,
                "_loopOverMultipleTimeSeries",
                "loopOverMultipleTimeSeries",
                NodeType.Element);

        // Optional boolean, last of the three flags in the sequence.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ErrorModelSetComplexType::getLoopOverMultipleTimeSeries,
                ErrorModelSetComplexType::hasLoopOverMultipleTimeSeries,
                ErrorModelSetComplexType::setLoopOverMultipleTimeSeries,
                ErrorModelSetComplexType::deleteLoopOverMultipleTimeSeries);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        final org.exolab.castor.xml.validators.BooleanValidator typeValidator6 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator6);

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: logLevelNoObservedValues
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                ErrorModelLogLevelEnumStringType.class,
                "_logLevelNoObservedValues",
                "logLevelNoObservedValues",
                NodeType.Element);

        // Plain getter/setter pair for the enum property; it is used only as the delegate wrapped
        // by the enum handler below.
        final org.exolab.castor.xml.XmlFieldGetterSetter fieldGetterSetter0 = new org.exolab.castor.xml.XmlFieldGetterSetter(
                ErrorModelSetComplexType::getLogLevelNoObservedValues,
                ErrorModelSetComplexType::setLogLevelNoObservedValues);
        // Wraps the getter/setter with the enum type, so the element text is converted to and from
        // ErrorModelLogLevelEnumStringType values rather than stored as a raw string.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(ErrorModelLogLevelEnumStringType.class,
                fieldGetterSetter0);
        desc.setHandler(handler);

        // The enum value is treated as immutable, so a new value replaces the old one as a whole.
        desc.setImmutable(true);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // No minOccurs or type validator, so logLevelNoObservedValues may be omitted.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        desc.setValidator(fieldValidator);

        // - - - - - - - - - - - - - - - - -
        // - Class/Field Definition: outputVariable
        // - - - - - - - - - - - - - - - - -
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                VariableComplexType.class,
                "_outputVariable",
                "outputVariable",
                NodeType.Element);

        // Single VariableComplexType, unlike the inputVariable list, created through
        // VariableComplexType::new when needed.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ErrorModelSetComplexType::getOutputVariable,
                ErrorModelSetComplexType::setOutputVariable,
                VariableComplexType::new);
        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Last element of the sequence, and required exactly once through minOccurs 1.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);

        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null, so no parent class descriptor contributes fields; only the fields registered
     * above are mapped.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The bean class this descriptor maps; its instances are what the handlers read from and write
     * to.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ErrorModelSetComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns this descriptor, so validating an ErrorModelSetComplexType checks the occurrence and
     * type rules set in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * Local name of the complex type, used together with nsURI.
     */
    public String getXMLName() {
        return xmlName;
    }

}
