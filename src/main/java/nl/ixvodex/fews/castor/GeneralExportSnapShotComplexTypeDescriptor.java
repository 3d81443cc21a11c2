package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

/**
 * Class GeneralExportSnapShotComplexTypeDescriptor.
 * 
 */
public class GeneralExportSnapShotComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;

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


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportSnapShotComplexTypeDescriptor() {
        super();
        // Elements of this type are matched in this namespace, and no prefix is used.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeneralExportSnapShotComplexType";
        nsPrefix = null;
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // The compositor is a sequence, so elements are expected in the order the descriptors are
        // added below: shared settings, then zipExportedSnapShot, then the frequency choice.
        // Reordering the addFieldDescriptor calls changes the accepted order.
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _sharedGeneralSettingsGroup
        desc = new XMLFieldDescriptorImpl(SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup", "-error-if-this-is-used-",  NodeType.Element);
        // During unmarshalling the handler creates a new group through the constructor reference
        // when none is present yet.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(GeneralExportSnapShotComplexType::getSharedGeneralSettingsGroup,
                GeneralExportSnapShotComplexType::setSharedGeneralSettingsGroup, SharedGeneralSettingsGroup::new));
        // As a container the group has no element of its own. Its members appear directly inside
        // this type, and the nested descriptor supplies their names.
        desc.setContainer(true);
        desc.setClassDescriptor(new SharedGeneralSettingsGroupDescriptor());
        // Together with minOccurs 1 below, a missing shared settings group fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _sharedGeneralSettingsGroup
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _zipExportedSnapShot
        desc = new XMLFieldDescriptorImpl(boolean.class, "_zipExportedSnapShot", "zipExportedSnapShot",  NodeType.Element);
        // The has and delete methods are passed along with the getter and setter so that the
        // optional boolean can be told apart from its default value.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralExportSnapShotComplexType::getZipExportedSnapShot,
                GeneralExportSnapShotComplexType::hasZipExportedSnapShot,
                GeneralExportSnapShotComplexType::setZipExportedSnapShot,
                GeneralExportSnapShotComplexType::deleteZipExportedSnapShot));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _zipExportedSnapShot
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Restricts the element content to boolean values.
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _exportSnapShotFrequencyChoice
        desc = new XMLFieldDescriptorImpl(ExportSnapShotFrequencyChoice.class, "_exportSnapShotFrequencyChoice", "-error-if-this-is-used-",  NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(GeneralExportSnapShotComplexType::getExportSnapShotFrequencyChoice,
                GeneralExportSnapShotComplexType::setExportSnapShotFrequencyChoice, ExportSnapShotFrequencyChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new ExportSnapShotFrequencyChoiceDescriptor());
        // Unlike the shared settings, this field is not marked required.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _exportSnapShotFrequencyChoice
        fieldValidator = new FieldValidator();
        // No occurrence bounds are set, so the frequency choice may be absent.
        desc.setValidator(fieldValidator);
    } //-- GeneralExportSnapShotComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public AccessMode getAccessMode(
    ) {
        // No access mode is defined for this class.
        return null;
    } //-- AccessMode getAccessMode() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public FieldDescriptor getIdentity(
    ) {
        // The identity field is never assigned in this class, so this always returns null.
        return identity;
    } //-- FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public Class getJavaClass(
    ) {
        return GeneralExportSnapShotComplexType.class;
    } //-- Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the validator for instances of the described class.
        return this;
    } //-- TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public String getXMLName(
    ) {
        return xmlName;
    } //-- String getXMLName() 

    /**
     * Method getExtends.
     * 
     * @return the extends.
     */
    public ClassDescriptor getExtends()
    {
        // The type extends no other described type.
        return null;
    }

}
