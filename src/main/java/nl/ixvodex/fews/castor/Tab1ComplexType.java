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

/**
 * Class Tab1ComplexType.
 */
@SuppressWarnings("ALL")
public class Tab1ComplexType implements Serializable {
    private boolean _displayThresholdName;
    private boolean _has_displayThresholdName;



	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _description.
	 */
	private String _description;

	/**
	 * Field _tabName.
	 */
	private String _tabName;

	/**
	 * Field _tab1ComplexTypeChoice.
	 */
	private nl.ixvodex.fews.castor.Tab1ComplexTypeChoice _tab1ComplexTypeChoice;

	/**
	 * Field _columnVariable.
	 */
	private String _columnVariable;

	/**
	 * Field _aggregationTimeStep.
	 */
	private nl.ixvodex.fews.castor.TimeStepComplexType _aggregationTimeStep;

	/**
	 * Field _tab1ComplexTypeChoice2.
	 */
	private nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2 _tab1ComplexTypeChoice2;

	/**
	 * Field _columnHeaderToolTipText.
	 */
	private String _columnHeaderToolTipText;

	/**
	 * Field _columnWidth.
	 */
	private int _columnWidth;

	/**
	 * keeps track of state for field: _columnWidth
	 */
	private boolean _has_columnWidth;

	/**
	 * Field _siteColumnWidth.
	 */
	private int _siteColumnWidth;

	/**
	 * keeps track of state for field: _siteColumnWidth
	 */
	private boolean _has_siteColumnWidth;


	//----------------/
	//- Constructors -/
	//----------------/

	public Tab1ComplexType() {
		// The object fields start null. The two int widths start at 0 with their has flags false.
		super();
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method deleteColumnWidth.
	 */
	public void deleteColumnWidth() {
		// Only the flag is cleared. getColumnWidth keeps returning the last value, so check
		// hasColumnWidth first.
		_has_columnWidth= false;
	}

	/**
	 * Method deleteSiteColumnWidth.
	 */
	public void deleteSiteColumnWidth() {
		// Only the flag is cleared. getSiteColumnWidth keeps returning the last value.
		_has_siteColumnWidth= false;
	}

	/**
	 * Returns the value of field 'aggregationTimeStep'.
	 *
	 * @return the value of field 'AggregationTimeStep'.
	 */
	public nl.ixvodex.fews.castor.TimeStepComplexType getAggregationTimeStep() {
		return _aggregationTimeStep;
	}

	/**
	 * Returns the value of field 'columnHeaderToolTipText'.
	 *
	 * @return the value of field 'ColumnHeaderToolTipText'.
	 */
	public String getColumnHeaderToolTipText() {
		return _columnHeaderToolTipText;
	}

	/**
	 * Returns the value of field 'columnVariable'.
	 *
	 * @return the value of field 'ColumnVariable'.
	 */
	public String getColumnVariable() {
		return _columnVariable;
	}

	/**
	 * Returns the value of field 'columnWidth'.
	 *
	 * @return the value of field 'ColumnWidth'.
	 */
	public int getColumnWidth() {
		// Returns 0 when never set. Only hasColumnWidth tells an explicit 0 apart from an unset
		// value.
		return _columnWidth;
	}

	/**
	 * Returns the value of field 'description'.
	 *
	 * @return the value of field 'Description'.
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Returns the value of field 'siteColumnWidth'.
	 *
	 * @return the value of field 'SiteColumnWidth'.
	 */
	public int getSiteColumnWidth() {
		// Returns 0 when never set. Only hasSiteColumnWidth tells an explicit 0 apart from an
		// unset value.
		return _siteColumnWidth;
	}

	/**
	 * Returns the value of field 'tab1ComplexTypeChoice'.
	 *
	 * @return the value of field 'Tab1ComplexTypeChoice'.
	 */
	public nl.ixvodex.fews.castor.Tab1ComplexTypeChoice getTab1ComplexTypeChoice() {
		// The alternatives of a choice group are held in one object, which is null when none is
		// set.
		return _tab1ComplexTypeChoice;
	}

	/**
	 * Returns the value of field 'tab1ComplexTypeChoice2'.
	 *
	 * @return the value of field 'Tab1ComplexTypeChoice2'.
	 */
	public nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2 getTab1ComplexTypeChoice2() {
		// The second choice group, held separately from the first. Null when none is set.
		return _tab1ComplexTypeChoice2;
	}

	/**
	 * Returns the value of field 'tabName'.
	 *
	 * @return the value of field 'TabName'.
	 */
	public String getTabName() {
		return _tabName;
	}

	/**
	 * Method hasColumnWidth.
	 *
	 * @return true if ColumnWidth has been set
	 */
	public boolean hasColumnWidth() {
		return _has_columnWidth;
	}

	/**
	 * Method hasSiteColumnWidth.
	 *
	 * @return true if SiteColumnWidth has been set
	 */
	public boolean hasSiteColumnWidth() {
		return _has_siteColumnWidth;
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			// Only ValidationException is turned into false. Other exceptions propagate.
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 *
	 * @param out
	 * @throws MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final Writer out)
			throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 *
	 * @param handler
	 * @throws IOException if an IOException occurs during marshaling
	 * @throws MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'aggregationTimeStep'.
	 *
	 * @param aggregationTimeStep the value of field
	 * 'aggregationTimeStep'.
	 */
	public void setAggregationTimeStep(final nl.ixvodex.fews.castor.TimeStepComplexType aggregationTimeStep) {
		_aggregationTimeStep = aggregationTimeStep;
	}

	/**
	 * Sets the value of field 'columnHeaderToolTipText'.
	 *
	 * @param columnHeaderToolTipText the value of field
	 * 'columnHeaderToolTipText'.
	 */
	public void setColumnHeaderToolTipText(final String columnHeaderToolTipText) {
		_columnHeaderToolTipText = columnHeaderToolTipText;
	}

	/**
	 * Sets the value of field 'columnVariable'.
	 *
	 * @param columnVariable the value of field 'columnVariable'.
	 */
	public void setColumnVariable(final String columnVariable) {
		_columnVariable = columnVariable;
	}

	/**
	 * Sets the value of field 'columnWidth'.
	 *
	 * @param columnWidth the value of field 'columnWidth'.
	 */
	public void setColumnWidth(final int columnWidth) {
		_columnWidth = columnWidth;
		// The flag is set even for 0, so an explicit 0 counts as present.
		_has_columnWidth = true;
	}

	/**
	 * Sets the value of field 'description'.
	 *
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final String description) {
		_description = description;
	}

	/**
	 * Sets the value of field 'siteColumnWidth'.
	 *
	 * @param siteColumnWidth the value of field 'siteColumnWidth'.
	 */
	public void setSiteColumnWidth(final int siteColumnWidth) {
		_siteColumnWidth = siteColumnWidth;
		// The flag is set even for 0, so an explicit 0 counts as present.
		_has_siteColumnWidth = true;
	}

	/**
	 * Sets the value of field 'tab1ComplexTypeChoice'.
	 *
	 * @param tab1ComplexTypeChoice the value of field
	 * 'tab1ComplexTypeChoice'.
	 */
	public void setTab1ComplexTypeChoice(final nl.ixvodex.fews.castor.Tab1ComplexTypeChoice tab1ComplexTypeChoice) {
		_tab1ComplexTypeChoice = tab1ComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'tab1ComplexTypeChoice2'.
	 *
	 * @param tab1ComplexTypeChoice2 the value of field
	 * 'tab1ComplexTypeChoice2'.
	 */
	public void setTab1ComplexTypeChoice2(final nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2 tab1ComplexTypeChoice2) {
		_tab1ComplexTypeChoice2 = tab1ComplexTypeChoice2;
	}

	/**
	 * Sets the value of field 'tabName'.
	 *
	 * @param tabName the value of field 'tabName'.
	 */
	public void setTabName(final String tabName) {
		_tabName = tabName;
	}

	/**
	 * Method unmarshalTab1ComplexType.
	 *
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.Tab1ComplexType
	 */
	public static nl.ixvodex.fews.castor.Tab1ComplexType unmarshalTab1ComplexType(final Reader reader)
			throws MarshalException, ValidationException {
		return (nl.ixvodex.fews.castor.Tab1ComplexType) Unmarshaller.unmarshal(Tab1ComplexType.class, reader);
	}

	/**
	 * Method validate.
	 *
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void validate()
			throws ValidationException {
		final Validator validator = new Validator();
		// Each call uses a new Validator, which checks this object against its descriptor.
		validator.validate(this);
	}

    /**
     * 
     * 
     * @return the value of field 'DisplayThresholdName'.
     */
    public boolean getDisplayThresholdName()
    {
        // Returns false both when false was set and when nothing was ever set.
        // hasDisplayThresholdName() tells the two apart.
        return this._displayThresholdName;
    }

    /**
     * Method hasDisplayThresholdName.
     * 
     * @return true if DisplayThresholdName has been set
     */
    public boolean hasDisplayThresholdName()
    {
        return this._has_displayThresholdName;
    }

    public void setDisplayThresholdName(final boolean displayThresholdName)
    {
        this._displayThresholdName = displayThresholdName;
        // Always marks the value as present, including when it is false.
        this._has_displayThresholdName = true;
    }

}
