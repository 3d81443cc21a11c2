package nl.ixvodex.util.sql;

import java.util.Date;

/**
 * Writes dates and times as SQL literals in the dialect of one database.
 */
public interface SqlFormat {

    String formatDate(Date date);

    String formatTime(Date date);

    String formatDateTime(Date date);
}
