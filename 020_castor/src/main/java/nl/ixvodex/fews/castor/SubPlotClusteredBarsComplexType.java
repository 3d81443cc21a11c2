/*
 * Holds one clustered-bars subplot as a Castor-bound bean: an axis, a view permission, a choice
 * object and an ordered list of visibility-group strings. Marshal, unmarshal and validate hand the
 * whole bean to Castor's Marshaller, Unmarshaller and Validator. The visibility-group list is the
 * only collection; the add, set, remove and clear methods change it in place, while the array
 * getter hands out a copy. validate() throws on a schema violation and isValid() turns that into a
 * boolean, so a bean can be checked before marshal(), which also declares ValidationException.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.ChartAxisEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SubPlotClusteredBarsComplexType implements Serializable {
	private ChartAxisEnumStringType _axis;
	private String _viewPermission;
	private ArrayList _visibilityGroupList;
	private SubPlotClusteredBarsComplexTypeChoice _subPlotClusteredBarsComplexTypeChoice;

	public SubPlotClusteredBarsComplexType() {
		super();
		// The list is created here so that add, get and count never meet null; a fresh bean
		// reports count 0 and an empty array.
		_visibilityGroupList = new ArrayList();
	}

	public void addVisibilityGroup(final java.lang.String visibilityGroup)
			throws IndexOutOfBoundsException {
		_visibilityGroupList.add(visibilityGroup);
	}

	/**
	 * Inserts at index and shifts later entries right; index equal to the size appends, while a
	 * negative or larger index makes ArrayList throw.
	 */
	public void addVisibilityGroup(final int index,
			final java.lang.String visibilityGroup)
			throws IndexOutOfBoundsException {
		_visibilityGroupList.add(index, visibilityGroup);
	}

	public void clearVisibilityGroup() {
		_visibilityGroupList.clear();
	}

	public Enumeration enumerateVisibilityGroup() {
		// Wraps a live iterator over the list, so changing the list while enumerating makes the
		// ArrayList iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(
				_visibilityGroupList.iterator());
	}

	public ChartAxisEnumStringType getAxis() {
		return _axis;
	}

	public SubPlotClusteredBarsComplexTypeChoice getSubPlotClusteredBarsComplexTypeChoice() {
		return _subPlotClusteredBarsComplexTypeChoice;
	}

	public String getViewPermission() {
		return _viewPermission;
	}

	public java.lang.String getVisibilityGroup(final int index)
			throws IndexOutOfBoundsException {
		// Negative indexes are rejected here; an index equal to the size passes this check and is
		// then rejected by ArrayList.get, so out-of-range calls throw IndexOutOfBoundsException
		// either way.
		if (index >= 0 && index <= _visibilityGroupList.size()) {
			return (java.lang.String) _visibilityGroupList.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	public java.lang.String[] getVisibilityGroup() {
		int size = _visibilityGroupList.size();
		// Copies into a new array, so callers can change the result without touching the list; a
		// list of [a, b] gives {a, b}.
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _visibilityGroupList.get(index);
		}
		return mArray;
	}

	public int getVisibilityGroupCount() {
		return _visibilityGroupList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			// The exception's message is dropped; call validate() directly to learn which rule
			// failed.
			return false;
		}
		return true;
	}

	public void marshal(final Writer out)
			throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final ContentHandler handler)
			throws IOException,
			MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeVisibilityGroup(final java.lang.String visibilityGroup) {
		// Removes only the first equal entry and returns false, leaving the list unchanged, when
		// none matches.
		return _visibilityGroupList.remove(visibilityGroup);
	}

	public void setAxis(final ChartAxisEnumStringType axis) {
		_axis = axis;
	}

	public void setSubPlotClusteredBarsComplexTypeChoice(
			final SubPlotClusteredBarsComplexTypeChoice subPlotClusteredBarsComplexTypeChoice) {
		_subPlotClusteredBarsComplexTypeChoice = subPlotClusteredBarsComplexTypeChoice;
	}

	public void setViewPermission(final java.lang.String viewPermission) {
		_viewPermission = viewPermission;
	}

	public void setVisibilityGroup(final int index,
			final java.lang.String visibilityGroup)
			throws IndexOutOfBoundsException {
		// As in the getter, an index equal to the size passes here and ArrayList.set then throws.
		if (index >= 0 && index <= _visibilityGroupList.size()) {
			_visibilityGroupList.set(index, visibilityGroup);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setVisibilityGroup(final java.lang.String[] visibilityGroupArray) {
		// Clearing first makes the array replace the contents; a null array throws after the clear
		// and leaves the list empty.
		_visibilityGroupList.clear();
		for (int i = 0; i < visibilityGroupArray.length; i++) {
			_visibilityGroupList.add(visibilityGroupArray[i]);
		}
	}

	public static SubPlotClusteredBarsComplexType unmarshalSubPlotClusteredBarsComplexType(
			final Reader reader)
			throws MarshalException,
			ValidationException {
		return (SubPlotClusteredBarsComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.SubPlotClusteredBarsComplexType.class,
				reader);
	}

	public void validate() throws ValidationException {
		new Validator().validate(this);
	}

}
