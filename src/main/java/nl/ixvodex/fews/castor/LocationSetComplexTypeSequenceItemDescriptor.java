/*
 * Castor class descriptor for LocationSetComplexTypeSequenceItem. The constructor registers two
 * string field descriptors, in order, under a sequence compositor. Each has a handler built from
 * method references to the item's getter and setter and a 1 to 64 character string validator. The
 * remaining getters report the namespace, the Java class, and the descriptor itself as validator.
 */
package nl.ixvodex.fews.castor;

public class LocationSetComplexTypeSequenceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public LocationSetComplexTypeSequenceItemDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		// Sequence compositor: the two elements belong in the order they are registered below,
		// subLocationSetIdFunction first and then subLocationSetNameFunction.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- string
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_subLocationSetIdFunction", "subLocationSetIdFunction", org.exolab.castor.xml.NodeType.Element);
		// Marked immutable, so Castor stores each value through the setter instead of changing the
		// existing String.
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationSetComplexTypeSequenceItem::getSubLocationSetIdFunction, LocationSetComplexTypeSequenceItem::setSubLocationSetIdFunction));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _subLocationSetIdFunction
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// With bounds of 1 and 64, a 65-character function string fails validation. Because
			// whitespace is preserved, surrounding spaces count toward the length.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// -- string
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_subLocationSetNameFunction", "subLocationSetNameFunction", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationSetComplexTypeSequenceItem::getSubLocationSetNameFunction, LocationSetComplexTypeSequenceItem::setSubLocationSetNameFunction));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _subLocationSetNameFunction
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

	/**
	 * Returns null, so no access mode is declared.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Returns null, so there is no parent class descriptor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * identity, nsPrefix and xmlName are never assigned here, so their getters return null. Only
	 * nsURI is set, in the constructor.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.LocationSetComplexTypeSequenceItem.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * The descriptor is its own TypeValidator, so validation runs through the field validators
	 * registered in the constructor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
