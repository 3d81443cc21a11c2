package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice7Descriptor.
 * 
 * Describes the choice elements of TimeSeriesImportGeneralComplexTypeChoice7 for castor, one field per element.
 */
public class TimeSeriesImportGeneralComplexTypeChoice7Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public TimeSeriesImportGeneralComplexTypeChoice7Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        setCompositorAsChoice();
        //-- _dataFeedId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataFeedId", "dataFeedId", org.exolab.castor.xml.NodeType.Element);
        // Flags the value as immutable for Castor, matching Java's immutable String.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice7::getDataFeedId, TimeSeriesImportGeneralComplexTypeChoice7::setDataFeedId));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Set after addFieldDescriptor but still effective, as temp is the same object already
        // added.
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
        // No parent descriptor, so only the field added in the constructor is mapped.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice7.class;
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
        // Validation runs through this descriptor, using the field and its validator set up in the
        // constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
