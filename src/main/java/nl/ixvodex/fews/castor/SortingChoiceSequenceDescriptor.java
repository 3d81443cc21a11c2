package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;

/**
 * Class SortingChoiceSequenceDescriptor.
 * 
 */
public class SortingChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Every field below sets this same URI, so changing it here alone puts the class and its
     * elements in different namespaces.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Never assigned, so getXMLName returns null for this class.
     */
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SortingChoiceSequenceDescriptor() {
        super();
        //-- set grouping compositor
        setCompositorAsSequence();
        // The fields form a sequence, and the order of the addFieldDescriptor calls below is the
        // order the elements are expected in.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;

        //-- _chainageLocationAttributeId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_chainageLocationAttributeId", "chainageLocationAttributeId", org.exolab.castor.xml.NodeType.Element);
        // The String value is replaced through the setter, never changed in place.
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(SortingChoiceSequence::getChainageLocationAttributeId,
                SortingChoiceSequence::setChainageLocationAttributeId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Validation fails when chainageLocationAttributeId is null; this goes together with
        // minOccurs 1 below.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _chainageLocationAttributeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // Allows 1 to 64 characters, so an empty string is rejected. With "preserve", leading
            // and trailing spaces are kept and count toward the length.
            typeValidator2.setMinLength(1);
            typeValidator2.setMaxLength(64);
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        temp.setValidator(fieldValidator);
        //-- _chainageLabelLocationAttributeId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_chainageLabelLocationAttributeId", "chainageLabelLocationAttributeId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(SortingChoiceSequence::getChainageLabelLocationAttributeId,
                SortingChoiceSequence::setChainageLabelLocationAttributeId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the field above, neither required nor given a minOccurs, so the label element may
        // be absent.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _chainageLabelLocationAttributeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator3 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator3.setMinLength(1);
            typeValidator3.setMaxLength(64);
            typeValidator3.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator3);
        }
        temp.setValidator(fieldValidator);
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
        // Null means no access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends for this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means this class extends no other described class.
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
        return nl.ixvodex.fews.castor.SortingChoiceSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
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
        // The descriptor itself acts as the type validator for SortingChoiceSequence.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
