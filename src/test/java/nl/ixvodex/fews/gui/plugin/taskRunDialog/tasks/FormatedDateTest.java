/*
 * Checks that a FormatedDate without a date sorts before a dated one and prints as an empty
 * string.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

class FormatedDateTest {

    @Test
    void sortsAndShowsCellWithoutDate() {
        FormatedDate empty = new FormatedDate();
        FormatedDate[] dates = {new FormatedDate(new Date(1000L)), empty};
        // The undated value starts last, so the sort has to move it to the front.
        Arrays.sort(dates);
        assertEquals(empty, dates[0]);
        assertEquals("", empty.toString());
    }
}
