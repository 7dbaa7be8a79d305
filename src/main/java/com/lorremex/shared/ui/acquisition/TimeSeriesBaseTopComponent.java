package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.instPkg.SensorPlotColour;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.DataType;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.shared.util.SharedUiUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * A base class for TopComponents that use JFreeChart Time Series plots.
 */
public abstract class TimeSeriesBaseTopComponent extends TopComponent
{
   private static final long serialVersionUID = 4633725889074895342L;
   private static final Color[] PLOT_COLORS = { Color.BLACK, Color.RED, Color.GREEN,
      Color.BLUE, Color.MAGENTA, Color.CYAN, Color.ORANGE, Color.GRAY, Color.BLACK,
      Color.RED, Color.GREEN, Color.BLUE };
   protected static final String CHART_TITLE = NbBundle
      .getMessage(TimeSeriesBaseTopComponent.class, "TimeSeriesBaseTopComponent.chartTitle");  //$NON-NLS-1$
   /**
    * The newline puts the date and the time on separate lines of each tick label.
    */
   private static final String AXIS_TIME_PATTERN = "yyyy-MM-dd " + "\n" + "HH:mm:ss";  //$NON-NLS-1$//$NON-NLS-2$
   private static final String DEFAULT_HELP_ID = "Acquisition_Display";  //$NON-NLS-1$
   protected static final String NOT_APPLICABLE = "N/A";  //$NON-NLS-1$
   protected static final String TIME_AXIS = "Time";  //$NON-NLS-1$
   private static final String DISABLED = " - (Disabled)";  //$NON-NLS-1$
   private static final float CHART_TITLE_FONT_SIZE = 13.0f;
   /**
    * Beyond these dimensions ChartPanel scales the drawn image rather than redrawing at full size.
    */
   private static final int CHART_MAX_DRAW_WIDTH = 1920;
   private static final int CHART_MAX_DRAW_HEIGHT = 1080;
   private static final int MIN_TIME_AXIS_LIMIT = 60;
   protected SortedMap<String, TimeSeriesCollection> sensorData;
   /**
    * Plots keyed by sensor unique ID.
    */
   protected SortedMap<String, XYPlot> sensorPlotMap;
   protected CombinedDomainXYPlot combinedPlot;
   /**
    * The chart panel; null until a chart has been created.
    */
   protected ChartPanel chartPanel = null;
   protected ValueAxis domainAxis;
   protected TimeZone timeZone;
   private HelpCtx helpCtx = new HelpCtx(DEFAULT_HELP_ID);
   private String chartTitleDetail = "";  //$NON-NLS-1$
   protected boolean isLightScheme = true;
   private boolean timeAxisUnlimited;
   private int timeAxisLimit;
   protected int plotColourIdx;

   public void setChartTitleDetail(final String detailText)
   {
      chartTitleDetail = detailText;
   }

   public String getChartTitleDetail()
   {
      return chartTitleDetail;
   }

   /**
    * Open this window into the stored docking mode.
    *
    * @param modeName the name of the docking mode.
    */
   public void openInStoredDockingMode(final String modeName)
   {
      final Mode mode = WindowManager.getDefault().findMode(modeName);
      if (mode != null)
      {
         mode.dockInto(this);
      }

      open();
      requestActive();
   }

   protected abstract void enableSelectSensorsButton(boolean enable);

   @Override
   public void setEnabled(boolean enable)
   {
      enableSelectSensorsButton(enable);

      // Before a chart exists, only the button and the component state change. Once chartPanel is
      // set, sensorPlotMap must be populated.
      if (chartPanel != null)
      {
         final Collection<XYPlot> subplots = sensorPlotMap.values();
         if (enable)
         {
            final String detail = getChartTitleDetail();
            String title;
            // chartTitleDetail must not be null here. An empty detail gives the bare title with no
            // ": " suffix.
            if (detail.equals(""))  //$NON-NLS-1$
            {
               title = CHART_TITLE;
            }
            else
            {
               title = CHART_TITLE + ": " + detail;  //$NON-NLS-1$
            }
            chartPanel.getChart().setTitle(title);
            if (isLightScheme)
            {
               for (XYPlot plot : subplots)
               {
                  plot.setBackgroundPaint(Color.WHITE);
               }
            }
            else
            {
               for (XYPlot plot : subplots)
               {
                  plot.setBackgroundPaint(Color.BLACK);
               }
            }
         }
         else
         {
            // The disabled title drops the detail text; it is rebuilt from chartTitleDetail when
            // re-enabled.
            chartPanel.getChart().setTitle(CHART_TITLE + DISABLED);
            // fill the plot with light gray to indicate it is disabled.
            for (XYPlot plot : subplots)
            {
               plot.setBackgroundPaint(Color.LIGHT_GRAY);
            }
         }
      }
      super.setEnabled(enable);
   }

   public HelpCtx getHelpCtx()
   {
      return helpCtx;
   }

   public final void setHelpCtx(final String helpID)
   {
      helpCtx = new HelpCtx(helpID);
   }

   /**
    * Returns the zoom action for the specified axis and direction.
    *
    * @param zoomTimeAxis TRUE to zoom the time axis.
    * @param zoomRangeAxis TRUE to zoom the range axis.
    * @param zoomIn TRUE to zoom in.
    * @return the zoom command, or null if no axis is selected.
    */
   protected String getZoomCommand(final boolean zoomTimeAxis, final boolean zoomRangeAxis, final boolean zoomIn)
   {
      // Stays null when neither axis is selected; doZoomAction ignores null.
      String zoomCommand = null;

      if (zoomTimeAxis && zoomRangeAxis)
      {
         zoomCommand = zoomIn ? "ZOOM_IN_BOTH" : "ZOOM_OUT_BOTH";  //$NON-NLS-1$//$NON-NLS-2$
      }
      else if (zoomTimeAxis)
      {
         zoomCommand = zoomIn ? "ZOOM_IN_DOMAIN" : "ZOOM_DOMAIN_BOTH";  //$NON-NLS-1$//$NON-NLS-2$
      }
      else if (zoomRangeAxis)
      {
         zoomCommand = zoomIn ? "ZOOM_IN_RANGE" : "ZOOM_RANGE_BOTH";  //$NON-NLS-1$//$NON-NLS-2$
      }

      return zoomCommand;
   }

   /**
    * Performs the zoom action specified by the <code>zoomCommand</code>, on the chart panel.
    *
    * @param zoomCommand command obtained from getZoomCommand.
    */
   protected void doZoomAction(final String zoomCommand)
   {
      if (zoomCommand != null && chartPanel != null)
      {
         // The command strings must match ChartPanel's action command names, since they are
         // dispatched through its own actionPerformed handling.
         final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, zoomCommand);
         chartPanel.actionPerformed(event);
      }
   }

   /**
    * Applies only to the series present at call time, so call it again after adding series. It
    * shares its lock with setTimeAxisLimitSettings.
    */
   protected synchronized void updateTimeAxisLimits()
   {
      // Converts seconds to milliseconds to match the Millisecond periods of every series. For
      // example, 3600 s gives 3,600,000 ms. The 1000L keeps the multiply in long arithmetic so
      // large limits cannot overflow int. Long.MAX_VALUE means points are never dropped for age.
      final long maxAge = timeAxisUnlimited ? Long.MAX_VALUE : timeAxisLimit * 1000L;
      for (TimeSeriesCollection tsCollect : sensorData.values())
      {
         @SuppressWarnings("unchecked")
         final List<TimeSeries> tsList = tsCollect.getSeries();
         for (TimeSeries series : tsList)
         {
            series.setMaximumItemAge(maxAge);
         }
      }
   }

   /**
    * Combines two different settings that are related time axis limiting, <code>isUnlimited</code> which can disable the
    * time axis limit and therefore the <code>timeAxisLimit</code>.
    *
    * @param isUnlimited TRUE disables the time axis limit.
    * @param axisLimit the value of the axis limit in seconds.
    */
   public final synchronized void setTimeAxisLimitSettings(final boolean isUnlimited, final int axisLimit)
   {
      timeAxisUnlimited = isUnlimited;
      timeAxisLimit = axisLimit;
      // Pushes the new limit to the existing series straight away rather than waiting for the next
      // data point.
      updateTimeAxisLimits();
   }

   /**
    * Returns whether the maximum time value displayed in the plots is unlimited.
    */
   public boolean getTimeAxisUnlimited()
   {
      return timeAxisUnlimited;
   }

   /**
    * Returns the time axis limit in seconds.
    */
   public int getTimeAxisLimit()
   {
      return timeAxisLimit;
   }

   /**
    * Clears the first series of each plot's data.
    */
   public void reset()
   {
      for (TimeSeriesCollection collection : sensorData.values())
      {
         // Each collection must hold at least one series, or getSeries(0) throws. Only series 0 is
         // cleared.
         collection.getSeries(0).clear();
      }
   }

   public final void setUseGMT(final boolean useGMT)
   {
      if (useGMT)
      {
         timeZone = TimeZone.getTimeZone("UTC");  //$NON-NLS-1$
      }
      else
      {
         // If not GMT, use the default time zone of the computer.
         timeZone = TimeZone.getDefault();
      }
   }

   /**
    * Sets the number format of the range axis for a specific plot.
    *
    * @param sensor Sensor.
    * @param numFormat NumberFormat to use.
    */
   protected void setPlotRangeAxisFormat(final Sensor sensor, final NumberFormat numFormat)
   {
      // A sensor with no plot is silently ignored.
      final XYPlot subplot = sensorPlotMap.get(sensor.getUniqueId());
      if (subplot != null)
      {
         // The cast assumes the subplot's range axis is a NumberAxis, as createRangeAxis builds.
         final NumberAxis rangeAxis = (NumberAxis)subplot.getRangeAxis();
         rangeAxis.setNumberFormatOverride(numFormat);
      }
   }

   /**
    * Set the Auto range minimum to the specified value.
    *
    * @param sensor the sensor to set range for.
    * @param minSize the minimum size of the autorange.
    */
   protected void setPlotAutoRangeMinimumSize(final Sensor sensor, final double minSize)
   {
      final XYPlot subplot = sensorPlotMap.get(sensor.getUniqueId());
      if (subplot != null)
      {
         final ValueAxis rangeAxis = subplot.getRangeAxis();
         // The default range 0..minSize is shown when there is no data to auto-range on.
         rangeAxis.setDefaultAutoRange(new Range(0, minSize));
         // Auto-ranging never yields a span narrower than minSize.
         rangeAxis.setAutoRangeMinimumSize(minSize);
      }
   }

   /**
    * Sets the time axis to optionally display the time zone.
    *
    * @param incTimeZone TRUE if the Time axis should display the timezone.
    */
   protected void setPlotDomainLabel(final boolean incTimeZone)
   {
      if (incTimeZone)
      {
         // Daylight saving is judged at the current time, not at the times being plotted. timeZone
         // and domainAxis must both be set before calling.
         final Date curTime = Calendar.getInstance().getTime();

         final boolean daylight = timeZone.inDaylightTime(curTime);
         final String zoneName = timeZone.getDisplayName(daylight, TimeZone.SHORT);

         domainAxis.setLabel("Time (" + zoneName + ")");  //$NON-NLS-1$//$NON-NLS-2$
      }
      else
      {
         domainAxis.setLabel(TIME_AXIS);
      }
   }

   /**
    * Creates and configures a range axis for a TimeSeries plot. If the sensor range is not specified, then the axis is
    * set to auto-range.
    */
   protected NumberAxis createRangeAxis(final Sensor sensor, final String axisLabel)
   {
      final NumberAxis rangeAxis = new NumberAxis(axisLabel);
      rangeAxis.setLabelInsets(new RectangleInsets(10, 3, 10, 3));
      rangeAxis.setLabelAngle(Math.PI / 2.0);
      rangeAxis.setInverted(sensor.getIsPlotInverted());

      // AI sensors get integer tick units so no fractional ticks appear.
      if (sensor.getDataType() == DataType.AI)
      {
         rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
      }

      if (sensor.getRange() == null)
      {
         rangeAxis.setAutoRangeIncludesZero(true);
         rangeAxis.setAutoRange(true);
      }
      else
      {
         // The casts require the sensor range bounds to be Double values.
         rangeAxis.setRange((Double)sensor.getRange().getMinimum(), (Double)sensor.getRange().getMaximum());
      }
      return rangeAxis;
   }

   /**
    * Creates the combined plot with a shared date axis.
    */
   protected void createCombinedPlot()
   {
      final DateAxis customDateAxis = new CustomDateAxis();
      final SimpleDateFormat axisDateFormat = new SimpleDateFormat(AXIS_TIME_PATTERN);
      customDateAxis.setDateFormatOverride(axisDateFormat);
      customDateAxis.setAutoRange(true);
      // 60000 ms keeps the auto-ranged time axis at least one minute wide.
      customDateAxis.setAutoRangeMinimumSize(60000.00);
      combinedPlot = new CombinedDomainXYPlot(customDateAxis)
      {
         private static final long serialVersionUID = -3310169854961708454L;

         @Override
         public void panRangeAxes(final double percent, final PlotRenderingInfo info, final Point2D source)
         {
            // Honours the pannable flag, then pans every subplot by the same percentage so all
            // range axes move together.
            if (!isRangePannable())
            {
               return;
            }

            final List<XYPlot> plots = getSubplots();
            for (XYPlot plot : plots)
            {
               plot.panRangeAxes(percent, info, source);
            }
         }
      };
      combinedPlot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
      combinedPlot.setRangePannable(true);
      combinedPlot.setDomainPannable(true);
   }

   /**
    * Creates the chart panel and applies standard settings.
    *
    * @param timeChart the chart to add.
    */
   protected void createChartPanel(final JFreeChart timeChart)
   {
      chartPanel = new ChartPanel(timeChart)
      {
         private static final long serialVersionUID = 5467045759141365813L;

         @Override
         public void zoom(final Rectangle2D selection)
         {
            // Re-reads the shared domain axis so the domainAxis field tracks the combined plot's
            // current axis.
            domainAxis = combinedPlot.getDomainAxis();
            final Range range = domainAxis.getRange();

            // The limit of 100 is in domain-axis units, which are milliseconds on this date axis.
            // Zooming in is refused once the visible span is under 100 ms, so the time axis cannot
            // shrink to a zero-width range.
            if (range.getLength() >= 100)
            {
               super.zoom(selection);
            }
         }

         @Override
         public void zoomInBoth(final double x, final double y)
         {
            domainAxis = combinedPlot.getDomainAxis();
            final Range range = domainAxis.getRange();

            if (range.getLength() >= 100)
            {
               super.zoomInBoth(x, y);
            }
         }

         @Override
         public void zoomInDomain(final double x, final double y)
         {
            domainAxis = combinedPlot.getDomainAxis();
            final Range range = domainAxis.getRange();

            if (range.getLength() >= 100)
            {
               super.zoomInDomain(x, y);
            }
         }
      };
      chartPanel.setMouseWheelEnabled(true);
      chartPanel.setPreferredSize(new Dimension(500, 470));

      Font font = chartPanel.getChart().getTitle().getFont();
      font = font.deriveFont(CHART_TITLE_FONT_SIZE);
      chartPanel.getChart().getTitle().setFont(font);
      chartPanel.setMaximumDrawWidth(CHART_MAX_DRAW_WIDTH);
      chartPanel.setMaximumDrawHeight(CHART_MAX_DRAW_HEIGHT);
   }

   /**
    * Returns the plot colour of the sensor, adjusted for the dark scheme if it is in use.
    *
    * @param sensor the sensor.
    * @return the plot colour.
    */
   protected Color getSensorPlotColour(final Sensor sensor)
   {
      final Color plotColour;
      final SensorPlotColour sensorPlotColour = sensor.getPlotColour();
      if (sensorPlotColour == null)
      {
         // If no Plot colour is defined then use the default.
         plotColour = PLOT_COLORS[plotColourIdx];
         // Only sensors without their own colour advance the index. It wraps to 0 after the last
         // of the 12 entries, so the default colours repeat.
         plotColourIdx++;
         plotColourIdx %= PLOT_COLORS.length;
      }
      else
      {
         plotColour = sensorPlotColour.getPlotColour();
      }

      if (!isLightScheme)
      {
         // The dark-scheme adjustment covers both sensor-defined and default colours.
         return SharedUiUtil.getDarkSchemeColour(plotColour);
      }
      else
      {
         return plotColour;
      }
   }

   /**
    * Adds the specified value to the plot.
    *
    * @param collection the plot.
    * @param chartDate the time the data was collected.
    * @param value the value of the data.
    */
   protected abstract void updateGraph(final TimeSeriesCollection collection, final Millisecond chartDate,
      final Number value);

   protected void setPlotDataValue(final Sensor sensor, final Number value, final Date timeStamp)
   {
      final TimeSeriesCollection collection = sensorData.get(sensor.getUniqueId());
      if (collection != null && value != null)
      {
         // timeZone must be set (see setUseGMT) before data arrives. Unknown sensors and null
         // values are skipped.
         final Millisecond chartDate = new Millisecond(timeStamp, timeZone, Locale.getDefault());
         updateGraph(collection, chartDate, value);
      }
   }

   protected void updateSensorValues(final TelemetryFrameDefn frameDefn, final SortedMap<Integer, SensorValue> valueMap,
      final Date timeStamp)
   {
      // One timestamp is shared by every sensor in the frame, so it is built once outside the
      // loop.
      final Millisecond chartDate = new Millisecond(timeStamp, timeZone, Locale.getDefault());
      for (Map.Entry<String, TimeSeriesCollection> dataEntry : sensorData.entrySet())
      {
         final String uniqueID = dataEntry.getKey();

         // Find the sensor from the frame to get its sequence
         final Sensor frameSensor = frameDefn.getParent().getParent().getSensorByUniqueId(uniqueID);
         if (frameSensor != null)
         {
            // Values are keyed by the sensor's sequence within the frame, not its unique ID.
            // Sensors with no value in this frame are skipped.
            final SensorValue sensorValue = valueMap.get(frameSensor.getSequence());
            if (sensorValue != null)
            {
               final TimeSeriesCollection collection = dataEntry.getValue();
               if (collection != null)
               {
                  // The cast requires every plotted sensor value to be a Number.
                  final Number value = (Number)sensorValue.getValue();
                  if (value != null)
                  {
                     // Only update the graph if there is a value.
                     updateGraph(collection, chartDate, value);
                  }
               }
            }
         }
      }
   }
}
