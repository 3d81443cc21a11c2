/*
 * Tells Castor how MergeWeightedComplexType maps to XML in the fews namespace. The constructor
 * registers, in sequence order, a required list of exactly two inputVariable elements, the choice
 * group held in a MergeWeightedComplexTypeChoice, a required outputVariable and an optional
 * non-empty className. Each field gets a handler built from method references on
 * MergeWeightedComplexType, which Castor calls to read values when marshalling and to create and
 * store them when unmarshalling. getValidator returns the descriptor itself, so the
 * FieldValidators set here decide whether an instance is valid.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class MergeWeightedComplexTypeDescriptor extends FunctionWithCoefficientSetBaseComplexTypeDescriptor {
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "MergeWeightedComplexType";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public MergeWeightedComplexTypeDescriptor() {
		super();

		// Registers a new base type descriptor as the type this one extends.
		this.setExtendsWithoutFlatten(new FunctionWithCoefficientSetBaseComplexTypeDescriptor());

		this.nsURI = "http://www.ixvodex.nl/fews";
		this.xmlName = "MergeWeightedComplexType";

		//-- set compositor type
		this.setCompositorAsSequence();

		Object vFieldDescriptor = null;
		Object vValidators = null;

		//-- initialize element descriptors

		//-- _inputVariableList
		XMLFieldDescriptorImpl inputVariableFieldDescriptor= 
			new XMLFieldDescriptorImpl(
				InputVariableComplexType.class,
				"_inputVariableList",
				"inputVariable",
				NodeType.Element
		);

		// The list handler reads the current entries with getInputVariable, appends each parsed
		// element with addInputVariable, and makes new InputVariableComplexType instances through
		// the constructor reference.
		inputVariableFieldDescriptor.setHandler(
			new XmlListFieldHandler<MergeWeightedComplexType, InputVariableComplexType>(
				MergeWeightedComplexType::getInputVariable,
				MergeWeightedComplexType::addInputVariable,
				InputVariableComplexType::new));

		inputVariableFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		inputVariableFieldDescriptor.setRequired(true);
		inputVariableFieldDescriptor.setMultivalued(true);
		addFieldDescriptor(inputVariableFieldDescriptor);

		//-- validation code for: inputVariableFieldDescriptor
		FieldValidator inputVariableValidator = new FieldValidator();
		// A minimum and maximum of 2 mean the type must hold exactly two inputVariable elements,
		// so one or three fail validation.
		inputVariableValidator.setMinOccurs(2);
		inputVariableValidator.setMaxOccurs(2);
		inputVariableFieldDescriptor.setValidator(inputVariableValidator);

		//-- _mergeWeightedComplexTypeChoice
		XMLFieldDescriptorImpl mergeWeightedComplexTypeChoiceFieldDescriptor = new XMLFieldDescriptorImpl(MergeWeightedComplexTypeChoice.class, "_mergeWeightedComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
		// The handler pairs the choice getter and setter with the choice constructor, which
		// supplies a new instance to fill when reading XML.
		mergeWeightedComplexTypeChoiceFieldDescriptor.setHandler(
			new XmlFieldGetterSetterNewInstance(MergeWeightedComplexType::getMergeWeightedComplexTypeChoice,
				MergeWeightedComplexType::setMergeWeightedComplexTypeChoice,
				MergeWeightedComplexTypeChoice::new));
		// As a container the choice writes no element of its own, so the XML name given to it is
		// not written or matched; the choice's fields appear directly inside the
		// MergeWeightedComplexType element, as described by the nested descriptor set next.
		mergeWeightedComplexTypeChoiceFieldDescriptor.setContainer(true);
		mergeWeightedComplexTypeChoiceFieldDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.MergeWeightedComplexTypeChoiceDescriptor());
		mergeWeightedComplexTypeChoiceFieldDescriptor.setRequired(true);
		mergeWeightedComplexTypeChoiceFieldDescriptor.setMultivalued(false);
		addFieldDescriptor(mergeWeightedComplexTypeChoiceFieldDescriptor);

		//-- validation code for: mergeWeightedComplexTypeChoiceFieldDescriptor
		FieldValidator mergeWeightedComplexTypeChoiceValidator = new FieldValidator();
		// At least one occurrence means an instance with a null choice object fails validation.
		mergeWeightedComplexTypeChoiceValidator.setMinOccurs(1);
		mergeWeightedComplexTypeChoiceFieldDescriptor.setValidator(mergeWeightedComplexTypeChoiceValidator);

		//-- _outputVariable
		XMLFieldDescriptorImpl outputVariableFieldDescriptor = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
		outputVariableFieldDescriptor.setHandler(
			new XmlFieldGetterSetterNewInstance(
				MergeWeightedComplexType::getOutputVariable,
				MergeWeightedComplexType::setOutputVariable,
				OutputVariableComplexType::new));

		outputVariableFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required plus the minimum of 1 below: an instance with no outputVariable fails
		// validation.
		outputVariableFieldDescriptor.setRequired(true);
		outputVariableFieldDescriptor.setMultivalued(false);
		addFieldDescriptor(outputVariableFieldDescriptor);

		//-- validation code for: outputVariableFieldDescriptor
		FieldValidator outputVariableValidator = new FieldValidator();
		outputVariableValidator.setMinOccurs(1);
		outputVariableFieldDescriptor.setValidator(outputVariableValidator);

		//-- _className
		XMLFieldDescriptorImpl classNameFieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
		classNameFieldDescriptor.setImmutable(true);
		classNameFieldDescriptor.setHandler(
			new XmlFieldGetterSetter(
				MergeWeightedComplexType::getClassName,
				MergeWeightedComplexType::setClassName));

		classNameFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// className is neither marked required nor given a minimum occurrence, so it may be
		// absent.
		classNameFieldDescriptor.setMultivalued(false);
		addFieldDescriptor(classNameFieldDescriptor);

		//-- validation code for: classNameFieldDescriptor
		FieldValidator classNameFieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// When present, className must have at least one character; whitespace is preserved,
			// so a value of a single space still passes the length check.
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			classNameFieldValidator.setValidator(typeValidator);
		}
		classNameFieldDescriptor.setValidator(classNameFieldValidator);

	}

	public AccessMode getAccessMode() {
		// Returns null, so no access mode is declared for this type.
		return null;
	}

	public ClassDescriptor getExtends() {
		return super.getExtends();
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is not assigned anywhere in this class, so in practice the superclass identity
		// is returned.
		return identity == null ? super.getIdentity() : identity;
	}

	public Class getJavaClass() {
		// Ties this descriptor to MergeWeightedComplexType, the class Castor instantiates and
		// reaches through the handlers above.
		return nl.ixvodex.fews.castor.MergeWeightedComplexType.class;
	}

	public String getNameSpacePrefix() {
		// nsPrefix is not assigned in this class, so this returns null and no fixed prefix is
		// requested.
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	public TypeValidator getValidator() {
		// The descriptor is its own type validator, so instances are checked with the field
		// validators registered in the constructor.
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
//-- end of class
