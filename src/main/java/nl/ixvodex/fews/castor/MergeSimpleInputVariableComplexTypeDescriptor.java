/*
 * Describes to Castor how MergeSimpleInputVariableComplexType maps to XML. It builds on the input
 * variable description and adds two enum-valued elements, overrulingSourceFlag and
 * overrulingQualityFlag, both in the fews namespace. The constructor builds each field descriptor,
 * registers it and then attaches its validator. The overridden getters report the fixed Java
 * class, XML name and namespace to the marshaller and unmarshaller.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;

/**
 * Class MergeSimpleInputVariableComplexTypeDescriptor.
 */
public class MergeSimpleInputVariableComplexTypeDescriptor extends InputVariableComplexTypeDescriptor {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String nsPrefix;

	/**
	 * Namespace returned by getNameSpaceURI; it is the same URI given to both field descriptors.
	 */
	private String nsURI;

	private String xmlName;

	/**
	 * Never assigned in this class, so getIdentity always falls back to the parent descriptor's
	 * identity.
	 */
	private XMLFieldDescriptor identity;

	// ------------------/
	// - Constructors -/
	// ------------------/

	public MergeSimpleInputVariableComplexTypeDescriptor() {
		super();
		// Links a new InputVariableComplexTypeDescriptor as the base descriptor, which getExtends
		// reports through the superclass.
		setExtendsWithoutFlatten(new InputVariableComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "MergeSimpleInputVariableComplexType";
		// With a sequence compositor, the source flag element is expected before the quality flag
		// element, in the order their descriptors are added below.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// - initialize element descriptors

		// -- nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType
		// _overrulingSourceFlag
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType.class,
				"_overrulingSourceFlag", "overrulingSourceFlag",
				org.exolab.castor.xml.NodeType.Element);
		// The enum value is treated as immutable, so it is stored as a whole through the setter.
		desc.setImmutable(true);
		final XmlFieldGetterSetter sourceFlagHandler = new XmlFieldGetterSetter(
				MergeSimpleInputVariableComplexType::getOverrulingSourceFlag,
				MergeSimpleInputVariableComplexType::setOverrulingSourceFlag);
		// EnumFieldHandler wraps the plain getter/setter pair so the element text is converted to
		// and from the enum string type.
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType.class, sourceFlagHandler));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// _overrulingSourceFlag
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Attaching the validator after addFieldDescriptor still takes effect because desc is the
		// same object that was registered. No occurrence bounds are set here.
		desc.setValidator(fieldValidator);
		// -- nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType
		// _overrulingQualityFlag
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType.class,
				"_overrulingQualityFlag", "overrulingQualityFlag",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		final XmlFieldGetterSetter qualityFlagHandler = new XmlFieldGetterSetter(
				MergeSimpleInputVariableComplexType::getOverrulingQualityFlag,
				MergeSimpleInputVariableComplexType::setOverrulingQualityFlag);
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType.class, qualityFlagHandler));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// _overrulingQualityFlag
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

	}

	// -----------/
	// - Methods -/
	// -----------/

	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// No access mode is declared for this type.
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
		return nl.ixvodex.fews.castor.MergeSimpleInputVariableComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so this returns null.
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
