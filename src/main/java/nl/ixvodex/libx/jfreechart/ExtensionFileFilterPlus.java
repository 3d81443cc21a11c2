/*
 * A file filter that also keeps the extension it was built with, so code holding the filter can
 * read it back.
 */
package nl.ixvodex.libx.jfreechart;

import org.jfree.ui.ExtensionFileFilter;

//! added getExtension
public class ExtensionFileFilterPlus extends ExtensionFileFilter {
    private String extension;

    public ExtensionFileFilterPlus(String description, String extension) {
        super(description, extension);
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
