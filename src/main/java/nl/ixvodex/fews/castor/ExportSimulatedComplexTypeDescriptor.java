/*
 * Maps ExportSimulatedComplexType to and from XML elements in the fixed namespace for the Castor
 * framework. The constructor registers two element fields, general then activities. Each is bound
 * through method references to the bean's getter and setter and to a no-argument constructor, so
 * unmarshalling can create the child object and store it. The other methods return fixed class,
 * name and namespace values.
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

/**
 * Describes ExportSimulatedComplexType as a sequence: general first, then activities.
 */
public class ExportSimulatedComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ExportSimulatedComplexType";
   private XMLFieldDescriptor identity;

   public ExportSimulatedComplexTypeDescriptor() {
      // With a sequence compositor, the order of the addFieldDescriptor calls sets the element
      // order, so general must be added before activities.
      this.setCompositorAsSequence();
      Object desc = null;
      Object handler = null;
      Object strategy = null;
      XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(GeneralExportForecastSectionComplexType.class, "_general", "general", NodeType.Element);
      fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExportSimulatedComplexType::getGeneral, ExportSimulatedComplexType::setGeneral, GeneralExportForecastSectionComplexType::new));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Marking the field required and setting minOccurs to 1 means a document without a general
      // element fails validation.
      fieldDescriptor.setRequired(true);
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      FieldValidator fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      fieldDescriptor.setValidator(fieldValidator);
      fieldDescriptor = new XMLFieldDescriptorImpl(ForecastActivitiesComplexTypes.class, "_activities", "activities", NodeType.Element);
      fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExportSimulatedComplexType::getActivities, ExportSimulatedComplexType::setActivities, ForecastActivitiesComplexTypes::new));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setRequired(true);
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      // Each field gets its own validator object, because reusing the first one would share one
      // set of occurrence settings between both descriptors.
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      fieldDescriptor.setValidator(fieldValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   /**
    * Null declares no base class descriptor.
    */
   public ClassDescriptor getExtends() {
      return null;
   }

   /**
    * identity is never assigned, so this always returns null.
    */
   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public Class getJavaClass() {
      return ExportSimulatedComplexType.class;
   }

   /**
    * nsPrefix is never assigned, so this returns null.
    */
   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * The descriptor serves as its own type validator, which applies the field validators set up in
    * the constructor.
    */
   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
