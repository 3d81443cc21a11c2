package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
* Class NetcdfStorageExportComplexTypeDescriptor.
*/
@SuppressWarnings("all")
public class NetcdfStorageExportComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity always returns null and this type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfStorageExportComplexTypeDescriptor() {
        super();
        xmlName = "NetcdfStorageExportComplexType";
        nsURI = "http://www.ixvodex.nl/fews";
      //-- set grouping compositor
      setCompositorAsSequence();
        // Fields are added in sequence order, so filePathPattern is written and read before the
        // matchingAttributeId elements. Reordering the addFieldDescriptor calls changes the XML
        // that is expected.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator  = null;

        //-- initialize element descriptors

        //-- _filePathPattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_filePathPattern", "filePathPattern", org.exolab.castor.xml.NodeType.Element);
        // A String cannot be changed in place, so the handler sets a new value instead of mutating
        // the existing one.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(NetcdfStorageExportComplexType::getFilePathPattern,
                NetcdfStorageExportComplexType::setFilePathPattern));
        // The element only matches when it is in this namespace; the same name in no namespace is
        // not bound to this field.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _filePathPattern
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // With whitespace preserved, an empty string fails, but a single space has length 1
            // and passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _matchingAttributeIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_matchingAttributeIdList", "matchingAttributeId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // The getter returns the whole array while the adder takes one id, so unmarshalling
        // appends each matchingAttributeId element in document order.
        desc.setHandler(new XmlListFieldHandler<NetcdfStorageExportComplexType, java.lang.String>(NetcdfStorageExportComplexType::getMatchingAttributeId,
                NetcdfStorageExportComplexType::addMatchingAttributeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with setMinOccurs(1) below, an instance whose list is empty fails validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _matchingAttributeIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // No minimum length is set here, so an empty id string passes validation.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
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
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // null means no specific access mode is declared for this type.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // null because this type extends no other described type.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.NetcdfStorageExportComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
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
    @Override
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
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the validator for the class.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
