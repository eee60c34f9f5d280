/*
 * Brings a realtime chart's plots in line with a list of publication names, keeping existing plots
 * whose name is requested, removing the rest and adding one plot per new name. A suspender
 * supplied by the caller is opened for the update and closed afterwards, either at the end of load
 * or, when autoscale applies, after the chart has been ranged on the Swing thread.
 */
package com.sybero.desktop.glg;

import com.sybero.desktop.config.EnumManager;
import com.sybero.desktop.glg.widgets.PlotComponent;
import com.sybero.desktop.glg.widgets.RealtimeChartComponent;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

class PublicationPlotLoader {

  public PublicationPlotLoader(RealtimeChartComponent chart) {
    super();
    this.chart = chart;
  }

  public Optional<EnumManager.AutoScale> autoscale() {
    return autoScale;
  }

  public void autoscale(final EnumManager.AutoScale scale) {
    autoScale = Optional.ofNullable(scale);
  }

  public Supplier<DesktopUtils.SafeCloseable> suspend() {
    return valueSuspender;
  }

  /**
   * Rejects null; the default supplier hands out a closeable whose close does nothing.
   */
  public void suspend(Supplier<DesktopUtils.SafeCloseable> v) {
    valueSuspender = Objects.requireNonNull(v);
  }

  public void load(final Collection<String> publications) {
    load(publications.toArray(new String[0]));
  }

  public void load(final String... publications) {
    DesktopUtils.SafeCloseable sc = suspend().get();
    suspend = Optional.of(sc);

    // s decides whether the finally block releases; the autoscale cases empty it and leave release
    // to rangeChart.
    Optional s = Optional.of(sc);

    // A set autoscale is pushed to the chart first; otherwise the chart's own setting decides
    // ranging.
    this.autoscale().ifPresent(e -> chart.setAutoScale(e));
    EnumManager.AutoScale plotAutoScale = this.autoscale().orElseGet(() -> chart.getAutoScale());

    try {
      // An empty list removes every plot and resets the chart's colors.
      if (publications.length < 1) {
        removeAllPlots();
        chart.getColors().reset();
      } else {
        // Remove Plots for items not in our list and remove those from the list or
        // in other words only create plots for subscriptions not already present
        Set<String> subscriptions = new LinkedHashSet<>(Arrays.asList(publications));
        // Plots whose publication name is blank or not requested; these get removed
        List<PlotComponent> toRemove = new LinkedList<>();

        // Detect those we can keep
        PlotComponent plot;
        Iterator<PlotComponent> itr = new LinkedList<PlotComponent>(chart.getPlots()).iterator();
        while (itr.hasNext()) {
          plot = itr.next();
          String n = plot.getPublicationName();

          // e.g. plots for A, B and C with request B and D: A and C are removed, B is kept and
          // dropped from the set, so only D gets a new plot. Plots with a null or blank name are
          // always removed.
          if (n == null || n.trim().isEmpty() || !subscriptions.contains(n)) {
            toRemove.add(plot);
            itr.remove();
          } else {
            subscriptions.remove(n);
          }
        }

        // Perform batch remove
        for (PlotComponent u : toRemove) {
          chart.removePlot(u);
        }

        // Add only the un-charted publications
        for (String name : subscriptions) {
          chart.addPlot().addSubscription(name);
        }

        switch (plotAutoScale) {
          case Enabled:
            s = Optional.empty();
            // Ranging waits five seconds on the shared scheduler; the suspender stays open until
            // then.
            ExecutorServices.getDefault().getScheduledService().schedule(() -> rangeChart(), 5, TimeUnit.SECONDS);
            break;
          case ScaleVisible:
            s = Optional.empty();
            rangeChart();
            break;
          default:
        }

      }
      chart.syncPublications();
    } finally {
      s.ifPresent((sl)->release((DesktopUtils.SafeCloseable)sl));
    }
  }

  private void removeAllPlots() {
    while (chart.size() > 0) {
      chart.removePlot();
    }
  }

  /**
   * Runs on the Swing thread and closes the held suspender even if range throws.
   */
  private void rangeChart() {
    DesktopUtils.scheduleSwing(() -> {
      try {
        chart.range();
      } finally {
        this.suspend.ifPresent((sl) -> release(sl));
      }
    });
  }

  private void release(DesktopUtils.SafeCloseable sl) {
    sl.close();
    suspend = Optional.empty();
  }

  private final RealtimeChartComponent chart;

  private Optional<EnumManager.AutoScale> autoScale = Optional.empty();

  private Supplier<DesktopUtils.SafeCloseable> valueSuspender = () -> (() -> {
  });
  private Optional<DesktopUtils.SafeCloseable> suspend = Optional.empty();
}
