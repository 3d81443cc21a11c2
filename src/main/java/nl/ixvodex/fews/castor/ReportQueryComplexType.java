/*
 * Holds one string, select, and offers Castor helpers: two marshal overloads for a Writer or a SAX
 * ContentHandler, a static unmarshal from a Reader, and validate, which runs a new Castor
 * Validator on each call. isValid calls validate and returns false instead of throwing when a
 * ValidationException occurs. The setter accepts any value, including null.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({"UnusedDeclaration"})
public class ReportQueryComplexType
implements Serializable {

	private String _select;


	public String getSelect() {
		return this._select;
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

	public void setSelect(String select) {
		this._select = select;
	}

	public static nl.ixvodex.fews.castor.ReportQueryComplexType unmarshalReportQueryComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ReportQueryComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportQueryComplexType.class, reader);
	}

	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
