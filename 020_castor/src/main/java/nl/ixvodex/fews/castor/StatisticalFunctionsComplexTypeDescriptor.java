package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor metadata for StatisticalFunctionsComplexType, mapping the standard, higherMoment and
 * movingAverage elements in the fews namespace.
 */
@SuppressWarnings({"FinalStaticMethod"})
public class StatisticalFunctionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	//----------------/
	//- Constructors -/
	//----------------/

	@SuppressWarnings({"unchecked"})
	public StatisticalFunctionsComplexTypeDescriptor() {
		super();
		// Element name used when this type is marshalled or unmarshalled on its own.
		xmlName = "StatisticalFunctionsComplexType";
		// Sequence compositor: the elements are written in the order their descriptors are added
		// below, so reordering these blocks changes the XML order.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		FieldValidator fieldValidator = null;
		//-- initialize element descriptors

		//-- _standard
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StandardStatisticsComplexType.class, "_standard", "standard", org.exolab.castor.xml.NodeType.Element);
		// The factory supplies a new StandardStatisticsComplexType when a standard element is
		// read.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticalFunctionsComplexType::getStandard, StatisticalFunctionsComplexType::setStandard,
			StandardStatisticsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		// No occurrence bounds are set on this validator, unlike the one-to-three rule on
		// climatologySeries.
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _higherMoment
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NoAttributesOrDataComplexType.class, "_higherMoment", "higherMoment", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticalFunctionsComplexType::getHigherMoment, StatisticalFunctionsComplexType::setHigherMoment,
			NoAttributesOrDataComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _movingAverage
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MovingAverageComplexType.class, "_movingAverage", "movingAverage", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticalFunctionsComplexType::getMovingAverage, StatisticalFunctionsComplexType::setMovingAverage,
			MovingAverageComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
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
		// No base descriptor, so the fields come only from this constructor.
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
		// identity is never assigned, so this returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 * @return the Java Class type represented by this descriptor.
	 */
	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.StatisticalFunctionsComplexType.class;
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
		// Returns the descriptor itself, which validates against the field validators set in the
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
		return xmlName;
	}

}
