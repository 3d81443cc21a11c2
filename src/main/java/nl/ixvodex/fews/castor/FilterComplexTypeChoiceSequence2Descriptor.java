package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoiceSequence2Descriptor.
 *
 */
@SuppressWarnings("ALL")
public class FilterComplexTypeChoiceSequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Field nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	/**
	 * Field xmlName.
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	/**
	 * The sequence order is: the required choice group first, then the optional
	 * locationConstraints, parameterConstraints, qualifierConstraints and groupBy, in that order.
	 */
	public FilterComplexTypeChoiceSequence2Descriptor() {
		super();
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;

		//-- initialize element descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FilterComplexTypeChoiceSequence2Choice.class, "_filterComplexTypeChoiceSequence2Choice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterComplexTypeChoiceSequence2::getFilterComplexTypeChoiceSequence2Choice,
																									  					FilterComplexTypeChoiceSequence2::setFilterComplexTypeChoiceSequence2Choice,
																									  					FilterComplexTypeChoiceSequence2Choice::new));
		desc.setContainer(true);
		// The child descriptor supplies the two alternatives: timeSeriesSetsId elements or the
		// nested sequence.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2ChoiceDescriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _filterComplexTypeChoiceSequence2Choice
		org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			// Exactly one choice group is required. Leaving it unset fails validation.
			fieldValidator.setMinOccurs(1);

		}
		desc.setValidator(fieldValidator);
		
		// The same ConstraintsComplexType class backs three fields, which are told apart only by
		// element name. Keep the names distinct.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ConstraintsComplexType.class, "_locationConstraints", "locationConstraints", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterComplexTypeChoiceSequence2::getLocationConstraints,
																									  					FilterComplexTypeChoiceSequence2::setLocationConstraints,
																									  					ConstraintsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _locationConstraints
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The validator is empty, with no minOccurs, so locationConstraints is optional.
		desc.setValidator(fieldValidator);
		
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ConstraintsComplexType.class, "_parameterConstraints", "parameterConstraints", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterComplexTypeChoiceSequence2::getParameterConstraints,
																									  					FilterComplexTypeChoiceSequence2::setParameterConstraints,
																									  					ConstraintsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _parameterConstraints
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The validator is empty, so parameterConstraints is optional.
		desc.setValidator(fieldValidator);
		
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ConstraintsComplexType.class, "_qualifierConstraints", "qualifierConstraints", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterComplexTypeChoiceSequence2::getQualifierConstraints,
																									  					FilterComplexTypeChoiceSequence2::setQualifierConstraints,
																									  					ConstraintsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _qualifierConstraints
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The validator is empty, so qualifierConstraints is optional.
		desc.setValidator(fieldValidator);
		
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(GroupByComplexType.class, "_groupBy", "groupBy", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterComplexTypeChoiceSequence2::getGroupBy,
																									  					FilterComplexTypeChoiceSequence2::setGroupBy,
																									  					GroupByComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _groupBy
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The validator is empty, so groupBy is optional.
		desc.setValidator(fieldValidator);
		
	}

	/**
	 * Method getAccessMode.
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 * @return the extended descriptor
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return FilterComplexTypeChoiceSequence2.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// This descriptor acts as its own type validator, applying the field validators set in the
		// constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
