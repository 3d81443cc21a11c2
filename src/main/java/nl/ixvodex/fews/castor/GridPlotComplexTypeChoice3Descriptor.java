package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoice3Descriptor.
 * 
 */
public class GridPlotComplexTypeChoice3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	/** Field nsPrefix. */
	private java.lang.String nsPrefix;

	/** Field nsURI. */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	/** Field xmlName. */
	private java.lang.String xmlName;

	/** Field identity. */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ------------------/
	// - Constructors -/
	// -----------------/

	public GridPlotComplexTypeChoice3Descriptor() {
		super();
		// Choice compositor: the five fields below are alternatives, so a valid instance holds one
		// of them, not a mix.
		setCompositorAsChoice();
		
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.mapping.FieldDescriptor desc = null;
		
		// - element: movingAverageTimeSpan
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc0 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_movingAverageTimeSpanList" /*movingAverageTimeSpanList*/, "movingAverageTimeSpan" /*movingAverageTimeSpan*/, org.exolab.castor.xml.NodeType.Element);
		// Each movingAverageTimeSpan element read is built with the TimeSpanComplexType
		// constructor and appended through the add method. The getter exposes the whole list for
		// marshalling.
		desc0.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridPlotComplexTypeChoice3, TimeSpanComplexType>(GridPlotComplexTypeChoice3::getMovingAverageTimeSpan,
				GridPlotComplexTypeChoice3::addMovingAverageTimeSpan, TimeSpanComplexType::new));
		desc0.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Multivalued, so every repeated element goes into the same list rather than replacing the
		// previous one.
		desc0.setMultivalued(true);
		addFieldDescriptor(desc0);
		
		
		// Validation code for: _movingAverageTimeSpanList 
		org.exolab.castor.xml.FieldValidator desc0Val = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			// When this alternative is used it needs at least one element; an empty list does not
			// satisfy it.
			desc0Val.setMinOccurs(1);

			desc0.setValidator(desc0Val);
		}//-- _movingAverageTimeSpanList
		
		// - element: movingAccumulationTimeSpan
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_movingAccumulationTimeSpanList" /*movingAccumulationTimeSpanList*/, "movingAccumulationTimeSpan" /*movingAccumulationTimeSpan*/, org.exolab.castor.xml.NodeType.Element);
		// Same list handling as movingAverageTimeSpan, with its own list and add method.
		desc1.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridPlotComplexTypeChoice3, TimeSpanComplexType>(GridPlotComplexTypeChoice3::getMovingAccumulationTimeSpan,
				GridPlotComplexTypeChoice3::addMovingAccumulationTimeSpan, TimeSpanComplexType::new));
		desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc1.setMultivalued(true);
		addFieldDescriptor(desc1);
		
		
		// Validation code for: _movingAccumulationTimeSpanList 
		org.exolab.castor.xml.FieldValidator desc1Val = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			desc1Val.setMinOccurs(1);

			desc1.setValidator(desc1Val);
		}//-- _movingAccumulationTimeSpanList
		
		// - element: accumulationTimeSpan
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_accumulationTimeSpanList" /*accumulationTimeSpanList*/, "accumulationTimeSpan" /*accumulationTimeSpan*/, org.exolab.castor.xml.NodeType.Element);
		desc2.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridPlotComplexTypeChoice3, TimeSpanComplexType>(GridPlotComplexTypeChoice3::getAccumulationTimeSpan,
				GridPlotComplexTypeChoice3::addAccumulationTimeSpan, TimeSpanComplexType::new));
		desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc2.setMultivalued(true);
		addFieldDescriptor(desc2);
		
		
		// Validation code for: _accumulationTimeSpanList 
		org.exolab.castor.xml.FieldValidator desc2Val = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			desc2Val.setMinOccurs(1);

			desc2.setValidator(desc2Val);
		}//-- _accumulationTimeSpanList
		
		// - element: accumulationTimeStep
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc3 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeStepComplexType.class, "_accumulationTimeStepList" /*accumulationTimeStepList*/, "accumulationTimeStep" /*accumulationTimeStep*/, org.exolab.castor.xml.NodeType.Element);
		// This alternative holds TimeStepComplexType elements, not time spans, so its factory
		// differs from the three above.
		desc3.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridPlotComplexTypeChoice3, TimeStepComplexType>(GridPlotComplexTypeChoice3::getAccumulationTimeStep,
				GridPlotComplexTypeChoice3::addAccumulationTimeStep, TimeStepComplexType::new));
		desc3.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc3.setMultivalued(true);
		addFieldDescriptor(desc3);
		
		
		// Validation code for: _accumulationTimeStepList 
		org.exolab.castor.xml.FieldValidator desc3Val = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			desc3Val.setMinOccurs(1);

			desc3.setValidator(desc3Val);
		}//-- _accumulationTimeStepList
		
		// - element: hideLastValueCheckBox
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_hideLastValueCheckBox" /*hideLastValueCheckBox*/, "hideLastValueCheckBox" /*hideLastValueCheckBox*/, org.exolab.castor.xml.NodeType.Element);
		// A primitive boolean cannot be null, so the has and delete references let the handler
		// tell an absent element from an explicit false.
		desc4.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(GridPlotComplexTypeChoice3::getHideLastValueCheckBox,
				GridPlotComplexTypeChoice3::hasHideLastValueCheckBox,
				GridPlotComplexTypeChoice3::setHideLastValueCheckBox,
				GridPlotComplexTypeChoice3::deleteHideLastValueCheckBox));
		desc4.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc4.setMultivalued(false);
		addFieldDescriptor(desc4);
		
		
		// Validation code for: _hideLastValueCheckBox 
		org.exolab.castor.xml.FieldValidator desc4Val = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			// The element text must parse as an XML Schema boolean.
			org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			desc4Val.setValidator(typeValidator);
		}
		desc4.setValidator(desc4Val);
	} //-- nl.ixvodex.fews.castor.GridPlotComplexTypeChoice3Descriptor()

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
		// Null: this descriptor defines no access mode.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
	 * Method getExtends.
	 * 
	 * @return the extends of this class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Null: there is no parent descriptor, so only the fields added in the constructor apply.
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned, so this always returns null.
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.GridPlotComplexTypeChoice3.class;
	} //-- java.lang.Class getJavaClass() 

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no prefix is fixed here; only the namespace URI is.
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor itself acts as the type validator, checking the field rules set in the
		// constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// xmlName is never assigned, so this always returns null.
		return xmlName;
	} //-- java.lang.String getXMLName() 

}
