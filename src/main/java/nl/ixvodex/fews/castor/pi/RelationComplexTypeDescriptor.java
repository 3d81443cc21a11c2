package nl.ixvodex.fews.castor.pi;

/**
 * Class RelationComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("unchecked")
public class RelationComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {


	/**
	 * Field nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName.
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	/**
	 * Field descriptors are added in the order info, rows, cols, rowdata; with a sequence
	 * compositor this is the element order, so reordering the addFieldDescriptor calls changes
	 * both output and accepted input.
	 */
	public RelationComplexTypeDescriptor() {
		super();
		// Each element descriptor below sets the same namespace URI, so the child elements are
		// qualified like the type itself.
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "RelationComplexType";

		// set compositor type
		setCompositorAsSequence();
		java.lang.Object temp = null;
		java.lang.Object _elementDefinitions = null;
		java.lang.Object _attributeDefinitions = null;

		// -- _info
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XmlListFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.pi.InfoComplexType.class, "_info", "info",
				org.exolab.castor.xml.NodeType.Element);
		// This handler also supplies InfoComplexType::new, so unmarshalling can create the child
		// object before filling it.
		desc
				.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
						RelationComplexType::getInfo, RelationComplexType::setInfo,
						nl.ixvodex.fews.castor.pi.InfoComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _info
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		{ // -- local scope
		  // -- _rows
			desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Integer.TYPE,
					"_rows", "rows", org.exolab.castor.xml.NodeType.Element);
			// The getter returns 0 both when rows is unset and when it is set to zero, so the
			// handler relies on hasRows to tell the two apart for the required check.
			desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
					RelationComplexType::getRows, RelationComplexType::hasRows, RelationComplexType::setRows));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
			desc.setRequired(true);
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _rows
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{ // -- local scope
				// No minimum or maximum is set on this validator, so the range of rows is not
				// restricted here.
				org.exolab.castor.xml.validators.IntValidator typeValidator2 = new org.exolab.castor.xml.validators.IntValidator();
				fieldValidator.setValidator(typeValidator2);
			}
			desc.setValidator(fieldValidator);
			// -- _cols
			desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Integer.TYPE,
					"_cols", "cols", org.exolab.castor.xml.NodeType.Element);
			desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
					RelationComplexType::getCols, RelationComplexType::hasCols, RelationComplexType::setCols));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
			desc.setRequired(true);
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _cols
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{ // -- local scope
				// As for rows, no bounds are set on cols.
				org.exolab.castor.xml.validators.IntValidator typeValidator3 = new org.exolab.castor.xml.validators.IntValidator();
				fieldValidator.setValidator(typeValidator3);
			}
			desc.setValidator(fieldValidator);
			// -- _rowdataList
			desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
					nl.ixvodex.fews.castor.pi.DataComplexType.class, "_rowdataList", "rowdata",
					org.exolab.castor.xml.NodeType.Element);
			// The handler reads through the array getter and adds one element per occurrence
			// through addRowdata, creating each with DataComplexType::new.
			handler = new org.exolab.castor.xml.XmlListFieldHandler<RelationComplexType, nl.ixvodex.fews.castor.pi.DataComplexType>(
					RelationComplexType::getRowdata, RelationComplexType::addRowdata,
					nl.ixvodex.fews.castor.pi.DataComplexType::new);
			desc.setHandler(handler);
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
			desc.setRequired(true);
			// Multivalued with a minimum of one and no maximum set here, so a relation with an
			// empty row list fails validation.
			desc.setMultivalued(true);
			addFieldDescriptor(desc);

			// -- validation code for: _rowdataList
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			desc.setValidator(fieldValidator);
		} // -- end of local scope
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
	 * @return the extended ClassDescriptor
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
		return identity;
	}


	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.pi.RelationComplexType.class;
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
		// The descriptor object itself acts as the TypeValidator for RelationComplexType.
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
