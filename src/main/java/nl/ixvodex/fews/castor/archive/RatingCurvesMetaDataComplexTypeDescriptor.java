package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class RatingCurvesMetaDataComplexTypeDescriptor.
 */
public class RatingCurvesMetaDataComplexTypeDescriptor extends XMLClassDescriptorImpl {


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
    private java.lang.String xmlName = "RatingCurvesMetaDataComplexType";

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public RatingCurvesMetaDataComplexTypeDescriptor() {
        // Under the sequence compositor, members of the shared settings group come before any
        // ratingCurves elements.
        setCompositorAsSequence();

        java.lang.reflect.Field field;
        java.lang.reflect.Method getMethod;
        java.lang.reflect.Method setMethod;

        FieldValidator typeValidator;
        XMLFieldDescriptorImpl desc;

        //--------/
        //- init -/
        //--------/

        //-- _sharedGeneralSettingsGroup
        getMethod = null;
        setMethod = null;
        // A container's members are read and written directly inside this element with no wrapping
        // element. The placeholder XML name is therefore never written to a document.
        desc = new XMLFieldDescriptorImpl(SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup", "-error-if-this-is-used-", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(RatingCurvesMetaDataComplexType::getSharedGeneralSettingsGroup, RatingCurvesMetaDataComplexType::setSharedGeneralSettingsGroup, SharedGeneralSettingsGroup::new));
        desc.setContainer(true);
        // The group's own descriptor supplies the layout of the fields the container holds.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroupDescriptor());

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sharedGeneralSettingsGroup
        typeValidator = new FieldValidator();
        // No minimum occurrence is set, so the shared settings group may be absent.
        desc.setValidator(typeValidator);

        //-- _ratingCurvesList
        getMethod = null;
        setMethod = null;
        desc = new XMLFieldDescriptorImpl(RatingCurvesComplexType.class, "_ratingCurvesList", "ratingCurves", NodeType.Element);
        // Marshalling reads the whole array through getRatingCurves(). Unmarshalling appends each
        // new RatingCurvesComplexType through addRatingCurves, which keeps document order.
        desc.setHandler(new XmlListFieldHandler<RatingCurvesMetaDataComplexType, RatingCurvesComplexType>(RatingCurvesMetaDataComplexType::getRatingCurves, RatingCurvesMetaDataComplexType::addRatingCurves, RatingCurvesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");

        // Multivalued means that repeated ratingCurves elements each become one list entry.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _ratingCurvesList
        typeValidator = new FieldValidator();
        // Zero or more occurrences with no upper bound, so an empty list is valid.
        typeValidator.setMinOccurs(0);
        desc.setValidator(typeValidator);
    } //-- nl.ixvodex.fews.castor.archive.RatingCurvesMetaDataComplexTypeDescriptor()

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
        return RatingCurvesMetaDataComplexType.class;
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
