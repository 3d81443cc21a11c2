package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogSimpleTaskComplexTypeDescriptor.
 */
public class TaskRunDialogSimpleTaskComplexTypeDescriptor extends nl.ixvodex.fews.castor.TaskRunDialogTaskComplexTypeDescriptor {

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

    public TaskRunDialogSimpleTaskComplexTypeDescriptor() {
        super();
        // Registers the parent task descriptor as the base type without merging its field
        // descriptors into this one, so the inherited task fields stay described by the parent and
        // only relativePeriod is added here.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.TaskRunDialogTaskComplexTypeDescriptor());
        // Marshaling and unmarshaling match elements by this namespace and XML name, so both must
        // equal the schema's namespace and type name.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TaskRunDialogSimpleTaskComplexType";
        // Sequence compositor: child elements are expected in the order the schema lists them.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler         handler        = null;
        org.exolab.castor.xml.FieldValidator          fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _relativePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                // Only TaskRunDialogSimpleTaskComplexType instances are described here; any other
                // object fails this cast with ClassCastException.
                nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType target = (nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType) object;
                return target.getRelativePeriod();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType target = (nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType) object;
                    target.setRelativePeriod( (nl.ixvodex.fews.castor.RelativePeriodComplexType) value);
                }
                catch (Exception ex) {
                    // A failure in the cast or the setter, such as a value of another type,
                    // surfaces as IllegalStateException carrying only the original exception's
                    // text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Castor calls this to get an empty relativePeriod to fill while reading XML.
            public Object newInstance( Object parent ) {
                return new nl.ixvodex.fews.castor.RelativePeriodComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, a document without relativePeriod fails validation;
        // multivalued false allows at most one occurrence.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _relativePeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends descriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Falls back to the parent descriptor's identity whenever no identity field is set here.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
