package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioDefinitionsComplexTypeDescriptor.
 */
public class WhatIfScenarioDefinitionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public WhatIfScenarioDefinitionsComplexTypeDescriptor() {
        super();
        // Child elements and this element share this namespace; the list descriptor below sets the
        // same URI explicitly.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WhatIfScenarioDefinitionsComplexType";
        // The sequence compositor set below makes child elements follow the order in which their
        // descriptors are added.
        org.exolab.castor.xml.XMLFieldDescriptor  temp;
        org.exolab.castor.xml.FieldValidator      fieldValidator;
        //-- for compositor:
        setCompositorAsSequence();
        //-- initialize attribute descriptors

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioDefinitionsComplexType::getVersion,
                WhatIfScenarioDefinitionsComplexType::setVersion));
        desc.setRequired(true);
        addFieldDescriptor(desc);

        
        //-- validation code for: _version
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            // Fixed to "1.1", the value the data class constructor sets. Any other value fails
            // validation.
            typeValidator.setFixed("1.1");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _whatifScenarioList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType.class, "_whatifScenarioList", "whatifScenario", org.exolab.castor.xml.NodeType.Element);
        // The handler reads entries through the array getter and adds them one at a time through
        // the single-argument addWhatifScenario. The no-argument constructor creates each entry.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WhatIfScenarioDefinitionsComplexType, nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType>(WhatIfScenarioDefinitionsComplexType::getWhatifScenario,
                WhatIfScenarioDefinitionsComplexType::addWhatifScenario, nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType::new));
        // whatifScenario children are matched in the same namespace as their parent.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued with minOccurs 1: one or more whatifScenario elements are required, and zero
        // fails validation.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _whatifScenarioList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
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
        // null: no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends this class.
     */
    @Override
        public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // null: this type extends no other described type.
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
        return nl.ixvodex.fews.castor.WhatIfScenarioDefinitionsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
        public java.lang.String getNameSpacePrefix(
    ) {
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
        // The descriptor acts as its own validator, applying the field validators registered in
        // the constructor.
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
