/*
 * Castor XML class descriptor that tells the marshaller and unmarshaller how
 * ModuleParameterModifierComplexType maps to XML in the fews namespace. The constructor links a
 * base-type descriptor as the parent, then builds one field descriptor each for the optional
 * filter and defaultValidTime child elements. Each field descriptor carries an anonymous handler
 * that casts the generic object to the modifier and calls its typed getter or setter. The
 * remaining methods report the Java class, XML name, namespace and validator that Castor reads
 * when it processes instances.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModuleParameterModifierComplexTypeDescriptor.
 * 
 */
public class ModuleParameterModifierComplexTypeDescriptor extends
		ModifierBaseComplexTypeDescriptor {

	// --------------------------------/
	// - Class Members -/
	// --------------------------------/

	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ModuleParameterModifierComplexTypeDescriptor() {
		super();
		// Registers a fresh base-type descriptor as the type this one extends, without merging the
		// base fields into this descriptor's own field list.
		setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "ModuleParameterModifierComplexType";
		// A sequence compositor means child elements are expected in the order their descriptors
		// are added below: filter first, then defaultValidTime.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- _filter
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.ParameterFilterComplexType.class, "_filter", "filter",
				org.exolab.castor.xml.NodeType.Element);
		// getValue casts its argument to the modifier type, so passing any other object raises
		// ClassCastException rather than returning null.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws java.lang.IllegalStateException {
				final nl.ixvodex.fews.castor.ModuleParameterModifierComplexType target = (nl.ixvodex.fews.castor.ModuleParameterModifierComplexType) object;
				return target.getFilter();
			}

			@Override
			public void setValue(final java.lang.Object object, final java.lang.Object value)
					throws java.lang.IllegalStateException, java.lang.IllegalArgumentException {
				try {
					final nl.ixvodex.fews.castor.ModuleParameterModifierComplexType target = (nl.ixvodex.fews.castor.ModuleParameterModifierComplexType) object;
					target.setFilter((nl.ixvodex.fews.castor.ParameterFilterComplexType) value);
				} catch (final java.lang.Exception ex) {
					// Any failure inside setValue, such as a ClassCastException when the value is
					// not a ParameterFilterComplexType, is rethrown as IllegalStateException
					// carrying only the message text, so the original stack trace is dropped.
					throw new java.lang.IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				// Supplies a new empty filter object for the unmarshaller to populate before
				// setValue stores it; the parent argument is ignored.
				return new nl.ixvodex.fews.castor.ParameterFilterComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Not multivalued, so at most one filter element is held, stored in a single field rather
		// than a list.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _filter
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		// -- _defaultValidTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.EmptyElement.class, "_defaultValidTime", "defaultValidTime",
				org.exolab.castor.xml.NodeType.Element);
		// Same handler pattern as for filter, but bound to the defaultValidTime getter and setter,
		// with EmptyElement as the value type.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws java.lang.IllegalStateException {
				final nl.ixvodex.fews.castor.ModuleParameterModifierComplexType target = (nl.ixvodex.fews.castor.ModuleParameterModifierComplexType) object;
				return target.getDefaultValidTime();
			}

			@Override
			public void setValue(final java.lang.Object object, final java.lang.Object value)
					throws java.lang.IllegalStateException, java.lang.IllegalArgumentException {
				try {
					final nl.ixvodex.fews.castor.ModuleParameterModifierComplexType target = (nl.ixvodex.fews.castor.ModuleParameterModifierComplexType) object;
					target.setDefaultValidTime((nl.ixvodex.fews.castor.EmptyElement) value);
				} catch (final java.lang.Exception ex) {
					throw new java.lang.IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				return new nl.ixvodex.fews.castor.EmptyElement();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _defaultValidTime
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
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extended ClassDescriptor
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
		// Returns the locally held identity field when one is set, otherwise falls back to
		// whatever the superclass descriptor reports.
		return identity == null ? super.getIdentity() : identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.ModuleParameterModifierComplexType.class;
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
		// The descriptor acts as its own type validator, so validation of a modifier runs through
		// the validation logic this class inherits.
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
