/*
 * Pairs a tag with two attribute ids, one for an up crossing and one for a down crossing, as a
 * simple bean bound to XML through Castor. Its three string fields have plain getters and setters
 * with no checks, and marshal, unmarshal and validate hand the whole object to Castor.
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

public class MultiValuedAttributeTag implements Serializable {
   private String _tag;
   private String _upCrossingAttributeId;
   private String _downCrossingAttributeId;

   public String getDownCrossingAttributeId() {
      return this._downCrossingAttributeId;
   }

   public String getTag() {
      return this._tag;
   }

   public String getUpCrossingAttributeId() {
      return this._upCrossingAttributeId;
   }

   /**
    * Reports validity without throwing: a ValidationException from validate becomes false, so the
    * caller loses the failure message.
    */
   public boolean isValid() {
      try {
         this.validate();
         return true;
      } catch (ValidationException e) {
         return false;
      }
   }

   public void marshal(Writer writer) throws MarshalException, ValidationException {
      Marshaller.marshal(this, writer);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   public void setDownCrossingAttributeId(String downCrossingAttributeId) {
      this._downCrossingAttributeId = downCrossingAttributeId;
   }

   public void setTag(String tag) {
      this._tag = tag;
   }

   public void setUpCrossingAttributeId(String upCrossingAttributeId) {
      this._upCrossingAttributeId = upCrossingAttributeId;
   }

   /**
    * Castor reads the tag from the reader and the result is cast to this class; failures arrive as
    * the declared MarshalException or ValidationException.
    */
   public static MultiValuedAttributeTag unmarshalMultiValuedAttributeTag(Reader reader) throws MarshalException, ValidationException {
      return (MultiValuedAttributeTag)Unmarshaller.unmarshal(MultiValuedAttributeTag.class, reader);
   }

   public void validate() throws ValidationException {
      (new Validator()).validate(this);
   }
}
