package nl.ixvodex.fews.castor;

/**
 * Class ColdStateTimeComplexTypeDescriptor.
 */
@SuppressWarnings({"unchecked", "UnusedDeclaration", "ALL"})
public class ColdStateTimeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// Describes ColdStateTimeComplexType: one or more timeSeriesSet elements, then
	// minColdStateRelativeTime, then maxColdStateRelativeTime, all in the namespace held in nsURI.
	private java.lang.String nsPrefix;

	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	private java.lang.String xmlName = "ColdStateTimeComplexType";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public ColdStateTimeComplexTypeDescriptor() {
		super();
		// With a sequence compositor, the element order follows the order of the
		// addFieldDescriptor calls below.
		setCompositorAsSequence();

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;

		//-- initialize element descriptors

		//-- _timeSeriesSetList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
		// On reading, each timeSeriesSet element is created by the TimeSeriesSetComplexType
		// constructor and appended with addTimeSeriesSet; on writing, the array getter supplies
		// them.
		handler = new org.exolab.castor.xml.XmlListFieldHandler<ColdStateTimeComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(ColdStateTimeComplexType::getTimeSeriesSet, ColdStateTimeComplexType::addTimeSeriesSet, TimeSeriesSetComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesSetList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// A minimum of one and no maximum, so the list may grow without limit but an empty list
		// fails validation.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		//-- _minColdStateRelativeTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_minColdStateRelativeTime", "minColdStateRelativeTime", org.exolab.castor.xml.NodeType.Element);
		// The RelativeTimeComplexType constructor supplies the instance that reading fills in.
		handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ColdStateTimeComplexType::getMinColdStateRelativeTime, ColdStateTimeComplexType::setMinColdStateRelativeTime, RelativeTimeComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _minColdStateRelativeTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Required, single-valued and minOccurs 1: exactly one element.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		//-- _maxColdStateRelativeTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_maxColdStateRelativeTime", "maxColdStateRelativeTime", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ColdStateTimeComplexType::getMaxColdStateRelativeTime, ColdStateTimeComplexType::setMaxColdStateRelativeTime, RelativeTimeComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _maxColdStateRelativeTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	/**
	 * Method getAccessMode.
	 *
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 *
	 * @return the extended ClassDescriptor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 * @return the identity FieldDescriptor.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.ColdStateTimeComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 *
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 *
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor is its own validator and applies the field validators built in the
		// constructor.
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
