/*
 * Bean for a chart's format settings: id, left and bottom axes, right axis elements, footer, title
 * font size, background colour and opacity, report images, threshold axis scaling, and grouped
 * choice and sequence objects. Object-valued fields count as absent when null. Each primitive
 * field carries a _has_ flag that its setter raises and its delete method lowers, so callers can
 * tell an explicit value from a default. Castor's Marshaller, Unmarshaller and Validator move
 * instances to and from XML and check them through the type's descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ChartFormatComplexType implements java.io.Serializable {
    private java.lang.String _id;

    /**
     * Defaults to false, and _has_includeTime0 stays false until setIncludeTime0 runs, so a false
     * getIncludeTime0 alone does not show whether the value was given.
     */
    private boolean _includeTime0 = false;

    private boolean _has_includeTime0;

    private nl.ixvodex.fews.castor.ChartAxisFormatComplexType _leftAxis;

    private nl.ixvodex.fews.castor.ChartRightAxisElements _chartRightAxisElements;

    /**
     * Group objects are plain references with no presence flag; null means the group was not set.
     */
    private nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice _chartFormatComplexTypeChoice;

    /**
     * Starts at the "two thresholds" value, and the constructor assigns that value again through
     * the setter, so a new object never begins with null scaling.
     */
    private nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType _thresholdAxisScaling = nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType.valueOf("two thresholds");

    private nl.ixvodex.fews.castor.ChartTimeAxisFormatComplexType _bottomAxis;

    private java.lang.String _footer;

    /**
     * Choice2 holds either a relativeWholePeriod or a season, as declared by its descriptor's
     * choice of those two elements.
     */
    private nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice2 _chartFormatComplexTypeChoice2;

    private boolean _trimViewPeriodToLastNonMissingAfterTime0 = false;

    private boolean _has_trimViewPeriodToLastNonMissingAfterTime0;

    private boolean _includeWorkflowId = false;

    private boolean _has_includeWorkflowId;

    /**
     * Defaults to 12. For example, a new object reports getTitleFontSize() 12 with
     * hasTitleFontSize() false; after setTitleFontSize(14) it reports 14 and true.
     */
    private int _titleFontSize = 12;

    private boolean _has_titleFontSize;

    private java.lang.String _backgroundColor;

    /**
     * Defaults to 100; this class checks no range, so setBackgroundOpaquenessPercentage stores
     * values such as 150 or -5 unchanged.
     */
    private int _backgroundOpaquenessPercentage = 100;

    private boolean _has_backgroundOpaquenessPercentage;

    private nl.ixvodex.fews.castor.ChartFormatComplexTypeSequence _chartFormatComplexTypeSequence;

    private java.lang.String _plotBackgroundReportImage;

    private java.lang.String _plotForegroundReportImage;

    public ChartFormatComplexType() {
        super();
        setThresholdAxisScaling(nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType.valueOf("two thresholds"));
    }

    /**
     * Delete methods only lower the presence flag and keep the stored value. For example, after
     * setTitleFontSize(14) and then deleteTitleFontSize(), getTitleFontSize() still returns 14
     * while hasTitleFontSize() is false, so check the has method before trusting a primitive
     * getter.
     */
    public void deleteBackgroundOpaquenessPercentage() {
        this._has_backgroundOpaquenessPercentage = false;
    }

    public void deleteIncludeTime0() {
        this._has_includeTime0 = false;
    }

    public void deleteIncludeWorkflowId() {
        this._has_includeWorkflowId = false;
    }

    public void deleteTitleFontSize() {
        this._has_titleFontSize = false;
    }

    public void deleteTrimViewPeriodToLastNonMissingAfterTime0() {
        this._has_trimViewPeriodToLastNonMissingAfterTime0 = false;
    }

    public java.lang.String getBackgroundColor() {
        return this._backgroundColor;
    }

    public int getBackgroundOpaquenessPercentage() {
        return this._backgroundOpaquenessPercentage;
    }

    public nl.ixvodex.fews.castor.ChartTimeAxisFormatComplexType getBottomAxis() {
        return this._bottomAxis;
    }

    public nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice getChartFormatComplexTypeChoice() {
        return this._chartFormatComplexTypeChoice;
    }

    public nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice2 getChartFormatComplexTypeChoice2() {
        return this._chartFormatComplexTypeChoice2;
    }

    public nl.ixvodex.fews.castor.ChartFormatComplexTypeSequence getChartFormatComplexTypeSequence() {
        return this._chartFormatComplexTypeSequence;
    }

    public nl.ixvodex.fews.castor.ChartRightAxisElements getChartRightAxisElements() {
        return this._chartRightAxisElements;
    }

    /**
     * The right axis of the older schema, now held by the right axis elements; null when absent.
     */
    public nl.ixvodex.fews.castor.ChartAxisFormatComplexType getRightAxis() {
        // When the container is present, its own getRightAxis result is passed through unchanged;
        // this class has no matching setter, so the right axis is changed through
        // setChartRightAxisElements.
        return this._chartRightAxisElements == null ? null : this._chartRightAxisElements.getRightAxis();
    }

    public java.lang.String getFooter() {
        return this._footer;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public boolean getIncludeTime0() {
        return this._includeTime0;
    }

    public boolean getIncludeWorkflowId() {
        return this._includeWorkflowId;
    }

    public nl.ixvodex.fews.castor.ChartAxisFormatComplexType getLeftAxis() {
        return this._leftAxis;
    }

    public java.lang.String getPlotBackgroundReportImage() {
        return this._plotBackgroundReportImage;
    }

    public java.lang.String getPlotForegroundReportImage() {
        return this._plotForegroundReportImage;
    }

    public nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType getThresholdAxisScaling() {
        return this._thresholdAxisScaling;
    }

    public int getTitleFontSize() {
        return this._titleFontSize;
    }

    public boolean getTrimViewPeriodToLastNonMissingAfterTime0() {
        return this._trimViewPeriodToLastNonMissingAfterTime0;
    }

    /**
     * The has methods return true only after the matching setter has run with no delete since.
     */
    public boolean hasBackgroundOpaquenessPercentage() {
        return this._has_backgroundOpaquenessPercentage;
    }

    public boolean hasIncludeTime0() {
        return this._has_includeTime0;
    }

    public boolean hasIncludeWorkflowId() {
        return this._has_includeWorkflowId;
    }

    public boolean hasTitleFontSize() {
        return this._has_titleFontSize;
    }

    public boolean hasTrimViewPeriodToLastNonMissingAfterTime0() {
        return this._has_trimViewPeriodToLastNonMissingAfterTime0;
    }

    /**
     * Maps only a ValidationException to false; other exceptions from validation still reach the
     * caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's static Marshaller writes this object as XML and can raise ValidationException
        // when the content fails its checks.
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setBackgroundColor(final java.lang.String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    /**
     * Any value raises the presence flag, including the default 100, so the value then counts as
     * explicitly given.
     */
    public void setBackgroundOpaquenessPercentage(final int backgroundOpaquenessPercentage) {
        this._backgroundOpaquenessPercentage = backgroundOpaquenessPercentage;
        this._has_backgroundOpaquenessPercentage = true;
    }

    public void setBottomAxis(final nl.ixvodex.fews.castor.ChartTimeAxisFormatComplexType bottomAxis) {
        this._bottomAxis = bottomAxis;
    }

    public void setChartFormatComplexTypeChoice(final nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice chartFormatComplexTypeChoice) {
        this._chartFormatComplexTypeChoice = chartFormatComplexTypeChoice;
    }

    public void setChartFormatComplexTypeChoice2(final nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice2 chartFormatComplexTypeChoice2) {
        this._chartFormatComplexTypeChoice2 = chartFormatComplexTypeChoice2;
    }

    public void setChartFormatComplexTypeSequence(final nl.ixvodex.fews.castor.ChartFormatComplexTypeSequence chartFormatComplexTypeSequence) {
        this._chartFormatComplexTypeSequence = chartFormatComplexTypeSequence;
    }

    public void setChartRightAxisElements(final nl.ixvodex.fews.castor.ChartRightAxisElements chartRightAxisElements) {
        this._chartRightAxisElements = chartRightAxisElements;
    }

    public void setFooter(final java.lang.String footer) {
        this._footer = footer;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setIncludeTime0(final boolean includeTime0) {
        this._includeTime0 = includeTime0;
        // The flag is raised whatever the value, so setIncludeTime0(false) still makes
        // hasIncludeTime0 true.
        this._has_includeTime0 = true;
    }

    public void setIncludeWorkflowId(final boolean includeWorkflowId) {
        this._includeWorkflowId = includeWorkflowId;
        this._has_includeWorkflowId = true;
    }

    public void setLeftAxis(final nl.ixvodex.fews.castor.ChartAxisFormatComplexType leftAxis) {
        this._leftAxis = leftAxis;
    }

    public void setPlotBackgroundReportImage(final java.lang.String plotBackgroundReportImage) {
        this._plotBackgroundReportImage = plotBackgroundReportImage;
    }

    public void setPlotForegroundReportImage(final java.lang.String plotForegroundReportImage) {
        this._plotForegroundReportImage = plotForegroundReportImage;
    }

    public void setThresholdAxisScaling(final nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType thresholdAxisScaling) {
        // This object field has no presence flag; passing null clears it, and the "two thresholds"
        // default is not restored afterwards.
        this._thresholdAxisScaling = thresholdAxisScaling;
    }

    public void setTitleFontSize(final int titleFontSize) {
        this._titleFontSize = titleFontSize;
        this._has_titleFontSize = true;
    }

    public void setTrimViewPeriodToLastNonMissingAfterTime0(final boolean trimViewPeriodToLastNonMissingAfterTime0) {
        this._trimViewPeriodToLastNonMissingAfterTime0 = trimViewPeriodToLastNonMissingAfterTime0;
        this._has_trimViewPeriodToLastNonMissingAfterTime0 = true;
    }

    public static nl.ixvodex.fews.castor.ChartFormatComplexType unmarshalChartFormatComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor returns an untyped Object, so the result is cast to ChartFormatComplexType.
        return (nl.ixvodex.fews.castor.ChartFormatComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ChartFormatComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call and checks this object against the field
        // validators in its descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
