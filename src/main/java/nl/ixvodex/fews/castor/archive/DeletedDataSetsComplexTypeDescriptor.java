package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

//---------------------------------/
//- Imported classes and packages -/
//---------------------------------/

/**
 * Class DeletedDataSetsComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class DeletedDataSetsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

    public DeletedDataSetsComplexTypeDescriptor() {

        // The element lives in the archive namespace. nsPrefix is never assigned, so the prefix
        // getter returns null.
        nsURI = "http://www.ixvodex.nl/fews/archive";
        xmlName = "DeletedDataSetsComplexType";


        //- initialize element descriptors


        XMLFieldDescriptorImpl target_descriptor = null;
        org.exolab.castor.mapping.FieldHandler targetHandler = null;
        org.exolab.castor.xml.FieldValidator targetFV = null;

        // The field is a container (set below). Castor therefore reads and writes the group's own
        // fields directly inside this element, not inside a wrapper element named here.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(UpdatedDataSetGroup.class, "_updatedDataSetGroup", "-error-if-this-is-used-",
                NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(DeletedDataSetsComplexType::getUpdatedDataSetGroup, DeletedDataSetsComplexType::setUpdatedDataSetGroup, UpdatedDataSetGroup::new));
        desc.setContainer(true);
        // Fixes which descriptor describes the group's contents, so its fields are mapped by
        // UpdatedDataSetGroupDescriptor.
        desc.setClassDescriptor(new UpdatedDataSetGroupDescriptor());
        // Required, with minOccurs 1 below, so validating DeletedDataSetsComplexType fails while
        // the group is null.
        desc.setRequired(true);
        // Exactly one group, matching the single field in DeletedDataSetsComplexType.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator dataTimeFv = new org.exolab.castor.xml.FieldValidator();
        dataTimeFv.setMinOccurs(1);
        // Only presence is checked at this level. The group's own descriptor is responsible for
        // its fields.
        desc.setValidator(dataTimeFv);

    } //-- DeletedDataSetsComplexTypeDescriptor()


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
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the extended "ClassDescriptor".
     */
    @Override
    public ClassDescriptor getExtends() {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity "FieldDescriptor".
     */
    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return DeletedDataSetsComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor itself serves as the validator for instances of
        // DeletedDataSetsComplexType.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
