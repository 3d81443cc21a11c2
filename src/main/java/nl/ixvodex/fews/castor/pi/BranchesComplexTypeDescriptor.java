package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class BranchesComplexTypeDescriptor.
 */
@SuppressWarnings("PMD")
public class BranchesComplexTypeDescriptor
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

	public BranchesComplexTypeDescriptor() {
		super();
		// Maps BranchesComplexType: an optional version attribute, followed by geoDatum and then
		// one or more branch elements. The element order is fixed by the sequence compositor and
		// the order of the addFieldDescriptor calls.
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "BranchesComplexType";

		// -- set grouping compositor
		this.setCompositorAsSequence();
		FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		XMLFieldDescriptorImpl attr = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.types.VersionString.class, 
			"_version", "version", NodeType.Attribute);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(BranchesComplexType::getVersion, BranchesComplexType::setVersion);
			// EnumFieldHandler wraps the getter/setter pair so the attribute text is converted to
			// and from VersionString values.
			EnumFieldHandler enumFieldHandler = new EnumFieldHandler(VersionString.class, handler);
			attr.setHandler(enumFieldHandler);
		}
		attr.setImmutable(true);
		addFieldDescriptor(attr);
		fieldValidator = new FieldValidator();
		// version may be absent because no minOccurs is set and the field is not marked required.
		attr.setValidator(fieldValidator);
		// -- initialize element descriptors

		XMLFieldDescriptorImpl sgeoDatum = new XMLFieldDescriptorImpl( java.lang.String.class, "_geoDatum", "geoDatum", NodeType.Element);
		sgeoDatum.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(BranchesComplexType::getGeoDatum, BranchesComplexType::setGeoDatum);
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
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		sgeoDatum.setValidator(fieldValidator);

		XMLFieldDescriptorImpl branch = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.BranchComplexType.class, 
			"_branchList", "branch", NodeType.Element);
		{
			// Each branch element becomes a new BranchComplexType, which is appended through
			// addBranch.
			XmlListFieldHandler handler = new XmlListFieldHandler<BranchesComplexType, BranchComplexType>(BranchesComplexType::getBranch, BranchesComplexType::addBranch, BranchComplexType::new);
			branch.setHandler(handler);
		}
		branch.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		branch.setRequired(true);
		branch.setMultivalued(true);
		addFieldDescriptor(branch);
		fieldValidator = new FieldValidator();
		// At least one branch is required, so an empty list fails validation.
		fieldValidator.setMinOccurs(1);
		branch.setValidator(fieldValidator);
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
		return nl.ixvodex.fews.castor.pi.BranchesComplexType.class;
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
		// Validation runs the field validators registered in the constructor.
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
