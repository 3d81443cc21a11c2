/*
 * Tells Castor how ExportForecastReportsComplexType maps to XML as a sequence in the fews
 * namespace: a required sub-directory string, a required integer count, then zero or more exclude
 * and zero or more include module-instance-id elements. Single fields use getter/setter handlers;
 * the two repeated fields use list handlers that read the whole list through a getter and add
 * items one at a time. Each field carries a validator with its minimum count and a string or
 * integer check.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ExportForecastReportsComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   /**
    * Element name reported for the mapped type.
    */
   private String xmlName = "ExportForecastReportsComplexType";
   private XMLFieldDescriptor identity;

   public ExportForecastReportsComplexTypeDescriptor() {
      this.setCompositorAsSequence();
      Object desc = null;
      Object handler = null;
      Object strategy = null;
      // The spelling exportForcastSubDir is used in the Java field, the accessors and the XML
      // element name alike.
      XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_exportForcastSubDir", "exportForcastSubDir", NodeType.Element);
      fieldDescriptor.setImmutable(true);
      fieldDescriptor.setHandler(new XmlFieldGetterSetter(ExportForecastReportsComplexType::getExportForcastSubDir, ExportForecastReportsComplexType::setExportForcastSubDir));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Required field: validation fails when no sub-directory is present, and minOccurs 1 below
      // sets the same minimum.
      fieldDescriptor.setRequired(true);
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      FieldValidator fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      StringValidator stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      fieldDescriptor.setValidator(fieldValidator);
      // Integer.TYPE maps to a primitive int, which cannot be null.
      fieldDescriptor = new XMLFieldDescriptorImpl(Integer.TYPE, "_numberForecastsToExport", "numberForecastsToExport", NodeType.Element);
      // The required-primitive handler uses the has method to tell whether the count was set,
      // since a primitive int always holds a value.
      fieldDescriptor.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(ExportForecastReportsComplexType::getNumberForecastsToExport, ExportForecastReportsComplexType::hasNumberForecastsToExport, ExportForecastReportsComplexType::setNumberForecastsToExport));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setRequired(true);
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      // IntegerValidator checks that the value is an integer; no range limits are set on it.
      fieldValidator.setValidator(new IntegerValidator());
      fieldDescriptor.setValidator(fieldValidator);
      // The Java field name carries a List suffix while each XML element is named
      // excludeModuleInstanceId, one element per list item.
      fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_excludeModuleInstanceIdList", "excludeModuleInstanceId", NodeType.Element);
      fieldDescriptor.setImmutable(true);
      // The getter reads the list when marshalling; the add method appends each element as it is
      // unmarshalled.
      fieldDescriptor.setHandler(new XmlListFieldHandler<ExportForecastReportsComplexType, java.lang.String>(ExportForecastReportsComplexType::getExcludeModuleInstanceId, ExportForecastReportsComplexType::addExcludeModuleInstanceId));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Multivalued, so the element may repeat.
      fieldDescriptor.setMultivalued(true);
      this.addFieldDescriptor(fieldDescriptor);
      fieldValidator = new FieldValidator();
      // minOccurs 0 with no maximum set: an empty list is valid, and any number of items may
      // follow.
      fieldValidator.setMinOccurs(0);
      stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      fieldDescriptor.setValidator(fieldValidator);
      // Same setup as the exclude list, for includeModuleInstanceId elements, placed last in the
      // sequence.
      fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_includeModuleInstanceIdList", "includeModuleInstanceId", NodeType.Element);
      fieldDescriptor.setImmutable(true);
      fieldDescriptor.setHandler(new XmlListFieldHandler<ExportForecastReportsComplexType, java.lang.String>(ExportForecastReportsComplexType::getIncludeModuleInstanceId, ExportForecastReportsComplexType::addIncludeModuleInstanceId));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(true);
      this.addFieldDescriptor(fieldDescriptor);
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(0);
      stringValidator = new StringValidator();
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
      return ExportForecastReportsComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * Returns this descriptor, so validation uses the field validators registered in the
    * constructor.
    */
   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
