package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioFiltersEnumerationsComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class WhatIfScenarioFiltersEnumerationsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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
	public WhatIfScenarioFiltersEnumerationsComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WhatIfScenarioFiltersEnumerationsComplexType";
        // Sequence compositor: child elements are read and written in the order their field
        // descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp;


        //-- _stringEnumerationList (isReference=false)
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType.class, "_stringEnumerationList", "stringEnumeration", org.exolab.castor.xml.NodeType.Element);
        // The handler reads the list through getStringEnumeration and appends each parsed element
        // through addStringEnumeration. The constructor reference supplies a fresh object for
        // every stringEnumeration element.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WhatIfScenarioFiltersEnumerationsComplexType, nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType>(
            WhatIfScenarioFiltersEnumerationsComplexType::getStringEnumeration,
            WhatIfScenarioFiltersEnumerationsComplexType::addStringEnumeration,
            WhatIfScenarioFiltersStringEnumerationComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, multivalued and minOccurs 1 together mean at least one stringEnumeration
        // element must be present. An instance with an empty list fails validation.
        temp.setRequired(true);
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _stringEnumerationList
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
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
        // Null here means no access mode is declared for this class.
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
        // No parent descriptor: the type extends no other mapped type.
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
        // identity is never assigned in this class, so this always returns null.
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
        return nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType.class;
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
        // nsPrefix is never assigned, so no prefix is supplied when marshalling.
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
        // The descriptor is its own TypeValidator.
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
