/*
 * Tells Castor how a LeadTimeAccuracyComplexType object maps to and from XML. The constructor
 * first registers the attributes: an enumerated indicator type and seven variable identifiers, two
 * of them required. It then registers three element fields in sequence: a list of additional
 * criteria, optional class breaks, and a required choice between lead times and lead time periods.
 * Each descriptor gets a handler built from the bean's method references and a FieldValidator
 * holding the schema facets. getValidator returns the descriptor itself, so these checks run when
 * an instance is validated. The choice field is a container that delegates to
 * LeadTimeAccuracyComplexTypeChoiceDescriptor, so its chosen element is written inline.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class LeadTimeAccuracyComplexTypeDescriptor extends XMLClassDescriptorImpl
{
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "LeadTimeAccuracyComplexType";
    private XMLFieldDescriptor identity;

    public LeadTimeAccuracyComplexTypeDescriptor()
    {
        // Sequence compositor: additionalCriteria, classBreaks and the lead time choice are
        // written in the order their descriptors are added below. The attributes are not affected
        // by this order.
        setCompositorAsSequence();

        Class<LeadTimeAccuracyComplexType> clazz = null;
        FieldHandler fieldHandler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl fieldDescriptor = null;

        // -- _indicatorType
        fieldDescriptor = new XMLFieldDescriptorImpl(LeadTimeAccuracyEnumStringType.class,
                "_indicatorType",
                "indicatorType",
                NodeType.Attribute);
        // The plain getter/setter handler is not set directly; it is wrapped by the enum handler
        // on the next line.
        XmlFieldGetterSetter setter = new XmlFieldGetterSetter(LeadTimeAccuracyComplexType::getIndicatorType, LeadTimeAccuracyComplexType::setIndicatorType);
        // EnumFieldHandler converts between the attribute text and LeadTimeAccuracyEnumStringType
        // and leaves the actual get and set to the wrapped handler, so the XML carries the
        // enumeration's string form.
        fieldHandler = new EnumFieldHandler(LeadTimeAccuracyEnumStringType.class, setter);
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setRequired(true);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _indicatorType
        fieldValidator = new FieldValidator();
        // Only presence is checked here: minOccurs 1 makes a null indicator type fail validation,
        // and no type validator is attached.
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
        // -- _calculatedVariableId
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_calculatedVariableId",
                "calculatedVariableId",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LeadTimeAccuracyComplexType::getCalculatedVariableId, LeadTimeAccuracyComplexType::setCalculatedVariableId);
        fieldDescriptor.setHandler(fieldHandler);
        // Required with minOccurs 1, so an instance without a calculated variable id fails
        // validation.
        fieldDescriptor.setRequired(true);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _calculatedVariableId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { // -- rule for "_calculatedVariableId"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // Each variable id uses the same bounds of 1 to 64 characters with whitespace
            // preserved. An empty id or a 65-character id fails, and leading or trailing spaces
            // count toward the length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _observedVariableId
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_observedVariableId",
                "observedVariableId",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LeadTimeAccuracyComplexType::getObservedVariableId, LeadTimeAccuracyComplexType::setObservedVariableId);
        fieldDescriptor.setHandler(fieldHandler);
        // The observed variable id is the second required id; the five ids that follow are
        // optional attributes.
        fieldDescriptor.setRequired(true);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _observedVariableId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { // -- rule for "_observedVariableId"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _outputVariableId
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_outputVariableId",
                "outputVariableId",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LeadTimeAccuracyComplexType::getOutputVariableId, LeadTimeAccuracyComplexType::setOutputVariableId);
        fieldDescriptor.setHandler(fieldHandler);
        // setRequired is not called, so this attribute may be absent; when present it must meet
        // the same 1 to 64 character bounds.
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _outputVariableId
        fieldValidator = new FieldValidator();
        { // -- rule for "_outputVariableId"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // The facets are repeated in each id's own block and no validator is shared, so
            // changing the limit for one id means editing that block alone.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _sampleOutputVariableId
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_sampleOutputVariableId",
                "sampleOutputVariableId",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LeadTimeAccuracyComplexType::getSampleOutputVariableId, LeadTimeAccuracyComplexType::setSampleOutputVariableId);
        fieldDescriptor.setHandler(fieldHandler);
        // Optional, like outputVariableId; a present value is checked against the same length
        // bounds.
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _sampleOutputVariableId
        fieldValidator = new FieldValidator();
        { // -- rule for "_sampleOutputVariableId"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _intermediateValuesVariableId
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_intermediateValuesVariableId",
                "intermediateValuesVariableId",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LeadTimeAccuracyComplexType::getIntermediateValuesVariableId, LeadTimeAccuracyComplexType::setIntermediateValuesVariableId);
        fieldDescriptor.setHandler(fieldHandler);
        // Optional attribute with the same 1 to 64 character rule.
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _intermediateValuesVariableId
        fieldValidator = new FieldValidator();
        { // -- rule for "_intermediateValuesVariableId"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _analysedCalculatedVariableId
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_analysedCalculatedVariableId",
                "analysedCalculatedVariableId",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LeadTimeAccuracyComplexType::getAnalysedCalculatedVariableId, LeadTimeAccuracyComplexType::setAnalysedCalculatedVariableId);
        fieldDescriptor.setHandler(fieldHandler);
        // Optional attribute with the same 1 to 64 character rule.
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _analysedCalculatedVariableId
        fieldValidator = new FieldValidator();
        { // -- rule for "_analysedCalculatedVariableId"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _analysedObservedVariableId
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_analysedObservedVariableId",
                "analysedObservedVariableId",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LeadTimeAccuracyComplexType::getAnalysedObservedVariableId, LeadTimeAccuracyComplexType::setAnalysedObservedVariableId);
        fieldDescriptor.setHandler(fieldHandler);
        // Optional attribute with the same 1 to 64 character rule; it is the last attribute before
        // the element fields.
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _analysedObservedVariableId
        fieldValidator = new FieldValidator();
        { // -- rule for "_analysedObservedVariableId"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _additionalCriteria
        fieldDescriptor = new XMLFieldDescriptorImpl(CriteriaComplexType.class,
                "_additionalCriteriaList",
                "additionalCriteria",
                NodeType.Element);
        // Each additionalCriteria element that is read creates a CriteriaComplexType through its
        // constructor reference and is appended with addAdditionalCriteria; getAdditionalCriteria
        // supplies the list when writing.
        fieldHandler = new XmlListFieldHandler<LeadTimeAccuracyComplexType, CriteriaComplexType>(LeadTimeAccuracyComplexType::getAdditionalCriteria, LeadTimeAccuracyComplexType::addAdditionalCriteria, CriteriaComplexType::new);
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued with minOccurs 0 below, so any number of additionalCriteria elements is
        // accepted, none included.
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _additionalCriteria
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        fieldDescriptor.setValidator(fieldValidator);
        // -- _classBreaks
        fieldDescriptor = new XMLFieldDescriptorImpl(ThresholdClassBreaksComplexType.class,
                "_classBreaks",
                "classBreaks",
                NodeType.Element);
        // Single element whose constructor reference creates the ThresholdClassBreaksComplexType
        // when classBreaks is read; setClassBreaks stores it.
        fieldHandler = new XmlFieldGetterSetterNewInstance(LeadTimeAccuracyComplexType::getClassBreaks, LeadTimeAccuracyComplexType::setClassBreaks, ThresholdClassBreaksComplexType::new);
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _classBreaks
        fieldValidator = new FieldValidator();
        // This FieldValidator sets no occurrence bounds and no type validator, so only the
        // descriptor's own settings apply to classBreaks.
        fieldDescriptor.setValidator(fieldValidator);
        // -- _leadTimeAccuracyComplexTypeChoice
        fieldDescriptor = new XMLFieldDescriptorImpl(LeadTimeAccuracyComplexTypeChoice.class,
                "_leadTimeAccuracyComplexTypeChoice", // Note: Field: _leadTimeAccuracyComplexTypeChoice is an artificial field. Should not be handled.
                "-error-if-this-is-used-", // Note: Field: _leadTimeAccuracyComplexTypeChoice is an artificial field. Should not be handled.
                NodeType.Element);
        // The choice wrapper is created by its constructor reference and stored with
        // setLeadTimeAccuracyComplexTypeChoice.
        fieldHandler = new XmlFieldGetterSetterNewInstance(LeadTimeAccuracyComplexType::getLeadTimeAccuracyComplexTypeChoice, LeadTimeAccuracyComplexType::setLeadTimeAccuracyComplexTypeChoice, LeadTimeAccuracyComplexTypeChoice::new);
        fieldDescriptor.setHandler(fieldHandler);
        // As a container the wrapper has no element of its own. Its leadTimes or leadTimePeriods
        // element appears directly inside this type's element, after classBreaks, so the
        // placeholder XML name is never written.
        fieldDescriptor.setContainer(true);
        // The nested descriptor supplies the choice compositor and the two branch fields that the
        // container exposes.
        fieldDescriptor.setClassDescriptor(new LeadTimeAccuracyComplexTypeChoiceDescriptor());
        // Required with minOccurs 1 below, so an instance with no choice object set fails
        // validation.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _leadTimeAccuracyComplexTypeChoice
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode()
    {
        return null;
    }

    public ClassDescriptor getExtends()
    {
        return null;
    }

    public FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this returns null and no identity field is
        // declared.
        return identity;
    }

    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType.class;
    }

    public String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so no preferred prefix is declared for the namespace.
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        // The descriptor is its own type validator: validating an instance runs the field
        // validators registered above, the length, occurrence and choice checks included.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
