package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleReverseOrderDataHierarchyModifierComplexType.
 */
public class MergeSimpleReverseOrderDataHierarchyModifierComplexType extends
		ModifierBaseComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private PeriodModifierDatesGroup _periodModifierDatesGroup;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public MergeSimpleReverseOrderDataHierarchyModifierComplexType() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'periodModifierDatesGroup'.
	 * 
	 * @return the value of field 'PeriodModifierDatesGroup'.
	 */
	public PeriodModifierDatesGroup getPeriodModifierDatesGroup() {
		return _periodModifierDatesGroup;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Reports validity as a boolean instead of throwing. The exception detail is discarded, so
		// call validate() directly to learn which rule failed.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	@Override
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Both marshal overloads write this object through the static Marshaller, which throws
		// ValidationException for an instance that breaks the schema.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'periodModifierDatesGroup'.
	 * 
	 * @param periodModifierDatesGroup the value of field
	 *            'periodModifierDatesGroup'.
	 */
	public void setPeriodModifierDatesGroup(
			final PeriodModifierDatesGroup periodModifierDatesGroup) {
		// Stored as given; passing null clears the group.
		_periodModifierDatesGroup = periodModifierDatesGroup;
	}

	/**
	 * Method unmarshalMergeSimpleReverseOrderDataHierarchyModifierComplexType
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.MergeSimpleReverseOrderDataHierarchyModifierComplexType
	 */
	public static nl.ixvodex.fews.castor.MergeSimpleReverseOrderDataHierarchyModifierComplexType unmarshalMergeSimpleReverseOrderDataHierarchyModifierComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is passed to the Unmarshaller as the target type.
		return (nl.ixvodex.fews.castor.MergeSimpleReverseOrderDataHierarchyModifierComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.MergeSimpleReverseOrderDataHierarchyModifierComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on every call, so no validation state is kept between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
