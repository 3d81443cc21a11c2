/*
 * Wraps a single QualifierNodeComplexTypeChoiceItem so that a choice group can be marshalled,
 * unmarshalled and validated through Castor as its own object. Callers replace the item with the
 * setter and read it back with the getter.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class QualifierNodeComplexTypeChoice
   implements java.io.Serializable
{
   /**
    * Null until the setter is called; each call to the setter replaces the earlier item.
    */
   private QualifierNodeComplexTypeChoiceItem qualifierNodeComplexTypeChoiceItem;
   
   public QualifierNodeComplexTypeChoice()
   {
      super();
   }
   
   public QualifierNodeComplexTypeChoiceItem getQualifierNodeComplexTypeChoiceItem()
   {
      return this.qualifierNodeComplexTypeChoiceItem;
   }
   
   /**
    * Reports a validation failure as false instead of throwing ValidationException.
    */
   public boolean isValid()
   {
      try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
      return true;
   }
   
   public void marshal(java.io.Writer out)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
   {
      Marshaller.marshal(this, out);
   }
   
   public void marshal(org.xml.sax.ContentHandler handler)
      throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
   {
      Marshaller.marshal(this, handler);
   }
   
   public void setQualifierNodeComplexTypeChoiceItem(QualifierNodeComplexTypeChoiceItem qualifierNodeComplexTypeChoiceItem)
   {
      this.qualifierNodeComplexTypeChoiceItem = qualifierNodeComplexTypeChoiceItem;
   }
   
   public static nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice unmarshalQualifierNodeComplexTypeChoice(java.io.Reader reader)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
   {
      // The cast relies on the unmarshaller producing the class it was asked for.
      return (nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoice.class, reader);
   }
   
   public void validate()
      throws org.exolab.castor.xml.ValidationException
   {
      Validator validator = new Validator();
      validator.validate(this);
   }
   
}
