/*
 * Describes to Castor how a BranchComplexType maps to XML in the PI namespace. The constructor
 * registers one field descriptor per XML node: the required branchId attribute, then the elements
 * branchName, startChainage, endChainage, upNode, downNode, at least two pt points and an optional
 * comment. Each descriptor gets a handler built from BranchComplexType's getters, setters or
 * adders, plus a FieldValidator setting occurrence and value rules. The getters after the
 * constructor only return fixed values or fields set in it.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class BranchComplexTypeDescriptor.
 */
@SuppressWarnings("PMD")
public class BranchComplexTypeDescriptor extends XMLClassDescriptorImpl
{
	/** Field containing the XML name that identifies this object. */
	private java.lang.String xmlName;

	/**
	 * Never assigned in the shown code, so getNameSpacePrefix returns null.
	 */
	private java.lang.String nsPrefix;

	/** Field containing the XML namespace. */
	private java.lang.String nsURI;

	/** Field containing the identity field. */
	private XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public BranchComplexTypeDescriptor()
	{
		super();
		// The same URI is set again on each element descriptor below, so the type and its child
		// elements share one namespace.
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "BranchComplexType";

		// -- set grouping compositor
		this.setCompositorAsSequence();
		// Reused for each field, but each field gets a new FieldValidator, so one field's
		// minOccurs never leaks into another.
		FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		XMLFieldDescriptorImpl resvId = new XMLFieldDescriptorImpl(java.lang.String.class, "_branchId", "branchId",
				NodeType.Attribute);
		resvId.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(BranchComplexType::getBranchId, BranchComplexType::setBranchId);
			resvId.setHandler(handler);
		}
		resvId.setRequired(true);
		addFieldDescriptor(resvId);
		fieldValidator = new FieldValidator();
		// Together with setRequired, a branch without branchId fails validation.
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// With "preserve", the id string is kept as written; leading, trailing or repeated
			// spaces count as part of the id.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		resvId.setValidator(fieldValidator);
		// -- initialize element descriptors

		XMLFieldDescriptorImpl sbranchName = new XMLFieldDescriptorImpl(java.lang.String.class, "_branchName", "branchName",
				NodeType.Element);
		sbranchName.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(BranchComplexType::getBranchName, BranchComplexType::setBranchName);
			sbranchName.setHandler(handler);
		}
		sbranchName.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		sbranchName.setRequired(true);
		sbranchName.setMultivalued(false);
		addFieldDescriptor(sbranchName);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		sbranchName.setValidator(fieldValidator);

		XMLFieldDescriptorImpl startChainage = new XMLFieldDescriptorImpl(double.class, "_startChainage", "startChainage", NodeType.Element);
		{
			// Besides getter and setter, this handler gets hasStartChainage, so a chainage that
			// was never set can be told apart from the double's default of 0.0.
			XmlRequiredPrimitiveFieldGetterSetter handler = new XmlRequiredPrimitiveFieldGetterSetter(BranchComplexType::getStartChainage,
					BranchComplexType::hasStartChainage, BranchComplexType::setStartChainage);
			startChainage.setHandler(handler);
		}
		startChainage.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		startChainage.setRequired(true);
		startChainage.setMultivalued(false);
		addFieldDescriptor(startChainage);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			// Only the type is checked; no range is set, so endChainage may be lower than
			// startChainage as far as this descriptor goes.
			DoubleValidator typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
			fieldValidator.setValidator(typeValidator);
		}
		startChainage.setValidator(fieldValidator);

		XMLFieldDescriptorImpl endChainage = new XMLFieldDescriptorImpl(double.class, "_endChainage", "endChainage", NodeType.Element);
		{
			XmlRequiredPrimitiveFieldGetterSetter handler = new XmlRequiredPrimitiveFieldGetterSetter(BranchComplexType::getEndChainage, BranchComplexType::hasEndChainage, BranchComplexType::setEndChainage);
			endChainage.setHandler(handler);
		}
		endChainage.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		endChainage.setRequired(true);
		endChainage.setMultivalued(false);
		addFieldDescriptor(endChainage);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			DoubleValidator typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
			fieldValidator.setValidator(typeValidator);
		}
		endChainage.setValidator(fieldValidator);

		XMLFieldDescriptorImpl upNode = new XMLFieldDescriptorImpl(java.lang.String.class, "_upNode", "upNode", NodeType.Element);
		upNode.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(BranchComplexType::getUpNode, BranchComplexType::setUpNode);
			upNode.setHandler(handler);
		}
		upNode.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		upNode.setRequired(true);
		upNode.setMultivalued(false);
		addFieldDescriptor(upNode);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		upNode.setValidator(fieldValidator);

		XMLFieldDescriptorImpl downNode = new XMLFieldDescriptorImpl(java.lang.String.class, "_downNode", "downNode", NodeType.Element);
		downNode.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(BranchComplexType::getDownNode, BranchComplexType::setDownNode);
			downNode.setHandler(handler);
		}
		downNode.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		downNode.setRequired(true);
		downNode.setMultivalued(false);
		addFieldDescriptor(downNode);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		downNode.setValidator(fieldValidator);

		// Matches each repeated pt element to one entry of the _ptList field.
		XMLFieldDescriptorImpl pt = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.NodePointComplexType.class, "_ptList", "pt", NodeType.Element);
		{
			// Unmarshalling creates each point with NodePointComplexType::new and appends it
			// through addPt; marshalling reads the whole list through getPt.
			XmlListFieldHandler handler = new XmlListFieldHandler<BranchComplexType, NodePointComplexType>(BranchComplexType::getPt, BranchComplexType::addPt, NodePointComplexType::new);
			pt.setHandler(handler);
		}
		pt.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		pt.setRequired(true);
		pt.setMultivalued(true);
		addFieldDescriptor(pt);
		fieldValidator = new FieldValidator();
		// A branch needs at least two points: with 0 or 1 pt it fails validation, with 2 or more
		// it passes. No maximum is set.
		fieldValidator.setMinOccurs(2);
		pt.setValidator(fieldValidator);

		XMLFieldDescriptorImpl comment = new XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", NodeType.Element);
		comment.setImmutable(true);
		{
			XmlFieldGetterSetter handler = new XmlFieldGetterSetter(BranchComplexType::getComment, BranchComplexType::setComment);
			comment.setHandler(handler);
		}
		comment.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		// Neither setRequired nor setMinOccurs is called, so comment may be absent.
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
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// Returns null, so this descriptor gives no access mode.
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
		// identity is never assigned here, so this always returns null: BranchComplexType has no
		// identity field.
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
		// Links this descriptor to BranchComplexType; the handlers above use that class's method
		// references.
		return nl.ixvodex.fews.castor.pi.BranchComplexType.class;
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
		// The descriptor validates itself, checking each registered field with the FieldValidator
		// attached in the constructor.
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
		// Returns "BranchComplexType", the schema type name set in the constructor.
		return xmlName;
	}
}
