package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksChoiceChoiceDescriptor.
 */
public class ClassBreaksChoiceChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String nsPrefix;

	/**
	 * Every element of this choice is read and written in this namespace. Elements in another
	 * namespace do not map to these fields.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ClassBreaksChoiceChoiceDescriptor() {
		super();
		// The compositor is a choice, so an instance carries either a classBreaksId or an inline
		// classBreaks. Both fields below are marked required within that choice.
		setCompositorAsChoice();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _classBreaksId
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_classBreaksId",
				"classBreaksId", org.exolab.castor.xml.NodeType.Element);
		// A String value is replaced as a whole on unmarshal, never updated in place, so the field
		// is flagged immutable.
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClassBreaksChoiceChoice::getClassBreaksId,
				ClassBreaksChoiceChoice::setClassBreaksId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _classBreaksId
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// The id must occur once and hold 1 to 64 characters. Whitespace is kept as written,
			// so "a" and " a" are different ids and a 65-character id fails validation.
			fieldValidator.setMinOccurs(1);
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _classBreaks
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksComplexType.class,
				"_classBreaks", "classBreaks", org.exolab.castor.xml.NodeType.Element);
		// The handler gets a factory so the unmarshaller can create an empty
		// ClassBreaksComplexType before it fills in the children.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				ClassBreaksChoiceChoice::getClassBreaks, ClassBreaksChoiceChoice::setClassBreaks,
				nl.ixvodex.fews.castor.ClassBreaksComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _classBreaks
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Only occurrence is checked for classBreaks; its content is checked by its own type.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Null means no access mode is set for this class.
		return null;
	} // -- org.exolab.castor.mapping.AccessMode getAccessMode()

	/**
	 * Method getExtends.
	 * 
	 * @return the extends
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// There is no parent descriptor, so field lookup stops at this class.
		return null;
	} // -- org.exolab.castor.mapping.ClassDescriptor getExtends()

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	} // -- org.exolab.castor.mapping.FieldDescriptor getIdentity()

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.ClassBreaksChoiceChoice.class;
	} // -- java.lang.Class getJavaClass()

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	} // -- java.lang.String getNameSpacePrefix()

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaing as XML.
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	} // -- java.lang.String getNameSpaceURI()

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor acts as its own validator and applies the field validators registered in
		// the constructor.
		return this;
	} // -- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName() {
		// Nothing here assigns xmlName, so this returns null for the choice wrapper.
		return xmlName;
	} // -- java.lang.String getXMLName()

}
