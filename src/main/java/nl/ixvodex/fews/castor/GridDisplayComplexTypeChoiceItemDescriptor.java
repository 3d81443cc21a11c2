package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GridDisplayComplexTypeChoiceItemDescriptor.
 */
@SuppressWarnings("all")
public class GridDisplayComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private XMLFieldDescriptor _identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public GridDisplayComplexTypeChoiceItemDescriptor() {
        super();
        // Marks the fields added below as alternatives of one choice, so validation expects only
        // one of them to be set.
        this.setCompositorAsChoice();
        // A null XML name gives the item no element of its own. Its chosen field is written
        // directly inside the parent element.
        _xmlName = null;

        //-- initialize element descriptors

        //-- _gridPlotGroup
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(GridPlotGroupComplexType.class, "_gridPlotGroup", "gridPlotGroup", NodeType.Element);
        // The factory lets the unmarshaller create a new GridPlotGroupComplexType before filling
        // it from the nested element.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(GridDisplayComplexTypeChoiceItem::getGridPlotGroup, GridDisplayComplexTypeChoiceItem::setGridPlotGroup, GridPlotGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required applies within the chosen branch. Together with minOccurs 1 below, a choice
        // that picks this element must carry it.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gridPlotGroup
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _gridPlotGroupId
        desc = new XMLFieldDescriptorImpl(String.class, "_gridPlotGroupId", "gridPlotGroupId", NodeType.Element);
        // A String cannot be filled in place, so the unmarshaller builds the value from text and
        // replaces the field. That is why no factory is given.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(GridDisplayComplexTypeChoiceItem::getGridPlotGroupId, GridDisplayComplexTypeChoiceItem::setGridPlotGroupId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gridPlotGroupId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Length is counted on the text as given. With whitespace "preserve", " a " counts as
            // 3 characters and is not trimmed. An empty id fails, 64 characters pass and 65 fail.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-> GridDisplayComplexTypeChoiceItemDescriptor()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    } //-> org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the extends reference.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no base descriptor, so only the two fields added in the constructor are
        // described.
        return null;
    } //-> org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // _identity is never assigned in this class, so this always returns null.
        return _identity;
    } //-> org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GridDisplayComplexTypeChoiceItem.class;
    } //-> java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // _nsPrefix is never assigned, so no fixed prefix is supplied for this namespace.
        return _nsPrefix;
    } //-> java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     *         unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    } //-> java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     *         ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator. The field validators set in the
        // constructor are applied through it.
        return this;
    } //-> org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return _xmlName;
    } //-> java.lang.String getXMLName()

}
