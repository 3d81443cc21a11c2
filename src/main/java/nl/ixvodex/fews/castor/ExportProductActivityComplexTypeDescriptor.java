/*
 * Describes to Castor how ExportProductActivityComplexType maps to XML. The constructor builds one
 * field descriptor per element in document order, gives each getter and setter method references,
 * and attaches a FieldValidator that validate() uses to check presence, counts and string or
 * boolean rules. The content is a sequence: areaId, sourceId, any number of attribute elements, an
 * optional subFolderName, an optional useTimeZeroAsSubFolder flag, and then the content of a
 * nested choice type whose own descriptor is embedded as a container. The getters report the
 * namespace, element name and Java class that the framework uses to match this descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ExportProductActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ExportProductActivityComplexType";
   private XMLFieldDescriptor identity;

   public ExportProductActivityComplexTypeDescriptor() {
      // With a sequence compositor, the order of the addFieldDescriptor calls below is the
      // required element order, so reordering them changes which documents are accepted and how
      // output is written.
      this.setCompositorAsSequence();
      Object unused = null;
      Object unused2 = null;
      Object unused3 = null;
      // areaId is a required single string element, and setImmutable marks its value as built
      // whole from the element text.
      XMLFieldDescriptorImpl areaIdDescriptor = new XMLFieldDescriptorImpl(String.class, "_areaId", "areaId", NodeType.Element);
      areaIdDescriptor.setImmutable(true);
      areaIdDescriptor.setHandler(new XmlFieldGetterSetter(ExportProductActivityComplexType::getAreaId, ExportProductActivityComplexType::setAreaId));
      areaIdDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      areaIdDescriptor.setRequired(true);
      areaIdDescriptor.setMultivalued(false);
      this.addFieldDescriptor(areaIdDescriptor);
      FieldValidator areaIdValidator = new FieldValidator();
      areaIdValidator.setMinOccurs(1);
      StringValidator areaIdStringValidator = new StringValidator();
      // Whitespace is preserved rather than collapsed, so lengths count the value as written. An
      // empty string fails minLength 1, a 64-character id passes, a 65-character one fails, and "
      // a " counts as three characters.
      areaIdStringValidator.setMinLength(1);
      areaIdStringValidator.setMaxLength(64);
      areaIdStringValidator.setWhiteSpace("preserve");
      areaIdValidator.setValidator(areaIdStringValidator);
      areaIdDescriptor.setValidator(areaIdValidator);
      // sourceId follows the same rules as areaId: required, 1 to 64 characters, whitespace kept.
      XMLFieldDescriptorImpl sourceIdDescriptor = new XMLFieldDescriptorImpl(String.class, "_sourceId", "sourceId", NodeType.Element);
      sourceIdDescriptor.setImmutable(true);
      sourceIdDescriptor.setHandler(new XmlFieldGetterSetter(ExportProductActivityComplexType::getSourceId, ExportProductActivityComplexType::setSourceId));
      sourceIdDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      sourceIdDescriptor.setRequired(true);
      sourceIdDescriptor.setMultivalued(false);
      this.addFieldDescriptor(sourceIdDescriptor);
      FieldValidator sourceIdValidator = new FieldValidator();
      sourceIdValidator.setMinOccurs(1);
      StringValidator sourceIdStringValidator = new StringValidator();
      sourceIdStringValidator.setMinLength(1);
      sourceIdStringValidator.setMaxLength(64);
      sourceIdStringValidator.setWhiteSpace("preserve");
      sourceIdValidator.setValidator(sourceIdStringValidator);
      sourceIdDescriptor.setValidator(sourceIdValidator);
      // Each attribute element becomes one ArchiveAttributeComplexType in a list. The handler gets
      // the list getter, an add method and a constructor reference, so each element read creates a
      // new object and appends it in document order.
      XMLFieldDescriptorImpl attributeDescriptor = new XMLFieldDescriptorImpl(ArchiveAttributeComplexType.class, "_attributeList", "attribute", NodeType.Element);
      attributeDescriptor.setHandler(new XmlListFieldHandler<ExportProductActivityComplexType, ArchiveAttributeComplexType>(ExportProductActivityComplexType::getAttribute, ExportProductActivityComplexType::addAttribute, ArchiveAttributeComplexType::new));
      attributeDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      attributeDescriptor.setMultivalued(true);
      this.addFieldDescriptor(attributeDescriptor);
      FieldValidator attributeValidator = new FieldValidator();
      // minOccurs 0 with no upper bound lets the list be empty, so an activity without any
      // attribute element still validates.
      attributeValidator.setMinOccurs(0);
      attributeDescriptor.setValidator(attributeValidator);
      // subFolderName is optional, because it is neither required nor given a minOccurs, and it
      // has no length limits.
      XMLFieldDescriptorImpl subFolderNameDescriptor = new XMLFieldDescriptorImpl(String.class, "_subFolderName", "subFolderName", NodeType.Element);
      subFolderNameDescriptor.setImmutable(true);
      subFolderNameDescriptor.setHandler(new XmlFieldGetterSetter(ExportProductActivityComplexType::getSubFolderName, ExportProductActivityComplexType::setSubFolderName));
      subFolderNameDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      subFolderNameDescriptor.setMultivalued(false);
      this.addFieldDescriptor(subFolderNameDescriptor);
      FieldValidator subFolderNameValidator = new FieldValidator();
      StringValidator subFolderNameStringValidator = new StringValidator();
      subFolderNameStringValidator.setWhiteSpace("preserve");
      subFolderNameValidator.setValidator(subFolderNameStringValidator);
      subFolderNameDescriptor.setValidator(subFolderNameValidator);
      // A primitive boolean cannot be null to mark absence, so the handler also gets the has and
      // delete methods that tell whether this optional element was set.
      XMLFieldDescriptorImpl useTimeZeroDescriptor = new XMLFieldDescriptorImpl(Boolean.TYPE, "_useTimeZeroAsSubFolder", "useTimeZeroAsSubFolder", NodeType.Element);
      useTimeZeroDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportProductActivityComplexType::getUseTimeZeroAsSubFolder, ExportProductActivityComplexType::hasUseTimeZeroAsSubFolder, ExportProductActivityComplexType::setUseTimeZeroAsSubFolder, ExportProductActivityComplexType::deleteUseTimeZeroAsSubFolder));
      useTimeZeroDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      useTimeZeroDescriptor.setMultivalued(false);
      this.addFieldDescriptor(useTimeZeroDescriptor);
      FieldValidator useTimeZeroValidator = new FieldValidator();
      useTimeZeroValidator.setValidator(new BooleanValidator());
      useTimeZeroDescriptor.setValidator(useTimeZeroValidator);
      // As a container, the choice object has no element of its own. Its fields are read and
      // written directly inside this element after the preceding ones, under the rules of the
      // ExportProductActivityComplexTypeChoiceDescriptor set on it.
      XMLFieldDescriptorImpl choiceDescriptor = new XMLFieldDescriptorImpl(ExportProductActivityComplexTypeChoice.class, "_exportProductActivityComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
      // The constructor reference supplies a new choice instance to fill when its content is read.
      choiceDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExportProductActivityComplexType::getExportProductActivityComplexTypeChoice, ExportProductActivityComplexType::setExportProductActivityComplexTypeChoice, ExportProductActivityComplexTypeChoice::new));
      choiceDescriptor.setContainer(true);
      choiceDescriptor.setClassDescriptor(new ExportProductActivityComplexTypeChoiceDescriptor());
      choiceDescriptor.setRequired(true);
      choiceDescriptor.setMultivalued(false);
      this.addFieldDescriptor(choiceDescriptor);
      FieldValidator choiceValidator = new FieldValidator();
      // minOccurs 1 means an activity lacking the choice content fails validation.
      choiceValidator.setMinOccurs(1);
      choiceDescriptor.setValidator(choiceValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   public ClassDescriptor getExtends() {
      // No base descriptor is returned, so every field of the type comes from this constructor.
      return null;
   }

   public FieldDescriptor getIdentity() {
      // identity is never assigned, so this returns null.
      return this.identity;
   }

   public Class getJavaClass() {
      return ExportProductActivityComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   public TypeValidator getValidator() {
      // The descriptor is itself the type validator, so validating an instance runs the field
      // validators added in the constructor.
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
