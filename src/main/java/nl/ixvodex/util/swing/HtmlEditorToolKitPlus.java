package nl.ixvodex.util.swing;

import javax.swing.text.html.HTMLEditorKit;

/**
 * The HTML editor kit of the text panes that show HTML tool tips.
 */
public class HtmlEditorToolKitPlus extends HTMLEditorKit {
}
