/*
 * Carries one branch of a choice inside the panel report: either a full ScadaPanelComplexType or
 * the id of a panel. Both are plain references that start null. The setters do not clear each
 * other, so which branch is present depends on what the caller set. validate() and the marshal
 * methods hand the object to Castor, which applies the rules of its descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SchematicStatusDisplayPanelReportComplexTypeChoice implements java.io.Serializable {
    private nl.ixvodex.fews.castor.ScadaPanelComplexType _scadaPanel;
    private java.lang.String _scadaPanelId;

    public SchematicStatusDisplayPanelReportComplexTypeChoice() {
        super();
    }

    public nl.ixvodex.fews.castor.ScadaPanelComplexType getScadaPanel(
    ) {
        return this._scadaPanel;
    }

    public java.lang.String getScadaPanelId(
    ) {
        return this._scadaPanelId;
    }

    public boolean isValid(
    ) {
        // Returns false only when validate() throws ValidationException; other failures propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, handler);
    }

	 public void setScadaPanel(final nl.ixvodex.fews.castor.ScadaPanelComplexType scadaPanel) {
        this._scadaPanel = scadaPanel;
    }

	 /**
	  * Stores the id as given; the descriptor's 1-to-64 character limit is checked only when
	  * validating, not here.
	  */
	 public void setScadaPanelId(final java.lang.String scadaPanelId) {
        this._scadaPanelId = scadaPanelId;
    }

	 public static nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice unmarshalSchematicStatusDisplayPanelReportComplexTypeChoice(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice)
                Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice.class, reader);
    }

    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
