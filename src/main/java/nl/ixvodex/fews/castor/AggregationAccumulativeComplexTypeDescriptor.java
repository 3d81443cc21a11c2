package nl.ixvodex.fews.castor;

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
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class AggregationAccumulativeComplexTypeDescriptor.
 */
@SuppressWarnings("unchecked") public class AggregationAccumulativeComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field identity.
	 */
	private XMLFieldDescriptor identity;

	/**
	 * Field nsPrefix.
	 */
	private String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private String nsURI;

	/**
	 * Field xmlName.
	 */
	private String xmlName;

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public AccessMode getAccessMode()
	{
		// No access mode is specified for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends java.lang.Class value for this class.
	 */
	@Override
	public ClassDescriptor getExtends()
	{
		return super.getExtends();
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public FieldDescriptor getIdentity()
	{
		// identity is never assigned in this class, so this always returns the base descriptor's
		// identity.
		return identity == null ? super.getIdentity() : identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public Class getJavaClass()
	{
		return AggregationAccumulativeComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public String getNameSpacePrefix()
	{
		// nsPrefix is never assigned, so this type fixes no namespace prefix.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public String getNameSpaceURI()
	{
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public TypeValidator getValidator()
	{
		// This descriptor serves as its own type validator.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public String getXMLName()
	{
		return xmlName;
	}

	// ----------------/
	// - Constructors -/
	// ----------------/

	/**
	 * AggregationAccumulativeComplexTypeDescriptor
	 */
	public AggregationAccumulativeComplexTypeDescriptor() {
		super();
		// The base descriptor is linked without flattening. Its fields stay on it and are reached
		// through getExtends rather than being copied here.
		setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "AggregationAccumulativeComplexType";
		// Children form a sequence in the order the fields are added below: inputVariable, the
		// validation rules members, outputVariable, className. Reordering the addFieldDescriptor
		// calls changes the element order that is written and expected.
		setCompositorAsSequence();
		final XMLFieldDescriptorImpl desc = null;
		final FieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _inputVariable
		XMLFieldDescriptorImpl descInputVariable = new XMLFieldDescriptorImpl(
				InputVariableComplexType.class, "_inputVariable",
				"inputVariable", NodeType.Element);
		XMLFieldDescriptorImpl fieldDescriptor = descInputVariable;
		// -- set handler for _inputVariable
		FieldHandler handlerInputVariable = new XmlFieldGetterSetterNewInstance(
				AggregationAccumulativeComplexType::getInputVariable,
				AggregationAccumulativeComplexType::setInputVariable,
				InputVariableComplexType::new);
		// The handler reads and writes through the accessors. InputVariableComplexType::new
		// supplies the object that unmarshalling fills.
		fieldDescriptor.setHandler(handlerInputVariable);
		descInputVariable.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required, and minOccurs is 1 below, so a missing inputVariable fails validation.
		descInputVariable.setRequired(true);
		descInputVariable.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor);

		// -- validation code for: _inputVariable
		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
		}
		descInputVariable.setValidator(fieldValidator);
		// -- _validationRulesGroup
		XMLFieldDescriptorImpl descValidationRulesGroup = new XMLFieldDescriptorImpl(
				ValidationRulesGroup.class, "_validationRulesGroup",
				"-error-if-this-is-used-", NodeType.Element);
		XMLFieldDescriptorImpl fieldDescriptor1 = descValidationRulesGroup;
		// -- set handler for _validationRulesGroup
		FieldHandler handlerValidationRulesGroup = new XmlFieldGetterSetterNewInstance(
				AggregationAccumulativeComplexType::getValidationRulesGroup,
				AggregationAccumulativeComplexType::setValidationRulesGroup,
				ValidationRulesGroup::new);
		fieldDescriptor1.setHandler(handlerValidationRulesGroup);
		// A container field has no wrapper element of its own. Its members sit directly in this
		// element and are described by ValidationRulesGroupDescriptor.
		descValidationRulesGroup.setContainer(true);
		ClassDescriptor validationRulesGroupClassDescriptor = new ValidationRulesGroupDescriptor();
		descValidationRulesGroup
				.setClassDescriptor(validationRulesGroupClassDescriptor);
		descValidationRulesGroup.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor1);

		// -- validation code for: _validationRulesGroup
		fieldValidator = new FieldValidator();
		// No minOccurs and no required flag, so the whole group may be absent.
		descValidationRulesGroup.setValidator(fieldValidator);
		// -- _outputVariable
		XMLFieldDescriptorImpl descOutputVariable = new XMLFieldDescriptorImpl(
				OutputVariableComplexType.class, "_outputVariable",
				"outputVariable", NodeType.Element);
		XMLFieldDescriptorImpl fieldDescriptor2 = descOutputVariable;
		// -- set handler for _outputVariable
		FieldHandler handlerOutputVariable = new XmlFieldGetterSetterNewInstance(
				AggregationAccumulativeComplexType::getOutputVariable,
				AggregationAccumulativeComplexType::setOutputVariable,
				OutputVariableComplexType::new);
		fieldDescriptor2.setHandler(handlerOutputVariable);
		descOutputVariable.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descOutputVariable.setRequired(true);
		descOutputVariable.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor2);

		// -- validation code for: _outputVariable
		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
		}
		descOutputVariable.setValidator(fieldValidator);
		// -- _className
		XMLFieldDescriptorImpl descClassName = new XMLFieldDescriptorImpl(
				String.class, "_className", "className", NodeType.Element);
		XMLFieldDescriptorImpl fieldDescriptor3 = descClassName;
		// -- set handler for _className
		descClassName.setImmutable(true);
		FieldHandler handlerClassName = new XmlFieldGetterSetter(
				AggregationAccumulativeComplexType::getClassName,
				AggregationAccumulativeComplexType::setClassName);
		fieldDescriptor3.setHandler(handlerClassName);
		descClassName.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Neither required nor given a minOccurs; only its length is checked.
		descClassName.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor3);

		// -- validation code for: _className
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// An empty className is rejected.
			typeValidator.setMinLength(1);
			// Whitespace is kept as written, so surrounding spaces become part of the class name.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descClassName.setValidator(fieldValidator);
	}

}
