package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioFiltersStringEnumerationComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class WhatIfScenarioFiltersStringEnumerationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    @SuppressWarnings("unchecked")
	public WhatIfScenarioFiltersStringEnumerationComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WhatIfScenarioFiltersStringEnumerationComplexType";
        // Sequence: id comes first as an attribute, then the string elements in order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp;


        //-- _id (attribute)
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        // The id attribute is read and written through getId and setId.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
            WhatIfScenarioFiltersStringEnumerationComplexType::getId,
            WhatIfScenarioFiltersStringEnumerationComplexType::setId));

        // Required with minOccurs 1: a missing id attribute fails validation.
        temp.setRequired(true);
        addFieldDescriptor(temp);

        //-- validation code for: _id
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64 characters. An empty id fails, 64 characters pass, 65 fail.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is preserved, so surrounding spaces count toward the length: " a " has
            // length 3.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _stringList (isReference=false)
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stringList", "string", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        // No factory argument: each element maps straight to a String, and no object needs
        // constructing.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WhatIfScenarioFiltersStringEnumerationComplexType, java.lang.String>(
            WhatIfScenarioFiltersStringEnumerationComplexType::getString,
            WhatIfScenarioFiltersStringEnumerationComplexType::addString));
        // The string elements are namespace-qualified. The id attribute is given no namespace.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _stringList
        org.exolab.castor.xml.FieldValidator fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        // At least one string element is required. No maximum count and no length limit apply to
        // each string.
        fieldValidator2.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Preserved whitespace and no minimum length, so an empty string element is accepted.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator2.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator2);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * 
     * 
     * @return the access mode specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // Null: no access mode is declared.
        return null;
    }

    /**
     * Method getExtends
     * 
     * 
     * 
     * @return the extends property for this descriptor
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null: no parent descriptor.
        return null;
    }

    /**
     * Method getIdentity
     * 
     * 
     * 
     * @return the identity field, null is this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass
     * 
     * 
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * 
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so no prefix is supplied.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * 
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator
     * 
     * 
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor acts as its own TypeValidator.
        return this;
    }

    /**
     * Method getXMLName
     * 
     * 
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
