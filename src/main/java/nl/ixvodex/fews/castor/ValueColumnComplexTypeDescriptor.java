/*
 * Describes to Castor how ValueColumnComplexType maps to XML in the namespace held in nsURI. The
 * constructor registers one field descriptor for each of the bean's twelve value fields: name,
 * time and unit as XML attributes, and the other nine as child elements. The String fields pass
 * only a getter and a setter. The int and boolean fields also pass their has and delete methods,
 * because a primitive cannot be null and the bean's _has_ flags record whether a value was set.
 * The overridden methods report the bean class, XML name, namespace and validator back to Castor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValueColumnComplexTypeDescriptor.
 */
public class ValueColumnComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace URI returned by getNameSpaceURI; the constructor sets it to the same URI that each
     * field descriptor is given.
     */
    private java.lang.String nsURI;

    /**
     * XML name of the described type, returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * No code in this class assigns this field, so getIdentity returns null, which means the type
     * has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValueColumnComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ValueColumnComplexType";
        // One temp variable is reused for every field. After addFieldDescriptor has taken a
        // descriptor, pointing temp at a new one does not change the stored one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The Java field name keeps the bean's leading underscore and the XML name drops it, so
        // the bean's _name appears as the name attribute.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValueColumnComplexType::getName, ValueColumnComplexType::setName));
        // Each field is placed in the same namespace as the type itself.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, because the bean holds one String here and not a list.
        temp.setMultivalued(false);
        // The three attribute descriptors are registered first and the element descriptors follow,
        // in the order of the calls in this constructor.
        addFieldDescriptor(temp);

        //-- _time
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_time", "time", 
                org.exolab.castor.xml.NodeType.Attribute);
        // Like name, time is an attribute String, so it needs only a getter and a setter.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValueColumnComplexType::getTime, ValueColumnComplexType::setTime));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _unit
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValueColumnComplexType::getUnit, ValueColumnComplexType::setUnit));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _dayOfMonth
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_dayOfMonth", "dayOfMonth", 
                org.exolab.castor.xml.NodeType.Element);
        // For a primitive int the handler gets four methods: get, has, set and delete.
        // setDayOfMonth also sets _has_dayOfMonth and deleteDayOfMonth clears it, so an unset
        // dayOfMonth can be told apart from a stored 0.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ValueColumnComplexType::getDayOfMonth,
                ValueColumnComplexType::hasDayOfMonth,
                ValueColumnComplexType::setDayOfMonth,
                ValueColumnComplexType::deleteDayOfMonth));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _ensembleMemberIndex
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_ensembleMemberIndex", "ensembleMemberIndex", 
                org.exolab.castor.xml.NodeType.Element);
        // Same four-method wiring; without hasEnsembleMemberIndex, an index of 0 would look the
        // same as no index at all.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ValueColumnComplexType::getEnsembleMemberIndex,
                ValueColumnComplexType::hasEnsembleMemberIndex,
                ValueColumnComplexType::setEnsembleMemberIndex,
                ValueColumnComplexType::deleteEnsembleMemberIndex));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _ignoreForEnumerationParameters
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreForEnumerationParameters", "ignoreForEnumerationParameters", 
                org.exolab.castor.xml.NodeType.Element);
        // Boolean elements use Boolean.TYPE with the same wiring, so
        // hasIgnoreForEnumerationParameters keeps a stored false apart from a value that was never
        // set.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ValueColumnComplexType::getIgnoreForEnumerationParameters,
                ValueColumnComplexType::hasIgnoreForEnumerationParameters,
                ValueColumnComplexType::setIgnoreForEnumerationParameters,
                ValueColumnComplexType::deleteIgnoreForEnumerationParameters));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _ignoreForNumericalParameters
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreForNumericalParameters", "ignoreForNumericalParameters", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ValueColumnComplexType::getIgnoreForNumericalParameters,
                ValueColumnComplexType::hasIgnoreForNumericalParameters,
                ValueColumnComplexType::setIgnoreForNumericalParameters,
                ValueColumnComplexType::deleteIgnoreForNumericalParameters));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _locationId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", 
                org.exolab.castor.xml.NodeType.Element);
        // locationId is a child element, not an attribute, but like the attribute Strings it
        // passes only a getter and a setter, since the bean keeps no has flag for it.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValueColumnComplexType::getLocationId, ValueColumnComplexType::setLocationId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _parameterId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValueColumnComplexType::getParameterId, ValueColumnComplexType::setParameterId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _parser
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parser", "parser", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValueColumnComplexType::getParser, ValueColumnComplexType::setParser));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _requireEnumerationParameters
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_requireEnumerationParameters", "requireEnumerationParameters", 
                org.exolab.castor.xml.NodeType.Element);
        // Setting requireEnumerationParameters to false still marks it as present, because the
        // setter sets the has flag whatever the value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ValueColumnComplexType::getRequireEnumerationParameters,
                ValueColumnComplexType::hasRequireEnumerationParameters,
                ValueColumnComplexType::setRequireEnumerationParameters,
                ValueColumnComplexType::deleteRequireEnumerationParameters));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _requireNumericalParameters
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_requireNumericalParameters", "requireNumericalParameters", 
                org.exolab.castor.xml.NodeType.Element);
        // This is the last of the nine element descriptors. A bean field with no block like these
        // has no descriptor here.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ValueColumnComplexType::getRequireNumericalParameters,
                ValueColumnComplexType::hasRequireNumericalParameters,
                ValueColumnComplexType::setRequireNumericalParameters,
                ValueColumnComplexType::deleteRequireNumericalParameters));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ValueColumnComplexTypeDescriptor()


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
        // No access mode is given for this type.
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
        // Must name the same type whose method references are registered in the constructor.
        return nl.ixvodex.fews.castor.ValueColumnComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null.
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
        // This is the same URI given to every field descriptor in the constructor.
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
        // XMLClassDescriptorImpl itself implements TypeValidator, so this descriptor serves as the
        // validator for ValueColumnComplexType objects.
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
        // Returns ValueColumnComplexType, set in the constructor. Together with nsURI, this name
        // identifies the type in XML.
        return xmlName;
    }

}
