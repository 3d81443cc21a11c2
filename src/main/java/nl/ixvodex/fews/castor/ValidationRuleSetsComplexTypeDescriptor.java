package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Castor descriptor for ValidationRuleSetsComplexType. It has a required version attribute fixed
 * to "1.1", followed by one or more validationRuleSet elements.
 */
public class ValidationRuleSetsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ValidationRuleSetsComplexType";
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public ValidationRuleSetsComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ValidationRuleSetsComplexType::getVersion, ValidationRuleSetsComplexType::setVersion));
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _version
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // version is required both on the descriptor and through minOccurs 1 here.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            // Any version other than exactly "1.1" fails validation. Because whitespace is
            // preserved, " 1.1" is rejected too. "1.1" also satisfies the 1 to 64 length bounds.
            typeValidator.setFixed("1.1");
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _validationRuleSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRuleSetComplexType.class, "_validationRuleSetList", "validationRuleSet", org.exolab.castor.xml.NodeType.Element);
        // Each validationRuleSet element is created with ValidationRuleSetComplexType::new and
        // appended through addValidationRuleSet. getValidationRuleSet supplies the list when
        // marshaling.
        desc.setHandler(new XmlListFieldHandler<ValidationRuleSetsComplexType, nl.ixvodex.fews.castor.ValidationRuleSetComplexType>(ValidationRuleSetsComplexType::getValidationRuleSet, ValidationRuleSetsComplexType::addValidationRuleSet, ValidationRuleSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At least one validationRuleSet is required, so a document with an empty list fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleSetList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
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
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends of this class.
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ValidationRuleSetsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public TypeValidator getValidator() {
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName() {
        return xmlName;
    }

}
