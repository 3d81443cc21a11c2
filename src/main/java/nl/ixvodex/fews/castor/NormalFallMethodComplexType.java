/*
 * Holds four optional float parameters as an XML-bound Castor object. Each value is paired with a
 * flag that records whether it was ever set. A primitive float cannot be null, so the flag is the
 * only way to tell an absent parameter from one set to zero. Marshal, unmarshal and validate
 * delegate to Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class NormalFallMethodComplexType implements java.io.Serializable {
   private       float           _h_min;
   /**
    * Set to true only by setH_min. No method clears it, so once it is true it stays true for the
    * life of the instance.
    */
   private       boolean         _has_h_min;
   private       float           _a;
   private       boolean         _has_a;
   private       float           _b;        
   private       boolean         _has_b;
   private       float           _c;
   private       boolean         _has_c;
   /**
    * Returns 0.0f on a fresh instance, where hasA is false; after setA(0f) the value is the same
    * but hasA is true.
    */
   public float  getA() {return _a;}
   public float  getB() {return _b;}
   public float  getC() {return _c;}
   public float  getH_min() {return _h_min;}
   public boolean hasA() {return _has_a;}
   public boolean hasB() {return _has_b;}
   public boolean hasC() {return _has_c;}
   public boolean hasH_min() {return _has_h_min;}
   public boolean isValid() {try { validate();}catch (ValidationException vex) { return false;}return true;}
   public void marshal(java.io.Writer out) throws MarshalException, ValidationException {Marshaller.marshal(this, out);}
   public void marshal(ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {Marshaller.marshal(this, handler);}
   public void setA(float a) {_a = a;_has_a = true;}
   public void setB(float b) {_b = b;_has_b = true;}
   public void setC(float c) {_c = c;_has_c = true;}
   public void setH_min(float h_min) {_h_min = h_min;_has_h_min = true;}
   public static nl.ixvodex.fews.castor.NormalFallMethodComplexType unmarshalNormalFallMethodComplexType(java.io.Reader reader) throws MarshalException, ValidationException {return (nl.ixvodex.fews.castor.NormalFallMethodComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NormalFallMethodComplexType.class, reader);}
   public void validate() throws ValidationException {org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();validator.validate(this);}
}
