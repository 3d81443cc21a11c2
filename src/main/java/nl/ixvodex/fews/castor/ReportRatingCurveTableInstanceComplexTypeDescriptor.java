package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ReportRatingCurveTableInstanceComplexTypeDescriptor.
 */
public class ReportRatingCurveTableInstanceComplexTypeDescriptor extends XMLClassDescriptorImpl {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    private String nsPrefix;
    /**
     * nsPrefix is never assigned, so getNameSpacePrefix() always returns null and no prefix is
     * fixed by this descriptor.
     */
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;
    //----------------/
    //- Constructors -/
    //----------------/
    public ReportRatingCurveTableInstanceComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReportRatingCurveTableInstanceComplexType";
        // Child elements are expected in the order their descriptors are added below.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc  = null;
        XMLFieldDescriptorImpl fdesc = null;
        //-- _id
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportRatingCurveTableInstanceComplexType::getId, ReportRatingCurveTableInstanceComplexType::setId));
        // A required attribute. Together with minOccurs 1, validation fails when id is absent.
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
            // Lengths 1 to 64 are inclusive. An empty string fails validation.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is not collapsed or trimmed, so surrounding spaces count toward the
            // length. For example, " a " has length 3.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fdesc.setValidator(fieldValidator);
        //-- _formatId
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_formatId", "formatId", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportRatingCurveTableInstanceComplexType::getFormatId, ReportRatingCurveTableInstanceComplexType::setFormatId));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _formatId
        fdesc = desc;
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fdesc.setValidator(fieldValidator);
        //-- _locationId
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportRatingCurveTableInstanceComplexType::getLocationId, ReportRatingCurveTableInstanceComplexType::setLocationId));
        // The element must carry this namespace to be matched to locationId.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _locationId
        fdesc = desc;
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fdesc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ReportRatingCurveTableInstanceComplexTypeDescriptor()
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
        // There is no parent descriptor, so the fields added in the constructor are the complete
        // set.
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
        // identity is never assigned, so this is always null and the class has no identity field.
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
        return nl.ixvodex.fews.castor.ReportRatingCurveTableInstanceComplexType.class;
    } //-- java.lang.Class getJavaClass() 
    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public String getNameSpacePrefix(
    ) {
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
        // Instances are validated through the field validators registered in the constructor.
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
