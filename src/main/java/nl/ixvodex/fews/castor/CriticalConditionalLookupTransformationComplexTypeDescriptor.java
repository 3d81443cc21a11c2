/*
 * Tells Castor how CriticalConditionalLookupTransformationComplexType maps to XML. The constructor
 * registers one field descriptor per element, each with a handler that reads and writes the bean
 * through method references and a FieldValidator that holds occurrence and type rules. The base
 * descriptor is attached with setExtendsWithoutFlatten, so the inherited fields come from
 * FunctionBaseComplexTypeDescriptor and are not repeated here. The overridden getters report the
 * Java class, XML name and namespace that Castor uses for marshalling, unmarshalling and
 * validation. getValidator returns the descriptor itself, so the field rules registered here drive
 * validation.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class CriticalConditionalLookupTransformationComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

	/**
	 * Never assigned in this class, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	/**
	 * Also never assigned, so getIdentity always falls back to the base descriptor's identity.
	 */
	private XMLFieldDescriptor identity;

	public CriticalConditionalLookupTransformationComplexTypeDescriptor(
	) {
		super();
		setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "CriticalConditionalLookupTransformationComplexType";
		XMLFieldDescriptorImpl desc = null;
		FieldValidator fieldValidator = null;
		//-- initialize element descriptors
		setCompositorAsSequence();
		//-- _inputVariableDefinitionList
		desc = new XMLFieldDescriptorImpl(InputVariableExpressionBasedFunctionComplexType.class, "_inputVariableDefinitionList", "inputVariableDefinition", NodeType.Element);
		// The list handler reads and appends through the bean's getter and add method references,
		// and creates each new entry with the entry type's no-argument constructor.
		desc.setHandler(new XmlListFieldHandler<CriticalConditionalLookupTransformationComplexType, InputVariableExpressionBasedFunctionComplexType>(CriticalConditionalLookupTransformationComplexType::getInputVariableDefinition,
				CriticalConditionalLookupTransformationComplexType::addInputVariableDefinition,
				InputVariableExpressionBasedFunctionComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		// minOccurs 0 lets the input variable list be absent, and no maximum is set.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		//-- _criticalConditionLookup
		desc = new XMLFieldDescriptorImpl(CriticalConditionLookUpComplexType.class, "_criticalConditionLookup", "criticalConditionLookup", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(CriticalConditionalLookupTransformationComplexType::getCriticalConditionLookup,
				CriticalConditionalLookupTransformationComplexType::setCriticalConditionLookup,
				CriticalConditionLookUpComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required, with minOccurs 1, so validation fails when criticalConditionLookup is null.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		//-- _defaultValue
		desc = new XMLFieldDescriptorImpl(RuleCriteriasComplexType.class, "_defaultValue", "defaultValue", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(CriticalConditionalLookupTransformationComplexType::getDefaultValue,
				CriticalConditionalLookupTransformationComplexType::setDefaultValue,
				RuleCriteriasComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		// No occurrence bounds are set on this validator, unlike the required elements around it.
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _outputVariable
		desc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(CriticalConditionalLookupTransformationComplexType::getOutputVariable,
				CriticalConditionalLookupTransformationComplexType::setOutputVariable,
				OutputVariableComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		//-- _reportAllConditions
		desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_reportAllConditions", "reportAllConditions", NodeType.Element);
		// The optional primitive handler uses hasReportAllConditions to tell whether the boolean
		// is present and deleteReportAllConditions to clear it, because a primitive false cannot
		// stand for absent.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(CriticalConditionalLookupTransformationComplexType::getReportAllConditions,
				CriticalConditionalLookupTransformationComplexType::hasReportAllConditions,
				CriticalConditionalLookupTransformationComplexType::setReportAllConditions,
				CriticalConditionalLookupTransformationComplexType::deleteReportAllConditions));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator;
			typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _className
		desc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
		// Marked immutable, and its string validator needs at least one character with whitespace
		// kept as is, so an empty className fails validation.
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(CriticalConditionalLookupTransformationComplexType::getClassName,
				CriticalConditionalLookupTransformationComplexType::setClassName));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator;
			typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

	@Override
	public AccessMode getAccessMode(
	) {
		// Returns null, so this descriptor declares no access mode.
		return null;
	}

	@Override
	public ClassDescriptor getExtends(
	) {
		return super.getExtends();
	}

	@Override
	public FieldDescriptor getIdentity(
	) {
		if (identity == null) {
			return super.getIdentity();
		}
		return identity;
	}

	@Override
	public Class getJavaClass(
	) {
		return nl.ixvodex.fews.castor.CriticalConditionalLookupTransformationComplexType.class;
	}

	@Override
	public String getNameSpacePrefix(
	) {
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI(
	) {
		return nsURI;
	}

	@Override
	public TypeValidator getValidator(
	) {
		// The descriptor is its own TypeValidator, so Castor checks an instance with the field
		// validators added in the constructor.
		return this;
	}

	@Override
	public String getXMLName(
	) {
		return xmlName;
	}

}
