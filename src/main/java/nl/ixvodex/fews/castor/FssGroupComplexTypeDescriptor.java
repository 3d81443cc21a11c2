/*
 * Tells Castor how FssGroupComplexType maps to XML: three attributes and seven child elements in
 * the fews namespace. The constructor builds one field descriptor per property, wires it to the
 * bean's getters and setters by method reference, and attaches a validator. Only id is required,
 * and it is limited to 1 to 64 characters. The three int elements and the boolean use handlers
 * that also receive the bean's has and delete methods, and the two time-span elements use handlers
 * given the TimeSpanComplexType constructor. getValidator returns this descriptor, so these field
 * rules are what the bean's validate() checks.
 */
package nl.ixvodex.fews.castor;

/**
 * Needed because getJavaClass returns the raw Class type.
 */
@SuppressWarnings({"rawtypes"})
public class FssGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	// Never assigned here, so getNameSpacePrefix returns null.
	private String nsPrefix;

	private String nsURI = "http://www.ixvodex.nl/fews";

	private String xmlName = "FssGroupComplexType";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public FssGroupComplexTypeDescriptor() {
		super();

		// Sequence order applies to the child elements as added: description, allowUnmapped,
		// minAwakeCount, maxAwakeCount, releaseSlotsMillis, gotoSleepMillis, priority. Moving a
		// block changes the required element order.
		this.setCompositorAsSequence();
		org.exolab.castor.xml.FieldValidator fieldValidator;
		org.exolab.castor.xml.TypeValidator typeValidator;

		// NodeType.Attribute writes id as an attribute of the group element. No namespace URI is
		// set here, unlike on the child elements.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorId = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
		fieldDescriptorId.setImmutable(true);
		org.exolab.castor.xml.XmlFieldGetterSetter fieldDescriptorIdHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(FssGroupComplexType::getId, FssGroupComplexType::setId);
		fieldDescriptorId.setHandler(fieldDescriptorIdHandler);
		// Together with minOccurs 1 below, this makes a group without an id attribute fail
		// validation.
		fieldDescriptorId.setRequired(true);
		addFieldDescriptor(fieldDescriptorId);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // local scope
			fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator2.setMinLength(1);
			// Worked bounds: an id of 1 to 64 characters passes, while an empty id or one of 65
			// characters fails. Whitespace is preserved, so spaces count toward the length.
			typeValidator2.setMaxLength(64);
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorId.setValidator(fieldValidator);

		// name is neither marked required nor given a minOccurs, so it may be left out. If it is
		// present, it needs at least one character, so name="" fails.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorName = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
		fieldDescriptorName.setImmutable(true);
		org.exolab.castor.xml.XmlFieldGetterSetter fieldDescriptorNameHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(FssGroupComplexType::getName, FssGroupComplexType::setName);
		fieldDescriptorName.setHandler(fieldDescriptorNameHandler);
		addFieldDescriptor(fieldDescriptorName);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator2.setMinLength(1);
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorName.setValidator(fieldValidator);

		// mcId has no length limits, so an empty or missing attribute is accepted.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorMcId = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_mcId", "mcId", org.exolab.castor.xml.NodeType.Attribute);
		fieldDescriptorMcId.setImmutable(true);
		org.exolab.castor.xml.XmlFieldGetterSetter fieldDescriptorMcIdHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(FssGroupComplexType::getMcId, FssGroupComplexType::setMcId);
		fieldDescriptorMcId.setHandler(fieldDescriptorMcIdHandler);
		addFieldDescriptor(fieldDescriptorMcId);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorMcId.setValidator(fieldValidator);

		// description is an optional element in the fews namespace with unrestricted text content.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorDescription = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
		fieldDescriptorDescription.setImmutable(true);
		org.exolab.castor.xml.XmlFieldGetterSetter fieldDescriptorDescriptionHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(FssGroupComplexType::getDescription, FssGroupComplexType::setDescription);
		fieldDescriptorDescription.setHandler(fieldDescriptorDescriptionHandler);
		fieldDescriptorDescription.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptorDescription.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorDescription);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorDescription.setValidator(fieldValidator);

		// The bean defaults allowUnmapped to true. The has and delete methods passed to the
		// handler keep track of whether the element was actually given, separately from that
		// default.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorAllowUnmapped = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_allowUnmapped", "allowUnmapped", org.exolab.castor.xml.NodeType.Element);
		org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fieldDescriptorAllowUnmappedHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(FssGroupComplexType::getAllowUnmapped, FssGroupComplexType::hasAllowUnmapped, FssGroupComplexType::setAllowUnmapped, FssGroupComplexType::deleteAllowUnmapped);
		fieldDescriptorAllowUnmapped.setHandler(fieldDescriptorAllowUnmappedHandler);
		fieldDescriptorAllowUnmapped.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptorAllowUnmapped.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorAllowUnmapped);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // local scope
			org.exolab.castor.xml.validators.BooleanValidator typeValidator2 = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorAllowUnmapped.setValidator(fieldValidator);

		// The IntegerValidator has no minimum or maximum configured, so any int passes.
		// minAwakeCount and maxAwakeCount are validated independently of each other.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorMinAwakeCount = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Integer.TYPE, "_minAwakeCount", "minAwakeCount", org.exolab.castor.xml.NodeType.Element);
		org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fieldDescriptorMinAwakeCountHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(FssGroupComplexType::getMinAwakeCount, FssGroupComplexType::hasMinAwakeCount, FssGroupComplexType::setMinAwakeCount, FssGroupComplexType::deleteMinAwakeCount);
		fieldDescriptorMinAwakeCount.setHandler(fieldDescriptorMinAwakeCountHandler);
		fieldDescriptorMinAwakeCount.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptorMinAwakeCount.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorMinAwakeCount);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // local scope
			org.exolab.castor.xml.validators.IntegerValidator typeValidator2 = new org.exolab.castor.xml.validators.IntegerValidator();
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorMinAwakeCount.setValidator(fieldValidator);

		// Same handling as minAwakeCount; the bean value is 0 until it is set.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorMaxAwakeCount = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Integer.TYPE, "_maxAwakeCount", "maxAwakeCount", org.exolab.castor.xml.NodeType.Element);
		org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fieldDescriptorMaxAwakeCountHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(FssGroupComplexType::getMaxAwakeCount, FssGroupComplexType::hasMaxAwakeCount, FssGroupComplexType::setMaxAwakeCount, FssGroupComplexType::deleteMaxAwakeCount);
		fieldDescriptorMaxAwakeCount.setHandler(fieldDescriptorMaxAwakeCountHandler);
		fieldDescriptorMaxAwakeCount.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptorMaxAwakeCount.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorMaxAwakeCount);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // local scope
			org.exolab.castor.xml.validators.IntegerValidator typeValidator2 = new org.exolab.castor.xml.validators.IntegerValidator();
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorMaxAwakeCount.setValidator(fieldValidator);

		// The element holds a nested TimeSpanComplexType object rather than text.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorReleaseSlotsMillis = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_releaseSlotsMillis", "releaseSlotsMillis", org.exolab.castor.xml.NodeType.Element);
		// The extra TimeSpanComplexType::new gives the handler a way to create a fresh time-span
		// object to fill from the nested element.
		org.exolab.castor.xml.XmlFieldGetterSetterNewInstance fieldDescriptorReleaseSlotsMillisHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				FssGroupComplexType::getReleaseSlotsMillis, FssGroupComplexType::setReleaseSlotsMillis, TimeSpanComplexType::new);
		fieldDescriptorReleaseSlotsMillis.setHandler(fieldDescriptorReleaseSlotsMillisHandler);
		fieldDescriptorReleaseSlotsMillis.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptorReleaseSlotsMillis.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorReleaseSlotsMillis);

		// This FieldValidator has no type validator and no minOccurs, so the element is optional
		// and its content is not constrained by this descriptor.
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldDescriptorReleaseSlotsMillis.setValidator(fieldValidator);

		// gotoSleepMillis is bound exactly like releaseSlotsMillis.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorGotoSleepMillis = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_gotoSleepMillis", "gotoSleepMillis", org.exolab.castor.xml.NodeType.Element);
		org.exolab.castor.xml.XmlFieldGetterSetterNewInstance fieldDescriptorGotoSleepMillisHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				FssGroupComplexType::getGotoSleepMillis, FssGroupComplexType::setGotoSleepMillis, TimeSpanComplexType::new);
		fieldDescriptorGotoSleepMillis.setHandler(fieldDescriptorGotoSleepMillisHandler);
		fieldDescriptorGotoSleepMillis.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptorGotoSleepMillis.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorGotoSleepMillis);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldDescriptorGotoSleepMillis.setValidator(fieldValidator);

		// priority accepts any int; the bean holds 0 until a value is set.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptorPriority = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Integer.TYPE, "_priority", "priority", org.exolab.castor.xml.NodeType.Element);
		org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fieldDescriptorPriorityHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(FssGroupComplexType::getPriority, FssGroupComplexType::hasPriority, FssGroupComplexType::setPriority, FssGroupComplexType::deletePriority);
		fieldDescriptorPriority.setHandler(fieldDescriptorPriorityHandler);
		fieldDescriptorPriority.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptorPriority.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorPriority);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // local scope
			org.exolab.castor.xml.validators.IntegerValidator typeValidator2 = new org.exolab.castor.xml.validators.IntegerValidator();
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorPriority.setValidator(fieldValidator);
	}

	// No access mode is declared, so this returns null.
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	// Returns null: no described superclass, so there are no inherited fields.
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return this.identity;
	}

	public Class getJavaClass() {
		return FssGroupComplexType.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	// Returning this makes the descriptor validate instances through the field validators
	// registered in the constructor.
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
