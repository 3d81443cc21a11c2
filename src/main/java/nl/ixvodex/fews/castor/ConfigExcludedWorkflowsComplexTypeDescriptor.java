/*
 * Castor descriptor that maps ConfigExcludedWorkflowsComplexType to the excludedWorkflows element,
 * a sequence holding any number of workflowName string elements. When reading, each element goes
 * to addWorkflowName in turn; the list is exposed through getWorkflowName. The namespace and XML
 * name are fixed here, while the prefix and identity fields are never assigned and stay null.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for ConfigExcludedWorkflowsComplexType: workflow names the config
 * manager leaves out.
 */
public class ConfigExcludedWorkflowsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   private java.lang.String xmlName = "excludedWorkflows";

   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ConfigExcludedWorkflowsComplexTypeDescriptor() {
      super();

      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //workflowNameField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowNameList", "workflowName", org.exolab.castor.xml.NodeType.Element);
         desc.setImmutable(true);
         // Unlike the single-valued fields, this handler pairs the list getter with an add method,
         // so each parsed workflowName is handed to addWorkflowName rather than replacing a
         // previous value.
         desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ConfigExcludedWorkflowsComplexType, java.lang.String>(ConfigExcludedWorkflowsComplexType::getWorkflowName, ConfigExcludedWorkflowsComplexType::addWorkflowName));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(true);
         addFieldDescriptor(desc);

         //-- validation code for: _workflowNameList
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // Zero occurrences are allowed, so an excludedWorkflows element with no children still
         // validates; no upper bound is set.
         fieldValidator.setMinOccurs(0);
         desc.setValidator(fieldValidator);
      }
   }

   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends() {
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      // identity is never assigned, so this returns null and the class has no identity field.
      return identity;
   }

   public java.lang.Class getJavaClass() {
      return nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType.class;
   }

   public java.lang.String getNameSpacePrefix() {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI() {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator() {
      return this;
   }

   public java.lang.String getXMLName() {
      return xmlName;
   }
}
