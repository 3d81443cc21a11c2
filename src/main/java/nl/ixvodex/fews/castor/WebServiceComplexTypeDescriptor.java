/*
 * Describes how WebServiceComplexType maps to the XML element WebServiceComplexType in the fews
 * namespace. The constructor builds one field descriptor for each bean field and attaches a
 * handler made of method references to the bean's accessors. The int and long fields get handlers
 * with has and delete methods, so presence is tracked apart from the value. The output file list
 * is the only multivalued field and the only one with a validator. The overridden getters return
 * values fixed at construction.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WebServiceComplexTypeDescriptor.
 */
public class WebServiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebServiceComplexTypeDescriptor() {
        super();
        // getNameSpaceURI returns this, and the same URI is set on every field descriptor below.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WebServiceComplexType";
        // temp is reused for each field, and each descriptor is fully configured before it is
        // registered.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Only the output file list assigns a validator to this.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _inputPiTimeSeriesFile
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputPiTimeSeriesFile", "inputPiTimeSeriesFile", 
                org.exolab.castor.xml.NodeType.Element);
        // Takes a plain getter and setter with no presence methods, because a String field can
        // hold null.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WebServiceComplexType::getInputPiTimeSeriesFile, WebServiceComplexType::setInputPiTimeSeriesFile));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _mcTaskWebService
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.McTaskWebService.class, "_mcTaskWebService", "mcTaskWebService", 
                org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a way to create a new McTaskWebService for
        // the nested element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebServiceComplexType::getMcTaskWebService, WebServiceComplexType::setMcTaskWebService,
                nl.ixvodex.fews.castor.McTaskWebService::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _outputPiTimeSeriesFileList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputPiTimeSeriesFileList", "outputPiTimeSeriesFile", 
                org.exolab.castor.xml.NodeType.Element);
        // The no-argument array getter and addOutputPiTimeSeriesFile are passed, so each repeated
        // element is appended to the ArrayList in document order.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WebServiceComplexType, java.lang.String>(WebServiceComplexType::getOutputPiTimeSeriesFile, WebServiceComplexType::addOutputPiTimeSeriesFile));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // This is the only descriptor here marked multivalued.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _outputPiTimeSeriesFileList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of 0 lets the element be absent, which leaves the list empty as the bean
        // constructor created it.
        fieldValidator.setMinOccurs(0);
        // Must run before temp is reassigned to the port descriptor, or the validator would go to
        // the wrong field.
        temp.setValidator(fieldValidator);

        //-- _port
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_port", "port", 
                org.exolab.castor.xml.NodeType.Element);
        // An int cannot be null, so hasPort and deletePort track presence: setPort(0) counts as
        // present, while an unset port also reads 0 but hasPort returns false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WebServiceComplexType::getPort,
                WebServiceComplexType::hasPort,
                WebServiceComplexType::setPort,
                WebServiceComplexType::deletePort));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeOutSeconds
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Long.TYPE, "_timeOutSeconds", "timeOutSeconds", 
                org.exolab.castor.xml.NodeType.Element);
        // The same presence tracking is used for the primitive long timeout.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WebServiceComplexType::getTimeOutSeconds,
                WebServiceComplexType::hasTimeOutSeconds,
                WebServiceComplexType::setTimeOutSeconds,
                WebServiceComplexType::deleteTimeOutSeconds));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- WebServiceComplexTypeDescriptor()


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
        // identity is private and never assigned in this class, so this always returns null.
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
        return nl.ixvodex.fews.castor.WebServiceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no prefix is supplied here.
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
        // The descriptor acts as its own type validator.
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
