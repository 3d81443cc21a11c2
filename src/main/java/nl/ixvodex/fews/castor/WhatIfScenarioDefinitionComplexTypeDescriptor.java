/*
 * Describes to Castor how a WhatIfScenarioDefinitionComplexType maps to XML: three required string
 * attributes (version, id and name) plus one required nested scenario group. The constructor
 * builds each field descriptor and its validator once, and the overridden getters then hand this
 * fixed metadata to the marshaller and unmarshaller. Each attribute descriptor pairs a handler,
 * built from the bean's getter and setter, with a validator that limits the value to 1 to 64
 * characters and preserves whitespace. getValidator returns the descriptor itself, so class-level
 * checks go through the same object.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioDefinitionComplexTypeDescriptor.
 */
public class WhatIfScenarioDefinitionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace for this type's XML name, set in the constructor; nsPrefix is never assigned, so
     * getNameSpacePrefix returns null.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    
      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioDefinitionComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WhatIfScenarioDefinitionComplexType";
        
        org.exolab.castor.xml.XMLFieldDescriptor  temp;
        org.exolab.castor.xml.FieldValidator      fieldValidator;
        //-- initialize attribute descriptors

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // The value is a String that can only be replaced whole, so it is marked immutable and
        // written through the setter.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioDefinitionComplexType::getVersion,
                WhatIfScenarioDefinitionComplexType::setVersion));
        // Required together with minOccurs 1 below, so a document without a version attribute
        // fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        
        //-- validation code for: _version
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            // Length is checked in characters: an empty string fails the minimum of 1, and a
            // 65-character value fails the maximum of 64.
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            // The value is pinned, so any version other than "1.1", for example "1.0", is rejected
            // during validation.
            typeValidator.setFixed("1.1");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // Reusing desc is harmless here because addFieldDescriptor has already registered the
        // previous descriptor.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioDefinitionComplexType::getId,
                WhatIfScenarioDefinitionComplexType::setId));
        desc.setRequired(true);
        addFieldDescriptor(desc);

        
        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioDefinitionComplexType::getName,
                WhatIfScenarioDefinitionComplexType::setName));
        desc.setRequired(true);
        addFieldDescriptor(desc);

        
        //-- validation code for: _name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _whatIfScenarioGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WhatIfScenarioGroup.class, "_whatIfScenarioGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The extra WhatIfScenarioGroup::new factory lets unmarshalling create the group object
        // when the bean does not yet hold one.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioDefinitionComplexType::getWhatIfScenarioGroup,
                WhatIfScenarioDefinitionComplexType::setWhatIfScenarioGroup, nl.ixvodex.fews.castor.WhatIfScenarioGroup::new));
        desc.setContainer(true);
        // Nested content is mapped by the group's own descriptor, not by this class.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.WhatIfScenarioGroupDescriptor());
        desc.setRequired(true);
        // Only one group per definition, unlike the list field in the definitions type.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _whatIfScenarioGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired, a definition that has no group content is reported as
        // invalid.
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
        // Null means no specific access mode is declared for this class.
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
        // Null because this descriptor has no parent class descriptor to inherit fields from.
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
        return nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType.class;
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
        // The descriptor serves as its own type validator, so validating an instance checks the
        // field validators registered in the constructor.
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
