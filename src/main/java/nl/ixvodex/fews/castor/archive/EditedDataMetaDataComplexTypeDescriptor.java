/*
 * Describes to Castor how EditedDataMetaDataComplexType maps onto the XML type of that name in the
 * archive namespace. The constructor sets a sequence compositor and then registers one field
 * descriptor per property: userId, areaId, creationTime, startTime, endTime, the repeated
 * editedFile list and piXmlFile. Each descriptor pairs a getter/setter handler with a
 * FieldValidator. Castor reads these descriptors while marshalling and unmarshalling to find each
 * child element, and uses them during validation to check occurrence and string length rules. The
 * remaining overrides report the fixed class, names and validator of this descriptor.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

//---------------------------------/
//- Imported classes and packages -/
//---------------------------------/

/**
 * Class EditedDataMetaDataComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class EditedDataMetaDataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

    public EditedDataMetaDataComplexTypeDescriptor() {

        // Class-level namespace; each element descriptor below repeats it through setNameSpaceURI,
        // so child elements are matched in the same namespace.
        nsURI = "http://www.ixvodex.nl/fews/archive";
        // Name of the XML type this class maps to, returned by getXMLName.
        xmlName = "EditedDataMetaDataComplexType";


        //- set grouping compositor
        setCompositorAsSequence();
        //- initialize element descriptors


        XMLFieldDescriptorImpl target_descriptor = null;
        org.exolab.castor.mapping.FieldHandler targetHandler = null;
        org.exolab.castor.xml.FieldValidator targetFV = null;

        // userId is a required String child element; the order of the addFieldDescriptor calls
        // gives the element order used with the sequence compositor set above.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_userId", "userId",
                NodeType.Element);
        // Strings cannot be changed in place, so Castor stores a new value through the setter
        // instead of updating an existing instance.
        desc.setImmutable(true);
        // Handler built from method references: the getter supplies the value when marshalling,
        // and the setter receives it when unmarshalling.
        desc.setHandler(new XmlFieldGetterSetter(EditedDataMetaDataComplexType::getUserId, EditedDataMetaDataComplexType::setUserId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Marks the element as mandatory; the FieldValidator below enforces this with minOccurs 1
        // when validation runs.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator userIdFv = new org.exolab.castor.xml.FieldValidator();
        userIdFv.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator userIdValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Length rule of 1 to 64 characters, so an empty userId fails validation and so does one
        // with 65 characters.
        userIdValidator.setMinLength(1);
        userIdValidator.setMaxLength(64);
        // preserve keeps whitespace as written, so leading or trailing spaces count toward the
        // 64-character limit.
        userIdValidator.setWhiteSpace("preserve");
        userIdFv.setValidator(userIdValidator);
        desc.setValidator(userIdFv);

        // areaId follows the same pattern as userId: a required, immutable String of 1 to 64
        // characters.
        desc = new XMLFieldDescriptorImpl(String.class, "_areaId", "areaId",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(EditedDataMetaDataComplexType::getAreaId, EditedDataMetaDataComplexType::setAreaId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator areaId = new org.exolab.castor.xml.FieldValidator();
        areaId.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator areaIdValidator = new org.exolab.castor.xml.validators.StringValidator();
        areaIdValidator.setMinLength(1);
        areaIdValidator.setMaxLength(64);
        areaIdValidator.setWhiteSpace("preserve");
        areaId.setValidator(areaIdValidator);
        desc.setValidator(areaId);

        // creationTime is a nested complex element, so no StringValidator applies; only the
        // minOccurs 1 check below is attached.
        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_creationTime","creationTime",
                NodeType.Element);
        // The third argument is a factory, so Castor can create an empty DateTimeComplexType to
        // fill while unmarshalling.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(EditedDataMetaDataComplexType::getCreationTime, EditedDataMetaDataComplexType::setCreationTime, DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator creationTimeFv = new org.exolab.castor.xml.FieldValidator();
        creationTimeFv.setMinOccurs(1);
        desc.setValidator(creationTimeFv);

        // startTime and endTime repeat the creationTime setup; each is a required
        // DateTimeComplexType element.
        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_startTime", "startTime",
                NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(EditedDataMetaDataComplexType::getStartTime, EditedDataMetaDataComplexType::setStartTime, DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator startTimeFv = new org.exolab.castor.xml.FieldValidator();
        startTimeFv.setMinOccurs(1);
        desc.setValidator(startTimeFv);

        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_endTime", "endTime",
                NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(EditedDataMetaDataComplexType::getEndTime, EditedDataMetaDataComplexType::setEndTime, DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator endTimeFv = new org.exolab.castor.xml.FieldValidator();
        endTimeFv.setMinOccurs(1);
        desc.setValidator(endTimeFv);

        // Maps the list field onto repeated editedFile elements, one element per string.
        desc = new XMLFieldDescriptorImpl(String.class, "_editedFileList", "editedFile",
                NodeType.Element);
        desc.setImmutable(true);
        // Pairs the array getter, which copies the list into a new String array, with the
        // single-item addEditedFile, so unmarshalling appends each element to the list in document
        // order.
        desc.setHandler(new XmlListFieldHandler<EditedDataMetaDataComplexType, String>(EditedDataMetaDataComplexType::getEditedFile, EditedDataMetaDataComplexType::addEditedFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Multivalued and never marked required, so the list may hold any number of entries.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator editedFileFv = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 lets the element be absent, which leaves the list empty; each entry that is
        // present must still have at least one character.
        editedFileFv.setMinOccurs(0);
        org.exolab.castor.xml.validators.StringValidator editedFileValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Only a minimum length is set, so file names have no upper length bound here.
        editedFileValidator.setMinLength(1);
        editedFileValidator.setWhiteSpace("preserve");
        editedFileFv.setValidator(editedFileValidator);
        desc.setValidator(editedFileFv);

        // piXmlFile is required and must be at least one character long; unlike userId and areaId
        // it has no maximum length.
        desc = new XMLFieldDescriptorImpl(String.class, "_piXmlFile", "piXmlFile",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(EditedDataMetaDataComplexType::getPiXmlFile, EditedDataMetaDataComplexType::setPiXmlFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator piXmlFileFv = new org.exolab.castor.xml.FieldValidator();
        piXmlFileFv.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator piXmlFileValidator = new org.exolab.castor.xml.validators.StringValidator();
        piXmlFileValidator.setMinLength(1);
        piXmlFileValidator.setWhiteSpace("preserve");
        piXmlFileFv.setValidator(piXmlFileValidator);
        desc.setValidator(piXmlFileFv);

    } //-- EditedDataMetaDataComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        // Returning null declares no access mode for this class.
        return null;
    } //-- AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the extended "ClassDescriptor".
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No super-type descriptor is returned, so the mapping treats this type as extending
        // nothing.
        return null;
    } //-- ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity "FieldDescriptor".
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null and the class has no identity field.
        return identity;
    } //-- FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        // Ties this descriptor to the class it describes.
        return nl.ixvodex.fews.castor.archive.EditedDataMetaDataComplexType.class;
    } //-- Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so null is returned and no prefix is requested.
        return nsPrefix;
    } //-- String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        // Returns the URI set in the constructor.
        return nsURI;
    } //-- String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor itself acts as the TypeValidator and checks the field validators
        // registered in the constructor.
        return this;
    } //-- TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // Returns the xmlName set in the constructor.
        return xmlName;
    } //-- String getXMLName()

}
