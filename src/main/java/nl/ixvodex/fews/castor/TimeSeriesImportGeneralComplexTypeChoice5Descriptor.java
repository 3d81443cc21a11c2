package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice5Descriptor.
 * 
 * Describes the choice elements of TimeSeriesImportGeneralComplexTypeChoice5 for castor, one field per element.
 */
public class TimeSeriesImportGeneralComplexTypeChoice5Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public TimeSeriesImportGeneralComplexTypeChoice5Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Marks the two booleans below as alternatives of a choice rather than a sequence.
        setCompositorAsChoice();
        //-- _logErrorsAsWarnings
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_logErrorsAsWarnings", "logErrorsAsWarnings", org.exolab.castor.xml.NodeType.Element);
        // hasLogErrorsAsWarnings is passed because a primitive boolean reads false both when never
        // set and when set to false. setLogErrorsAsWarnings raises the _has_ flag that tells those
        // cases apart.
        temp.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice5::getLogErrorsAsWarnings, TimeSeriesImportGeneralComplexTypeChoice5::hasLogErrorsAsWarnings, TimeSeriesImportGeneralComplexTypeChoice5::setLogErrorsAsWarnings));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Attached after addFieldDescriptor yet still in effect, since temp refers to the same
        // descriptor object that was added.
        temp.setValidator(fieldValidator);
        //-- _logErrorsAsWarningsToFileOnly
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_logErrorsAsWarningsToFileOnly", "logErrorsAsWarningsToFileOnly", org.exolab.castor.xml.NodeType.Element);
        // Same handler shape as the first element, using the ToFileOnly get, has and set methods.
        temp.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice5::getLogErrorsAsWarningsToFileOnly, TimeSeriesImportGeneralComplexTypeChoice5::hasLogErrorsAsWarningsToFileOnly, TimeSeriesImportGeneralComplexTypeChoice5::setLogErrorsAsWarningsToFileOnly));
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
        // No parent class descriptor, so the two fields added in the constructor are the whole
        // mapping.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Never assigned, so this returns null: the class has no identity field.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice5.class;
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
        // This descriptor also serves as the validator, applying the choice rule and the field
        // validators set in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
