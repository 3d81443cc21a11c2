/*
 * Static helpers for the log browser that position a result-set cursor, convert log4j level names
 * to numeric values and back, take the last token of a dotted event code, and pick an icon per
 * level. Unacknowledged ERROR and FATAL levels get their own icons; any other non-null level name
 * gets a shared default.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Level;

public class LogBrowserUtil {
    
    private LogBrowserUtil() {
    }

    // Moves the cursor of the result set to the given zero-based row.
    public static void setResultSetRow(ResultSet resultSet, int row) throws SQLException {
        // JDBC rows are one-based, so row 0 lands on the first record.
        resultSet.absolute(row + 1);
    }

    public static String convertLOGLEVELNameToValue(String name) {
        // The value is returned as text so callers can append it straight into an SQL condition.
        return String.valueOf(Level.toLevel(name).toInt());
    }

    public static String convertLOGLEVELValueToName(int value) {
        return Level.toLevel(value).toString();
    }

    public static String convertForecastNotesEventCodeToName(String value) {
        if (value == null)
            return null;

        String[] tokens = TextUtils.split(value, '.');
        // Fewer than three tokens from the split give null; otherwise the last token is returned,
        // so "a.b.c" gives "c".
        if (tokens.length < 3)
            return null;

        return tokens[tokens.length - 1];
    }

    public static String convertLOGLEVELValueToName(Object value) {
        String name = "";
    
        if (value != null) {
            String strValue = String.valueOf(value);
            // A null value gives an empty name, but a non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            int intValue = Integer.valueOf(strValue).intValue();
            name = convertLOGLEVELValueToName(intValue);
        }
    
        return name;
    }

    public static Icon getLOGLEVELIcon(Object value) {
        Icon icon = null;
    
        if (value != null) {
            String strValue = String.valueOf(value);
            // This overload always treats the message as unacknowledged.
            icon = getLOGLEVELIcon(strValue, false);
        }
    
        return icon;
    }

    public static Icon getLOGLEVELIcon(
    String levelName, boolean msgAcknowledged) {
        Icon icon = null;
    
        if (levelName != null) {
            icon = FewsIcons.getIcon(31);
            if (levelName.
            compareToIgnoreCase(Level.ERROR.toString()) == 0) {
                // An acknowledged ERROR keeps the default icon chosen above.
                if (msgAcknowledged) {
                    // do not use fancy icon, because the message has been acknowledged
                }
                else {
                    icon = FewsIcons.getIcon(32);
                }
            }
            else if (levelName.
            compareToIgnoreCase(Level.FATAL.toString()) == 0) {
                if (msgAcknowledged) {
                    // do not use fancy icon, because the message has been acknowledged
                }
                else {
                    icon = FewsIcons.getIcon(33);
                }
            }
        }
        return icon;
    }

}
