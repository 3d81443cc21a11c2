package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor metadata for StateParameterComplexTypeChoice: which fields map to which elements in the
 * fews namespace, and how many of each may occur.
 */
@SuppressWarnings({"FinalStaticMethod"})
public class StateParameterComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	//----------------/
	//- Constructors -/
	//----------------/

	@SuppressWarnings({"unchecked"})
	public StateParameterComplexTypeChoiceDescriptor() {
		super();
		// Choice compositor: the XML carries either climatology or climatologySeries, not both.
		setCompositorAsChoice();
		XMLFieldDescriptorImpl desc = null;
		FieldValidator fieldValidator = null;
		//-- initialize element descriptors

		//-- _climatology
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClimatologyComplexType.class, "_climatology", "climatology", org.exolab.castor.xml.NodeType.Element);
		// The third argument creates a new ClimatologyComplexType when a climatology element is
		// read.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StateParameterComplexTypeChoice::getClimatology, StateParameterComplexTypeChoice::setClimatology, ClimatologyComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _climatologySeriesList
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StateSeriesComplexType.class, "_climatologySeriesList", "climatologySeries", org.exolab.castor.xml.NodeType.Element);
		// Each parsed climatologySeries goes through addClimatologySeries, so its three-item cap
		// also applies while unmarshalling.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StateParameterComplexTypeChoice, nl.ixvodex.fews.castor.StateSeriesComplexType>(StateParameterComplexTypeChoice::getClimatologySeries, StateParameterComplexTypeChoice::addClimatologySeries,
			StateSeriesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		// One to three series, the same upper bound the class enforces on add and set.
		fieldValidator.setMinOccurs(1);
		fieldValidator.setMaxOccurs(3);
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
	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 *
	 * @return the extended ClassDescriptor
	 */
	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 * @return the identity field, null if this class has no
	 *         identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned, so this always returns null and the type has no identity
		// field.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 * @return the Java Class type represented by this descriptor.
	 */
	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.StateParameterComplexTypeChoice.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 *
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
	 */
	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 *
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public TypeValidator getValidator() {
		// The descriptor acts as its own TypeValidator, applying the occurrence rules set in the
		// constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 *
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public String getXMLName() {
		// xmlName is never set in this descriptor, so this returns null.
		return xmlName;
	}

}
