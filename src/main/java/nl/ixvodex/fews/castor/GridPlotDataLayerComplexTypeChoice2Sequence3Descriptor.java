package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoice2Sequence3Descriptor.
 * 
 */
public class GridPlotDataLayerComplexTypeChoice2Sequence3Descriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {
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

	public GridPlotDataLayerComplexTypeChoice2Sequence3Descriptor() {
		super();
		// Sequence compositor: the elements must appear in the order the descriptors are added
		// below, red, green then blue. Reordering these blocks changes the expected XML order.
		setCompositorAsSequence();
		
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.mapping.FieldDescriptor desc = null;
		
		// - element: redTimeSeriesSet
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc0 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_redTimeSeriesSet" /*redTimeSeriesSet*/, "redTimeSeriesSet" /*redTimeSeriesSet*/, org.exolab.castor.xml.NodeType.Element);
		// When the element is read, a new TimeSeriesSetComplexType is created through the factory
		// and passed to the setter.
		desc0.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridPlotDataLayerComplexTypeChoice2Sequence3::getRedTimeSeriesSet,
				GridPlotDataLayerComplexTypeChoice2Sequence3::setRedTimeSeriesSet, TimeSeriesSetComplexType::new));
		desc0.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required together with minOccurs 1 below, so a missing red set fails validation.
		desc0.setRequired(true);
		// Single-valued: the field holds one set, not a list.
		desc0.setMultivalued(false);
		addFieldDescriptor(desc0);
		
		
		// Validation code for: _redTimeSeriesSet 
		org.exolab.castor.xml.FieldValidator desc0Val = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			desc0Val.setMinOccurs(1);

			desc0.setValidator(desc0Val);
		}
		
		// - element: greenTimeSeriesSet
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_greenTimeSeriesSet" /*greenTimeSeriesSet*/, "greenTimeSeriesSet" /*greenTimeSeriesSet*/, org.exolab.castor.xml.NodeType.Element);
		desc1.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridPlotDataLayerComplexTypeChoice2Sequence3::getGreenTimeSeriesSet,
				GridPlotDataLayerComplexTypeChoice2Sequence3::setGreenTimeSeriesSet, TimeSeriesSetComplexType::new));
		desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Green is required as well; an instance with only red and blue is invalid.
		desc1.setRequired(true);
		desc1.setMultivalued(false);
		addFieldDescriptor(desc1);
		
		
		// Validation code for: _greenTimeSeriesSet 
		org.exolab.castor.xml.FieldValidator desc1Val = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			desc1Val.setMinOccurs(1);

			desc1.setValidator(desc1Val);
		}
		
		// - element: blueTimeSeriesSet
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_blueTimeSeriesSet" /*blueTimeSeriesSet*/, "blueTimeSeriesSet" /*blueTimeSeriesSet*/, org.exolab.castor.xml.NodeType.Element);
		desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridPlotDataLayerComplexTypeChoice2Sequence3::getBlueTimeSeriesSet,
				GridPlotDataLayerComplexTypeChoice2Sequence3::setBlueTimeSeriesSet, TimeSeriesSetComplexType::new));
		desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Blue is the last element of the sequence and is also required.
		desc2.setRequired(true);
		desc2.setMultivalued(false);
		addFieldDescriptor(desc2);
		
		
		// Validation code for: _blueTimeSeriesSet 
		org.exolab.castor.xml.FieldValidator desc2Val = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			desc2Val.setMinOccurs(1);

			desc2.setValidator(desc2Val);
		}
	} //-- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3Descriptor()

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
		// Null: no access mode is defined.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
	 * Method getExtends.
	 * 
	 * @return the extends of this class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Null: no parent descriptor contributes fields.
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
		return nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3.class;
	} //-- java.lang.Class getJavaClass() 

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no fixed prefix is given.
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
		// The descriptor checks the required fields itself.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// xmlName is never assigned, so this returns null.
		return xmlName;
	} //-- java.lang.String getXMLName() 

}
