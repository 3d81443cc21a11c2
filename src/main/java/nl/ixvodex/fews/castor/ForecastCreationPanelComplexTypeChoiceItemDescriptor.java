package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for ForecastCreationPanelComplexTypeChoiceItem, with two alternatives:
 * valueProperty elements and a newLine element.
 */
public class ForecastCreationPanelComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastCreationPanelComplexTypeChoiceItemDescriptor() {
        super();
        // No xmlName is assigned in this class, so getXMLName returns null.
        nsURI = "http://www.ixvodex.nl/fews";
        // Choice compositor: only one of the two fields below is expected in each item.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _valuePropertyList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EntryValuePropertyComplexType.class, "_valuePropertyList", "valueProperty", org.exolab.castor.xml.NodeType.Element);
        // When reading, each valueProperty element is created with
        // EntryValuePropertyComplexType::new and passed to addValueProperty. When writing, the
        // array getter supplies the values.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<ForecastCreationPanelComplexTypeChoiceItem, nl.ixvodex.fews.castor.EntryValuePropertyComplexType>(ForecastCreationPanelComplexTypeChoiceItem::getValueProperty, ForecastCreationPanelComplexTypeChoiceItem::addValueProperty, EntryValuePropertyComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI(nsURI);
        temp.setRequired(true);
        temp.setMultivalued(true);
        addFieldDescriptor(temp);


        //-- validation code for: _valuePropertyList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // When this alternative is used, at least one valueProperty element must be present.
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
        //-- _newLine
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EmptyElement.class, "_newLine", "newLine", org.exolab.castor.xml.NodeType.Element);
        // Single-valued newLine field, created with EmptyElement::new when reading.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastCreationPanelComplexTypeChoiceItem::getNewLine, ForecastCreationPanelComplexTypeChoiceItem::setNewLine, EmptyElement::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI(nsURI);
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);


        //-- validation code for: _newLine
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1: a newLine item needs exactly this one element.
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoiceItemDescriptor()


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
     * @return the extends for this class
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
        // identity is never assigned here, so this returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoiceItem.class;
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
        // The descriptor serves as its own type validator, using the field validators set in the
        // constructor.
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
