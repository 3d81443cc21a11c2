/*
 * Holds the fixed drawing settings for one series of ticks on a time axis: the time step they
 * follow, whether a tick mark and a label are drawn, and the stroke, date format and font.
 * Instances are made only through Builder, which starts from defaults, accepts overrides in any
 * order and checks in build that a time step was set. TimeStepsDateAxis handles one such tick per
 * pass and derives its tick unit from the step.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Font;
import java.awt.Stroke;
import java.text.DateFormat;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.timeseries.TimeStep;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.plot.XYPlot;

/**
 * Helper class containing details of a tick of a X value axis of a {@linkplain XYPlot}
 * Used by {@linkplain TimeStepsDateAxis}.
 *
 */
public final class TimeStepTick {

    private final TimeStep timeStep;
    /**
     * TimeStepsDateAxis treats a tick with this false and a null stroke as label-only, so a later
     * tick at the same date may take its place.
     */
    private final boolean tickMarkVisible;
    private final Stroke stroke;
    private final boolean labelVisible;
    /**
     * May be null, and TimeStepsDateAxis then labels ticks with the tick unit's own date text.
     */
    private final DateFormat labelFormat;
    private final Font labelFont;

    /**
     * Builder for {@linkplain TimeStepTick}. Defaults: tickMarkVisible = true;
     * stroke = {@linkplain XYPlot#DEFAULT_GRIDLINE_STROKE};
     * labelVisible = true; labelFormat = null; labelFont = {@linkplain Axis#DEFAULT_TICK_LABEL_FONT};
     */
    public static class Builder {
        /**
         * Stays null until setTimeStep is called, and build fails without it.
         */
        private TimeStep timeStep = null;
        private boolean tickMarkVisible = true;
        private Stroke stroke = XYPlot.DEFAULT_GRIDLINE_STROKE;
        private boolean labelVisible = true;
        private DateFormat labelFormat = null;
        private Font labelFont = Axis.DEFAULT_TICK_LABEL_FONT;

        /**
         * Mandatory
         */
        public Builder setTimeStep(TimeStep timeStep) {
            this.timeStep = timeStep;
            return this;
        }

        /**
         * Default tickMarkVisible = true
         */
        public Builder setTickMarkVisible(boolean tickMarkVisible) {
            this.tickMarkVisible = tickMarkVisible;
            return this;
        }

        /**
         * Default stroke = {@linkplain XYPlot#DEFAULT_GRIDLINE_STROKE}
         */
        public Builder setStroke(Stroke stroke) {
            this.stroke = stroke;
            return this;
        }

        /**
         * Default labelVisible = true
         */
        public Builder setLabelVisible(boolean labelVisible) {
            this.labelVisible = labelVisible;
            return this;
        }

        /**
         * Default labelFormat = null
         */
        public Builder setLabelFormat(DateFormat labelFormat) {
            this.labelFormat = labelFormat;
            return this;
        }

        /**
         * Default labelFont = {@linkplain Axis#DEFAULT_TICK_LABEL_FONT}
         */
        public Builder setLabelFont(Font labelFont) {
            this.labelFont = labelFont;
            return this;
        }

        /**
         * Construct tick.
         */
        public TimeStepTick build() {
            Arguments.require.notNull(timeStep);
            // The values are copied at this point, so setter calls after build do not change the
            // built tick, and the builder can be reused to build further ticks.
            return new TimeStepTick(this);
        }
    }

    private TimeStepTick(Builder builder) {
        // Repeats the check in build, so the constructor enforces the non-null rule on its own.
        Arguments.require.notNull(builder.timeStep);
        timeStep = builder.timeStep;
        tickMarkVisible = builder.tickMarkVisible;
        stroke = builder.stroke;
        labelVisible = builder.labelVisible;
        labelFormat = builder.labelFormat;
        labelFont = builder.labelFont;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public boolean isTickMarkVisible() {
        return tickMarkVisible;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public DateFormat getLabelFormat() {
        return labelFormat;
    }

    public Font getLabelFont() {
        return labelFont;
    }
}
