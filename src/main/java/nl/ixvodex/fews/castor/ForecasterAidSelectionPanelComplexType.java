/*
 * Holds a single string value and converts itself to and from XML through Castor's Marshaller and
 * Unmarshaller. ForecasterAidSelectionPanelComplexTypeDescriptor sets the rule for that value, and
 * validate and isValid apply it through Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings ( { "unchecked", "serial" })
public class ForecasterAidSelectionPanelComplexType implements java.io.Serializable {
	// Mapped to a required element of the same name, with minOccurs 1, so validation fails while
	// it is null.
	private String _explorerLocationDocumentAttributeId;

	public String getExplorerLocationDocumentAttributeId() {
		return this._explorerLocationDocumentAttributeId;
	}

	// Only a ValidationException becomes false; other exceptions still reach the caller.
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setExplorerLocationDocumentAttributeId(final String explorerLocationDocumentAttributeId) {
		this._explorerLocationDocumentAttributeId = explorerLocationDocumentAttributeId;
	}

	// The cast holds because the class passed to the Unmarshaller is this type.
	public static ForecasterAidSelectionPanelComplexType unmarshalForecasterAidSelectionPanelComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, ValidationException {
		return (ForecasterAidSelectionPanelComplexType) Unmarshaller.unmarshal(ForecasterAidSelectionPanelComplexType.class, reader);
	}

	public void validate() throws ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
