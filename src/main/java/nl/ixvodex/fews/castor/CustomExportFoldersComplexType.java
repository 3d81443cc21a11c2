/*
 * Holds ten independent, optional folder names, one per kind of export content (products, config,
 * forecaster notes, log messages, rating curves, snapshot, and external and simulated historical
 * and forecast data). Each is a String that stays null until its setter is called. The fields
 * share no state and do not depend on each other, so they can be set in any order. Castor
 * marshals, unmarshals and validates the object as a whole.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CustomExportFoldersComplexType implements java.io.Serializable
{

    /**
     * Null until set, as with every field here; null is how an unset folder is represented.
     */
    private String _products;

    private String _config;

    private String _forecasterNotes;

    private String _logMessages;

    private String _ratingCurves;

    private String _snapShot;

    private String _externalHistorical;

    private String _externalForecast;

    private String _simulatedForecast;

    private String _simulatedHistorical;

    public CustomExportFoldersComplexType()
    {
        super();
    }

    public java.lang.String getConfig()
    {
        return this._config;
    }

    public java.lang.String getExternalForecast()
    {
        return this._externalForecast;
    }

    public java.lang.String getExternalHistorical()
    {
        return this._externalHistorical;
    }

    public java.lang.String getForecasterNotes()
    {
        return this._forecasterNotes;
    }

    public java.lang.String getLogMessages()
    {
        return this._logMessages;
    }

    public java.lang.String getProducts()
    {
        return this._products;
    }

    public java.lang.String getRatingCurves()
    {
        return this._ratingCurves;
    }

    public java.lang.String getSimulatedForecast()
    {
        return this._simulatedForecast;
    }

    public java.lang.String getSimulatedHistorical()
    {
        return this._simulatedHistorical;
    }

    public java.lang.String getSnapShot()
    {
        return this._snapShot;
    }

    public boolean isValid()
    {
        try {
            // Turns the checked exception into a boolean and drops the failure detail.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws MarshalException,
            ValidationException
    {
        // Castor writes only what its class descriptor defines for this type; null fields are
        // treated as absent.
        Marshaller.marshal(this,out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this,handler);
    }

    public void setConfig(final java.lang.String config)
    {
        this._config = config;
    }

    public void setExternalForecast(final java.lang.String externalForecast)
    {
        this._externalForecast = externalForecast;
    }

    public void setExternalHistorical(final java.lang.String externalHistorical)
    {
        this._externalHistorical = externalHistorical;
    }

    public void setForecasterNotes(final java.lang.String forecasterNotes)
    {
        this._forecasterNotes = forecasterNotes;
    }

    public void setLogMessages(final java.lang.String logMessages)
    {
        this._logMessages = logMessages;
    }

    public void setProducts(final java.lang.String products)
    {
        // Setters store the value as given without any check, so null and empty strings are
        // accepted.
        this._products = products;
    }

    public void setRatingCurves(final java.lang.String ratingCurves)
    {
        this._ratingCurves = ratingCurves;
    }

    public void setSimulatedForecast(final java.lang.String simulatedForecast)
    {
        this._simulatedForecast = simulatedForecast;
    }

    public void setSimulatedHistorical(
            final java.lang.String simulatedHistorical)
    {
        this._simulatedHistorical = simulatedHistorical;
    }

    public void setSnapShot(final java.lang.String snapShot)
    {
        this._snapShot = snapShot;
    }

    public static nl.ixvodex.fews.castor.CustomExportFoldersComplexType unmarshalCustomExportFoldersComplexType(
            final java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor creates and fills a new instance from the Reader; the cast is needed because
        // unmarshal returns Object.
        return (nl.ixvodex.fews.castor.CustomExportFoldersComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CustomExportFoldersComplexType.class,
                reader);
    }

    public void validate()
            throws ValidationException
    {
        // Which folders are required is set by the Castor class descriptor, not by this class; a
        // failed constraint throws ValidationException.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
