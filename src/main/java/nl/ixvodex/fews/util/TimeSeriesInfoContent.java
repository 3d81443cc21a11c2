package nl.ixvodex.fews.util;

import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoModel;

/**
 * Contains the content for time series infos to be displayed in text format.
 * The first line of the content is used as headers and is fixed.
 * The following lines are used for the variable values for each info.
 *
 * Everything is String.
 */

public class TimeSeriesInfoContent {
	/**
	 * Filled once in the constructor. Later column changes in the model are not reflected here.
	 */
	private String[] headers;
	private TimeSeriesInfoModel model;
	private int infoIndex;

	public TimeSeriesInfoContent(TimeSeriesInfoModel model) {
		if (model == null) throw new IllegalArgumentException("infos == null");
		this.model = model;

		headers = new String[this.model.getColumnCount()];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = this.model.getColumnName(i);
		}
	}

	/** @return fixed headers
	 */
	public String[] getHeaders() {
		// The internal array itself is returned, so changing its elements changes later lookups by
		// header name.
		return headers;
	}

	/**
	 * @return the number of info rows
	 */
	public int getTimeSeriesInfoCount() {
		return model.getRowCount();
	}

	/** set the info row to be used for header value requests
	 *
	 * @param index of info row
	 */
	public void setTimeSeriesInfoIndex(int index) {
		if (index < 0 || index >= model.getRowCount())
			throw new IllegalArgumentException("i < 0 || i >= size");
		infoIndex = index;
	}

	/** @param headerIndex index in headers[]
	 * @return value in the current info row corresponding to the header with headerIndex
	 */
	public String getHeaderValueString(int headerIndex) {
		// infoIndex starts at 0 and is only range-checked when set. A model that shrinks
		// afterwards can leave it out of range.
		Object valueObj = model.getValueAt(infoIndex, headerIndex);
		if (valueObj != null) 
			return valueObj.toString();
		// A null cell yields null, not the text "null".
		return null;
	}

	/** @param header name of header (must exist in headers[])
	 * @return value in the current info row corresponding to the header with header name
	 */
	public String getHeaderValueString(String header) {
		return getHeaderValueString(getHeaderIndex(header));
	}

	/** 
	 * @param header name of header
	 * @return index of header in headers[]
	 */
	private int getHeaderIndex(String header){
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].equals(header))
				return i;
		}
		// The match is case-sensitive. An unknown name throws rather than returning -1.
		throw new IllegalArgumentException("unknown header " + header);
	}
}
