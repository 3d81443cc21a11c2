/*
 * Tells the Castor XML framework how a SystemTimeTriggerCompleType maps to XML: an element named
 * SystemTimeTriggerCompleType in the fews namespace, whose content is a sequence of two repeatable
 * child elements, externalForecastTimeSeries and then simulatedForecastTimeSeries, both of type
 * TimeSeriesSetComplexType. The constructor builds one field descriptor per child and registers
 * each in that order. Each descriptor has a handler: on reading, Castor gets a new empty child
 * from newInstance, fills it, and passes it to setValue, which appends it to the bean's list. On
 * writing, getValue returns the whole list as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SystemTimeTriggerCompleTypeDescriptor.
 * 
 */
@SuppressWarnings("rawtypes")
public class SystemTimeTriggerCompleTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Never assigned in the shown code, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemTimeTriggerCompleTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SystemTimeTriggerCompleType";
        
          //-- set grouping compositor
          setCompositorAsSequence();
        // These three locals are reused for the second child, and each is reassigned before it is
        // used again.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _externalForecastTimeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_externalForecastTimeSeriesList", "externalForecastTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Links Castor to the bean for externalForecastTimeSeries. getValue goes through the array
        // getter, so Castor gets a snapshot and not the live list.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                SystemTimeTriggerCompleType target = (SystemTimeTriggerCompleType) object;
                return target.getExternalForecastTimeSeries();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    SystemTimeTriggerCompleType target = (SystemTimeTriggerCompleType) object;
                    // Castor calls this once per parsed element, and add appends to the end, so
                    // document order is kept; three such elements end up at indices 0, 1 and 2.
                    target.addExternalForecastTimeSeries( (TimeSeriesSetComplexType) value);
                }
                catch (Exception ex) {
                    // Any failure, for example a ClassCastException when value is not a
                    // TimeSeriesSetComplexType, is rethrown as IllegalStateException carrying only
                    // the original exception's text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // The parent argument is ignored; each occurrence gets a fresh empty child that
                // the unmarshaller fills before setValue receives it.
                return new TimeSeriesSetComplexType();
            }
        };
        desc.setHandler(handler);
        // The child elements must be in the same namespace as the parent, or they will not match
        // this descriptor.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued makes Castor call setValue for each occurrence and write each array entry as
        // a separate element.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _externalForecastTimeSeriesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A minimum of zero lets the element be missing entirely; no maximum is set here.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _simulatedForecastTimeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_simulatedForecastTimeSeriesList", "simulatedForecastTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Same wiring as for externalForecastTimeSeries, but bound to the simulated list.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                SystemTimeTriggerCompleType target = (SystemTimeTriggerCompleType) object;
                return target.getSimulatedForecastTimeSeries();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    SystemTimeTriggerCompleType target = (SystemTimeTriggerCompleType) object;
                    // Appends, so simulated entries also keep document order.
                    target.addSimulatedForecastTimeSeries( (TimeSeriesSetComplexType) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                return new TimeSeriesSetComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _simulatedForecastTimeSeriesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        // Once this validator is attached, both children are optional, so a trigger with no time
        // series at all still passes validate.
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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended XML class descriptor.
     */
    @Override
public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor, so the two field descriptors above are the complete content model.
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
@SuppressWarnings("unchecked")
public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SystemTimeTriggerCompleType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and no prefix is given for marshaling.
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
        // The descriptor serves as its own type validator, so validation runs the field validators
        // registered in the constructor.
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
