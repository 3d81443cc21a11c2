/*
 * Maps ModulePerformanceComplexType to XML, mostly as attributes: an enumerated indicatorType and
 * six variable-id strings, with a repeated additionalCriteria element of CriteriaComplexType
 * items. The constructor repeats one pattern per field: it creates a descriptor, wires it to the
 * bean's getter and setter, registers it and then attaches a validator. indicatorType,
 * calculatedVariableId, observedVariableId and outputVariableId are required.
 * sampleOutputVariableId and the two analysed ids are optional, yet each of the six ids is given a
 * 1 to 64 character bound. The overridden getters report the mapped class, XML name and namespace,
 * and the descriptor acts as its own type validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ModulePerformanceComplexTypeDescriptor.
 *
 */
public class ModulePerformanceComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ModulePerformanceComplexType";
	private XMLFieldDescriptor identity;

	/**
	 * Constructor ModulePerformanceComplexTypeDescriptor.
	 *
	 */
	public ModulePerformanceComplexTypeDescriptor() {
		super();
		// The sequence order only matters for element fields; additionalCriteria is the only
		// element here, and the rest are attributes.
		setCompositorAsSequence();

		// Initialize element descriptors
		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// _indicatorType
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType.class, "_indicatorType", "indicatorType", NodeType.Attribute);
		handler = (new XmlFieldGetterSetter(
				ModulePerformanceComplexType::getIndicatorType,
				ModulePerformanceComplexType::setIndicatorType));
		// The EnumFieldHandler wraps the plain accessors, so the attribute text is converted to
		// and from the enum type rather than being held as a String.
		desc.setHandler(new EnumFieldHandler(ModulePerformanceEnumStringType.class, handler));
		desc.setImmutable(true);
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// validation code for: _indicatorType
		fieldValidator = new FieldValidator();
		// Only presence is enforced for indicatorType; no type validator is attached to it.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// _calculatedVariableId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_calculatedVariableId", "calculatedVariableId", NodeType.Attribute);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(
				ModulePerformanceComplexType::getCalculatedVariableId,
				ModulePerformanceComplexType::setCalculatedVariableId);
		desc.setHandler(handler);
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// validation code for: _calculatedVariableId
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// The length bounds apply to the raw value because whitespace is preserved: a
			// 64-character id passes, a 65-character id fails, and leading or trailing spaces
			// count toward the length.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// _observedVariableId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_observedVariableId", "observedVariableId", NodeType.Attribute);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(
				ModulePerformanceComplexType::getObservedVariableId,
				ModulePerformanceComplexType::setObservedVariableId);
		desc.setHandler(handler);
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// validation code for: _observedVariableId
		fieldValidator = new FieldValidator();
		// The same rules as calculatedVariableId apply: the attribute must be present and must be
		// 1 to 64 characters long.
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// _outputVariableId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId", NodeType.Attribute);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(
				ModulePerformanceComplexType::getOutputVariableId,
				ModulePerformanceComplexType::setOutputVariableId);
		desc.setHandler(handler);
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// validation code for: _outputVariableId
		fieldValidator = new FieldValidator();
		// This id is also required and bounded to 1 to 64 characters, in the same way as the two
		// ids before it.
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// _sampleOutputVariableId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_sampleOutputVariableId", "sampleOutputVariableId", NodeType.Attribute);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(
				ModulePerformanceComplexType::getSampleOutputVariableId,
				ModulePerformanceComplexType::setSampleOutputVariableId);
		desc.setHandler(handler);
		// Unlike the three ids above, sampleOutputVariableId has no setRequired and no minOccurs,
		// so the attribute may be absent; its validator still bounds any given value to 1 to 64
		// characters.
		addFieldDescriptor(desc);

		// validation code for: _sampleOutputVariableId
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// _analysedCalculatedVariableId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_analysedCalculatedVariableId", "analysedCalculatedVariableId", NodeType.Attribute);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(
				ModulePerformanceComplexType::getAnalysedCalculatedVariableId,
				ModulePerformanceComplexType::setAnalysedCalculatedVariableId);
		desc.setHandler(handler);
		// This attribute is optional in the same way as sampleOutputVariableId and has the same 1
		// to 64 character bounds.
		addFieldDescriptor(desc);

		// validation code for: _analysedCalculatedVariableId
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// _analysedObservedVariableId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_analysedObservedVariableId", "analysedObservedVariableId", NodeType.Attribute);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(
				ModulePerformanceComplexType::getAnalysedObservedVariableId,
				ModulePerformanceComplexType::setAnalysedObservedVariableId);
		desc.setHandler(handler);
		// This attribute is optional too, with the same preserved-whitespace check of 1 to 64
		// characters as the other analysed id.
		addFieldDescriptor(desc);

		// validation code for: _analysedObservedVariableId
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// _additionalCriteriaList
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CriteriaComplexType.class, "_additionalCriteriaList", "additionalCriteria", NodeType.Element);
		// The additionalCriteria list handler is built from the owner's getter, its per-item adder
		// and the CriteriaComplexType constructor used for new items.
		handler = new XmlListFieldHandler<ModulePerformanceComplexType, nl.ixvodex.fews.castor.CriteriaComplexType>(
				ModulePerformanceComplexType::getAdditionalCriteria,
				ModulePerformanceComplexType::addAdditionalCriteria,
				CriteriaComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// The element is multivalued but not marked required, unlike the required attributes
		// above.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for: _additionalCriteriaList
		fieldValidator = new FieldValidator();
		// minOccurs 0 accepts an instance with no additionalCriteria elements at all.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
	}

	/**
	 * Method getAccessMode.
	 *
	 */
	@Override
    public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 *
	 */
	@Override
    public ClassDescriptor getExtends() {
		// Returns null because the mapped type is not described as extending another class
		// descriptor.
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 */
	@Override
    public FieldDescriptor getIdentity() {
		// No identity field is set up in this descriptor, so this returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 */
	@Override
    @SuppressWarnings("unchecked")
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ModulePerformanceComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 */
	@Override
    public String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 *
	 */
	@Override
    public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 *
	 */
	@Override
    public TypeValidator getValidator() {
		// Castor validates ModulePerformanceComplexType instances through this descriptor,
		// applying the presence and length rules configured in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 *
	 */
	@Override
    public String getXMLName() {
		return xmlName;
	}

}
