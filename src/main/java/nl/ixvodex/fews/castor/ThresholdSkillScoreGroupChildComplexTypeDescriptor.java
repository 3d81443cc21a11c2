/*
 * Castor descriptor for ThresholdSkillScoreGroupChildComplexType, mapping the single field
 * foreignKey to an XML attribute. The constructor registers that attribute with a handler bound to
 * the bean's getter and setter, and with a validator that makes it required and 1 to 64 characters
 * long. The overridden getters report the element name, the namespace and the bean class that
 * Castor fills.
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

/**
 * Class ThresholdSkillScoreGroupChildComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ThresholdSkillScoreGroupChildComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ThresholdSkillScoreGroupChildComplexType";
	private XMLFieldDescriptor identity;

	public ThresholdSkillScoreGroupChildComplexTypeDescriptor() {

		XMLFieldDescriptorImpl desc = null;
		FieldValidator    fieldValidator = null;

// - field #1
		desc     = new XMLFieldDescriptorImpl(String.class, "_foreignKey", "foreignKey", NodeType.Attribute);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(ThresholdSkillScoreGroupChildComplexType::getForeignKey, ThresholdSkillScoreGroupChildComplexType::setForeignKey));

		// Required, together with minOccurs 1 below, so a null foreignKey fails validation.
		desc.setRequired(true);
		this.addFieldDescriptor(desc);

		// validation for field #1
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		StringValidator stringValidator = new StringValidator();
		// A key of 64 characters passes and one of 65 fails. Whitespace is kept exactly as
		// written.
		stringValidator.setMinLength(1);
		stringValidator.setMaxLength(64);
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);

		desc.setValidator(fieldValidator);
	}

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
		// identity is never assigned in this class, so this returns null.
		return this.identity;
	}
	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType.class;
	}
	@Override
	public String getNameSpacePrefix() {
		return this.nsPrefix;
	}
	@Override
	public String getNameSpaceURI() {
		return this.nsURI;
	}
	@Override
	public TypeValidator getValidator() {
		// Returning this makes the descriptor check instances with the field validator registered
		// in the constructor.
		return this;
	}
	@Override
	public String getXMLName() {
		return this.xmlName;
	}
}
