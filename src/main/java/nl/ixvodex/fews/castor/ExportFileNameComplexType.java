/*
 * Serializable bean for an export file name: a choice that holds how the name is given, plus
 * optional prefix, suffix and temporary prefix additions. Marshalling, unmarshalling and
 * validation go through Castor's static entry points, which use the descriptor class for this
 * type.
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

public class ExportFileNameComplexType implements Serializable {
   /**
    * Holds the name or the external-location-id flag; getName reads through it.
    */
   private ExportFileNameComplexTypeChoice _exportFileNameComplexTypeChoice;
   /**
    * Prefix, suffix and temporaryPrefix share the AdditionComplexType type and have plain setters
    * and getters with no checks.
    */
   private AdditionComplexType _prefix;
   private AdditionComplexType _suffix;
   private AdditionComplexType _temporaryPrefix;

   public ExportFileNameComplexTypeChoice getExportFileNameComplexTypeChoice() {
      return this._exportFileNameComplexTypeChoice;
   }

   /**
    * The name of the older schema, now held by the choice; null when the choice is absent or
    * uses the external location id instead.
    */
   public String getName() {
      return this._exportFileNameComplexTypeChoice == null ? null : this._exportFileNameComplexTypeChoice.getName();
   }

   public AdditionComplexType getPrefix() {
      return this._prefix;
   }

   public AdditionComplexType getSuffix() {
      return this._suffix;
   }

   public AdditionComplexType getTemporaryPrefix() {
      return this._temporaryPrefix;
   }

   /**
    * Returns false instead of throwing when validate finds a problem.
    */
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

   /**
    * Replacing the choice also changes what getName returns, since the name is stored only inside
    * the choice.
    */
   public void setExportFileNameComplexTypeChoice(ExportFileNameComplexTypeChoice exportFileNameComplexTypeChoice) {
      this._exportFileNameComplexTypeChoice = exportFileNameComplexTypeChoice;
   }

   public void setPrefix(AdditionComplexType prefix) {
      this._prefix = prefix;
   }

   public void setSuffix(AdditionComplexType suffix) {
      this._suffix = suffix;
   }

   public void setTemporaryPrefix(AdditionComplexType temporaryPrefix) {
      this._temporaryPrefix = temporaryPrefix;
   }

   /**
    * Reads one document from the reader and casts the unmarshalled object to this type.
    */
   public static ExportFileNameComplexType unmarshalExportFileNameComplexType(Reader reader) throws MarshalException, ValidationException {
      return (ExportFileNameComplexType)Unmarshaller.unmarshal(ExportFileNameComplexType.class, reader);
   }

   /**
    * Throws ValidationException on the first rule broken by this object or its nested values.
    */
   public void validate() throws ValidationException {
      (new Validator()).validate(this);
   }
}
