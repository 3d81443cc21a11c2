/*
 * Describes to Castor how a MultipleModuleSingleTableRowParameterComplexType maps to XML in the
 * fews namespace. The constructor registers two attributes, a repeated columnName and a single id.
 * It then registers three elements: the optional boolean switchAxis and the string titles
 * xAxisTitle and yAxisTitle. Each handler is built from method references on the bound class, so
 * reading and writing go through its getters, setters and adder. The other overrides return fixed
 * values or fields set in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleSingleTableRowParameterComplexTypeDescriptor.
 */
public class MultipleModuleSingleTableRowParameterComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleSingleTableRowParameterComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Element name for this type, returned by getXMLName.
        xmlName = "MultipleModuleSingleTableRowParameterComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _columnNameList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnNameList", "columnName", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The list handler reads the whole collection through the no-argument, array-returning
        // getColumnName. It adds entries one at a time through addColumnName, so each parsed value
        // becomes one list entry, kept in the order read.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MultipleModuleSingleTableRowParameterComplexType, java.lang.String>(MultipleModuleSingleTableRowParameterComplexType::getColumnName, MultipleModuleSingleTableRowParameterComplexType::addColumnName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued tells Castor that this single attribute descriptor can carry any number of
        // columnName values.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _columnNameList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences are accepted, which matches the bound class's constructor starting the
        // list empty. A row with no column names therefore still validates.
        fieldValidator.setMinOccurs(0);
        // temp still refers to the columnName descriptor added above, so the validator attaches to
        // it even though it is set after addFieldDescriptor.
        temp.setValidator(fieldValidator);

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // A missing id attribute leaves the value null, because setId is never called.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MultipleModuleSingleTableRowParameterComplexType::getId, MultipleModuleSingleTableRowParameterComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _switchAxis
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_switchAxis", "switchAxis", 
                org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean defaults to false, so without the has flag an absent switchAxis
        // could not be told apart from an explicit false. setSwitchAxis(false) makes hasSwitchAxis
        // true, and deleteSwitchAxis makes it false again.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(MultipleModuleSingleTableRowParameterComplexType::getSwitchAxis,
                MultipleModuleSingleTableRowParameterComplexType::hasSwitchAxis,
                MultipleModuleSingleTableRowParameterComplexType::setSwitchAxis,
                MultipleModuleSingleTableRowParameterComplexType::deleteSwitchAxis));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _xAxisTitle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_xAxisTitle", "xAxisTitle", 
                org.exolab.castor.xml.NodeType.Element);
        // The titles are object references, so null stands for an absent element and no presence
        // flag is needed; yAxisTitle below follows the same pattern.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MultipleModuleSingleTableRowParameterComplexType::getXAxisTitle, MultipleModuleSingleTableRowParameterComplexType::setXAxisTitle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _yAxisTitle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_yAxisTitle", "yAxisTitle", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MultipleModuleSingleTableRowParameterComplexType::getYAxisTitle, MultipleModuleSingleTableRowParameterComplexType::setYAxisTitle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- MultipleModuleSingleTableRowParameterComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this is always null.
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
        // The descriptor serves as its own validator, applying the rules set on its field
        // descriptors, such as the columnName minimum of zero.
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
        // Returns the name assigned in the constructor.
        return xmlName;
    }

}
