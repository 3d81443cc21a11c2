package nl.ixvodex.fews.castor;

/**
 * Class FunctionWithModuleParameterBaseComplexTypeDescriptor.
 */
@SuppressWarnings("rawtypes")
public class FunctionWithModuleParameterBaseComplexTypeDescriptor extends
		nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * nsURI.
	 */
	private java.lang.String nsURI;

	/**
	 * xmlName.
	 */
	private java.lang.String xmlName;

	/**
	 * identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FunctionWithModuleParameterBaseComplexTypeDescriptor() {
		super();
		// Links a fresh base descriptor as the parent without copying its field descriptors into
		// this one.
		setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
		// The field descriptor below uses this same URI. Both must match the namespace of the XML
		// being read.
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "FunctionWithModuleParameterBaseComplexType";
		// As a sequence, the child elements are expected in their declared order.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _moduleParameterFile
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
				"_moduleParameterFile", "moduleParameterFile", org.exolab.castor.xml.NodeType.Element);
		// String is immutable, so the value is set as a whole instead of being created first and
		// then filled. This matches newInstance returning null below.
		desc.setImmutable(true);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object) throws IllegalStateException {
				final FunctionWithModuleParameterBaseComplexType target = (FunctionWithModuleParameterBaseComplexType) object;
				return target.getModuleParameterFile();
			}

			@Override
			public void setValue(final java.lang.Object object, final java.lang.Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final FunctionWithModuleParameterBaseComplexType target = (FunctionWithModuleParameterBaseComplexType) object;
					target.setModuleParameterFile((java.lang.String) value);
				} catch (final java.lang.Exception ex) {
					// Any failure in the cast or the setter is rethrown as IllegalStateException
					// carrying only the message text, without the original exception as cause.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				// No instance is needed, because the String value is built from the element text.
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI(nsURI);
		// There is at most one moduleParameterFile, held as a single value.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _moduleParameterFile
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// An empty moduleParameterFile fails validation. For example, "" has length 0 and is
			// rejected, while "a" has length 1 and passes.
			typeValidator.setMinLength(1);
			// Whitespace is kept as written, so it counts toward the length. A single space " "
			// has length 1 and passes the minimum.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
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
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// null declares no access mode of its own for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return super.getExtends();
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned in this class, so this always returns the base descriptor's
		// identity.
		return identity == null ? super.getIdentity() : identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned in this class, so this always returns null.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// This descriptor serves as its own type validator.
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
