/*
 * Holds an export-products document as its general part and its activities part, and converts it
 * to and from XML through Castor's static Marshaller and Unmarshaller, which locate the descriptor
 * for this class. validate and isValid check the object against that descriptor's rules; the
 * setters store the references they are given and check nothing.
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

public class ExportProductsComplexType implements Serializable {
   private GeneralExportProductComplexType _general;
   private ExportProductActivitiesComplexType _activities;

   public ExportProductActivitiesComplexType getActivities() {
      return this._activities;
   }

   public GeneralExportProductComplexType getGeneral() {
      return this._general;
   }

   /**
    * A ValidationException from validate becomes false, which loses the reason; call validate
    * directly to see it.
    */
   public boolean isValid() {
      try {
         this.validate();
         return true;
      } catch (ValidationException e) {
         return false;
      }
   }

   /**
    * ValidationException is declared because marshalling can check the object against its
    * descriptor before writing, so for example a null general part can fail here.
    */
   public void marshal(Writer writer) throws MarshalException, ValidationException {
      Marshaller.marshal(this, writer);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   public void setActivities(ExportProductActivitiesComplexType activities) {
      this._activities = activities;
   }

   public void setGeneral(GeneralExportProductComplexType general) {
      this._general = general;
   }

   public static ExportProductsComplexType unmarshalExportProductsComplexType(Reader reader) throws MarshalException, ValidationException {
      // The unmarshaller is told to build this class from the root element, and the result is cast
      // back to it.
      return (ExportProductsComplexType)Unmarshaller.unmarshal(ExportProductsComplexType.class, reader);
   }

   public void validate() throws ValidationException {
      // A new Validator is created on each call, so validations share no state.
      Validator validator = new Validator();
      validator.validate(this);
   }
}
