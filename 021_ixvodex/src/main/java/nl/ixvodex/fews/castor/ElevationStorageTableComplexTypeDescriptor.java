/*
 * Describes to the Castor XML framework how an ElevationStorageTableComplexType maps to XML: five
 * float attributes (elevation, stage, storage, area, outflowDischarge) in one namespace. The
 * constructor builds one field descriptor per attribute, with a handler that moves values between
 * the object and the XML through its has/get/set/delete accessors. Each descriptor also gets a
 * field validator. Elevation and storage are required; the other three are optional and are
 * cleared when no value arrives. The getters below give Castor the class, namespace and XML name,
 * and this descriptor also serves as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;

/**
 * Class ElevationStorageTableComplexTypeDescriptor.
 */
@SuppressWarnings({"ComparableImplementedButEqualsNotOverridden", "InstanceMethodNamingConvention"})
public class ElevationStorageTableComplexTypeDescriptor extends XMLClassDescriptorImpl {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

    //- Instance Members ---------------/

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ElevationStorageTableComplexType";
	private XMLFieldDescriptor identity;


	public ElevationStorageTableComplexTypeDescriptor() {
		// These three locals are reused for every field; each descriptor is registered before the
		// variable is reassigned, so the later setValidator call still reaches the registered
		// object.
		XMLFieldDescriptorImpl desc           = null;
		XMLFieldHandler        handler        = null;
		FieldValidator         fieldValidator = null;
                //--- field 1 ------------------
		desc = new XMLFieldDescriptorImpl(float.class, "_elevation", "elevation", NodeType.Attribute);
		handler = new XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
				// Returns null rather than the primitive default when the attribute was never set,
				// so an unset value is not mistaken for 0.0.
				if (!target.hasElevation()) { return null; }
				// Castor handlers exchange objects, so the primitive float is boxed here and
				// unboxed in setValue.
				return new Float(target.getElevation());
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
					// required field: a null value leaves the current value untouched
					if (value == null) { return; }
					// The cast expects a Float; any other type throws ClassCastException, which
					// the catch below turns into IllegalStateException carrying the original
					// exception's text.
					target.setElevation( ((Float) value).floatValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				// A primitive attribute has no child object to create, so no instance is supplied.
				return null; }
		};
		desc.setHandler(handler);
		// Marks elevation as mandatory; together with minOccurs 1 below, validation fails when
		// hasElevation() is false.
		desc.setRequired(true);
		addFieldDescriptor(desc);

                //--- validation code for: _elevation
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- local scope
		  // A FloatValidator with no bounds set checks only the type, so any float value, negative
		  // or zero, passes.
		  FloatValidator typeValidator = new FloatValidator();
		  fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
                //--- field 2 ------------------
		desc = new XMLFieldDescriptorImpl(float.class, "_stage", "stage", NodeType.Attribute);
		handler = new XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
				if (!target.hasStage()) { return null; }
				return new Float(target.getStage());
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
					// Optional field: a null value clears the stored stage through deleteStage(),
					// so hasStage() becomes false and getValue then returns null.
					if (value == null) { target.deleteStage(); return; }
					target.setStage( ((Float) value).floatValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				return null; }
		};
		desc.setHandler(handler);
		// No setRequired call and no minOccurs on its validator, so stage may be absent.
		addFieldDescriptor(desc);

                //--- validation code for: _stage
		fieldValidator = new FieldValidator();
		{ //-- local scope
		  FloatValidator typeValidator = new FloatValidator();
		  fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
                //--- field 3 ------------------
		desc = new XMLFieldDescriptorImpl(float.class, "_storage", "storage", NodeType.Attribute);
		handler = new XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
				if (!target.hasStorage()) { return null; }
				return new Float(target.getStorage());
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
					// required field: a null value leaves the current value untouched
					if (value == null) { return; }
					target.setStorage( ((Float) value).floatValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				return null; }
		};
		desc.setHandler(handler);
		// Storage is required in the same way as elevation, and its validator sets minOccurs 1.
		desc.setRequired(true);
		addFieldDescriptor(desc);

                //--- validation code for: _storage
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- local scope
		  FloatValidator typeValidator = new FloatValidator();
		  fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
                //--- field 4 ------------------
		desc = new XMLFieldDescriptorImpl(float.class, "_area", "area", NodeType.Attribute);
		handler = new XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
				if (!target.hasArea()) { return null; }
				return new Float(target.getArea());
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
					// Optional like stage: null clears area, and later reads return null.
					if (value == null) { target.deleteArea(); return; }
					target.setArea( ((Float) value).floatValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				return null; }
		};
		desc.setHandler(handler);
		addFieldDescriptor(desc);

                //--- validation code for: _area
		fieldValidator = new FieldValidator();
		{ //-- local scope
		  FloatValidator typeValidator = new FloatValidator();
		  fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
                //--- field 5 ------------------
		desc = new XMLFieldDescriptorImpl(float.class, "_outflowDischarge", "outflowDischarge", NodeType.Attribute);
		handler = new XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
				if (!target.hasOutflowDischarge()) { return null; }
				return new Float(target.getOutflowDischarge());
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					ElevationStorageTableComplexType target = (ElevationStorageTableComplexType) object;
					// Optional: a null value clears outflowDischarge through
					// deleteOutflowDischarge().
					if (value == null) { target.deleteOutflowDischarge(); return; }
					target.setOutflowDischarge( ((Float) value).floatValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				return null; }
		};
		desc.setHandler(handler);
		addFieldDescriptor(desc);

                //--- validation code for: _outflowDischarge
		fieldValidator = new FieldValidator();
		{ //-- local scope
		  FloatValidator typeValidator = new FloatValidator();
		  fieldValidator.setValidator(typeValidator);
		}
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
	@Override public AccessMode getAccessMode() {
		// No access mode is specified for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extended ClassDescriptor.
	 */
	@Override public ClassDescriptor getExtends() {
		// No parent descriptor, so every mapped field of the class is the set registered in the
		// constructor.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	@Override public FieldDescriptor getIdentity() {
		// identity is never assigned, so this returns null: the class has no identity field.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ElevationStorageTableComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no fixed prefix is supplied.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override public String getNameSpaceURI() {
		// Every attribute above belongs to this namespace URI.
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override public TypeValidator getValidator() {
		// The descriptor itself is the type validator, so validating an instance applies the field
		// validators registered in the constructor, such as minOccurs 1 on elevation and storage.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override public String getXMLName() {
		// This is the XML type name that Castor associates with the described class.
		return xmlName;
	}

}
