/*
 * Describes to Castor how SoilMoistureCoefficientsComplexType maps to XML: one descriptor per
 * float field, each bound to an attribute, in the order SoilPorosity, Frequency, SoilMoisture,
 * IncidenceAngle, ScatteringAlbedo, AtmosphericOpacity, PolarizationFraction, Roughness. Each
 * descriptor gets a handler built from the data class's getter, has-check, setter and delete
 * method, plus a FloatValidator. All of this is built once in the constructor. The remaining
 * methods only report fixed facts: namespace, element name, target class, and null for access
 * mode, parent and identity.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;

/**
 * Class SoilMoistureCoefficientsComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class SoilMoistureCoefficientsComplexTypeDescriptor extends XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// -------------------------/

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

	// ----------------/
	// - Constructors -/
	// ---------------/

	public SoilMoistureCoefficientsComplexTypeDescriptor() {
		// Only the namespace URI and element name are assigned, so nsPrefix stays null and
		// getNameSpacePrefix returns null.
		super();
		this.nsURI = "http://www.ixvodex.nl/fews";
		this.xmlName = "SoilMoistureCoefficientsComplexType";

		// These three locals are reused for all eight attributes. Each block reassigns them and
		// always runs the same steps: create the descriptor, set its handler, register it, then
		// attach a validator.
		XMLFieldDescriptorImpl desc = null;
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		// -- _soilPorosity
		desc = new XMLFieldDescriptorImpl(float.class, "_soilPorosity", "SoilPorosity", org.exolab.castor.xml.NodeType.Attribute);
		// The has-check and delete method are passed alongside the getter and setter because the
		// getter alone cannot show whether a value was ever set. Before setSoilPorosity is called,
		// getSoilPorosity returns the field default 0.44 while hasSoilPorosity is false.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SoilMoistureCoefficientsComplexType::getSoilPorosity,
				SoilMoistureCoefficientsComplexType::hasSoilPorosity, SoilMoistureCoefficientsComplexType::setSoilPorosity,
				SoilMoistureCoefficientsComplexType::deleteSoilPorosity));
		// The order of these addFieldDescriptor calls decides the order in which the attributes
		// are registered.
		addFieldDescriptor(desc);

		// -- validation code for: _soilPorosity
		fieldValidator = new FieldValidator();
		// No minimum or maximum is set on this FloatValidator, so the code here places no range
		// limit on the value.
		fieldValidator.setValidator(new FloatValidator());
		// The validator is attached after registration. This works because desc still refers to
		// the same object that was just passed to addFieldDescriptor.
		desc.setValidator(fieldValidator);
		// -- _frequency
		desc = new XMLFieldDescriptorImpl(float.class, "_frequency", "Frequency", org.exolab.castor.xml.NodeType.Attribute);
		// Frequency follows the same pattern, with a default of 10.65 in the data class until
		// setFrequency is called.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SoilMoistureCoefficientsComplexType::getFrequency,
				SoilMoistureCoefficientsComplexType::hasFrequency, SoilMoistureCoefficientsComplexType::setFrequency,
				SoilMoistureCoefficientsComplexType::deleteFrequency));
		addFieldDescriptor(desc);

		// -- validation code for: _frequency
		fieldValidator = new FieldValidator();
		fieldValidator.setValidator(new FloatValidator());
		desc.setValidator(fieldValidator);
		// -- _soilMoisture
		desc = new XMLFieldDescriptorImpl(float.class, "_soilMoisture", "SoilMoisture", org.exolab.castor.xml.NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SoilMoistureCoefficientsComplexType::getSoilMoisture,
				SoilMoistureCoefficientsComplexType::hasSoilMoisture, SoilMoistureCoefficientsComplexType::setSoilMoisture,
				SoilMoistureCoefficientsComplexType::deleteSoilMoisture));
		addFieldDescriptor(desc);

		// -- validation code for: _soilMoisture
		fieldValidator = new FieldValidator();
		fieldValidator.setValidator(new FloatValidator());
		desc.setValidator(fieldValidator);
		// -- _incidenceAngle
		desc = new XMLFieldDescriptorImpl(float.class, "_incidenceAngle", "IncidenceAngle", org.exolab.castor.xml.NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SoilMoistureCoefficientsComplexType::getIncidenceAngle,
				SoilMoistureCoefficientsComplexType::hasIncidenceAngle, SoilMoistureCoefficientsComplexType::setIncidenceAngle,
				SoilMoistureCoefficientsComplexType::deleteIncidenceAngle));
		addFieldDescriptor(desc);

		// -- validation code for: _incidenceAngle
		fieldValidator = new FieldValidator();
		fieldValidator.setValidator(new FloatValidator());
		desc.setValidator(fieldValidator);
		// -- _scatteringAlbedo
		desc = new XMLFieldDescriptorImpl(float.class, "_scatteringAlbedo", "ScatteringAlbedo", org.exolab.castor.xml.NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SoilMoistureCoefficientsComplexType::getScatteringAlbedo,
				SoilMoistureCoefficientsComplexType::hasScatteringAlbedo, SoilMoistureCoefficientsComplexType::setScatteringAlbedo,
				SoilMoistureCoefficientsComplexType::deleteScatteringAlbedo));
		addFieldDescriptor(desc);

		// -- validation code for: _scatteringAlbedo
		fieldValidator = new FieldValidator();
		fieldValidator.setValidator(new FloatValidator());
		desc.setValidator(fieldValidator);
		// -- _atmosphericOpacity
		desc = new XMLFieldDescriptorImpl(float.class, "_atmosphericOpacity", "AtmosphericOpacity",
				org.exolab.castor.xml.NodeType.Attribute);
		// The XML attribute name is the capitalised field name, here AtmosphericOpacity, as it is
		// for every attribute in this constructor.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SoilMoistureCoefficientsComplexType::getAtmosphericOpacity,
				SoilMoistureCoefficientsComplexType::hasAtmosphericOpacity, SoilMoistureCoefficientsComplexType::setAtmosphericOpacity,
				SoilMoistureCoefficientsComplexType::deleteAtmosphericOpacity));
		addFieldDescriptor(desc);

		// -- validation code for: _atmosphericOpacity
		fieldValidator = new FieldValidator();
		fieldValidator.setValidator(new FloatValidator());
		desc.setValidator(fieldValidator);
		// -- _polarizationFraction
		desc = new XMLFieldDescriptorImpl(float.class, "_polarizationFraction", "PolarizationFraction",
				org.exolab.castor.xml.NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SoilMoistureCoefficientsComplexType::getPolarizationFraction,
				SoilMoistureCoefficientsComplexType::hasPolarizationFraction, SoilMoistureCoefficientsComplexType::setPolarizationFraction,
				SoilMoistureCoefficientsComplexType::deletePolarizationFraction));
		addFieldDescriptor(desc);

		// -- validation code for: _polarizationFraction
		fieldValidator = new FieldValidator();
		fieldValidator.setValidator(new FloatValidator());
		desc.setValidator(fieldValidator);
		// -- _roughness
		desc = new XMLFieldDescriptorImpl(float.class, "_roughness", "Roughness", org.exolab.castor.xml.NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SoilMoistureCoefficientsComplexType::getRoughness,
				SoilMoistureCoefficientsComplexType::hasRoughness, SoilMoistureCoefficientsComplexType::setRoughness,
				SoilMoistureCoefficientsComplexType::deleteRoughness));
		// Roughness is the eighth and last attribute; no nested elements are declared for this
		// type.
		addFieldDescriptor(desc);

		// -- validation code for: _roughness
		fieldValidator = new FieldValidator();
		fieldValidator.setValidator(new FloatValidator());
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// ----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Returning null means this descriptor specifies no access mode.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Null means the described class has no parent descriptor, so the eight attributes above
		// are its full set of fields.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 *         identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned in this class, so this always returns null and the type has
		// no identity field.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		// This links the descriptor to the data class, whose unmarshal method passes the same
		// class object to the Unmarshaller.
		return nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType.class;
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
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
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
		// The descriptor itself serves as the type validator, so validation of the described class
		// goes through this object and the field validators attached above.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName() {
		// Returns the element name set in the constructor, SoilMoistureCoefficientsComplexType.
		return xmlName;
	}

}
