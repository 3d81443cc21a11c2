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

/**
 * Class WftrDirDefinition.
 * 
 */
@SuppressWarnings("serial")
public class WftrDirDefinition implements Serializable {


	/**
	 * Both fields map to the XML attributes "refName" and "dir". Neither is marked required, so
	 * either may stay null.
	 */
	private String _refName;

	private String _dir;


	public WftrDirDefinition() {
		super();
	}


	/**
	 * Returns the value of field 'dir'.
	 * 
	 * @return String
	 * @return the value of field 'Dir'.
	 */
	public String getDir() {
		return this._dir;
	}

	/**
	 * Returns the value of field 'refName'.
	 * 
	 * @return String
	 * @return the value of field 'RefName'.
	 */
	public String getRefName() {
		return this._refName;
	}
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only a ValidationException counts as invalid. Any other exception from validate()
		// propagates to the caller.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}


	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final Writer out) throws MarshalException, ValidationException {
		// The declared ValidationException lets the schema checks in WftrDirDefinitionDescriptor
		// abort marshalling.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final ContentHandler handler)  throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'dir'.
	 * 
	 * @param dir the value of field 'dir'.
	 */
	public void setDir(final String dir) {
		this._dir = dir;
	}
	/**
	 * Sets the value of field 'refName'.
	 * 
	 * @param refName the value of field 'refName'.
	 */
	public void setRefName(final String refName) {
		this._refName = refName;
	}

	/**
	 * Method unmarshalWftrDirDefinition.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         WftrDirDefinition
	 */
	public static  WftrDirDefinition unmarshalWftrDirDefinition(final Reader reader) throws MarshalException, ValidationException {
		// The cast holds because Castor is told to build exactly this class from the reader.
		return (WftrDirDefinition) Unmarshaller.unmarshal(WftrDirDefinition.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException if this object is an invalid instance
	 * according to the schema
	 */
	public void validate() throws ValidationException {
		new Validator().validate(this);
	}

}
