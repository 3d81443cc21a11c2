/*
 * Describes ForecasterAidSelectionPanelComplexType to Castor with one required element,
 * explorerLocationDocumentAttributeId, which is read and written through the type's getter and
 * setter. The overridden methods report the mapped class, the XML name and the namespace, and
 * return this descriptor as the type validator, so validating the object applies the element's
 * occurrence and whitespace rules.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings ( { "unchecked", "rawtypes" })
public class ForecasterAidSelectionPanelComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// Never assigned, as is identity below, so getNameSpacePrefix and getIdentity return null.
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	// Starts with a lowercase letter, unlike the class name; this is the value getXMLName returns.
	private String xmlName = "forecasterAidSelectionPanelComplexType";
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public ForecasterAidSelectionPanelComplexTypeDescriptor() {
		super();
		// A sequence compositor over a single element, so element order only matters once more
		// fields are added.
		setCompositorAsSequence();
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc1 = null;
		final org.exolab.castor.mapping.FieldHandler handler1 = null;
		final org.exolab.castor.xml.FieldValidator fieldValidator1 = null;
		// -- initialize element descriptors

		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl explorerLocationDocumentAttributeIdDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_explorerLocationDocumentAttributeId", "explorerLocationDocumentAttributeId", org.exolab.castor.xml.NodeType.Element);
		explorerLocationDocumentAttributeIdDesc.setImmutable(true);
		explorerLocationDocumentAttributeIdDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecasterAidSelectionPanelComplexType::getExplorerLocationDocumentAttributeId, ForecasterAidSelectionPanelComplexType::setExplorerLocationDocumentAttributeId));
		explorerLocationDocumentAttributeIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Together with minOccurs 1 below, this makes an absent element fail validation.
		explorerLocationDocumentAttributeIdDesc.setRequired(true);
		explorerLocationDocumentAttributeIdDesc.setMultivalued(false);
		addFieldDescriptor(explorerLocationDocumentAttributeIdDesc);
		org.exolab.castor.xml.FieldValidator explorerLocationDocumentAttributeIdValidator = new org.exolab.castor.xml.FieldValidator();
		explorerLocationDocumentAttributeIdValidator.setMinOccurs(1);
		final org.exolab.castor.xml.validators.StringValidator explorerLocationDocumentAttributeIdFieldValidator = new org.exolab.castor.xml.validators.StringValidator();
		// Only whitespace handling is set, so no length limit or pattern applies to this value.
		explorerLocationDocumentAttributeIdFieldValidator.setWhiteSpace("preserve");
		explorerLocationDocumentAttributeIdValidator.setValidator(explorerLocationDocumentAttributeIdFieldValidator);
		explorerLocationDocumentAttributeIdDesc.setValidator(explorerLocationDocumentAttributeIdValidator);
	}

	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ForecasterAidSelectionPanelComplexType.class;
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
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}

}
