/*
 * Holds two string attributes, an id and a format id, and wraps Castor's static Marshaller and
 * Unmarshaller to write and read them as XML. validate builds a fresh Validator on each call, and
 * isValid turns its ValidationException into false. The field rules (both required, 1 to 64
 * characters) are kept in the matching descriptor, not in the setters, which accept any value
 * including null.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({"UnusedDeclaration"})
public class ReportModifierSummariesTableComplexType
implements Serializable {

	private String _id;
	private String _formatId;


	public String getFormatId() {
		return this._formatId;
	}

	public String getId() {
		return this._id;
	}
	
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setFormatId(String formatId) {
		this._formatId = formatId;
	}

	public void setId(String id) {
		this._id = id;
	}

	public static nl.ixvodex.fews.castor.ReportModifierSummariesTableComplexType unmarshalReportModifierSummariesTableComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Casts Unmarshaller's result to this type, so the Reader must hold this type's XML.
		return (nl.ixvodex.fews.castor.ReportModifierSummariesTableComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportModifierSummariesTableComplexType.class, reader);
	}

	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
