/*
 * Describes to Castor how MergeSimpleReverseOrderDataHierarchyModifierComplexType maps to XML. It
 * builds on the modifier base description and adds one field that holds a
 * PeriodModifierDatesGroup. That field is a container, so the group's elements are handled by
 * PeriodModifierDatesGroupDescriptor directly inside this type's element. The getters report the
 * fixed Java class, XML name and namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class MergeSimpleReverseOrderDataHierarchyModifierComplexTypeDescriptor.
 */
public class MergeSimpleReverseOrderDataHierarchyModifierComplexTypeDescriptor
		extends ModifierBaseComplexTypeDescriptor {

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

	public MergeSimpleReverseOrderDataHierarchyModifierComplexTypeDescriptor() {
		super();
		// Links a new ModifierBaseComplexTypeDescriptor as the base descriptor that getExtends
		// reports.
		setExtendsWithoutFlatten(new ModifierBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "MergeSimpleReverseOrderDataHierarchyModifierComplexType";
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// - initialize element descriptors

		// -- nl.ixvodex.fews.castor.PeriodModifierDatesGroup
		// periodModifierDatesGroup
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PeriodModifierDatesGroup.class,
				"_periodModifierDatesGroup", "-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);
		// The third argument is a constructor reference that supplies a new
		// PeriodModifierDatesGroup to fill when none is set yet.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(
				MergeSimpleReverseOrderDataHierarchyModifierComplexType::getPeriodModifierDatesGroup,
				MergeSimpleReverseOrderDataHierarchyModifierComplexType::setPeriodModifierDatesGroup,
				PeriodModifierDatesGroup::new));
		// As a container, the group has no element of its own; its child elements sit directly in
		// this type's element.
		desc.setContainer(true);
		// An explicit class descriptor makes the group's nested fields resolve through their own
		// mapping.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.PeriodModifierDatesGroupDescriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// _periodModifierDatesGroup
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No occurrence bounds or required flag are set for the group.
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
		return nl.ixvodex.fews.castor.MergeSimpleReverseOrderDataHierarchyModifierComplexType.class;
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
