/*
 * Holds the content of one XML choice: either a single climatology element or a list of
 * climatology series, since its descriptor sets the compositor to a choice. Callers fill it
 * through setters, add methods or the static unmarshal method, then Castor marshals or validates
 * it. The add and indexed-set methods keep the series list to three entries.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

@SuppressWarnings("unused")
public class StateParameterComplexTypeChoice implements Serializable {

	private ClimatologyComplexType _climatology;

	/**
	 * Raw list of StateSeriesComplexType; each accessor casts its elements back to that type.
	 */
	private java.util.ArrayList _climatologySeriesList = new java.util.ArrayList();

	public void addClimatologySeries(StateSeriesComplexType vClimatologySeries) throws IndexOutOfBoundsException {
		// With three series already held, size 3 fails the cap and the add throws before the list
		// changes.
		if (_climatologySeriesList.size() >= 3) throw new IndexOutOfBoundsException();
		_climatologySeriesList.add(vClimatologySeries);
	}

	public void addClimatologySeries(int index, StateSeriesComplexType vClimatologySeries) throws IndexOutOfBoundsException {
		if (_climatologySeriesList.size() >= 3) throw new IndexOutOfBoundsException();
		// Once the cap passes, ArrayList.add still throws for an index below zero or above the
		// current count.
		_climatologySeriesList.add(index, vClimatologySeries);
	}

	public void clearClimatologySeries() {
		_climatologySeriesList.clear();
	}

	public java.util.Enumeration enumerateClimatologySeries() {
		return new org.exolab.castor.util.IteratorEnumeration(_climatologySeriesList.iterator());
	}

	public ClimatologyComplexType getClimatology() {
		return _climatology;
	}

	public StateSeriesComplexType getClimatologySeries(int index) throws IndexOutOfBoundsException {
		// An index equal to the count passes this check but fails inside ArrayList.get, so the
		// caller still gets IndexOutOfBoundsException.
		if (index < 0 || index > _climatologySeriesList.size()) throw new IndexOutOfBoundsException();
		return (StateSeriesComplexType) _climatologySeriesList.get(index);
	}

	public StateSeriesComplexType[] getClimatologySeries() {
		int size = _climatologySeriesList.size();
		StateSeriesComplexType[] mArray = new StateSeriesComplexType[size];
		for (int index = 0; index < size; index++) {
			// The new array is filled in list order; replacing its slots leaves the list
			// unchanged, though the element objects are shared.
			mArray[index] = (StateSeriesComplexType) _climatologySeriesList.get(index);
		}
		return mArray;
	}

	public int getClimatologySeriesCount() {
		return _climatologySeriesList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Only a ValidationException becomes false; other exceptions propagate.
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeClimatologySeries(StateSeriesComplexType vClimatologySeries) {
		return _climatologySeriesList.remove(vClimatologySeries);
	}

	public void setClimatology(ClimatologyComplexType climatology) {
		_climatology = climatology;
	}

	public void setClimatologySeries(int index, StateSeriesComplexType vClimatologySeries) throws IndexOutOfBoundsException {
		if (index < 0 || index > _climatologySeriesList.size()) throw new IndexOutOfBoundsException();
		// Positions 3 and up are refused, matching the three-entry cap.
		if (index >= 3) throw new IndexOutOfBoundsException();
		_climatologySeriesList.set(index, vClimatologySeries);
	}

	public void setClimatologySeries(StateSeriesComplexType[] vClimatologySeriesArray) {
		//-- copy array
		_climatologySeriesList.clear();
		for (int i = 0; i < vClimatologySeriesArray.length; i++) {
			_climatologySeriesList.add(vClimatologySeriesArray[i]);
		}
	}

	public static StateParameterComplexTypeChoice unmarshalStateParameterComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (StateParameterComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(StateParameterComplexTypeChoice.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Castor checks the object against its descriptor, which asks for one to three climatology
		// series.
		validator.validate(this);
	}

}
