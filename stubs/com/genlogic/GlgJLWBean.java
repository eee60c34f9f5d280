// Stand-in for the GLG graphics toolkit (com.genlogic): the Swing component that shows a drawing.
// It paints the drawing's objects plainly (outlines, names and values as text), reports the
// drawing's setup through HCallback, VCallback and ReadyCallback, passes raw mouse and key events
// to trace listeners, and sends input messages for clicks: a right click gives an "ObjectSelection"
// message, a left click on an object with a "Command" gives a "Command" message.
package com.genlogic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Draws polygons as edge outlines only, ignoring their FillType, and draws any other object that
 * has Point1 and Point2 as a box listing its name, data values and plot lines as text, whereas the
 * GLG toolkit renders each drawing's own shapes, fills and text objects as designed.
 */
public class GlgJLWBean extends JComponent implements GlgInputListener, GlgSelectListener, GlgTraceListener,
    GlgReadyListener, GlgHListener, GlgVListener, GlgHierarchyListener {

    private static final int INPUT = 1, SELECT = 2, TRACE = 3, READY = 4, H = 5, V = 6;

    /** Global settings given with "$config/..." names. */
    private static final Map<String, Object> config = new HashMap<>();

    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();
    private GlgObject drawing;
    private boolean ready;
    private boolean autoUpdateOnInput = true;

    public GlgJLWBean() {
        setFocusable(true);
        setOpaque(true);
        setBackground(Color.white);
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
        addKeyListener(handler);
    }

    public void SetJavaLog(boolean log) {
    }

    public void SetAutoUpdateOnInput(boolean update) {
        autoUpdateOnInput = update;
    }

    public boolean SetSResource(String path, String value) {
        if (path != null && path.startsWith("$config/")) {
            config.put(path, value);
            return true;
        }
        return drawing != null && drawing.SetSResource(path, value);
    }

    public boolean SetDResource(String path, double value) {
        if (path != null && path.startsWith("$config/")) {
            config.put(path, value);
            return true;
        }
        return drawing != null && drawing.SetDResource(path, value);
    }

    public void AddListener(int kind, EventListener listener) {
        if (listener != null) {
            listeners.computeIfAbsent(kind, k -> new ArrayList<>()).add(listener);
        }
    }

    private List<EventListener> listeners(int kind) {
        List<EventListener> list = listeners.get(kind);
        return list == null ? List.of() : new ArrayList<>(list);
    }

    public GlgObject GetDrawingObject() {
        return drawing;
    }

    /**
     * Shows the viewport. A new drawing is set up on the Swing thread: HCallback, then VCallback,
     * then ReadyCallback.
     */
    public void SetDrawingObject(GlgObject viewport) {
        drawing = viewport;
        ready = false;
        if (viewport != null) {
            Runnable setup = () -> {
                if (drawing != viewport) {
                    return;
                }
                HCallback(viewport);
                listeners(H).forEach(l -> ((GlgHListener) l).HCallback(viewport));
                VCallback(viewport);
                listeners(V).forEach(l -> ((GlgVListener) l).VCallback(viewport));
                ready = true;
                ReadyCallback(viewport);
                listeners(READY).forEach(l -> ((GlgReadyListener) l).ReadyCallback(viewport));
                repaint();
            };
            if (SwingUtilities.isEventDispatchThread()) {
                setup.run();
            } else {
                SwingUtilities.invokeLater(setup);
            }
        }
        repaint();
    }

    public boolean IsReady() {
        return drawing != null && ready;
    }

    public boolean Update() {
        repaint();
        return drawing != null;
    }

    // ------------------------------------------------------------------ callbacks

    @Override
    public void InputCallback(GlgObject viewport, GlgObject message) {
    }

    @Override
    public void SelectCallback(GlgObject viewport, Object[] names, int button) {
    }

    @Override
    public void TraceCallback(GlgObject viewport, GlgTraceData data) {
    }

    @Override
    public void ReadyCallback(GlgObject viewport) {
    }

    @Override
    public void HCallback(GlgObject viewport) {
    }

    @Override
    public void VCallback(GlgObject viewport) {
    }

    @Override
    public void HierarchyCallback(GlgObject viewport, GlgHierarchyData data) {
    }

    // ------------------------------------------------------------------ painting

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || drawing == null) {
            return super.getPreferredSize();
        }
        GlgCube box = drawing.GetBox();
        return new Dimension((int) Math.max(box.p2.x, 1), (int) Math.max(box.p2.y, 1));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
            if (drawing != null) {
                g2.setFont(getFont() == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 11) : getFont());
                paint(g2, drawing);
            }
        } finally {
            g2.dispose();
        }
    }

    private static boolean visible(GlgObject o) {
        Double v = o.GetDResource("Visibility");
        return v == null || v != 0;
    }

    private static Color color(GlgObject o, String resource, Color fallback) {
        GlgPoint p = o.GetGResource(resource);
        if (p == null) {
            return fallback;
        }
        return new Color((float) clamp(p.x), (float) clamp(p.y), (float) clamp(p.z));
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private void paint(Graphics2D g, GlgObject o) {
        if (!visible(o)) {
            return;
        }
        List<GlgPoint> own = new ArrayList<>();
        if (o.type == GlgObject.POLYGON) {
            for (Object e : o.elements) {
                if (e instanceof GlgObject && ((GlgObject) e).value instanceof GlgPoint) {
                    own.add((GlgPoint) ((GlgObject) e).value);
                }
            }
            Path2D.Double path = new Path2D.Double();
            for (GlgPoint p : own) {
                if (path.getCurrentPoint() == null) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            if (!own.isEmpty()) {
                path.closePath();
                Double width = o.GetDResource("LineWidth");
                g.setStroke(new java.awt.BasicStroke(width == null ? 1f : width.floatValue()));
                g.setColor(color(o, "EdgeColor", Color.black));
                g.draw(path);
                g.setStroke(new java.awt.BasicStroke(1f));
            }
            return;
        }
        if (o.resources.containsKey("Point1") && o.resources.containsKey("Point2") && o.parent != null) {
            GlgPoint a = o.GetGResource("Point1"), b = o.GetGResource("Point2");
            int x = (int) Math.min(a.x, b.x), y = (int) Math.min(a.y, b.y);
            int w = (int) Math.abs(b.x - a.x), h = (int) Math.abs(b.y - a.y);
            g.setColor(color(o, "FillColor", new Color(0xF4F4F4)));
            g.fillRect(x, y, w, h);
            g.setColor(color(o, "EdgeColor", Color.gray));
            g.drawRect(x, y, w, h);
            g.setColor(color(o, "TextColor", Color.black));
            int line = g.getFontMetrics().getHeight();
            int ty = y + line;
            if (o.name != null && !o.name.startsWith("$")) {
                g.drawString(o.name, x + 3, ty);
                ty += line;
            }
            if (o.type == GlgObject.CHART) {
                paintPlots((Graphics2D) g.create(x, y, w + 1, h + 1), o, 0, 0, w, h);
            }
            for (String text : texts(o)) {
                if (ty > y + h) {
                    break;
                }
                g.drawString(text, x + 3, ty);
                ty += line;
            }
        }
        for (Object e : new ArrayList<>(o.elements)) {
            if (e instanceof GlgObject) {
                paint(g, (GlgObject) e);
            }
        }
    }

    /**
     * Draws each plot's samples as a line: time from XAxis EndValue - Span to EndValue, values from
     * the first Y axis Low to High, or from the samples' range when AutoScale is on.
     */
    private static void paintPlots(Graphics2D g, GlgObject chart, int x, int y, int w, int h) {
        GlgObject plots = chart.resolve("Plots");
        Double span = chart.GetDResource("XAxis/Span"), end = chart.GetDResource("XAxis/EndValue");
        if (plots == null || span == null || end == null || span <= 0 || w <= 0 || h <= 0) {
            return;
        }
        GlgObject axes = chart.resolve("YAxisGroup");
        GlgObject axis = axes == null || axes.elements.isEmpty() ? null : (GlgObject) axes.elements.get(0);
        Double low = axis == null ? null : axis.GetDResource("Low"), high = axis == null ? null : axis.GetDResource("High");
        Double auto = chart.GetDResource("AutoScale");
        GlgMinMax range = chart.GetDataExtent(null, false);
        if ((auto != null && auto != 0 && range != null) || low == null || high == null) {
            low = range == null ? 0 : range.min;
            high = range == null ? 1 : range.max;
        }
        double lo = low, hi = high > low ? high : low + 1;
        for (Object p : plots.elements) {
            GlgObject plot = (GlgObject) p;
            Path2D.Double line = new Path2D.Double();
            for (int i = plot.elements.size() - 1; i >= 0; i--) {
                if (plot.elements.get(i) instanceof GlgDataSample s && s.valid && s.time >= end - span && s.time <= end) {
                    double px = x + (s.time - (end - span)) / span * w;
                    double py = y + h - (s.value - lo) / (hi - lo) * h;
                    if (line.getCurrentPoint() == null) {
                        line.moveTo(px, py);
                    } else {
                        line.lineTo(px, py);
                    }
                }
            }
            g.setColor(color(plot, "EdgeColor", Color.blue));
            g.draw(line);
        }
    }

    /** The values an object shows: a chart its plots' last samples, others their named data. */
    private static List<String> texts(GlgObject o) {
        List<String> texts = new ArrayList<>();
        if (o.type == GlgObject.CHART) {
            GlgObject plots = o.resolve("Plots");
            return plots == null ? texts : texts(plots);
        }
        for (Map.Entry<String, GlgObject> e : o.resources.entrySet()) {
            GlgObject r = e.getValue();
            String key = e.getKey();
            if (r.parent != o || r.type != GlgObject.DATA || key == null || key.startsWith("$")
                || key.matches("Point\\d+|.*Color|Visibility|IsWidget|LineWidth|FillType|ZoomToMode|InputFormat|DisableInput")) {
                continue;
            }
            Object v = r.shared().value;
            if (v instanceof Double || v instanceof String) {
                texts.add(key + ": " + v);
            }
        }
        for (Object e : o.elements) {
            if (e instanceof GlgObject && ((GlgObject) e).type == GlgObject.PLOT) {
                GlgObject plot = (GlgObject) e;
                Object last = plot.elements.isEmpty() ? null : plot.elements.get(0);
                String label = plot.GetSResource("Annotation");
                texts.add((label == null || label.isEmpty() ? plot.name : label) + ": "
                    + (last instanceof GlgDataSample ? ((GlgDataSample) last).value : "-")
                    + " (" + plot.elements.size() + " samples)");
            }
        }
        return texts;
    }

    // ------------------------------------------------------------------ input

    private void trace(java.awt.AWTEvent event) {
        GlgObject viewport = drawing;
        if (viewport == null || !ready) {
            return;
        }
        GlgTraceData data = new GlgTraceData(event, viewport);
        List<EventListener> trace = listeners(TRACE);
        trace.addAll(viewport.listeners(TRACE));
        if (trace.isEmpty()) {
            TraceCallback(viewport, data);
        }
        trace.forEach(l -> ((GlgTraceListener) l).TraceCallback(viewport, data));
    }

    private static GlgObject message(String format, String action, String origin) {
        GlgObject message = new GlgObject(GlgObject.ARRAY, 0);
        message.put("Format", GlgFile.data(GlgObject.TEXT, format));
        message.put("Action", GlgFile.data(GlgObject.TEXT, action));
        message.put("Origin", GlgFile.data(GlgObject.TEXT, origin));
        return message;
    }

    /**
     * The message goes to the input listeners of the innermost object that has any, else to this
     * component.
     */
    private void send(GlgObject from, GlgObject message) {
        GlgObject viewport = drawing;
        for (GlgObject o = from; o != null; o = o.parent) {
            List<EventListener> list = o.listeners(INPUT);
            if (!list.isEmpty() && o != viewport) {
                GlgObject target = o;
                list.forEach(l -> ((GlgInputListener) l).InputCallback(target, message));
                return;
            }
        }
        InputCallback(viewport, message);
        listeners(INPUT).forEach(l -> ((GlgInputListener) l).InputCallback(viewport, message));
        viewport.listeners(INPUT).forEach(l -> ((GlgInputListener) l).InputCallback(viewport, message));
        if (autoUpdateOnInput) {
            repaint();
        }
    }

    private void click(MouseEvent event) {
        GlgObject viewport = drawing;
        if (viewport == null || !ready) {
            return;
        }
        GlgObject selection = GlgObject.CreateSelection(event, 0, viewport, viewport);
        List<Object> hits = selection == null ? List.of() : selection.elements;
        if (SwingUtilities.isRightMouseButton(event)) {
            GlgObject message = message("ObjectSelection", "MouseClick", hits.isEmpty() ? null : ((GlgObject) hits.get(0)).name);
            message.put("ButtonIndex", GlgFile.data(GlgObject.NUMERIC, 3.0));
            GlgObject array = new GlgObject(GlgObject.LIST, 0);
            array.elements.addAll(hits);
            message.put("SelectionArray", array);
            send(viewport, message);
            Object[] names = hits.stream().map(h -> ((GlgObject) h).name).toArray();
            listeners(SELECT).forEach(l -> ((GlgSelectListener) l).SelectCallback(viewport, names, 3));
        } else if (SwingUtilities.isLeftMouseButton(event)) {
            for (Object hit : hits) {
                for (GlgObject o = (GlgObject) hit; o != null; o = o.parent) {
                    GlgObject action = o.child("Command") != null ? o : actionOf(o);
                    if (action != null) {
                        GlgObject message = message("Command", "MouseClick", o.name);
                        message.put("ButtonIndex", GlgFile.data(GlgObject.NUMERIC, 1.0));
                        message.resources.put("ActionObject", action);
                        message.resources.put("Object", o);
                        send(o, message);
                        return;
                    }
                    // An input object (e.g. a button) names its message format in "InputFormat";
                    // one with an "OnState" is a toggle.
                    String format = o.GetSResource("InputFormat");
                    Double disabled = o.GetDResource("DisableInput");
                    if (format != null && (disabled == null || disabled == 0)) {
                        Double on = o.GetDResource("OnState");
                        if (on != null) {
                            o.SetDResource("OnState", on == 0 ? 1 : 0);
                        }
                        GlgObject message = message(format, on == null ? "Activate" : "ValueChanged", o.name);
                        message.resources.put("Object", o);
                        send(o, message);
                        return;
                    }
                }
            }
        }
    }

    /** The first action of the object's "Actions" list that has a "Command". */
    private static GlgObject actionOf(GlgObject o) {
        GlgObject actions = o.resources.get("Actions");
        if (actions != null) {
            for (Object a : actions.elements) {
                if (a instanceof GlgObject && ((GlgObject) a).child("Command") != null) {
                    return (GlgObject) a;
                }
            }
        }
        return null;
    }

    private final class MouseHandler implements MouseListener, MouseMotionListener, KeyListener {
        @Override
        public void mouseClicked(MouseEvent e) {
            trace(e);
            if (SwingUtilities.isLeftMouseButton(e)) {
                click(e);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            requestFocusInWindow();
            trace(e);
            if (e.isPopupTrigger() || (e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0) {
                click(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            trace(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            trace(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            trace(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            trace(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            trace(e);
        }

        @Override
        public void keyTyped(KeyEvent e) {
            trace(e);
        }

        @Override
        public void keyPressed(KeyEvent e) {
            trace(e);
        }

        @Override
        public void keyReleased(KeyEvent e) {
            trace(e);
        }
    }
}
