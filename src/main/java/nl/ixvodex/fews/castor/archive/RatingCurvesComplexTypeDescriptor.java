package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class RatingCurvesComplexTypeDescriptor.
 */
public class RatingCurvesComplexTypeDescriptor extends XMLClassDescriptorImpl {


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
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName = "RatingCurvesComplexType";

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public RatingCurvesComplexTypeDescriptor() {
        // Fields are registered in the order the sequence compositor expects them in XML:
        // relativeFilePath, then areaId, then creationTime. Reordering the addFieldDescriptor
        // calls changes the expected element order.
        setCompositorAsSequence();

        java.lang.reflect.Field field;
        java.lang.reflect.Method getMethod;
        java.lang.reflect.Method setMethod;

        FieldValidator typeValidator;
        XMLFieldDescriptorImpl desc;

        //--------/
        //- init -/
        //--------/

        //-- _relativeFilePath
        getMethod = null;
        setMethod = null;
        // The Java field "_relativeFilePath" maps to the XML element "relativeFilePath".
        // NodeType.Element makes it a child element, not an attribute.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_relativeFilePath", "relativeFilePath", NodeType.Element);
        // The string is replaced through the setter, never changed in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(RatingCurvesComplexType::getRelativeFilePath, RatingCurvesComplexType::setRelativeFilePath));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");

        // Required, together with minOccurs 1 below, means a document without this element fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _relativeFilePath
        typeValidator = new FieldValidator();
        typeValidator.setMinOccurs(1);
        StringValidator relativeFilePathValidator = new StringValidator();
        // A minimum length of 1 rejects an empty value. Whitespace is preserved, so a value made
        // only of spaces still passes.
        relativeFilePathValidator.setMinLength( 1 );
        relativeFilePathValidator.setWhiteSpace( "preserve" );
        typeValidator.setValidator(relativeFilePathValidator);
        desc.setValidator(typeValidator);

        //-- _areaId
        getMethod = null;
        setMethod = null;
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(RatingCurvesComplexType::getAreaId, RatingCurvesComplexType::setAreaId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");

        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _areaId
        typeValidator = new FieldValidator();
        typeValidator.setMinOccurs(1);
        StringValidator areaIdValidator = new StringValidator();
        areaIdValidator.setMinLength( 1 );
        // areaId must be 1 to 64 characters inclusive. For example, a 65-character id fails
        // validation.
        areaIdValidator.setMaxLength( 64 );
        areaIdValidator.setWhiteSpace( "preserve" );
        typeValidator.setValidator(areaIdValidator);
        desc.setValidator(typeValidator);

        //-- _creationTime
        getMethod = null;
        setMethod = null;
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.DateTimeComplexType.class, "_creationTime", "creationTime", NodeType.Element);
        // Unmarshalling fills a fresh DateTimeComplexType from DateTimeComplexType::new and then
        // hands it to setCreationTime.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(RatingCurvesComplexType::getCreationTime, RatingCurvesComplexType::setCreationTime, DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");

        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _creationTime
        typeValidator = new FieldValidator();
        // Only the presence of creationTime is checked here. No content validator is attached at
        // this level.
        typeValidator.setMinOccurs(1);
        desc.setValidator(typeValidator);
    } //-- nl.ixvodex.fews.castor.archive.RatingCurvesComplexTypeDescriptor()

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
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the class descriptor for the extended class.
     */
    public ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public FieldDescriptor getIdentity(
    ) {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.archive.RatingCurvesComplexType.class;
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
    public TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the type validator for this class.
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
