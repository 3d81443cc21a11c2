/*
 * Describes to Castor's XML binding how ModifierComplexTypeChoice maps to elements in the PI
 * namespace. The constructor first marks the fields as alternatives of a choice. Then, for each of
 * nine modifier kinds, it builds a field descriptor that pairs the Java field name with the XML
 * element name. It attaches a handler built from the class's accessor method references plus a
 * constructor reference, flags the field required and single- or multi-valued, registers it, and
 * gives it a validator with a minimum of one occurrence. The overridden getters report the bound
 * class, the namespace, and the descriptor itself as the type validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class ModifierComplexTypeChoiceDescriptor.
 * 
 */
public class ModifierComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

	// //////////////////////////////
	// -- Instance Variables
	// //////////////////////////////
	private java.lang.String nsPrefix;

	/**
	 * Namespace reported by getNameSpaceURI; the constructor sets it once, to the same URI that
	 * every field descriptor receives.
	 */
	private java.lang.String nsURI;

	/**
	 * Nothing in this class assigns this private field, so getXMLName returns its default of null.
	 */
	private java.lang.String xmlName;

	/**
	 * Not assigned in this class, so getIdentity reports no identity field and returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	/**
	 * Registers nine element descriptors in this order: location attribute, table rating curve,
	 * transformation rating curve, time value, quality, constant value, transformation time
	 * series, module parameter, and multiple model module parameter.
	 */
	public ModifierComplexTypeChoiceDescriptor()
	{
		super();
		nsURI = "http://www.ixvodex.nl/fews/PI";

		// These three locals are reused by every block; each block reassigns them, so a block must
		// finish configuring its own desc before the next block overwrites the variable.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors
		this.setCompositorAsChoice();

		// -- _locationAttributeModifierList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType.class,
				"_locationAttributeModifierList", "locationAttributeModifier", org.exolab.castor.xml.NodeType.Element);
		// For list-backed fields the handler is built from three parts: the no-argument getter
		// that copies the ArrayList into a new array, the one-argument add that appends to the
		// list, and a constructor reference for creating new element objects.
		handler = new XmlListFieldHandler<ModifierComplexTypeChoice, nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType>(ModifierComplexTypeChoice::getLocationAttributeModifier,
				ModifierComplexTypeChoice::addLocationAttributeModifier, LocationAttributeModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		// Every field in this descriptor is marked required and later given minOccurs 1, whether
		// it is a list or a single object.
		desc.setRequired(true);
		// True here because the Java side is an ArrayList that the adder appends to, so repeated
		// locationAttributeModifier elements accumulate in document order.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for:
		// _locationAttributeModifierList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Minimum of one occurrence for this field, paired with setRequired(true) above.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _tableRatingCurveModifier
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType.class,
				"_tableRatingCurveModifier", "tableRatingCurveModifier", org.exolab.castor.xml.NodeType.Element);
		// Single-object fields use a getter and setter pair instead of an adder, so each value
		// read replaces the one stored reference rather than adding to a collection.
		handler = new XmlFieldGetterSetterNewInstance(ModifierComplexTypeChoice::getTableRatingCurveModifier,
				ModifierComplexTypeChoice::setTableRatingCurveModifier, TableRatingCurveModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		// False because the Java field holds exactly one object; the setter keeps only the last
		// value it is given.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _tableRatingCurveModifier
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _transformationRatingCurveModifier
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TransformationRatingCurveModifierComplexType.class,
				"_transformationRatingCurveModifier", "transformationRatingCurveModifier", org.exolab.castor.xml.NodeType.Element);
		handler = new XmlFieldGetterSetterNewInstance(ModifierComplexTypeChoice::getTransformationRatingCurveModifier,
				ModifierComplexTypeChoice::setTransformationRatingCurveModifier, TransformationRatingCurveModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _transformationRatingCurveModifier
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _timeValueTimeSeriesModifierList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType.class,
				"_timeValueTimeSeriesModifierList", "timeValueTimeSeriesModifier", org.exolab.castor.xml.NodeType.Element);
		// Here the element name timeValueTimeSeriesModifier maps onto
		// TimeSeriesModifierComplexType, so the XML name and the Java type name differ, unlike the
		// other fields.
		handler = new XmlListFieldHandler<ModifierComplexTypeChoice, nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType>(ModifierComplexTypeChoice::getTimeValueTimeSeriesModifier,
				ModifierComplexTypeChoice::addTimeValueTimeSeriesModifier, TimeSeriesModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _timeValueTimeSeriesModifierList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _qualityTimeSeriesModifier
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.QualityTimeSeriesModifierComplexType.class,
				"_qualityTimeSeriesModifier", "qualityTimeSeriesModifier", org.exolab.castor.xml.NodeType.Element);
		handler = new XmlFieldGetterSetterNewInstance(ModifierComplexTypeChoice::getQualityTimeSeriesModifier,
				ModifierComplexTypeChoice::setQualityTimeSeriesModifier, QualityTimeSeriesModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _qualityTimeSeriesModifier
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _constantValueTimeSeriesModifierList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType.class,
				"_constantValueTimeSeriesModifierList", "constantValueTimeSeriesModifier", org.exolab.castor.xml.NodeType.Element);
		// Same list pattern as the location attribute field, backed by
		// _constantValueTimeSeriesModifierList through its add and array getter.
		handler = new XmlListFieldHandler<ModifierComplexTypeChoice, nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType>(ModifierComplexTypeChoice::getConstantValueTimeSeriesModifier,
				ModifierComplexTypeChoice::addConstantValueTimeSeriesModifier, ConstantValueTimeSeriesModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _constantValueTimeSeriesModifierList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _transformationTimeSeriesModifierList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType.class,
				"_transformationTimeSeriesModifierList", "transformationTimeSeriesModifier", org.exolab.castor.xml.NodeType.Element);
		// Same list pattern again; the array getter copies _transformationTimeSeriesModifierList
		// element by element, so the returned array does not change if the list changes later.
		handler = new XmlListFieldHandler<ModifierComplexTypeChoice, nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType>(ModifierComplexTypeChoice::getTransformationTimeSeriesModifier,
				ModifierComplexTypeChoice::addTransformationTimeSeriesModifier, TransformationTimeSeriesModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _transformationTimeSeriesModifierList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _moduleParameterModifier
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.ModuleParameterModifierComplexType.class,
				"_moduleParameterModifier", "moduleParameterModifier", org.exolab.castor.xml.NodeType.Element);
		handler = new XmlFieldGetterSetterNewInstance(ModifierComplexTypeChoice::getModuleParameterModifier,
				ModifierComplexTypeChoice::setModuleParameterModifier, ModuleParameterModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _moduleParameterModifier
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _multipleModelModuleParameterModifier
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.MultipleModelModuleParameterModifierComplexType.class,
				"_multipleModelModuleParameterModifier", "multipleModelModuleParameterModifier", org.exolab.castor.xml.NodeType.Element);
		// Last of the single-object fields; like the others it is registered with required true
		// and minOccurs 1.
		handler = new XmlFieldGetterSetterNewInstance(ModifierComplexTypeChoice::getMultipleModelModuleParameterModifier,
				ModifierComplexTypeChoice::setMultipleModelModuleParameterModifier, MultipleModelModuleParameterModifierComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _multipleModelModuleParameterModifier
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	// //////////////////////////////
	// -- Methods
	// //////////////////////////////

	/**
	 * @see org.exolab.castor.xml.XMLClassDescriptor#getAccessMode()
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		return null;
	}

	/**
	 * @see org.exolab.castor.xml.XMLClassDescriptor#getExtends()
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// ModifierComplexTypeChoice only implements Serializable and extends no bound type, so no
		// parent descriptor is reported.
		return null;
	}

	/**
	 * @see org.exolab.castor.xml.XMLClassDescriptor#getIdentity()
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		return identity;
	}

	/**
	 * @see org.exolab.castor.xml.XMLClassDescriptor#getJavaClass()
	 */
	public java.lang.Class getJavaClass()
	{
		// Must name the class whose accessors the handlers above reference, because those handlers
		// call the methods on instances of it.
		return nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice.class;
	}

	/**
	 * @see org.exolab.castor.xml.XMLClassDescriptor#getNameSpacePrefix()
	 */
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	/**
	 * @see org.exolab.castor.xml.XMLClassDescriptor#getNameSpaceURI()
	 */
	public java.lang.String getNameSpaceURI()
	{
		// Returns the PI namespace set in the constructor, which matches the namespace given to
		// each field descriptor.
		return nsURI;
	}

	/**
	 * @see org.exolab.castor.xml.XMLClassDescriptor#getValidator()
	 */
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// Returns the descriptor itself as the type validator, so validation of an instance goes
		// through the per-field validators attached in the constructor.
		return this;
	}

	/**
	 * @see org.exolab.castor.xml.XMLClassDescriptor#getXMLName()
	 */
	public java.lang.String getXMLName()
	{
		// Returns xmlName, which stays null because this class never sets it.
		return xmlName;
	}

}
