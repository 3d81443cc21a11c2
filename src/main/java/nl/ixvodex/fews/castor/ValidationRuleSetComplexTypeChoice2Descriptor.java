/*
 * Describes to the Castor XML framework how ValidationRuleSetComplexTypeChoice2 maps to XML. The
 * constructor registers four element fields (rateOfChange, rateOfChangeFunctions,
 * rateOfChangeTimeSpan, rateOfChangeFunctionsTimeSpan) as alternatives of one choice. Each field
 * gets the same setup: a list handler built from the data class's array getter, adder and element
 * constructor, the shared namespace, a multivalued flag and a validator requiring at least one
 * occurrence. The overridden getters return fixed values: the described class, the namespace, null
 * or the descriptor itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValidationRuleSetComplexTypeChoice2Descriptor.
 */
public class ValidationRuleSetComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Each field descriptor in the constructor sets this same namespace string on its own, so a
     * namespace change must be made here and in every setNameSpaceURI call.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Never assigned in this class, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity reports that the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValidationRuleSetComplexTypeChoice2Descriptor() {
        super();
        // Marks the fields registered below as alternatives of a choice rather than members of a
        // sequence; it is called before any field is added.
        setCompositorAsChoice();
        org.exolab.castor.xml.XMLFieldDescriptor  temp       = null;
        org.exolab.castor.xml.XMLFieldDescriptor  temp2      = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc2          = null;
        org.exolab.castor.xml.TypeValidator        typeValidator = null;
        org.exolab.castor.xml.FieldValidator       fieldValidator = null;

        
        //-- _rateOfChangeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateOfChangeComplexType.class, "_rateOfChangeList", "rateOfChange", org.exolab.castor.xml.NodeType.Element);
        // The handler reads the current values through the array getter, appends each unmarshalled
        // element through addRateOfChange and creates instances with the no-argument constructor.
        // For example, two rateOfChange elements produce two new objects, added in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2, nl.ixvodex.fews.castor.RateOfChangeComplexType>(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2::getRateOfChange, nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2::addRateOfChange, nl.ixvodex.fews.castor.RateOfChangeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets repeated rateOfChange elements accumulate in the list instead of
        // replacing one another.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        
        //-- validation code for: _rateOfChangeList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of 1 means an empty rateOfChange list fails validation for this alternative.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _rateOfChangeFunctionsList
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateOfChangeFunctionsComplexType.class, "_rateOfChangeFunctionsList", "rateOfChangeFunctions", org.exolab.castor.xml.NodeType.Element);
        // Same wiring as the first field, here for rateOfChangeFunctions elements and their getter
        // and adder.
        desc2.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2, nl.ixvodex.fews.castor.RateOfChangeFunctionsComplexType>(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2::getRateOfChangeFunctions, nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2::addRateOfChangeFunctions, nl.ixvodex.fews.castor.RateOfChangeFunctionsComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(true);
        addFieldDescriptor(desc2);

        
        //-- validation code for: _rateOfChangeFunctionsList
        org.exolab.castor.xml.FieldValidator fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        // Each field has its own validator instance, so the limits of one alternative can change
        // without affecting the others.
        fieldValidator2.setMinOccurs(1);
        desc2.setValidator(fieldValidator2);
        //-- _rateOfChangeTimeSpanList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc3 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType.class, "_rateOfChangeTimeSpanList", "rateOfChangeTimeSpan", org.exolab.castor.xml.NodeType.Element);
        // Handler for rateOfChangeTimeSpan elements, using the TimeSpan getter and adder of the
        // data class.
        desc3.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2, nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType>(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2::getRateOfChangeTimeSpan, nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2::addRateOfChangeTimeSpan, nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType::new));
        desc3.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc3.setMultivalued(true);
        addFieldDescriptor(desc3);

        
        //-- validation code for: _rateOfChangeTimeSpanList
        org.exolab.castor.xml.FieldValidator fieldValidator3 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator3.setMinOccurs(1);
        desc3.setValidator(fieldValidator3);
        //-- _rateOfChangeFunctionsTimeSpanList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexType.class, "_rateOfChangeFunctionsTimeSpanList", "rateOfChangeFunctionsTimeSpan", org.exolab.castor.xml.NodeType.Element);
        // The accessors are named FunctionsTimeSpan while the element class is
        // RateOfChangeTimeSpanFunctionsComplexType, so a rename on either side must keep both
        // consistent.
        desc4.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2, nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexType>(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2::getRateOfChangeFunctionsTimeSpan, nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2::addRateOfChangeFunctionsTimeSpan, nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexType::new));
        desc4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc4.setMultivalued(true);
        addFieldDescriptor(desc4);

        
        //-- validation code for: _rateOfChangeFunctionsTimeSpanList
        org.exolab.castor.xml.FieldValidator fieldValidator4 = new org.exolab.castor.xml.FieldValidator();
        // As with the other three fields, at least one rateOfChangeFunctionsTimeSpan element is
        // required.
        fieldValidator4.setMinOccurs(1);
        desc4.setValidator(fieldValidator4);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so this descriptor declares no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null, so no parent descriptor contributes fields; only the four registered in
        // the constructor apply.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class object which this descriptor describes.
     */
    @java.lang.Override()
    public java.lang.Class getJavaClass(
    ) {
        // Links this descriptor to the data class it describes.
        return nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @java.lang.Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never set, so this is always null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @java.lang.Override()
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
    @java.lang.Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator, which applies the field validators
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @java.lang.Override()
    public java.lang.String getXMLName(
    ) {
        // Returns the unassigned xmlName field, which is null.
        return xmlName;
    }

}
