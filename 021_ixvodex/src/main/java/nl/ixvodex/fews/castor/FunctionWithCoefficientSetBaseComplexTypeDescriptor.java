package nl.ixvodex.fews.castor;

/**
 * Class FunctionWithCoefficientSetBaseComplexTypeDescriptor.
 *
 */
@SuppressWarnings("rawtypes")
public class FunctionWithCoefficientSetBaseComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {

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

	public FunctionWithCoefficientSetBaseComplexTypeDescriptor() {
		super();
		// Links a fresh base descriptor as the parent without copying its field descriptors into
		// this one. Inherited elements stay described there.
		setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
		// The field descriptor below uses this same URI. Both must match the namespace of the XML
		// being read.
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "FunctionWithCoefficientSetBaseComplexType";
		// As a sequence, the child elements are expected in their declared order.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _limitVariable
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.InputVariableComplexType.class, "_limitVariable",
				"limitVariable", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws IllegalStateException {
				// The cast throws ClassCastException if Castor passes an object of another type.
				final FunctionWithCoefficientSetBaseComplexType target = (FunctionWithCoefficientSetBaseComplexType) object;
				return target.getLimitVariable();
			}

			@Override
			public void setValue(final java.lang.Object object, final java.lang.Object value)
					throws IllegalStateException, IllegalArgumentException {
				// Any failure in the cast or the setter is rethrown as IllegalStateException
				// carrying only the message text, without the original exception as cause.
				try {
					final FunctionWithCoefficientSetBaseComplexType target = (FunctionWithCoefficientSetBaseComplexType) object;
					target.setLimitVariable((nl.ixvodex.fews.castor.InputVariableComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				// Gives Castor an empty InputVariableComplexType to fill while it reads the
				// limitVariable element.
				return new nl.ixvodex.fews.castor.InputVariableComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI(nsURI);
		// There is at most one limitVariable, held as a single value rather than a collection.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _limitVariable
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
		return nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType.class;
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
