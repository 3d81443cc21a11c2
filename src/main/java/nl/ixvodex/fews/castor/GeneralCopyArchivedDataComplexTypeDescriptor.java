package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class GeneralCopyArchivedDataComplexTypeDescriptor.
 */
public class GeneralCopyArchivedDataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public GeneralCopyArchivedDataComplexTypeDescriptor() {
        // Describes the XML form of GeneralCopyArchivedDataComplexType: its element name,
        // namespace, child order and per-field rules.
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeneralCopyArchivedDataComplexType";
        
        
        //--------------------/
        //- Set Compositor. -/
        //--------------------/
        setCompositorAsSequence();
        // Both variables are reused for each field in turn, so every field's descriptor must be
        // added before the next one is created.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _archiveFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_archiveFolder", "archiveFolder", org.exolab.castor.xml.NodeType.Element);
        // Strings are treated as values, so unmarshalling replaces the field instead of updating
        // an existing object.
        desc.setImmutable(true);
        // Reads and writes the field through the bean's getter and setter, so renaming those
        // methods breaks this wiring.
        desc.setHandler(new XmlFieldGetterSetter(GeneralCopyArchivedDataComplexType::getArchiveFolder,
                GeneralCopyArchivedDataComplexType::setArchiveFolder));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and minOccurs 1 both apply, so an absent archiveFolder element fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        // With a sequence compositor, the order of the addFieldDescriptor calls fixes the element
        // order: archiveFolder must come before relativePeriod.
        addFieldDescriptor(desc);
        
        //-- validation code for: _archiveFolder
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A 256-character folder path fails validation even though the Java field accepts it.
            typeValidator.setMaxLength(255);
            // No trimming is done, so surrounding whitespace reaches the pattern check unchanged.
            typeValidator.setWhiteSpace("preserve");
            // Accepts a single non-whitespace character, or text whose first and last characters
            // are non-whitespace. For example, "a" and "a b" pass, while "", " a" and "a " fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _relativePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", org.exolab.castor.xml.NodeType.Element);
        // The factory lets the unmarshaller create the nested RelativePeriodComplexType when the
        // element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(GeneralCopyArchivedDataComplexType::getRelativePeriod,
                GeneralCopyArchivedDataComplexType::setRelativePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _relativePeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Only presence is checked here; the contents of the period are checked by its own
        // descriptor.
        fieldValidator.setMinOccurs(1);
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
        // No access mode is set for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // The type extends no other described type, so all its fields are listed in this
        // constructor.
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
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // This descriptor acts as its own validator, checking every field validator added in the
        // constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
