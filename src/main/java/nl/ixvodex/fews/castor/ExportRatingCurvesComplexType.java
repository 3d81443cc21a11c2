/*
 * Holds a rating-curve export document as its general part and its activities part. It converts to
 * and from XML through Castor's static Marshaller and Unmarshaller and validates against the
 * class's descriptor. The setters store the references as given, and nothing is checked until
 * validate, isValid or marshalling runs.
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

public class ExportRatingCurvesComplexType implements Serializable {
   private GeneralExportRatingCurvesComplexType _general;
   private RatingCurvesActivitiesComplexTypes _activities;

   public RatingCurvesActivitiesComplexTypes getActivities() {
      return this._activities;
   }

   public GeneralExportRatingCurvesComplexType getGeneral() {
      return this._general;
   }

   /**
    * Any ValidationException becomes false, which hides the field that failed; use validate to get
    * the message.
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

   /**
    * Writes the same output as SAX events to the handler instead of characters to a writer.
    */
   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   public void setActivities(RatingCurvesActivitiesComplexTypes activities) {
      this._activities = activities;
   }

   public void setGeneral(GeneralExportRatingCurvesComplexType general) {
      this._general = general;
   }

   public static ExportRatingCurvesComplexType unmarshalExportRatingCurvesComplexType(Reader reader) throws MarshalException, ValidationException {
      // The root element is read as this class, and the result is cast back to it.
      return (ExportRatingCurvesComplexType)Unmarshaller.unmarshal(ExportRatingCurvesComplexType.class, reader);
   }

   public void validate() throws ValidationException {
      // A new Validator is created on each call, so validations share no state.
      Validator validator = new Validator();
      validator.validate(this);
   }
}
