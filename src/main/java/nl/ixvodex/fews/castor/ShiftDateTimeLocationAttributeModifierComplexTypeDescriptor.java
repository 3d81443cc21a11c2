/*
 * Castor XML class descriptor that tells the marshaller and unmarshaller how
 * ShiftDateTimeLocationAttributeModifierComplexType maps to XML. The constructor registers one
 * field descriptor per property: id and name as attributes, then attributeId, customLabel,
 * defaultModifierTime, editablePeriodTimeSeries and offsetValidTime as elements, and finally a
 * container field for the choice object. Each handler reaches the bean through getter and setter
 * method references, and handlers for complex children also carry a constructor so unmarshalling
 * can create the child. The remaining methods only report state fixed in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ShiftDateTimeLocationAttributeModifierComplexTypeDescriptor.
 */
public class ShiftDateTimeLocationAttributeModifierComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor and returned by getNameSpaceURI; every field descriptor repeats the
     * same URI literal, so a namespace change must update all of them.
     */
    private java.lang.String nsURI;

    /**
     * Element name reported by getXMLName; the choice descriptor leaves its own xmlName null
     * because its fields are written inside this element.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null and instances have no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShiftDateTimeLocationAttributeModifierComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ShiftDateTimeLocationAttributeModifierComplexType";
        // One variable is reused for every field: each descriptor is fully configured and handed
        // to addFieldDescriptor before the variable is pointed at the next one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The handler reads and writes the attribute value only through these two method
        // references, so renaming the bean accessors must be mirrored here.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShiftDateTimeLocationAttributeModifierComplexType::getId, ShiftDateTimeLocationAttributeModifierComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The name attribute is mapped the same way as id: a single string value in the same
        // namespace.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShiftDateTimeLocationAttributeModifierComplexType::getName, ShiftDateTimeLocationAttributeModifierComplexType::setName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _attributeId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_attributeId", "attributeId", 
                org.exolab.castor.xml.NodeType.Element);
        // attributeId and customLabel below are plain single-valued string elements with no
        // validator attached.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShiftDateTimeLocationAttributeModifierComplexType::getAttributeId, ShiftDateTimeLocationAttributeModifierComplexType::setAttributeId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _customLabel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_customLabel", "customLabel", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShiftDateTimeLocationAttributeModifierComplexType::getCustomLabel, ShiftDateTimeLocationAttributeModifierComplexType::setCustomLabel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _defaultModifierTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DefaultModifierTimeComplexType.class, "_defaultModifierTime", "defaultModifierTime", 
                org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler adds a factory, so when a defaultModifierTime element is read a
        // new DefaultModifierTimeComplexType is created before the setter receives it.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShiftDateTimeLocationAttributeModifierComplexType::getDefaultModifierTime, ShiftDateTimeLocationAttributeModifierComplexType::setDefaultModifierTime,
                nl.ixvodex.fews.castor.DefaultModifierTimeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one defaultModifierTime is kept, and a later setter call replaces
        // the earlier value.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _editablePeriodTimeSeries
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_editablePeriodTimeSeries", "editablePeriodTimeSeries", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as defaultModifierTime, with TimeSeriesSetComplexType::new as the factory
        // for the child object.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShiftDateTimeLocationAttributeModifierComplexType::getEditablePeriodTimeSeries, ShiftDateTimeLocationAttributeModifierComplexType::setEditablePeriodTimeSeries,
                nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _offsetValidTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeShiftComplexType.class, "_offsetValidTime", "offsetValidTime", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern again, creating a TimeShiftComplexType for offsetValidTime.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShiftDateTimeLocationAttributeModifierComplexType::getOffsetValidTime, ShiftDateTimeLocationAttributeModifierComplexType::setOffsetValidTime,
                nl.ixvodex.fews.castor.TimeShiftComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _shiftDateTimeLocationAttributeModifierComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexTypeChoice.class, "_shiftDateTimeLocationAttributeModifierComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The XML name given here is never meant to appear in a document, because the field is
        // marked as a container below.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShiftDateTimeLocationAttributeModifierComplexType::getShiftDateTimeLocationAttributeModifierComplexTypeChoice, ShiftDateTimeLocationAttributeModifierComplexType::setShiftDateTimeLocationAttributeModifierComplexTypeChoice,
                nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexTypeChoice::new));
        // As a container, the choice object has no wrapper element: its locationId or
        // locationSetId elements sit directly among this type's children.
        temp.setContainer(true);
        // A fresh choice descriptor is built for each instance of this descriptor; it sets the
        // compositor to choice and maps a multivalued locationId list or a single locationSetId.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ShiftDateTimeLocationAttributeModifierComplexTypeDescriptor()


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
        // Returns the field that is left null above.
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
        // Must be the same class that the handler method references above are written against.
        return nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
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
        // The descriptor serves as its own TypeValidator, so validation works from the field
        // descriptors registered in the constructor.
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
        // Returns "ShiftDateTimeLocationAttributeModifierComplexType" as set in the constructor.
        return xmlName;
    }

}
