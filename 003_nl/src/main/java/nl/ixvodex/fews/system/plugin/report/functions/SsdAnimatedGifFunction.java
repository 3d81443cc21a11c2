/*
 * Implements SSD_ANIMATED_GIF: takes exactly one id argument and returns the animated GIF file
 * name that the template's settings provider reports for that id, passed through unchanged.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class SsdAnimatedGifFunction implements TemplateFunction {

    private final Template template;

    public SsdAnimatedGifFunction(Template template1) {
        template = template1;
    }

    public String getKey() {
        return "SSD_ANIMATED_GIF";
    }

    public String parse(String[] args) throws Exception {
        String id = args[0];
        return template.getSettingsProvider().getSsdAnimatedGifFilename(id);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }
}
