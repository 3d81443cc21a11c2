/*
 * Describes to Castor how a FloodScenarioXmlComplexType object maps to and from XML in the fews
 * namespace, and which values count as valid. The constructor registers twelve field descriptors:
 * eight attributes, then four child elements. Each descriptor pairs getter and setter method
 * references on the bound class with a FieldValidator that sets occurrence and string or integer
 * rules. Marshalling, unmarshalling and validation work from these descriptors. The overridden
 * getters below supply the bound Java class, the XML name and the namespace, and return the
 * descriptor itself as its type validator.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FloodScenarioXmlComplexTypeDescriptor extends XMLClassDescriptorImpl {

    // Never assigned in this class, so getNameSpacePrefix returns null and no fixed prefix is
    // given for this type.
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "FloodScenarioXmlComplexType";
    // Not assigned anywhere in this class, so getIdentity returns null and instances have no
    // identity field.
    private XMLFieldDescriptor identity;

    public FloodScenarioXmlComplexTypeDescriptor() {
        super();
        // With a sequence compositor, the child elements registered below are expected in the
        // order they are added: floodScenarioXmlTemplate, backgroundMap,
        // catchmentViewportAttribute, then scenarios.
        this.setCompositorAsSequence();
        // _xmlField and _fieldValidator are reused for every field. Each new descriptor is
        // registered with addFieldDescriptor before the variable moves on, and its validator is
        // set on that same registered instance right after, so a field's validator has to be
        // attached before the next reassignment.
        XMLFieldDescriptorImpl _xmlField;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;
        FieldValidator _validator;
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_fileName", "fileName",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FloodScenarioXmlComplexType::getFileName, FloodScenarioXmlComplexType::setFileName));
        // Required together with minOccurs 1 below, so an object whose fileName is absent fails
        // validation.
        _xmlField.setRequired(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            // Because whitespace is "preserve" rather than collapsed, the length bounds apply to
            // the value exactly as given: "ab" passes, a 65-character value fails, and " ab "
            // counts as four characters.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_catchmentLocationAttribute", "catchmentLocationAttribute",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FloodScenarioXmlComplexType::getCatchmentLocationAttribute, FloodScenarioXmlComplexType::setCatchmentLocationAttribute));
        _xmlField.setRequired(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_catchmentLocationNameAttribute", "catchmentLocationNameAttribute",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FloodScenarioXmlComplexType::getCatchmentLocationNameAttribute, FloodScenarioXmlComplexType::setCatchmentLocationNameAttribute));
        // There is no setRequired and no minOccurs here, so catchmentLocationNameAttribute may be
        // left out, but a value that is present must still be 1 to 64 characters long.
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_catchmentSortingAttributeId", "catchmentSortingAttributeId",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FloodScenarioXmlComplexType::getCatchmentSortingAttributeId, FloodScenarioXmlComplexType::setCatchmentSortingAttributeId));
        // Optional like the attribute above, with the same 1 to 64 character rule whenever a value
        // is present.
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(int.class, "_timeStepsAggregation", "timeStepsAggregation",
                NodeType.Attribute);
        // An int cannot hold null, so besides the getter and setter this handler receives
        // hasTimeStepsAggregation as the test for whether a value has been set.
        _xmlField.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(FloodScenarioXmlComplexType::getTimeStepsAggregation, FloodScenarioXmlComplexType::hasTimeStepsAggregation, FloodScenarioXmlComplexType::setTimeStepsAggregation));
        _xmlField.setRequired(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            // No minimum or maximum is set on this IntegerValidator, so it adds no range bound: 0,
            // negative and large values all pass, and only the required presence is enforced.
            IntegerValidator typeValidator = new IntegerValidator();
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(int.class, "_timeStepsInForecast", "timeStepsInForecast",
                NodeType.Attribute);
        // Same arrangement as timeStepsAggregation: the has-method reports whether the primitive
        // was set, and the field is required with no range limit.
        _xmlField.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(FloodScenarioXmlComplexType::getTimeStepsInForecast, FloodScenarioXmlComplexType::hasTimeStepsInForecast, FloodScenarioXmlComplexType::setTimeStepsInForecast));
        _xmlField.setRequired(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            IntegerValidator typeValidator = new IntegerValidator();
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_locationIdAttribute", "locationIdAttribute",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FloodScenarioXmlComplexType::getLocationIdAttribute, FloodScenarioXmlComplexType::setLocationIdAttribute));
        // Both locationIdAttribute and externalLocationIdAttribute below are required and, like
        // fileName, limited to 1 to 64 characters.
        _xmlField.setRequired(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_externalLocationIdAttribute", "externalLocationIdAttribute",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FloodScenarioXmlComplexType::getExternalLocationIdAttribute, FloodScenarioXmlComplexType::setExternalLocationIdAttribute));
        _xmlField.setRequired(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_floodScenarioXmlTemplate", "floodScenarioXmlTemplate",
                NodeType.Element);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FloodScenarioXmlComplexType::getFloodScenarioXmlTemplate, FloodScenarioXmlComplexType::setFloodScenarioXmlTemplate));
        _xmlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlField.setRequired(true);
        // Single-valued, and together with setRequired and minOccurs 1 the template element has to
        // appear exactly once.
        _xmlField.setMultivalued(false);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            // No minimum length is set here, but the value is capped at 255 characters and must
            // also match the pattern below.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // Accepts either one non-whitespace character or a string whose first and last
            // characters are non-whitespace, with anything between. For example, "a" and "flood
            // template.xml" match, while " flood.xml" and "flood.xml " do not.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(FloodPeriodBackgroundMapComplexType.class,
                "_backgroundMap", "backgroundMap", NodeType.Element);
        // Besides the getter and setter, this handler receives the
        // FloodPeriodBackgroundMapComplexType constructor as a factory for new child instances.
        _xmlField.setHandler(new XmlFieldGetterSetterNewInstance(FloodScenarioXmlComplexType::getBackgroundMap, FloodScenarioXmlComplexType::setBackgroundMap, FloodPeriodBackgroundMapComplexType::new));
        _xmlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlField.setRequired(true);
        _xmlField.setMultivalued(false);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        // Only the occurrence count is attached here; no type validator is set for this child
        // element.
        _fieldValidator.setMinOccurs(1);
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(CatchmentViewportAttributeComplexType.class,
                "_catchmentViewportAttribute", "catchmentViewportAttribute", NodeType.Element);
        _xmlField.setHandler(new XmlFieldGetterSetterNewInstance(FloodScenarioXmlComplexType::getCatchmentViewportAttribute, FloodScenarioXmlComplexType::setCatchmentViewportAttribute, CatchmentViewportAttributeComplexType::new));
        _xmlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlField.setRequired(true);
        _xmlField.setMultivalued(false);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        _xmlField.setValidator(_fieldValidator);
        // The Java field is named _scenariosList while the XML element is scenarios; each
        // scenarios element corresponds to one FloodScenarioSequenceXmlComplexType.
        _xmlField = new XMLFieldDescriptorImpl(FloodScenarioSequenceXmlComplexType.class,
                "_scenariosList", "scenarios", NodeType.Element);
        // The list handler reads entries with getScenarios, appends each one through addScenarios,
        // and creates new entries with the constructor reference.
        _xmlField.setHandler(new XmlListFieldHandler<FloodScenarioXmlComplexType, FloodScenarioSequenceXmlComplexType>(FloodScenarioXmlComplexType::getScenarios, FloodScenarioXmlComplexType::addScenarios, FloodScenarioSequenceXmlComplexType::new));
        _xmlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlField.setRequired(true);
        // Multivalued with minOccurs 1 and no maximum set here, so at least one scenarios element
        // is needed and any number more may follow, as the last part of the sequence.
        _xmlField.setMultivalued(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        _xmlField.setValidator(_fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Returns null because this descriptor is not declared as extending another one, so only
        // the fields registered above belong to the type.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.FloodScenarioXmlComplexType.class;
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
        // Returning itself makes the descriptor its own TypeValidator, so validating an instance
        // runs the per-field validators set up in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
