package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ReportSummaryInstanceComplexTypeDescriptor.
 */
public class ReportSummaryInstanceComplexTypeDescriptor extends XMLClassDescriptorImpl {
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
    public ReportSummaryInstanceComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReportSummaryInstanceComplexType";
        // The id and formatId attributes come first, then the timeSeries elements, in the order
        // the descriptors are added.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc  = null;
        XMLFieldDescriptorImpl     fdesc = null;
        //-- _id
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportSummaryInstanceComplexType::getId, ReportSummaryInstanceComplexType::setId));
        desc.setRequired(true);
        // id is required. minOccurs 1 makes its absence a validation error.
        addFieldDescriptor(desc);
        
        //-- validation code for: _id
        fdesc = desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // id must be 1 to 64 characters inclusive. An empty string fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is kept as is, so a value padded with spaces can exceed 64 characters
            // even if its visible text is shorter.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fdesc.setValidator(fieldValidator);
        //-- _formatId
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_formatId", "formatId", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportSummaryInstanceComplexType::getFormatId, ReportSummaryInstanceComplexType::setFormatId));
        // formatId is required in the same way as id, with the same 1 to 64 character rule.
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
        //-- _timeSeriesList
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SummaryTimeSeriesComplexType.class, "_timeSeriesList", "timeSeries", NodeType.Element);
        // During unmarshalling a new SummaryTimeSeriesComplexType is created for each timeSeries
        // element and appended through addTimeSeries. Marshalling reads the whole list through
        // getTimeSeries.
        desc.setHandler(new XmlListFieldHandler<ReportSummaryInstanceComplexType, nl.ixvodex.fews.castor.SummaryTimeSeriesComplexType>(ReportSummaryInstanceComplexType::getTimeSeries, ReportSummaryInstanceComplexType::addTimeSeries, SummaryTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At least one timeSeries element is required.
        desc.setRequired(true);
        // Multivalued, so repeated timeSeries elements are collected rather than overwriting one
        // another.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _timeSeriesList
        fdesc = desc;
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // An empty list fails validation. No maxOccurs is set, so there is no upper bound on the
        // count.
        fieldValidator.setMinOccurs(1);
        fdesc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ReportSummaryInstanceComplexTypeDescriptor()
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
        // There is no parent descriptor, so the three fields added in the constructor are the
        // complete set.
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
        return nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType.class;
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
