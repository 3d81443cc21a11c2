package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;

/**
 * Class CellPtComplexTypeDescriptor.
 */
@SuppressWarnings("PMD")
public class CellPtComplexTypeDescriptor
	extends XMLClassDescriptorImpl
{
	/** Field containing the XML name that identifies this object. */
	private java.lang.String xmlName;

	/**
	 * Never assigned in this class, so getNameSpacePrefix always returns null.
	 */
	private java.lang.String nsPrefix;

	/** Field containing the XML namespace. */
	private java.lang.String nsURI;

	/** Field containing the identity field. */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public CellPtComplexTypeDescriptor() {
		super();
		// CellPtComplexType has only the attributes x, y and z, so no compositor is set. Attribute
		// order carries no meaning in XML.
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "CellPtComplexType";
		// attr is reused for all three descriptors. Each one is passed to addFieldDescriptor
		// before attr is reassigned, so all three stay registered.
		FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		XMLFieldDescriptorImpl attr = new XMLFieldDescriptorImpl(double.class, "_x", "x", NodeType.Attribute);
		{
			// The has-accessor lets the handler tell an unset coordinate from 0.0, which getX
			// alone cannot do.
			XmlRequiredPrimitiveFieldGetterSetter handler = new XmlRequiredPrimitiveFieldGetterSetter(
					CellPtComplexType::getX, CellPtComplexType::hasX, CellPtComplexType::setX);
			attr.setHandler(handler);
		}
		// All three coordinates are required, so a point missing any of x, y or z fails
		// validation.
		attr.setRequired(true);
		addFieldDescriptor(attr);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			// No range is set on the DoubleValidator, so any double value is accepted.
			DoubleValidator typeValidator = new DoubleValidator();
			fieldValidator.setValidator(typeValidator);
		}
		attr.setValidator(fieldValidator);

		attr = new XMLFieldDescriptorImpl(double.class, "_y", "y", NodeType.Attribute);
		{
			XmlRequiredPrimitiveFieldGetterSetter handler = new XmlRequiredPrimitiveFieldGetterSetter(
					CellPtComplexType::getY, CellPtComplexType::hasY, CellPtComplexType::setY);
			attr.setHandler(handler);
		}
		attr.setRequired(true);
		addFieldDescriptor(attr);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			DoubleValidator typeValidator = new DoubleValidator();
			fieldValidator.setValidator(typeValidator);
		}
		attr.setValidator(fieldValidator);

		attr = new XMLFieldDescriptorImpl(double.class, "_z", "z", NodeType.Attribute);
		{
			XmlRequiredPrimitiveFieldGetterSetter handler = new XmlRequiredPrimitiveFieldGetterSetter(
					CellPtComplexType::getZ, CellPtComplexType::hasZ, CellPtComplexType::setZ);
			attr.setHandler(handler);
		}
		attr.setRequired(true);
		addFieldDescriptor(attr);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			DoubleValidator typeValidator = new DoubleValidator();
			fieldValidator.setValidator(typeValidator);
		}
		attr.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// identity is never assigned in this class, so this always returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.pi.CellPtComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public TypeValidator getValidator()
	{
		// Validation runs the three attribute validators registered in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName()
	{
		return this.xmlName;
	}

}
