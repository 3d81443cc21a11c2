package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class GridPlotComplexTypeChoice2.
 */
public class GridPlotComplexTypeChoice2 implements java.io.Serializable {
    private java.util.ArrayList _movingAccumulationTimeSpanList = new java.util.ArrayList();
    private java.util.ArrayList _movingAverageTimeSpanList = new java.util.ArrayList();


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _showThumbnailsPanel
	 */
	private boolean _showThumbnailsPanel = false;

	/**
	 * keeps track of state for field: _showThumbnailsPanel
	 */
	private boolean _has_showThumbnailsPanel;

	/**
	 * Field _openEnsembleThumbnailsWindowWhenSelected
	 */
	private boolean _openEnsembleThumbnailsWindowWhenSelected = false;

	/**
	 * keeps track of state for field: _openEnsembleThumbnailsWindowWhenSelected
	 */
	private boolean _has_openEnsembleThumbnailsWindowWhenSelected;

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method deleteOpenEnsembleThumbnailsWindowWhenSelected.
	 */
	public void deleteOpenEnsembleThumbnailsWindowWhenSelected() {
		// Only the flag is reset. The stored value stays as it was, and the getter still returns
		// it.
		this._has_openEnsembleThumbnailsWindowWhenSelected = false;
	}

	/**
	 * Method deleteShowThumbnailsPanel.
	 */
	public void deleteShowThumbnailsPanel() {
		// Only the flag is reset. The stored value is kept, so a later get still returns the old
		// value.
		this._has_showThumbnailsPanel = false;
	}

	/**
	 * Returns the value of field 'openEnsembleThumbnailsWindowWhenSelected'.
	 * 
	 * @return the value of field 'openEnsembleThumbnailsWindowWhenSelected'.
	 */
	public boolean getOpenEnsembleThumbnailsWindowWhenSelected() {
		// Returns the stored value even when the has-flag is false, so an unset field reads as
		// false. Check hasOpenEnsembleThumbnailsWindowWhenSelected to tell unset from an explicit
		// false.
		return this._openEnsembleThumbnailsWindowWhenSelected;
	}

	/**
	 * Returns the value of field 'showThumbnailsPanel'.
	 * 
	 * @return the value of field 'showThumbnailsPanel'.
	 */
	public boolean getShowThumbnailsPanel() {
		// Reads false both when the field was never set and when it was set to false;
		// hasShowThumbnailsPanel tells the two apart.
		return this._showThumbnailsPanel;
	}

	/**
	 * Method hasOpenEnsembleThumbnailsWindowWhenSelected.
	 * 
	 * @return true if the field OpenEnsembleThumbnailsWindowWhenSelected has
	 *         been set
	 */
	public boolean hasOpenEnsembleThumbnailsWindowWhenSelected() {
		return this._has_openEnsembleThumbnailsWindowWhenSelected;
	}

	/**
	 * Method hasShowThumbnailsPanel.
	 * 
	 * @return true if the field ShowThumbnailsPanel has been set
	 */
	public boolean hasShowThumbnailsPanel() {
		return this._has_showThumbnailsPanel;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Any ValidationException is swallowed, so the caller only gets false and loses the
		// reason.
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'openEnsembleThumbnailsWindowWhenSelected'.
	 * 
	 * @param openEnsembleThumbnailsWindowWhenSelected
	 *            the value of field 'openEnsembleThumbnailsWindowWhenSelected'
	 *            .
	 */
	public void setOpenEnsembleThumbnailsWindowWhenSelected(final boolean openEnsembleThumbnailsWindowWhenSelected) {
		this._openEnsembleThumbnailsWindowWhenSelected = openEnsembleThumbnailsWindowWhenSelected;
		// The flag is raised even when the value equals the default false, so an explicit false
		// stays distinguishable from never set.
		this._has_openEnsembleThumbnailsWindowWhenSelected = true;
	}

	/**
	 * Sets the value of field 'showThumbnailsPanel'.
	 * 
	 * @param showThumbnailsPanel
	 *            the value of field 'showThumbnailsPanel'.
	 */
	public void setShowThumbnailsPanel(final boolean showThumbnailsPanel) {
		this._showThumbnailsPanel = showThumbnailsPanel;
		// Setting false still marks the field as present.
		this._has_showThumbnailsPanel = true;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.GridPlotComplexTypeChoice2
	 */
	public static nl.ixvodex.fews.castor.GridPlotComplexTypeChoice2 unmarshalGridPlotComplexTypeChoice2(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the unmarshaller is asked for this exact class.
		return (nl.ixvodex.fews.castor.GridPlotComplexTypeChoice2) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridPlotComplexTypeChoice2.class,
				reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

    /**
     * Method getMovingAccumulationTimeSpan
     *
     * @param index
     */
    public TimeSpanComplexType getMovingAccumulationTimeSpan(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _movingAccumulationTimeSpanList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSpanComplexType) _movingAccumulationTimeSpanList.get(index);
    }

    /**
     * Method getMovingAccumulationTimeSpan
     */
    public TimeSpanComplexType[] getMovingAccumulationTimeSpan() {
        // Each call returns a new array over the same span objects; an empty list gives a
        // zero-length array.
        int size = _movingAccumulationTimeSpanList.size();
        TimeSpanComplexType[] mArray = new TimeSpanComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSpanComplexType) _movingAccumulationTimeSpanList.get(index);
        }
        return mArray;
    }

    /**
     * Method getMovingAccumulationTimeSpanCount
     */
    public int getMovingAccumulationTimeSpanCount() {
        return _movingAccumulationTimeSpanList.size();
    }

    /**
     * Method getMovingAverageTimeSpan
     *
     * @param index
     */
    public TimeSpanComplexType getMovingAverageTimeSpan(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _movingAverageTimeSpanList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSpanComplexType) _movingAverageTimeSpanList.get(index);
    }

    /**
     * Method getMovingAverageTimeSpan
     */
    public TimeSpanComplexType[] getMovingAverageTimeSpan() {
        int size = _movingAverageTimeSpanList.size();
        TimeSpanComplexType[] mArray = new TimeSpanComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSpanComplexType) _movingAverageTimeSpanList.get(index);
        }
        return mArray;
    }

    /**
     * Method getMovingAverageTimeSpanCount
     */
    public int getMovingAverageTimeSpanCount() {
        return _movingAverageTimeSpanList.size();
    }

}
