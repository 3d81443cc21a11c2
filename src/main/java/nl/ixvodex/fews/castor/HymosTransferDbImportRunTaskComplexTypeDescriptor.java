/*
 * Maps a HymosTransferDbImportRunTaskComplexType bean to and from an ordered sequence of child
 * elements in the fews namespace for Castor. The constructor registers six field descriptors in
 * element order: four string children checked by StringValidator length and pattern rules, a
 * repeated timeSeriesSet list, and a single importTimeZone object. Each descriptor's handler
 * connects the element to the bean's accessors, and its FieldValidator carries the occurrence
 * rules. Castor reads the class, XML name, namespace and validator through the getters at the
 * bottom, and validation runs through this descriptor itself. Only importDirectory and
 * timeSeriesSet are required.
 */
package nl.ixvodex.fews.castor;

/**
 * Class HymosTransferDbImportRunTaskComplexTypeDescriptor.
 */
@SuppressWarnings({"rawtypes"})
public class HymosTransferDbImportRunTaskComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    // Every child element repeats this namespace in its own setNameSpaceURI call, so both places
    // must change together.
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "HymosTransferDbImportRunTaskComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public HymosTransferDbImportRunTaskComplexTypeDescriptor() {
        super();
        // The children form a sequence, so the addFieldDescriptor order below is the order in
        // which the elements must appear: importDirectory first and importTimeZone last.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
        java.lang.Class eventProducer = null;
        java.lang.Class finalType = null;

        //-- _importDirectory
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importDirectory", "importDirectory", org.exolab.castor.xml.NodeType.Element);
        // The String value is marked immutable, so Castor passes the finished text to the setter
        // instead of creating an object and filling it in place.
        xmlFieldDescriptorImpl4.setImmutable(true);
        // A plain getter and setter pair is enough here, because the value is built directly from
        // the element text and needs no factory.
        org.exolab.castor.mapping.FieldHandler handler4 = (new org.exolab.castor.xml.XmlFieldGetterSetter(HymosTransferDbImportRunTaskComplexType::getImportDirectory,
                HymosTransferDbImportRunTaskComplexType::setImportDirectory));
        xmlFieldDescriptorImpl4.setHandler(handler4);
        xmlFieldDescriptorImpl4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // importDirectory is required and single, and minOccurs 1 below makes a missing element
        // fail validation.
        xmlFieldDescriptorImpl4.setRequired(true);
        xmlFieldDescriptorImpl4.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl4);

        //-- validation code for: xmlFieldDescriptorImpl4
        org.exolab.castor.xml.FieldValidator fieldValidator5 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator5.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // Values longer than 255 characters fail; a directory path of 256 characters is
          // rejected.
          typeValidator.setMaxLength(255);

            // Whitespace is preserved rather than trimmed or collapsed before checking, so leading
            // or trailing spaces still reach the pattern below.
            typeValidator.setWhiteSpace("preserve");

            // The pattern accepts either one non-whitespace character or text that starts and ends
            // with non-whitespace. "a" and "in dir" match, while " in" or "in " fail, and so does
            // a value made only of spaces.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");

          fieldValidator5.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl4.setValidator(fieldValidator5);


        //-- _idMapId
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl6 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", org.exolab.castor.xml.NodeType.Element);
        // This uses the same immutable String handling as importDirectory, but there is no
        // setRequired call, so idMapId may be omitted.
        xmlFieldDescriptorImpl6.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler handler6 = (new org.exolab.castor.xml.XmlFieldGetterSetter(HymosTransferDbImportRunTaskComplexType::getIdMapId,
                HymosTransferDbImportRunTaskComplexType::setIdMapId));
        xmlFieldDescriptorImpl6.setHandler(handler6);
        xmlFieldDescriptorImpl6.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl6.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl6);

        //-- validation code for: xmlFieldDescriptorImpl6
        org.exolab.castor.xml.FieldValidator fieldValidator7 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // When idMapId is present, it must have 1 to 64 characters; a zero-length value fails
          // the minimum and 65 characters fail the maximum. No pattern is added, so unlike
          // importDirectory, surrounding spaces pass.
          typeValidator.setMinLength(1);
          typeValidator.setMaxLength(64);

            typeValidator.setWhiteSpace("preserve");

          fieldValidator7.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl6.setValidator(fieldValidator7);


        //-- _unitConversionsId
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl8 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unitConversionsId", "unitConversionsId", org.exolab.castor.xml.NodeType.Element);
        // unitConversionsId is another optional string element, handled through its own getter and
        // setter.
        xmlFieldDescriptorImpl8.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler handler8 = (new org.exolab.castor.xml.XmlFieldGetterSetter(HymosTransferDbImportRunTaskComplexType::getUnitConversionsId,
                HymosTransferDbImportRunTaskComplexType::setUnitConversionsId));
        xmlFieldDescriptorImpl8.setHandler(handler8);
        xmlFieldDescriptorImpl8.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl8.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl8);

        //-- validation code for: xmlFieldDescriptorImpl8
        org.exolab.castor.xml.FieldValidator fieldValidator9 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // These are the same 1-to-64-character limits as idMapId. Each of the three identifier
          // blocks sets its own limits, so changing one does not change the others.
          typeValidator.setMinLength(1);
          typeValidator.setMaxLength(64);

            typeValidator.setWhiteSpace("preserve");

          fieldValidator9.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl8.setValidator(fieldValidator9);


        //-- _flagConversionsId
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl10 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_flagConversionsId", "flagConversionsId", org.exolab.castor.xml.NodeType.Element);
        // flagConversionsId follows the same optional, immutable String handling as the other two
        // identifiers.
        xmlFieldDescriptorImpl10.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler handler10 = (new org.exolab.castor.xml.XmlFieldGetterSetter(HymosTransferDbImportRunTaskComplexType::getFlagConversionsId,
                HymosTransferDbImportRunTaskComplexType::setFlagConversionsId));
        xmlFieldDescriptorImpl10.setHandler(handler10);
        xmlFieldDescriptorImpl10.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl10.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl10);

        //-- validation code for: xmlFieldDescriptorImpl10
        org.exolab.castor.xml.FieldValidator fieldValidator11 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // flagConversionsId has the same 1-to-64-character bounds and preserved whitespace as
          // idMapId and unitConversionsId.
          typeValidator.setMinLength(1);
          typeValidator.setMaxLength(64);

            typeValidator.setWhiteSpace("preserve");

          fieldValidator11.setValidator(typeValidator);
        }
        xmlFieldDescriptorImpl10.setValidator(fieldValidator11);


        //-- _timeSeriesSetList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl12 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The list handler builds each timeSeriesSet element as a new TimeSeriesSetComplexType.
        // Castor fills it from the element, and addTimeSeriesSet appends it. Marshalling writes
        // the entries returned by getTimeSeriesSet.
        org.exolab.castor.mapping.FieldHandler handler12 = (new org.exolab.castor.xml.XmlListFieldHandler<HymosTransferDbImportRunTaskComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(HymosTransferDbImportRunTaskComplexType::getTimeSeriesSet,
                HymosTransferDbImportRunTaskComplexType::addTimeSeriesSet, TimeSeriesSetComplexType::new));
        xmlFieldDescriptorImpl12.setHandler(handler12);
        xmlFieldDescriptorImpl12.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl12.setRequired(true);
        // Marking the field multivalued lets timeSeriesSet repeat, which matches the list field
        // named in the descriptor.
        xmlFieldDescriptorImpl12.setMultivalued(true);
        addFieldDescriptor(xmlFieldDescriptorImpl12);

        //-- validation code for: xmlFieldDescriptorImpl12
        org.exolab.castor.xml.FieldValidator fieldValidator13 = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 demands at least one timeSeriesSet. There is no setMaxOccurs call, so no
        // upper limit is set here.
        fieldValidator13.setMinOccurs(1);
        xmlFieldDescriptorImpl12.setValidator(fieldValidator13);


        //-- _importTimeZone
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl14 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class, "_importTimeZone", "importTimeZone", org.exolab.castor.xml.NodeType.Element);
        // When an importTimeZone element is read, the handler constructs a TimeZoneComplexType,
        // lets Castor fill it, and passes it to setImportTimeZone.
        org.exolab.castor.mapping.FieldHandler handler14 = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType::getImportTimeZone,
                nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType::setImportTimeZone, TimeZoneComplexType::new));
        xmlFieldDescriptorImpl14.setHandler(handler14);
        xmlFieldDescriptorImpl14.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xmlFieldDescriptorImpl14.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptorImpl14);

        //-- validation code for: xmlFieldDescriptorImpl14
        org.exolab.castor.xml.FieldValidator fieldValidator15 = new org.exolab.castor.xml.FieldValidator();
        // This validator sets no minOccurs and the field is not required, so leaving
        // importTimeZone out passes validation.
        xmlFieldDescriptorImpl14.setValidator(fieldValidator15);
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
        // Returning null leaves the access mode unspecified.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // There is no parent descriptor, so this type's fields are exactly those described in the
        // constructor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never set in this class, so this returns null and the type has no identity
        // field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and no prefix is fixed for the
        // namespace.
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
        // The descriptor validates instances itself, walking the registered field descriptors and
        // applying each FieldValidator built in the constructor, including the string length and
        // pattern checks.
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
