/*
 * Creates a custom chart bean by reflection from the class name in a CustomViewerType, passing the
 * ChartOptions to the class's constructor that takes one ChartOptions argument.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.CustomViewerType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of the CustomChartBeanFactory.
 */
public class CustomChartBeanFactory {
    private static final Logger log = LogManager.getLogger();
    public static CustomChartBean getChartBean(final CustomViewerType customViewerType, ChartOptions chartOptions) {
        // A null viewer type is rejected before any class is loaded.
        if (customViewerType == null) throw new IllegalArgumentException("customChartBeanId == null");
        Class customChartBeanClass;
        try {
            customChartBeanClass = Class.forName(customViewerType.getClassName());
        } catch (ClassNotFoundException e) {
            log.error("Custom plot '{}': {}  not available ! {}", customViewerType.getName(), customViewerType.getClassName(), e);
            return null;
        }
        CustomChartBean chartBean = null;
        try {
            Constructor<CustomChartBean> constructor = customChartBeanClass.getConstructor(ChartOptions.class);
            Object o = constructor.newInstance(chartOptions);
            if (o instanceof CustomChartBean) {
                chartBean = (CustomChartBean) o;
                // The new object must implement CustomChartBean and also be a JPanel; if either
                // check fails, an error is logged and null is returned.
                if (chartBean instanceof JPanel) {
                    return chartBean;
                }
                log.error("Class  " + customViewerType.getClassName() + "  must be an instance of JPanel !");
                return null;
            } else {
                log.error("Class  " + customViewerType.getClassName() + "  must be an instance of CustomChartBean !");
            }
        } catch (InstantiationException | IllegalAccessException e) {
            log.error("Cannot create CustomChartBean for id {} !\nClass name: {} {}", customViewerType.getName(), customViewerType.getClassName(), e);
        } catch (NoSuchMethodException | InvocationTargetException e){
            throw new RuntimeException(e);
        }
        // Reached only after a failed type check or a logged instantiation error, so chartBean is
        // null here.
        return chartBean;
    }
}
