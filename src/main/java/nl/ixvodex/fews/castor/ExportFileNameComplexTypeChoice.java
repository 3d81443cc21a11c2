/*
 * Serializable bean for the alternatives of an export file name: a name string or a
 * useExternalLocationIdAsName boolean. The boolean has a has-flag so an unset value can be told
 * apart from false, and Castor's descriptor for this choice uses the get, has, set and delete
 * methods together.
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

public class ExportFileNameComplexTypeChoice implements Serializable {
   private String _name;
   /**
    * A primitive cannot be null, so _has_useExternalLocationIdAsName records whether a value was
    * set.
    */
   private boolean _useExternalLocationIdAsName;
   private boolean _has_useExternalLocationIdAsName;

   /**
    * Clears only the flag; the stored boolean keeps its last value.
    */
   public void deleteUseExternalLocationIdAsName() {
      this._has_useExternalLocationIdAsName = false;
   }

   public String getName() {
      return this._name;
   }

   /**
    * Returns false when never set, so check hasUseExternalLocationIdAsName first.
    */
   public boolean getUseExternalLocationIdAsName() {
      return this._useExternalLocationIdAsName;
   }

   public boolean hasUseExternalLocationIdAsName() {
      return this._has_useExternalLocationIdAsName;
   }

   public boolean isValid() {
      try {
         this.validate();
      } catch (ValidationException e) {
         return false;
      }

      return true;
   }

   public void marshal(Writer out) throws MarshalException, ValidationException {
      Marshaller.marshal(this, out);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   public void setName(String name) {
      this._name = name;
   }

   /**
    * Setting any value, even false, marks the field as present.
    */
   public void setUseExternalLocationIdAsName(boolean useExternalLocationIdAsName) {
      this._useExternalLocationIdAsName = useExternalLocationIdAsName;
      this._has_useExternalLocationIdAsName = true;
   }

   public static ExportFileNameComplexTypeChoice unmarshalExportFileNameComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
      return (ExportFileNameComplexTypeChoice)Unmarshaller.unmarshal(ExportFileNameComplexTypeChoice.class, reader);
   }

   /**
    * Validation is done by Castor's Validator and throws on the first broken rule.
    */
   public void validate() throws ValidationException {
      (new Validator()).validate(this);
   }
}
