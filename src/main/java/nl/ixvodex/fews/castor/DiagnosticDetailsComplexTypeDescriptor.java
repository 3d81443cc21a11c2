/*
 * Describes to Castor how a DiagnosticDetailsComplexType object maps to and from an ordered
 * sequence of child elements in the fews namespace. The constructor registers one field descriptor
 * per child element. Each descriptor pairs a handler, which reaches the bean through its
 * accessors, with a FieldValidator that holds the occurrence and value rules. While marshalling,
 * unmarshalling and validating, Castor asks the getters below for the class, XML name, namespace
 * and validator, then walks the registered descriptors. diagnosticModule, interval and
 * piDiagnosticsScan are required, and timeSeriesChecks is optional.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DiagnosticDetailsComplexTypeDescriptor.
 */
@SuppressWarnings({"rawtypes"})
public class DiagnosticDetailsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    // Each child element below repeats this namespace through its own setNameSpaceURI call, so
    // changing it here alone would leave the children in the old namespace.
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "DiagnosticDetailsComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public DiagnosticDetailsComplexTypeDescriptor() {
        super();
        // The children form a sequence, so the order of the addFieldDescriptor calls below is the
        // element order Castor expects: diagnosticModule first, timeSeriesChecks last.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
        java.lang.Class eventProducer = null;
        java.lang.Class finalType = null;

        //-- _diagnosticModule
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExecuteActivityComplexType.class, "_diagnosticModule", "diagnosticModule", org.exolab.castor.xml.NodeType.Element);
        // While unmarshalling, the handler creates an empty ExecuteActivityComplexType, lets
        // Castor fill it from the element, and then stores it with setDiagnosticModule.
        // Marshalling reads the value back through getDiagnosticModule.
        org.exolab.castor.mapping.FieldHandler handler4 = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::getDiagnosticModule,
                nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::setDiagnosticModule, ExecuteActivityComplexType::new));
        xmlFieldDescriptorImpl4.setHandler(handler4);
        xmlFieldDescriptorImpl4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl4.setRequired(true);
        xmlFieldDescriptorImpl4.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl4);

        //-- validation code for: xmlFieldDescriptorImpl4
        org.exolab.castor.xml.FieldValidator fieldValidator5 = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 makes validation fail when diagnosticModule is absent, and
        // setMultivalued(false) keeps it a single element.
        fieldValidator5.setMinOccurs(1);
        xmlFieldDescriptorImpl4.setValidator(fieldValidator5);


        //-- _interval
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl6 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_interval", "interval", org.exolab.castor.xml.NodeType.Element);
        // interval is a primitive int and cannot be null, so hasInterval is passed along with the
        // getter and setter to report whether a value has actually been set.
        org.exolab.castor.mapping.FieldHandler handler6 = (new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::getInterval,
                nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::hasInterval, nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::setInterval));
        xmlFieldDescriptorImpl6.setHandler(handler6);
        xmlFieldDescriptorImpl6.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl6.setRequired(true);
        xmlFieldDescriptorImpl6.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl6);

        //-- validation code for: xmlFieldDescriptorImpl6
        org.exolab.castor.xml.FieldValidator fieldValidator7 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator7.setMinOccurs(1);
        { //-- local scope
          // No minimum or maximum is set on the IntValidator, so it only checks that the text is
          // an int.
          org.exolab.castor.xml.validators.IntValidator typeValidator = new org.exolab.castor.xml.validators.IntValidator();
          fieldValidator7.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl6.setValidator(fieldValidator7);


        //-- _piDiagnosticsScan
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl8 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PiDiagnosticsScanComplexType.class, "_piDiagnosticsScan", "piDiagnosticsScan", org.exolab.castor.xml.NodeType.Element);
        // This uses the same create, fill and set pattern as diagnosticModule, with
        // PiDiagnosticsScanComplexType's constructor and the piDiagnosticsScan accessors.
        org.exolab.castor.mapping.FieldHandler handler8 = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::getPiDiagnosticsScan,
                nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::setPiDiagnosticsScan, PiDiagnosticsScanComplexType::new));
        xmlFieldDescriptorImpl8.setHandler(handler8);
        xmlFieldDescriptorImpl8.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl8.setRequired(true);
        xmlFieldDescriptorImpl8.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl8);

        //-- validation code for: xmlFieldDescriptorImpl8
        org.exolab.castor.xml.FieldValidator fieldValidator9 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator9.setMinOccurs(1);
        xmlFieldDescriptorImpl8.setValidator(fieldValidator9);


        //-- _timeSeriesChecks
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl10 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesChecksComplexType.class, "_timeSeriesChecks", "timeSeriesChecks", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.mapping.FieldHandler handler10 = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::getTimeSeriesChecks,
                nl.ixvodex.fews.castor.DiagnosticDetailsComplexType::setTimeSeriesChecks, TimeSeriesChecksComplexType::new));
        xmlFieldDescriptorImpl10.setHandler(handler10);
        xmlFieldDescriptorImpl10.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the three children above, there is no setRequired call here, so timeSeriesChecks
        // may be left out.
        xmlFieldDescriptorImpl10.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl10);

        //-- validation code for: xmlFieldDescriptorImpl10
        org.exolab.castor.xml.FieldValidator fieldValidator11 = new org.exolab.castor.xml.FieldValidator();
        // No minOccurs is set on this default validator, so a document without timeSeriesChecks
        // still passes.
        xmlFieldDescriptorImpl10.setValidator(fieldValidator11);
    }



      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returning null means there is no parent descriptor, so every field of this type comes
        // from the descriptors added in the constructor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.DiagnosticDetailsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and no particular prefix is requested
        // for the namespace.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the validator: it checks each registered field against the
        // FieldValidator attached in the constructor, so the occurrence and integer rules set
        // there apply to every validated instance.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
