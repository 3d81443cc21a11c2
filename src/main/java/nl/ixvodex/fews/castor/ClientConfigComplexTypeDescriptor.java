/*
 * Describes to the Castor XML framework how a ClientConfigComplexType object maps to and from the
 * ClientConfigComplexType element in the fews namespace. The constructor registers one field
 * descriptor per child. Each descriptor pairs the element name with a handler built from the
 * bean's getter and setter method references, and with a FieldValidator that Castor runs during
 * validation. Because the compositor is a sequence, the order of registration is the element order
 * Castor expects. Three children are containers: their own descriptors
 * (ConnectionsChoiceDescriptor, ProxyAutoConfigChoiceDescriptor,
 * ClientConfigComplexTypeSequenceDescriptor) supply elements that are read and written in place
 * inside this element.
 */
package nl.ixvodex.fews.castor;

/**
 * XMLClassDescriptorImpl keeps the list filled by addFieldDescriptor; the overridden getters at
 * the end tell Castor which Java class, element name and namespace this list belongs to.
 */
public class ClientConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   /**
    * Namespace reported by getNameSpaceURI; every non-container child registered below is placed
    * in this same namespace.
    */
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   /**
    * Element name returned by getXMLName, which Castor matches against the tag of the element
    * being read.
    */
   private java.lang.String xmlName = "ClientConfigComplexType";

   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ClientConfigComplexTypeDescriptor() {
      super();

      // With a sequence compositor the children are expected in the order their descriptors are
      // added below, so moving a block changes the accepted element order.
      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //titleField
         // Each block builds a descriptor from the Java type, the bean field name, the XML element
         // name and the node type; this one is a single String title element.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
         // Immutable makes Castor assign a new value through the setter rather than update an
         // existing object, which suits String and enum values.
         desc.setImmutable(true);
         // The handler reads and writes the value only through getTitle and setTitle on
         // ClientConfigComplexType.
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClientConfigComplexType::getTitle, ClientConfigComplexType::setTitle));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _title
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                           // "preserve" keeps the text exactly as read, so leading or trailing
                           // spaces in the title are neither trimmed nor collapsed.
                           typeValidator.setWhiteSpace("preserve");
                     fieldValidator.setValidator(typeValidator);
         desc.setValidator(fieldValidator);
      } { //clientTypeField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ClientTypeSimpleType.class, "_clientType", "clientType", org.exolab.castor.xml.NodeType.Element);
         org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ClientConfigComplexType::getClientType, ClientConfigComplexType::setClientType);
         // EnumFieldHandler wraps the plain getter/setter handler and converts between the
         // ClientTypeSimpleType value and its XML text, so the element carries the enum's string
         // form.
         desc.setHandler( new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ClientTypeSimpleType.class, handler));
         desc.setImmutable(true);
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _clientType
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      } { //otherRootConfigFilesField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RootConfigFilesComplexType.class, "_otherRootConfigFiles", "otherRootConfigFiles", org.exolab.castor.xml.NodeType.Element);
         // The NewInstance handler adds a factory, RootConfigFilesComplexType::new, which Castor
         // calls to create the child object when it meets this element while unmarshalling.
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClientConfigComplexType::getOtherRootConfigFiles, ClientConfigComplexType::setOtherRootConfigFiles, nl.ixvodex.fews.castor.RootConfigFilesComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _otherRootConfigFiles
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      } { //connectionsChoiceField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConnectionsChoice.class, "_connectionsChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClientConfigComplexType::getConnectionsChoice, ClientConfigComplexType::setConnectionsChoice, nl.ixvodex.fews.castor.ConnectionsChoice::new));
         // As a container, ConnectionsChoice has no element of its own. The fields described by
         // ConnectionsChoiceDescriptor are read and written directly inside this element, which is
         // why no namespace is set on this descriptor.
         desc.setContainer(true);
         desc.setClassDescriptor(new nl.ixvodex.fews.castor.ConnectionsChoiceDescriptor());
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _connectionsChoice
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      } { //jvmOptionField
         // jvmOption may repeat; each occurrence becomes one String in the bean's _jvmOptionList.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_jvmOptionList", "jvmOption", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         // The list handler reads all values through getJvmOption and adds one value per parsed
         // element through addJvmOption, so document order is kept.
         desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ClientConfigComplexType, java.lang.String>(ClientConfigComplexType::getJvmOption, ClientConfigComplexType::addJvmOption));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(true);
         addFieldDescriptor(desc);

         //-- validation code for: _jvmOptionList
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // Zero occurrences are allowed, so a config with no jvmOption elements still validates.
         fieldValidator.setMinOccurs(0);
         { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                        // An empty jvmOption element fails validation: "" is rejected, while "x"
                        // or "-Xmx1g" pass.
                        typeValidator.setMinLength(1);
                        typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
         }
         desc.setValidator(fieldValidator);
      } { //localCacheSizeMBField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_localCacheSizeMB", "localCacheSizeMB", org.exolab.castor.xml.NodeType.Element);
         // The int field is optional. hasLocalCacheSizeMB and deleteLocalCacheSizeMB track whether
         // a value is present, so an absent element stays distinct from an explicit 0.
         desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClientConfigComplexType::getLocalCacheSizeMB, ClientConfigComplexType::hasLocalCacheSizeMB, ClientConfigComplexType::setLocalCacheSizeMB, ClientConfigComplexType::deleteLocalCacheSizeMB));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _localCacheSizeMB
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            // Negative sizes fail validation: 0 and 512 pass, -1 is rejected.
            typeValidator.setMinInclusive(0);
            fieldValidator.setValidator(typeValidator);
         }
         desc.setValidator(fieldValidator);
      } { //localDataStoreFormatField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataStoreFormatEnumStringType.class, "_localDataStoreFormat", "localDataStoreFormat", org.exolab.castor.xml.NodeType.Element);
         org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ClientConfigComplexType::getLocalDataStoreFormat, ClientConfigComplexType::setLocalDataStoreFormat);
         // Same enum-to-text conversion as clientType, here for DataStoreFormatEnumStringType.
         desc.setHandler( new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataStoreFormatEnumStringType.class, handler));
         desc.setImmutable(true);
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _localDataStoreFormat
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      } { //loggingField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LoggingComplexType.class, "_logging", "logging", org.exolab.castor.xml.NodeType.Element);
         // A LoggingComplexType is created through its constructor reference when the logging
         // element is unmarshalled.
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClientConfigComplexType::getLogging, ClientConfigComplexType::setLogging, nl.ixvodex.fews.castor.LoggingComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _logging
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      } { //coldStatesDirectoryField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_coldStatesDirectory", "coldStatesDirectory", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClientConfigComplexType::getColdStatesDirectory, ClientConfigComplexType::setColdStatesDirectory));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _coldStatesDirectory
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                           // Paths longer than 255 characters fail validation.
                           typeValidator.setMaxLength(255);
                           typeValidator.setWhiteSpace("preserve");
                           // The first and last characters must be non-whitespace. "a" matches the
                           // first alternative and "states/cold" the second, while " cold", "cold
                           // " and "" match neither and fail.
                           typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
                     fieldValidator.setValidator(typeValidator);
         desc.setValidator(fieldValidator);
      } { //warmStatesDirectoryField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_warmStatesDirectory", "warmStatesDirectory", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClientConfigComplexType::getWarmStatesDirectory, ClientConfigComplexType::setWarmStatesDirectory));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _warmStatesDirectory
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                           // Same rules as coldStatesDirectory: at most 255 characters, whitespace
                           // kept as read, and no leading or trailing whitespace.
                           typeValidator.setMaxLength(255);
                           typeValidator.setWhiteSpace("preserve");
                           typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
                     fieldValidator.setValidator(typeValidator);
         desc.setValidator(fieldValidator);
      } { //autoExportModuleDataSetField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AutoExportModuleDataSetComplexType.class, "_autoExportModuleDataSetList", "autoExportModuleDataSet", org.exolab.castor.xml.NodeType.Element);
         // For each autoExportModuleDataSet element the factory builds a new object, which
         // addAutoExportModuleDataSet then appends.
         desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ClientConfigComplexType, nl.ixvodex.fews.castor.AutoExportModuleDataSetComplexType>(ClientConfigComplexType::getAutoExportModuleDataSet, ClientConfigComplexType::addAutoExportModuleDataSet, nl.ixvodex.fews.castor.AutoExportModuleDataSetComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(true);
         addFieldDescriptor(desc);

         //-- validation code for: _autoExportModuleDataSetList
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // The data set list may be empty.
         fieldValidator.setMinOccurs(0);
         desc.setValidator(fieldValidator);
      } { //proxyAutoConfigChoiceField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ProxyAutoConfigChoice.class, "_proxyAutoConfigChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClientConfigComplexType::getProxyAutoConfigChoice, ClientConfigComplexType::setProxyAutoConfigChoice, nl.ixvodex.fews.castor.ProxyAutoConfigChoice::new));
         // Another container: the ProxyAutoConfigChoice fields are written in place inside this
         // element, as described by ProxyAutoConfigChoiceDescriptor.
         desc.setContainer(true);
         desc.setClassDescriptor(new nl.ixvodex.fews.castor.ProxyAutoConfigChoiceDescriptor());
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _proxyAutoConfigChoice
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      } { //clientConfigComplexTypeSequenceField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClientConfigComplexTypeSequence.class, "_clientConfigComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClientConfigComplexType::getClientConfigComplexTypeSequence, ClientConfigComplexType::setClientConfigComplexTypeSequence, nl.ixvodex.fews.castor.ClientConfigComplexTypeSequence::new));
         // The sequence container contributes the directSynchProfile and synchProfile elements
         // described by ClientConfigComplexTypeSequenceDescriptor, inline at this point in the
         // element order.
         desc.setContainer(true);
         desc.setClassDescriptor(new nl.ixvodex.fews.castor.ClientConfigComplexTypeSequenceDescriptor());
         // Required, together with minOccurs 1 below, makes validation fail whenever
         // getClientConfigComplexTypeSequence returns null.
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _clientConfigComplexTypeSequence
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      } { //externalTablesField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExternalTablesComplexType.class, "_externalTables", "externalTables", org.exolab.castor.xml.NodeType.Element);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClientConfigComplexType::getExternalTables, ClientConfigComplexType::setExternalTables, nl.ixvodex.fews.castor.ExternalTablesComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _externalTables
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
   }



   public org.exolab.castor.mapping.AccessMode getAccessMode(
   ) {
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends(
   ) {
      // No parent descriptor, so only the fields registered in the constructor describe
      // ClientConfigComplexType.
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity(
   ) {
      return identity;
   }

   public java.lang.Class getJavaClass(
   ) {
      // Binds this descriptor to ClientConfigComplexType; Castor uses this class to create and
      // cast instances during unmarshalling.
      return nl.ixvodex.fews.castor.ClientConfigComplexType.class;
   }

   public java.lang.String getNameSpacePrefix(
   ) {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI(
   ) {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator(
   ) {
      // The descriptor serves as its own TypeValidator, so validating an instance runs the
      // FieldValidators set in the constructor.
      return this;
   }

   public java.lang.String getXMLName(
   ) {
      return xmlName;
   }

}
