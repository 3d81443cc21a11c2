/*
 * Tells Castor that ExportProductsComplexType is written as a sequence of exactly one general
 * element followed by exactly one activities element, both in the fews namespace. Each element is
 * backed by getter and setter method references and by a constructor reference that creates the
 * nested object while reading. Field validators make both parts mandatory when validate() runs.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ExportProductsComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ExportProductsComplexType";
   private XMLFieldDescriptor identity;

   public ExportProductsComplexTypeDescriptor() {
      // Sequence order follows the add order, so general must come before activities.
      this.setCompositorAsSequence();
      Object unused = null;
      Object unused2 = null;
      Object unused3 = null;
      XMLFieldDescriptorImpl generalDescriptor = new XMLFieldDescriptorImpl(GeneralExportProductComplexType.class, "_general", "general", NodeType.Element);
      // The constructor reference lets the reader create a GeneralExportProductComplexType when
      // the element starts and then store it through setGeneral.
      generalDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExportProductsComplexType::getGeneral, ExportProductsComplexType::setGeneral, GeneralExportProductComplexType::new));
      generalDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      generalDescriptor.setRequired(true);
      generalDescriptor.setMultivalued(false);
      this.addFieldDescriptor(generalDescriptor);
      FieldValidator generalValidator = new FieldValidator();
      // Required plus minOccurs 1 make a null general a validation error, so isValid on the owning
      // object returns false.
      generalValidator.setMinOccurs(1);
      generalDescriptor.setValidator(generalValidator);
      XMLFieldDescriptorImpl activitiesDescriptor = new XMLFieldDescriptorImpl(ExportProductActivitiesComplexType.class, "_activities", "activities", NodeType.Element);
      // activities follows the same pattern as general and creates new instances through
      // ExportProductActivitiesComplexType::new.
      activitiesDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExportProductsComplexType::getActivities, ExportProductsComplexType::setActivities, ExportProductActivitiesComplexType::new));
      activitiesDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      activitiesDescriptor.setRequired(true);
      activitiesDescriptor.setMultivalued(false);
      this.addFieldDescriptor(activitiesDescriptor);
      FieldValidator activitiesValidator = new FieldValidator();
      // Like general, activities must be present exactly once.
      activitiesValidator.setMinOccurs(1);
      activitiesDescriptor.setValidator(activitiesValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   public ClassDescriptor getExtends() {
      // With no base descriptor, these two fields are the whole content.
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public Class getJavaClass() {
      return ExportProductsComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   public TypeValidator getValidator() {
      // Validating an ExportProductsComplexType runs through this descriptor's two field
      // validators.
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
