/*
 * Maps the template function key ANIMATED_GIF to a lookup on the template's settings provider: the
 * single required argument goes to getGifFilename, and its result becomes the function's text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class AnimatedGifFunction implements TemplateFunction {
    private final Template template;

    public AnimatedGifFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "ANIMATED_GIF";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String filename = args[0];
        return template.getSettingsProvider().getGifFilename(filename);
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 1;
    }
}
