/*
 * Wraps a single ModuleInstanceIdsChoice and binds it to XML through Castor. marshal writes this
 * object, the static unmarshal method reads one from a reader, and validate checks it with
 * Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class DeleteTemporaryComplexType implements java.io.Serializable
{


   /**
    * Null until set; the setter stores the given reference as is, so later changes to that choice
    * object show through this one.
    */
   private nl.ixvodex.fews.castor.ModuleInstanceIdsChoice _moduleInstanceIdsChoice;


   public DeleteTemporaryComplexType() {
      super();
   }


   public ModuleInstanceIdsChoice getModuleInstanceIdsChoice() {
      return this._moduleInstanceIdsChoice;
   }


   public boolean isValid() {
      try {
         // Any ValidationException thrown by validate is reported as false.
         validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
         return false;
      }
      return true;
   }


   public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, out);
   }


   public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, handler);
   }


   public void setModuleInstanceIdsChoice(ModuleInstanceIdsChoice vModuleInstanceIdsChoice) {
      this._moduleInstanceIdsChoice = vModuleInstanceIdsChoice;
   }


   public static DeleteTemporaryComplexType unmarshalDeleteTemporaryComplexType(java.io.Reader reader)
         throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor's unmarshal returns Object, so the result is cast to this type.
      return (DeleteTemporaryComplexType) Unmarshaller.unmarshal(DeleteTemporaryComplexType.class, reader);
   }


   public void validate()
         throws org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
   }

}
