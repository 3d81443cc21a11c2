/*
 * Describes to Castor the value part of a model parameter, which maps to
 * ModelParameterComplexTypeChoice. A choice compositor governs the registered elements, and each
 * descriptor binds one element name to a getter and setter pair on the choice class. The
 * namespace, XML name and identity are kept in private fields that the overridden getters return,
 * rather than being passed to the base class setters.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor descriptor for ModelParameterComplexTypeChoice: exactly one of the value elements dblValue,
 * intValue, boolValue, stringValue, dateTimeValue or table.
 */
public class ModelParameterComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned in the constructor, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Also left unassigned, so getIdentity returns null and no identity field is declared.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ModelParameterComplexTypeChoiceDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews/PI";
        // This is the same placeholder name the container fields of MapStacksComplexTypeDescriptor
        // and ModifierComplexTypeDescriptor use, marking that no element of this name is expected.
        this.xmlName = "-error-if-this-is-used-";
        // With a choice compositor the elements below are alternatives, not a sequence, so their
        // registration order sets no order in the XML.
        setCompositorAsChoice();

        // These are reused for each element in turn, and each block builds a fresh descriptor,
        // handler and validator before the next reassignment.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _dblValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dblValue", "dblValue", org.exolab.castor.xml.NodeType.Element);
        // dblValue, intValue and boolValue are all mapped as String, so the text is kept as
        // written and no numeric or boolean parsing happens here. For example, 1.50 stays the
        // string "1.50".
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ModelParameterComplexTypeChoice::getDblValue, ModelParameterComplexTypeChoice::setDblValue);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // This default validator has no minimum, so none of the alternatives is required on its
        // own; the choice compositor governs how many may appear.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _intValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_intValue", "intValue", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ModelParameterComplexTypeChoice::getIntValue, ModelParameterComplexTypeChoice::setIntValue);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _boolValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_boolValue", "boolValue", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ModelParameterComplexTypeChoice::getBoolValue, ModelParameterComplexTypeChoice::setBoolValue);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _stringValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stringValue", "stringValue", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ModelParameterComplexTypeChoice::getStringValue, ModelParameterComplexTypeChoice::setStringValue);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _dateTimeValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_dateTimeValue", "dateTimeValue", org.exolab.castor.xml.NodeType.Element);
        // The object alternatives use the NewInstance handler, whose constructor reference creates
        // the DateTimeComplexType while reading.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModelParameterComplexTypeChoice::getDateTimeValue, ModelParameterComplexTypeChoice::setDateTimeValue, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _table
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.GlobalTableComplexType.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
        // Like dateTimeValue, the table alternative is an object, created through its no-argument
        // constructor.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModelParameterComplexTypeChoice::getTable, ModelParameterComplexTypeChoice::setTable, nl.ixvodex.fews.castor.pi.GlobalTableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, so the choice is checked with the field
        // validators set above.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
