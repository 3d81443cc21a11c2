/*
 * Describes to Castor how PeriodConditionComplexTypeChoiceSequence2 maps to XML: an ordered pair
 * of startMonthDay and endMonthDay elements in the PI namespace. The choice descriptor attaches
 * this one as a container, so both elements appear inline in the parent element with no wrapper of
 * their own. Each field gets a handler that forwards to the sequence class's single-value getter
 * and setter, plus a validator that requires the element once and applies a date-time type
 * validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.types.GMonthDay;

/**
 * Class PeriodConditionComplexTypeChoiceSequence2Descriptor.
 * 
 * 
 */
public class PeriodConditionComplexTypeChoiceSequence2Descriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String nsPrefix;

	/**
	 * Set to the PI namespace in the constructor and returned by getNameSpaceURI.
	 */
	private java.lang.String nsURI;

	/**
	 * Never assigned here, so getXMLName returns null.
	 */
	private java.lang.String xmlName;

	/**
	 * Never assigned here, so getIdentity always returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public PeriodConditionComplexTypeChoiceSequence2Descriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews/PI";
		// Sequence compositor: startMonthDay comes before endMonthDay, matching the order of the
		// addFieldDescriptor calls below.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _startMonthDay
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				GMonthDay.class, "_startMonthDay", "startMonthDay",
				org.exolab.castor.xml.NodeType.Element);
		// getValue is used when writing XML, setValue when reading it, and newInstance creates an
		// empty GMonthDay before it is filled.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoiceSequence2 target = (PeriodConditionComplexTypeChoiceSequence2) object;
				return target.getStartMonthDay();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoiceSequence2 target = (PeriodConditionComplexTypeChoiceSequence2) object;
					target.setStartMonthDay((GMonthDay) value);
				} catch (final Exception ex) {
					// Wrong-typed values or any other failure become an IllegalStateException
					// holding only the original exception's toString text.
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new GMonthDay();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		// Registered first, so startMonthDay is the first element of the sequence.
		addFieldDescriptor(desc);

		// -- validation code for: _startMonthDay
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The start element must occur once; the date-time type validator attached below also
		// checks its value.
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			final org.exolab.castor.xml.validators.DateTimeValidator typeValidator =
				new org.exolab.castor.xml.validators.DateTimeValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _endMonthDay
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				GMonthDay.class, "_endMonthDay", "endMonthDay",
				org.exolab.castor.xml.NodeType.Element);
		// Mirrors the start handler but reads and writes the end month-day.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoiceSequence2 target = (PeriodConditionComplexTypeChoiceSequence2) object;
				return target.getEndMonthDay();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoiceSequence2 target = (PeriodConditionComplexTypeChoiceSequence2) object;
					target.setEndMonthDay((GMonthDay) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new GMonthDay();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		// Registered second, so endMonthDay follows startMonthDay in the sequence.
		addFieldDescriptor(desc);

		// -- validation code for: _endMonthDay
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			final org.exolab.castor.xml.validators.DateTimeValidator typeValidator =
				new org.exolab.castor.xml.validators.DateTimeValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode
	 * 
	 * 
	 * 
	 * @return AccessMode
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// No access mode is given for this class.
		return null;
	}

	/**
	 * Method getExtends
	 * 
	 * 
	 * 
	 * @return ClassDescriptor
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Null means the sequence class has no base class descriptor.
		return null;
	}

	/**
	 * Method getIdentity
	 * 
	 * 
	 * 
	 * @return FieldDescriptor
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass
	 * 
	 * 
	 * 
	 * @return Class
	 */
	public Class getJavaClass() {
		// Ties this descriptor to the sequence class whose accessors the handlers call.
		return nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoiceSequence2.class;
	}

	/**
	 * Method getNameSpacePrefix
	 * 
	 * 
	 * 
	 * @return String
	 */
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI
	 * 
	 * 
	 * 
	 * @return String
	 */
	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator
	 * 
	 * 
	 * 
	 * @return TypeValidator
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor itself acts as the type validator for the sequence class.
		return this;
	}

	/**
	 * Method getXMLName
	 * 
	 * 
	 * 
	 * @return String
	 */
	public String getXMLName() {
		return xmlName;
	}

}
