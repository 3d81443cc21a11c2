package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

/**
 * Class RowPerEventTimeHtmlTableComplexTypeDescriptor.
 * 
 */
public class RowPerEventTimeHtmlTableComplexTypeDescriptor extends
        org.exolab.castor.xml.util.XMLClassDescriptorImpl {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

    /**
     * Field nsPrefix.
     */
    private String nsPrefix;

    /**
     * Field nsURI.
     */
    private String nsURI;

    /**
     * Field xmlName.
     */
    private String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


  //----------------/
  //- Constructors -/
  //----------------/

    public RowPerEventTimeHtmlTableComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RowPerEventTimeHtmlTableComplexType";
        // The sequence applies to elements only, which here is the single repeated column element.
        // The attributes id and tableStyle have no order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;

        //-- initialize attribute descriptors
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        _xmlFieldDescriptor.setImmutable(true);
        org.exolab.castor.xml.XmlFieldGetterSetter _fgs_id = new org.exolab.castor.xml.XmlFieldGetterSetter(RowPerEventTimeHtmlTableComplexType::getId, RowPerEventTimeHtmlTableComplexType::setId);
        _xmlFieldDescriptor.setHandler(_fgs_id);
        _xmlFieldDescriptor.setRequired(true);
        addFieldDescriptor(_xmlFieldDescriptor);

        //-- validation code for: _id
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // id must be 1 to 64 characters. With whitespace preserved, spaces count, so an empty
            // id or a 65-character id fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TableStyleEnumStringType.class, "_tableStyle", "tableStyle", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _fgs_tableStyle = new org.exolab.castor.xml.XmlFieldGetterSetter(RowPerEventTimeHtmlTableComplexType::getTableStyle, RowPerEventTimeHtmlTableComplexType::setTableStyle);
        // EnumFieldHandler wraps the plain getter and setter, converting between the tableStyle
        // attribute text and TableStyleEnumStringType.
        _xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.handlers.EnumFieldHandler(TableStyleEnumStringType.class, _fgs_tableStyle));
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setRequired(true);
        addFieldDescriptor(_xmlFieldDescriptor);

        //-- validation code for: _tableStyle
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // tableStyle must be present. No default value is supplied.
        _fieldValidator.setMinOccurs(1);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        //-- initialize element descriptors

        //-- _columnList
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FunctionColumnComplexType.class, "_columnList", "column", org.exolab.castor.xml.NodeType.Element);
        // Marshalling reads all columns through the array getter. Unmarshalling calls addColumn
        // once per column element, keeping document order.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RowPerEventTimeHtmlTableComplexType, nl.ixvodex.fews.castor.FunctionColumnComplexType>(RowPerEventTimeHtmlTableComplexType::getColumn, RowPerEventTimeHtmlTableComplexType::addColumn, FunctionColumnComplexType::new));
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlFieldDescriptor.setRequired(true);
        // Required and multivalued with minOccurs 1: at least one column element must be present,
        // and no upper limit is set.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);

        //-- validation code for: _columnList
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends of this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means this type extends no other described type.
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
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.RowPerEventTimeHtmlTableComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public String getNameSpaceURI(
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
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public String getXMLName(
    ) {
        return xmlName;
    }

}
