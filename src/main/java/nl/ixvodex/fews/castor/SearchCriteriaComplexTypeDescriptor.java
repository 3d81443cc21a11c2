/*
 * Tells Castor how SearchCriteriaComplexType maps to XML: two single-valued child elements,
 * searchString and action, in the fews namespace, each reached through method references to the
 * bean's getters and setters. The constructor builds and registers both field descriptors, and the
 * overridden getters hand back the namespace, XML name and Java class fixed there. nsPrefix and
 * identity are never assigned in this class, so their getters return null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SearchCriteriaComplexTypeDescriptor.
 */
public class SearchCriteriaComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public SearchCriteriaComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // This is the name getXMLName reports for the described type.
        xmlName = "SearchCriteriaComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;

        //-- _searchString
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_searchString", "searchString", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SearchCriteriaComplexType::getSearchString, SearchCriteriaComplexType::setSearchString));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _action
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SearchActionEnum.class, "_action", "action", 
                org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the plain getter/setter pair so the action element's text is
        // converted to and from a SearchActionEnum constant.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SearchActionEnum.class,
                new org.exolab.castor.xml.XmlFieldGetterSetter(SearchCriteriaComplexType::getAction, SearchCriteriaComplexType::setAction)));
        // Marked immutable because an enum constant is replaced as a whole rather than filled in
        // field by field.
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SearchCriteriaComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null declares no specific access mode for this class.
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
        return nl.ixvodex.fews.castor.SearchCriteriaComplexType.class;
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
        // The descriptor serves as its own TypeValidator, so validation runs over the field
        // descriptors registered in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
