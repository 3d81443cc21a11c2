/*
 * Maps a TimeSeriesTableDisplayColumnComplexType to XML in the fews namespace for Castor. It
 * declares two string attributes, variableId and name, and reads and writes each through method
 * references to the bean's getter and setter. The constructor builds both field descriptors and
 * attaches a validator to each, so these length and presence rules hold whenever Castor validates
 * a column. The remaining methods only report fixed metadata about the mapping.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class TimeSeriesTableDisplayColumnComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI;
   private String xmlName;
   private XMLFieldDescriptor identity;

   public TimeSeriesTableDisplayColumnComplexTypeDescriptor() {
      this.nsURI = "http://www.ixvodex.nl/fews";
      this.xmlName = "TimeSeriesTableDisplayColumnComplexType";
      boolean unused1 = false;
      boolean unused2 = false;
      boolean unused3 = false;
      // Strings are immutable, so Castor sets the value as a whole through the setter and never
      // fills in a new instance.
      XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(String.class, "_variableId", "variableId", NodeType.Attribute);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(TimeSeriesTableDisplayColumnComplexType::getVariableId, TimeSeriesTableDisplayColumnComplexType::setVariableId));
      descriptor.setRequired(true);
      this.addFieldDescriptor(descriptor);
      // Together with setRequired, minOccurs 1 makes a column that has no variableId attribute
      // fail validation.
      FieldValidator fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      StringValidator stringValidator = new StringValidator();
      stringValidator.setMinLength(1);
      // The id must be 1 to 64 characters long, so an empty string or a 65-character id is
      // rejected.
      stringValidator.setMaxLength(64);
      // With preserve, whitespace is kept as given, so leading or trailing spaces count toward the
      // 64-character limit.
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
      // The name attribute is optional: it is not marked required and its FieldValidator sets no
      // minimum occurrence.
      descriptor = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(TimeSeriesTableDisplayColumnComplexType::getName, TimeSeriesTableDisplayColumnComplexType::setName));
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      stringValidator = new StringValidator();
      // When name is present it needs at least one character, and no maximum length is set.
      stringValidator.setMinLength(1);
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   /**
    * Returning null declares no parent descriptor, so only the two attributes above are mapped.
    */
   public ClassDescriptor getExtends() {
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public Class getJavaClass() {
      return TimeSeriesTableDisplayColumnComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * The descriptor is its own TypeValidator, so validation runs the field validators registered
    * in the constructor.
    */
   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
