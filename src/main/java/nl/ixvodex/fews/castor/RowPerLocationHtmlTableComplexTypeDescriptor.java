/*
 * Tells Castor how to map RowPerLocationHtmlTableComplexType to and from XML in its namespace,
 * under the name RowPerLocationHtmlTableComplexType. The constructor registers the id attribute,
 * then the element fields column, the choice container, season, tableStyle and writeSingleTable.
 * Each field is bound to the target class's accessors through method references. Single-valued
 * object fields also get a constructor reference as a factory, and the column list gets an adder
 * and a factory. All registration happens in the constructor, so the descriptor is complete once
 * built and nothing is added later.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationHtmlTableComplexTypeDescriptor.
 */
public class RowPerLocationHtmlTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationHtmlTableComplexTypeDescriptor() {
        super();
        // The same URI is set on every field below, so the attribute and all child elements belong
        // to one namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RowPerLocationHtmlTableComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // id is a String attribute, so it only needs a getter and a setter; no factory is passed
        // because no child object has to be built.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RowPerLocationHtmlTableComplexType::getId, RowPerLocationHtmlTableComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _columnList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FunctionColumnComplexType.class, "_columnList", "column", 
                org.exolab.castor.xml.NodeType.Element);
        // The column field gets getColumn to read the list, addColumn to add one column at a time,
        // and the FunctionColumnComplexType constructor to create each new column. This matches an
        // element that may repeat.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RowPerLocationHtmlTableComplexType, nl.ixvodex.fews.castor.FunctionColumnComplexType>(RowPerLocationHtmlTableComplexType::getColumn, RowPerLocationHtmlTableComplexType::addColumn,
                nl.ixvodex.fews.castor.FunctionColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks column as repeatable, matching the list handler above; with false, only one column
        // would be mapped.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _columnList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of 0 lets the column element be absent entirely. Only the minimum is set here.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _rowPerLocationHtmlTableComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexTypeChoice.class, "_rowPerLocationHtmlTableComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The choice object is built with its no-argument constructor when needed, and set on the
        // table through setRowPerLocationHtmlTableComplexTypeChoice.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RowPerLocationHtmlTableComplexType::getRowPerLocationHtmlTableComplexTypeChoice, RowPerLocationHtmlTableComplexType::setRowPerLocationHtmlTableComplexTypeChoice,
                nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexTypeChoice::new));
        // As a container, the choice field has no element of its own. Its members are read and
        // written directly inside this element, so the XML name given above does not appear as a
        // wrapper.
        temp.setContainer(true);
        // Supplies the mapping for the choice object's own fields, which the container needs
        // because it has no element of its own to describe them.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _season
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SeasonConditionComplexType.class, "_season", "season", 
                org.exolab.castor.xml.NodeType.Element);
        // The factory creates a SeasonConditionComplexType when a season element is read, before
        // its content is filled in.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RowPerLocationHtmlTableComplexType::getSeason, RowPerLocationHtmlTableComplexType::setSeason,
                nl.ixvodex.fews.castor.SeasonConditionComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _tableStyle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tableStyle", "tableStyle", 
                org.exolab.castor.xml.NodeType.Element);
        // tableStyle is a String element whose text maps straight to the field, so no factory is
        // needed.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RowPerLocationHtmlTableComplexType::getTableStyle, RowPerLocationHtmlTableComplexType::setTableStyle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _writeSingleTable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WriteSingleTable.class, "_writeSingleTable", "writeSingleTable", 
                org.exolab.castor.xml.NodeType.Element);
        // The factory creates a WriteSingleTable when the writeSingleTable element is read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RowPerLocationHtmlTableComplexType::getWriteSingleTable, RowPerLocationHtmlTableComplexType::setWriteSingleTable,
                nl.ixvodex.fews.castor.WriteSingleTable::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- RowPerLocationHtmlTableComplexTypeDescriptor()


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
        // Returning null means no access mode is specified for this class.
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
        // The class whose method references appear in every handler above; the two must match, or
        // the references would not compile.
        return nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no namespace prefix is specified when marshaling.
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
        // The descriptor itself acts as the TypeValidator for the class it describes.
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
        // Returns the name set in the constructor, RowPerLocationHtmlTableComplexType.
        return xmlName;
    }

}
