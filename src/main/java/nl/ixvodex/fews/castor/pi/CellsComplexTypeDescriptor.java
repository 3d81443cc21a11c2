package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class CellsComplexTypeDescriptor.
 */
@SuppressWarnings("PMD")
public class CellsComplexTypeDescriptor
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

	public CellsComplexTypeDescriptor() {
		super();
		// Maps CellsComplexType: an optional version attribute, followed by the elements geoDatum,
		// locationId, rows, columns, pt and comment. The sequence compositor expects the elements
		// in exactly that order, which is the order of the addFieldDescriptor calls.
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "CellsComplexType";

		// -- set grouping compositor
		this.setCompositorAsSequence();
		FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		XMLFieldDescriptorImpl ansion = new XMLFieldDescriptorImpl(VersionString.class, "_version", "version", 
			NodeType.Attribute);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(CellsComplexType::getVersion, CellsComplexType::setVersion);
			// EnumFieldHandler converts the attribute text to and from VersionString values.
			EnumFieldHandler enumFieldHandler = new EnumFieldHandler(VersionString.class, handler);
			ansion.setHandler(enumFieldHandler);
		}
		ansion.setImmutable(true);
		addFieldDescriptor(ansion);
		fieldValidator = new FieldValidator();
		// version is optional because it is not marked required and no minOccurs is set.
		ansion.setValidator(fieldValidator);
		// -- initialize element descriptors

		XMLFieldDescriptorImpl sgeoDatum = new XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", 
			NodeType.Element);
		sgeoDatum.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(CellsComplexType::getGeoDatum, CellsComplexType::setGeoDatum);
			sgeoDatum.setHandler(handler);
		}
		sgeoDatum.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		sgeoDatum.setRequired(true);
		sgeoDatum.setMultivalued(false);
		addFieldDescriptor(sgeoDatum);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// "preserve" keeps geoDatum exactly as read, with no trimming or collapsing of
			// whitespace.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		sgeoDatum.setValidator(fieldValidator);

		XMLFieldDescriptorImpl locationid = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", 
			NodeType.Element);
		locationid.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(CellsComplexType::getLocationId, CellsComplexType::setLocationId);
			locationid.setHandler(handler);
		}
		locationid.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		locationid.setRequired(true);
		locationid.setMultivalued(false);
		addFieldDescriptor(locationid);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		locationid.setValidator(fieldValidator);

		XMLFieldDescriptorImpl rows = new XMLFieldDescriptorImpl(int.class, "_rows", "rows", NodeType.Element);
		{
			// An int cannot be null, so hasRows is what tells the handler that rows was set, as
			// opposed to holding the default 0.
			XmlRequiredPrimitiveFieldGetterSetter handler = new XmlRequiredPrimitiveFieldGetterSetter(CellsComplexType::getRows, 
					CellsComplexType::hasRows, CellsComplexType::setRows);
			rows.setHandler(handler);
		}
		rows.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		rows.setRequired(true);
		rows.setMultivalued(false);
		addFieldDescriptor(rows);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			// No bounds are set on the IntValidator, so any int is accepted for rows,
			// including zero or a negative value.
			IntValidator typeValidator = new IntValidator();
			fieldValidator.setValidator(typeValidator);
		}
		rows.setValidator(fieldValidator);

		XMLFieldDescriptorImpl columns = new XMLFieldDescriptorImpl(int.class, "_columns", "columns", NodeType.Element);
		{
			XmlRequiredPrimitiveFieldGetterSetter handler = new XmlRequiredPrimitiveFieldGetterSetter(CellsComplexType::getColumns, 
					CellsComplexType::hasColumns, CellsComplexType::setColumns);
			columns.setHandler(handler);
		}
		columns.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		columns.setRequired(true);
		columns.setMultivalued(false);
		addFieldDescriptor(columns);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			// As with rows, no bounds are set, so any int is accepted for columns.
			IntValidator typeValidator = new IntValidator();
			fieldValidator.setValidator(typeValidator);
		}
		columns.setValidator(fieldValidator);

		XMLFieldDescriptorImpl pt = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.CellPtComplexType.class, "_ptList", "pt", 
			NodeType.Element);
		{
			// Each pt element becomes a new CellPtComplexType, which is appended through addPt.
			XmlListFieldHandler handler = new XmlListFieldHandler<CellsComplexType, CellPtComplexType>(CellsComplexType::getPt, CellsComplexType::addPt, CellPtComplexType::new);
			pt.setHandler(handler);
		}
		pt.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		pt.setRequired(true);
		pt.setMultivalued(true);
		addFieldDescriptor(pt);
		fieldValidator = new FieldValidator();
		// Only a lower bound of one pt is enforced here. The number of points is not compared with
		// rows or columns.
		fieldValidator.setMinOccurs(1);
		pt.setValidator(fieldValidator);

		XMLFieldDescriptorImpl comment = new XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", 
			NodeType.Element);
		comment.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(CellsComplexType::getComment, CellsComplexType::setComment);
			comment.setHandler(handler);
		}
		comment.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		// comment is optional because it is not marked required and no minOccurs is set.
		comment.setMultivalued(false);
		addFieldDescriptor(comment);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		comment.setValidator(fieldValidator);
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
	public AccessMode getAccessMode()
	{
		// No access mode is specified for this type.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends specified for this class.
	 */
	@Override
	public ClassDescriptor getExtends()
	{
		// There is no base type descriptor; all fields are declared in this class.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public FieldDescriptor getIdentity()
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
	public Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.pi.CellsComplexType.class;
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
		// The descriptor acts as its own TypeValidator, so validation runs the field validators
		// registered in the constructor.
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
