/*
 * Describes to Castor how MergeSynopticComplexType maps to XML, on top of the coefficient-set
 * function base description. It registers three elements: one to five synopticPrecipitation
 * inputs, a required precipitationOneHour output and a non-empty className string. Each field's
 * handler binds to the type's accessor methods. Each validator encodes the occurrence or length
 * rule that validate() checks.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class MergeSynopticComplexTypeDescriptor.
 */
public class MergeSynopticComplexTypeDescriptor extends FunctionWithCoefficientSetBaseComplexTypeDescriptor {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String nsPrefix;

	private String nsURI;

	private String xmlName;

	/**
	 * Never assigned in this class, so getIdentity always uses the parent's identity.
	 */
	private XMLFieldDescriptor identity;

	// ------------------/
	// - Constructors -/
	// ------------------/

	public MergeSynopticComplexTypeDescriptor() {
		super();
		// Links a new FunctionWithCoefficientSetBaseComplexTypeDescriptor as the base descriptor
		// that getExtends reports.
		setExtendsWithoutFlatten(new FunctionWithCoefficientSetBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "MergeSynopticComplexType";
		// Sequence compositor: the elements are expected in registration order, which is
		// synopticPrecipitation, then precipitationOneHour, then className.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// - initialize element descriptors

		// -- nl.ixvodex.fews.castor.InputVariableComplexType
		// synopticPrecipitation
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.InputVariableComplexType.class, "_synopticPrecipitationList",
				"synopticPrecipitation", org.exolab.castor.xml.NodeType.Element);
		// The list handler reads the collection through getSynopticPrecipitation, adds items one
		// at a time through addSynopticPrecipitation, and creates each item with
		// InputVariableComplexType::new. addSynopticPrecipitation throws IndexOutOfBoundsException
		// once five items are held, so a sixth add fails.
		desc.setHandler(new XmlListFieldHandler<MergeSynopticComplexType, nl.ixvodex.fews.castor.InputVariableComplexType>(MergeSynopticComplexType::getSynopticPrecipitation,
				MergeSynopticComplexType::addSynopticPrecipitation, InputVariableComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required and multivalued, so at least one synopticPrecipitation element must be present.
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for:
		// _synopticPrecipitationList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// For example, 0 elements fail minOccurs 1 and 1 to 5 pass. 6 elements exceed
			// maxOccurs 5, which matches the limit of five in addSynopticPrecipitation.
			fieldValidator.setMinOccurs(1);
			fieldValidator.setMaxOccurs(5);
		}
		desc.setValidator(fieldValidator);
		// -- nl.ixvodex.fews.castor.OutputVariableComplexType
		// precipitationOneHour
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_precipitationOneHour",
				"precipitationOneHour", org.exolab.castor.xml.NodeType.Element);
		// Single-valued handler; OutputVariableComplexType::new supplies a fresh output object to
		// fill.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(MergeSynopticComplexType::getPrecipitationOneHour,
				MergeSynopticComplexType::setPrecipitationOneHour, OutputVariableComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// _precipitationOneHour
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
		 // Together with setRequired(true) and single-valued, exactly one precipitationOneHour
		 // element is expected.
		 fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);

		// -- _className
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className",
				"className", org.exolab.castor.xml.NodeType.Element);
		// className is treated as immutable, so it is replaced as a whole through setClassName.
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(MergeSynopticComplexType::getClassName,
				MergeSynopticComplexType::setClassName));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// _className
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// A minimum length of 1 rejects an empty className. The preserve setting keeps
			// whitespace as written, so a padded name is checked untrimmed.
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return super.getExtends();
	}

	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		if (identity == null) {
			return super.getIdentity();
		}
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.MergeSynopticComplexType.class;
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
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own type validator.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}

}
