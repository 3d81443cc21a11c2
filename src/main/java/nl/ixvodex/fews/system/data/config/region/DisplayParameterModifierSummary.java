/*
 * Gives a summary text for a parameter id; NONE returns an empty string for every id and reports
 * isNone as true, so callers can hold NONE instead of null.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.NotNone;

public interface DisplayParameterModifierSummary extends NotNone {

    String getSummary(String parameterId);

    DisplayParameterModifierSummary NONE = new DisplayParameterModifierSummary() {

        @Override
        public String getSummary(String parameterId) {
            return "";
        }

        @Override
        public String toString() {
            return "NONE";
        }

        @Override
        public boolean isNone() {
            return true;
        }
    };

}
