/*
 * Describes to Castor how PiServiceConfigComplexType maps to XML: the namespace, the element name,
 * and a descriptor for each of its five properties. The constructor builds one descriptor per
 * property, in order, and gives each a handler that reads and writes the object's values through
 * its getters, setters or adders. The single general element comes first, then four repeatable
 * lists that may each be empty. The methods below return the fixed metadata that marshalling,
 * unmarshalling and validation read from this descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PiServiceConfigComplexTypeDescriptor.
 */
public class PiServiceConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public PiServiceConfigComplexTypeDescriptor(
    ) {
        super();
        // getNameSpaceURI returns this value, and every field descriptor below repeats the same
        // URI, so the children share the parent's namespace.
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PiServiceConfigComplexType";
        // Under a sequence compositor, child elements are expected in the order their descriptors
        // are added: general, timeSeries, moduleDataSet, moduleParameterSet, moduleState.
        // Reordering the blocks below changes the expected document order.
        setCompositorAsSequence();

        // These three locals are reused by every field block; each block assigns fresh objects
        // before registering them.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor
                .GeneralConfigComplexType.class,
                "_general", "general",
                org.exolab.castor.xml.NodeType.Element);
        // The handler reaches the field only through getGeneral and setGeneral, and takes the
        // GeneralConfigComplexType constructor as the way to create a new value.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PiServiceConfigComplexType::getGeneral,
                PiServiceConfigComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralConfigComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so a general element supplies one value, stored through setGeneral.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _general
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence limits are set here, so the validator keeps its default bounds for
        // general.
        desc.setValidator(fieldValidator);
        //-- _timeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor
                .TimeSeriesConfigComplexType.class,
                "_timeSeriesList", "timeSeries",
                org.exolab.castor.xml.NodeType.Element);
        // getTimeSeries and addTimeSeries are both overloaded; the overload each reference binds
        // to is chosen by the handler's parameter types, presumably the whole-array getter and the
        // single-item append.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PiServiceConfigComplexType, nl.ixvodex.fews.castor.TimeSeriesConfigComplexType>(PiServiceConfigComplexType::getTimeSeries,
                PiServiceConfigComplexType::addTimeSeries, nl.ixvodex.fews.castor.TimeSeriesConfigComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each timeSeries element read adds one more entry to the list rather than
        // replacing earlier ones.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _timeSeriesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero lets a document with no timeSeries elements pass validation, leaving
        // the list empty.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _moduleDataSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor
                .ModuleDataConfigComplexType.class,
                "_moduleDataSetList", "moduleDataSet",
                org.exolab.castor.xml.NodeType.Element);
        // moduleDataSet, moduleParameterSet and moduleState all hold ModuleDataConfigComplexType
        // items; only the XML element name and the bound methods decide which list an item lands
        // in.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PiServiceConfigComplexType, nl.ixvodex.fews.castor.ModuleDataConfigComplexType>(PiServiceConfigComplexType::getModuleDataSet,
                PiServiceConfigComplexType::addModuleDataSet, nl.ixvodex.fews.castor.ModuleDataConfigComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _moduleDataSetList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _moduleParameterSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor
                .ModuleDataConfigComplexType.class,
                "_moduleParameterSetList", "moduleParameterSet",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PiServiceConfigComplexType, nl.ixvodex.fews.castor.ModuleDataConfigComplexType>(PiServiceConfigComplexType::getModuleParameterSet,
                PiServiceConfigComplexType::addModuleParameterSet,
                nl.ixvodex.fews.castor.ModuleDataConfigComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _moduleParameterSetList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _moduleStateList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor
                .ModuleDataConfigComplexType.class,
                "_moduleStateList", "moduleState",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PiServiceConfigComplexType, nl.ixvodex.fews.castor.ModuleDataConfigComplexType>(PiServiceConfigComplexType::getModuleState,
                PiServiceConfigComplexType::addModuleState, nl.ixvodex.fews.castor.ModuleDataConfigComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _moduleStateList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so this descriptor specifies no access mode.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null: the described class extends no other described type, so every field comes
        // from the descriptors added above.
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
        // identity is never assigned in this class, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.PiServiceConfigComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and no fixed namespace prefix is
        // supplied.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returns the descriptor itself as the type validator, so validation checks the field
        // validators registered in the constructor, such as the zero minimums on the four lists.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
