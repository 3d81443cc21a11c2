/*
 * Tells Castor how a BatchTaskComplexTypeChoice maps to XML as a choice between an interval
 * element and an intervalTimeStep element, both in the fews namespace. Each element is bound to
 * the class's getter and setter and to a factory for its type. Each is also marked required with a
 * minimum of one occurrence.
 */
package nl.ixvodex.fews.castor;

/**
 * Class BatchTaskComplexTypeChoiceDescriptor.
 */
public class BatchTaskComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
   private java.lang.String nsPrefix;

   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

   /**
    * Left null, so getXMLName gives this type no element name of its own; only the two child
    * elements carry names.
    */
   private java.lang.String xmlName;

   private org.exolab.castor.xml.XMLFieldDescriptor identity;

   public BatchTaskComplexTypeChoiceDescriptor() {
      super();

      // Choice compositor with two alternatives: for example, input holding only interval fills
      // _interval through setInterval and leaves _intervalTimeStep null.
      setCompositorAsChoice();
      // The locals are reused, and the second block overwrites them once the first descriptor is
      // registered.
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
      org.exolab.castor.mapping.FieldHandler handler = null;
      org.exolab.castor.xml.FieldValidator fieldValidator = null;

      //-- _interval
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            TimeSpanComplexType.class, "_interval", "interval", org.exolab.castor.xml.NodeType.Element);
      handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(BatchTaskComplexTypeChoice::getInterval,
            BatchTaskComplexTypeChoice::setInterval,
            TimeSpanComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Both alternatives are marked required, with minOccurs 1 set below, unlike the optional
      // sequence fields of the item descriptor.
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _interval
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      fieldValidator.setMinOccurs(1);
      // Attached after addFieldDescriptor; this works because desc still refers to the descriptor
      // that was registered.
      desc.setValidator(fieldValidator);
      //-- _intervalTimeStep
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            TimeStepComplexType.class, "_intervalTimeStep", "intervalTimeStep", org.exolab.castor.xml.NodeType.Element);
      handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(BatchTaskComplexTypeChoice::getIntervalTimeStep,
            BatchTaskComplexTypeChoice::setIntervalTimeStep,
            TimeStepComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _intervalTimeStep
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
   }

   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      // The descriptor is its own TypeValidator, applying the choice compositor and the two field
      // validators.
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }

}
