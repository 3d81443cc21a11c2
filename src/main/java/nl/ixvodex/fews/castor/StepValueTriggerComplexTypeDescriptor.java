package nl.ixvodex.fews.castor;

/**
 * Class StepValueTriggerComplexTypeDescriptor.
 */
public class StepValueTriggerComplexTypeDescriptor
extends
org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

	/** Field nsPrefix. */
	private java.lang.String nsPrefix;

	/** Field nsURI. */
	private java.lang.String nsURI;

	/** Field xmlName. */
	private java.lang.String xmlName;

	/** Field identity. */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	/**
	 * Constructor.
	 */
	public StepValueTriggerComplexTypeDescriptor()
	{
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		// This XML name starts with a capital S and is matched case-sensitively, so it must stay
		// exactly as written.
		xmlName = "StepValueTriggerComplexType";

		// The sequence compositor fixes the element order as timeSeriesSet, stepValueOption,
		// stepSize, then relativeRunWindow. This follows the order of the addFieldDescriptor calls
		// below.
		setCompositorAsSequence();

		// - - //
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// - - //

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl id = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class,
				"_timeSeriesSet", "timeSeriesSet",
				org.exolab.castor.xml.NodeType.Element);
		// The variable is named id but describes the timeSeriesSet element. When that element is
		// read, a new TimeSeriesSetComplexType is created and passed to setTimeSeriesSet.
		id.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance
				(StepValueTriggerComplexType::getTimeSeriesSet,
						StepValueTriggerComplexType::setTimeSeriesSet,
						TimeSeriesSetComplexType::new));
		id.setNameSpaceURI(nsURI);
		id.setRequired(true);
		id.setMultivalued(false);
		addFieldDescriptor(id);

		// Validation code for: _timeSeriesSet
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// minOccurs 1 makes a missing timeSeriesSet a validation error.
		fieldValidator.setMinOccurs(1);
		id.setValidator(fieldValidator);
		// - - //

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl stepValueOption = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.types.StepValueTriggerEnumStringType.class,
				"_stepValueOption",
				"stepValueOption",
				org.exolab.castor.xml.NodeType.Element);
		// These are a plain getter and setter for the enum value. The EnumFieldHandler below
		// converts between the element text and StepValueTriggerEnumStringType.
		org.exolab.castor.xml.XmlFieldGetterSetter eh = 
                new org.exolab.castor.xml.XmlFieldGetterSetter(StepValueTriggerComplexType::getStepValueOption,
														StepValueTriggerComplexType::setStepValueOption);
		stepValueOption.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
                nl.ixvodex.fews.castor.types.StepValueTriggerEnumStringType.class,
				eh));
		// Immutable means the enum value is set whole once its text is read, rather than built in
		// place.
		stepValueOption.setImmutable(true);
		stepValueOption.setNameSpaceURI(nsURI);
		stepValueOption.setRequired(true);
		stepValueOption.setMultivalued(false);
		addFieldDescriptor(stepValueOption);

		// Validation code for: _stepValueOption
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		stepValueOption.setValidator(fieldValidator);
		// - - //

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl stepSize = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TimeStepComplexType.class,
				"_stepSize", "stepSize",
				org.exolab.castor.xml.NodeType.Element);
		// The stepSize element gets the same create-and-set handling as timeSeriesSet.
		stepSize.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance
                (StepValueTriggerComplexType::getStepSize,
						StepValueTriggerComplexType::setStepSize,
						TimeStepComplexType::new));
		stepSize.setNameSpaceURI(nsURI);
		stepSize.setRequired(true);
		stepSize.setMultivalued(false);
		addFieldDescriptor(stepSize);

		// Validation code for: _stepSize
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		stepSize.setValidator(fieldValidator);
		// - - //

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl relativeRun = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.RelativePeriodComplexType.class,
				"_relativeRunWindow", "relativeRunWindow",
				org.exolab.castor.xml.NodeType.Element);
		// relativeRunWindow is also required, so all four elements must be present for an instance
		// to validate.
		relativeRun.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance
                (StepValueTriggerComplexType::getRelativeRunWindow,
						StepValueTriggerComplexType::setRelativeRunWindow,
						RelativePeriodComplexType::new));
		relativeRun.setNameSpaceURI(nsURI);
		relativeRun.setRequired(true);
		relativeRun.setMultivalued(false);
		addFieldDescriptor(relativeRun);

		// Validation code for: _relativeRunWindow
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		relativeRun.setValidator(fieldValidator);
		// - - //
	} //-- nl.ixvodex.fews.castor.StepValueTriggerComplexTypeDescriptor()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode()

	/**
	 * Method getExtends.
	 * 
	 * @return the extended XMLClassDescriptor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// identity is never assigned in this class, so this always returns null.
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.StepValueTriggerComplexType.class;
	} //-- java.lang.Class getJavaClass()

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix()

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	} //-- java.lang.String getNameSpaceURI()

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// The descriptor returns itself, so validation runs the field validators registered in the
		// constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName()
	{
		return xmlName;
	} //-- java.lang.String getXMLName()

}
