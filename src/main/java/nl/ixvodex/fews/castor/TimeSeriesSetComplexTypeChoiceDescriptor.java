package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetComplexTypeChoiceDescriptor.
 * 
 * Describes the choice elements of TimeSeriesSetComplexTypeChoice for castor, one field per element.
 */
public class TimeSeriesSetComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public TimeSeriesSetComplexTypeChoiceDescriptor() {
        super();
        // The URI is stored in the private field rather than passed to the inherited setter,
        // because getNameSpaceURI below is overridden to read this field.
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Marks the three field descriptors added below as a choice, so an instance is expected to
        // carry only one of moduleInstanceId, moduleInstanceSetId or filterModuleInstanceSetId.
        setCompositorAsChoice();
        //-- _moduleInstanceIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceIdList", "moduleInstanceId", org.exolab.castor.xml.NodeType.Element);
        // The handler reads the whole list through getModuleInstanceId and adds each parsed string
        // through addModuleInstanceId, so a repeated moduleInstanceId element is appended one
        // value at a time.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesSetComplexTypeChoice, java.lang.String>(TimeSeriesSetComplexTypeChoice::getModuleInstanceId, TimeSeriesSetComplexTypeChoice::addModuleInstanceId));
        // This field is multivalued, unlike the two set ids below, which each hold a single value
        // through a plain getter and setter.
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _moduleInstanceSetId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceSetId", "moduleInstanceSetId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetComplexTypeChoice::getModuleInstanceSetId, TimeSeriesSetComplexTypeChoice::setModuleInstanceSetId));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _filterModuleInstanceSetId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_filterModuleInstanceSetId", "filterModuleInstanceSetId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetComplexTypeChoice::getFilterModuleInstanceSetId, TimeSeriesSetComplexTypeChoice::setFilterModuleInstanceSetId));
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
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice.class;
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
        // The descriptor is its own type validator, so instances are checked by the rules
        // inherited from XMLClassDescriptorImpl.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
