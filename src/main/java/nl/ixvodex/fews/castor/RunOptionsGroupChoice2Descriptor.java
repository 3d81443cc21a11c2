package nl.ixvodex.fews.castor;

/**
 * Class RunOptionsGroupChoice2Descriptor.
 */
public class RunOptionsGroupChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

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

    public RunOptionsGroupChoice2Descriptor() {
        super();
        // The choice compositor makes Castor validation treat timeZero and timeZeroShift as
        // alternatives of one group.
        setCompositorAsChoice();
        // temp and fieldValidator are reused for each field. Each field descriptor must receive
        // its validator before temp is pointed at the next one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // -- initialize element descriptors

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DateTimeComplexType.class, "_timeZero", "timeZero", org.exolab.castor.xml.NodeType.Element);
        // The third argument supplies a fresh DateTimeComplexType for the handler to fill when the
        // element is read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunOptionsGroupChoice2::getTimeZero, RunOptionsGroupChoice2::setTimeZero, DateTimeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        
        addFieldDescriptor(temp);
        
        // No occurrence limits or type validator are set, so Castor defaults apply to this field.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_timeZeroShift", "timeZeroShift", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunOptionsGroupChoice2::getTimeZeroShift, RunOptionsGroupChoice2::setTimeZeroShift, TimeSpanComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        
        addFieldDescriptor(temp);
        
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends class for this XMLClassDescriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null means there is no base class descriptor to inherit fields from.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     *         identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class for this XMLClassDescriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RunOptionsGroupChoice2.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     *         unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     *         XMLClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the type validator for the class.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // xmlName is never assigned, so this always returns null.
        return xmlName;
    }

}
