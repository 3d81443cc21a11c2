package nl.ixvodex.fews.castor;

/**
 * Castor descriptor that maps RuleBasedCoefficientPerFunctionComplexType to and from the XML type
 * of the same name in the fews namespace.
 */
public class RuleBasedCoefficientPerFunctionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "RuleBasedCoefficientPerFunctionComplexType";
    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleBasedCoefficientPerFunctionComplexTypeDescriptor() {
        super();
        // Choice compositor: soilMoisture, elevationLapse and sampleHistoric are alternatives, so
        // one instance carries one of them rather than all three. The required flag and minOccurs
        // of 1 set below apply to whichever alternative is present.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;


        //-- initialize element descriptors

        //-- _soilMoisture
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType.class, "_soilMoisture", "soilMoisture", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference passed as the third argument builds a new
        // SoilMoistureCoefficientsComplexType when unmarshalling meets the element.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType::getSoilMoisture, 
                nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType::setSoilMoisture,
                nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _elevationLapse
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType.class, "_elevationLapse", "elevationLapse", org.exolab.castor.xml.NodeType.Element);
        // This block has the same shape as soilMoisture, but the child object is an
        // ElevationLapseCoefficientsComplexType.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType::getElevationLapse, 
                nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType::setElevationLapse,
                nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _sampleHistoric
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.SampleHistoricCoefficientsComplexType.class, "_sampleHistoric", "sampleHistoric", org.exolab.castor.xml.NodeType.Element);
        // This block has the same shape again, and the child object is a
        // SampleHistoricCoefficientsComplexType.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType::getSampleHistoric, 
                nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType::setSampleHistoric,
                nl.ixvodex.fews.castor.SampleHistoricCoefficientsComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

    }//-- nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexTypeDescriptor()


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
        // Returning null sets no access mode for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the class descriptor of the class extended by this
     * class, null if there is none.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returning null means the type extends no other described class.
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
        return nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never set, so this returns null and no fixed prefix is declared for nsURI.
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
        // The descriptor acts as its own TypeValidator, so class-level validation runs on the
        // field descriptors registered in the constructor.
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
