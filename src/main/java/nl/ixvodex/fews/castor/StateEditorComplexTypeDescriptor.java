package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class StateEditorComplexTypeDescriptor.
 */
@SuppressWarnings("rawtypes")
public class StateEditorComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Field nsPrefix
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// -----------------/
	// - Constructors -/
	// -----------------/

	@SuppressWarnings({ "unchecked" })
	public StateEditorComplexTypeDescriptor() {
		super();
		// Every field descriptor below sets this same URI, so the child elements share the class's
		// namespace.
		this.nsURI = "http://www.ixvodex.nl/fews";
		this.xmlName = "StateEditorComplexType";

		// set compositor type
		this.setCompositorAsSequence();
		// With a sequence compositor, the order of the addFieldDescriptor calls below is the
		// element order. That order is general, modelGroups, model, stateParameterGroup,
		// seriesGroup, stateParameter, then timeSeriesDisplay.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- _general
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				StateModifiersDisplayGeneralComplexType.class, "_general",
				"general", org.exolab.castor.xml.NodeType.Element);
		// A single-valued field, handled through the bean getter and setter, with a constructor
		// reference for new instances.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(StateEditorComplexType::getGeneral,
				StateEditorComplexType::setGeneral, StateModifiersDisplayGeneralComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _general
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// Together with setRequired, this makes a missing general element a validation error.
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		// -- _modelGroups
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				ModelGroupsComplexType.class, "_modelGroups", "modelGroups",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(StateEditorComplexType::getModelGroups,
				StateEditorComplexType::setModelGroups, ModelGroupsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _modelGroups
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// A missing modelGroups element is a validation error.
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		// -- _modelList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				ModelComplexType.class, "_modelList", "model",
				org.exolab.castor.xml.NodeType.Element);
		// A list field: the array getter and the single-argument add method are passed to the
		// handler.
		desc.setHandler(new XmlListFieldHandler<StateEditorComplexType, ModelComplexType>(StateEditorComplexType::getModel,
				StateEditorComplexType::addModel, ModelComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for: _modelList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// At least one model element is required.
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		// -- _stateParameterGroupList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				StateParameterGroupComplexType.class,
				"_stateParameterGroupList", "stateParameterGroup",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new XmlListFieldHandler<StateEditorComplexType, StateParameterGroupComplexType>(StateEditorComplexType::getStateParameterGroup,
				StateEditorComplexType::addStateParameterGroup, StateParameterGroupComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for: _stateParameterGroupList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// At least one stateParameterGroup element is required.
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		// -- _seriesGroupList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				SeriesGroupComplexType.class, "_seriesGroupList",
				"seriesGroup", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new XmlListFieldHandler<StateEditorComplexType, SeriesGroupComplexType>(StateEditorComplexType::getSeriesGroup,
				StateEditorComplexType::addSeriesGroup, SeriesGroupComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// seriesGroup is the only list not marked required, and minOccurs 0 below lets it be
		// empty.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for: _seriesGroupList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(0);
		}
		desc.setValidator(fieldValidator);
		// -- _stateParameterList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				StateParameterComplexType.class, "_stateParameterList",
				"stateParameter", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new XmlListFieldHandler<StateEditorComplexType, StateParameterComplexType>(StateEditorComplexType::getStateParameter,
				StateEditorComplexType::addStateParameter, StateParameterComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for: _stateParameterList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// At least one stateParameter element is required.
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		// -- _timeSeriesDisplay
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				TimeSeriesDisplayConfigComplexType.class,
				"_timeSeriesDisplay", "timeSeriesDisplay",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(StateEditorComplexType::getTimeSeriesDisplay,
				StateEditorComplexType::setTimeSeriesDisplay, TimeSeriesDisplayConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// timeSeriesDisplay is optional: it is not marked required and its validator sets no
		// minimum.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _timeSeriesDisplay
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Always null: no access mode is specified for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends class for this
	 *         {@link nl.ixvodex.fews.castor.StateEditorComplexType} if any.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Always null: no parent descriptor is given.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned in this class, so this always returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.StateEditorComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so this always returns null and no prefix is fixed for
		// marshalling.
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
	 *         ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own type validator, using the field validators set in the
		// constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
