/*
 * Holds the settings of a modifier-summaries table format: an id, a table style, a scrollable flag
 * and a ModifierSummaryOutputElements object, with Castor marshal, unmarshal and validate helpers.
 * The scrollable flag is a primitive, so _has_scrollableTable records separately whether it has
 * been set; only setScrollableTable sets it, and nothing here clears it. Required-field rules live
 * in the matching descriptor rather than in the setters.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({"UnusedDeclaration"})
public class ReportModifierSummariesTableFormatComplexType
implements Serializable {

	private String _id;
	private TableStyleEnumStringType _tableStyle;
	// Defaults to false, so getScrollableTable alone cannot tell an explicit false from an unset
	// value; hasScrollableTable answers that.
	private boolean _scrollableTable = false;
	private boolean _has_scrollableTable;
	private ModifierSummaryOutputElements _modifierSummaryOutputElements;


	public String getId() {
		return _id;
	}

	public ModifierSummaryOutputElements getModifierSummaryOutputElements() {
		return this._modifierSummaryOutputElements;
	}

	public boolean getScrollableTable() {
		return this._scrollableTable;
	}

	public TableStyleEnumStringType getTableStyle() {
		return _tableStyle;
	}

	public boolean hasScrollableTable() {
		return this._has_scrollableTable;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setId(String id) {
		_id = id;
	}

	public void setModifierSummaryOutputElements(ModifierSummaryOutputElements value) {
		this._modifierSummaryOutputElements = value;
	}

	public void setScrollableTable(boolean scrollableTable) {
		this._scrollableTable = scrollableTable;
		// Marks the value as present even when false is passed: setScrollableTable(false) makes
		// hasScrollableTable return true.
		this._has_scrollableTable = true;
	}

	public void setTableStyle(TableStyleEnumStringType tableStyle) {
		_tableStyle = tableStyle;
	}

	public static nl.ixvodex.fews.castor.ReportModifierSummariesTableFormatComplexType unmarshalReportModifierSummariesTableFormatComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ReportModifierSummariesTableFormatComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportModifierSummariesTableFormatComplexType.class, reader);
	}

	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
