/*
 * Tells Castor how TimeSeriesModifierBaseComplexType maps to XML. The constructor builds one field
 * descriptor per property, links it to the type's accessor method references and registers it with
 * addFieldDescriptor. Two string properties are mapped as attributes and four as elements, all in
 * the same namespace URI, and only the ensemble list gets a field validator. The overridden
 * getters then report the class, XML name and namespace fixed in the constructor, and the
 * descriptor serves as its own type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesModifierBaseComplexTypeDescriptor.
 */
public class TimeSeriesModifierBaseComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned once in the constructor. Each field descriptor gets its own copy of the same URI
     * literal, so changing the namespace means changing every one of them.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesModifierBaseComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeSeriesModifierBaseComplexType";
        // One variable is reused for every field. Each block must finish configuring its
        // descriptor before temp is reassigned, or later setter calls would land on the wrong
        // field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // id and name have no has method, so their only unset state is a null string.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesModifierBaseComplexType::getId, TimeSeriesModifierBaseComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesModifierBaseComplexType::getName, TimeSeriesModifierBaseComplexType::setName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _applyToDeterministicRun
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_applyToDeterministicRun", "applyToDeterministicRun", 
                org.exolab.castor.xml.NodeType.Element);
        // Also given has and delete references, so presence comes from the _has_ flag and not from
        // the boolean. An element whose value is false still counts as set, because the setter
        // raises the flag for any value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesModifierBaseComplexType::getApplyToDeterministicRun,
                TimeSeriesModifierBaseComplexType::hasApplyToDeterministicRun,
                TimeSeriesModifierBaseComplexType::setApplyToDeterministicRun,
                TimeSeriesModifierBaseComplexType::deleteApplyToDeterministicRun));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _applyToEnsembleList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_applyToEnsembleList", "applyToEnsemble", 
                org.exolab.castor.xml.NodeType.Element);
        // Values are read out through the array-returning getter, and each parsed item is appended
        // by addApplyToEnsemble. No factory is passed, unlike expiryTime, and the items are plain
        // strings.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesModifierBaseComplexType, java.lang.String>(TimeSeriesModifierBaseComplexType::getApplyToEnsemble, TimeSeriesModifierBaseComplexType::addApplyToEnsemble));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _applyToEnsembleList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Set after addFieldDescriptor but before temp moves on, so it still reaches the ensemble
        // descriptor. A minimum of zero allows no applyToEnsemble elements, and no maximum is set.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _expiryTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_expiryTime", "expiryTime", 
                org.exolab.castor.xml.NodeType.Element);
        // Also takes the TimeSpanComplexType constructor reference, the only factory in this
        // descriptor, because the value is a nested complex object and not a string or boolean.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesModifierBaseComplexType::getExpiryTime, TimeSeriesModifierBaseComplexType::setExpiryTime,
                nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _useLocationLongName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_useLocationLongName", "useLocationLongName", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesModifierBaseComplexType::getUseLocationLongName,
                TimeSeriesModifierBaseComplexType::hasUseLocationLongName,
                TimeSeriesModifierBaseComplexType::setUseLocationLongName,
                TimeSeriesModifierBaseComplexType::deleteUseLocationLongName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- TimeSeriesModifierBaseComplexTypeDescriptor()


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
        // No access mode is given for this class.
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
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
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
        // Returns this descriptor as the type validator.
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
