package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Class ValidationRulesGroupDescriptor.
 *
 */
public class ValidationRulesGroupDescriptor extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ValidationRulesGroup";
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public ValidationRulesGroupDescriptor() {
        // Describes ValidationRulesGroup, which has no attributes and holds a sequence of
        // validationRule elements.
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _validationRuleList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRuleComplexType.class, "_validationRuleList", "validationRule", org.exolab.castor.xml.NodeType.Element);
        // Each validationRule element is created with ValidationRuleComplexType::new and appended
        // through addValidationRule. getValidationRule supplies the list when marshaling.
        desc.setHandler(new XmlListFieldHandler<ValidationRulesGroup, nl.ixvodex.fews.castor.ValidationRuleComplexType>(ValidationRulesGroup::getValidationRule, ValidationRulesGroup::addValidationRule, ValidationRuleComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The descriptor is not marked required.
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 0, an empty group is valid. This differs from the rule-set and
        // attribute-map lists, which need at least one entry.
        fieldValidator.setMinOccurs(0);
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
        // identity is never assigned, so this always returns null and the group has no identity
        // field.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ValidationRulesGroup.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no namespace prefix is fixed for marshaling.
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
