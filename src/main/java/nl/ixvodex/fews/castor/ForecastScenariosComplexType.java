package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ForecastScenariosComplexType.
 */
@SuppressWarnings("ALL")
public class ForecastScenariosComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _forecastTimeSeriesList.
     */
    private ArrayList _forecastTimeSeriesList;

    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastScenariosComplexType() {
        super();
        // The list is created eagerly, so the collection methods never meet a null list; an
        // instance with no children holds an empty list, not null.
        _forecastTimeSeriesList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Adds a forecast time series at the end of the collection.
     * 
     * @param vForecastTimeSeries
     */
    public void addForecastTimeSeries(final ForecastScenarioTimeSeriesComplexType vForecastTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // The list accepts null and duplicate entries. Only validate() reports an empty list,
        // because the descriptor requires at least one entry.
        _forecastTimeSeriesList.add(vForecastTimeSeries);
    }

    /**
     * Inserts a forecast time series at the given index.
     * 
     * @param index
     * @param vForecastTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastTimeSeries(final int index, final ForecastScenarioTimeSeriesComplexType vForecastTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add accepts indexes 0 through size(); an index equal to size() appends, and
        // anything else throws IndexOutOfBoundsException.
        _forecastTimeSeriesList.add(index, vForecastTimeSeries);
    }

    /**
     * Method clearForecastTimeSeries.
     */
    public void clearForecastTimeSeries() {
        _forecastTimeSeriesList.clear();
    }

    /**
     * Method enumerateForecastTimeSeries.
     * 
     * @return an Enumeration over all
     * ForecastScenarioTimeSeriesComplexType elements
     */
    public java.util.Enumeration enumerateForecastTimeSeries() {
        // The enumeration wraps the live list iterator; changing the list while enumerating makes
        // the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_forecastTimeSeriesList.iterator());
    }

    /**
     * Returns the value of field 'forecastTimeSeries'.
     * 
     * @param index
     * @return the value of field 'ForecastTimeSeries'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ForecastScenarioTimeSeriesComplexType getForecastTimeSeries(final int index)
    throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _forecastTimeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (ForecastScenarioTimeSeriesComplexType) _forecastTimeSeriesList.get(index);
    }

    /**
     * Returns the value of field 'forecastTimeSeries'.
     * 
     * @return the value of field 'ForecastTimeSeries'.
     */
    public ForecastScenarioTimeSeriesComplexType[] getForecastTimeSeries() {
        final ForecastScenarioTimeSeriesComplexType array[] = new ForecastScenarioTimeSeriesComplexType[0];
        // Given a zero-length array, toArray allocates a new array of exactly size() elements. The
        // caller gets a fresh array, but the elements in it are the same objects the list holds.
        return (ForecastScenarioTimeSeriesComplexType[]) _forecastTimeSeriesList.toArray(array);
    }

    /**
     * Method getForecastTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getForecastTimeSeriesCount() {
        return _forecastTimeSeriesList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Any ValidationException becomes false, and its message is dropped; call validate()
            // directly to see why.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeForecastTimeSeries.
     * 
     * @param vForecastTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeForecastTimeSeries(final nl.ixvodex.fews.castor.ForecastScenarioTimeSeriesComplexType vForecastTimeSeries) {
        // Removal matches with equals and removes only the first matching entry; later duplicates
        // stay.
        boolean removed = _forecastTimeSeriesList.remove(vForecastTimeSeries);
        return removed;
    }

    /**
     * Replaces the forecast time series at the given index.
     * 
     * @param index
     * @param vForecastTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setForecastTimeSeries(final int index, final nl.ixvodex.fews.castor.ForecastScenarioTimeSeriesComplexType vForecastTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _forecastTimeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The replaced element returned by set is discarded.
        _forecastTimeSeriesList.set(index, vForecastTimeSeries);
    }

    /**
     * Replaces all forecast time series with the given ones.
     * 
     * @param vForecastTimeSeriesArray
     */
    public void setForecastTimeSeries(final nl.ixvodex.fews.castor.ForecastScenarioTimeSeriesComplexType[] vForecastTimeSeriesArray) {
        //-- copy array
        _forecastTimeSeriesList.clear();
        // The list is cleared before the loop, so a null array throws at .length and leaves the
        // list empty. Null elements are copied as they are.
        for (int i = 0; i < vForecastTimeSeriesArray.length; i++) {
                _forecastTimeSeriesList.add(vForecastTimeSeriesArray[i]);
        }
    }

    /**
     * Method unmarshalForecastScenariosComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastScenariosComplexType
     */
    public static nl.ixvodex.fews.castor.ForecastScenariosComplexType unmarshalForecastScenariosComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The whole reader is parsed into a new instance; the cast holds because the target class
        // is passed explicitly.
        return (nl.ixvodex.fews.castor.ForecastScenariosComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastScenariosComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call and checks the descriptor rules, such as the
        // minimum of one forecastTimeSeries.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
