package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Castor class descriptor that maps TimeSeriesSetComplexTypeChoice3 to and from XML as a choice
 * between two period elements.
 */
public class TimeSeriesSetComplexTypeChoice3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private String nsPrefix;
	/**
	 * Matches the namespace set on each field descriptor below; changing one without the other
	 * stops the elements from matching.
	 */
	private String nsURI = "http://www.ixvodex.nl/fews";
	/**
	 * Like nsPrefix and identity, never assigned in this class, so its getter returns null.
	 */
	private String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	//----------------/
	//- Constructors -/
	//----------------/

	public TimeSeriesSetComplexTypeChoice3Descriptor() {
		super();
		//-- set grouping compositor
		setCompositorAsChoice();

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
		org.exolab.castor.xml.FieldValidator                     fieldValidator = null;

		//-- initialize element descriptors

		//-- _relativeViewPeriod
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", NodeType.Element);
		// When the element is read, the handler creates a fresh period object through the
		// constructor reference and stores it with the setter; the getter supplies it when
		// writing.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexTypeChoice3::getRelativeViewPeriod,
				TimeSeriesSetComplexTypeChoice3::setRelativeViewPeriod, nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Maps one element, not a list.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _relativeViewPeriod
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Attached after addFieldDescriptor; this still takes effect because desc is the same
		// object already registered.
		desc.setValidator(fieldValidator);
		//-- _relativeForecastPeriod
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, "_relativeForecastPeriod", "relativeForecastPeriod", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesSetComplexTypeChoice3::getRelativeForecastPeriod,
				TimeSeriesSetComplexTypeChoice3::setRelativeForecastPeriod, nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _relativeForecastPeriod
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extended ClassDescriptor
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// No parent descriptor, so no inherited fields are mapped.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity FieldDescriptor
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// The descriptor acts as its own TypeValidator, so validation uses the choice compositor
		// and field validators set in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName()
	{
		return xmlName;
	}

}
