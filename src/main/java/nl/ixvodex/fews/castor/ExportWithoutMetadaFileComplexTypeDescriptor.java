/*
 * Tells Castor how ExportWithoutMetadaFileComplexType, a holder of four optional boolean flags,
 * maps to XML elements in its namespace. The constructor registers one descriptor per flag in
 * sequence order (externalHistorical, externalForecast, simulatedForecast, simulatedHistorical),
 * which matches the order the fields are declared in that class. Each handler gets the class's
 * get, has, set and delete methods, so the presence flag that every setter sets and every delete
 * clears travels with the value. The overridden getters supply the namespace, element name and
 * Java class that the class's marshal, unmarshal and validate methods depend on.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportWithoutMetadaFileComplexTypeDescriptor.
 * 
 */
public class ExportWithoutMetadaFileComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace set in the constructor; each of the four field descriptors below is given the same
     * URI.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Not assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportWithoutMetadaFileComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ExportWithoutMetadaFileComplexType";
        // The order of the four addFieldDescriptor calls below is the element order under this
        // sequence compositor.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor temp;
        // Shared by all four blocks. Each block assigns a new FieldValidator before attaching it,
        // so no validator is shared between flags.
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- Initialize fields

        //-- _externalHistorical
        {
            final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            final org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // A primitive boolean mapped from the Java field _externalHistorical to a child
            // element named externalHistorical.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_externalHistorical", "externalHistorical", org.exolab.castor.xml.NodeType.Element);
            // Worked case: after setExternalHistorical(true) and then deleteExternalHistorical,
            // the getter still returns true but the has-check returns false, so the value is
            // treated as unset.
            final org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportWithoutMetadaFileComplexType::getExternalHistorical, ExportWithoutMetadaFileComplexType::hasExternalHistorical, ExportWithoutMetadaFileComplexType::setExternalHistorical, ExportWithoutMetadaFileComplexType::deleteExternalHistorical);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _externalHistorical
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                // A boolean check only. With no required flag or minimum occurrence, the element
                // is optional.
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _externalForecast
        {
            final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            final org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_externalForecast", "externalForecast", org.exolab.castor.xml.NodeType.Element);
            // The references follow the same getter, has-check, setter, delete order as the block
            // above, and mixing them up would pair a value with the wrong presence flag.
            final org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportWithoutMetadaFileComplexType::getExternalForecast, ExportWithoutMetadaFileComplexType::hasExternalForecast, ExportWithoutMetadaFileComplexType::setExternalForecast, ExportWithoutMetadaFileComplexType::deleteExternalForecast);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _externalForecast
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _simulatedForecast
        {
            final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            final org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_simulatedForecast", "simulatedForecast", org.exolab.castor.xml.NodeType.Element);
            // Same optional boolean mapping for simulatedForecast, which comes third in the
            // sequence.
            final org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportWithoutMetadaFileComplexType::getSimulatedForecast, ExportWithoutMetadaFileComplexType::hasSimulatedForecast, ExportWithoutMetadaFileComplexType::setSimulatedForecast, ExportWithoutMetadaFileComplexType::deleteSimulatedForecast);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _simulatedForecast
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _simulatedHistorical
        {
            final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            final org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_simulatedHistorical", "simulatedHistorical", org.exolab.castor.xml.NodeType.Element);
            // The last flag in the sequence, using the class's four simulatedHistorical methods.
            final org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportWithoutMetadaFileComplexType::getSimulatedHistorical, ExportWithoutMetadaFileComplexType::hasSimulatedHistorical, ExportWithoutMetadaFileComplexType::setSimulatedHistorical, ExportWithoutMetadaFileComplexType::deleteSimulatedHistorical);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _simulatedHistorical
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }
    }


      //-----------/
     //- Methods -/
    //-----------/

     @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

     @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor is returned, so the four flags registered above are the whole
        // description.
        return null;
    }

     @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

     @Override
    public java.lang.Class getJavaClass(
    ) {
        // The class whose accessors the four handlers call.
        return ExportWithoutMetadaFileComplexType.class;
    }

     @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

     @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

     @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returns the descriptor itself, so validating an instance checks the four field
        // validators built in the constructor.
        return this;
    }

     @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
