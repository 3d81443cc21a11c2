/*
 * Describes to Castor how PeriodConditionComplexTypeChoice maps to XML in the PI namespace, so
 * that Marshaller, Unmarshaller and Validator can write, read and check it. The constructor
 * registers one field descriptor for each alternative of the choice, in a fixed order: a nested
 * sequence written inline, two single date-time elements, a second inline sequence, and three
 * repeated lists of month-days, months and days. Each descriptor carries an anonymous handler that
 * reads through the choice class's getters and writes through its setters or add methods, plus a
 * FieldValidator requiring at least one occurrence. The remaining methods return fixed metadata,
 * several of them null.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.types.GDay;
import org.exolab.castor.types.GMonth;
import org.exolab.castor.types.GMonthDay;

/**
 * Class PeriodConditionComplexTypeChoiceDescriptor.
 * 
 * 
 */
public class PeriodConditionComplexTypeChoiceDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String nsPrefix;

	/**
	 * Set once in the constructor and returned by getNameSpaceURI; the element descriptors also
	 * set the same URI on themselves.
	 */
	private java.lang.String nsURI;

	/**
	 * Never assigned in this class, so getXMLName returns null.
	 */
	private java.lang.String xmlName;

	/**
	 * Never assigned in this class, so getIdentity always returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public PeriodConditionComplexTypeChoiceDescriptor() {
		super();
		// Assigned before any field descriptor is built, so the class-level namespace is in place
		// when the constructor finishes.
		nsURI = "http://www.ixvodex.nl/fews/PI";
		// Marks the fields added below as alternatives of an XML choice rather than an ordered
		// sequence, which is how Castor's validation treats them.
		setCompositorAsChoice();
		// These three locals are reused by every block below; each block must finish configuring
		// its desc before the next block reassigns it.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _periodConditionComplexTypeChoiceSequence
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				PeriodConditionComplexTypeChoiceSequence.class,
				"_periodConditionComplexTypeChoiceSequence",
				"-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);
		// getValue is used when marshalling, setValue when unmarshalling, and newInstance to
		// create the nested object before Castor fills it.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
				return target.getPeriodConditionComplexTypeChoiceSequence();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
					target
							.setPeriodConditionComplexTypeChoiceSequence((PeriodConditionComplexTypeChoiceSequence) value);
				} catch (final Exception ex) {
					// Any failure, including a ClassCastException from a value of the wrong type,
					// surfaces as IllegalStateException carrying only the original exception's
					// toString text.
					throw new IllegalStateException(ex.toString());
				}
			}

			// The parent argument is ignored; each call returns a new empty sequence object.
			public Object newInstance(final Object parent) {
				return new PeriodConditionComplexTypeChoiceSequence();
			}
		};
		desc.setHandler(handler);
		// As a container, the sequence's own fields are read and written directly inside the
		// parent element, so the placeholder XML name given above is not used as an element name.
		desc.setContainer(true);
		// The nested descriptor supplies the element descriptors of the sequence that this
		// container stands for.
		desc
				.setClassDescriptor(new PeriodConditionComplexTypeChoiceSequenceDescriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		// Descriptors are registered in the order of these calls, which fixes the order in which
		// Castor walks the alternatives.
		addFieldDescriptor(desc);

		// -- validation code for: _periodConditionComplexTypeChoiceSequence
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// At least one occurrence is required by the validator attached to this field.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _validBeforeDate
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				DateTimeComplexType.class, "_validBeforeDate",
				"validBeforeDate", org.exolab.castor.xml.NodeType.Element);
		// Same handler pattern as above, but the value is a plain DateTimeComplexType element
		// named validBeforeDate rather than an inline container.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
				return target.getValidBeforeDate();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
					target.setValidBeforeDate((DateTimeComplexType) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new DateTimeComplexType();
			}
		};
		desc.setHandler(handler);
		// Element descriptors carry the PI namespace themselves; only the two containers above and
		// below omit it.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _validBeforeDate
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _validAfterDate
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				DateTimeComplexType.class, "_validAfterDate", "validAfterDate",
				org.exolab.castor.xml.NodeType.Element);
		// Handler for the validAfterDate element, mirroring the validBeforeDate handler above.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
				return target.getValidAfterDate();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
					target.setValidAfterDate((DateTimeComplexType) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new DateTimeComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _validAfterDate
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _periodConditionComplexTypeChoiceSequence2
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				PeriodConditionComplexTypeChoiceSequence2.class,
				"_periodConditionComplexTypeChoiceSequence2",
				"-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);
		// Second inline container; its descriptor, given in the next file, defines the
		// startMonthDay and endMonthDay elements.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
				return target.getPeriodConditionComplexTypeChoiceSequence2();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
					target
							.setPeriodConditionComplexTypeChoiceSequence2((PeriodConditionComplexTypeChoiceSequence2) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new PeriodConditionComplexTypeChoiceSequence2();
			}
		};
		desc.setHandler(handler);
		desc.setContainer(true);
		desc
				.setClassDescriptor(new PeriodConditionComplexTypeChoiceSequence2Descriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for:
		// _periodConditionComplexTypeChoiceSequence2
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _monthDayList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				GMonthDay.class, "_monthDayList", "monthDay",
				org.exolab.castor.xml.NodeType.Element);
		// Handler for the repeated monthDay element, which is backed by the list inside the choice
		// object rather than a single field.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
				// getMonthDay copies the list into a newly allocated array, so the marshaller gets
				// a snapshot of the entries.
				return target.getMonthDay();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
					// Appends instead of replacing: Castor calls setValue once per monthDay
					// element, so three such elements lead to three addMonthDay calls, a count of
					// 3, in document order.
					target.addMonthDay((GMonthDay) value);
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
		// Multivalued makes Castor treat the array from getValue as many elements and call
		// setValue for each element it reads.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _monthDayList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// With a minimum of 1, a field validated while its list is empty does not meet the
		// occurrence count.
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			// The type validator is scoped to this block so the same variable name can be reused
			// by the month and day blocks below.
			final org.exolab.castor.xml.validators.DateTimeValidator typeValidator =
				new org.exolab.castor.xml.validators.DateTimeValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _monthList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				GMonth.class, "_monthList", "month",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
				// Returns a newly allocated array copied from the month list.
				return target.getMonth();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
					// Each month element read is appended to the month list, keeping document
					// order.
					target.addMonth((GMonth) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new GMonth();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _monthList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Same minimum occurrence and date-time type validator as for the monthDay list.
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			final org.exolab.castor.xml.validators.DateTimeValidator typeValidator =
				new org.exolab.castor.xml.validators.DateTimeValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _dayList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(GDay.class,
				"_dayList", "day", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object)
					throws IllegalStateException {
				final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
				// Returns a newly allocated array copied from the day list.
				return target.getDay();
			}

			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final PeriodConditionComplexTypeChoice target = (PeriodConditionComplexTypeChoice) object;
					// Each day element read is appended to the day list, keeping document order.
					target.addDay((GDay) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new GDay();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _dayList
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
		// No access mode is specified for this class.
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
		// Null reports that the described class has no base class descriptor.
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
		// Ties this descriptor to the choice class whose getters and setters the handlers call.
		return nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice.class;
	}

	/**
	 * Method getNameSpacePrefix
	 * 
	 * 
	 * 
	 * @return String
	 */
	public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so this always returns null.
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
		// The descriptor itself serves as the type validator for the choice class.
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
