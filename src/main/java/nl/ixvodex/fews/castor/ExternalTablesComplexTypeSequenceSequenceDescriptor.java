package nl.ixvodex.fews.castor;

/**
 * Class ExternalTablesComplexTypeSequenceSequenceDescriptor.
 */
public class ExternalTablesComplexTypeSequenceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ExternalTablesComplexTypeSequenceSequenceDescriptor() {
        super();
        // The sequence compositor fixes the element order: parameterNodesTable must stay added
        // before parameterNodeParametersTable.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _parameterNodesTable
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterNodesTableComplexType.class, "_parameterNodesTable", "parameterNodesTable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies a new ParameterNodesTableComplexType when
        // unmarshalling needs one before calling the setter.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence::getParameterNodesTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence::setParameterNodesTable, nl.ixvodex.fews.castor.ParameterNodesTableComplexType::new);
        fieldDescriptor.setHandler(handler);
        // The element is recognised only in this namespace, which equals nsURI.
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // One occurrence at most; the value goes to a single field.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _parameterNodesTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Without a type validator, only the field-level checks run for this element.
        fieldDescriptor.setValidator(fieldValidator);
        //-- _parameterNodeParametersTable
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterNodeParametersTableComplexType.class, "_parameterNodeParametersTable", "parameterNodeParametersTable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence::getParameterNodeParametersTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence::setParameterNodeParametersTable, nl.ixvodex.fews.castor.ParameterNodeParametersTableComplexType::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _parameterNodeParametersTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // As above, only field-level checks apply to parameterNodeParametersTable.
        fieldDescriptor.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends
     * 
     * @return the extends classdescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no parent descriptor; the two fields registered in the constructor are all
        // there is.
        return null;
    }

    /**
     * Method getIdentity
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as the type validator for its own class.
        return this;
    }

    /**
     * Method getXMLName
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // xmlName stays unassigned, so this is null: the class has no element name of its own.
        return xmlName;
    }

}
