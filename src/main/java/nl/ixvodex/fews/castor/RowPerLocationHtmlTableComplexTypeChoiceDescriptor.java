package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationHtmlTableComplexTypeChoiceDescriptor.
 */
@SuppressWarnings("all")
public class RowPerLocationHtmlTableComplexTypeChoiceDescriptor extends
        org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public RowPerLocationHtmlTableComplexTypeChoiceDescriptor() {
        super();
        // The class-level namespace has to match the URI set on both field descriptors below.
        nsURI = "http://www.ixvodex.nl/fews";

        org.exolab.castor.mapping.AccessMode acc = null;
        java.lang.reflect.Field typeField = null;
        java.lang.reflect.Method[] typeMethods = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // -- set grouping compositor
        setCompositorAsChoice();
        // -- initialize element and attribute fields

        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                Boolean.TYPE, "_omitRowsWithOnlyMissingValues",
                "omitRowsWithOnlyMissingValues",
                org.exolab.castor.xml.NodeType.Element);
        // Both booleans are primitives, so false alone cannot tell "absent" from "false". The has
        // and delete accessors track presence, which lets an unset flag be left out of the output
        // instead of being written as false.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                                RowPerLocationHtmlTableComplexTypeChoice::getOmitRowsWithOnlyMissingValues,
                                RowPerLocationHtmlTableComplexTypeChoice::hasOmitRowsWithOnlyMissingValues,
                                RowPerLocationHtmlTableComplexTypeChoice::setOmitRowsWithOnlyMissingValues,
                                RowPerLocationHtmlTableComplexTypeChoice::deleteOmitRowsWithOnlyMissingValues));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // There is no setRequired call, so this element is optional. Under the choice compositor
        // it stands as the alternative to the element that follows.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- validation code for: _omitRowsWithOnlyMissingValues
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            // The BooleanValidator only checks that the text is a valid boolean lexical value.
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // This is the second alternative of the choice. The descriptor was reassigned only after
        // the first one was added, so both stay registered.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                Boolean.TYPE, "_onlyWriteRowsWithCrossedThresholds",
                "onlyWriteRowsWithCrossedThresholds",
                org.exolab.castor.xml.NodeType.Element);
        // Presence is tracked the same way as for omitRowsWithOnlyMissingValues, through the has
        // and delete accessors.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                                RowPerLocationHtmlTableComplexTypeChoice::getOnlyWriteRowsWithCrossedThresholds,
                                RowPerLocationHtmlTableComplexTypeChoice::hasOnlyWriteRowsWithCrossedThresholds,
                                RowPerLocationHtmlTableComplexTypeChoice::setOnlyWriteRowsWithCrossedThresholds,
                                RowPerLocationHtmlTableComplexTypeChoice::deleteOnlyWriteRowsWithCrossedThresholds));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // It is single valued and optional, like the first alternative.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- validation code for: _onlyWriteRowsWithCrossedThresholds
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends value (can be null)
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own validator for the choice group.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
