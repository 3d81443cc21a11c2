package nl.ixvodex.fews.castor;

/**
 * Castor metadata for ExportFileNameComplexType. It describes a choice group followed by optional
 * prefix, suffix and temporaryPrefix elements, all of type AdditionComplexType.
 */
public class ExportFileNameComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportFileNameComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ExportFileNameComplexType";
        // Sequence compositor: the choice members come first, then prefix, suffix and
        // temporaryPrefix in that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //-- initialize element descriptors

        //-- _exportFileNameComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportFileNameComplexTypeChoice.class, "_exportFileNameComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Handler for the choice object. Its factory creates an ExportFileNameComplexTypeChoice
        // when one of the choice's elements is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ExportFileNameComplexType::getExportFileNameComplexTypeChoice,
                ExportFileNameComplexType::setExportFileNameComplexTypeChoice,
                nl.ixvodex.fews.castor.ExportFileNameComplexTypeChoice::new));
        // A container field has no element of its own. The choice's members are read and written
        // directly as children of this type, using the choice descriptor set on the next line.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportFileNameComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _exportFileNameComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minOccurs and no setRequired call, so the validator imposes no count on the choice
        // group.
        desc.setValidator(fieldValidator);
        //-- _prefix
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdditionComplexType.class, "_prefix", "prefix", org.exolab.castor.xml.NodeType.Element);
        // prefix is optional: there is no setRequired call and no minOccurs, so a missing element
        // leaves the field null.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ExportFileNameComplexType::getPrefix,
                ExportFileNameComplexType::setPrefix,
                nl.ixvodex.fews.castor.AdditionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _prefix
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _suffix
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdditionComplexType.class, "_suffix", "suffix", org.exolab.castor.xml.NodeType.Element);
        // suffix follows the same rules as prefix and is optional, with a single occurrence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ExportFileNameComplexType::getSuffix,
                ExportFileNameComplexType::setSuffix,
                nl.ixvodex.fews.castor.AdditionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _suffix
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _temporaryPrefix
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdditionComplexType.class, "_temporaryPrefix", "temporaryPrefix", org.exolab.castor.xml.NodeType.Element);
        // temporaryPrefix is optional and single-valued, and uses the same AdditionComplexType as
        // prefix and suffix.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ExportFileNameComplexType::getTemporaryPrefix,
                ExportFileNameComplexType::setTemporaryPrefix,
                nl.ixvodex.fews.castor.AdditionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _temporaryPrefix
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // An empty validator, so temporaryPrefix may be absent.
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ExportFileNameComplexTypeDescriptor()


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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the class descriptor of the class extended by this
     * class.
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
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
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class<?> getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ExportFileNameComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and no fixed prefix is used when
        // marshalling.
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
        // Returning this makes the descriptor validate instances against the field validators
        // added in the constructor.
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
