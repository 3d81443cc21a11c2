package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlListFieldHandler;

public class ValidationRuleSetComplexTypeChoice6Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    
    
    //----------------/
    //- Constructors -/
    //----------------/
    
    public ValidationRuleSetComplexTypeChoice6Descriptor() {
        super();
        // Declares the compositor as a choice rather than a sequence.
        setCompositorAsChoice();
        java.lang.Class peerClass = null;
        
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator typeValidator = null;
        
        //-- _timeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_timeSeriesList", "timeSeries", org.exolab.castor.xml.NodeType.Element);
        // The handler depends on getTimeSeries, addTimeSeries and the TimeSeriesFilterComplexType
        // constructor. The element type here is the filter type, not TimeSeriesSetComplexType.
        handler = new XmlListFieldHandler<ValidationRuleSetComplexTypeChoice6, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType>(ValidationRuleSetComplexTypeChoice6::getTimeSeries,
                ValidationRuleSetComplexTypeChoice6::addTimeSeries, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the Choice5 descriptor, this field is also flagged required, on top of the
        // minOccurs 1 validator below.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _timeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // Bound to getTimeSeriesSet, addTimeSeriesSet and the TimeSeriesSetComplexType
        // constructor. Changing those members in ValidationRuleSetComplexTypeChoice6 breaks this
        // mapping.
        handler = new XmlListFieldHandler<ValidationRuleSetComplexTypeChoice6, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(ValidationRuleSetComplexTypeChoice6::getTimeSeriesSet,
                ValidationRuleSetComplexTypeChoice6::addTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // timeSeriesSet is flagged required as well, so both choice fields carry the same required
        // flag and lower bound.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _timeSeriesSet
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }
    
    
    //-----------/
    //- Methods -/
    //-----------/
    
    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // No access mode is declared for this type.
        return null;
    }
    
    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null means no base class descriptor is declared.
        return null;
    }
    
    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned, so this returns null and the type has no identity field.
        return identity;
    }
    
    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice6.class;
    }
    
    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix stays null because nothing in this class sets it. Only the namespace URI
        // qualifies the elements.
        return nsPrefix;
    }
    
    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }
    
    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // Returning itself makes this descriptor the TypeValidator that applies the
        // FieldValidators set up in the constructor.
        return this;
    }
    
    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()
    {
        // xmlName is never assigned here, so the group has no element name of its own.
        return xmlName;
    }
    
}
