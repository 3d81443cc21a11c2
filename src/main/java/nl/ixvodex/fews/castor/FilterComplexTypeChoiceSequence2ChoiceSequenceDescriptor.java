/*
 * Describes to Castor how FilterComplexTypeChoiceSequence2ChoiceSequence maps to XML. The
 * constructor registers one field descriptor per child element, each binding an element name to
 * the bean's accessors through method references and attaching a FieldValidator with its
 * occurrence and value rules. The choice descriptor nests this one as the class descriptor of its
 * container field, so these elements appear directly inside the enclosing choice. The remaining
 * overrides report the class, the namespace and the validator used at marshal, unmarshal and
 * validate time.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoiceSequence2ChoiceSequenceDescriptor.
 *
 */
@SuppressWarnings("ALL")
public class FilterComplexTypeChoiceSequence2ChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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


	public FilterComplexTypeChoiceSequence2ChoiceSequenceDescriptor() {
		super();
		// A sequence compositor means the order of the addFieldDescriptor calls below is the order
		// the elements take: timeSeries, relativeViewPeriod, editable, locationRelationId, then
		// the two flag source column ids. Reordering the calls changes the expected XML.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		//-- initialize element descriptors

		//-- _timeSeriesList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_timeSeriesList", "timeSeries", org.exolab.castor.xml.NodeType.Element);
		// The getter returns the whole array and the adder appends one item per element read; the
		// third argument supplies new TimeSeriesFilterComplexType instances.
		handler = new org.exolab.castor.xml.XmlListFieldHandler<FilterComplexTypeChoiceSequence2ChoiceSequence, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType>(FilterComplexTypeChoiceSequence2ChoiceSequence::getTimeSeries,
																   FilterComplexTypeChoiceSequence2ChoiceSequence::addTimeSeries,
																   TimeSeriesFilterComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		

		//-- validation code for: _timeSeriesList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			// Zero occurrences allowed and no setRequired call, so an empty time series list is
			// valid.
			fieldValidator.setMinOccurs(0);

		}
		desc.setValidator(fieldValidator);
		
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterComplexTypeChoiceSequence2ChoiceSequence::getRelativeViewPeriod,
																									  					FilterComplexTypeChoiceSequence2ChoiceSequence::setRelativeViewPeriod,
																									  					RelativePeriodComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Unlike the surrounding elements, relativeViewPeriod is mandatory; together with
		// minOccurs 1 below, a null value makes validation of the bean fail.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _relativeViewPeriod
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs(1);

		}
		desc.setValidator(fieldValidator);
		
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_editable", "editable", org.exolab.castor.xml.NodeType.Element);
		// A boolean cannot be null, so presence is tracked separately: hasEditable tells whether
		// the element exists and deleteEditable clears that flag. Calling setEditable(false) sets
		// the flag, so false is written rather than the element being left out.
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(FilterComplexTypeChoiceSequence2ChoiceSequence::getEditable,
																		  FilterComplexTypeChoiceSequence2ChoiceSequence::hasEditable,
																		  FilterComplexTypeChoiceSequence2ChoiceSequence::setEditable,
																		  FilterComplexTypeChoiceSequence2ChoiceSequence::deleteEditable));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _editable
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Only the value form is checked; with no minOccurs the editable element stays optional.
		fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
		desc.setValidator(fieldValidator);
		
		//-- _locationRelationIdList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationRelationIdList", "locationRelationId", org.exolab.castor.xml.NodeType.Element);
		// String values are marked immutable, so each one is handed to the adder as a finished
		// value.
		desc.setImmutable(true);
		handler = new org.exolab.castor.xml.XmlListFieldHandler<FilterComplexTypeChoiceSequence2ChoiceSequence, java.lang.String>(FilterComplexTypeChoiceSequence2ChoiceSequence::getLocationRelationId,
																   FilterComplexTypeChoiceSequence2ChoiceSequence::addLocationRelationId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		

		//-- validation code for: _locationRelationIdList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			// Any number of locationRelationId elements, including none, is allowed, but each one
			// must pass the string rule below.
			fieldValidator.setMinOccurs(0);

		}
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Each id must have 1 to 64 characters: an empty string fails, as does a 65-character
			// id. Whitespace is preserved, so surrounding spaces count toward the length.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _visibilityControllingFlagSourceColumnId
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_visibilityControllingFlagSourceColumnId", "visibilityControllingFlagSourceColumnId", org.exolab.castor.xml.NodeType.Element);
		// A single optional string: no setRequired call and no minOccurs, so a null value is
		// simply left out.
		desc.setImmutable(true);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetter(FilterComplexTypeChoiceSequence2ChoiceSequence::getVisibilityControllingFlagSourceColumnId,
																		 FilterComplexTypeChoiceSequence2ChoiceSequence::setVisibilityControllingFlagSourceColumnId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _visibilityControllingFlagSourceColumnId
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Same 1 to 64 character rule as the location relation ids, applied only when a value
			// is present.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _onlyReliableFlagSourceColumnId
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_onlyReliableFlagSourceColumnId", "onlyReliableFlagSourceColumnId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetter(FilterComplexTypeChoiceSequence2ChoiceSequence::getOnlyReliableFlagSourceColumnId,
																		 FilterComplexTypeChoiceSequence2ChoiceSequence::setOnlyReliableFlagSourceColumnId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		

		//-- validation code for: _onlyReliableFlagSourceColumnId
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// The onlyReliable column id follows the same length and whitespace rules as the
			// visibility column id above.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
	}

	/**
	 * Method getAccessMode.
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// No access mode is given for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * @return the extended descriptor
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Null means this descriptor extends no other class descriptor.
		return null;
	}

	/**
	 * Method getIdentity.
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned in this class, so this always returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		// This links the descriptor to the bean class that the handlers above read and write.
		return FilterComplexTypeChoiceSequence2ChoiceSequence.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no namespace prefix is supplied here.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		// Elements are matched against the namespace set in the nsURI field, the same URI each
		// field descriptor sets.
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor itself serves as the type validator, so validating the bean runs the
		// field validators registered in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// xmlName is never assigned, so this returns null.
		return xmlName;
	}

}
