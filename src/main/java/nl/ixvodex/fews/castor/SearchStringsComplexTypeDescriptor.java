/*
 * Maps SearchStringsComplexType to XML as a repeated searchCriteria child element in the fews
 * namespace, each occurrence a SearchCriteriaComplexType laid out by
 * SearchCriteriaComplexTypeDescriptor. The constructor registers this single list field; the
 * overridden getters return the namespace, XML name and class set there. nsPrefix and identity are
 * never assigned in this class and come back null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SearchStringsComplexTypeDescriptor.
 */
public class SearchStringsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public SearchStringsComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SearchStringsComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;

        //-- _searchCriteriaList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SearchCriteriaComplexType.class, "_searchCriteriaList", "searchCriteria", 
                org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the criteria through getSearchCriteria when writing, and when
        // reading builds each entry with the SearchCriteriaComplexType constructor and appends it
        // through addSearchCriteria, so document order is kept.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SearchStringsComplexType, SearchCriteriaComplexType>(SearchStringsComplexType::getSearchCriteria, SearchStringsComplexType::addSearchCriteria,
                SearchCriteriaComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets every repeated searchCriteria element go through the list handler
        // instead of one value.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

    } //-- SearchStringsComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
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
        return nl.ixvodex.fews.castor.SearchStringsComplexType.class;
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
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
