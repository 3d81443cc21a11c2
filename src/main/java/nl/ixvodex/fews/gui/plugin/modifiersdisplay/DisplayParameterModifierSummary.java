/*
 * Turns a parameter modifier's config XML into summary text; NONE returns an empty string for any
 * input.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

public interface DisplayParameterModifierSummary {

	String getSummary(String configXML);

	public static final DisplayParameterModifierSummary NONE = new DisplayParameterModifierSummary() {

		@Override
		public String getSummary(String configXML) {
			return "";
		}

	};
}
