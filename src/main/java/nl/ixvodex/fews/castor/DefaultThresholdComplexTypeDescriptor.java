/*
 * A Castor descriptor for DefaultThresholdComplexType in the fews namespace. It defines one
 * attribute, shortName, which is bound through the bean's getter and setter and checked by a
 * FieldValidator wrapping a StringValidator. The remaining overrides report no base type, no
 * identity, no prefix, and the descriptor itself as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class DefaultThresholdComplexTypeDescriptor extends XMLClassDescriptorImpl {
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "DefaultThresholdComplexType";
	private XMLFieldDescriptor identity;

	public DefaultThresholdComplexTypeDescriptor() {
		// --------------------------------/
		// - Class/Field Definitions -/
		// --------------------------------/
		final Class attrTypeList = null;
		final Class attrTypeMapEntry = null;
		final Class attrType = null;
		// Mapped as an XML attribute named shortName, not as a child element.
		final XMLFieldDescriptorImpl _shortNameDesc = new XMLFieldDescriptorImpl(String.class, "_shortName", "shortName", NodeType.Attribute);
		// Immutable: Castor sets the String as a whole value through the setter instead of filling
		// in an existing object.
		_shortNameDesc.setImmutable(true);
		_shortNameDesc.setHandler(new XmlFieldGetterSetter(DefaultThresholdComplexType::getShortName, DefaultThresholdComplexType::setShortName));
		// Required together with minOccurs 1, so a missing attribute fails validation.
		_shortNameDesc.setRequired(true);
		addFieldDescriptor(_shortNameDesc);
		final FieldValidator _shortNameFV = new FieldValidator();
		_shortNameFV.setMinOccurs(1);
		{
			final StringValidator _shortNameValidator = new StringValidator();
			// A length of at least 1 rejects a zero-length value.
			_shortNameValidator.setMinLength(1);
			// With whitespace set to preserve, the value is not trimmed or collapsed before the
			// length check, so a single space has length 1 and passes.
			_shortNameValidator.setWhiteSpace("preserve");
			_shortNameFV.setValidator(_shortNameValidator);
		}
		_shortNameDesc.setValidator(_shortNameFV);
	}

	// --------------------------------/
	// - Methods -/
	// --------------------------------/
	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		// identity is never assigned, so this returns null.
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.DefaultThresholdComplexType.class;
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
	public TypeValidator getValidator() {
		// Validation of shortName goes through the validators registered in the constructor.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
