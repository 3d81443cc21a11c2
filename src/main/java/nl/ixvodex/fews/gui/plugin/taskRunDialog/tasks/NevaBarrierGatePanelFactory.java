package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Color;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.NevaGateComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanListener;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class NevaBarrierGatePanelFactory
{
	private JPanel panelWaterLevelGraph;
	private TimeSeriesChartBean timeSeriesChartBeanWaterLevels;
	private JPanel panelMain;

	private NevaGateComplexType gate;

    private static final String TASK_RUN_DIALOG_TITLE = "TaskRunDialog";
	private static final Messages messages = Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), TASK_RUN_DIALOG_TITLE);
	private static final String WATER_LEVEL_GRADIENT_LABEL = messages.getString("NevaBarrierTaskGui.WaterLevelGradient");
	private static final String GATE_OPERATION_LABEL = messages.getString("NevaBarrierTaskGui.GateOperation");
	public static final String GATE_LEVEL_PARAMETER = "GATE.level";

	private static Map<NevaGateComplexType, NevaBarrierGatePanelFactory> gatesMap = new HashMap<NevaGateComplexType, NevaBarrierGatePanelFactory>();

	private JPanel getPanel()
	{
		return panelMain;
	}

    private NevaBarrierGatePanelFactory(final NevaGateComplexType gate)
    {
        $$$setupUI$$$();
        setGate(gate);
	    getPanel().setName(getGate().getId());
        SimpleDateFormat dateFormat = (SimpleDateFormat) TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat();
        timeSeriesChartBeanWaterLevels.setDateFormat(dateFormat);
        timeSeriesChartBeanWaterLevels.addListener(createChartListener(gate));
    }

	private void setTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays)
	{
		timeSeriesChartBeanWaterLevels.init(timeSeriesArrays);
	}

	public static void updateTimeSeriesArrays(final NevaGateComplexType gate, final TimeSeriesArrays timeSeriesArrays)
	{
		NevaBarrierGatePanelFactory instance = gatesMap.get(gate);
		if(instance != null)
		{
			instance.setTimeSeriesArrays(timeSeriesArrays);
		}
	}

	private TimeSeriesChartBeanListener createChartListener(final NevaGateComplexType gate)
	{
		return new DefaultTimeSeriesChartBeanListener()
        {
            public Object getPlotKey(final TimeSeriesArray array)
            {
	            if(isGateLevelParameter(array.getHeader()))
	            {
		            return GATE_OPERATION_LABEL;
	            }
	            return WATER_LEVEL_GRADIENT_LABEL;
            }

            public Object getLeftAxisKey(final TimeSeriesArray array)
            {
                return getPlotKey(array);
            }

            public Object getRightAxisKey(final Object key, final TimeSeriesArray array)
            {
                return null;
            }

            public String getAxisCaption(final Object key)
            {
                return key.toString();
            }

	        public Double getSeriesMax(TimeSeriesArray array)
	        {
				if(isGateLevelParameter(array.getHeader()))
				{
					return 5.0d;
				}

		        return 2.0d;
	        }

	        public Double getSeriesMin(TimeSeriesArray array)
	        {
		        if(isGateLevelParameter(array.getHeader()))
		        {
			        return -5.0d;
		        }

		        return -2.0d;
	        }
        };
	}

	private boolean isGateLevelParameter(final TimeSeriesHeader key)
	{
		boolean isGateLevelParameter = false;
		if(key instanceof FewsTimeSeriesHeader)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) key;
			if(GATE_LEVEL_PARAMETER.equals(header.getTimeSeriesGroup().getParameterId()))
			{
				isGateLevelParameter = true;
			}
		}
		return isGateLevelParameter;
	}

	private void setGate(final NevaGateComplexType gate)
	{
		this.gate = gate;
	}

    public static JPanel createNevaBarrierGatePanel(final NevaGateComplexType gate)
	{
		NevaBarrierGatePanelFactory formInstance = new NevaBarrierGatePanelFactory(gate);
		gatesMap.put(gate, formInstance);
        return formInstance.getPanel();
	}

	private void createUIComponents()
	{
		timeSeriesChartBeanWaterLevels = new TimeSeriesChartBean("localDatum", "globalDatum");
	}

	private NevaGateComplexType getGate()
	{
		return gate;
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$()
	{
		createUIComponents();
		panelMain = new JPanel();
		panelMain.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		panelWaterLevelGraph = new JPanel();
		panelWaterLevelGraph.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		panelMain.add(panelWaterLevelGraph, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		panelWaterLevelGraph.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString("NevaBarrierTask.Operations")));
		panelWaterLevelGraph.add(timeSeriesChartBeanWaterLevels, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$()
	{
		return panelMain;
	}
}
