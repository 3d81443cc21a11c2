/*
 * Tells Castor how an EnsembleComplexTypeChoice maps to XML. The object holds one of four
 * alternative child elements: an integer member index, an index-range object, a member id string,
 * or a member id regular expression. The constructor marks the field group as a choice and
 * registers one descriptor per alternative. Each descriptor has a handler bound to the object's
 * accessors and a validator. All four elements use the same namespace, and this descriptor also
 * acts as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Class EnsembleComplexTypeChoiceDescriptor.
 */
@SuppressWarnings({"ComparableImplementedButEqualsNotOverridden", "InstanceMethodNamingConvention"})
public class EnsembleComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

    //- Instance Members ---------------/

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName;
	private XMLFieldDescriptor identity;


        // -----------/
	// - Methods -/
	// -----------/

	public EnsembleComplexTypeChoiceDescriptor() {
		super();
		// Declares the fields below as a choice compositor, so they are treated as alternatives
		// rather than a sequence.
		setCompositorAsChoice();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
		XMLFieldHandler              handler        = null;
		org.exolab.castor.xml.FieldValidator         fieldValidator = null;
                //--- field 1 ------------------
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_ensembleMemberIndex", "ensembleMemberIndex", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				EnsembleComplexTypeChoice target = (EnsembleComplexTypeChoice) object;
				// When no index was set, this returns null instead of 0, so an unset index is not
				// written out as 0.
				if (!target.hasEnsembleMemberIndex()) { return null; }
				return new Integer(target.getEnsembleMemberIndex());
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					EnsembleComplexTypeChoice target = (EnsembleComplexTypeChoice) object;
					// A null value clears the index through deleteEnsembleMemberIndex(), so
					// hasEnsembleMemberIndex() then returns false.
					if (value == null) { target.deleteEnsembleMemberIndex(); return; }
					target.setEnsembleMemberIndex( ((Integer) value).intValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				return null; }
		};
		desc.setHandler(handler);
		// Each element is matched in this namespace, set on every descriptor separately.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Single-valued: at most one ensembleMemberIndex element maps to this field.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

                //--- validation code for: _ensembleMemberIndex
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
		  org.exolab.castor.xml.validators.IntegerValidator typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
		  // Lower bound only: 0 and 5 pass validation, -1 fails, and there is no upper limit.
		  typeValidator.setMinInclusive(0);
		  fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
                //--- field 2 ------------------
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(EnsembleMemberIndexRangeComplexType.class, "_ensembleMemberIndexRange", "ensembleMemberIndexRange", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				EnsembleComplexTypeChoice target = (EnsembleComplexTypeChoice) object;
				// No has-check is needed for an object field; a null range simply means the
				// element is absent.
				return target.getEnsembleMemberIndexRange();
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					EnsembleComplexTypeChoice target = (EnsembleComplexTypeChoice) object;
					// The value is cast and stored as is, so null clears the range.
					target.setEnsembleMemberIndexRange( (EnsembleMemberIndexRangeComplexType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				// Gives the unmarshaller an empty range object to fill from the child element
				// before it is handed to setValue.
				return new EnsembleMemberIndexRangeComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

                //--- validation code for: _ensembleMemberIndexRange
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// This validator gets no type validator, so only its default occurrence rules apply; the
		// range object's own descriptor handles its content.
		desc.setValidator(fieldValidator);
                //--- field 3 ------------------
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleMemberId", "ensembleMemberId", org.exolab.castor.xml.NodeType.Element);
		// Strings are flagged immutable, so the value is set as a whole rather than built up in
		// place.
		desc.setImmutable(true);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				return ((EnsembleComplexTypeChoice) object).getEnsembleMemberId();
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					((EnsembleComplexTypeChoice) object).setEnsembleMemberId((java.lang.String) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				return null; }
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
		  org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
		  // Whitespace is preserved, so an id with leading or trailing spaces is kept exactly as
		  // written.
		  typeValidator.setWhiteSpace("preserve");
		  fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
                //--- field 4 ------------------
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleMemberIdRegularExpression", "ensembleMemberIdRegularExpression", org.exolab.castor.xml.NodeType.Element);
		// Same immutable string handling as ensembleMemberId.
		desc.setImmutable(true);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override public Object getValue(Object object)
					throws IllegalStateException {
				return ((EnsembleComplexTypeChoice) object).getEnsembleMemberIdRegularExpression();
			}
			@Override public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					((EnsembleComplexTypeChoice) object).setEnsembleMemberIdRegularExpression((java.lang.String) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override public Object newInstance(Object parent) {
				return null; }
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
		  org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
		  // The regular expression text is kept verbatim because whitespace is preserved.
		  typeValidator.setWhiteSpace("preserve");
		  fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

	/**
	 * Method getAccessMode.
	 * @return the access mode specified for this class.
	 */
	@Override public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// No access mode is specified.
		return null;
	}

	/**
	 * Method getExtends.
	 * @return the extended ClassDescriptor.
	 */
	@Override public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// There is no parent descriptor.
		return null;
	}

	/**
	 * Method getIdentity.
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	@Override public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned, so this returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * @return the Java class represented by this descriptor.
	 */
	@Override public Class getJavaClass() {
		// Castor instantiates and fills objects of this class.
		return nl.ixvodex.fews.castor.EnsembleComplexTypeChoice.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no fixed prefix is given.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override public org.exolab.castor.xml.TypeValidator getValidator() {
		// Validation of an instance goes through this descriptor and its registered field
		// validators, for example the minimum of 0 on ensembleMemberIndex.
		return this;
	}

	/**
	 * Method getXMLName.
	 * @return the XML Name for the Class being described.
	 */
	@Override public String getXMLName() {
		// xmlName is never assigned in this class, so this returns null.
		return xmlName;
	}

}
