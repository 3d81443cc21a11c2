/*
 * Holds one clustered bar: a ClusteredBarElements group and one TimeSeriesSetComplexType, bound to
 * XML by Castor through its descriptor. There is no constructor logic, so both fields start null
 * and change only through the setters or unmarshalling. The descriptor marks both fields required
 * with minOccurs 1, so validate() fails, and isValid() returns false, until both are set.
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

public class SubPlotClusteredBarComplexType implements Serializable {
	private ClusteredBarElements _clusteredBarElements;
	private TimeSeriesSetComplexType _timeSeriesSet;

	public ClusteredBarElements getClusteredBarElements() {
		return _clusteredBarElements;
	}

	public TimeSeriesSetComplexType getTimeSeriesSet() {
		return _timeSeriesSet;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler) throws IOException,
			MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setClusteredBarElements(final ClusteredBarElements clusteredBarElements) {
		_clusteredBarElements = clusteredBarElements;
	}

	public void setTimeSeriesSet(final TimeSeriesSetComplexType timeSeriesSet) {
		_timeSeriesSet = timeSeriesSet;
	}

	public static SubPlotClusteredBarComplexType unmarshalSubPlotClusteredBarComplexType(
			Reader reader) throws MarshalException, ValidationException {
		// Static so a bean can be read without an existing instance; Castor creates and fills it,
		// and the result is cast to this type.
		return (SubPlotClusteredBarComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType.class,
				reader);
	}

	public void validate() throws ValidationException {
		new Validator().validate(this);
	}

}
