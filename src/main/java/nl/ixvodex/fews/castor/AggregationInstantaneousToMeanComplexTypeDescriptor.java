/*
 * Describes to the Castor XML framework how an AggregationInstantaneousToMeanComplexType maps to
 * and from XML in the fews namespace. The constructor builds one field descriptor per member, each
 * with a handler that reads and writes the object through its getters and setters, plus a
 * validator. It registers them in a fixed sequence: inputVariable, the choice group,
 * includeFirstValueOfAggregationPeriodInCalculation, outputVariable and className. Castor's
 * Marshaller, Unmarshaller and Validator use this metadata when the type's marshal, unmarshal and
 * validate methods run.
 */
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class AggregationInstantaneousToMeanComplexTypeDescriptor.
 */
@SuppressWarnings("unchecked") public class AggregationInstantaneousToMeanComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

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
		// No access mode is given for this type.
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
		// The identity field is never assigned here, so this always defers to the parent
		// descriptor.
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
		return AggregationInstantaneousToMeanComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public String getNameSpacePrefix()
	{
		// Only nsURI and xmlName are assigned in the constructor, so this prefix stays null.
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
		// The descriptor is its own type validator, so validating an instance checks it against
		// the field validators registered in the constructor.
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
	 * AggregationInstantaneousToMeanComplexTypeDescriptor
	 */
	public AggregationInstantaneousToMeanComplexTypeDescriptor() {
		super();
		// The parent descriptor is linked as the base type without copying its fields into this
		// one.
		setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "AggregationInstantaneousToMeanComplexType";
		// In a sequence the order of the addFieldDescriptor calls below is the order of the child
		// elements, so reordering them changes the expected XML.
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
				AggregationInstantaneousToMeanComplexType::getInputVariable,
				AggregationInstantaneousToMeanComplexType::setInputVariable,
				InputVariableComplexType::new);
		fieldDescriptor.setHandler(handlerInputVariable);
		descInputVariable.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// This element must be present; the minOccurs of 1 set below makes validation fail while
		// the field is null.
		descInputVariable.setRequired(true);
		descInputVariable.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor);

		// -- validation code for: _inputVariable
		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
		}
		descInputVariable.setValidator(fieldValidator);
		// -- _aggregationInstantaneousToMeanComplexTypeChoice
		XMLFieldDescriptorImpl descAggregationInstantaneousToMeanComplexTypeChoice = new XMLFieldDescriptorImpl(
				AggregationInstantaneousToMeanComplexTypeChoice.class,
				"_aggregationInstantaneousToMeanComplexTypeChoice",
				"-error-if-this-is-used-", NodeType.Element);
		// The XML name is a placeholder and is not used as an element name, because this
		// descriptor is marked as a container below.
		XMLFieldDescriptorImpl fieldDescriptor1 = descAggregationInstantaneousToMeanComplexTypeChoice;
		// -- set handler for _aggregationInstantaneousToMeanComplexTypeChoice
		FieldHandler handlerAggregationInstantaneousToMeanComplexTypeChoice = new XmlFieldGetterSetterNewInstance(
				AggregationInstantaneousToMeanComplexType::getAggregationInstantaneousToMeanComplexTypeChoice,
				AggregationInstantaneousToMeanComplexType::setAggregationInstantaneousToMeanComplexTypeChoice,
				AggregationInstantaneousToMeanComplexTypeChoice::new);
		fieldDescriptor1.setHandler(handlerAggregationInstantaneousToMeanComplexTypeChoice);
		// As a container, the choice object gets no wrapper element; its own descriptor's elements
		// appear directly inside this type's element.
		descAggregationInstantaneousToMeanComplexTypeChoice.setContainer(true);
		ClassDescriptor aggregationInstantaneousToMeanComplexTypeChoiceClassDescriptor = new AggregationInstantaneousToMeanComplexTypeChoiceDescriptor();
		descAggregationInstantaneousToMeanComplexTypeChoice
				.setClassDescriptor(aggregationInstantaneousToMeanComplexTypeChoiceClassDescriptor);
		// The choice group is required, so validation fails if no choice object is set.
		descAggregationInstantaneousToMeanComplexTypeChoice.setRequired(true);
		descAggregationInstantaneousToMeanComplexTypeChoice.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor1);

		// -- validation code for: _aggregationInstantaneousToMeanComplexTypeChoice
		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
		}
		descAggregationInstantaneousToMeanComplexTypeChoice.setValidator(fieldValidator);
		// -- _includeFirstValueOfAggregationPeriodInCalculation
		XMLFieldDescriptorImpl descIncludeFirstValueOfAggregationPeriodInCalculation = new XMLFieldDescriptorImpl(
				Boolean.TYPE, "_includeFirstValueOfAggregationPeriodInCalculation",
				"includeFirstValueOfAggregationPeriodInCalculation",
				NodeType.Element);
		// The field type is the primitive boolean, so it cannot be null; presence is tracked
		// separately by the has flag.
		XMLFieldDescriptorImpl fieldDescriptor2 = descIncludeFirstValueOfAggregationPeriodInCalculation;
		// -- set handler for _includeFirstValueOfAggregationPeriodInCalculation
		FieldHandler handlerIncludeFirstValueOfAggregationPeriodInCalculation = new XmlOptionalPrimitiveFieldGetterSetter(
				AggregationInstantaneousToMeanComplexType::getIncludeFirstValueOfAggregationPeriodInCalculation,
				AggregationInstantaneousToMeanComplexType::hasIncludeFirstValueOfAggregationPeriodInCalculation,
				AggregationInstantaneousToMeanComplexType::setIncludeFirstValueOfAggregationPeriodInCalculation,
				AggregationInstantaneousToMeanComplexType::deleteIncludeFirstValueOfAggregationPeriodInCalculation);
		fieldDescriptor2.setHandler(handlerIncludeFirstValueOfAggregationPeriodInCalculation);
		descIncludeFirstValueOfAggregationPeriodInCalculation.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// No required flag or minOccurs is set, so this element is optional.
		descIncludeFirstValueOfAggregationPeriodInCalculation.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor2);

		// -- validation code for: _includeFirstValueOfAggregationPeriodInCalculation
		fieldValidator = new FieldValidator();
		{ // -- local scope
			BooleanValidator typeValidator;
			// The boolean validator is the only check on this element.
			typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		descIncludeFirstValueOfAggregationPeriodInCalculation.setValidator(fieldValidator);
		// -- _outputVariable
		XMLFieldDescriptorImpl descOutputVariable = new XMLFieldDescriptorImpl(
				OutputVariableComplexType.class, "_outputVariable",
				"outputVariable", NodeType.Element);
		XMLFieldDescriptorImpl fieldDescriptor3 = descOutputVariable;
		// -- set handler for _outputVariable
		FieldHandler handlerOutputVariable = new XmlFieldGetterSetterNewInstance(
				AggregationInstantaneousToMeanComplexType::getOutputVariable,
				AggregationInstantaneousToMeanComplexType::setOutputVariable,
				OutputVariableComplexType::new);
		fieldDescriptor3.setHandler(handlerOutputVariable);
		descOutputVariable.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// This element is required and, with the minOccurs of 1 set below, a null output variable
		// fails validation.
		descOutputVariable.setRequired(true);
		descOutputVariable.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor3);

		// -- validation code for: _outputVariable
		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
		}
		descOutputVariable.setValidator(fieldValidator);
		// -- _className
		XMLFieldDescriptorImpl descClassName = new XMLFieldDescriptorImpl(
				String.class, "_className", "className", NodeType.Element);
		XMLFieldDescriptorImpl fieldDescriptor4 = descClassName;
		// -- set handler for _className
		descClassName.setImmutable(true);
		FieldHandler handlerClassName = new XmlFieldGetterSetter(
				AggregationInstantaneousToMeanComplexType::getClassName,
				AggregationInstantaneousToMeanComplexType::setClassName);
		fieldDescriptor4.setHandler(handlerClassName);
		descClassName.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descClassName.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor4);

		// -- validation code for: _className
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// A minimum length of 1 means an empty className fails validation: a length of 0 is
			// below 1, so isValid returns false.
			typeValidator.setMinLength(1);
			// With preserve, whitespace in the class name is kept exactly as written rather than
			// collapsed or trimmed before the length check.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		descClassName.setValidator(fieldValidator);
	}

}
