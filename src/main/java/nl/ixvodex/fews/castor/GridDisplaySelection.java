/*
 * Holds one grid display selection, a group id and a plot id, and binds it to XML through Castor.
 * marshal writes it out and the static unmarshal method reads one back, both under the field rules
 * in GridDisplaySelectionDescriptor. validate runs those rules and throws on failure, while
 * isValid turns a failure into false.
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

public class GridDisplaySelection implements Serializable {
   private String _groupId;
   private String _plotId;

   public String getGroupId() {
      return this._groupId;
   }

   public String getPlotId() {
      return this._plotId;
   }

   /**
    * Only ValidationException is caught; any other exception from validate still propagates.
    */
   public boolean isValid() {
      try {
         this.validate();
         return true;
      } catch (ValidationException e) {
         return false;
      }
   }

   public void marshal(Writer out) throws MarshalException, ValidationException {
      Marshaller.marshal(this, out);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   public void setGroupId(String groupId) {
      this._groupId = groupId;
   }

   public void setPlotId(String plotId) {
      this._plotId = plotId;
   }

   /**
    * The cast holds because the unmarshaller is asked for this class.
    */
   public static GridDisplaySelection unmarshalGridDisplaySelection(Reader reader) throws MarshalException, ValidationException {
      return (GridDisplaySelection)Unmarshaller.unmarshal(GridDisplaySelection.class, reader);
   }

   public void validate() throws ValidationException {
      Validator validator = new Validator();
      validator.validate(this);
   }
}
