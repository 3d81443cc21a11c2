/*
 * Describes to Castor how an ExportDataSetActivityComplexType maps to and from XML in the fews
 * namespace. The constructor builds one field descriptor per element, each with a getter/setter
 * handler and a validator, and registers them in the order description, the inline choice, and
 * coldStateDataSetName. Marshalling, unmarshalling and validation read these registered
 * descriptors. The overridden getters report the Java class, namespace and element name that the
 * descriptor is bound to.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ExportDataSetActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   /**
    * Namespace URI reported for the type; each field descriptor below sets the same URI on its own
    * element.
    */
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ExportDataSetActivityComplexType";
   private XMLFieldDescriptor identity;

   public ExportDataSetActivityComplexTypeDescriptor() {
      // A sequence compositor makes the order of the addFieldDescriptor calls below the expected
      // element order.
      this.setCompositorAsSequence();
      Object desc = null;
      Object handler = null;
      Object strategy = null;
      // Optional description element; no setRequired call is made and no minOccurs is set on its
      // validator.
      XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
      // Marks the String value as immutable, so a whole value is passed to the setter instead of
      // an existing object being changed.
      fieldDescriptor.setImmutable(true);
      fieldDescriptor.setHandler(new XmlFieldGetterSetter(ExportDataSetActivityComplexType::getDescription, ExportDataSetActivityComplexType::setDescription));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      FieldValidator fieldValidator = new FieldValidator();
      StringValidator stringValidator = new StringValidator();
      // "preserve" keeps spaces, tabs and line breaks in the text exactly as written.
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      fieldDescriptor.setValidator(fieldValidator);
      // The container flag makes the choice's own elements appear directly inside this element, so
      // this field's XML name is not written as an element.
      fieldDescriptor = new XMLFieldDescriptorImpl(ExportDataSetActivityComplexTypeChoice.class, "_exportDataSetActivityComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
      // This handler type also takes a constructor, so a new choice object can be created when the
      // parent has none yet.
      fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExportDataSetActivityComplexType::getExportDataSetActivityComplexTypeChoice, ExportDataSetActivityComplexType::setExportDataSetActivityComplexTypeChoice, ExportDataSetActivityComplexTypeChoice::new));
      fieldDescriptor.setContainer(true);
      fieldDescriptor.setClassDescriptor(new ExportDataSetActivityComplexTypeChoiceDescriptor());
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      fieldValidator = new FieldValidator();
      fieldDescriptor.setValidator(fieldValidator);
      fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_coldStateDataSetName", "coldStateDataSetName", NodeType.Element);
      fieldDescriptor.setImmutable(true);
      fieldDescriptor.setHandler(new XmlFieldGetterSetter(ExportDataSetActivityComplexType::getColdStateDataSetName, ExportDataSetActivityComplexType::setColdStateDataSetName));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      fieldValidator = new FieldValidator();
      stringValidator = new StringValidator();
      // Name length must be from 1 to 64 characters: an empty string fails, 64 characters pass and
      // 65 fail.
      stringValidator.setMinLength(1);
      stringValidator.setMaxLength(64);
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      fieldDescriptor.setValidator(fieldValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   public ClassDescriptor getExtends() {
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public Class getJavaClass() {
      return ExportDataSetActivityComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   public TypeValidator getValidator() {
      // The descriptor acts as its own type validator, so validation uses the field validators
      // registered in the constructor.
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
