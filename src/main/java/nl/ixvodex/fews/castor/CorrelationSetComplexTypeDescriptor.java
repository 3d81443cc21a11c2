package nl.ixvodex.fews.castor;

/**
 * Class CorrelationSetComplexTypeDescriptor.
 *
 */
public class CorrelationSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public CorrelationSetComplexTypeDescriptor() {
        // Maps CorrelationSetComplexType to and from XML. getExtends returns null, so every field
        // of the type is registered in this constructor.
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "CorrelationSetComplexType";
        // With a sequence compositor, the child elements are expected in the order their
        // descriptors are added: inputTimeSerieSet entries, then correlation, then
        // outputTimeSerieSet. Moving a block changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp      = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator  = null;

        //-- initialize element descriptors

        //-- _inputTimeSerieSetList
        {
            
            // Each inputTimeSerieSet element becomes one TimeSeriesSetComplexType, appended
            // through addInputTimeSerieSet. The factory supplies the empty instance that reading
            // then fills.
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_inputTimeSerieSetList", "inputTimeSerieSet", org.exolab.castor.xml.NodeType.Element);
            temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CorrelationSetComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(CorrelationSetComplexType::getInputTimeSerieSet, CorrelationSetComplexType::addInputTimeSerieSet, TimeSeriesSetComplexType::new));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setRequired(true);
            temp.setMultivalued(true);            addFieldDescriptor(temp);

            //-- validation code for: _inputTimeSerieSetList
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // At least one inputTimeSerieSet is needed, so validating an instance with an empty
            // list fails.
            fieldValidator.setMinOccurs(1);
            // The validator is attached after addFieldDescriptor. This works because the
            // registered object itself is changed, so temp must not be reassigned before this
            // line.
            temp.setValidator(fieldValidator);
        }

        //-- _correlation
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CorrelationComplexType.class, "_correlation", "correlation", org.exolab.castor.xml.NodeType.Element);
            // This is a single required child. The factory creates the object before its content
            // is read, and setCorrelation then stores it.
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CorrelationSetComplexType::getCorrelation, CorrelationSetComplexType::setCorrelation, CorrelationComplexType::new));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setRequired(true);
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _correlation
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            fieldValidator.setMinOccurs(1);
            temp.setValidator(fieldValidator);
        }

        //-- _outputTimeSerieSet
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_outputTimeSerieSet", "outputTimeSerieSet", org.exolab.castor.xml.NodeType.Element);
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CorrelationSetComplexType::getOutputTimeSerieSet, CorrelationSetComplexType::setOutputTimeSerieSet, TimeSeriesSetComplexType::new));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setRequired(true);
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _outputTimeSerieSet
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // As with correlation, there is exactly one outputTimeSerieSet, never a list, and it
            // must be present.
            fieldValidator.setMinOccurs(1);
            temp.setValidator(fieldValidator);
        }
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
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
        // identity is never assigned, so this is always null and the type has no identity field.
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
        return nl.ixvodex.fews.castor.CorrelationSetComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no fixed prefix is asked for. Only the namespace URI is
        // set.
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
        // The descriptor acts as its own type validator, applying the field validators registered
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
        return xmlName;
    }

}
