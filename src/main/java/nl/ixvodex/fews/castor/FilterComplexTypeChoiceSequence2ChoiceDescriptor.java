package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoiceSequence2ChoiceDescriptor.
 *
 */
@SuppressWarnings("ALL")
public class FilterComplexTypeChoiceSequence2ChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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
	 * Describes FilterComplexTypeChoiceSequence2Choice as an XML choice. An instance holds either
	 * timeSeriesSetsId elements or the nested sequence, not both.
	 */
	public FilterComplexTypeChoiceSequence2ChoiceDescriptor() {
		super();
		// With a choice compositor, only one of the field descriptors added below may be filled on
		// an instance.
		setCompositorAsChoice();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		//-- initialize element descriptors

		//-- _timeSeriesSetsIdList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeSeriesSetsIdList", "timeSeriesSetsId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		// No factory is passed because the String values are built directly from element text.
		// Each one is appended through addTimeSeriesSetsId.
		handler = new org.exolab.castor.xml.XmlListFieldHandler<FilterComplexTypeChoiceSequence2Choice, java.lang.String>(FilterComplexTypeChoiceSequence2Choice::getTimeSeriesSetsId,
																   FilterComplexTypeChoiceSequence2Choice::addTimeSeriesSetsId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		

		//-- validation code for: _timeSeriesSetsIdList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			// When this branch of the choice is taken, at least one timeSeriesSetsId is required.
			fieldValidator.setMinOccurs(1);

		}
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Each id must be 1 to 64 characters. With whitespace preserved, leading and trailing
			// spaces count toward that length, so " a " is 3 characters.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		// The placeholder XML name must never appear in a document. As a container, the nested
		// sequence's elements are read and written directly inside the parent element, with no
		// wrapper element.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FilterComplexTypeChoiceSequence2ChoiceSequence.class, "_filterComplexTypeChoiceSequence2ChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterComplexTypeChoiceSequence2Choice::getFilterComplexTypeChoiceSequence2ChoiceSequence,
																									  					FilterComplexTypeChoiceSequence2Choice::setFilterComplexTypeChoiceSequence2ChoiceSequence,
																									  					FilterComplexTypeChoiceSequence2ChoiceSequence::new));
		desc.setContainer(true);
		// The child descriptor is given explicitly so the container's fields are resolved through
		// it rather than by name lookup.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2ChoiceSequenceDescriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _filterComplexTypeChoiceSequence2ChoiceSequence
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs(1);

		}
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
		return FilterComplexTypeChoiceSequence2Choice.class;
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
