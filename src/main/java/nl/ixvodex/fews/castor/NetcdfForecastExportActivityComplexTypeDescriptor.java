/*
 * Describes to the Castor XML framework how a NetcdfForecastExportActivityComplexType maps to and
 * from elements in the fews namespace. The constructor registers one field descriptor per child
 * element. Each descriptor's handler is built from the bound class's method references:
 * marshalling reads values through the getters, and unmarshalling writes them through the setters
 * or add methods, creating nested objects through constructor references. One container field
 * hands off to NetcdfForecastExportActivityComplexTypeChoiceDescriptor, which groups the
 * timeSeriesSet and workflowTimeSeriesSelection alternatives. The overridden getters report the
 * fixed class, namespace and XML name set in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NetcdfForecastExportActivityComplexTypeDescriptor.
 */
public class NetcdfForecastExportActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI; the same URI is also given to
     * every element field below.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfForecastExportActivityComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Name returned by getXMLName; unlike nsPrefix it is filled in here, so this descriptor
        // carries its own element name.
        xmlName = "NetcdfForecastExportActivityComplexType";
        // temp is reused for each field in turn, so every configuration call must follow its own
        // constructor call and come before the next field's.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _fileName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", 
                org.exolab.castor.xml.NodeType.Element);
        // Plain getter/setter handler: a String needs no factory, because Castor builds the value
        // from the element's text.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfForecastExportActivityComplexType::getFileName, NetcdfForecastExportActivityComplexType::setFileName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _includeComments
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeComments", "includeComments", 
                org.exolab.castor.xml.NodeType.Element);
        // The has/delete pair lets the handler tell an unset flag from an explicit false, since a
        // primitive boolean cannot hold null; when has reports false the element can be left out
        // on output. The same pattern repeats for the other four include flags.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NetcdfForecastExportActivityComplexType::getIncludeComments,
                NetcdfForecastExportActivityComplexType::hasIncludeComments,
                NetcdfForecastExportActivityComplexType::setIncludeComments,
                NetcdfForecastExportActivityComplexType::deleteIncludeComments));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _includeFlags
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeFlags", "includeFlags", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NetcdfForecastExportActivityComplexType::getIncludeFlags,
                NetcdfForecastExportActivityComplexType::hasIncludeFlags,
                NetcdfForecastExportActivityComplexType::setIncludeFlags,
                NetcdfForecastExportActivityComplexType::deleteIncludeFlags));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _includeTimeRanges
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeTimeRanges", "includeTimeRanges", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NetcdfForecastExportActivityComplexType::getIncludeTimeRanges,
                NetcdfForecastExportActivityComplexType::hasIncludeTimeRanges,
                NetcdfForecastExportActivityComplexType::setIncludeTimeRanges,
                NetcdfForecastExportActivityComplexType::deleteIncludeTimeRanges));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _includeTimeSeriesProperties
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeTimeSeriesProperties", "includeTimeSeriesProperties", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NetcdfForecastExportActivityComplexType::getIncludeTimeSeriesProperties,
                NetcdfForecastExportActivityComplexType::hasIncludeTimeSeriesProperties,
                NetcdfForecastExportActivityComplexType::setIncludeTimeSeriesProperties,
                NetcdfForecastExportActivityComplexType::deleteIncludeTimeSeriesProperties));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _includeValueRanges
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeValueRanges", "includeValueRanges", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NetcdfForecastExportActivityComplexType::getIncludeValueRanges,
                NetcdfForecastExportActivityComplexType::hasIncludeValueRanges,
                NetcdfForecastExportActivityComplexType::setIncludeValueRanges,
                NetcdfForecastExportActivityComplexType::deleteIncludeValueRanges));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _ncMetaData
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NcMetaDataComplexType.class, "_ncMetaData", "ncMetaData", 
                org.exolab.castor.xml.NodeType.Element);
        // The third argument is the factory called when an ncMetaData element is read, so the
        // setter receives a fresh NcMetaDataComplexType to fill.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NetcdfForecastExportActivityComplexType::getNcMetaData, NetcdfForecastExportActivityComplexType::setNcMetaData,
                nl.ixvodex.fews.castor.NcMetaDataComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _netcdfForecastExportActivityComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexTypeChoice.class, "_netcdfForecastExportActivityComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The placeholder XML name is not used as an element, because the container flag set below
        // makes the choice object a grouping with no element of its own.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NetcdfForecastExportActivityComplexType::getNetcdfForecastExportActivityComplexTypeChoice, NetcdfForecastExportActivityComplexType::setNetcdfForecastExportActivityComplexTypeChoice,
                nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexTypeChoice::new));
        // Container fields are flattened: the choice's own children are read and written directly
        // inside this element rather than under a wrapper element.
        temp.setContainer(true);
        // Attaching the descriptor directly means Castor uses its choice compositor, which allows
        // either timeSeriesSet elements or one workflowTimeSeriesSelection, without looking the
        // descriptor up by class.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _sourceId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceId", "sourceId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NetcdfForecastExportActivityComplexType::getSourceId, NetcdfForecastExportActivityComplexType::setSourceId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesSetList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", 
                org.exolab.castor.xml.NodeType.Element);
        // List handler: on output it writes each entry of the array from getTimeSeriesSet; on
        // input it builds one TimeSeriesSetComplexType per element and passes it to
        // addTimeSeriesSet.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NetcdfForecastExportActivityComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(NetcdfForecastExportActivityComplexType::getTimeSeriesSet, NetcdfForecastExportActivityComplexType::addTimeSeriesSet,
                nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _timeSeriesSetList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 allows no timeSeriesSet elements. This is the only field in this descriptor
        // given a validator.
        fieldValidator.setMinOccurs(0);
        // The validator is attached after addFieldDescriptor; this still works because temp refers
        // to the same descriptor object that was just registered.
        temp.setValidator(fieldValidator);

    } //-- NetcdfForecastExportActivityComplexTypeDescriptor()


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
        // Null means no access mode is declared for this class.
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
        // Always null here, because identity is never assigned.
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
        return nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no prefix is supplied and the prefix choice is left to
        // Castor.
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
        // The descriptor acts as its own validator. This compiles because the base class
        // implements TypeValidator, and validation then relies on the field validators registered
        // in the constructor.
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
        // Returns the name fixed in the constructor.
        return xmlName;
    }

}
