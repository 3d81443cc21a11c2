/*
 * Describes to Castor how a ModifiableGroupComplexType maps to XML in the fews namespace. The
 * constructor registers one field descriptor per property, pairing a Java field name, an XML name
 * and a node type with a handler built from the bean's getter and its setter or adder. The
 * marshaller and unmarshaller drive the bean through these descriptors, while the overridden
 * getters below only report fixed metadata. The choice groups are handled by nested descriptors
 * that this constructor creates and attaches.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModifiableGroupComplexTypeDescriptor.
 */
public class ModifiableGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null and the class has no identity field;
     * nsPrefix is likewise left null, so no prefix is chosen by this descriptor.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifiableGroupComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Unlike the nested choice descriptors, this one gives the type an XML name and does not
        // call setCompositorAsChoice, so its element fields are not treated as mutually exclusive.
        xmlName = "ModifiableGroupComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Both locals are reused for every field, so each block must finish configuring temp,
        // including its validator, before temp is reassigned to the next descriptor.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        // Maps the bean's name to an XML attribute rather than a child element; a plain getter and
        // setter suffice because a String needs no factory.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifiableGroupComplexType::getName, ModifiableGroupComplexType::setName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _attributeList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationAttributeComplexType.class, "_attributeList", "attribute", 
                org.exolab.castor.xml.NodeType.Element);
        // On unmarshalling, each attribute element gets a new LocationAttributeComplexType from
        // the constructor reference, which is passed to addAttribute; on marshalling the values
        // are read back through getAttribute.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModifiableGroupComplexType, nl.ixvodex.fews.castor.LocationAttributeComplexType>(ModifiableGroupComplexType::getAttribute, ModifiableGroupComplexType::addAttribute,
                nl.ixvodex.fews.castor.LocationAttributeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero lets a group with no attribute elements pass validation.
        fieldValidator.setMinOccurs(0);
        // This attaches to the attribute list only because temp still points at it; placed after
        // the next new descriptor it would constrain the wrong field.
        temp.setValidator(fieldValidator);

        //-- _exportFileName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportFileName", "exportFileName", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifiableGroupComplexType::getExportFileName, ModifiableGroupComplexType::setExportFileName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _locationAttributesChoiceList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationAttributesChoice.class, "_locationAttributesChoiceList", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // Marked as a container below, so the placeholder XML name is not used as an element: the
        // fields of each LocationAttributesChoice appear directly inside the group element, with
        // no wrapper element.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModifiableGroupComplexType, nl.ixvodex.fews.castor.LocationAttributesChoice>(ModifiableGroupComplexType::getLocationAttributesChoice, ModifiableGroupComplexType::addLocationAttributesChoice,
                nl.ixvodex.fews.castor.LocationAttributesChoice::new));
        temp.setContainer(true);
        // Supplies the nested descriptor directly, so the container's inner fields are resolved
        // from this object.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.LocationAttributesChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _locationAttributesChoiceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _modifiableGroupComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice.class, "_modifiableGroupComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // A single-valued container: one ModifiableGroupComplexTypeChoice is created on demand,
        // and its own choice descriptor decides which of its elements may appear.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModifiableGroupComplexType::getModifiableGroupComplexTypeChoice, ModifiableGroupComplexType::setModifiableGroupComplexTypeChoice,
                nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice::new));
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _modifiableGroupComplexTypeChoice2
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice2.class, "_modifiableGroupComplexTypeChoice2", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModifiableGroupComplexType::getModifiableGroupComplexTypeChoice2, ModifiableGroupComplexType::setModifiableGroupComplexTypeChoice2,
                nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice2::new));
        temp.setContainer(true);
        // Attaches the layout choice descriptor, whose choice compositor allows only one of its
        // layout elements.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice2Descriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _summaryFunction
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_summaryFunction", "summaryFunction", 
                org.exolab.castor.xml.NodeType.Element);
        // Stored as a plain String, so the value is copied as text without being checked against
        // any list of functions.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifiableGroupComplexType::getSummaryFunction, ModifiableGroupComplexType::setSummaryFunction));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ModifiableGroupComplexTypeDescriptor()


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
        // Returns null, so no access mode is set for this class.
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
        return nl.ixvodex.fews.castor.ModifiableGroupComplexType.class;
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
        // The descriptor acts as its own validator, checking instances against the field
        // validators registered in the constructor, such as the zero minimum on both lists.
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
        // Returns the name assigned in the constructor, used as the element name when this type is
        // marshalled.
        return xmlName;
    }

}
