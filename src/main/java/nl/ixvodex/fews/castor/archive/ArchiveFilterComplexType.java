/*
 * Holds one archive filter as a plain bean: an id, an area id, a source id and a time-series type,
 * read and written through Castor's Marshaller and Unmarshaller using the matching descriptor
 * class. validate checks the current field values against that descriptor's rules and throws
 * ValidationException when one fails. isValid turns that into a boolean, and the marshal methods
 * write the bean to a Writer or a SAX ContentHandler.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ArchiveFilterComplexType implements Serializable {
	private String _id;
	private String _areaId;
	private String _sourceId;
	private ArchiveTimeSeriesType _timeSeriesType;

	public ArchiveFilterComplexType() {
		super();
	}

	public String getAreaId() {
		return _areaId;
	}

	public String getId() {
		return _id;
	}

	public String getSourceId() {
		return _sourceId;
	}

	public ArchiveTimeSeriesType getTimeSeriesType() {
		return _timeSeriesType;
	}

	public boolean isValid() {
		try {
			// Any ValidationException, such as a null id or a 65-character area id, becomes false;
			// other runtime failures still propagate.
			validate();
		}
		catch (final ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final Writer out)
		throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final ContentHandler handler)
		throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setAreaId(final String areaId) {
		this._areaId = areaId;
	}

	public void setId(final String id) {
		this._id = id;
	}

	public void setSourceId(final String sourceId) {
		this._sourceId = sourceId;
	}

	public void setTimeSeriesType(
		final ArchiveTimeSeriesType timeSeriesType) {
		this._timeSeriesType = timeSeriesType;
	}

	/**
	 * Reads one element from the reader and casts the result; MarshalException or
	 * ValidationException signal XML that does not map onto this class.
	 */
	public static ArchiveFilterComplexType unmarshalArchiveFilterComplexType(
		final Reader reader)
		throws MarshalException, ValidationException {
		return (ArchiveFilterComplexType) Unmarshaller.unmarshal(
			ArchiveFilterComplexType.class, reader);
	}

	public void validate()
		throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}
}
