/*
 * Maps ElevationStorageTableComplexType to XML as five float attributes with no child elements.
 * The constructor builds one descriptor per attribute. Elevation and storage get a required
 * handler and a minimum occurrence of one. Stage, area and outflowDischarge get an optional
 * handler that also takes the bean's delete method. Each handler works through the bean's get, has
 * and set methods, where the has flag separates an attribute that was never set from a real 0.0.
 * Each attribute's validator wraps a FloatValidator with no bounds set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class descriptor for class nl.ixvodex.fews.castor.ElevationStorageTableComplexType
 */
public class ElevationStorageTableComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Never assigned in this class, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public ElevationStorageTableComplexTypeDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews";
		// No compositor is set here; all five fields are attributes, not elements.
		this.xmlName = "ElevationStorageTableComplexType";

		// -- initialize element descriptors

		// -- _elevation
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descElevation = null;
		org.exolab.castor.mapping.FieldHandler handlerElevation = null;
		org.exolab.castor.xml.FieldValidator fvElevation = null;
		// -- initialize attribute descriptor
		descElevation = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				float.class,
				"_elevation", "elevation",
				org.exolab.castor.xml.NodeType.Attribute);
		// The required handler takes a getter, a has-check and a setter, but no delete method.
		// getElevation returns 0.0f both when unset and when set to 0.0, so only hasElevation
		// tells the two cases apart.
		handlerElevation = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
				ElevationStorageTableComplexType::getElevation,
				ElevationStorageTableComplexType::hasElevation,
				ElevationStorageTableComplexType::setElevation);
		descElevation.setHandler(handlerElevation);
		descElevation.setRequired(true);
		addFieldDescriptor(descElevation);

		// -- validation code for: _elevation
		fvElevation = new org.exolab.castor.xml.FieldValidator();
		// An object whose elevation was never set fails validation.
		fvElevation.setMinOccurs(1);
		{ // -- local scope
			// No minimum or maximum is set on this FloatValidator, so any float value passes the
			// type check.
			org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fvElevation.setValidator(typeValidator);
		}
		descElevation.setValidator(fvElevation);
		// -- _stage
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descStage = null;
		org.exolab.castor.mapping.FieldHandler handlerStage = null;
		org.exolab.castor.xml.FieldValidator fvStage = null;
		// -- initialize attribute descriptor
		descStage = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				float.class,
				"_stage", "stage", org.exolab.castor.xml.NodeType.Attribute);
		// The optional handler also takes deleteStage, which only clears the has flag. For
		// example, after setStage(2.5f) and then deleteStage(), hasStage is false and the
		// attribute counts as absent, even though getStage still returns 2.5f.
		handlerStage = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
				ElevationStorageTableComplexType::getStage,
				ElevationStorageTableComplexType::hasStage,
				ElevationStorageTableComplexType::setStage,
				ElevationStorageTableComplexType::deleteStage);
		descStage.setHandler(handlerStage);
		// Without setRequired and with no minimum occurrence on its validator, stage may be left
		// out.
		addFieldDescriptor(descStage);

		// -- validation code for: _stage
		fvStage = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fvStage.setValidator(typeValidator);
		}
		descStage.setValidator(fvStage);
		// -- _storage
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descStorage = null;
		org.exolab.castor.mapping.FieldHandler handlerStorage = null;
		org.exolab.castor.xml.FieldValidator fvStorage = null;
		// -- initialize attribute descriptor
		descStorage = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				float.class,
				"_storage", "storage", org.exolab.castor.xml.NodeType.Attribute);
		// Storage is the second required attribute and is handled the same way as elevation.
		handlerStorage = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
				ElevationStorageTableComplexType::getStorage,
				ElevationStorageTableComplexType::hasStorage,
				ElevationStorageTableComplexType::setStorage);
		descStorage.setHandler(handlerStorage);
		descStorage.setRequired(true);
		addFieldDescriptor(descStorage);

		// -- validation code for: _storage
		fvStorage = new org.exolab.castor.xml.FieldValidator();
		// A missing storage value fails validation.
		fvStorage.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fvStorage.setValidator(typeValidator);
		}
		descStorage.setValidator(fvStorage);
		// -- _area
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descArea = null;
		org.exolab.castor.mapping.FieldHandler handlerArea = null;
		org.exolab.castor.xml.FieldValidator fvArea = null;
		// -- initialize attribute descriptor
		descArea = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				float.class, "_area",
				"area", org.exolab.castor.xml.NodeType.Attribute);
		// Optional like stage: deleteArea resets only hasArea and leaves the stored number in
		// place.
		handlerArea = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
				ElevationStorageTableComplexType::getArea,
				ElevationStorageTableComplexType::hasArea,
				ElevationStorageTableComplexType::setArea,
				ElevationStorageTableComplexType::deleteArea);
		descArea.setHandler(handlerArea);
		addFieldDescriptor(descArea);

		// -- validation code for: _area
		fvArea = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fvArea.setValidator(typeValidator);
		}
		descArea.setValidator(fvArea);
		// -- _outflowDischarge
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descOutflowDischarge = null;
		org.exolab.castor.mapping.FieldHandler handlerOutflowDischarge = null;
		org.exolab.castor.xml.FieldValidator fvOutflowDischarge = null;
		// -- initialize attribute descriptor
		descOutflowDischarge = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				float.class,
				"_outflowDischarge", "outflowDischarge",
				org.exolab.castor.xml.NodeType.Attribute);
		// Optional, following the same get, has, set and delete pattern as stage and area.
		handlerOutflowDischarge = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
				ElevationStorageTableComplexType::getOutflowDischarge,
				ElevationStorageTableComplexType::hasOutflowDischarge,
				ElevationStorageTableComplexType::setOutflowDischarge,
				ElevationStorageTableComplexType::deleteOutflowDischarge);
		descOutflowDischarge.setHandler(handlerOutflowDischarge);
		addFieldDescriptor(descOutflowDischarge);

		// -- validation code for: _outflowDischarge
		fvOutflowDischarge = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fvOutflowDischarge.setValidator(typeValidator);
		}
		descOutflowDischarge.setValidator(fvOutflowDischarge);
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Returns null, because no identity field is assigned.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ElevationStorageTableComplexType.class;
	}

	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Returns this, so validating the bean runs the per-attribute validators registered in the
	 * constructor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

}
