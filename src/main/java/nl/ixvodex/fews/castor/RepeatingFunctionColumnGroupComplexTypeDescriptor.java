/*
 * Castor uses this descriptor to map RepeatingFunctionColumnGroupComplexType to and from XML
 * elements in the fews namespace. The constructor builds one field descriptor per bean property
 * and binds each XML element name to the bean's getter and setter method references. The column
 * list is multivalued and is read back as an array and filled one add call at a time. The boolean
 * property carries has and delete calls so that an unset value can be told apart from false. The
 * descriptor also returns itself as the type validator, so the field validators attached here take
 * part in validation.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RepeatingFunctionColumnGroupComplexTypeDescriptor.
 */
public class RepeatingFunctionColumnGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in the shown code, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RepeatingFunctionColumnGroupComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RepeatingFunctionColumnGroupComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Only the column list gets a validator, so this variable is used once below.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _columnList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FunctionColumnComplexType.class, "_columnList", "column", 
                org.exolab.castor.xml.NodeType.Element);
        // Marshalling reads the columns through getColumn, which returns an array copy of the
        // list. Unmarshalling passes each parsed column to addColumn, and the constructor
        // reference supplies a fresh FunctionColumnComplexType for every column element.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RepeatingFunctionColumnGroupComplexType, nl.ixvodex.fews.castor.FunctionColumnComplexType>(RepeatingFunctionColumnGroupComplexType::getColumn, RepeatingFunctionColumnGroupComplexType::addColumn,
                nl.ixvodex.fews.castor.FunctionColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each repeated column element is added to the list instead of replacing
        // the previous one.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _columnList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A group with zero column elements still validates; no maximum is set, so any count is
        // accepted.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _includeRowForReferenceLocation
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeRowForReferenceLocation", "includeRowForReferenceLocation", 
                org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the has flag decides whether the element is
        // written. A fresh object writes no element, while after
        // setIncludeRowForReferenceLocation(false) has returns true and the element is written
        // with false; delete only clears the flag.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RepeatingFunctionColumnGroupComplexType::getIncludeRowForReferenceLocation,
                RepeatingFunctionColumnGroupComplexType::hasIncludeRowForReferenceLocation,
                RepeatingFunctionColumnGroupComplexType::setIncludeRowForReferenceLocation,
                RepeatingFunctionColumnGroupComplexType::deleteIncludeRowForReferenceLocation));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _referenceTimesVariableId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_referenceTimesVariableId", "referenceTimesVariableId", 
                org.exolab.castor.xml.NodeType.Element);
        // A null id leaves the element out on marshalling.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RepeatingFunctionColumnGroupComplexType::getReferenceTimesVariableId, RepeatingFunctionColumnGroupComplexType::setReferenceTimesVariableId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _relativeTimeWindow
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativeTimeWindow", "relativeTimeWindow", 
                org.exolab.castor.xml.NodeType.Element);
        // The factory lets the unmarshaller create an empty RelativePeriodComplexType, fill it
        // from the nested element, and then pass it to the setter.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RepeatingFunctionColumnGroupComplexType::getRelativeTimeWindow, RepeatingFunctionColumnGroupComplexType::setRelativeTimeWindow,
                nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- RepeatingFunctionColumnGroupComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and no prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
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
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returning this makes the descriptor its own TypeValidator, applying the field validators
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
