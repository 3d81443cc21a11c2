/*
 * Describes LogEventGroup to Castor as an XML sequence of four child elements in the fews
 * namespace: logLevel, logEventCode, logMessage and onErrorResumeNext. The constructor builds one
 * field descriptor per element, binds each to LogEventGroup's getter and setter through method
 * references, and registers it. Because the compositor is a sequence, the order of the
 * addFieldDescriptor calls is the element order. The overriding getters report fixed class
 * metadata, and getValidator hands back the descriptor itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LogEventGroupDescriptor.
 * 
 * Describes the sequence elements of LogEventGroup for castor, one field per element.
 */
public class LogEventGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null, meaning LogEventGroup has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LogEventGroupDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Sequence compositor: child elements are expected in the order their descriptors are
        // added below, so reordering these blocks changes the expected XML order.
        setCompositorAsSequence();
        //-- _logLevel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, "_logLevel", "logLevel", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter so element text is converted to and
        // from LogLevelEnumStringType values.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(LogEventGroup::getLogLevel, LogEventGroup::setLogLevel)));
        temp.setImmutable(true);
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // Each field gets a bare FieldValidator with no extra constraints added.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _logEventCode
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_logEventCode", "logEventCode", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LogEventGroup::getLogEventCode, LogEventGroup::setLogEventCode));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _logMessage
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_logMessage", "logMessage", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LogEventGroup::getLogMessage, LogEventGroup::setLogMessage));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _onErrorResumeNext
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_onErrorResumeNext", "onErrorResumeNext", org.exolab.castor.xml.NodeType.Element);
        // onErrorResumeNext is a primitive boolean, which cannot be null, so presence is tracked
        // by hasOnErrorResumeNext and cleared by deleteOnErrorResumeNext; unlike the other three
        // fields, this one is not marked immutable.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LogEventGroup::getOnErrorResumeNext, LogEventGroup::hasOnErrorResumeNext, LogEventGroup::setOnErrorResumeNext, LogEventGroup::deleteOnErrorResumeNext));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null: LogEventGroup is not described as extending another described class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LogEventGroup.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor doubles as the type validator for LogEventGroup.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
