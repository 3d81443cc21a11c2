/*
 * Tells Castor how ReportModifierSummariesTableComplexType maps to XML: two required string
 * attributes, id and formatId, and no child elements, so no compositor is set. Each attribute gets
 * a descriptor, a handler made from the type's getter and setter references, and a FieldValidator
 * with identical rules. The getters at the end report the class, XML name and namespace, and the
 * descriptor serves as the type's validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class ReportModifierSummariesTableComplexTypeDescriptor
extends XMLClassDescriptorImpl {

	/**
	 * Never assigned, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ReportModifierSummariesTableComplexType";
	/**
	 * Never assigned, so getIdentity returns null and no attribute acts as identity.
	 */
	private XMLFieldDescriptor identity;

	
	public ReportModifierSummariesTableComplexTypeDescriptor() {
		super();
		
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl      _attributeDescriptor = null;
		org.exolab.castor.mapping.FieldHandler                 _fieldHandler        = null;
		org.exolab.castor.xml.FieldValidator                   _fieldValidator      = null;
		org.exolab.castor.xml.XMLFieldDescriptor               _elementDescriptor   = null;
		//-- initialize attribute descriptors
		
		_attributeDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
		_attributeDescriptor.setImmutable(true);
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlFieldGetterSetter( ReportModifierSummariesTableComplexType::getId, ReportModifierSummariesTableComplexType::setId);
		_attributeDescriptor.setHandler(_fieldHandler);
		// setRequired plus minOccurs 1 below make a missing id attribute a validation error.
		_attributeDescriptor.setRequired(true);
		addFieldDescriptor(_attributeDescriptor);
		
		//-- validation code for: _id
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// An id must be 1 to 64 characters with spaces kept: an empty id fails, "r1" passes,
			// and 65 characters fail.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			_fieldValidator.setValidator(typeValidator);
		}
		_attributeDescriptor.setValidator(_fieldValidator);
		
		// formatId repeats the rules for id; the two blocks share nothing, so each must be edited
		// on its own.
		_attributeDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( String.class, "_formatId", "formatId", org.exolab.castor.xml.NodeType.Attribute);
		_attributeDescriptor.setImmutable(true);
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlFieldGetterSetter( ReportModifierSummariesTableComplexType::getFormatId, ReportModifierSummariesTableComplexType::setFormatId);
		_attributeDescriptor.setHandler(_fieldHandler);
		_attributeDescriptor.setRequired(true);
		addFieldDescriptor(_attributeDescriptor);
		
		//-- validation code for: _formatId
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			_fieldValidator.setValidator(typeValidator);
		}
		_attributeDescriptor.setValidator(_fieldValidator);
		
		
	}//-- ReportModifierSummariesTableComplexTypeDescriptor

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
		return identity;
	}
	@Override
	public Class getJavaClass() {
		return ReportModifierSummariesTableComplexType.class;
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
		// Returning this lets Castor validate instances against the FieldValidators attached in
		// the constructor.
		return this;
	}
	@Override
	public String getXMLName() {
		return xmlName;
	}
}
