/*
 * Carries a single externalQualifierFunction string and offers Castor marshal, unmarshal and
 * validate methods for it; the XML shape and rules come from
 * QualifierIdFunctionMapComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class QualifierIdFunctionMapComplexType
   implements java.io.Serializable
{
   private String _externalQualifierFunction;
   
   public QualifierIdFunctionMapComplexType()
   {
      super();
   }
   
   public String getExternalQualifierFunction()
   {
      return this._externalQualifierFunction;
   }
   
   /**
    * Returns false instead of throwing when validate fails, for instance while
    * externalQualifierFunction is still null, since the descriptor marks that attribute as
    * required.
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
   
   public void setExternalQualifierFunction(String externalQualifierFunction)
   {
      this._externalQualifierFunction = externalQualifierFunction;
   }
   
   public static nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType unmarshalQualifierIdFunctionMapComplexType(java.io.Reader reader)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
   {
      // Reads a whole document from the reader and casts the result to this class; parse or
      // validation problems come out as the declared exceptions.
      return (nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType.class, reader);
   }
   
   public void validate()
      throws org.exolab.castor.xml.ValidationException
   {
      Validator validator = new Validator();
      // Creates a new Validator on each call, which checks this object against its descriptor's
      // field validators.
      validator.validate(this);
   }
   
}
