package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplateBoolValueComplexTypeDescriptor.
 */
public class WhatIfTemplateBoolValueComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


	/**
	 * Field nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String nsURI= "http://www.ixvodex.nl/fews";

	/**
	 * Field xmlName.
	 */
	private java.lang.String xmlName= "WhatIfTemplateBoolValueComplexType";

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	/**
	 * No compositor is set. Both fields are attributes, so element order plays no part.
	 */
	public WhatIfTemplateBoolValueComplexTypeDescriptor() {
		super();

		org.exolab.castor.xml.XMLFieldDescriptor target= null;
		org.exolab.castor.xml.XMLFieldDescriptor desc= null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2= null;

		// - - - - - - - - - - - - - - - - - - - -

		// Setting descriptor for field id

		// - - - - - - - - - - - - - - - - - - - -
		desc2= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
		// The id string is replaced through the setter, never changed in place.
		desc2.setImmutable(true);
		desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfTemplateBoolValueComplexType::getId, WhatIfTemplateBoolValueComplexType::setId));
		// The id attribute must appear on every instance.
		desc2.setRequired(true);
		addFieldDescriptor(desc2);


		// Validation code for: _id

		org.exolab.castor.xml.FieldValidator fieldValidator= new org.exolab.castor.xml.FieldValidator();
		// A minimum of one makes validation fail whenever _id is null.
		fieldValidator.setMinOccurs(1);
		org.exolab.castor.xml.validators.StringValidator typeValidator;

		typeValidator= new org.exolab.castor.xml.validators.StringValidator();

		// The attribute value is kept as written, with no whitespace normalisation.
		typeValidator.setWhiteSpace("preserve");

		fieldValidator.setValidator(typeValidator);
		desc2.setValidator(fieldValidator);
		// - - - - - - - - - - - - - - - - - - - -

		// Setting descriptor for field default

		// - - - - - - - - - - - - - - - - - - - -
		desc2= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_default", "default", org.exolab.castor.xml.NodeType.Attribute);
		// The default attribute is optional. hasDefault decides whether it is present, and
		// deleteDefault marks it absent.
		desc2.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfTemplateBoolValueComplexType::getDefault, WhatIfTemplateBoolValueComplexType::hasDefault, WhatIfTemplateBoolValueComplexType::setDefault, WhatIfTemplateBoolValueComplexType::deleteDefault));
		// No namespace URI is set on either attribute, unlike this descriptor's own nsURI.
		addFieldDescriptor(desc2);


		// Validation code for: _default

		fieldValidator= new org.exolab.castor.xml.FieldValidator();

		// The attribute text must parse as a boolean.
		fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
		desc2.setValidator(fieldValidator);
		// - - - - - - - - - - - - - - - - - - - -		
	}


	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}


	/**
	 * Method getExtends.
	 * 
	 * @return the extended XMLClassDescriptor.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}


	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned, so this returns null.
		return identity;
	}


	/**
	 * Method getJavaClass.
	 * 
	 * @return the Class this ClassDescriptor describes.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.WhatIfTemplateBoolValueComplexType.class;
	}


	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}


	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}


	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor validates instances through its own field validators.
		return this;
	}


	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
