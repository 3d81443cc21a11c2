/*
 * Describes to the Castor XML framework how a StatisticalFunctionsComplexType maps to an element
 * named StatisticalFunctionsComplexType in the fews namespace. The constructor registers three
 * optional child elements in sequence: standard, higherMoment and movingAverage. Each has a
 * handler that reads and writes the value through the target's typed getter and setter, and
 * creates a fresh child object while unmarshalling. The overridden getters then report the
 * namespace, XML name, Java class and validator from the state set up in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticalFunctionsComplexTypeDescriptor.
 * 
 */
public class StatisticalFunctionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/** Field nsPrefix. */
	private java.lang.String nsPrefix;

	/** Field nsURI. */
	private java.lang.String nsURI;

	/** Field xmlName. */
	private java.lang.String xmlName;

	/** Field identity. */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -
	// ----------------/

	public StatisticalFunctionsComplexTypeDescriptor() {
		super();
		// Only the URI and XML name are assigned; nsPrefix and identity stay null, so
		// getNameSpacePrefix and getIdentity return null.
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "StatisticalFunctionsComplexType";

		// With a sequence compositor, the order of the addFieldDescriptor calls below fixes the
		// expected element order: standard, then higherMoment, then movingAverage.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _standard
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StandardStatisticsComplexType.class, "_standard", "standard", org.exolab.castor.xml.NodeType.Element);
		// getValue casts the incoming object, so a handler called with anything other than a
		// StatisticalFunctionsComplexType fails with ClassCastException.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final StatisticalFunctionsComplexType target = (StatisticalFunctionsComplexType) object;
				return target.getStandard();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				// Any failure here, such as a value of the wrong type, is rethrown as
				// IllegalStateException holding only ex.toString(), so the original stack trace is
				// not chained.
				try {
					final StatisticalFunctionsComplexType target = (StatisticalFunctionsComplexType) object;
					target.setStandard((nl.ixvodex.fews.castor.StandardStatisticsComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			// Supplies an empty StandardStatisticsComplexType for the unmarshaller to fill; the
			// parent argument is not used.
			public java.lang.Object newInstance(final java.lang.Object parent) {
				return new nl.ixvodex.fews.castor.StandardStatisticsComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Single-valued, so the element maps straight onto one field through setStandard rather
		// than being appended to a list.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _standard
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The validator is attached after the descriptor is registered; it is the same object, so
		// the registered entry sees it.
		desc.setValidator(fieldValidator);
		// -- _higherMoment
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NoAttributesOrDataComplexType.class, "_higherMoment", "higherMoment", org.exolab.castor.xml.NodeType.Element);
		// Same handler pattern as for standard, typed to NoAttributesOrDataComplexType through
		// getHigherMoment and setHigherMoment.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final StatisticalFunctionsComplexType target = (StatisticalFunctionsComplexType) object;
				return target.getHigherMoment();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final StatisticalFunctionsComplexType target = (StatisticalFunctionsComplexType) object;
					target.setHigherMoment((nl.ixvodex.fews.castor.NoAttributesOrDataComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public java.lang.Object newInstance(final java.lang.Object parent) {
				return new nl.ixvodex.fews.castor.NoAttributesOrDataComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _higherMoment
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		// -- _movingAverage
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MovingAverageComplexType.class, "_movingAverage", "movingAverage", org.exolab.castor.xml.NodeType.Element);
		// Same handler pattern again, typed to MovingAverageComplexType; this is the last element
		// in the sequence.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final StatisticalFunctionsComplexType target = (StatisticalFunctionsComplexType) object;
				return target.getMovingAverage();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final StatisticalFunctionsComplexType target = (StatisticalFunctionsComplexType) object;
					target.setMovingAverage((nl.ixvodex.fews.castor.MovingAverageComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public java.lang.Object newInstance(final java.lang.Object parent) {
				return new nl.ixvodex.fews.castor.MovingAverageComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _movingAverage
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// A null access mode leaves the choice of access mode to the framework's default.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Returning null declares that the described class has no descriptor of a supertype to
		// inherit fields from.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		// Binds this descriptor to StatisticalFunctionsComplexType, the class whose getters and
		// setters the handlers above call.
		return nl.ixvodex.fews.castor.StatisticalFunctionsComplexType.class;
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
		// The descriptor acts as its own TypeValidator, so validation runs the field validators
		// registered in the constructor.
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
