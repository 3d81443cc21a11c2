package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Castor class descriptor that maps PCRasterComplexType to the XML complex type of the same name
 * in the fews namespace.
 */
public class PCRasterComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "PCRasterComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PCRasterComplexTypeDescriptor() {
        super();
        // Sequence compositor. The version attribute is registered first, then the child elements
        // in document order: description, directories, adapterfiles, modelFiles.
        setCompositorAsSequence();
        java.lang.reflect.Field  useField = null;
        java.lang.reflect.Method useMethod = null;
        java.lang.reflect.Method setMethod = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc = null;
        org.exolab.castor.xml.XMLFieldHandler             handler = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator2 = null;
        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute );
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  PCRasterComplexType::getVersion,   PCRasterComplexType::setVersion );
                desc.setHandler(handler);
        // The version attribute is required. A file without it fails validation.
        desc.setRequired(true);
                addFieldDescriptor(desc);

        //validation for version
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        org.exolab.castor.xml.validators.StringValidator typeValidator6 = new org.exolab.castor.xml.validators.StringValidator();
        {
            //-- local scope
            {
              //-- local scope
              typeValidator6.setMinLength(1);
            }
            {
              //-- local scope
              typeValidator6.setMaxLength(64);
            }
            {
              //-- local scope
              typeValidator6.setWhiteSpace("preserve");
            }
        }
        // Fixed value: only "1.1" is accepted for version, so the length bounds of 1 to 64 never
        // decide the outcome for a valid file.
        typeValidator6.setFixed("1.1");
        fieldValidator2.setValidator(typeValidator6);
        desc.setValidator(fieldValidator2);
        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element );
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  PCRasterComplexType::getDescription,   PCRasterComplexType::setDescription );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for description
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator7 = new org.exolab.castor.xml.validators.StringValidator();
        {
            //-- local scope
            {
              //-- local scope
              typeValidator7.setWhiteSpace("preserve");
            }
        }
        fieldValidator2.setValidator(typeValidator7);
        desc.setValidator(fieldValidator2);
        //-- _directories
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.PCRasterDirectoriesCompexType.class, "_directories", "directories", org.exolab.castor.xml.NodeType.Element );
        // The constructor reference lets the unmarshaller create the directories object when the
        // element is met. The element must occur once.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(  PCRasterComplexType::getDirectories,   PCRasterComplexType::setDirectories,  PCRasterDirectoriesCompexType::new );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for directories
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator2);
        //-- _adapterfiles
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.PCRasterAdapterFilesComplexType.class, "_adapterfiles", "adapterfiles", org.exolab.castor.xml.NodeType.Element );
        // Required single element, created through the PCRasterAdapterFilesComplexType constructor
        // during unmarshalling.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(  PCRasterComplexType::getAdapterfiles,   PCRasterComplexType::setAdapterfiles,  PCRasterAdapterFilesComplexType::new );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for adapterfiles
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator2);
        //-- _modelFiles
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.PCRasterModelFilesComplexType.class, "_modelFiles", "modelFiles", org.exolab.castor.xml.NodeType.Element );
        // Required single element. modelFiles is the last child in the sequence.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(  PCRasterComplexType::getModelFiles,   PCRasterComplexType::setModelFiles,  nl.ixvodex.fews.castor.PCRasterModelFilesComplexType::new );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for modelFiles
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator2);

    } //-- nl.ixvodex.fews.castor.PCRasterComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.Returns the access mode specified for the
     * class descriptor.
     * @return the access mode specified for the class
     */
    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.Returns the Class descriptor of the parent
     * class.
     * @return the extends Class.
     */
    @Override
    public ClassDescriptor getExtends() {
        // No parent descriptor, so all fields of the type are declared in this constructor.
        return null;
    }

    /**
     * Method getIdentity.Returns the identity field, null if this
     * class has no identity.
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.Returns the Java class for this element.
     * @return the class
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PCRasterComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.Returns the namespace prefix to use
     * when marshaling as XML.
     * @return the namespace prefix
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so null is returned and no prefix is fixed here.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.Returns the namespace URI used when
     * marshaling and unmarshaling as XML.
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.Returns a TypeValidator for this class
     * @return the TypeValidator for this class
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, running the field validators set in
        // the constructor.
        return this;
    }

    /**
     * Method getXMLName.Returns the XML Schema name used when
     * marshaling and unmarshaling as XML.
     * @return the name used when marshaling and unmarshaling as XML
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
