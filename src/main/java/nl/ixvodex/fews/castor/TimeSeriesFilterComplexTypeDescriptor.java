package nl.ixvodex.fews.castor;

/**
 * Maps TimeSeriesFilterComplexType, using the type name itself as the XML name.
 */
@SuppressWarnings({ "all" })
public class TimeSeriesFilterComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * Field _nsPrefix.
     */
    private String _nsPrefix;
    
    /**
     * Field _nsURI.
     */
    private String _nsURI = "http://www.ixvodex.nl/fews";
    
    /**
     * Field _xmlName.
     */
    private String _xmlName = "TimeSeriesFilterComplexType";
    
    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesFilterComplexTypeDescriptor() {
        // Unlike the export descriptors, no compositor is set; the only field is the filter group.
        super();
        org.exolab.castor.xml.XMLFieldDescriptor targetDesc = null;
        java.lang.String fieldName;
        org.exolab.castor.xml.FieldValidator trivalidator;
        org.exolab.castor.xml.XMLFieldHandler fieldhandler = null;
        org.exolab.castor.xml.NodeType nodeType;
        
        //-- _timeSeriesFilterGroup
        fieldName = "_timeSeriesFilterGroup";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        // Placeholder name: the group is a container and has no element of its own, so this name
        // should never reach the XML.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl timeSeriesFilterGroupField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterGroup.class, fieldName, "-error-if-this-is-used-", nodeType);
        // The factory creates a TimeSeriesFilterGroup when one of its elements is read, and the
        // setter stores it.
        timeSeriesFilterGroupField.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesFilterComplexType::getTimeSeriesFilterGroup,
                TimeSeriesFilterComplexType::setTimeSeriesFilterGroup, nl.ixvodex.fews.castor.TimeSeriesFilterGroup::new));
        // Container: the group's fields appear directly inside the TimeSeriesFilterComplexType
        // element.
        timeSeriesFilterGroupField.setContainer(true);
        // The nested descriptor defines which elements the group contains.
        timeSeriesFilterGroupField.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesFilterGroupDescriptor());
        timeSeriesFilterGroupField.setRequired(true);
        timeSeriesFilterGroupField.setMultivalued(false);
        addFieldDescriptor(timeSeriesFilterGroupField);
        
        //-- validation code for: _timeSeriesFilterGroup
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired, a missing filter group fails validation.
        trivalidator.setMinOccurs(1);
        timeSeriesFilterGroupField.setValidator(trivalidator);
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
        return _identity;
    }
    
    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class;
    }
    
    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return _nsPrefix;
    }
    
    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }
    
    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }
    
    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }
    
}
