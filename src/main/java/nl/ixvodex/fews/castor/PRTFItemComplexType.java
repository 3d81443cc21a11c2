/*
 * Data holder for one keyed item with optional data and description. It also offers entry points
 * to write the item as XML, to read it back, and to check it against its rules. validate builds a
 * fresh Castor Validator, which applies the rules in the matching descriptor, such as a required
 * key of 1 to 64 characters. isValid turns the outcome of validate into a boolean.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class PRTFItemComplexType implements Serializable {
   private String _key;
   private ParameterDataComplexType _data;
   private String _description;

   public PRTFItemComplexType() {
   }

   public ParameterDataComplexType getData() {
      return _data;
   }

   public String getDescription() {
      return _description;
   }

   public String getKey() {
      return _key;
   }

   /**
    * Only a ValidationException is turned into false. Any other runtime exception from validation
    * still propagates to the caller.
    */
   public boolean isValid() {
      try {
         validate();
      } catch (ValidationException vex) {
         return false;
      }
      return true;
   }

   public void marshal(Writer out) throws MarshalException, ValidationException {
      // Marshalling is done by the static Castor entry point, which is expected to locate the
      // item's descriptor by class. A ValidationException can surface here, so an invalid item may
      // fail to write.
      Marshaller.marshal(this, out);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   public void setData(ParameterDataComplexType data) {
      _data = data;
   }

   public void setDescription(String description) {
      _description = description;
   }

   public void setKey(String key) {
      _key = key;
   }

   /**
    * The result is cast to PRTFItemComplexType because the static unmarshal call returns Object.
    * Malformed input raises MarshalException, and rule violations raise ValidationException.
    */
   public static PRTFItemComplexType unmarshalPRTFItemComplexType(Reader reader) throws MarshalException, ValidationException {
      return (PRTFItemComplexType) Unmarshaller.unmarshal(PRTFItemComplexType.class, reader);
   }

   public void validate() throws ValidationException {
      // A new Validator is created for each call, so no validation state carries over between
      // calls.
      Validator validator = new Validator();
      validator.validate(this);
   }
}
