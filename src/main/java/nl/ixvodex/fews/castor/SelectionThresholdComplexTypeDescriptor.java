package nl.ixvodex.fews.castor;

@SuppressWarnings({ "rawtypes", "unused" })
public class SelectionThresholdComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private java.lang.String nsPrefix;
	private java.lang.String nsURI;
	private java.lang.String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public SelectionThresholdComplexTypeDescriptor() {
		super();
		this.nsURI    = "http://www.ixvodex.nl/fews";
		this.xmlName  = "SelectionThresholdComplexType";
		final org.exolab.castor.xml.XMLFieldDescriptor            thisDescriptor;
		org.exolab.castor.xml.XMLFieldDescriptor            dsDescriptor;
		final org.exolab.castor.xml.XMLFieldDescriptor            atDescriptor;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl   fieldDescriptor;
		org.exolab.castor.mapping.FieldHandler     handler;
		org.exolab.castor.xml.FieldValidator       fieldValidator;
		//-- set grouping compositor
		setCompositorAsSequence();
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.Float.TYPE, 
				"_thresholdLimit",
				"thresholdLimit",
				org.exolab.castor.xml.NodeType.Element);
			// The handler gets hasThresholdLimit as well as the getter, so an unset value is seen
			// as absent rather than written as 0.0.
			handler = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter( SelectionThresholdComplexType::getThresholdLimit,SelectionThresholdComplexType::hasThresholdLimit,SelectionThresholdComplexType::setThresholdLimit);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			// Required and minOccurs 1 together make a missing thresholdLimit a validation error,
			// not a silent default.
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _thresholdLimit
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{ //-- local scope
				final org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
				fieldValidator.setValidator(typeValidator);
			}
			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.Boolean.TYPE, 
				"_selectAboveLimit",
				"selectAboveLimit",
				org.exolab.castor.xml.NodeType.Element);
			// As with thresholdLimit, hasSelectAboveLimit lets an unset flag count as missing
			// instead of being written as false.
			handler = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter( SelectionThresholdComplexType::getSelectAboveLimit,SelectionThresholdComplexType::hasSelectAboveLimit,SelectionThresholdComplexType::setSelectAboveLimit);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			// Both children are required, so a threshold without an above or below direction is
			// rejected.
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _selectAboveLimit
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{ //-- local scope
				final org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
				fieldValidator.setValidator(typeValidator);
			}
			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
	}

	/**
	 * @return AccessMode for this class 	 * 
	 * If null is returned, then the default AccessMode will be used.
	 * 
	 * In the case of field access, you need to create one
	 * ClassDescriptor per field. 
	**/
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Returning null leaves the access mode to Castor's default.
		return null;
	}

	/**
	 * @return the extended (base) ClassDescriptor
	**/
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * @return the identity FieldDescriptor
	**/
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * @return the Java class represented by this descriptor
	**/
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.SelectionThresholdComplexType.class;
	}

	/**
	 * @return the namespace prefix to use when marshaling as XML
	**/
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned in this class, so this is always null; elements are matched
		// by the URI set in the constructor.
		return nsPrefix;
	}

	/**
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML
	**/
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * @return this descriptor as the type validator
	**/
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	/**
	 * @return the XML Name for the Class being described
	**/
	public java.lang.String getXMLName() {
		return xmlName;
	}
}
