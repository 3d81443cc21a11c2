/*
 * Describes to the Castor XML framework how AdminInterfaceComplexType maps to XML. The constructor
 * builds one field descriptor per child element in sequence order, from title through bookmarks,
 * and wires each to the bean's accessors through method references. None is marked required, so
 * any element may be absent; timeZone is the only repeating element and goes through a list
 * handler over the bean's getTimeZone and addTimeZone methods. The primitive int count uses a has
 * and delete pair so that a missing element can be told apart from the value zero. This descriptor
 * extends XMLClassDescriptorImpl directly and declares no parent descriptor.
 */
package nl.ixvodex.fews.castor;

public class AdminInterfaceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Set in the constructor and returned by getNameSpaceURI; every field descriptor is given the
     * same namespace.
     */
    private java.lang.String nsURI;
    /**
     * Element name set in the constructor and returned by getXMLName.
     */
    private java.lang.String xmlName;
    /**
     * Never assigned here, so getIdentity always returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

      //----------------/
     //- Constructors -/
    //----------------/

    public AdminInterfaceComplexTypeDescriptor() {
        super();
        // The name and namespace must be set before the descriptor is used, since the framework
        // matches XML elements to this type by them.
        xmlName = "AdminInterfaceComplexType";
        nsURI = "http://www.ixvodex.nl/fews";

          //-- set grouping compositor
          setCompositorAsSequence();
        // Reused for every field below; each block must finish configuring and adding its
        // descriptor before the next block overwrites these locals.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
          //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable, so the unmarshaller sets a finished value through setTitle
        // instead of filling a new instance.
        desc.setImmutable(true);
        // A plain getter and setter pair is enough here because no object needs to be created
        // before the value is set.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getTitle, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setTitle);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call, so title is optional even though a present value is checked below.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _title
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A present title must be at least one character long; an empty title element fails
            // validation, while whitespace is kept as written and counts toward the length.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
          //-- _dateFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateFormatComplexType.class, "_dateFormat", "dateFormat", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the unmarshaller create a DateFormatComplexType, fill it
        // from the element, then pass it to setDateFormat.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getDateFormat, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setDateFormat, nl.ixvodex.fews.castor.DateFormatComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _dateFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A bare validator with no occurrence bounds or type check, so dateFormat may be absent or
        // appear once.
        desc.setValidator(fieldValidator);
          //-- _timeZoneList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class, "_timeZoneList", "timeZone", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the collection through getTimeZone and adds each unmarshaled
        // entry through addTimeZone, creating each entry with the TimeZoneComplexType constructor;
        // the generic types tie it to this bean and element type.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.AdminInterfaceComplexType, nl.ixvodex.fews.castor.TimeZoneComplexType>(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getTimeZone, nl.ixvodex.fews.castor.AdminInterfaceComplexType::addTimeZone, nl.ixvodex.fews.castor.TimeZoneComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each timeZone element in the XML becomes one more entry in the bean's
        // list, in document order.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

          //-- validation code for: _timeZoneList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Zero occurrences are allowed and no maximum is set, so the list may be empty or hold
            // any number of time zones.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
          //-- _autoRefreshDelay
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_autoRefreshDelay", "autoRefreshDelay", org.exolab.castor.xml.NodeType.Element);
        // Created with the TimeSpanComplexType constructor on unmarshal; optional, like the two
        // other time-span fields below.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getAutoRefreshDelay, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setAutoRefreshDelay, nl.ixvodex.fews.castor.TimeSpanComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _autoRefreshDelay
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
          //-- _heartbeatMaxAge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_heartbeatMaxAge", "heartbeatMaxAge", org.exolab.castor.xml.NodeType.Element);
        // Same handling as autoRefreshDelay: one optional TimeSpanComplexType built on demand.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getHeartbeatMaxAge, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setHeartbeatMaxAge, nl.ixvodex.fews.castor.TimeSpanComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _heartbeatMaxAge
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
          //-- _logEntriesMaxDisplayCount
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_logEntriesMaxDisplayCount", "logEntriesMaxDisplayCount", org.exolab.castor.xml.NodeType.Element);
        // An int cannot be null, so the handler is also given hasLogEntriesMaxDisplayCount and
        // deleteLogEntriesMaxDisplayCount to tell set from unset: a new bean reports false and
        // getLogEntriesMaxDisplayCount returns 0, while after setLogEntriesMaxDisplayCount(0) the
        // has method returns true, so zero counts as a real value.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getLogEntriesMaxDisplayCount, nl.ixvodex.fews.castor.AdminInterfaceComplexType::hasLogEntriesMaxDisplayCount, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setLogEntriesMaxDisplayCount, nl.ixvodex.fews.castor.AdminInterfaceComplexType::deleteLogEntriesMaxDisplayCount);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // One optional count, not a list.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _logEntriesMaxDisplayCount
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator;
            // No minimum or maximum is set on the integer validator, so any int value passes.
            typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
          //-- _activeSessionMaxAge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_activeSessionMaxAge", "activeSessionMaxAge", org.exolab.castor.xml.NodeType.Element);
        // activeSessionMaxAge is the third optional TimeSpanComplexType in the sequence, placed
        // after the log count.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getActiveSessionMaxAge, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setActiveSessionMaxAge, nl.ixvodex.fews.castor.TimeSpanComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _activeSessionMaxAge
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
          //-- _taskFormDefaultRunExpiryTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, "_taskFormDefaultRunExpiryTime", "taskFormDefaultRunExpiryTime", org.exolab.castor.xml.NodeType.Element);
        // This field uses CalendarTimeSpanComplexType rather than TimeSpanComplexType; the
        // constructor reference must match that type, or the unmarshaller would create the wrong
        // object.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getTaskFormDefaultRunExpiryTime, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setTaskFormDefaultRunExpiryTime, nl.ixvodex.fews.castor.CalendarTimeSpanComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _taskFormDefaultRunExpiryTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
          //-- _folders
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FoldersComplexType.class, "_folders", "folders", org.exolab.castor.xml.NodeType.Element);
        // Optional folders element; a FoldersComplexType is created when the element is read.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getFolders, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setFolders, nl.ixvodex.fews.castor.FoldersComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _folders
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
          //-- _bookmarks
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BookmarksComplexType.class, "_bookmarks", "bookmarks", org.exolab.castor.xml.NodeType.Element);
        // Bookmarks is the last element in the sequence, so it is expected after folders.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdminInterfaceComplexType::getBookmarks, nl.ixvodex.fews.castor.AdminInterfaceComplexType::setBookmarks, nl.ixvodex.fews.castor.BookmarksComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _bookmarks
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // An empty validator again: bookmarks is optional with no further checks.
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.AdminInterfaceComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
     ) {
        // No access mode is declared for this type, so callers receive null.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
     ) {
        // No parent descriptor, so the framework finds every field in the list built by the
        // constructor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
     ) {
        // Returns the identity field, which nothing here sets, so the result is null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Class object describing this
     * ClassDescriptor's Java Class type.
     */
    @java.lang.Override()
    public java.lang.Class getJavaClass(
     ) {
        // Binds the descriptors to the bean class the unmarshaller instantiates.
        return nl.ixvodex.fews.castor.AdminInterfaceComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @java.lang.Override()
    public java.lang.String getNameSpacePrefix(
     ) {
        // nsPrefix is never assigned, so no namespace prefix is supplied.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @java.lang.Override()
    public java.lang.String getNameSpaceURI(
     ) {
        // Namespace URI assigned in the constructor, used to match this type when reading and
        // writing XML.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @java.lang.Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
     ) {
        // The descriptor acts as its own validator, applying the field validators registered in
        // the constructor to each instance.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @java.lang.Override()
    public java.lang.String getXMLName(
     ) {
        // Element name this type is matched against when reading and writing XML.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
