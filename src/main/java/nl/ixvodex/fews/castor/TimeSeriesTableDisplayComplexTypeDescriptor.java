/*
 * Maps a TimeSeriesTableDisplayComplexType to XML in the fews namespace for Castor. It declares a
 * required general child element followed by a repeating tableTab element. Both are read and
 * written through method references to the bean, and each has a factory that Castor uses to create
 * child objects while unmarshalling.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TimeSeriesTableDisplayComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI;
   private String xmlName;
   private XMLFieldDescriptor identity;

   public TimeSeriesTableDisplayComplexTypeDescriptor() {
      this.nsURI = "http://www.ixvodex.nl/fews";
      this.xmlName = "TimeSeriesTableDisplayComplexType";
      // A sequence compositor fixes the element order, so general must come before any tableTab
      // element in the XML.
      this.setCompositorAsSequence();
      boolean unused1 = false;
      boolean unused2 = false;
      boolean unused3 = false;
      // Here the Java field name _general pairs with the XML element name general.
      XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(TimeSeriesTableDisplayGeneralComplexType.class, "_general", "general", NodeType.Element);
      // The constructor reference lets Castor create a new general object when it meets the
      // element, and then store it with setGeneral.
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesTableDisplayComplexType::getGeneral, TimeSeriesTableDisplayComplexType::setGeneral, TimeSeriesTableDisplayGeneralComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // setRequired and minOccurs 1 make a display that has no general element invalid.
      descriptor.setRequired(true);
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      FieldValidator fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      descriptor.setValidator(fieldValidator);
      // The field name _tableTabList pairs with the repeated element tableTab, and setMultivalued
      // marks it as a list.
      descriptor = new XMLFieldDescriptorImpl(TimeSeriesTableTabComplexType.class, "_tableTabList", "tableTab", NodeType.Element);
      // For marshalling, the handler reads all tabs from the array-returning getTableTab(). For
      // unmarshalling, it creates each tab and appends it with the single-argument addTableTab, so
      // document order is kept.
      descriptor.setHandler(new XmlListFieldHandler<TimeSeriesTableDisplayComplexType, TimeSeriesTableTabComplexType>(TimeSeriesTableDisplayComplexType::getTableTab, TimeSeriesTableDisplayComplexType::addTableTab, TimeSeriesTableTabComplexType::new));
      // Both child elements are qualified with the same namespace as the type itself.
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setRequired(true);
      descriptor.setMultivalued(true);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      // At least one tableTab is required, and no maximum is set.
      fieldValidator.setMinOccurs(1);
      descriptor.setValidator(fieldValidator);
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
      return TimeSeriesTableDisplayComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
