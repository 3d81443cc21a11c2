/*
 * Holds two optional viewer ids for Castor XML binding; with no presence flags, a null field means
 * that element is absent. Validation goes through the descriptor Castor resolves for this class.
 * PlotComplexTypeChoiceDescriptor declares the two ids as a choice and checks each against a
 * length rule, so isValid returns false when those rules fail.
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

public class PlotComplexTypeChoice implements Serializable {
    private String _plotViewerId;
    private String _tableViewerId;

    public PlotComplexTypeChoice() {
        super();
    }

    public String getPlotViewerId() {
        return this._plotViewerId;
    }

    public String getTableViewerId() {
        return this._tableViewerId;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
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

    public void setPlotViewerId(String plotViewerId) {
        this._plotViewerId= plotViewerId;
    }

    public void setTableViewerId(String tableViewerId) {
        this._tableViewerId= tableViewerId;
    }

    public static PlotComplexTypeChoice unmarshalPlotComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
        return (PlotComplexTypeChoice) Unmarshaller.unmarshal(PlotComplexTypeChoice.class, reader);
    }

    /**
     * Builds a fresh Castor Validator on each call, which checks this object's fields against the
     * validators registered for its class, such as the 1 to 64 character limit on each id.
     */
    public void validate() throws ValidationException {
        Validator validator= new Validator();
        validator.validate(this);
    }
}
