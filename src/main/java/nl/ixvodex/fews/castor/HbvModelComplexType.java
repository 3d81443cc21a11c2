/*
 * Holds the top level of an HBV model configuration as a Castor-bound bean: a version string, a
 * free-text description and five nested sections for directories, adapter files, model files,
 * variables and action specifications. Instances are filled through the setters or built by
 * unmarshalHbvModelComplexType from a Reader. marshal writes them back out through Castor, and
 * validate or isValid checks them against the schema rules Castor holds for the class.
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

public class HbvModelComplexType implements Serializable {


	/**
	 * Defaults to "1.1", so a new instance reports that version until setVersion or unmarshalling
	 * replaces it.
	 */
	private String _version = "1.1";


	private String _description;

	private HbvFolderNamesComplexType _directories;

	private HbvAdapterFilesComplexType _adapterfiles;

	private HbvModelFilesComplexType _modelFiles;

	private HbvVariablesComplexType _variables;

	private HbvActionSpecificationsComplexType _actionSpec;

	public HbvModelComplexType() {
		super();
		// Assigns the same "1.1" the field initializer already gave, so the default holds either
		// way.
		setVersion("1.1");
	}

	public HbvActionSpecificationsComplexType getActionSpec() {
		return this._actionSpec;
	}

	/**	 Returns the value of field 'adapterfiles'. */
	public HbvAdapterFilesComplexType getAdapterfiles() {
		return this._adapterfiles;
	}

	/**	Returns the value of field 'description'. */
	public String getDescription() {
		return this._description;
	}

	public HbvFolderNamesComplexType getDirectories() {
		return this._directories;
	}

	public HbvModelFilesComplexType getModelFiles() {
		return this._modelFiles;
	}

	public HbvVariablesComplexType getVariables() {
		return this._variables;
	}

	public String getVersion() {
		return this._version;
	}

	/**  Method isValid.
	 *  @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false; any other exception thrown during
		// validation still propagates to the caller.
		try {
			this.validate();
		}
		catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 *  Method marshal.
	 * @param out
	 */
	public void marshal(final Writer out)
	throws MarshalException, ValidationException {
		// Castor's static Marshaller writes this object's XML; errors while writing or checking
		// the object surface as MarshalException or ValidationException.
		Marshaller.marshal(this, out);
	}

	/**
	 *  Method marshal.
	 * @param handler
	 */
	public void marshal(final ContentHandler handler)
	throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setActionSpec(final HbvActionSpecificationsComplexType actionSpec) {
		this._actionSpec = actionSpec;
	}

	/**	 Sets the value of field 'adapterfiles'	 */
	public void setAdapterfiles(final HbvAdapterFilesComplexType adapterfiles) {
		this._adapterfiles = adapterfiles;
	}

	/**	Sets the value of field 'description'.	  */
	public void setDescription(final String description) {
		this._description = description;
	}

	public void setDirectories(final HbvFolderNamesComplexType directories) {
		this._directories = directories;
	}

	public void setModelFiles(final HbvModelFilesComplexType modelFiles) {
		this._modelFiles = modelFiles;
	}

	public void setVariables(final HbvVariablesComplexType variables) {
		this._variables = variables;
	}

	public void setVersion(final String version) {
		this._version = version;
	}

	/**
	 * Method unmarshal.
	 *  @param reader
	 *  @return the unmarshaled HbvModelComplexType
	 */
	public static HbvModelComplexType unmarshalHbvModelComplexType(final Reader reader)
	throws MarshalException, ValidationException {
		// The cast holds because Castor is asked for this class; malformed or invalid input
		// surfaces as MarshalException or ValidationException instead.
		return (HbvModelComplexType) Unmarshaller.unmarshal(HbvModelComplexType.class, reader);
	}

	/**
	 * Method validate.
	 */
	public void validate()
	throws ValidationException {
		// A fresh Validator is built on each call, so no validation state carries over between
		// calls.
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
