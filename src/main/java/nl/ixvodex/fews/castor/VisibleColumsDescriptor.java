package nl.ixvodex.fews.castor;

/**
 * Class VisibleColumsDescriptor.
 * 
 */
public class VisibleColumsDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Field nsPrefix
	 * 
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI
	 * 
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	/**
	 * Field xmlName
	 * 
	 */
	private java.lang.String xmlName = "visibleColums";

	/**
	 * Field identity
	 * 
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public VisibleColumsDescriptor() {
		super();
		// Sequence compositor: the child elements must appear in the order their descriptors are
		// added below, workflow before suspended.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XmlFieldGetterSetter handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _workflow
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_workflow", "workflow",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		// Castor reads and writes the field through the bean's own getter and setter.
		handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
				VisibleColums::getWorkflow, VisibleColums::setWorkflow);
		desc.setHandler(handler);
		// Both elements are bound to the namespace held in nsURI.
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _workflow
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// "preserve" keeps whitespace exactly as written, with no trimming or collapsing
			// before validation.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _suspended
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_suspended", "suspended",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		// Same setup as workflow. Registering it second puts suspended after workflow in the
		// sequence.
		handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
				VisibleColums::getSuspended, VisibleColums::setSuspended);
		desc.setHandler(handler);
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _suspended
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	} // -- nl.ixvodex.fews.castor.VisibleColumsDescriptor()

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// No access mode is declared for this class.
		return null;
	} // -- org.exolab.castor.mapping.AccessMode getAccessMode()

	/**
	 * Method getExtends.
	 * 
	 * @return the descriptor of the extended class, null as this class extends none
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	} // -- org.exolab.castor.mapping.ClassDescriptor getExtends()

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned in this class, so this always returns null: no identity
		// field.
		return identity;
	} // -- org.exolab.castor.mapping.FieldDescriptor getIdentity()

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.VisibleColums.class;
	} // -- java.lang.Class getJavaClass()

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so this is null and the marshaller picks the prefix.
		return nsPrefix;
	} // -- java.lang.String getNameSpacePrefix()

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	} // -- java.lang.String getNameSpaceURI()

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own type validator.
		return this;
	} // -- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	} // -- java.lang.String getXMLName()

}
