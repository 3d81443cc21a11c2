/*
 * Tells Castor how a ClientConfigComplexTypeSequence maps to XML: an optional directSynchProfile
 * element followed by any number of synchProfile elements, in that order because the compositor is
 * a sequence. ClientConfigComplexTypeDescriptor attaches it as the class descriptor of a container
 * field, so these elements appear inline inside the parent's element.
 */
package nl.ixvodex.fews.castor;

public class ClientConfigComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   private java.lang.String nsPrefix;
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
   /**
    * No XML name is assigned; the descriptor is reached through that container field, where the
    * sequence has no element of its own.
    */
   private java.lang.String xmlName;

   private org.exolab.castor.xml.XMLFieldDescriptor identity;


   public ClientConfigComplexTypeSequenceDescriptor() {
      super();

      setCompositorAsSequence();
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl                    desc;
      org.exolab.castor.xml.FieldValidator                                 fieldValidator;


      { //directSynchProfileField
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DirectSynchProfileComplexType.class, "_directSynchProfile", "directSynchProfile", org.exolab.castor.xml.NodeType.Element);
         // DirectSynchProfileComplexType::new creates the child object when unmarshalling meets a
         // directSynchProfile element.
         desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClientConfigComplexTypeSequence::getDirectSynchProfile, ClientConfigComplexTypeSequence::setDirectSynchProfile, nl.ixvodex.fews.castor.DirectSynchProfileComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(false);
         addFieldDescriptor(desc);

         //-- validation code for: _directSynchProfile
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         desc.setValidator(fieldValidator);
      } { //synchProfileList
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SynchProfileComplexType.class, "_synchProfileList", "synchProfile", org.exolab.castor.xml.NodeType.Element);
         // Castor reads the list through the array-returning getSynchProfile and adds one parsed
         // SynchProfileComplexType per element through the single-argument addSynchProfile.
         desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ClientConfigComplexTypeSequence, nl.ixvodex.fews.castor.SynchProfileComplexType>(ClientConfigComplexTypeSequence::getSynchProfile, ClientConfigComplexTypeSequence::addSynchProfile, nl.ixvodex.fews.castor.SynchProfileComplexType::new));
         desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
         desc.setMultivalued(true);
         addFieldDescriptor(desc);

         //-- validation code for: _synchProfileList
         fieldValidator = new org.exolab.castor.xml.FieldValidator();
         // minOccurs 0 lets the sequence hold no synchProfile elements at all.
         fieldValidator.setMinOccurs(0);
         desc.setValidator(fieldValidator);
      }
   }



   public org.exolab.castor.mapping.AccessMode getAccessMode(
   ) {
      return null;
   }

   public org.exolab.castor.mapping.ClassDescriptor getExtends(
   ) {
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity(
   ) {
      return identity;
   }

   public java.lang.Class getJavaClass(
   ) {
      return nl.ixvodex.fews.castor.ClientConfigComplexTypeSequence.class;
   }

   public java.lang.String getNameSpacePrefix(
   ) {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI(
   ) {
      return nsURI;
   }

   public org.exolab.castor.xml.TypeValidator getValidator(
   ) {
      // Returning this makes the descriptor validate instances with the two FieldValidators set in
      // the constructor.
      return this;
   }

   public java.lang.String getXMLName(
   ) {
      return xmlName;
   }

}
