package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedDischargeTableCoefficientSetComplexTypeDescriptor.
 */
public class StructurePumpSpeedDischargeTableCoefficientSetComplexTypeDescriptor extends
		CoefficientSetBaseComplexTypeDescriptor {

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

	public StructurePumpSpeedDischargeTableCoefficientSetComplexTypeDescriptor() {
		super();
		// Links the base descriptor as parent without flattening, so inherited fields stay
		// described by the base descriptor instead of being copied into this one.
		setExtendsWithoutFlatten(new CoefficientSetBaseComplexTypeDescriptor());
		// The namespace and element name must match the XML being read and written; changing
		// either stops existing documents from binding to this class.
		_nsURI = "http://www.ixvodex.nl/fews";
		_xmlName = "StructurePumpSpeedDischargeTableCoefficientSetComplexType";

		// -- set grouping compositor
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// _speedDischargeTableRecordList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordComplexType.class,
				"_speedDischargeTableRecordList", "speedDischargeTableRecord",
				org.exolab.castor.xml.NodeType.Element);
		// For this multivalued field, getValue returns an array snapshot for marshalling, while
		// setValue receives one record at a time and appends it.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public Object getValue(final Object object) throws IllegalStateException {
				final nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType target = (nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType) object;
				return target.getSpeedDischargeTableRecord();
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					final nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType target = (nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType) object;
					target.addSpeedDischargeTableRecord((nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordComplexType) value);
				} catch (final Exception ex) {
					// Any failure, including a ClassCastException from a value of the wrong type,
					// is rethrown as IllegalStateException with only the message text; the
					// original cause is not attached.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				// Supplies an empty record for the unmarshaller to fill from the element's
				// content.
				return new nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		// Required plus multivalued means the element may repeat but must appear at least once.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for: _speedDischargeTableRecordList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// No maximum is set, so the number of records is unbounded. Only an empty list fails
			// validation.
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
		// _identity is never assigned in this class, so this always defers to the base
		// descriptor's identity.
		return _identity == null ? super.getIdentity() : _identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType.class;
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
		// The descriptor serves as its own TypeValidator, so Validator.validate checks the field
		// rules registered above.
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
