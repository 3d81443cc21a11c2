/*
 * Resolves one chart id, given as the single argument, to the animated GIF file name that the
 * template's settings provider holds for that chart. The result is returned unchanged, so the
 * template receives a file name rather than the image itself.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class AnimatedGifFunction extends AbstractFunction {

    public AnimatedGifFunction(Template aTemplate) {
        super(aTemplate);
    }

    @Override
	public String getKey() {
        return "ANIMATED_GIF";
    }

    @Override
	public String parse(String[] args) throws Exception {
        String chartId = args[0];
        return template.getSettingsProvider().getGifFilename(chartId);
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
