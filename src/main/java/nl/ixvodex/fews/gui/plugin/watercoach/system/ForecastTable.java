package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.ArrayList;
import java.util.List;

/**
 * Class implementing a forecast table
 *
 * The forecast table contains all the data as provided by the rules. The structure of the table \f$T\f$ is defined by
 * \f{eqnarray*}{ T=\{h, r\}, \text{with } h=\{(id_i, u_i, e_i, x_i), i=1...N_h\} \text{ and }
 * r=\{(l_j, v_{i,j}, p_{i,j})\}, j=1..N_r \f} where,
 * 	<ul>
 * 	<li>\f$h\f$ is a list containing the column headers. The columns are defined by the columnId \f$id_i\f$, the
 * units \f$u_i\f$, the boolean value indicating if the forecast is editable \f$e_i\f$, and the boolean value indicating
 * if the forecast is exported \f$x_i\f$ </li>
 * 	<li>\f$r\f$ is a list of rows. The rows are represented by the row label \f$l_j\f$, a list of values \f$v_{i,j}\f$
 * corresponding to the columns \f$h_i\f$, and, for each variable, the was the published value visible to the trainee?
 * \f$r_{i,j}\f$</li> </ul>
 */

public class ForecastTable {
    /**
     * Insertion order of headers is the column order used by every getter; cells are matched to
     * row content by header id, not by position.
     */
    private final List<ForecastTableHeader> headers = new ArrayList<>();
    private final List<ForecastTableRow> rows = new ArrayList<>();
    private String initialText;

    public void addHeader(ForecastTableHeader header) {
        headers.add(header);
    }

    public void addRow(ForecastTableRow row) {
        rows.add(row);
    }

    /**
     * Get an array with all the table headers and where applicable the units. The units are appended to the header
     * names.
     */
    public String[] getHeaderContentAndUnit() {
        // A null unit gives the bare name. Otherwise the unit is appended in brackets, e.g.
        // content "Level" with unit "m" gives "Level [m]". An empty unit still gives "Level []".
        String[] headerContent = new String[headers.size()];
        int i = 0;
        for (ForecastTableHeader header : headers) {
            String content = header.getContent();
            String unit = header.getUnit();
            if (unit == null) {
                headerContent[i] = content;
            } else {
                headerContent[i] = content + " [" + unit + "]";
            }
            i++;
        }
        return (headerContent);
    }

    /**
     * Get the rows with all the content, e.g. all the rules
     */
    public String[][] getRowContent() {
        // Sized from the current header and row counts, so the result is a snapshot. A cell is
        // null when the row has no entry for that column id.
        String[][] rowContent = new String[rows.size()][headers.size()];
        int rowIndex = 0;
        int columnIndex = 0;
        for (ForecastTableRow row : rows) {
            // Must be reset for each row, or the column index would run past the header count from
            // the second row on.
            columnIndex = 0;
            for (ForecastTableHeader header : headers) {
                String id = header.getId();
                String content = row.getContent(id);
                rowContent[rowIndex][columnIndex] = content;
                columnIndex++;
            }
            rowIndex++;
        }
        return (rowContent);
    }

    /**
     * Get if the forecast table column is editable
     */
    public boolean isEditable(int column) {
        // Throws IndexOutOfBoundsException for a column outside 0..getNrColumns()-1.
        return headers.get(column).isEditable();
    }

    /**
     * Get the number of rows
     */
    public int getNrRows() {
        return rows.size();
    }

    /**
     * Get the number of columns
     */
    public int getNrColumns() {
        return headers.size();
    }

    /**
     * Get the number of columns that are exported
     */
    public int getNrExportColumns() {
        int nrExportColumns = 0;
        for (ForecastTableHeader header : headers) {
            if (header.isExport()) {
                nrExportColumns++;
            }
        }
        return nrExportColumns;
    }


    /**
     * Get the object with the forecast information
     */
    public ForecastTableRow getForecast(int rowIndex) {
        // Throws IndexOutOfBoundsException for a row outside 0..getNrRows()-1.
        return rows.get(rowIndex);
    }

    /**
     * Get the object with the forecast information
     */
    public ForecastTableRow getForecast(String id) {
        // Linear search where the first row with a matching id wins. Returns null when none
        // matches. The id must not be null.
        for (ForecastTableRow row : rows) {
            if (id.equals(row.getId())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Get the forecast
     */
    public float getForecast(int rowIndex, int columnIndex) {
        // Goes from column index to header id to row content. A missing, empty or blank cell gives
        // NaN.
        String id = getHeader(columnIndex).getId();
        String value = getForecast(rowIndex).getContent(id);
        if (value == null || value.trim().isEmpty()) {
            return Float.NaN;
        } else {
            return Float.valueOf(value.trim());
        }
    }

    /**
     * Get the object with the header information
     */
    public ForecastTableHeader getHeader(int columnIndex) {
        return headers.get(columnIndex);
    }

    /**
     * Get the object with the header information
     */
    public ForecastTableHeader getHeader(String id) {
        // The first header with a matching id wins, and null means no such column. Same lookup
        // rule as hasHeader.
        for (ForecastTableHeader header : headers) {
            if (id.equals(header.getId())) {
                return header;
            }
        }
        return null;
    }

    /**
     * Check if a certain header is available and returns a boolean
     */
    public boolean hasHeader(String id) {
        for (ForecastTableHeader header : headers) {
            if (id.equals(header.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a certain forecast row is available and returns a boolean
     */
    public boolean hasRow(String id) {
        for (ForecastTableRow row : rows) {
            if (id.equals(row.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the initial text
     */
    public void setInitialNote(String initialText) {
        this.initialText = initialText;
    }

    /**
     * Returns the initial text
     */
    public String getInitialNote() {
        return initialText;
    }

}
