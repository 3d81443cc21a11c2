/*
 * Serializable bean for the ExportExternalForecastComplexType element, holding a general section
 * and an activities element. Marshalling, unmarshalling and validation are handed to Castor's
 * static Marshaller, Unmarshaller and Validator, which use the matching descriptor class for this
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

public class ExportExternalForecastComplexType implements Serializable {
   private GeneralExportExternalForecastSectionComplexType _general;
   private ExternalForecastActivitiesComplexTypes _activities;

   public ExternalForecastActivitiesComplexTypes getActivities() {
      return this._activities;
   }

   public GeneralExportExternalForecastSectionComplexType getGeneral() {
      return this._general;
   }

   /**
    * Turns a ValidationException from validate into false, so a caller can test the object without
    * handling the exception.
    */
   public boolean isValid() {
      try {
         this.validate();
      } catch (ValidationException e) {
         return false;
      }

      return true;
   }

   /**
    * Writes this object as XML to the writer; validation problems surface as ValidationException.
    */
   public void marshal(Writer out) throws MarshalException, ValidationException {
      Marshaller.marshal(this, out);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   public void setActivities(ExternalForecastActivitiesComplexTypes activities) {
      this._activities = activities;
   }

   public void setGeneral(GeneralExportExternalForecastSectionComplexType general) {
      this._general = general;
   }

   /**
    * Static factory that reads one document from the reader and casts Castor's result to this
    * type.
    */
   public static ExportExternalForecastComplexType unmarshalExportExternalForecastComplexType(Reader reader) throws MarshalException, ValidationException {
      return (ExportExternalForecastComplexType)Unmarshaller.unmarshal(ExportExternalForecastComplexType.class, reader);
   }

   /**
    * Throws on the first rule broken, for example when the required general or activities element
    * is missing.
    */
   public void validate() throws ValidationException {
      (new Validator()).validate(this);
   }
}
