package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class ReportPlotSequenceDescriptor.
 */
public class ReportPlotSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportPlotSequenceDescriptor() {
        super();
        // Must match the namespace of the XML being read or written. nsPrefix is left null, so no
        // prefix is set here.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "reportPlotSequence";
        // Sequence compositor: in XML, file must come before plot.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _file
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_file", "file", org.exolab.castor.xml.NodeType.Element);
        // String values are replaced as a whole rather than changed in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportPlotSequence::getFile, ReportPlotSequence::setFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _file
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 matches setRequired(true): an absent file element fails validation.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Example: a 256-character file name fails; 255 characters pass.
            typeValidator.setMaxLength(255);
            // Whitespace is kept as given, so the pattern below sees leading and trailing spaces.
            typeValidator.setWhiteSpace("preserve");
            // Matches a single non-space character, or text that starts and ends with non-space.
            // "a.png" passes; " a.png", "a.png " and "" fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _plot
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnimationComplexType.class, "_plot", "plot", org.exolab.castor.xml.NodeType.Element);
        // When reading XML, a new AnimationComplexType is built through its no-argument
        // constructor and passed to setPlot.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportPlotSequence::getPlot, ReportPlotSequence::setPlot,
                nl.ixvodex.fews.castor.AnimationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _plot
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Only presence is checked here. The plot's own content is checked by its own validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ReportPlotSequenceDescriptor()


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
        // Null: this descriptor sets no access mode of its own.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended XMLClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null: ReportPlotSequence is described without a base descriptor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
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
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ReportPlotSequence.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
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
    @Override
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
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself is the type validator; it applies the field validators added in
        // the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
