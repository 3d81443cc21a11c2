/*
 * Holds the configuration of a forecast performance table as a Castor-bound bean: an id, a format
 * id, a choice object, and two input variable ids, one for forecast values and one for observed
 * values. Every field is an object reference that stays null until its setter is called, so no
 * presence flags are needed. marshal writes the bean as XML, the static unmarshal method reads one
 * from a Reader, and validate or isValid check it with Castor's Validator.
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

public class ReportForecastPerformanceTableComplexType
		implements Serializable
{

	private String _id;

	private String _formatId;

	/**
	 * Holds the object for the choice part of this type; the setter and getter store and return it
	 * as given, without copying.
	 */
	private ReportForecastPerformanceTableComplexTypeChoice _reportForecastPerformanceTableComplexTypeChoice;

	private String _forecastInputVariableId;

	private String _observedInputVariableId;

	public ReportForecastPerformanceTableComplexType()
	{
		super();
	}

    public String getForecastInputVariableId()
	{
		return this._forecastInputVariableId;
	}

    public String getFormatId()
	{
		return this._formatId;
	}

    public String getId()
	{
		return this._id;
	}

    public String getObservedInputVariableId()
	{
		return this._observedInputVariableId;
	}

    public ReportForecastPerformanceTableComplexTypeChoice getReportForecastPerformanceTableComplexTypeChoice()
	{
		return this._reportForecastPerformanceTableComplexTypeChoice;
	}

    public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (ValidationException vex)
		{
			return false;
		}
		return true;
	}

    public void marshal(final Writer out)
			throws MarshalException, ValidationException
	{
		// ValidationException is declared as well as MarshalException, so an invalid bean can fail
		// here and not only in validate.
		Marshaller.marshal(this, out);
	}

    public void marshal(final ContentHandler handler)
			throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

    public void setForecastInputVariableId(final String forecastInputVariableId)
	{
		this._forecastInputVariableId = forecastInputVariableId;
	}

    public void setFormatId(final String formatId)
	{
		this._formatId = formatId;
	}

    public void setId(final String id)
	{
		this._id = id;
	}

    public void setObservedInputVariableId(final String observedInputVariableId)
	{
		this._observedInputVariableId = observedInputVariableId;
	}

    public void setReportForecastPerformanceTableComplexTypeChoice(final ReportForecastPerformanceTableComplexTypeChoice reportForecastPerformanceTableComplexTypeChoice)
	{
		this._reportForecastPerformanceTableComplexTypeChoice = reportForecastPerformanceTableComplexTypeChoice;
	}

    public static ReportForecastPerformanceTableComplexType unmarshalReportForecastPerformanceTableComplexType(final Reader reader)
			throws MarshalException, ValidationException
	{
		// Castor returns Object, so the result is cast to this type.
		return (ReportForecastPerformanceTableComplexType) Unmarshaller.unmarshal(ReportForecastPerformanceTableComplexType.class, reader);
	}

    public void validate()
			throws ValidationException
	{
		final Validator validator = new Validator();
		// A new Validator is made on every call and checks the bean against the rules Castor holds
		// for this class.
		validator.validate(this);
	}

}
