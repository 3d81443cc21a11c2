package nl.ixvodex.fews.castor.kisters;

/**
 * Class BasePointDescriptor.
 */
@SuppressWarnings("rawtypes")
public class BasePointDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.lang.String nsPrefix;

	/**
	 * The same for every instance. nsPrefix is never assigned, so this descriptor supplies no
	 * prefix.
	 */
	private java.lang.String nsURI= "http://www.kisters.de/kml/KISTERSRatingcurveFormat";

	private java.lang.String xmlName= "BasePoint";

	/**
	 * Never assigned, so getIdentity always returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	//----------------/
	//- Constructors -/
	//----------------/

	public BasePointDescriptor() {
		super();

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl     desc          = null;
		org.exolab.castor.xml.FieldValidator                  fieldValidator= null;

		//-- initialize attribute descriptors

		desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_x", "X", org.exolab.castor.xml.NodeType.Attribute);
		// X is the only required attribute. Its handler gets no delete method, since BasePoint has
		// no deleteX.
		desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(BasePoint::getX, BasePoint::hasX, BasePoint::setX));
		desc.setRequired(true);
		addFieldDescriptor(desc);

		//-- validation code for: _x
		fieldValidator= new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			// With minOccurs 1, validation fails when setX has never been called on the object.
			fieldValidator.setMinOccurs(1);
			final org.exolab.castor.xml.validators.DoubleValidator typeValidator= new org.exolab.castor.xml.validators.DoubleValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _y
		desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_y", "Y", org.exolab.castor.xml.NodeType.Attribute);
		// Y is not marked required and has no minimum occurrence, so an unset Y passes validation.
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(BasePoint::getY, BasePoint::hasY, BasePoint::setY,
				BasePoint::deleteY));
		addFieldDescriptor(desc);

		//-- validation code for: _y
		fieldValidator= new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			final org.exolab.castor.xml.validators.DoubleValidator typeValidator= new org.exolab.castor.xml.validators.DoubleValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _yz
		desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_yz", "Yz", org.exolab.castor.xml.NodeType.Attribute);
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(BasePoint::getYz, BasePoint::hasYz, BasePoint::setYz,
				BasePoint::deleteYz));
		addFieldDescriptor(desc);

		//-- validation code for: _yz
		fieldValidator= new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			final org.exolab.castor.xml.validators.DoubleValidator typeValidator= new org.exolab.castor.xml.validators.DoubleValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _quality
		desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_quality", "Quality", org.exolab.castor.xml.NodeType.Attribute);
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(BasePoint::getQuality, BasePoint::hasQuality,
				BasePoint::setQuality, BasePoint::deleteQuality));
		addFieldDescriptor(desc);

		//-- validation code for: _quality
		fieldValidator= new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			final org.exolab.castor.xml.validators.IntValidator typeValidator= new org.exolab.castor.xml.validators.IntValidator();
			fieldValidator.setValidator(typeValidator);
		}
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
	public org.exolab.castor.mapping.AccessMode getAccessMode(
	) {
		// null means no access mode is declared for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends attribute defined for this class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
	) {
		// null means this descriptor inherits no field descriptors from another class descriptor.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
	) {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass(
	) {
		// Must stay BasePoint, because unmarshalBasePoint casts the result to this type.
		return nl.ixvodex.fews.castor.kisters.BasePoint.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix(
	) {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI(
	) {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator(
	) {
		// The descriptor itself serves as the class-level type validator.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName(
	) {
		return xmlName;
	}

}
