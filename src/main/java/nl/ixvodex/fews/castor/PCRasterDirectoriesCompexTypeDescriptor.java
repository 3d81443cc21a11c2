package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Castor class descriptor for the PCRaster directory settings. Every child is a single string
 * element holding a path of up to 255 characters.
 */
public class PCRasterDirectoriesCompexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "PCRasterDirectoriesCompexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PCRasterDirectoriesCompexTypeDescriptor() {
        super();
        // Sequence compositor. The elements are added in document order: workDir, inputDir,
        // outputDir, stateDir, longTermAverageInputDir.
        setCompositorAsSequence();
        java.lang.reflect.Field  useField = null;
        java.lang.reflect.Method useMethod = null;
        java.lang.reflect.Method setMethod = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc = null;
        org.exolab.castor.xml.XMLFieldHandler             handler = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator2 = null;
        //-- _workDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_workDir", "workDir", org.exolab.castor.xml.NodeType.Element );
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  PCRasterDirectoriesCompexType::getWorkDir,   PCRasterDirectoriesCompexType::setWorkDir );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for workDir
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator11 = new org.exolab.castor.xml.validators.StringValidator();
        {
            //-- local scope
            {
              //-- local scope
              typeValidator11.setMaxLength(255);
            }
            {
              //-- local scope
              typeValidator11.setWhiteSpace("preserve");
            }
            {
              //-- local scope
              typeValidator11.addPattern("([^\\s])|([^\\s].*[^\\s])");
            }
        }
        fieldValidator2.setValidator(typeValidator11);
        desc.setValidator(fieldValidator2);
        //-- _inputDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_inputDir", "inputDir", org.exolab.castor.xml.NodeType.Element );
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  PCRasterDirectoriesCompexType::getInputDir,   PCRasterDirectoriesCompexType::setInputDir );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // inputDir is required, with minOccurs 1 below. A file without it fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for inputDir
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        org.exolab.castor.xml.validators.StringValidator typeValidator12 = new org.exolab.castor.xml.validators.StringValidator();
        {
            //-- local scope
            {
              //-- local scope
              typeValidator12.setMaxLength(255);
            }
            {
              //-- local scope
              typeValidator12.setWhiteSpace("preserve");
            }
            {
              //-- local scope
              typeValidator12.addPattern("([^\\s])|([^\\s].*[^\\s])");
            }
        }
        fieldValidator2.setValidator(typeValidator12);
        desc.setValidator(fieldValidator2);
        //-- _outputDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_outputDir", "outputDir", org.exolab.castor.xml.NodeType.Element );
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  PCRasterDirectoriesCompexType::getOutputDir,   PCRasterDirectoriesCompexType::setOutputDir );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // outputDir is required just like inputDir.
        desc.setRequired(true);
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for outputDir
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator2.setMinOccurs(1);
        }
        org.exolab.castor.xml.validators.StringValidator typeValidator13 = new org.exolab.castor.xml.validators.StringValidator();
        {
            //-- local scope
            {
              //-- local scope
              typeValidator13.setMaxLength(255);
            }
            {
              //-- local scope
              typeValidator13.setWhiteSpace("preserve");
            }
            {
              //-- local scope
              typeValidator13.addPattern("([^\\s])|([^\\s].*[^\\s])");
            }
        }
        fieldValidator2.setValidator(typeValidator13);
        desc.setValidator(fieldValidator2);
        //-- _stateDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_stateDir", "stateDir", org.exolab.castor.xml.NodeType.Element );
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  PCRasterDirectoriesCompexType::getStateDir,   PCRasterDirectoriesCompexType::setStateDir );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for stateDir
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator14 = new org.exolab.castor.xml.validators.StringValidator();
        {
            //-- local scope
            {
              //-- local scope
              typeValidator14.setMaxLength(255);
            }
            {
              //-- local scope
              typeValidator14.setWhiteSpace("preserve");
            }
            {
              //-- local scope
              typeValidator14.addPattern("([^\\s])|([^\\s].*[^\\s])");
            }
        }
        fieldValidator2.setValidator(typeValidator14);
        desc.setValidator(fieldValidator2);
        //-- _longTermAverageInputDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_longTermAverageInputDir", "longTermAverageInputDir", org.exolab.castor.xml.NodeType.Element );
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(  PCRasterDirectoriesCompexType::getLongTermAverageInputDir,   PCRasterDirectoriesCompexType::setLongTermAverageInputDir );
                desc.setHandler(handler);
                desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
                addFieldDescriptor(desc);

        //validation for longTermAverageInputDir
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator15 = new org.exolab.castor.xml.validators.StringValidator();
        {
            //-- local scope
            {
              //-- local scope
              typeValidator15.setMaxLength(255);
            }
            {
              //-- local scope
              typeValidator15.setWhiteSpace("preserve");
            }
            {
              //-- local scope
              typeValidator15.addPattern("([^\\s])|([^\\s].*[^\\s])");
            }
        }
        fieldValidator2.setValidator(typeValidator15);
        desc.setValidator(fieldValidator2);

    } //-- nl.ixvodex.fews.castor.PCRasterDirectoriesCompexTypeDescriptor()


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
        // No parent descriptor, so all five directory fields are declared in this constructor.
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
        return nl.ixvodex.fews.castor.PCRasterDirectoriesCompexType.class;
    }

    /**
     * Method getNameSpacePrefix.Returns the namespace prefix to use
     * when marshaling as XML.
     * @return the namespace prefix
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so null is returned.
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
        // The descriptor itself acts as the type validator, applying the per-field string
        // validators above.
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
