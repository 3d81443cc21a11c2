/*
 * A serializable bean with two string fields, workflow and suspended, that Castor turns into XML
 * and back. marshal writes it to a Writer or a SAX handler, the static unmarshal method builds one
 * from a Reader, and validate checks it with a Castor Validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings("serial")
public class VisibleColums implements java.io.Serializable {

	private java.lang.String _workflow;
	private java.lang.String _suspended;

	public VisibleColums() {
	}

	public java.lang.String getSuspended() {
		return this._suspended;
	}

	public java.lang.String getWorkflow() {
		return this._workflow;
	}

	/**
	 * Turns the exception from validate into false, so callers get a yes or no answer without the
	 * failure detail.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setSuspended(java.lang.String suspended) {
		this._suspended = suspended;
	}

	public void setWorkflow(java.lang.String workflow) {
		this._workflow = workflow;
	}

	public static VisibleColums unmarshalVisibleColums(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the target class passed to Unmarshaller is this class.
		return (VisibleColums) Unmarshaller
				.unmarshal(VisibleColums.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
