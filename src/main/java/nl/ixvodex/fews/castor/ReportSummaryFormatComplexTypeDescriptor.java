package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ReportSummaryFormatComplexTypeDescriptor.
 */
public class ReportSummaryFormatComplexTypeDescriptor extends XMLClassDescriptorImpl {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;
    //----------------/
    //- Constructors -/
    //----------------/
    public ReportSummaryFormatComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReportSummaryFormatComplexType";
        // Content must follow the order of the descriptors added below: the id attribute, then the
        // map element.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc  = null;
        XMLFieldDescriptorImpl     fdesc = null;
        //-- _id
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportSummaryFormatComplexType::getId, ReportSummaryFormatComplexType::setId));
        // Required, and minOccurs 1 below makes a missing id a validation error.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _id
        fdesc = desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // id must be 1 to 64 characters inclusive. Whitespace is preserved, so leading or
            // trailing spaces count toward the limit.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fdesc.setValidator(fieldValidator);
        //-- _map
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportMapComplexType.class, "_map", "map", NodeType.Element);
        // map is a complex element, so a new ReportMapComplexType is constructed for it during
        // unmarshalling and passed to setMap.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportSummaryFormatComplexType::getMap, ReportSummaryFormatComplexType::setMap, ReportMapComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The map element must be present, and minOccurs 1 below enforces this during validation.
        desc.setRequired(true);
        // At most one map element is bound. The field holds a single value, not a list.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _map
        fdesc = desc;
        // No type validator is attached for map, only the occurrence rule.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fdesc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ReportSummaryFormatComplexTypeDescriptor()
    //-----------/
    //- Methods -/
    //-----------/
    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public AccessMode getAccessMode(
    ) {
        // No access mode is declared for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 
    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override()
    public ClassDescriptor getExtends(
    ) {
        // There is no parent descriptor, so only the fields added in the constructor are mapped.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 
    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 
    /**
     * Method getJavaClass.
     * 
     * @return the Class<?> that this ClassDecriptor describes.
     */
    @Override()
    public Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ReportSummaryFormatComplexType.class;
    } //-- java.lang.Class getJavaClass() 
    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this always returns null.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 
    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 
    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public TypeValidator getValidator(
    ) {
        // Instances are checked through the field validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 
    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 
}
