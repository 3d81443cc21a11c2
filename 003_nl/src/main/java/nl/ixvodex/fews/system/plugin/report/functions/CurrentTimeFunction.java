/*
 * Formats the current time for the template function CURRENTTIME, with the single argument
 * selecting a date format through the settings provider. The time is taken from
 * VirtualTime.currentTimeMillis rather than read directly from the system clock.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.plugin.report.Template;

final class CurrentTimeFunction implements TemplateFunction {

    private final Template template;

    public CurrentTimeFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "CURRENTTIME";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String format = args[0];
        return template.getSettingsProvider().getDateFormat(format).format(VirtualTime.currentTimeMillis());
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
