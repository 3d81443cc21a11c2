/*
 * Keeps an ordered, growable list of ArchiveFilterComplexType entries that marshals to one or more
 * archiveFilter elements, with accessors to add, insert, replace, remove, clear, count and copy
 * out entries. The descriptor class reads the list through getArchiveFilter and fills it through
 * addArchiveFilter, so those methods tie the XML sequence to the list order.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ArchiveFiltersComplexType implements Serializable {
	/**
	 * Raw ArrayList holding ArchiveFilterComplexType items in document order; created in the
	 * constructor and never replaced, so it is never null.
	 */
	private ArrayList _archiveFilterList;

	public ArchiveFiltersComplexType() {
		super();
		_archiveFilterList = new ArrayList();
	}

	public void addArchiveFilter(final ArchiveFilterComplexType archiveFilter)
		throws IndexOutOfBoundsException {
		_archiveFilterList.add(archiveFilter);
	}

	public void addArchiveFilter(final int index,
	                             final ArchiveFilterComplexType archiveFilter)
		throws IndexOutOfBoundsException {
		_archiveFilterList.add(index, archiveFilter);
	}

	public void clearArchiveFilter() {
		_archiveFilterList.clear();
	}

	public Enumeration enumerateArchiveFilter() {
		return new IteratorEnumeration(_archiveFilterList.iterator());
	}

	public ArchiveFilterComplexType getArchiveFilter(final int index)
		throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _archiveFilterList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ArchiveFilterComplexType) _archiveFilterList.get(index);
	}

	/**
	 * Copies entries into a new array sized to the current count, so changes to the returned array
	 * do not alter the list; an empty list gives a zero-length array.
	 */
	public ArchiveFilterComplexType[] getArchiveFilter() {
		final int size = _archiveFilterList.size();
		final ArchiveFilterComplexType[] mArray = new ArchiveFilterComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ArchiveFilterComplexType) _archiveFilterList.get(index);
		}

		return mArray;
	}

	public int getArchiveFilterCount() {
		return _archiveFilterList.size();
	}

	public boolean isValid() {
		try {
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

	public boolean removeArchiveFilter(final ArchiveFilterComplexType archiveFilter) {
		// Removes the first entry equal to the argument; ArchiveFilterComplexType does not
		// override equals, so only the same object matches, and false is returned if none does.
		return _archiveFilterList.remove(archiveFilter);
	}

	public void setArchiveFilter(final int index,
	                             final ArchiveFilterComplexType archiveFilter)
		throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _archiveFilterList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_archiveFilterList.set(index, archiveFilter);
	}

	public void setArchiveFilter(final ArchiveFilterComplexType[] archiveFilterArray) {
		//-- copy array
		_archiveFilterList.clear();

		// Replaces the whole contents: after clearing, entries are appended in array order, so
		// passing an empty array leaves the list empty.
		for (int i = 0; i < archiveFilterArray.length; i++) {
			_archiveFilterList.add(archiveFilterArray[i]);
		}
	}

	public static ArchiveFiltersComplexType unmarshalArchiveFiltersComplexType(
		final Reader reader)
		throws MarshalException, ValidationException {
		return (ArchiveFiltersComplexType) Unmarshaller.unmarshal(
			ArchiveFiltersComplexType.class, reader);
	}

	public void validate()
		throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}
}
