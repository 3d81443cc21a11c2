/*
 * Describes to the Castor XML framework how SubLocationsTableComplexTypeChoiceItem maps to XML, as
 * a choice among six alternative column elements in the fews namespace. The constructor registers
 * one field descriptor for each alternative. Each descriptor gets a handler built from the item's
 * getter and setter and a constructor reference for the element's type, plus a validator that asks
 * for one occurrence. The getters then report the class, namespace and validator that Castor reads
 * while marshalling, unmarshalling and validating.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SubLocationsTableComplexTypeChoiceItemDescriptor.
 */
public class SubLocationsTableComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null and this descriptor fixes no prefix.
     */
    private String nsPrefix;
    /**
     * Same namespace URI that every element field below sets on its own descriptor; changing one
     * without the others would split the elements across namespaces.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Never assigned, so getXMLName returns null: the choice item has no element name of its own
     * and is described only through its member elements.
     */
    private String xmlName;
    /**
     * Never assigned, so getIdentity reports no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Init descriptors
     */
    public SubLocationsTableComplexTypeChoiceItemDescriptor() {
        super();
        // Choice compositor: the descriptors added below are alternatives, so one item holds one
        // of these six column elements rather than a sequence of them.
        setCompositorAsChoice();

        // Both locals are reused for each field in turn, so every block must create fresh objects
        // before configuring them; otherwise it would change the previous field's descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fd = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _orderAttributeColumn
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValuePropertiesEntryDisplayAttributeColumnComplexType.class, "_orderAttributeColumn", "orderAttributeColumn", org.exolab.castor.xml.NodeType.Element);
        // The handler is given the item's getter and setter and a constructor reference for
        // ValuePropertiesEntryDisplayAttributeColumnComplexType, the declared type of this
        // element.
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubLocationsTableComplexTypeChoiceItem::getOrderAttributeColumn, SubLocationsTableComplexTypeChoiceItem::setOrderAttributeColumn, ValuePropertiesEntryDisplayAttributeColumnComplexType::new));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below, and the same pair appears on each alternative,
        // so whichever element the choice holds is expected exactly once.
        fd.setRequired(true);
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        // fd is still the object just passed to addFieldDescriptor, so attaching the validator
        // after registration still reaches the registered descriptor.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        fd.setValidator(fieldValidator);
        //-- _locationNameColumn
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PredefinedColumnComplexType.class, "_locationNameColumn", "locationNameColumn", org.exolab.castor.xml.NodeType.Element);
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubLocationsTableComplexTypeChoiceItem::getLocationNameColumn, SubLocationsTableComplexTypeChoiceItem::setLocationNameColumn, PredefinedColumnComplexType::new));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fd.setRequired(true);
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        fd.setValidator(fieldValidator);
        //-- _valuePropertyColumn
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValuePropertiesEntryDisplayValuePropertyColumnComplexType.class, "_valuePropertyColumn", "valuePropertyColumn", org.exolab.castor.xml.NodeType.Element);
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubLocationsTableComplexTypeChoiceItem::getValuePropertyColumn, SubLocationsTableComplexTypeChoiceItem::setValuePropertyColumn, ValuePropertiesEntryDisplayValuePropertyColumnComplexType::new));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fd.setRequired(true);
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        fd.setValidator(fieldValidator);
        //-- _specialValuePropertyColumn
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SpecialValuePropertyColumnComplexType.class, "_specialValuePropertyColumn", "specialValuePropertyColumn", org.exolab.castor.xml.NodeType.Element);
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubLocationsTableComplexTypeChoiceItem::getSpecialValuePropertyColumn, SubLocationsTableComplexTypeChoiceItem::setSpecialValuePropertyColumn, SpecialValuePropertyColumnComplexType::new));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fd.setRequired(true);
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        fd.setValidator(fieldValidator);
        //-- _attributeColumn
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValuePropertiesEntryDisplayAttributeColumnComplexType.class, "_attributeColumn", "attributeColumn", org.exolab.castor.xml.NodeType.Element);
        // Same Java type as orderAttributeColumn above; only the XML name attributeColumn and the
        // getter and setter pair tell the two alternatives apart, so swapping the references would
        // cross the two fields.
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubLocationsTableComplexTypeChoiceItem::getAttributeColumn, SubLocationsTableComplexTypeChoiceItem::setAttributeColumn, ValuePropertiesEntryDisplayAttributeColumnComplexType::new));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fd.setRequired(true);
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        fd.setValidator(fieldValidator);
        //-- _timeSeriesColumn
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesValuePropertiesEntryDisplayColumnComplexType.class, "_timeSeriesColumn", "timeSeriesColumn", org.exolab.castor.xml.NodeType.Element);
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubLocationsTableComplexTypeChoiceItem::getTimeSeriesColumn, SubLocationsTableComplexTypeChoiceItem::setTimeSeriesColumn, TimeSeriesValuePropertiesEntryDisplayColumnComplexType::new));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fd.setRequired(true);
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        fd.setValidator(fieldValidator);
    }


    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the class descriptor of the class extended by this
     * class, null here.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Castor pairs this descriptor with SubLocationsTableComplexTypeChoiceItem through this
        // class; the method references in the constructor must belong to the same class.
        return nl.ixvodex.fews.castor.SubLocationsTableComplexTypeChoiceItem.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, checking an item against the field
        // validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
