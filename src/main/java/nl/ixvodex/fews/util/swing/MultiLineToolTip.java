package nl.ixvodex.fews.util.swing;

import javax.swing.JToolTip;

/**
 * Tooltip that shows every line of its text: line breaks in the tip text start new lines. Text
 * that is already html is shown as it is.
 */
public class MultiLineToolTip extends JToolTip {

	public void setTipText(String tipText) {
		if (tipText == null || tipText.indexOf('\n') < 0 || tipText.regionMatches(true, 0, "<html>", 0, 6)) {
			super.setTipText(tipText);
			return;
		}
		StringBuilder html = new StringBuilder(tipText.length() + 32).append("<html>");
		for (int i = 0, n = tipText.length(); i < n; i++) {
			char c = tipText.charAt(i);
			switch (c) {
				case '\n': html.append("<br>"); break;
				case '\r': break;
				case '<': html.append("&lt;"); break;
				case '>': html.append("&gt;"); break;
				case '&': html.append("&amp;"); break;
				default: html.append(c);
			}
		}
		super.setTipText(html.append("</html>").toString());
	}
}
