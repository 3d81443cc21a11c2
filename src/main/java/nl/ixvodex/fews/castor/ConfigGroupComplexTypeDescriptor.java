/*
 * Castor descriptor that maps ConfigGroupComplexType to the configGroup element, a sequence of
 * eight child elements in the fews namespace. The constructor builds one field descriptor per
 * element, each with a handler over the bean's accessors and a FieldValidator. title, tableName,
 * columnName, dataRelationType and fileType are required with minOccurs 1; subDirectory and
 * configTypeContainsSpace are optional, and childType repeats zero or more times. dataRelationType
 * and fileType are enums, and configTypeContainsSpace is a primitive boolean with presence
 * tracking. The namespace and XML name are fixed, and the prefix and identity fields are never
 * set.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for ConfigGroupComplexType: one group (tree folder) of the config
 * manager and the table that stores it.
 */
public class ConfigGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   private java.lang.String xmlName = "configGroup";

   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ConfigGroupComplexTypeDescriptor() {
      super();

      // Castor writes sequence elements in the order their descriptors are added, so reordering
      // the blocks below changes the order of the written elements.
      setCompositorAsSequence();
      // Every block reuses desc and fieldValidator. Each block registers desc before attaching its
      // validator, which works because the registered object is the same instance; the next
      // block's reassignment must come only after that.
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //titleField
         // Element fields set the fews namespace on the field descriptor itself, and setImmutable
         // flags the String value as an immutable type.
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigGroupComplexType::getTitle, ConfigGroupComplexType::setTitle));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         // Required, together with minOccurs 1, makes validation reject a configGroup that has no
         // title; tableName and columnName below follow the same pattern.
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _title
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //tableNameField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tableName", "tableName", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigGroupComplexType::getTableName, ConfigGroupComplexType::setTableName));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _tableName
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //columnNameField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnName", "columnName", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigGroupComplexType::getColumnName, ConfigGroupComplexType::setColumnName));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _columnName
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //subDirectoryField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_subDirectory", "subDirectory", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigGroupComplexType::getSubDirectory, ConfigGroupComplexType::setSubDirectory));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         // subDirectory has no setRequired call and its validator keeps its defaults, so the
         // element may be omitted.
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _subDirectory
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      }
      { //dataRelationTypeField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataRelationSimpleType.class, "_dataRelationType", "dataRelationType", org.exolab.castor.xml.NodeType.Element);
         // The plain getter/setter handler is wrapped in an EnumFieldHandler for
         // DataRelationSimpleType, so element text is converted to and from that enum; fileType
         // below is handled the same way with ConfigFileTypeSimpleType.
         org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigGroupComplexType::getDataRelationType, ConfigGroupComplexType::setDataRelationType);
         desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataRelationSimpleType.class, handler));
         desc.setImmutable(true);
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _dataRelationType
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //fileTypeField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType.class, "_fileType", "fileType", org.exolab.castor.xml.NodeType.Element);
         org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigGroupComplexType::getFileType, ConfigGroupComplexType::setFileType);
         desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType.class, handler));
         desc.setImmutable(true);
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setRequired(true);
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _fileType
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         fieldValidator.setMinOccurs(1);
         desc.setValidator(fieldValidator);
      }
      { //childTypeField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigChildTypeComplexType.class, "_childTypeList", "childType", org.exolab.castor.xml.NodeType.Element);
         // The list handler combines getChildType, addChildType and the ConfigChildTypeComplexType
         // constructor reference, so each childType element becomes a separate item in the bean's
         // list.
         desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ConfigGroupComplexType, nl.ixvodex.fews.castor.ConfigChildTypeComplexType>(ConfigGroupComplexType::getChildType, ConfigGroupComplexType::addChildType, nl.ixvodex.fews.castor.ConfigChildTypeComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(true);
         addFieldDescriptor(desc);

         //-- validation code for: _childTypeList
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // minOccurs 0 with no maximum lets a group list any number of child types, including
         // none.
         fieldValidator.setMinOccurs(0);
         desc.setValidator(fieldValidator);
      }
      { //configTypeContainsSpaceField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_configTypeContainsSpace", "configTypeContainsSpace", org.exolab.castor.xml.NodeType.Element);
         // A primitive boolean cannot be null, so the handler also takes
         // hasConfigTypeContainsSpace and deleteConfigTypeContainsSpace to tell an absent element
         // from a false value.
         desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ConfigGroupComplexType::getConfigTypeContainsSpace, ConfigGroupComplexType::hasConfigTypeContainsSpace, ConfigGroupComplexType::setConfigTypeContainsSpace, ConfigGroupComplexType::deleteConfigTypeContainsSpace));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _configTypeContainsSpace
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // This validator keeps its defaults, so configTypeContainsSpace is optional, like
         // subDirectory.
         desc.setValidator(fieldValidator);
      }
   }

   /**
    * Null means no access mode is specified for this class.
    */
   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      // Returns null because this descriptor extends no other class descriptor.
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      // identity is never assigned, so the class has no identity field.
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.ConfigGroupComplexType.class;
   }

   public java.lang.String getNameSpacePrefix() {
      // nsPrefix is never assigned, so the descriptor forces no prefix and returns null.
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      // The descriptor serves as its own type validator, applying the field validators set up in
      // the constructor.
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }
}
