/*
 * Describes to Castor how VerificationAnalysisDataTabComplexType maps to XML in its namespace. The
 * constructor registers one field descriptor per bean field: a required name attribute, then
 * elements for the filter id, three optional lists, a required list of column choices, a required
 * time series set, an optional connected series and an optional list of plot series. Each
 * descriptor carries a handler built from the bean's accessor method references, and a
 * FieldValidator that the bean's validate() and isValid() rely on through Castor's Validator. The
 * getters at the end report the fixed class, namespace and XML name the constructor stored.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class VerificationAnalysisDataTabComplexTypeDescriptor.
 */
public class VerificationAnalysisDataTabComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI, so marshaled elements and
     * unmarshaled input use this namespace.
     */
    private java.lang.String nsURI;

    /**
     * Local name of the described type, returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public VerificationAnalysisDataTabComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "VerificationAnalysisDataTabComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // Reused for each field in turn; each is configured fully and passed to addFieldDescriptor
        // before the variable is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;
        //-- initialize attribute descriptors
        
        //-- initialize attribute: name (java.lang.String)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // The String value is replaced as a whole through the setter rather than changed in place.
        desc.setImmutable(true);
        // Reads and writes the value through the bean's getName and setName.
        desc.setHandler(new XmlFieldGetterSetter(VerificationAnalysisDataTabComplexType::getName, VerificationAnalysisDataTabComplexType::setName));
        // Marking the attribute required makes validation fail while _name is null.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: name (java.lang.String)
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with the string rule below, name needs one occurrence of at least one
        // character; a value such as "a" passes.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            // Keeps spaces as given instead of collapsing them before the length check.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        // Attached to the descriptor so Castor's Validator runs it for this field when the bean is
        // validated.
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors
        
        //-- _filterAttributeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_filterAttributeId", "filterAttributeId", org.exolab.castor.xml.NodeType.Element);
        // Like name, the filter id is a whole String set through its setter.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(VerificationAnalysisDataTabComplexType::getFilterAttributeId, VerificationAnalysisDataTabComplexType::setFilterAttributeId));
        // Elements, unlike the name attribute, are given the namespace explicitly so they are
        // matched in it.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one filterAttributeId element at most, stored in one field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _filterAttributeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64; for example a 64-character id passes and a 65-character id
            // fails validation.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _selectionFilterList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SelectionFilterComplexType.class, "_selectionFilterList", "selectionFilter", org.exolab.castor.xml.NodeType.Element);
        // The list handler is built from the getSelectionFilter and addSelectionFilter accessors
        // plus the element constructor, so unmarshaling creates each SelectionFilterComplexType
        // and appends it in document order.
        desc.setHandler(new XmlListFieldHandler<VerificationAnalysisDataTabComplexType, SelectionFilterComplexType>(VerificationAnalysisDataTabComplexType::getSelectionFilter, VerificationAnalysisDataTabComplexType::addSelectionFilter, SelectionFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets any number of selectionFilter elements fill the one list.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _selectionFilterList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero makes the whole list optional; an empty list still validates.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        
        //-- _locationValuePropertyCountColumnList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValuePropertyCountColumnComplexType.class, "_locationValuePropertyCountColumnList", "locationValuePropertyCountColumn", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the selection filters, using the count-column accessors and element
        // constructor.
        desc.setHandler(new XmlListFieldHandler<VerificationAnalysisDataTabComplexType, ValuePropertyCountColumnComplexType>(VerificationAnalysisDataTabComplexType::getLocationValuePropertyCountColumn, VerificationAnalysisDataTabComplexType::addLocationValuePropertyCountColumn, ValuePropertyCountColumnComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _locationValuePropertyCountColumnList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Optional: zero count columns is valid.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        
        //-- _locationValuePropertyMaxColumnList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValuePropertyMaxColumnComplexType.class, "_locationValuePropertyMaxColumnList", "locationValuePropertyMaxColumn", org.exolab.castor.xml.NodeType.Element);
        // Same pattern again for the max columns.
        desc.setHandler(new XmlListFieldHandler<VerificationAnalysisDataTabComplexType, ValuePropertyMaxColumnComplexType>(VerificationAnalysisDataTabComplexType::getLocationValuePropertyMaxColumn, VerificationAnalysisDataTabComplexType::addLocationValuePropertyMaxColumn, ValuePropertyMaxColumnComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _locationValuePropertyMaxColumnList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Optional: zero max columns is valid.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        
        //-- _VADColumnChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(VADColumnChoice.class, "_VADColumnChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The XML name given here is not used as an element name; the list is read and written
        // through the choice accessors and VADColumnChoice constructor.
        desc.setHandler(new XmlListFieldHandler<VerificationAnalysisDataTabComplexType, VADColumnChoice>(VerificationAnalysisDataTabComplexType::getVADColumnChoice, VerificationAnalysisDataTabComplexType::addVADColumnChoice, VADColumnChoice::new));
        // As a container, the choice has no wrapping element of its own; its contents appear
        // directly inside this type.
        desc.setContainer(true);
        // Gives Castor the descriptor that describes the contents of each VADColumnChoice.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.VADColumnChoiceDescriptor());
        // Required, and with the minimum of one below, validation fails while _VADColumnChoiceList
        // is empty.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _VADColumnChoiceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        
        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // This handler also takes a TimeSeriesSetComplexType constructor, so unmarshaling can
        // create the single nested object before filling it.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(VerificationAnalysisDataTabComplexType::getTimeSeriesSet, VerificationAnalysisDataTabComplexType::setTimeSeriesSet, TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required: validation fails while _timeSeriesSet is null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _timeSeriesSet
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Exactly one timeSeriesSet element is expected, matching the single-valued field.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        
        //-- _connectedTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ConnectedTimeSeriesComplexType.class, "_connectedTimeSeries", "connectedTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Same single-object handler pattern as timeSeriesSet, for the connected series.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(VerificationAnalysisDataTabComplexType::getConnectedTimeSeries, VerificationAnalysisDataTabComplexType::setConnectedTimeSeries, ConnectedTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not marked required, so _connectedTimeSeries may stay null and the element be absent.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _connectedTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minimum or type rule is added, so this field validator only keeps the element
        // optional.
        desc.setValidator(fieldValidator);
        
        //-- _plotTimeSeriesSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_plotTimeSeriesSetList", "plotTimeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // Plot series share TimeSeriesSetComplexType with timeSeriesSet but go to their own list
        // through the plot accessors.
        desc.setHandler(new XmlListFieldHandler<VerificationAnalysisDataTabComplexType, TimeSeriesSetComplexType>(VerificationAnalysisDataTabComplexType::getPlotTimeSeriesSet, VerificationAnalysisDataTabComplexType::addPlotTimeSeriesSet, TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _plotTimeSeriesSetList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Optional: zero plot series is valid.
        fieldValidator.setMinOccurs(0);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null: the described type extends no other described class, so only the fields
        // registered above apply.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Always null here, since the constructor never sets identity.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the bean class it describes, whose instances the handlers above
        // read and write.
        return nl.ixvodex.fews.castor.VerificationAnalysisDataTabComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // Never assigned in this class, so no prefix is supplied here for marshaled output.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        // Returns the namespace set in the constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator, so validation uses the field validators
        // attached to the descriptors above.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // Returns the name set in the constructor.
        return xmlName;
    }

}
