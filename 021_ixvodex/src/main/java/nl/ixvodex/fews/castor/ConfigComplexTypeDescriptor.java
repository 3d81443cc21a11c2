/*
 * Describes to the Castor XML framework how ConfigComplexType maps to and from a
 * "ConfigComplexType" element in the fews namespace. The constructor registers three child element
 * descriptors, for moduleParameterFiles, moduleDataSetFiles and moduleParameters. Each descriptor
 * has an anonymous handler that reads and writes the value through the matching ConfigComplexType
 * getter and setter. During unmarshalling the handler also creates the empty child object that
 * Castor fills. The overridden getters supply the Java class, XML name, namespace and validator
 * that Castor queries when it processes this type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConfigComplexTypeDescriptor.
 */
public class ConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ConfigComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigComplexTypeDescriptor() {
        super();

        // Declares the children as a sequence, so the order of the addFieldDescriptor calls below
        // fixes the element order: moduleParameterFiles, then moduleDataSetFiles, then
        // moduleParameters. Reordering these blocks changes the expected XML order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc            = null;
        org.exolab.castor.xml.XMLFieldHandler              handler         = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator  = null;

        //-- initialize element descriptors

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleParameterFilesComplexType.class, "_moduleParameterFiles", "moduleParameterFiles", org.exolab.castor.xml.NodeType.Element);
        // The handler is the only link between the descriptor and the bean. getValue casts the
        // target to ConfigComplexType, so passing any other object raises a ClassCastException
        // here.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
            {
                ConfigComplexType target = (ConfigComplexType) object;
                return target.getModuleParameterFiles();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
            {
                // Any failure, including a value of the wrong type failing the cast, is rethrown
                // as IllegalStateException. Only the cause's toString text is carried over, not
                // the cause itself.
                try {
                    ConfigComplexType target = (ConfigComplexType) object;
                    target.setModuleParameterFiles( (nl.ixvodex.fews.castor.ModuleParameterFilesComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Castor calls this to get a fresh child object to populate when it meets the element.
            // The parent argument is ignored.
            public java.lang.Object newInstance( java.lang.Object parent ) {
                return new nl.ixvodex.fews.castor.ModuleParameterFilesComplexType();
            }
        } );
        desc.setHandler(handler);
        // Each child element is qualified with the same namespace URI as the root element returned
        // by getNameSpaceURI.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks the field as single-valued, so the handler exchanges one object rather than a
        // collection. A repeated element is not accumulated here.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _moduleParameterFiles
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // The validator is attached with no occurrence limits set in this code. Whatever it
            // enforces comes from FieldValidator's own defaults.
            desc.setValidator(fieldValidator);
        }
        // The same pattern as above applies to moduleDataSetFiles, wired to its own getter, setter
        // and type.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType.class, "_moduleDataSetFiles", "moduleDataSetFiles", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
            {
                ConfigComplexType target = (ConfigComplexType) object;
                return target.getModuleDataSetFiles();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ConfigComplexType target = (ConfigComplexType) object;
                    target.setModuleDataSetFiles( (nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                return new nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _moduleDataSetFiles
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            desc.setValidator(fieldValidator);
        }
        // The same pattern again applies to moduleParameters, which is the last element in the
        // sequence.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleParametersComplexType.class, "_moduleParameters", "moduleParameters", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
            {
                ConfigComplexType target = (ConfigComplexType) object;
                return target.getModuleParameters();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ConfigComplexType target = (ConfigComplexType) object;
                    target.setModuleParameters( (nl.ixvodex.fews.castor.ModuleParametersComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                return new nl.ixvodex.fews.castor.ModuleParametersComplexType();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _moduleParameters
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            desc.setValidator(fieldValidator);
        }
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the Class instance represented by this descriptor's
     * super class.
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null, so this descriptor declares no parent class descriptor. Only the fields
        // registered in the constructor describe the type.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // This must match the class the handlers cast to. Otherwise every getValue and setValue
        // call would fail with a cast error.
        return nl.ixvodex.fews.castor.ConfigComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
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
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        // This returns the namespace held in nsURI, the same URI given to each child element.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own TypeValidator. Validation of ConfigComplexType
        // therefore runs against the field validators set in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // This returns the element name held in xmlName, which Castor uses for the root element of
        // this type.
        return xmlName;
    }

}
