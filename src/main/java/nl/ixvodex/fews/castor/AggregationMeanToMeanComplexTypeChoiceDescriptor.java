package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class AggregationMeanToMeanComplexTypeChoiceDescriptor.
 */
public class AggregationMeanToMeanComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationMeanToMeanComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Choice compositor: when validating, more than one of the fields below being set is
        // rejected.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator     fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _validationRulesGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRulesGroup.class, "_validationRulesGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Getter, setter and a constructor reference are passed, so unmarshalling can create the
        // ValidationRulesGroup itself.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(AggregationMeanToMeanComplexTypeChoice::getValidationRulesGroup,
                AggregationMeanToMeanComplexTypeChoice::setValidationRulesGroup, nl.ixvodex.fews.castor.ValidationRulesGroup::new));
        // Container field: the group's own fields appear directly in this element rather than
        // under an element of its own.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ValidationRulesGroupDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _validationRulesGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No type validator is attached for the group, unlike the boolean field below.
        desc.setValidator(fieldValidator);
        //-- _ignoreMissings
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreMissings", "ignoreMissings", org.exolab.castor.xml.NodeType.Element);
        // The has and delete methods let the handler tell an unset flag from an explicit false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(AggregationMeanToMeanComplexTypeChoice::getIgnoreMissings,
                AggregationMeanToMeanComplexTypeChoice::hasIgnoreMissings,
                AggregationMeanToMeanComplexTypeChoice::setIgnoreMissings,
                AggregationMeanToMeanComplexTypeChoice::deleteIgnoreMissings));
        // Only this field is given the namespace explicitly.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _ignoreMissings
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            // BooleanValidator checks the ignoreMissings value as a boolean.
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the descriptor of the extended class, null here.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // The described class extends no other described class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.AggregationMeanToMeanComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so no prefix is returned.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // xmlName is never assigned in this class, so this returns null.
        return xmlName;
    }

}
