package nl.ixvodex.fews.castor;

/**
 * Maps TimeSeriesExportRun to the element named timeSeriesExportRun, which holds a list of export
 * elements.
 */
@SuppressWarnings({ "all" })
public class TimeSeriesExportRunDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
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
    private String _xmlName = "timeSeriesExportRun";
    
    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportRunDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor targetDesc = null;
        java.lang.String fieldName;
        org.exolab.castor.xml.FieldValidator trivalidator;
        org.exolab.castor.xml.XMLFieldHandler fieldhandler = null;
        org.exolab.castor.xml.NodeType nodeType;
        
        //-- _exportList
        fieldName = "_exportList";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        // Each export element becomes a TimeSeriesExportRunComplexType.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl exportListField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType.class, fieldName, "export", nodeType);
        // For each export element read, the factory creates an item and addExport is called with
        // it, in document order; getExport supplies the items when writing.
        exportListField.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesExportRun, nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType>(TimeSeriesExportRun::getExport, TimeSeriesExportRun::addExport,
                nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType::new));
        exportListField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        exportListField.setRequired(true);
        // Multivalued: export elements may repeat one after another.
        exportListField.setMultivalued(true);
        addFieldDescriptor(exportListField);
        
        //-- validation code for: _exportList
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        // At least one export is required, so an empty list fails validation; no maximum is set,
        // so the count is unbounded.
        trivalidator.setMinOccurs(1);
        exportListField.setValidator(trivalidator);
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
        return nl.ixvodex.fews.castor.TimeSeriesExportRun.class;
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
        // Returns timeSeriesExportRun, the element name used for this class.
        return _xmlName;
    }
    
}
