package nl.ixvodex.fews.castor;

/**
 * Class
 * StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexTypeDescriptor.
 */
public class StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexTypeDescriptor extends
		CoefficientSetFunctionsBaseComplexTypeDescriptor {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _nsPrefix. */
	private java.lang.String _nsPrefix;

	/** Field _nsURI. */
	private java.lang.String _nsURI;

	/** Field _xmlName. */
	private java.lang.String _xmlName;

	/** Field _identity. */
	private org.exolab.castor.xml.XMLFieldDescriptor _identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexTypeDescriptor() {
		super();
		// Links the functions base descriptor as parent without flattening, so inherited fields
		// remain described there.
		setExtendsWithoutFlatten(new CoefficientSetFunctionsBaseComplexTypeDescriptor());
		// The namespace and element name must match the XML documents; changing them breaks
		// binding of existing files.
		_nsURI = "http://www.ixvodex.nl/fews";
		_xmlName = "StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType";

		// -- set grouping compositor
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// _speedDischargeTableRecord
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordFunctionsComplexType.class,
				"_speedDischargeTableRecord", "speedDischargeTableRecord",
				org.exolab.castor.xml.NodeType.Element);
		// For this single-valued field, getValue returns the record itself rather than an array,
		// and setValue replaces the current record through the setter.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public Object getValue(final Object object) throws IllegalStateException {
				final nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType target = (nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType) object;
				return target.getSpeedDischargeTableRecord();
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					final nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType target = (nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType) object;
					target.setSpeedDischargeTableRecord((nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordFunctionsComplexType) value);
				} catch (final Exception ex) {
					// Failures, including a ClassCastException for a value of the wrong type, are
					// rethrown as IllegalStateException with only the message text, losing the
					// original cause.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				// Supplies an empty functions record for the unmarshaller to populate.
				return new nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordFunctionsComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		// Single-valued, unlike the list in the non-functions coefficient set, so at most one
		// record is bound.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _speedDischargeTableRecord
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// With minOccurs 1, validation rejects an instance whose record is null.
			fieldValidator.setMinOccurs(1);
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
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends of this class.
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
		// _identity is never assigned here, so this always returns the base descriptor's identity.
		return _identity == null ? super.getIdentity() : _identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return _nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return _nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own TypeValidator, so the field rule above is applied by
		// Validator.validate.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return _xmlName;
	}

}
