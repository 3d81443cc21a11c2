/*
 * Immutable viewport of a catchment: a pixel rectangle plus the geographic extent used to turn
 * longitude and latitude into pixel positions on the background map. Positions are scaled by the
 * background map's width and height, not by the rectangle's own width and height.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

public class FloodScenarioViewPort {
    private final int left;
    private final int top;
    private final int width;
    private final int height;
    private final double leftLongitude;
    private final double rightLongitude;
    private final double topLatitude;
    private final double bottomLatitude;
    private final FloodScenarioBackgroundMap floodScenarioBackgroundMap;

    /**
     * Maps longitude linearly to x, 0 at leftLongitude and the map width at rightLongitude,
     * truncated toward zero. For example, with extent 3 to 7 and width 400, longitude 4 gives (1 -
     * 3/4) * 400 = 100. A longitude outside the extent throws IllegalStateException.
     */
    public int getXPositionOnImage(double longitude) {

        if ( longitude < leftLongitude || longitude > rightLongitude) {
            throw new IllegalStateException("Cannot get x position for longitude " + longitude + " that is not inside the map extent: " + this.toString());
        }
        return (int)((1.0 - ((rightLongitude - longitude)/ (rightLongitude-leftLongitude))) * floodScenarioBackgroundMap.getWidth());
    }

    /**
     * Maps latitude to y measured down from topLatitude, so y grows southward; with top 54, bottom
     * 50 and height 400, latitude 53 gives 1/4 * 400 = 100.
     */
    public int getYPositionOnImage(double latitude) {

        return (int) ((topLatitude - latitude)/ (topLatitude-bottomLatitude) * floodScenarioBackgroundMap.getHeight());
    }

    public FloodScenarioViewPort(int left,
            int top,
            int width,
            int height,
            double leftLongitude,
            double rightLongitude,
            double topLatitude,
            double bottomLatitude,
            FloodScenarioBackgroundMap floodScenarioBackgroundMap) {

        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.leftLongitude = leftLongitude;
        this.rightLongitude = rightLongitude;
        this.topLatitude = topLatitude;
        this.bottomLatitude = bottomLatitude;
        this.floodScenarioBackgroundMap = floodScenarioBackgroundMap;
    }

    @Override
    public String toString() {
        return "FloodScenarioViewPort{" +
                "left=" + left +
                ", top=" + top +
                ", width=" + width +
                ", height=" + height +
                ", leftLongitude=" + leftLongitude +
                ", rightLongitude=" + rightLongitude +
                ", topLatitude=" + topLatitude +
                ", bottomLatitude=" + bottomLatitude +
                ", floodScenarioBackgroundMap=" + floodScenarioBackgroundMap +
                '}';
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
