/*
 * Loads a log4j2 XML configuration into one DOM Document, wraps its Properties, Loggers, Appenders
 * and Disabled sections in small model objects, lets callers edit them, and writes the same
 * Document back with save. The getters and setters of LoggerModel, RollingFileModel and
 * SysLogModel read and write attribute nodes that live inside that Document, so an edit is in the
 * saved XML with no separate copy step. Syslog endpoints are switched on by adding an AppenderRef
 * to the endpoint logger, and parked by moving their element under the Disabled section. Static
 * helpers also adjust a running log4j context, fill the default template, prepare the SSL keystore
 * file and find application log files. parse and save each report a JSON outcome record to a
 * caller-supplied callback.
 */
package com.sybero.desktop.logging.ui;

import com.sybero.config2.Registry.KeyValue;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.security.DesktopTrustStoreInfo;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.JsonUtils.SafeJsonObjectBuilder;
import com.sybero.util.ComponentUtils;
import com.sybero.util.LoggingUtilities;

import jakarta.json.JsonValue;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import static com.sybero.desktop.glg.widgets.AbstractWidgetComponent.deCamel;
import static com.sybero.desktop.util.DesktopUtils.getSystemProperty;
import static com.sybero.desktop.util.DesktopUtils.isDebug;
import static com.sybero.desktop.util.DesktopUtils.isMac;
import static com.sybero.desktop.util.DesktopUtils.isWindows;
import static com.sybero.desktop.util.DesktopUtils.readResource;
import static com.sybero.desktop.util.JsonUtils.createObjectBuilder;

public class Log4jConfiguration
{

  /**
   * Substituted into the default template and written into the "config.version" property by
   * upgrade; upgrade only proceeds when that property does not already hold this version's full
   * version string.
   */
  public static final ServerVersion VERSION = ServerVersion.of(1, 0, 3);

  /**
   * Logger names whose NamedModel is marked invisible and appender refs whose AppenderRefModel is
   * hidden.
   */
  private static final Set<String> excludes;
  /**
   * Refs to these appenders are hidden; "Console" is added only when not in debug mode, and the
   * check runs once, when the class loads.
   */
  private static final Set<String> appenderExcludes;
  /**
   * Display-name overrides looked up by model name before the de-camelled fallback is used.
   */
  private static final Map<String, String> names;

  static {
    Set<String> s = new HashSet<>();
    s.add("com.sybero.desktop.DebugApplicationLogger");
    s.add("com.sybero.desktop.AlarmFileLogger");
    excludes = Collections.unmodifiableSet(s);

    s = new HashSet<String>();
    s.add("AlarmLog");
    if ( !isDebug() ) {
      s.add("Console");
    }
    appenderExcludes = Collections.unmodifiableSet(s);

    Map<String, String> map = new HashMap<>();
    map.put("Root", "Root Logger");

    names = Collections.unmodifiableMap(map);
  }

  /**
   * For each listed prefix, sets up a java.util.logging logger "<prefix>.Logger" whose level comes
   * from the "<prefix>.Level" setting (WARNING when none can be derived), then gives the log4j
   * config "<prefix>.Logger" the appenders of the DebugApplicationLogger config. In debug mode
   * those configs get the matching log4j level; otherwise they are set to OFF.
   */
  public static void reconfigure(LoggerContext ctx)
  {

    List<String> loggers = Arrays.asList(
            "com.sybero.jct",
            "com.sybero.corba",
            "com.sybero.net",
            "com.sybero.url",
            "com.sybero.net.ssl",
            "com.sybero.jsa",
            "com.sybero.corba",
            "com.sybero.recovery");

    Map<String, Level> levels = new HashMap<>();
    // Records the log4j counterpart of each JUL level; Level.toLevel falls back to WARN for names
    // log4j does not define, so "INFO" maps to INFO but "WARNING" or "SEVERE" maps to WARN.
    Function<String, Logger> configure = s -> {
      String s1 = s + ".Logger";
      String s2 = s + ".Level";
      Logger logger = Logger.getLogger(s1);
      java.util.logging.Level level = LoggingUtilities.deriveLevel(s2).orElseGet(() -> java.util.logging.Level.WARNING);
      levels.put(s, Level.toLevel(level.getName(), Level.WARN));
      logger.setFilter(LoggingManager.OffFilter);
      logger.setLevel(level);
      // Records stop at this logger instead of also going to the handlers of its JUL ancestors.
      logger.setUseParentHandlers(false);
      return logger;
    };
    loggers.forEach(name -> configure.apply(name));

    final Configuration log4j = ctx.getConfiguration();
    // The appenders of this config are the set attached to every listed logger below and, in debug
    // mode, to the root logger.
    final LoggerConfig dal = log4j.getLoggerConfig("com.sybero.desktop.DebugApplicationLogger");
    final Map<String, Appender> appenders = dal.getAppenders();

    final boolean debug = isDebug();

    // In debug mode the debug logger is opened to ALL, and if the system property log4j.root.Level
    // is set, the root logger takes that level (DEBUG when the value is not a known level) and
    // receives the same appenders. A RuntimeException there is swallowed, so the rest of the
    // method still runs.
    if ( debug ) {
      dal.setLevel(Level.ALL);
      String level = System.getProperty("log4j.root.Level");
      if ( level != null ) {
        try {
          Level l = Level.toLevel(level, Level.DEBUG);
          LoggerConfig root = log4j.getRootLogger();
          root.setLevel(l);
          appenders.forEach((sk, sv) -> addAppender(root, sv, Filter.Result.ACCEPT));
        }
        catch ( RuntimeException x ) {
          // suppress me
        }
      }
    }

    Filter.Result result = debug ? Filter.Result.ACCEPT : Filter.Result.DENY;
    loggers.forEach(name -> {
      // getLoggerConfig returns the closest ancestor config when none has exactly this name, so
      // the level and appenders then land on that ancestor, possibly the root.
      LoggerConfig logger = log4j.getLoggerConfig(name + ".Logger");
      logger.setLevel(debug ? levels.getOrDefault(name, Level.WARN) : Level.OFF);
      appenders.forEach((k, v) -> addAppender(logger, v, result));
    });

    // Pushes the changed LoggerConfig state to the live loggers; without it the changes above have
    // no effect on logging.
    ctx.updateLoggers();
  } // public static void reconfigure(LoggerContext ctx)

  /**
   * Attaches the appender at the logger config's current level, behind a filter whose match and
   * mismatch results are both ACCEPT, so the level is what gates events.
   */
  static void addAppender(LoggerConfig logger, Appender v, Filter.Result r)
  {
    logger.addAppender(v, logger.getLevel(), new AbstractFilter(Filter.Result.ACCEPT, Filter.Result.ACCEPT)
    {
    });
  }

  /**
   * Fills the bundled template: #{config.version} gets VERSION, #{app.log.dir} the "logs" folder
   * and #{alarms.log.dir} the absolute "alarms" folder under the user data path. Backslashes
   * become forward slashes before substitution, since replaceAll treats a backslash in the
   * replacement text as an escape.
   */
  public static String getDefaultLoggerConfiguration()
          throws IOException
  {

    String template = readResource("/com/sybero/desktop/logging/logger.xml");

    String xml = template.replaceAll(macro("config.version"), VERSION.toString());

    Path path = FileManager.getDefault().getUserDataPath().resolve("logs");
    String logdir = path.toString().replace("\\", "/");

    xml = xml.replaceAll(macro("app.log.dir"), logdir);

    path = FileManager.getDefault().getUserDataPath().resolve("alarms").toAbsolutePath();
    String almdir = path.toString().replace("\\", "/");

    xml = xml.replaceAll(macro("alarms.log.dir"), almdir);

    return xml;
  }

  /**
   * Builds a regex for the literal text "#{name}"; the braces are escaped because "{" is a
   * quantifier in regex syntax. The name is inserted as is, so a "." in it matches any character.
   */
  static String macro(String name)
  {
    return "#\\{" + name + "\\}";
  }

  /**
   * Reads the file, reports the read outcome to op, strips a leading byte order mark, parses with
   * secure processing and no external DTD or schema access, then turns each top-level section into
   * models and builds the configuration from them.
   */
  public static Log4jConfiguration parse(Path path, Consumer<JsonValue> op)
          throws ParserConfigurationException, SAXException, IOException
  {

    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
    dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

    SafeJsonObjectBuilder builder = createObjectBuilder().add("operation", "read").add("path", path);
    byte[] data = null;
    try {
      data = Files.readAllBytes(path);
      builder.add("result", "success");
    }
    catch ( IOException x ) {
      builder.add("result", "fail")
              .add("error", x.getLocalizedMessage());
      // The failure record still reaches op through the finally block before this exception leaves
      // the method.
      throw x;
    }
    finally {
      op.accept(builder.build());
    }

    String xml = new String(data, StandardCharsets.UTF_8);
    // save writes a byte order mark, so it is removed here and the text re-encoded before parsing.
    final String BOM = "\uFEFF";
    if ( xml.startsWith(BOM) ) {
      xml = xml.substring(1);
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));

    DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
    Document doc = documentBuilder.parse(bais);
    doc.setXmlStandalone(true);

    Element root = doc.getDocumentElement();
    // Iterate through the top-level sections
    List<LoggerModel> logmodels = new LinkedList<>();
    List<AppenderModel> appdmodels = new LinkedList<>();
    List<KeyValue> keyvals = new LinkedList<>();
    loggers_appenders:
    {
      Element loggers = null;
      Element appenders = null;
      Element properties = null;
      Element disabled = null;
      // Only element children of the root are visited, and unknown section names are ignored. If a
      // section appears twice, models from both are collected but the later element is the one
      // kept for later edits.
      for ( Element elem : getElements(root) ) {
        switch ( elem.getNodeName() ) {
          case "Properties":
            properties = elem;
            for ( Element pelem : getElements(elem) ) {
              try {
                switch ( pelem.getNodeName() ) {
                  case "Property":
                    // DOM getAttribute returns an empty string, not null, for a missing attribute,
                    // so a Property without a name is still collected, keyed by the empty string.
                    Optional.ofNullable(pelem.getAttribute("name")).ifPresent(s -> keyvals.add(new KeyValue(s, pelem)));
                }
              }
              catch ( IllegalArgumentException x ) {
                // suppress anything that doesn't fit the rules?
              }
            }
            break;
          case "Loggers":
            loggers = elem;
            for ( Element logger : getElements(elem) ) {
              try {
                switch ( logger.getNodeName() ) {
                  case "Logger":
                  case "Root":
                    logmodels.add(new LoggerModel(logger));
                    break;
                }
              }
              catch ( IllegalArgumentException x ) {
                // suppress anything that doesn't fit the rules?
              }
            }
            break;
          case "Appenders":
            appenders = elem;
            for ( Element appender : getElements(elem) ) {
              try {
                // Appender kinds other than RollingFile and Syslog are left in the DOM but get no
                // model.
                switch ( appender.getNodeName() ) {
                  case "RollingFile":
                    appdmodels.add(new RollingFileModel(appender));
                    break;
                  case "Syslog":
                    appdmodels.add(new SysLogModel(appender, doc));
                    break;
                }
              }
              catch ( IllegalArgumentException x ) {
                // suppress anything that doesn't fit the rules?
              }
            }
            break;
          case "Disabled":
            disabled = elem;
            // Each child of Disabled is treated as a syslog appender whatever its tag, and its
            // IllegalArgumentException is not caught here, so an entry missing host, protocol,
            // port or facility makes parse throw.
            for ( Element endpoint : getElements(elem) ) {
              appdmodels.add(new SysLogModel(endpoint, doc));
            }

        } // switch
      } // for ( Element elem : getElements(root) )

      // When no Disabled section was found, the constructor appends an empty one to the root;
      // properties are registered only after construction.
      Log4jConfiguration c = new Log4jConfiguration(loggers, logmodels, appenders, appdmodels, properties, doc, disabled);
      for ( KeyValue kv : keyvals ) {
        c.addProperty(kv.getPath(), (Element)kv.getValue());
      }

      return c;
    } // loggers, appenders

  } // public static Log4jConfiguration parse(Path)

  /**
   * Name-keyed indexes rebuilt by remap from the two lists; when two models share a name, the
   * later one wins.
   */
  private final Map<String, AppenderModel> appenderMap = new HashMap<>();
  private final Map<String, LoggerModel> loggerMap = new HashMap<>();
  /**
   * Property name mapped to its Property element; the element's text content is the value.
   */
  private final Map<String, Element> properties = new HashMap<>();
  private final Element loggerElem;
  private final Element appenderElem;
  private final Element propertiesElement;
  private final Element disabledElem;
  /**
   * The single Document that every model's nodes belong to and that save serializes.
   */
  private final Document document;

  /**
   * Appends a new empty Disabled element at the end of the root element and returns it; the
   * constructor uses it when the file has no Disabled section.
   */
  public Element addDisabledElement()
  {
    Element elem = document.createElement("Disabled");
    document.getDocumentElement().appendChild(elem);
    return elem;
  }

  private final List<LoggerModel> loggers;
  private final List<AppenderModel> appenders;

  public static final String APPLICATION_LOG = "ApplicationLog";

  /**
   * The two lists are stored as given and are the same lists that getLoggers and getAppenders
   * return and that addSyslog and remove change.
   */
  Log4jConfiguration(Element loggers, List<LoggerModel> l, Element appenders, List<AppenderModel> a, Element properties, Document doc,
                     Element disabled)
  {

    this.loggers = l;
    this.appenders = a;
    this.document = doc;
    this.loggerElem = loggers;
    this.appenderElem = appenders;
    this.propertiesElement = properties;
    this.disabledElem = (disabled == null) ? this.addDisabledElement() : disabled;

    remap();
  }

  public String getProperty(String key)
  {
    Element elem = properties.get(key);
    return (elem == null) ? null : elem.getTextContent();
  }

  /**
   * Returns true only when the DOM changed: a missing key gets a new Property element under
   * Properties, and an existing one has its text replaced when it differs. With no Properties
   * section, or an equal value, nothing changes and false is returned; setting "1.0.3" over
   * "1.0.2" returns true, and the same call again returns false.
   */
  public boolean setProperty(String key, String value)
  {
    Element elem = properties.get(key);
    if ( elem == null ) {
      if ( propertiesElement != null ) {
        elem = getDocument().createElement("Property");
        elem.setAttribute("name", key);
        elem.setTextContent(value);
        propertiesElement.appendChild(elem);
        properties.put(key, elem);
        return true;
      }
    }
    else {
      if (!Objects.equals(value, elem.getTextContent())) {
        elem.setTextContent(value);
        return true;
      }
    }
    return false;
  }

  private void addProperty(String key, Element elem)
  {
    this.properties.put(key, elem);
  }

  public ServerVersion getVersion()
  {
    String version = getProperty("config.version");
    // A configuration with no config.version property is treated as version 0.9.0.
    return version == null ? ServerVersion.of(0, 9, 0) : ServerVersion.of(version);
  }

  public List<LoggerModel> getLoggers()
  {
    return this.loggers;
  }

  public List<AppenderModel> getAppenders()
  {
    return this.appenders;
  }

  /**
   * Matches the element name, such as "Syslog" or "RollingFile"; appenders parked under Disabled
   * are in the same list and are counted too.
   */
  public int getAppenderCount(String type)
  {
    int result = 0;
    for ( AppenderModel appender : this.getAppenders() ) {
      if ( appender.getType().equals(type) ) {
        result++;
      }
    }
    return result;
  }

  /**
   * Tries "SyslogEndpoint 1", "SyslogEndpoint 2" and so on, returning the first that no appender
   * uses; with 1 and 2 taken it returns "SyslogEndpoint 3", and with only 2 taken it returns
   * "SyslogEndpoint 1".
   */
  private String computeSuggestedName()
  {
    final Set<String> names = new HashSet<>();
    this.getAppenders().forEach(appender -> names.add(appender.getName()));

    String prefix = "SyslogEndpoint ";
    int count = 1;
    String name = prefix + count;
    boolean conflict = true;
    while ( conflict ) {
      conflict = names.contains(name);
      if ( conflict ) {
        name = prefix + (++count);
      }
    }

    return name;
  }

  /**
   * The new Syslog element gets its default attributes from the SysLogModel constructor and is
   * placed under Disabled; no AppenderRef is created, so it stays disabled until setEnabled adds
   * one.
   */
  public SysLogModel addSyslog()
  {
    String name = computeSuggestedName();
    final Document doc = this.getDocument();
    Element appender = doc.createElement("Syslog");
    appender.setAttribute("name", name);
    SysLogModel model = new SysLogModel(name, appender, doc);
    disabledElem.appendChild(model.getRoot());
    this.appenders.add(model);
    remap();
    return model;
  }

  /**
   * For an appender, every logger's reference to it is removed first, then its element is detached
   * from whichever section holds it, Disabled or Appenders, and the model is dropped from the
   * list; other node kinds are ignored.
   */
  public void remove(NodeModel node)
  {
    if ( node instanceof AppenderModel ) {
      AppenderModel appender = (AppenderModel)node;
      for ( LoggerModel l : getLoggers() ) {
        l.remove(appender);
      }
      Element parent = (Element)appender.getRoot().getParentNode();
      if ( parent.getNodeName() == "Disabled" ) {
        this.disabledElem.removeChild(appender.getRoot());
      }
      else {
        this.appenderElem.removeChild(appender.getRoot());
      }
      this.appenders.remove(appender);
    }
  }

  public Document getDocument()
  {
    return this.document;
  }

  /**
   * An appender named "AlarmLog" in any letter case belongs to the alarm file logger, and every
   * other name to the endpoint logger; enabled means that logger holds an AppenderRef to it.
   */
  private LoggerModel getLoggerModel(String name)
  {
    return loggerMap.get(name.equalsIgnoreCase("AlarmLog") ? "com.sybero.desktop.AlarmFileLogger"
                                                           : "com.sybero.desktop.EndpointLogger");
  }

  public boolean isEnabled(AppenderModel model)
  {
    LoggerModel logger = getLoggerModel(model.getName());
    return ((logger != null) && logger.contains(model));
  }

  /**
   * Does nothing when the target logger is absent. Only the AppenderRef is added or removed;
   * moving the appender element between Disabled and Appenders is done by wrapDisabled and
   * unwrapDisabled.
   */
  public void setEnabled(AppenderModel model, boolean enabled)
  {
    Optional.ofNullable(getLoggerModel(model.getName())).ifPresent(logger -> {
      if ( enabled ) {
        logger.add(model, this.getDocument());
      }
      else {
        logger.remove(model);
      }
    });
  }

  /**
   * Runs only when setProperty changes config.version, so a file already at this version, or one
   * with no Properties section, is left alone. Every logger and appender is then given its upgrade
   * step, and the result is true if any step reported a change.
   */
  public boolean upgrade()
  {
    boolean result = false;
    if ( this.setProperty("config.version", VERSION.getFullVersion()) ) {

      LoggerModel endpointLogger = null;
      // This loop must finish before the appender loop, because that loop needs the endpoint
      // logger it finds.
      for ( Map.Entry<String, LoggerModel> me : loggerMap.entrySet() ) {
        LoggerModel m = me.getValue();
        if ( m.getName().equals("com.sybero.desktop.EndpointLogger") ) {
          endpointLogger = m;
        }
        result |= m.upgrade();
      }

      for ( Map.Entry<String, AppenderModel> me : appenderMap.entrySet() ) {
        AppenderModel a = me.getValue();
        // A Syslog-typed appender that the endpoint logger does not reference is moved under
        // Disabled; appendChild takes the node out of its current parent.
        if ( (a.getType() == "Syslog") && ((endpointLogger != null) && !endpointLogger.contains(a)) ) {
          SysLogModel lm = (SysLogModel)a;
          lm.wrapDisabled(this);
          result |= true;
        }
        result |= a.upgrade();
      }
    }

    return result;
  }

  /**
   * Serializes the Document with indentation, prepends a byte order mark, collapses pairs of line
   * breaks, writes the text as UTF-8 and reports the outcome to op, whether the write succeeds or
   * fails.
   */
  public void save(Path path, Consumer<JsonValue> op)
          throws TransformerConfigurationException, TransformerException, IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    TransformerFactory factory = TransformerFactory.newInstance();
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");

    Transformer t = factory.newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    final Document document = this.getDocument();
    t.transform(new DOMSource(document), new StreamResult(baos));

    // prepend a byte order mark
    String s = "\uFEFF" + new String(baos.toByteArray());
    // ensure that there are no multiple empty lines between root elements
    final String lrexp = "\\R{2,}?";
    // \R matches \r\n as one break, and the reluctant {2,}? consumes two breaks per match, so each
    // pair of breaks becomes one platform line separator; for example "a\n\nb" becomes "a" +
    // separator + "b".
    s = s.replaceAll(lrexp, System.lineSeparator());

    SafeJsonObjectBuilder builder = createObjectBuilder().add("operation", "write").add("path", path);
    try {
      // FileOutputStream creates or truncates the file; the writer is closed before success is
      // recorded, so an error while flushing on close is reported as a failure.
      try ( BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path.toFile()),
                                                                           StandardCharsets.UTF_8)) ) {
        writer.write(s);
      }
      builder.add("result", "success");
    }
    catch ( IOException x ) {
      builder.add("result", "fail")
              .add("error", x.getLocalizedMessage());
      throw x;
    }
    finally {
      op.accept(builder.build());
    }
  }

  /**
   * Called by the constructor and by addSyslog so that loggerMap and appenderMap reflect the
   * current lists.
   */
  private void remap()
  {
    this.loggerMap.clear();
    for ( LoggerModel m : this.loggers ) {
      this.loggerMap.put(m.getName(), m);
    }

    this.appenderMap.clear();
    for ( AppenderModel m : this.appenders ) {
      this.appenderMap.put(m.getName(), m);
    }
  }

  /**
   * Base wrapper around one DOM node: its type is the node name and the visible flag tells callers
   * whether to show it.
   */
  public static abstract class NodeModel
  {

    private final Node root;
    private boolean visible = true;

    NodeModel(Node root)
    {
      this.root = root;
    }

    public Node getRoot()
    {
      return this.root;
    }

    public String getType()
    {
      return getRoot().getNodeName();
    }

    public boolean isVisible()
    {
      return visible;
    }

    protected void setVisible(boolean v)
    {
      this.visible = v;
    }

    public boolean upgrade()
    {
      return false;
    }

    /**
     * Writes String.valueOf(value) when the attribute is absent or blank, so false is stored as
     * "false".
     */
    protected boolean addAttributeIfMissing(String name, Object value)
    {
      Element elem = (Element)getRoot();
      String s = elem.getAttribute(name);
      if ( ComponentUtils.isBlank(s) ) {
        elem.setAttribute(name, String.valueOf(value));
      }
      return s == null;
    }
  }

  /**
   * The name comes from the "name" attribute, or the element name when there is none, so a Root
   * element is named "Root" and shown as "Root Logger". Other display names drop the
   * "com.sybero.desktop." prefix and go through deCamel.
   */
  public static class NamedModel
          extends NodeModel
  {

    private final String name;
    private final String displayName;

    NamedModel(Node root)
    {
      super(root);

      Node node = root.getAttributes().getNamedItem("name");
      if ( node == null ) {
        this.name = getRoot().getNodeName();
      }
      else {
        this.name = node.getNodeValue();
      }
      this.displayName = names.getOrDefault(getName(), deCamel(this.name.replace("com.sybero.desktop.", "")));
      this.setVisible(!excludes.contains(getName()));
    }

    public String getName()
    {
      return name;
    }

    @Override
    public String toString()
    {
      return displayName;
    }
  }

  public static class AppenderModel
          extends NamedModel
  {

    AppenderModel(Element elem)
    {
      super(elem);
    }

    /**
     * Creates an AppenderRef pointing at this appender; the element is not yet attached anywhere,
     * and the caller places it.
     */
    AppenderRefModel create(Document doc)
    {
      Element elem = doc.createElement("AppenderRef");
      return new AppenderRefModel(elem, this);
    }
  }

  /**
   * Wraps an AppenderRef element; getRef reads the live "ref" attribute node, so later edits to
   * that attribute show up.
   */
  public static class AppenderRefModel
          extends NodeModel
  {

    private final Node ref;

    /**
     * Sets "ref" to the appender name before keeping the attribute node.
     */
    AppenderRefModel(Element elem, AppenderModel appender)
    {
      super(elem);
      elem.setAttribute("ref", appender.getName());
      this.ref = elem.getAttributeNode("ref");
      String nodeValue = this.getRef();
      this.setVisible(!excludes.contains(nodeValue) && !appenderExcludes.contains(nodeValue));
    }

    AppenderRefModel(Node root)
            throws IllegalArgumentException
    {
      super(root);

      this.ref = root.getAttributes().getNamedItem("ref");
      if ( this.ref == null ) {
        throw new IllegalArgumentException("No ref tag");
      }
      String nodeValue = this.getRef();
      this.setVisible(!excludes.contains(nodeValue) && !appenderExcludes.contains(nodeValue));
    }

    public String getRef()
    {
      return this.ref.getNodeValue();
    }

    @Override
    public String toString()
    {
      return deCamel(getRef());
    }

    /**
     * Detaches the element from its parent when it has one; the owning LoggerModel's list is not
     * updated here.
     */
    public void remove()
    {
      Node root = this.getRoot();
      Optional.ofNullable(root.getParentNode()).ifPresent(p -> p.removeChild(root));
    }
  }

  /**
   * Requires a fileName attribute; filePattern is optional.
   */
  public static class RollingFileModel
          extends AppenderModel
  {

    private final Node filePattern;
    private final Node fileName;

    RollingFileModel(Element root)
            throws IllegalArgumentException
    {
      super(root);

      NamedNodeMap attrs = root.getAttributes();
      this.fileName = attrs.getNamedItem("fileName");
      this.filePattern = attrs.getNamedItem("filePattern");
      if ( this.fileName == null ) {
        throw new IllegalArgumentException("No fileName tag");
      }
    }

    public Path getDirectory()
    {
      // Parent directory of fileName; null when the value has no directory part, such as
      // "app.log".
      return Paths.get(this.fileName.getNodeValue()).getParent();
    }

    /**
     * Keeps the file names and swaps their directory; with fileName "logs/app.log" and filePattern
     * "logs/app-%i.log", a new directory "/tmp/x" gives "/tmp/x/app.log" and "/tmp/x/app-%i.log".
     */
    public void setDirectory(Path path)
    {
      String fileName = this.fileName.getNodeValue();
      fileName = path.resolve(Paths.get(fileName).getFileName()).toString();
      this.fileName.setNodeValue(fileName);

      if ( this.filePattern != null ) {
        String filePattern = this.filePattern.getNodeValue();
        filePattern = path.resolve(Paths.get(filePattern).getFileName()).toString();
        this.filePattern.setNodeValue(filePattern);
      }
    }

    @Override
    public boolean upgrade()
    {
      Element elem = (Element)getRoot();
      String name = elem.getAttribute("name");

      // Only the ApplicationLog appender gets ignoreExceptions=false added; other rolling files
      // are left unchanged.
      if ( APPLICATION_LOG.equals(name) ) {
        return this.addAttributeIfMissing("ignoreExceptions", false);
      }

      return false;
    }
  }

  public static class SysLogModel
          extends AppenderModel
  {

    public enum Facility
    {
      KERN,
      USER,
      MAIL,
      DAEMON,
      AUTH,
      SYSLOG,
      LPR,
      NEWS,
      UUCP,
      CRON,
      AUTHPRIV,
      FTP,
      NTP,
      AUDIT,
      ALERT,
      CLOCK,
      LOCAL0,
      LOCAL1,
      LOCAL2,
      LOCAL3,
      LOCAL4,
      LOCAL5,
      LOCAL6,
      LOCAL7
    }

    public enum Protocol
    {
      TCP, UDP
    }

    /**
     * Used to create the SSL child elements; host, protocol, port and facility hold live attribute
     * nodes of the root element.
     */
    private final Document document;
    private final Node host;
    private final Node protocol;
    private final Node port;
    private final Node facility;
    private boolean secure;

    /**
     * Creates a new endpoint: every default attribute is written before the attribute nodes are
     * looked up, because those lookups need the attributes to exist.
     */
    SysLogModel(String name, Element root, Document doc)
    {
      super(root);
      this.document = doc;

      Element elem = (Element)this.getRoot();
      elem.setAttribute("host", "");
      elem.setAttribute("protocol", Protocol.UDP.toString());
      elem.setAttribute("port", String.valueOf(514));
      elem.setAttribute("facility", Facility.LOCAL0.toString());
      elem.setAttribute("enterpriseNumber", String.valueOf(10278));
      elem.setAttribute("appName", "MissionView");
      elem.setAttribute("format", "RFC5424");
      elem.setAttribute("ignoreExceptions", "false");
      elem.setAttribute("connectTimeoutMillis", String.valueOf(60000));
      elem.setAttribute("reconnectionDelayMillis", String.valueOf(30000));
      elem.setAttribute("newLine", "true");

      NamedNodeMap attrs = ((Element)getRoot()).getAttributes();
      this.host = attrs.getNamedItem("host");
      this.protocol = attrs.getNamedItem("protocol");
      this.port = attrs.getNamedItem("port");
      this.facility = attrs.getNamedItem("facility");
      this.secure = false;
    }

    /**
     * Wraps an existing element; throws IllegalArgumentException when host, protocol, port or
     * facility is missing, and treats the endpoint as secure when an SSL element is among its
     * direct children.
     */
    SysLogModel(Element root, Document doc)
            throws IllegalArgumentException
    {
      super(root);
      this.document = doc;

      NamedNodeMap attrs = root.getAttributes();
      this.host = attrs.getNamedItem("host");
      this.protocol = attrs.getNamedItem("protocol");
      this.port = attrs.getNamedItem("port");
      this.facility = attrs.getNamedItem("facility");
      if ( (this.host == null) || (this.protocol == null) || (this.port == null) || (this.facility == null) ) {
        throw new IllegalArgumentException("Missing one of the tags: host, protocol, facility, port");
      }
      this.secure = false;

      // the appender is secure when it has an SSL child element
      NodeList nl = getRoot().getChildNodes();
      int max = nl.getLength();
      for ( int i = 0; (i < max) && !this.secure; i++ ) {
        Node child = nl.item(i);
        if ( child.getNodeType() == Node.ELEMENT_NODE ) {
          if ( child.getNodeName().equals("SSL") ) {
            this.secure = true;
          }
        }
      }
    }

    /**
     * appendChild moves the element from its current section into Disabled; logger references are
     * not touched.
     */
    public void wrapDisabled(Log4jConfiguration config)
    {
      config.disabledElem.appendChild(getRoot());
    }

    /**
     * Moves the element back under the Appenders section.
     */
    public void unwrapDisabled(Log4jConfiguration config)
    {
      config.appenderElem.appendChild(getRoot());
    }

    /**
     * Accepts 1 to 65535; any other value throws and leaves the attribute unchanged.
     */
    public void setPort(int newPort)
    {
      if ( (newPort > 0) && (newPort <= 65535) ) {
        this.port.setNodeValue(Integer.toString(newPort));
      }
      else {
        throw new IllegalArgumentException("Port value out of range");
      }
    }

    /**
     * Falls back to 514 when parseInteger throws NumberFormatException for the stored text.
     */
    public int getPort()
    {
      try {
        return ComponentUtils.NumberUtils.parseInteger(this.port.getNodeValue());
      }
      catch ( NumberFormatException x ) {
        // default port returned
      }
      return 514;
    }

    public void setFacility(Facility newFacility)
    {
      this.facility.setNodeValue(newFacility.toString());
    }

    /**
     * Matching ignores case, so "local3" gives LOCAL3; an unknown name gives LOCAL0.
     */
    public Facility getFacility()
    {
      String facility = this.facility.getNodeValue().toUpperCase();
      try {
        return Facility.valueOf(facility);
      }
      catch ( RuntimeException x ) {
        // suppress me and return default value
      }
      return Facility.LOCAL0;
    }

    public String getHost()
    {
      return this.host.getNodeValue();
    }

    public void setHost(String newHost)
    {
      this.host.setNodeValue(newHost);
    }

    /**
     * Matching ignores case; an unknown value gives UDP.
     */
    public Protocol getProtocol()
    {
      String protocol = this.protocol.getNodeValue().toUpperCase();
      try {
        return Protocol.valueOf(protocol);
      }
      catch ( RuntimeException x ) {
        // suppress me and return default value
      }
      return SysLogModel.Protocol.UDP;
    }

    public void setProtocol(Protocol newProtocol)
    {
      this.protocol.setNodeValue(newProtocol.toString());
    }

    public boolean isSecure()
    {
      return secure;
    }

    /**
     * Acts only when the requested state differs from the current one. Enabling appends an SSL
     * element with Keystore and TrustStore entries at the same location, typed by platform;
     * disabling removes the first SSL child element found.
     */
    public void setSecure(boolean SSL)
    {
      if ( SSL ^ (this.secure) ) {
        this.secure = SSL;
        if ( this.secure ) {
          Element root = document.createElement("SSL");
          Element ks = document.createElement("Keystore");
          Element ts = document.createElement("TrustStore");

          ks.setAttribute("location", "${sys:user.home}/.missionview/.l4jks");
          ts.setAttribute("location", "${sys:user.home}/.missionview/.l4jks");

          if ( isWindows() ) {
            ks.setAttribute("type", "Windows-My");
            ts.setAttribute("type", "Windows-Root");
          }
          else if ( isMac() ) {
            ks.setAttribute("type", "KeychainStore");
            ts.setAttribute("type", "KeychainStore");
          }
          else {
            ks.setAttribute("type", "PKCS11");
            ts.setAttribute("type", "PKCS11");
          }
          root.appendChild(ks);
          root.appendChild(ts);
          getRoot().appendChild(root);
        }
        else {
          Node appender = getRoot();

          boolean found = false;
          int i = 0;
          NodeList nl = getRoot().getChildNodes();
          int max = nl.getLength();
          while ( (i < max) && !found ) {
            Node child = nl.item(i++);
            if ( child.getNodeType() == Node.ELEMENT_NODE ) {
              if ( child.getNodeName().equals("SSL") ) {
                appender.removeChild(child);
                found = true;
              }
            }
          }
        }

      }
    }

    /**
     * Each check adds its attribute only when the attribute is blank.
     */
    @Override
    public boolean upgrade()
    {
      return this.addAttributeIfMissing("ignoreExceptions", false)
              || this.addAttributeIfMissing("connectTimeoutMillis", 60000)
              || this.addAttributeIfMissing("reconnectionDelayMillis", 30000)
              || this.addAttributeIfMissing("newLine", true);
    }
  }

  /**
   * Creates or truncates ".l4jks" in the given directory to an empty file; on platforms other than
   * Mac and Windows it also calls getTrustStore on the default DesktopTrustStoreInfo and discards
   * the result.
   */
  public static void configureLog4jSSL(Path dir)
          throws IOException, GeneralSecurityException
  {

    Path passwd = dir.resolve(".l4jks");
    Files.write(passwd, "".getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    if ( !isMac() && !isWindows() ) {
      DesktopTrustStoreInfo.getDefault().getTrustStore();
    }
  }

  /**
   * Collects every AppenderRef below the logger element; getElementsByTagName searches all
   * descendants, not only direct children.
   */
  public static class LoggerModel
          extends NamedModel
  {

    private final List<AppenderRefModel> appenders = new LinkedList<>();

    LoggerModel(Element root)
            throws IllegalArgumentException
    {
      super(root);
      Element roots = (Element)getRoot();
      NodeList nl = roots.getElementsByTagName("AppenderRef");
      for ( int i = 0; i < nl.getLength(); i++ ) {
        Element appender = (Element)nl.item(i);
        this.appenders.add(new AppenderRefModel(appender));
      }
    }

    public List<AppenderRefModel> getAppenders()
    {
      return Collections.<AppenderRefModel>unmodifiableList(this.appenders);
    }

    public boolean contains(AppenderRefModel model)
    {
      return contains(model.getRef());
    }

    public boolean contains(AppenderModel model)
    {
      return contains(model.getName());
    }

    /**
     * Searches the DOM rather than the cached list, stopping at the first AppenderRef whose ref
     * equals the given name.
     */
    protected boolean contains(String nodeValue)
    {
      boolean result = false;
      Element roots = (Element)getRoot();
      NodeList nl = roots.getElementsByTagName("AppenderRef");
      for ( int i = 0; i < nl.getLength() && !result; i++ ) {
        Element appender = (Element)nl.item(i);
        String ref = appender.getAttribute("ref");
        if ( ref != null ) {
          result = ref.equals(nodeValue);
        }
      }
      return result;
    }

    public boolean remove(AppenderRefModel model)
    {
      return remove(model.getRef());
    }

    /**
     * Removes the first matching AppenderRef from the DOM and drops any cached model wrapping that
     * same node; returns whether one was found.
     */
    public boolean remove(String nodeValue)
    {
      Node found = null;
      Element roots = (Element)getRoot();
      NodeList nl = roots.getElementsByTagName("AppenderRef");
      for ( int i = 0; i < nl.getLength() && found == null; i++ ) {
        Element appender = (Element)nl.item(i);
        String ref = appender.getAttribute("ref");
        if ( ref != null ) {
          if ( ref.equals(nodeValue) ) {
            found = getRoot().removeChild(appender);
            for ( Iterator<AppenderRefModel> it = this.appenders.iterator(); it.hasNext(); ) {
              AppenderRefModel model = it.next();
              if ( model.getRoot() == found ) {
                it.remove();
              }
            }
          }
        }
      }
      return found != null;
    }

    public boolean remove(AppenderModel model)
    {
      return remove(model.getName());
    }

    /**
     * Returns null and changes nothing when a reference with the same ref already exists.
     */
    public AppenderRefModel add(AppenderRefModel model)
    {
      if ( !contains(model) ) {
        Element elem = (Element)getRoot();
        elem.appendChild(model.getRoot());
        this.appenders.add(model);
        return model;
      }
      return null;
    }

    /**
     * Builds a fresh AppenderRef for the appender and attaches it, or returns null when the logger
     * already references it.
     */
    public AppenderRefModel add(AppenderModel model, Document doc)
    {
      if ( !contains(model) ) {
        AppenderRefModel ref = model.create(doc);
        Element elem = (Element)getRoot();
        elem.appendChild(ref.getRoot());
        this.appenders.add(ref);
        return ref;
      }
      return null;
    }
  }

  /**
   * Visits only element children, in document order.
   */
  static void iterate(Node parent, Consumer<Element> op)
  {
    NodeList nl = parent.getChildNodes();
    iterate(nl, op);
  }

  static void iterate(NodeList nl, Consumer<Element> op)
  {
    for ( int i = 0; i < nl.getLength(); i++ ) {
      Node n = nl.item(i);
      if ( n.getNodeType() == Node.ELEMENT_NODE ) {
        op.accept((Element)n);
      }
    }
  }

  /**
   * Copies the element children into a list, so the caller gets a snapshot rather than the live
   * NodeList and can change the DOM while looping.
   */
  static Collection<Element> getElements(Node parent)
  {
    List<Element> result = new LinkedList<>();
    NodeList nl = parent.getChildNodes();
    for ( int i = 0; i < nl.getLength(); i++ ) {
      Node n = nl.item(i);
      if ( n.getNodeType() == Node.ELEMENT_NODE ) {
        result.add((Element)n);
      }
    }
    return result;
  }

  /**
   * Runs only when the system property "mv.log4j2.configurationFilePresent" is false or unset and
   * the file named by "log4j2.configurationFile" exists. It then looks for the visible RollingFile
   * appender named ApplicationLog and returns the regular ".log" files directly in its directory;
   * otherwise it returns an empty Optional.
   */
  public static Optional<List<Path>> findApplicationLogFiles()
          throws SAXException, ParserConfigurationException, IOException
  {
    Optional<List<Path>> result = Optional.empty();

    boolean valid = !getSystemProperty("mv.log4j2.configurationFilePresent", false, Boolean::parseBoolean);
    if ( valid ) {
      String pathValue = System.getProperty("log4j2.configurationFile", "");
      Path path = Paths.get(pathValue);
      if ( Files.exists(path, LinkOption.NOFOLLOW_LINKS) ) {
        LogMessageBuilder logger = LogMessageBuilder.create(LevelInfo.FILE);
        Log4jConfiguration config = null;
        try {
          // The callback ignores the JSON record and adds one fixed entry; the finally block logs
          // that entry even when parse throws.
          config = Log4jConfiguration.parse(path, (op) -> logger.add("loggingConfiguration", "parse"));
        }
        finally {
          logger.log();
        }
        for ( AppenderModel a : config.getAppenders() ) {
          if ( a.isVisible() ) {
            if ( a instanceof RollingFileModel ) {
              RollingFileModel rfm = (RollingFileModel)a;
              // When several appenders match, the file list from the last one is returned.
              if ( "ApplicationLog".equals(rfm.getName()) ) {
                path = rfm.getDirectory();
                List<Path> files = new LinkedList<>();
                Files.list(path).
                        forEach(p -> {
                          File file = p.toFile();
                          if ( file.isFile() && file.getName().endsWith(".log") ) {
                            files.add(p);
                          }
                        });

                result = Optional.of(files);
              }
            }
          }
        }
      }
    }

    return result;
  }

}
