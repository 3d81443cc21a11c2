package nl.ixvodex.fews.castor;

/**
 * Class ExternalTablesComplexTypeSequenceSequence3Descriptor.
 */
@SuppressWarnings("unused")
public class ExternalTablesComplexTypeSequenceSequence3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalTablesComplexTypeSequenceSequence3Descriptor() {
        super();
        // Child elements are treated as an ordered sequence, so filtersTable must stay registered
        // before filterTimeSeriesKeysTable to match the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _filtersTable
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FiltersTableComplexType.class, "_filtersTable", "filtersTable", org.exolab.castor.xml.NodeType.Element);
        // The third argument creates a new FiltersTableComplexType when unmarshalling needs an
        // instance to fill before it is passed to the setter.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3::getFiltersTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3::setFiltersTable, nl.ixvodex.fews.castor.FiltersTableComplexType::new);
        fieldDescriptor.setHandler(handler);
        // The element is matched only in this namespace, the same one held in nsURI.
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At most one filtersTable maps to a single object field, not to a list.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _filtersTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No type validator is attached, so only field-level checks apply to this element.
        fieldDescriptor.setValidator(fieldValidator);
        //-- _filterTimeSeriesKeysTable
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterTimeSeriesKeysTableComplexType.class, "_filterTimeSeriesKeysTable", "filterTimeSeriesKeysTable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3::getFilterTimeSeriesKeysTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3::setFilterTimeSeriesKeysTable, nl.ixvodex.fews.castor.FilterTimeSeriesKeysTableComplexType::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _filterTimeSeriesKeysTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same rule as for filtersTable: field-level checks only.
        fieldDescriptor.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends
     * 
     * @return the extends classdescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no base descriptor, so the fields added in the constructor are the complete
        // set.
        return null;
    }

    /**
     * Method getIdentity
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor validates its own class instead of a separate TypeValidator.
        return this;
    }

    /**
     * Method getXMLName
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // xmlName is never assigned here, so this returns null and the described class has no
        // element name of its own.
        return xmlName;
    }

}
