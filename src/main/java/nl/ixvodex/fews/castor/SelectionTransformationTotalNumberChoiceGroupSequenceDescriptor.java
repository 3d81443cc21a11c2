/*
 * Tells Castor how the four int fields of SelectionTransformationTotalNumberChoiceGroupSequence
 * map to XML elements. The constructor builds one field descriptor per element. Each gets a
 * handler wired to the bean's getter, has-check and setter method references, plus a validator
 * that rejects values below zero. The two totals are required. The two skip counts are optional,
 * and their handlers also receive the bean's delete method. The overriding getters answer Castor's
 * questions about namespace, Java class, identity and validator for this type.
 */
package nl.ixvodex.fews.castor;

public class SelectionTransformationTotalNumberChoiceGroupSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
   private java.lang.String nsPrefix;

   /**
    * The namespace reported by getNameSpaceURI; each field descriptor below repeats the same URI
    * as a literal, so a change here must be made there too.
    */
   private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

   private java.lang.String xmlName;

   private org.exolab.castor.xml.XMLFieldDescriptor identity;

   public SelectionTransformationTotalNumberChoiceGroupSequenceDescriptor() {
      super();
      // With a sequence compositor, the elements are expected in the order the descriptors are
      // added: totalNumberBeforeT0, totalNumberAfterT0, skipJustBeforeT0, skipJustAfterT0.
      // Reordering the blocks below changes that order.
      setCompositorAsSequence();
      // Both locals are reused for every field; each block assigns a fresh descriptor and
      // validator before configuring it.
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
      org.exolab.castor.xml.FieldValidator fieldValidator = null;

      //-- initialize element descriptors

      //-- _totalNumberBeforeT0
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.Integer.TYPE, 
            "_totalNumberBeforeT0", 
            "totalNumberBeforeT0", 
            org.exolab.castor.xml.NodeType.Element);
      // The required-primitive handler takes no delete method, so this value can be read, checked
      // and set but never cleared through the handler.
      desc.setHandler(
            new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::getTotalNumberBeforeT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::hasTotalNumberBeforeT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::setTotalNumberBeforeT0));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Together with setMinOccurs(1) below, a missing totalNumberBeforeT0 element makes
      // validation fail.
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _totalNumberBeforeT0
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      { //-- local scope
         fieldValidator.setMinOccurs(1);
         org.exolab.castor.xml.validators.IntegerValidator typeValidator;
         typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
         fieldValidator.setValidator(typeValidator);
         // Counts must be zero or more; for example -1 fails validation, while any non-negative
         // int passes.
         typeValidator.setMinInclusive(0);
      }
      // The validator is attached after addFieldDescriptor, which still works because the
      // registered descriptor is this same object.
      desc.setValidator(fieldValidator);
      //-- _totalNumberAfterT0
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.Integer.TYPE, 
            "_totalNumberAfterT0", 
            "totalNumberAfterT0", 
            org.exolab.castor.xml.NodeType.Element);
      desc.setHandler(
            new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::getTotalNumberAfterT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::hasTotalNumberAfterT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::setTotalNumberAfterT0));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _totalNumberAfterT0
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      { //-- local scope
         fieldValidator.setMinOccurs(1);
         org.exolab.castor.xml.validators.IntegerValidator typeValidator;
         typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
         fieldValidator.setValidator(typeValidator);
         typeValidator.setMinInclusive(0);
      }
      desc.setValidator(fieldValidator);
      //-- _skipJustBeforeT0
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.Integer.TYPE, 
            "_skipJustBeforeT0", 
            "skipJustBeforeT0", 
            org.exolab.castor.xml.NodeType.Element);
      // The optional handler also gets deleteSkipJustBeforeT0, which only clears the has-flag. The
      // int field keeps its last value while hasSkipJustBeforeT0 reports it absent.
      desc.setHandler(
            new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::getSkipJustBeforeT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::hasSkipJustBeforeT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::setSkipJustBeforeT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::deleteSkipJustBeforeT0));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Neither setRequired nor a minimum occurrence is set, so this element may be left out of
      // the XML.
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _skipJustBeforeT0
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      { //-- local scope
         // Only the lower bound is checked here; presence is not enforced.
         org.exolab.castor.xml.validators.IntegerValidator typeValidator;
         typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
         fieldValidator.setValidator(typeValidator);
         typeValidator.setMinInclusive(0);
      }
      desc.setValidator(fieldValidator);
      //-- _skipJustAfterT0
      desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.Integer.TYPE, 
            "_skipJustAfterT0", 
            "skipJustAfterT0", 
            org.exolab.castor.xml.NodeType.Element);
      // Same optional wiring as skipJustBeforeT0, using the after-T0 getter, has-check, setter and
      // delete methods.
      desc.setHandler(
            new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::getSkipJustAfterT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::hasSkipJustAfterT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::setSkipJustAfterT0,
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::deleteSkipJustAfterT0));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _skipJustAfterT0
      fieldValidator = new org.exolab.castor.xml.FieldValidator();
      { //-- local scope
         org.exolab.castor.xml.validators.IntegerValidator typeValidator;
         typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
         fieldValidator.setValidator(typeValidator);
         typeValidator.setMinInclusive(0);
      }
      desc.setValidator(fieldValidator);
   }

   /**
    * Returning null leaves the access mode unspecified.
    */
   public org.exolab.castor.mapping.AccessMode getAccessMode()
   {
      return null;
   }

   /**
    * Returning null means this descriptor declares no parent type descriptor.
    */
   public org.exolab.castor.mapping.ClassDescriptor getExtends()
   {
      return null;
   }

   public org.exolab.castor.mapping.FieldDescriptor getIdentity()
   {
      return identity;
   }

   public java.lang.Class getJavaClass()
   {
      // Links this descriptor to the bean class whose fields the handlers above read and write.
      return nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence.class;
   }

   public java.lang.String getNameSpacePrefix()
   {
      return nsPrefix;
   }

   public java.lang.String getNameSpaceURI()
   {
      return nsURI;
   }

   /**
    * The descriptor acts as its own type validator, checking an instance against the field
    * validators registered in the constructor.
    */
   public org.exolab.castor.xml.TypeValidator getValidator()
   {
      return this;
   }

   public java.lang.String getXMLName()
   {
      return xmlName;
   }

}
