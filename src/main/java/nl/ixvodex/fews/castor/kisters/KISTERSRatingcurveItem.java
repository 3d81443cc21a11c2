package nl.ixvodex.fews.castor.kisters;

/**
 * Class KISTERSRatingcurveItem.
 */
@SuppressWarnings("serial")
public class KISTERSRatingcurveItem implements java.io.Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Station
	 */
	private java.util.ArrayList _stationList;


	//----------------/
	//- Constructors -/
	//----------------/

	public KISTERSRatingcurveItem() {
		super();
		// Created up front so the list is never null. An empty item reports a station count of 0.
		_stationList= new java.util.ArrayList();
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vStation
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addStation(
			final nl.ixvodex.fews.castor.kisters.Station vStation)
					throws java.lang.IndexOutOfBoundsException {
		// Appends with no null check. Stations keep insertion order.
		_stationList.add(vStation);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vStation
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addStation(
			final int index,
			final nl.ixvodex.fews.castor.kisters.Station vStation)
					throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size, which appends. ArrayList throws for a negative or
		// larger index.
		_stationList.add(index, vStation);
	}

	/**
	 * Method clearStation
	 */
	public void clearStation(
	) {
		_stationList.clear();
	}

	/**
	 * Method enumerateStation
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateStation(
	) {
		// Wraps the live list iterator. Changing the list while enumerating makes the next access
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_stationList.iterator());
	}

	/**
	 * Method getStation
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.kisters.Station getStation(
			final int index)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _stationList.size()) { throw new IndexOutOfBoundsException(); }

		return (nl.ixvodex.fews.castor.kisters.Station) _stationList.get(index);
	}

	/**
	 * Method getStation
	 */
	public nl.ixvodex.fews.castor.kisters.Station[] getStation(
	) {
		final nl.ixvodex.fews.castor.kisters.Station[] array= new nl.ixvodex.fews.castor.kisters.Station[0];
		// The zero-length array only gives the element type. The result is a new array, detached
		// from the list.
		return (nl.ixvodex.fews.castor.kisters.Station[]) _stationList.toArray(array);
	}

	/**
	 * Method getStationCount
	 */
	public int getStationCount(
	) {
		return _stationList.size();
	}

	/**
	 * Method removeStation
	 * 
	 * @param vStation
	 */
	public boolean removeStation(
			final nl.ixvodex.fews.castor.kisters.Station vStation) {
		// Removes only the first element equal to the argument and returns false if none matches.
		final boolean removed= _stationList.remove(vStation);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vStation
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void setStation(
			final int index,
			final nl.ixvodex.fews.castor.kisters.Station vStation)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _stationList.size()) { throw new IndexOutOfBoundsException(); }
		_stationList.set(index, vStation);
	}

	/**
	 * 
	 * 
	 * @param vStationArray
	 */
	public void setStation(
			final nl.ixvodex.fews.castor.kisters.Station[] vStationArray) {
		//-- copy array
		_stationList.clear();

		// The list was already cleared above, so if reading the array fails the old stations are
		// lost. Station objects are shared, not copied.
		for (int i= 0; i < vStationArray.length; i++) {
			_stationList.add(vStationArray[i]);
		}
	}

}
