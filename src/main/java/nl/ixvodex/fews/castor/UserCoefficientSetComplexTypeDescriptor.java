/*
 * Describes UserCoefficientSetComplexType to Castor: its XML name and namespace, its inheritance
 * from the base coefficient-set type, and how its coefficient list maps to repeated coefficient
 * elements. The constructor does all the work. It registers one field descriptor whose handler
 * reads the list as an array when marshalling and appends one entry per element when
 * unmarshalling. The getters only return what the constructor set, or defaults.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UserCoefficientSetComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class UserCoefficientSetComplexTypeDescriptor extends CoefficientSetBaseComplexTypeDescriptor {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field nsPrefix
	 */
	private String nsPrefix;

	/**
	 * Field nsURI
	 */
	private String nsURI;

	/**
	 * Field xmlName
	 */
	private String xmlName;

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public UserCoefficientSetComplexTypeDescriptor() {
		super();
		// The base type's fields stay described by their own descriptor instead of being copied
		// into this one.
		setExtendsWithoutFlatten(new CoefficientSetBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "UserCoefficientSetComplexType";

		// -- set grouping compositor
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _coefficientList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserCoefficientComplexType.class, "_coefficientList", "coefficient",
				org.exolab.castor.xml.NodeType.Element);
		handler = (new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(final Object object) throws IllegalStateException {
				UserCoefficientSetComplexType target = (UserCoefficientSetComplexType) object;
				return target.getCoefficient();
			}

			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					UserCoefficientSetComplexType target = (UserCoefficientSetComplexType) object;
					// Called once per coefficient element read, so the elements accumulate in
					// order; any failure, such as a value of the wrong type in the cast, is
					// rethrown as IllegalStateException.
					target.addCoefficient((UserCoefficientComplexType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				// Gives the unmarshaller an empty coefficient to fill before setValue stores it.
				return new UserCoefficientComplexType();
			}
		});
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		// Required plus multivalued maps every coefficient element onto the one list.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _coefficientList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// At least one coefficient element must be present, so an empty list fails validation.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return super.getExtends();
	}

	/**
	 * Method getIdentity
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned in this class, so this always defers to the superclass.
		return identity != null ? identity : super.getIdentity();
	}

	/**
	 * Method getJavaClass
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.UserCoefficientSetComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix
	 */
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so this returns null.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor acts as its own TypeValidator, checking the field rules set up in the
		// constructor.
		return this;
	}

	/**
	 * Method getXMLName
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
