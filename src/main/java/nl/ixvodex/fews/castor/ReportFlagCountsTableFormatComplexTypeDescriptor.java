package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;

/**
 * Class ReportFlagCountsTableFormatComplexTypeDescriptor.
 */
public class ReportFlagCountsTableFormatComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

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


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportFlagCountsTableFormatComplexTypeDescriptor() {
        super();
        // These values are returned by getNameSpaceURI and getXMLName and must match the schema
        // type name for unmarshalling to find this descriptor.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReportFlagCountsTableFormatComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // handler is reused: first for tableStyle, then reassigned for scrollableTable.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler            handler         = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator  = null;
        //-- initialize attribute descriptors
        
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportFlagCountsTableFormatComplexType::getId, ReportFlagCountsTableFormatComplexType::setId));
        // The id attribute is required, 1 to 64 characters, with whitespace preserved.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
	    { //-- local scope
	        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        	typeValidator.setMinLength(1);
    	    typeValidator.setMaxLength(64);
    	    typeValidator.setWhiteSpace("preserve");
    	    fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- initialize element descriptors
        
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TableStyleEnumStringType.class, "_tableStyle", "tableStyle", org.exolab.castor.xml.NodeType.Element);
        {
            // EnumFieldHandler wraps the getter and setter so element text converts to and from
            // TableStyleEnumStringType rather than being stored as a plain String.
            org.exolab.castor.xml.XmlFieldGetterSetter setter = new XmlFieldGetterSetter(ReportFlagCountsTableFormatComplexType::getTableStyle, ReportFlagCountsTableFormatComplexType::setTableStyle);
            handler = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TableStyleEnumStringType.class, setter));
        }
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // tableStyle must occur exactly once.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _tableStyle
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // hyperlinkUrl is optional. When present it needs at least one character, has no maximum
        // length and gets no URL format check.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_hyperlinkUrl", "hyperlinkUrl", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportFlagCountsTableFormatComplexType::getHyperlinkUrl, ReportFlagCountsTableFormatComplexType::setHyperlinkUrl));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _hyperlinkUrl
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_scrollableTable", "scrollableTable", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot hold null, so presence is tracked through hasScrollableTable
        // and cleared with deleteScrollableTable. This lets an absent element be told apart from
        // an explicit false.
        handler = (new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ReportFlagCountsTableFormatComplexType::getScrollableTable, ReportFlagCountsTableFormatComplexType::hasScrollableTable, ReportFlagCountsTableFormatComplexType::setScrollableTable, ReportFlagCountsTableFormatComplexType::deleteScrollableTable));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _scrollableTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // No fixed value is set, so either boolean value is accepted.
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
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
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ReportFlagCountsTableFormatComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own validator, applying the FieldValidator set on each field
        // above.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
