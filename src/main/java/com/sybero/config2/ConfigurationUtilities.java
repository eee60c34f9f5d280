/*
 * Collects static helpers and small adapter types used by the configuration UI: hint storage and
 * locking, CORBA and logging access, registry instance bookkeeping, Swing tree searches, label
 * styling, listener management and string formatting. Registry instances live as numbered child
 * keys under a base path, and each carries an "inactive" flag and an optional "DELETED" flag; the
 * sweep, detect, activate and delete helpers all read and write those two keys. The component
 * helpers walk AWT hierarchies, either up through parents or down through children, to find,
 * reload, clear or dispose editors and views. ChangeAdapter attaches itself reflectively to
 * observable or property-change sources, and HintLock and ApplicabilityAdapter build on it to
 * react to hint changes.
 */
package com.sybero.config2;

import com.sybero.CORBA.recovery.BlockingExecutor;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.SybeRo.Credentials;
import com.sybero.config.CO;
import com.sybero.config.COEditor;
import com.sybero.config.COEditorContext;
import com.sybero.config.COProperty;
import com.sybero.config.DoubleProperty;
import com.sybero.config.EnumProperty;
import com.sybero.config.IntegerProperty;
import com.sybero.config.JCOApplet;
import com.sybero.config.JCOSupport;
import com.sybero.config.StringProperty;
import com.sybero.config.UNCProperty;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.config2.status.StatusItem;
import com.sybero.unc.NaUNC;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.ComponentUtils;
import com.sybero.util.RTIException;
import com.sybero.util.SystemEntity;
import com.sybero.util.UncUtil;
import com.sybero.util.concurrent.DaemonThreadFactory;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.ui.NotificationPanel;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import org.omg.CORBA.ORB;

public class ConfigurationUtilities
{
  /**
   * Supplies loggers; getLogger(Object...) and findLoggable look for this type when they resolve a
   * logger from an object or from an ancestor component.
   */
  public static abstract interface Loggable{
    public abstract Logger getLogger();
    public abstract Logger getLogger(String name);
  }
  /**
   * Gives access to the CORBA recovery object, the command executor and the host they serve.
   */
  public static abstract interface CORBASupport{
    public abstract CommandExecutor getExecutor();
    public abstract String getHost();
    public abstract CORBARecovery getRecovery();
    @Deprecated
    public abstract void registerStub(Object stubHolder, Stub stub);
  }
  /**
   * Adds a UNC provider and a registry on top of the CORBA access.
   */
  public static abstract interface Remotable extends CORBASupport{
    public abstract NaUNC.Provider getProvider();
    public abstract Registry getRegistry();
  }
  public static abstract interface Browsable{
    public abstract void showDocument(URL url);
    public abstract void showDocument(URL url, String target);
  }
  /**
   * Stores loose values keyed by hint names; save() uses the "hintCommandingEnabled" hint, and
   * HintLock restores locked hints through this interface.
   */
  public static abstract interface Hintable{
    public abstract void setValue(String hint, Object value);
    public abstract Object getValue(String hint);
  }
  /**
   * Tracks outstanding work per owner, so that isWorking can report whether anything is
   * registered.
   */
  public static abstract interface WorkStateHandler{
   public abstract void registerWork(Object owner, String description);
   public abstract void deregisterWork(Object owner);
   public abstract boolean isWorking();
  }
  /**
   * No-op handler: registrations are discarded, so isWorking returns false whatever has been
   * registered.
   */
  public static class VoidWorkStateHandler implements WorkStateHandler{
	public void registerWork(Object caller, String work) {
	}
	public void deregisterWork(Object caller){
	}
	public boolean isWorking(){
		return false;
	}
  }
  /**
   * Builds and owns a CORBARecovery and a BlockingExecutor for one host, and starts both at
   * construction; dispose stops them.
   */
  public static class CORBASupportAdapter implements CORBASupport, com.sybero.util.Disposable {
    private final String host;
	private final CORBARecovery recovery;
	private final BlockingExecutor executor;
	private boolean disposed = false;
	public CORBASupportAdapter(final String host, final ORB orb){
		// The default timeout handed to the BlockingExecutor is 60 * 1000 = 60000.
		this(host, orb, 60 * 1000);
	}
	public CORBASupportAdapter(final String host, final ORB orb, final int timeout){
		this.host = host;
		// The recovery is created first because the executor is built around it, and it is also
		// started before the executor.
		this.recovery = new CORBARecovery(host, orb);
		this.executor = new BlockingExecutor(recovery, timeout);
		recovery.start();
		executor.start();
	}
	/**
	 * Accepts and ignores stubs.
	 */
	@Override @Deprecated
	public void registerStub(final Object owner, final Stub stub){
	}
	@Override public CommandExecutor getExecutor(){
		return executor;
	}
	public void setCredentials(final Credentials credentials){
		recovery.setCredentials(credentials);
	}
	public Credentials getCredentials(){
		return recovery.getCredentials();
	}
	@Override public String getHost() {
		return host;
	}
	@Override public CORBARecovery getRecovery() {
		return recovery;
	}
	/**
	 * The flag makes dispose run once; a second call finds isDisposed true and leaves the stopped
	 * recovery and executor alone.
	 */
	@Override public void dispose() {
		if(!isDisposed()){
			this.disposed = true;
			recovery.stop();
			executor.stop();
		}
	}
	@Override public boolean isDisposed() {
		return disposed;
	}
  }
  /**
   * Forwards each Remotable call to the delegate, so a subclass that overrides one method changes
   * only that call.
   */
  public static class RemotableWrapper implements Remotable {
    private final Remotable delegate;
	public RemotableWrapper(final Remotable delegate){
		this.delegate = delegate;
	}
	@Override @Deprecated
	public void registerStub(final Object owner, final Stub stub) {
		delegate.registerStub(owner, stub);
	}
	@Override
	public Registry getRegistry() {
		return delegate.getRegistry();
	}
	@Override
	public CORBARecovery getRecovery() {
		return delegate.getRecovery();
	}
	@Override
	public NaUNC.Provider getProvider() {
		return delegate.getProvider();
	}
	@Override
	public String getHost() {
		return delegate.getHost();
	}
	@Override
	public CommandExecutor getExecutor() {
		return delegate.getExecutor();
	}
  }
  /**
   * Routes document requests to the wrapped AppletContext.
   */
  public static class BrowsableAdapter implements Browsable {
    private final AppletContext context;
    public BrowsableAdapter(final AppletContext context){
      this.context = context;
    }
    public AppletContext getContext(){
      return context;
    }
    @Override public void showDocument(final URL url){
      context.showDocument(url);
    }
    @Override public void showDocument(final URL url, final String target){
      context.showDocument(url, target);
    }
  }
  /**
   * Keeps locked hint values in place, restoring them whenever a registered {@link Hintable} reports a change
   */
  public static class HintLock extends ChangeAdapter {
    /**
     * Locked value per hint name; a hint that is absent here, or mapped to null, is not enforced.
     */
    private final Map<String, Object> locked = new HashMap<>();
    /**
     * Holds true for a hint while this lock is writing it, so the notification raised by its own
     * write is ignored.
     */
    private final Map<String, Boolean> working = new HashMap<>();
    /**
     * The value is stored before it is applied, so a notification raised by setValue on an already
     * registered target finds a matching value and does nothing. The target must expose
     * addObserver or addPropertyChangeListener for register to attach the lock.
     */
    public void lock(final String hint, final Object value, final Hintable target){
      locked.put(hint, value);
      target.setValue(hint, value);
      register(target);
    }
    /**
     * The lock reacts only to Observer notifications; property change events go to the empty
     * propertyChange inherited from ChangeAdapter. Any failure, including an observable that is
     * not Hintable, is swallowed and the hint is left as it is.
     */
    @Override public void update(final Observable observable, final Object argument){
      if(Property.isHintEvent(argument)){
        final String hint = argument.toString();
        final Boolean busy = working.get(hint);
        if(busy == null || !busy){//ignore the changes made by this lock
          final Object value = locked.get(hint);
          // Example: hint "hintCommandingEnabled" is locked to FALSE and something sets it to
          // TRUE; the mismatch makes the lock write FALSE back.
          if(value != null){
            try {
              final Hintable target = (Hintable)observable;
              if(!value.equals(target.getValue(hint))){
                try {
                  // With a HintableObservable target, setValue notifies observers synchronously
                  // and re-enters update for the same hint; the busy flag makes that nested call
                  // return without writing again.
                  working.put(hint, true);
                  target.setValue(hint, value);
                } finally {
                  working.remove(hint);
                }
              }
            } catch(Exception ex) { /* nop */ }
          }
        }
      }
    }
  }
  /**
   * Keeps hints in a plain map and reports each change as a PropertyChangeEvent whose property
   * name is the hint name.
   */
  public static class HintablePropertyChangeSupport extends PropertyChangeSupport implements Hintable {
    private final Map<String, Object> hints = new HashMap<>();
    public HintablePropertyChangeSupport(final Object source){
      super(source);
    }
    @Override public Object getValue(final String hint){
      return hints.get(hint);
    }
    @Override public void setValue(final String hint, final Object value){
      final Object oldValue = getValue(hint);
      hints.put(hint, value);
      // PropertyChangeSupport drops the event when the old and new values are equal and non-null,
      // so rewriting an unchanged value notifies no one.
      firePropertyChange(new PropertyChangeEvent(this, hint, oldValue, value));
    }
  }
  /**
   * Hint store whose map is created on the first write; getValue returns null for any hint until
   * then.
   */
  public static class HintableAdatper implements Hintable {
    private Map<String, Object> hints = null;
    /**
     * The lock is static, so reads and writes on every instance of this class serialize on the
     * same monitor.
     */
    private static final Object mapLock = new Object();
    @Override public Object getValue(final String hint){
      Object value;
      synchronized(mapLock){
        value = hints == null ? null : hints.get(hint);
      }
      return value;
    }
    @Override public void setValue(final String hint, final Object value){
      synchronized(mapLock){
        if(hints == null){ hints = Collections.synchronizedMap(new HashMap<>()); }
        hints.put(hint, value);
      }
    }
  }
  /**
   * Hint store that notifies its Observers with the hint name as the argument after each write.
   */
  public static class HintableObservable extends Observable implements Hintable {
    private final Map<String, Object> hints = Collections.synchronizedMap(new HashMap<>());
    @Override public Object getValue(final String hint){
      return hints.get(hint);
    }
    @Override public void setValue(final String hint, final Object value){
      hints.put(hint, value);
      // Observable.notifyObservers does nothing unless setChanged was called first; here it is
      // called on every write, so observers hear even a write of an unchanged value.
      setChanged();
      notifyObservers(hint);
    }
  }
  private ConfigurationUtilities(){}
  
  public static final String PARAMETER_HOSTNAME = "-host";
  public static final String PARAMETER_TITLE    = "-title";
  /**
   * Writes the value only when it differs from the current one and reports whether it wrote.
   * Unlike the other overloads there is no null check on the value; the current value must be
   * non-null because it is compared with equals.
   */
  public static boolean setValue(EnumProperty property, EnumProperty.EnumValue value){
    boolean result = false;

    if (property != null){
      EnumProperty.EnumValue current = property.getValue();
      if (!current.equals(value)){
        property.setValue(value);
        result = true;
      }
    }
    return result;
  }
  /**
   * Returns false without writing when the property or the value is null or the value equals the
   * current one; the current value must be non-null. The Double, String and UNC overloads below
   * follow the same rule.
   */
  public static boolean setValue(final IntegerProperty property, final Integer value)
  {
    boolean result = false;
    if (property != null){
      final Integer current = property.getValue();
      if ((value != null) && (!current.equals(value))){
        property.setValue(value.intValue());
        result = true;
      }
    }
    return result;
  }
  public static boolean setValue(final DoubleProperty property, final Double value)
  {
    boolean result = false;

    if (property != null){
      final Double current = property.getValue();
      if ((value != null) && (!current.equals(value))){
        property.setValue(value.doubleValue());
        result = true;
      }
    }
    return result;
  }
  public static boolean setValue(final StringProperty property, final String value)
  {
    boolean result = false;

    if (property != null){
      final String current = property.getValue();
      if ((value != null) && (!current.equals(value))){
        property.setValue(value);
        result = true;
      }
    }
    return result;
  }
  public static boolean setValue(final UNCProperty property, final NaUNC value){
    boolean result = false;

    if (property != null){
      final NaUNC current = property.getValue();
      if ((value != null) && (!current.equals(value))){
        property.setValue(value);
        result = true;
      }
    }
    return result;
  }
  /**
   * Prefers the model or CO name and otherwise falls back to toString, so a null object fails on
   * that call.
   */
  static String getName(Object object){
	  if(object instanceof ConfigurationModel){
		return ((ConfigurationModel)object).getName();
	  } else if(object instanceof CO){
		return ((CO)object).getName();
	  } else {
		return object.toString();
	  }
  }
  /**
   * Asks each parameter in turn for a logger and returns the first non-null one, or null when no
   * parameter yields one (including an empty argument list).
   */
  static Logger getLogger(Object... params){
	Function<Object, Logger> provider = (object) -> {
		Logger logger = null;
		if(object instanceof AbstractConfigurationModel){
			logger = ((AbstractConfigurationModel)object).getLogger();
		} else if(object instanceof AbstractConfigurationManager){
			logger = ((AbstractConfigurationManager)object).getLoggable().getLogger();
		} else if(object instanceof Loggable){
			logger = ((Loggable)object).getLogger();
		} else if(object instanceof JCOApplet){
			logger = ((JCOApplet)object).getLogger();
		} else if(object != null){
			try {
				// Any other object is asked through a public no-argument getLogger found by
				// reflection; a missing method, a failing call or a non-Logger result is swallowed
				// and counts as no logger.
				logger = (Logger)object.getClass().getMethod("getLogger").invoke(object);
			} catch(Exception ex){}
		}
		return logger;
	};
	Logger logger = null;
	int i = 0;
	while(i < params.length && logger == null){
		logger = provider.apply(params[i]);
		i += 1;
	}
	return logger;
  }
  /**
   * Managers are saved directly. A Hintable configurable whose manager reports its system state
   * has commanding switched off while it is saved in safe mode; anything else is saved directly.
   */
  public static void save(Configurable configurable, ConfigurationManager manager) throws RegistryException, RemotingException {
    if(configurable instanceof ConfigurationManager) {
      document(configurable);
      configurable.save();
    } else if( (manager instanceof SystemEntity.SystemStateProvider) &&
      (configurable instanceof Hintable))
    {//determine if the manager is in a safe mode
      SystemEntity.SystemState state = ((SystemEntity.SystemStateProvider)manager).getSystemState();
      boolean isSafeMode = state.isSafeMode();
      Logger logger = getLogger(configurable, manager);
      // The previous hint is read before anything changes so that the finally block can put it
      // back even when save throws.
      Object oldValue = ((Hintable)configurable).getValue("hintCommandingEnabled");
      try {
        if(isSafeMode) {//disable commanding while saving in safe mode
          ((Hintable)configurable).setValue("hintCommandingEnabled", Boolean.FALSE);
          if(logger != null){
            logger.log(Level.WARNING, "Saving {0} during {1}, all operations may not complete.", new Object[] { getName(configurable), state });
          }
        }
        document(configurable);
        configurable.save();
      } finally {//give the configurable back its previous hint
        // The earlier value is restored as it was, null included, and only when safe mode made
        // this method change it.
        if(isSafeMode){
          ((Hintable)configurable).setValue("hintCommandingEnabled", oldValue);
        }
      }
    } else {
      configurable.save();
    }
  }
  /**
   * Same safe-mode handling as the overload above, but the warning is returned to the caller
   * instead of logged; an empty string means no warning applied. A null provider or a non-Hintable
   * object skips the state check.
   */
  public static String save(CO object, SystemEntity.SystemStateProvider provider) throws RegistryException, RemotingException {
    String warning = "";
    if((provider != null) &&  (object instanceof Hintable)){
      SystemEntity.SystemState state = provider.getSystemState();
      boolean isSafeMode = state.isSafeMode();
      Object oldValue = object.getValue("hintCommandingEnabled");
      try {
        if(isSafeMode) {
          object.setValue("hintCommandingEnabled", Boolean.FALSE);
          warning = ("Saving " + getName(object) + " during " + state + ", all operations may not complete.");
        }
        object.save();
      } finally {
        if(isSafeMode) { object.setValue("hintCommandingEnabled", oldValue); }
      }
    } else {
      object.save();
    }
    return warning;
  }
  /**
   * Formats time of day down to milliseconds, so 2:03:07.042 PM renders as "14:03:07:042".
   */
  private static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss:SSS");
  public static String getTimestamp(){
    final Calendar calendar = Calendar.getInstance();
    final Date date = calendar.getTime();
    return DEFAULT_DATE_FORMAT.format(date);
  }
  /**
   * Finds the lowest numerically available directory, i.e. the lowest instance number below the specified path
   *  that is not occupied by a detected instance.
   * @param registry the registry to search
   * @param base the path to search
   * @return the lowest numerically available directory
   * @throws RegistryException an error occurred reading the registry
   */
  public static int getLowestNumericallyAvailableDirectory(final Registry registry, final String base) throws RegistryException {
    // Walks the ascending instance list while counting up from 0. Example: instances [0, 1, 3]
    // with 0 and 1 detected: 0 matches and is detected, so 1 is tried; 1 matches and is detected,
    // so 2 is tried; 3 does not match 2, the list runs out, and 2 is returned. An existing
    // instance that is not detected is returned as available, and an empty listing yields 0.
    int instance = 0;
    boolean found = false;
    int i = 0;
    final int[] instances = sweepInstances(registry, base, true);
    while(!found){
      if(instances.length > 0 && i < instances.length){ // path has some entries remaining
        // The index advances on every comparison, so list entries that do not match the current
        // candidate are skipped; an inactive value that cannot be parsed makes isDetected throw
        // NumberFormatException out of this method.
        if(instance == instances[i++]){//advance count
          if(!isDetected(registry, base, instance)){//we have found the next lowest available directory
            found = true;
          } else {
            instance += 1;
          }
        }
      } else {//no entries remain
       found = true;
      }
    }
    return instance;
  }
  /**
   * Returns only the instances whose inactive key reads as active, in ascending order.
   */
  public static int[] findInstances(final Registry registry, final String path) throws RegistryException {
    return sweepInstances(registry, path, false);
  }
  /**
   * Returns every numbered instance; when there are none it invents 0 to min - 1, so min = 3 gives
   * [0, 1, 2], min = 0 gives an empty array and a negative min throws NegativeArraySizeException.
   */
  public static int[] findSubInstances(final Registry registry, final String path, final int min) throws RegistryException {
    int[] result = sweepInstances(registry, path, true);
    if(result.length < 1){
      result = new int[min];
      for(int i = 0; i < min; i++) { result[i] = i; }
    }
    return result;
  }
  /**
   * Like findSubInstances, but only instances whose inactive key reads as active are counted
   * before the 0 to min - 1 fallback applies.
   */
  public static int[] findActiveSubInstances(final Registry registry, final String path, final int min) throws RegistryException {
    int[] result = sweepInstances(registry, path, false);
    if(result.length < 1){
      result = new int[min];
      for(int i = 0; i < min; i++) { result[i] = i; }
    }
    return result;
  }
  /**
   * With detected false this is the active-only sweep; with true it sweeps every numbered instance
   * and keeps those without a DELETED mark, preserving ascending order.
   */
  public static int[] findInstances(final Registry registry, final String path, final boolean detected) throws RegistryException {
    if(!detected) {
      return findInstances(registry, path);
    }//otherwise
    final int[] interim = sweepInstances(registry, path, true);
    final List<Integer> list = new ArrayList<Integer>();
    for(int i = 0; i < interim.length; i++){
      // The four-argument check decides by the DELETED key, not by the inactive value.
      if(isDetected(registry, path, interim[i], false)){
        list.add(interim[i]);
      }
    }
    final int[] result = new int[list.size()];
    for(int i = 0; i < result.length; i++){
      result[i] = list.get(i);
    }
    return result;
  }
  /**
   * An instance counts as detected when its inactive key exists, is not blank and parses to
   * REGVALUE_ACTIVE (0). A missing or blank key gives false; a non-numeric value throws
   * NumberFormatException to the caller.
   */
  public static boolean isDetected(final Registry registry, final String path, final int instance) throws RegistryException {
    final String dir = UncUtil.buildUnc(path, String.valueOf(instance), REGKEY_INACTIVE);
    boolean detected = false;
    if(registry.exists(dir)){
      final String value = registry.read(dir).trim();
      if(value.length() > 0){
        detected = Integer.parseInt(value) == REGVALUE_ACTIVE;
      }
    }
    return detected;
  }
  /**
   * The inactive key is read first, so a RegistryException from that read reaches the caller; the
   * returned answer comes from isDeleted on the instance path alone.
   */
  public static boolean isDetected(final Registry registry, final String path, final int instance, final boolean status) throws RegistryException {
    final String dir = UncUtil.cleanUnc(path + '\\' + instance + '\\' + REGKEY_INACTIVE);
    registry.read(dir).trim();
    return !isDeleted(registry, path + '\\' + instance);
  }
  /**
   * The path itself, not a child instance, is active when its inactive key parses to 0; a
   * non-numeric value reads as inactive.
   */
  public static boolean isActive(final Registry registry, final String path) throws RegistryException {
    final String dir = UncUtil.cleanUnc(path + '\\' + REGKEY_INACTIVE);
    try{
      return Integer.parseInt(registry.read(dir).trim()) == REGVALUE_ACTIVE;
    } catch(NumberFormatException ex){
      return false;
    }
  }
  /**
   * Writes "0" to mark the path active and "1" to mark it inactive, matching what isActive and
   * isDetected test for.
   */
  public static void setActive(final Registry registry, final String path, boolean value) throws RegistryException {
    final String dir = UncUtil.cleanUnc(path + '\\' + REGKEY_INACTIVE);
    if(value) {
      registry.write(dir, String.valueOf(REGVALUE_ACTIVE));
    } else {
      registry.write(dir, String.valueOf(REGVALUE_INACTIVE));
    }
  }
  /**
   * Marking creates the DELETED key with "1" if it is absent, or overwrites it; unmarking removes
   * the key.
   */
  public static void setDeleted(final Registry registry, final String path, boolean value) throws RegistryException {
    final String dir = UncUtil.cleanUnc(path + '\\' + REGKEY_DELETED);
    if(value) {
      if(registry.exists(dir)) { registry.write(dir, "1"); } else { registry.create(dir, "1"); }
    } else {
      registry.delete(dir);
    }
  }
  /**
   * Any numeric DELETED value other than 0 means deleted, and a non-numeric value also means
   * deleted; "0" reads as not deleted.
   */
  public static boolean isDeleted(final Registry registry, final String path) throws RegistryException {
    final String dir = UncUtil.cleanUnc(path + '\\' + REGKEY_DELETED);
    try {
      return Integer.parseInt(registry.read(dir).trim()) != REGVALUE_ACTIVE;
    } catch(NumberFormatException ex){
      return true;
    }
  }
  /**
   * Lists the path and keeps the entries whose name begins with a digit and parses as an integer,
   * so "3" and "12" are kept while "x1" and "2b" are dropped; with all false, only detected
   * instances are kept. The result is sorted ascending.
   */
  private static int[] sweepInstances(final Registry registry, final String path, final boolean all) throws RegistryException {
    final String[] listing = registry.list(path);
    final List<Integer> list = new LinkedList<Integer>();
    for(final String dir : listing){
      final String key = UncUtil.getDir(dir).trim();
      // Only the first character is tested here; names such as "2b" pass this test and are then
      // rejected when Integer.valueOf throws.
      if(key.length() > 0 && isNumberic(key.charAt(0))){//an instance 0-9
        try {
          Integer instance = Integer.valueOf(key); //a number
          // The NumberFormatException catch also covers isDetected, so an instance whose inactive
          // value cannot be parsed is silently left out of the sweep.
          if(all || isDetected(registry, path, instance)){//and detected
            // Insertion sort: the value goes before the first larger element, so equal values keep
            // listing order. Listing "3", "1", "2" builds [3], then [1, 3], then [1, 2, 3].
            // Setting instance to null marks it as placed so the append below is skipped.
            for(int i = 0; i < list.size(); i++){
              if(list.get(i) > instance){
                list.add(i, instance); instance = null; break;
              }
            }
            if(instance != null){ list.add(instance); }
          }
        } catch(NumberFormatException ex) { /* nop */ }
      }
    }
    final int[] result = new int[list.size()];
    for(int i = 0; i < result.length; i++){
      result[i] = list.get(i);
    }
    return result;
  }
  private static boolean isNumberic(final char character){
    return ((character >= '0') && (character <= '9'));
  }
  /**
   * Applies the same writeable flag to each property given; no arguments means no change.
   */
  public static void setWriteable(boolean writeable, COProperty... properties){
    for(COProperty property : properties){ property.setWriteable(writeable); }
  }
  /**
   * Marks each property read-only through its "hintWriteable" hint rather than through
   * setWriteable.
   */
  public static void setReadOnly(JCOSupport jcoSupport)
  {
    for (COProperty property : jcoSupport.getProperties()){
      property.setValue("hintWriteable", Boolean.valueOf(false));
    }
  }
  /**
   * The component itself is tested first. When no match is found the result is null, as it is for
   * a null component.
   */
  public static <T> T find(java.awt.Component component, java.lang.Class<? extends T> type, boolean parentEnabled)
  {
    T result = null;
    if(component != null){
      if(type.isInstance(component)){
        result = type.cast(component);
      } else if(parentEnabled){
        // Upward search: returns the nearest ancestor of the requested type.
        return find(component.getParent(), type, parentEnabled);
      } else {//descend hierarchy
        // Downward search: depth first in child order, stopping at the first match.
        if(component instanceof java.awt.Container){
          java.awt.Component[] components = ((java.awt.Container)component).getComponents();
          for(int i = 0; (i < components.length) && (result == null); i++){
            result  = find(components[i], type, parentEnabled);
          }
        }
      }
    }
    return result;
  }
  /**
   * Searches upward through the parents.
   */
  public static <T> T find(java.awt.Component component, java.lang.Class<? extends T> type){
    return find(component, type, true);
  }
  public static COEditor findCOEditor(java.awt.Component component){
    return find(component, COEditor.class);
  }
  /**
   * Fallback used by findLoggable when no ancestor component implements Loggable.
   */
  static Loggable defaultLoggable = new DefaultLoggable();
  static class DefaultLoggable implements Loggable{
    @Override public Logger getLogger() {
      // The category is not consulted; every call returns the default logging support's netdev
      // logger.
      return LoggingSupport.getDefault().netdev();
    }
    @Override public Logger getLogger(final String category){
      return getLogger();
    }
  }
  /**
   * Returns the nearest Loggable ancestor, or the component itself if it is one, otherwise the
   * default loggable.
   */
  public static Loggable findLoggable(java.awt.Component component){
    final Loggable loggable = find(component, Loggable.class);
    return loggable == null ? defaultLoggable : loggable;
  }
  public static AbstractPollingSupport.Pollable findPollable(java.awt.Component component){
    return find(component, AbstractPollingSupport.Pollable.class);
  }
  /**
   * Joins the item name with its direction in parentheses, so an item named X whose direction
   * prints as Y yields "X(Y)".
   */
  public static String getDynamicStatusId(final StatusItem item){
    return item.getName() + "(" + item.getDirection().toString() + ")" ;
  }
  /**
   * On the event dispatch thread the runnable runs at once and synchronously; from any other
   * thread it is queued and this method returns immediately.
   */
  public static void executeAsyncSwingEvent(Runnable runnable)
  {
    if(SwingUtilities.isEventDispatchThread()){
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }
  /**
   * Blocks until the runnable has run on the event dispatch thread; interruption and exceptions
   * thrown by the runnable are printed to standard error, not rethrown.
   */
  public static void executeSyncSwingEvent(Runnable runnable){
    if(SwingUtilities.isEventDispatchThread()){
      runnable.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch(InterruptedException ex){
        ex.printStackTrace(System.err);
      } catch(InvocationTargetException ex){
        ex.printStackTrace(System.err);
      }
    }
  }
  /**
   * Sets the specified model to all {@link ConfigurationView} instances located below the source component
   */
  public static void reloadViews(java.awt.Component source, ConfigurationModel model){
    // A ConfigurationView receives the model and its own children are not searched; other
    // containers are searched recursively.
    if(source instanceof ConfigurationView) { ((ConfigurationView)source).setModel(model); }
    else if(source instanceof java.awt.Container){
      for(java.awt.Component component : ((java.awt.Container)source).getComponents()){
        reloadViews(component, model);
      }
    }
  }
  /**
   * Reloads all {@link com.sybero.config2.properties.PropertyEditor}s under the hierarchy of the specified
   *  source component using the properties from the specified model
   */
  public static void reloadEditors(ConfigurationModel model, java.awt.Component source, Logger logger, boolean reloadViews){
    // The reloadViews flag only affects the top component: children are visited with false, so a
    // nested ConfigurationView and everything beneath it are skipped. A null source ends the walk.
    if((reloadViews || !(source instanceof ConfigurationView)) && source != null) {
      final String name = source.getName();
      // An editor is matched to a model property by its component name, so an unnamed editor is
      // left untouched while its children are still visited.
      if(name  != null) {
        if(source instanceof PropertyEditor){
          PropertyInfo property = model == null ? null : model.getProperty(name);
          // An editor whose name has no property in the model, or any editor when the model is
          // null, is cleared.
          if(property == null){ ((PropertyEditor)source).setProperty(null); }
          else {
            try {
              ((PropertyEditor)source).setProperty(property);
            } catch(ClassCastException exc) {
              logger.log(Level.SEVERE, "Illegal property type for editor! Property({0}, {1}), Editor({2}), Error: {3}", new Object[]{property.getDisplayName(), property.getClass(), source.getClass(), exc});
            }
          }
        }
      }
      if(source instanceof java.awt.Container){
        java.awt.Component[] components = ((java.awt.Container)source).getComponents();
        for(java.awt.Component component : components){
          reloadEditors(model, component, logger, false);
        }
      }
    }
  }
  /**
   * Clears every PropertyEditor in the tree, including editors inside ConfigurationViews.
   */
  public static void clearPropertyEditors(java.awt.Component source){
    if(source instanceof PropertyEditor) { ((PropertyEditor)source).setProperty(null); }
    if(source instanceof java.awt.Container){
      java.awt.Component[] components = ((java.awt.Container)source).getComponents();
      for(java.awt.Component component : components) { clearPropertyEditors(component); }
    }
  }
  /**
   * Children are disposed before their container; isDisposed keeps an already disposed Disposable
   * from being disposed twice.
   */
  public static void dispose(java.awt.Component source){
    if(source instanceof java.awt.Container){
      java.awt.Component[] components = ((java.awt.Container)source).getComponents();
      for(java.awt.Component component : components) { dispose(component); }
    }
    if((source instanceof com.sybero.util.Disposable) && (!((com.sybero.util.Disposable)source).isDisposed())){
      ((com.sybero.util.Disposable)source).dispose();
    }
  }
  /**
   * Keeps the label's current border colors; the border must be a CompoundBorder made of two
   * LineBorders, or a ClassCastException is thrown.
   */
  public static void configureLabel(final PropertyLabel label, final Color backgroundColor, final Color foregroundColor){
    final LineBorder border1 = (LineBorder)((CompoundBorder)label.getBorder()).getOutsideBorder();
    final LineBorder border2 = (LineBorder)((CompoundBorder)label.getBorder()).getInsideBorder();

    label.configureLabel(backgroundColor, foregroundColor, border1.getLineColor(), border2.getLineColor());
  }
  public static void configureLabel(final PropertyLabel label, final Color backgroundColor, final Color foregroundColor, Color borderPaddingColor, Color borderLinerColor){
    label.configureLabel(backgroundColor, foregroundColor, borderPaddingColor, borderLinerColor);
  }
  /**
   * Climbs from the component to its ancestors and returns the first non-null client property
   * under the key; the value must be a ButtonModel, or the cast throws ClassCastException.
   */
  public static ButtonModel findModel(java.awt.Component component, String key){
    if(component == null){ return null; }//bail
    else if(component instanceof JComponent){//search the client properties of the component
      ButtonModel result = (ButtonModel)((JComponent)component).getClientProperty(key);
      if(result != null){ return result; }
    }//else (keep searching)
    return findModel(component.getParent(), key);
  }
  /**
   * Same upward search as findModel, but returns the value uncast and stops with null at the top
   * of the hierarchy.
   */
  public static Object findClientProperty(java.awt.Component component, String key){
    Object result = null;
    if(component == null) { return null; } //bail
    else if(component instanceof JComponent){
      Object value = (((JComponent)component).getClientProperty(key));
      if(value != null){ result = value; }
    }
    if(result == null){
      java.awt.Container parent = component.getParent();
      if(parent != null) { result = findClientProperty(parent, key); }
    }
    return result;
  }
  /**
   * Line breaks are dropped: a resource holding "a", a newline and "b" returns "ab". The reader
   * uses the platform default charset, and a missing resource gives a null stream that
   * InputStreamReader rejects.
   */
  public static String readResourceFile(String path, java.lang.Class context) throws IOException
  {
    StringBuilder builder = new StringBuilder();
    InputStream is = context.getResourceAsStream(path);
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    String interim = null;
    while((interim = reader.readLine()) != null){ builder.append(interim); }
    reader.close();

    return builder.toString();
  }
  /**
   * Each bundle key customizes one property hint: keys starting with "tooltip" set hintToolTip and
   * the rest set hintDisplayName, with the bundle text as the value. Keys naming no property of
   * the model are ignored.
   */
  public static void loadCustomizations(final ConfigurationModel model, final ResourceBundle bundle){
    if(model != null && bundle != null){
      Enumeration<String> keys = bundle.getKeys();
      while(keys.hasMoreElements()){
        String key = keys.nextElement();
        String name;
        String propertyName;
        if(key.startsWith("tooltip")){
          name = "hintToolTip";
          // replaceAll takes a regular expression, so the dot matches any character;
          // "tooltip.rate" becomes "rate".
          propertyName = key.replaceAll("tooltip.", "");
        } else {//the property name is the key
          name = "hintDisplayName";
          propertyName = key;
        }
        PropertyInfo property = model.getProperty(propertyName);
        if(property != null) { property.setValue(name, bundle.getString(key)); }
        Class cls = model.getClass();
        String pkg = cls.getPackage().getName();
        // The package name is removed as a regular expression from the full class name, which
        // leaves the leading dot; a model class pkg.Model gives ".Model".
        String className = cls.getName().replaceAll(pkg, "");
        if(key.startsWith(className)){
          // For a key beginning with that class text, the property is still resolved from the full
          // key as above, but the value is read from the bundle entry named by the key with the
          // class prefix stripped.
          String suffix = key.replaceFirst(className + ".", "");
          if(key.startsWith("tooltip")){
            name = "hintToolTip";
            propertyName = key.replaceAll("tooltip.", "");
          } else {
            name = "hintDisplayName";
            propertyName = key;
          }
          property = model.getProperty(propertyName);
          if(property != null){ property.setValue(name, bundle.getString(suffix)); }
        }
      }
    }
  }
  /**
   * A null value gives false, since only TRUE itself matches.
   */
  public static boolean isTrue(EnumProperty.EnumValue enumValue){
    return EnumProperty.EnumValue.TRUE.equals(enumValue);
  }
  public static boolean isTrue(com.sybero.config2.properties.EnumProperty.EnumValue enumValue){
    return com.sybero.config2.properties.EnumProperty.EnumValue.TRUE.equals(enumValue);
  }
  public static final int POLL_RATE = 500;
  public static final int DEFAULT_GRAPH_MOMENTS = 120;
  public static final Color EDITOR_BACKGROUND = Color.lightGray;
  public static final Color NA_BACKGROUND = new Color(0xF5FAFF);
  public static final Color LABEL_FOREGROUND = Color.white;
  public static final Color LABEL_BACKGROUND = Color.blue;
  public static final int       LABEL_FONT_STYLE  = Font.PLAIN;
  public static final int       LABEL_FONT_SIZE   = 12;
  public static final String PROPERTY_STATUS_UNITS = "statusLookups";
  public static final String PROPERTY_CONFIGURATION_MODIFIED = "configurationModified";
  @Deprecated
  public static final String PROPERTY_REBOOT_REQUESTED = "rebootRequested";
  public static final String PROPERTY_RECONFIGURATION_REQUESTED = "reconfigurationRequested";
  public static final String PROPERTY_ACTION_COMMAND_SAVE = "Save";
  public static final String PROPERTY_ACTION_COMMAND_RELOAD = "Reload";
  public static final String PROPERTY_ACTION_COMMAND_DEFAULTS = "Defaults";
  public static final String PROPERTY_ACTION_COMMAND_HELP = "Help";
  public static final String PROPERTY_ACTION_COMMAND_CREATE = "New";
  public static final String PROPERTY_ACTION_COMMAND_DELETE = "Delete";
  public static final String LOGGER_GRAPHICAL = "com.sybero.netdev.optionpane.logger";
  public static final String LOGGER_STANDARD = "com.sybero.netdev.logger";
  /**
   * Client property that, when set to any non-null value, stops the Config1 styling below from
   * being applied to a component.
   */
  public static final String HINT_STATIC_LAF = "staticLAF";
  /**
   * Applies white-on-blue colors, a dark gray outer line with a two-pixel blue inner line, and
   * opacity.
   */
  public static void applyConfig1LookAndFeel(JComponent component)
  {
    if(component.getClientProperty(HINT_STATIC_LAF) == null){
      component.setForeground(LABEL_FOREGROUND);
      component.setBackground(LABEL_BACKGROUND);
      component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createLineBorder(LABEL_BACKGROUND, 2)));
      component.setOpaque(true);
    }
  }
  public static JLabel createLabel(){
    return createLabel("");
  }
  public static JLabel createLabel(String text){
    // Creates a left-aligned NALabel styled the same way, so it also receives the fixed label font
    // once it is added to a displayed hierarchy.
    return configureConfig1LAF(new NALabel(text));
  }
  /**
   * Same styling as applyConfig1LookAndFeel plus left alignment, and returns the label so calls
   * can be chained.
   */
  public static JLabel configureConfig1LAF(JLabel label) {
    if(label.getClientProperty(HINT_STATIC_LAF) == null){
      label.setForeground(LABEL_FOREGROUND);
      label.setBackground(LABEL_BACKGROUND);
      label.setHorizontalAlignment(JLabel.LEFT);
      label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createLineBorder(LABEL_BACKGROUND, 2)));
      label.setOpaque(true);
    }
    return label;
  }
  /**
   * Uses blue for both the background and the padding border and dark gray for the liner border,
   * as in the Config1 label border.
   */
  public static PropertyLabel configureLabel(PropertyLabel label) {
    label.configureLabel(LABEL_BACKGROUND, LABEL_FOREGROUND, LABEL_BACKGROUND, Color.darkGray);
    return label;
  }
  public static JLabel configureLabel(JLabel label){
    return configureConfig1LAF(label);
  }
  /**
   * Label that takes the fixed label font size and style when it joins a displayable hierarchy.
   */
  static class NALabel extends JLabel {
    private static final long serialVersionUID = 1L;
    public NALabel(String text){
      super(text, JLabel.LEFT);
    }
    public NALabel(){
      setHorizontalAlignment(JLabel.LEFT);
    }
    @Override public void addNotify(){
      super.addNotify();
      // The font family of the current font is kept but its style and size are replaced each time
      // the label is added, so a font set earlier is overridden.
      setFont(new Font(getFont().getName(), LABEL_FONT_STYLE, LABEL_FONT_SIZE));
    }
  }
  /**
   * Both bridge overloads pass straight through to ComponentUtils.
   */
  public static void bridge(COEditorContext context, javax.swing.AbstractButton button) { ComponentUtils.bridge(context, button); }
  public static void bridge(COEditorContext context, javax.swing.text.JTextComponent component) { ComponentUtils.bridge(context, component); }
  
  /**
   * Child key names under an instance path; the inactive key holds REGVALUE_ACTIVE or
   * REGVALUE_INACTIVE.
   */
  public static final String REGKEY_INACTIVE = "inactive";
  public static final String REGKEY_DELETED = "DELETED";
  /**
   * Inverted sense: the inactive key holds 0 when the instance is active and 1 when it is
   * inactive.
   */
  public static final int REGVALUE_INACTIVE = 1;
  public static final int REGVALUE_ACTIVE = 0;
  public static final String REGKEY_COMMAND = "command";
  /**
   * Toggles the visibility of the editors and labels bound to a property whenever the applicability of the property changes.
   */
  public static final class ApplicabilityAdapter extends ChangeAdapter {
    /**
     * Top of the component tree searched for editors bound to a property.
     */
    private final java.awt.Component root;
    private ConfigurationModel current = null;
    public ApplicabilityAdapter(final java.awt.Component root){
      this.root = root;
    }
    /**
     * Registers each property of the model; a null model is ignored.
     */
    public void register(ConfigurationModel model){
      if(model != null){
        for(PropertyInfo info : model.getProperties()){ register(info); }
      }
    }
    public void unregister(ConfigurationModel model){
      if(model != null){
        for(PropertyInfo info : model.getProperties()){ unregister(info); }
      }
    }
    /**
     * Visibility is synchronized before the listener is attached, so editors match the current
     * applicability at once; anything other than a PropertyInfo is refused and false is returned.
     */
    @Override public boolean register(Object target){
      if(target instanceof PropertyInfo){//update the associated editors before registering
        update((Observable)target, "hintApplicable");
        return super.register(target);
      }
      return false;
    }
    /**
     * Reacts only to the "hintApplicable" notification and shows or hides each bound editor
     * component and its label; components whose visibility already matches are not touched.
     */
    @Override public void update(final Observable observable, final Object object){
      if("hintApplicable".equals(object)){
        final PropertyInfo property = (PropertyInfo)observable;
        Set<java.awt.Component> found = new HashSet<java.awt.Component>();
        find(property, root, found);
        for(java.awt.Component component : found){
          boolean applicable = property.isApplicable();
          if(component.isVisible() != applicable){
            component.setVisible(applicable);
          }
        }
      }
    }
    /**
     * Collects the editor component and label of each PropertyEditor in the tree whose property
     * equals the given one; the set keeps shared components from being handled twice.
     */
    private void find(PropertyInfo property, java.awt.Component source, Set<java.awt.Component> found){
      if((source instanceof PropertyEditor) && property.equals(((PropertyEditor)source).getProperty())){
        PropertyEditor editor = (PropertyEditor)source;
        found.add(editor.getPropertyEditor());
        found.add(editor.getPropertyLabel());
      }
      if(source instanceof java.awt.Container){
        for(java.awt.Component component : ((java.awt.Container)source).getComponents()){
          find(property, component, found);
        }
      }
    }
  }
  /**
   * Reflectively registers itself as an {@link Observer} and/or {@link PropertyChangeListener} of its sources and
   *  keeps track of them so they can be unregistered on {@link #clear()}.
   */
  public static class ChangeAdapter implements PropertyChangeListener, Observer, Closeable {
    /**
     * Sources to which at least one listener attachment succeeded; clear detaches and empties
     * them.
     */
    private final Set<Object> sources = new HashSet<Object>();
    private Logger logger = null;
    public ChangeAdapter(){ }
    public void register(final Object... array){ for(Object object : array){ register(object); } }
    /**
     * Registers this listener with the specified target
     */
    public boolean register(final Object target){
      boolean result = false;
      if(target != null){
        Class type = target.getClass();
        try { //add as observer
          // getMethod throws NoSuchMethodException rather than returning null, so a target without
          // addObserver lands in the catch and is logged when a logger is set.
          Method method = type.getMethod("addObserver", Observer.class);
          if(method != null){
            method.invoke(target, this);
            sources.add(target); result = true;
          }
        } catch(Exception ex) { log(ex); } //not observable
        // Both attachments are tried independently, so a target that is both observable and
        // property-changeable gets this adapter attached twice and register returns true if either
        // succeeded.
        try { //add as property change listener
          Method method = type.getMethod("addPropertyChangeListener", PropertyChangeListener.class);
          if(method != null){
            method.invoke(target, this);
            sources.add(target); result = true;
          }
        } catch(Exception ex) { log(ex); } //not property changeable
      }
      return result;
    }
    public void unregister(final Object... array){ for(Object object : array){ unregister(object); } }
    /**
     * Detaches both kinds of listener but leaves the target in the tracked set; only clear removes
     * tracked sources, so isRegistered stays true after unregister.
     */
    public boolean unregister(final Object target){
      boolean result = false;
      if(target != null){
        Class type = target.getClass();
        try {
          // A target without deleteObserver is passed over silently, whereas a missing
          // removePropertyChangeListener is logged.
          Method method = type.getMethod("deleteObserver", Observer.class);
          if(method != null){
            method.invoke(target, this); result = true;
          }
        } catch(Exception ex) { /*not observer*/ }
        try {
          Method method = type.getMethod("removePropertyChangeListener", PropertyChangeListener.class);
          if(method != null){
            method.invoke(target, this); result = true;
          }
        } catch(Exception ex) { log(ex); }
      }
      return result;
    }
    public void close(){ clear(); }
    /**
     * Detaches from each tracked source and then forgets all of them; close does the same, so the
     * adapter can be used in try-with-resources.
     */
    public void clear(){
      for(Object source : sources) { unregister(source); }
      sources.clear();
    }
    public boolean isRegistered(Object source) { return sources.contains(source); }
    /**
     * Both callbacks do nothing here; subclasses such as HintLock and ApplicabilityAdapter
     * override the one they need.
     */
    public void propertyChange(final PropertyChangeEvent event){}
    public void update(final Observable source, final Object argument){}
    public Logger getLogger(){ return this.logger; }
    public void setLogger(final Logger logger) { this.logger = logger; }
    private void log(final Exception exception) {
      final Logger logger = getLogger();
      if(logger != null){ logger.log(Level.SEVERE, exception.getLocalizedMessage(), exception); }
    }
  }
  public static interface PropertyValidationErrorBuilder {
    public abstract String build(PropertyInfo info, Object value, Exception exception);
  }
  /**
   * Records whether any observed object reported a value change between its creation and close.
   */
  public static class ValueChangeTracker implements Observer, ComponentUtils.VoidClose {
    private final List<Observable> tracked;
    private boolean mutated = false;
    private Consumer<Boolean> onClose = (result) -> { /* nop */ };
    /**
     * The constructors only record the objects for close to detach from; the caller must add this
     * tracker as an Observer itself.
     */
    public ValueChangeTracker(Observable... objects) { tracked = new ArrayList<Observable>(Arrays.asList(objects)); }
    public ValueChangeTracker(Consumer<Boolean> onClose, Observable... objects) { this(objects); this.onClose = onClose; }
    @Override public void update(Observable observable, Object argument){
      // Once a value notification arrives the flag stays true; other notification arguments are
      // ignored.
      if("propertyValue".equals(argument) || COProperty.VALUE.equals(argument)){
        mutated = true;
      }
    }
    /**
     * Detaches from every tracked object, empties the list and passes the mutation flag to
     * onClose; a second close calls onClose again with the same flag.
     */
    public void close(){ tracked.forEach((target) -> { target.deleteObserver(this); }); tracked.clear(); onClose.accept(isMutated()); }
    public boolean isMutated() { return mutated; }
  }
  /**
   * Replaces the container's contents with an error title in the center and a console hint at the
   * bottom; the work is queued with invokeLater even when called on the event dispatch thread.
   */
  public static void injectErrorUI(final java.awt.Container container, final String title) {
    SwingUtilities.invokeLater(() -> {
      container.setBackground(new java.awt.Color(225,225,225));
      // Existing children are removed before the layout is switched to BorderLayout, so only the
      // two labels remain.
      container.removeAll();
      javax.swing.JLabel label = new javax.swing.JLabel(title);
      label.setForeground(new java.awt.Color(8525602));
      label.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
      label.setHorizontalAlignment(JLabel.CENTER);
      label.setIcon(NotificationPanel.ERROR_ICON);
      container.setLayout(new java.awt.BorderLayout());
      container.add(label);
      label = new javax.swing.JLabel("See Java console for more details");
      label.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 16));
      label.setHorizontalAlignment(JLabel.CENTER);
      container.add(label, java.awt.BorderLayout.SOUTH);
    });
  }
  /**
   * Does nothing.
   */
  @Deprecated
  public static void document(Object object){
  }
  /**
   * Runs the task and discards any RuntimeException; Errors and checked exceptions thrown sneakily
   * are not caught.
   */
  public static void safely(Runnable runnable) {
	try { runnable.run(); } catch (RuntimeException ex) { /* nop */ }
  }
  /**
   * Divisor for each rate unit, mapped to its suffix.
   */
  private static final Map<Double, String> BPS;
  private static final DecimalFormat Default = new DecimalFormat("###,##0.0");
  static {
    // LinkedHashMap keeps insertion order, so the formatter tries the units from smallest to
    // largest.
    Map<Double, String> map = new LinkedHashMap<>();
    map.put(   1D, "bps" );
    map.put(1000D, "Kbps");
    map.put(1000D * 1000D, "Mbps");
    map.put(1000D * 1000D * 1000D, "Gbps");
    map.put(1000D * 1000D * 1000D * 1000D, "Tbps");
    BPS = Collections.unmodifiableMap(map);
  }
  /**
   * Formats with the caller's NumberFormat; the single-argument overload uses the "###,##0.0"
   * pattern.
   */
  public static String toBitsPerSecond(double bps, NumberFormat formatter){
    return formatBitsPerSecond(bps, formatter);
  }
  public static String toBitsPerSecond(double bps){
  	return formatBitsPerSecond(bps, Default);
  }
  /**
   * Picks the first unit at which the scaled value falls below 1000. Example: 1,500,000 gives
   * 1500000 for bps and 1500 for Kbps, then 1.5 for Mbps, so the result is "1.5Mbps" with the
   * default pattern; negative values stop at bps, so -5 gives "-5.0bps".
   */
  protected static String formatBitsPerSecond(double value, NumberFormat formatter) {
  	String result = "?";
  	boolean done = false;
  	int index = 0;
  	Double[] units =  BPS.keySet().toArray(new Double[BPS.size()]);
    while(!done && index < units.length){
      double divisor  = units[index++];
      double current = value / divisor;
      if(current < 1000)	{
      	result = formatter.format(current) + BPS.get(divisor);
        done = true;
      }
    }
  	// Values of 1000 Tbps or more stay in Tbps: 2e15 gives "2,000.0Tbps" with the default pattern.
  	if(!done){
  	  double divisor  = units[units.length - 1];
  	  double current = value / divisor;
  	  result = formatter.format(current) + BPS.get(divisor);
  	}
  	return String.valueOf(result);
  }
  /**
   * The config2 registry is used when given. Otherwise the SybeRo registry is read, and its
   * IOException becomes a RuntimeException.
   */
  public static String read(com.sybero.SybeRo.Registry registry, com.sybero.config2.Registry configRegistry, JCOSupport support, String field) throws JCOSupport.RegistryReadException, RuntimeException {
	 // Both registries are read at the same full entry path that the JCOSupport builds for the
	 // field.
	 String path =  support.getFullRegEntry(field);
	 if(configRegistry == null) {
	   try {
         return registry.read(path);
	   } catch(RTIException ex) {
		  throw new JCOSupport.RegistryReadException(support, path, ex);
	   } catch(IOException ex) {
		  throw new RuntimeException("Network communication error (the SybeRo may be down).", ex);
	   }
	 } else {
	   try {
         return configRegistry.read(path);
	   } catch(RegistryException ex){
		  throw new JCOSupport.RegistryReadException(support, path, ex);
	   }
	 }
  }
  /**
   * Remembers loggers and handlers so clear can detach each handler from each logger; add only
   * records them and does not attach anything.
   */
  public static class LogHandlerHelper {
    private final List<Logger> loggers = new LinkedList<Logger>();
	private final List<Handler> handlers = new LinkedList<Handler>();
	public LogHandlerHelper(){ }
	public <T extends Logger> T add(T logger){
      loggers.add(logger);
	  return logger;
	}
	public <T extends Handler> T add(T handler) {
	  handlers.add(handler);
	  return handler;
	}
	public void clear(){
	  // Every recorded handler is removed from every recorded logger, but both lists are kept, so
	  // later clears repeat the removal.
	  handlers.forEach((handler) -> { loggers.forEach((logger) -> { logger.removeHandler(handler); }); });
	}
  }
  /**
   * Each constructor sets the executor to drop delayed and periodic tasks on shutdown and to
   * remove cancelled tasks from the queue at once; the first constructor also uses a
   * DaemonThreadFactory.
   */
  public static class ScheduledThreadPoolExecutorEx extends ScheduledThreadPoolExecutor {
    public ScheduledThreadPoolExecutorEx(int corePoolSize) { super(corePoolSize, new DaemonThreadFactory()); setExecuteExistingDelayedTasksAfterShutdownPolicy(false); setContinueExistingPeriodicTasksAfterShutdownPolicy(false); this.setRemoveOnCancelPolicy(true); }
    public ScheduledThreadPoolExecutorEx(int corePoolSize, java.util.concurrent.ThreadFactory threadFactory) { super(corePoolSize, threadFactory); setExecuteExistingDelayedTasksAfterShutdownPolicy(false); setContinueExistingPeriodicTasksAfterShutdownPolicy(false); this.setRemoveOnCancelPolicy(true); }
    public ScheduledThreadPoolExecutorEx(int corePoolSize, java.util.concurrent.RejectedExecutionHandler handler) { super(corePoolSize, handler); setExecuteExistingDelayedTasksAfterShutdownPolicy(false); setContinueExistingPeriodicTasksAfterShutdownPolicy(false); this.setRemoveOnCancelPolicy(true); }
    public ScheduledThreadPoolExecutorEx(int corePoolSize, java.util.concurrent.ThreadFactory threadFactory, java.util.concurrent.RejectedExecutionHandler handler) { super(corePoolSize, threadFactory, handler); setExecuteExistingDelayedTasksAfterShutdownPolicy(false); setContinueExistingPeriodicTasksAfterShutdownPolicy(false); this.setRemoveOnCancelPolicy(true); }
    /**
     * Shuts the executor down when it is finalized by the garbage collector.
     */
    @Override protected void finalize(){ super.shutdown(); }
  }
  /**
   * Only the first constructor supplies a DaemonThreadFactory; the others pass their arguments to
   * ThreadPoolExecutor unchanged.
   */
  public static class ThreadPoolExecutorEx extends java.util.concurrent.ThreadPoolExecutor {
    public ThreadPoolExecutorEx(int corePoolSize, int maximumPoolSize, long keepAliveTime, java.util.concurrent.TimeUnit unit, java.util.concurrent.BlockingQueue<Runnable> workQueue) { super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new DaemonThreadFactory()); }
    public ThreadPoolExecutorEx(int corePoolSize, int maximumPoolSize, long keepAliveTime, java.util.concurrent.TimeUnit unit, java.util.concurrent.BlockingQueue<Runnable> workQueue, java.util.concurrent.ThreadFactory threadFactory) { super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory); }
    public ThreadPoolExecutorEx(int corePoolSize, int maximumPoolSize, long keepAliveTime, java.util.concurrent.TimeUnit unit, java.util.concurrent.BlockingQueue<Runnable> workQueue, java.util.concurrent.RejectedExecutionHandler handler) { super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler); }
    public ThreadPoolExecutorEx(int corePoolSize, int maximumPoolSize, long keepAliveTime, java.util.concurrent.TimeUnit unit, java.util.concurrent.BlockingQueue<Runnable> workQueue, java.util.concurrent.ThreadFactory threadFactory, java.util.concurrent.RejectedExecutionHandler handler) { super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler); }
    @Override protected void finalize(){ super.shutdown(); }
  }
  /**
   * This class implements the {@link PropertyValidator} to evaluate absolute paths on disks. A path is valid when it
   * matches the regular expression supplied during construction (such as /sybero/disk<n>/data/<filename/path>) and
   * its disk number is accepted by the supplied {@link PropertyValidator.IntegerValidator}. Only the form of the path is
   * checked. {@link #suffix(String)} returns the path without the SybeRo directory layout and disk.
   */
  public static class FilePathValidator implements PropertyValidator<String> {
    /**
     * Default form text for error messages, paired with the default pattern that suffix uses; the
     * pattern's single group captures everything after the data segment.
     */
    public static final String SYBERO_DISKN_DATA_FORM = "/sybero/disk<n>/data/<filename/path>";
    public static final String SYBERO_DISKN_DATA_REGEX = "/netacquire/disk\\d++/data/(.*)";
    private final String regex;
    private final String form;
    /**
     * Judges the disk number parsed from a matching path.
     */
    private final IntegerValidator numberValidator;
    public FilePathValidator(String regex, String form, IntegerValidator numberValidator){
      this.regex = regex;
      this.form = form;
      this.numberValidator = numberValidator;
    }
    /**
     * A path must be non-empty after trimming and cleaning, and must match the constructor's regex
     * as a whole before its disk segment is checked.
     */
    @Override public ValidationResult validate(String input) throws Property.PropertyIOException {
      ValidationResult result = ValidationResult.Success;

      // A null input becomes the empty string and so fails with the form message.
      final String filePath = input == null ? "" : UncUtil.cleanUnc(input.trim());
      if(!filePath.isEmpty() && filePath.matches(regex)){
        String[] list = UncUtil.split(filePath);
        try {
          // When the split yields an empty first element, the disk segment is the third element,
          // otherwise the second. For example, "", "sybero", "disk3" gives disk 3.
          int disk = Integer.parseInt( list[list[0].isEmpty() ? 2 : 1].replace("disk", ""));
          // The disk segment has "disk" removed and is parsed, so "disk07" gives 7; the number
          // validator's verdict becomes the result.
          ValidationResult interim = numberValidator.validate(disk);
          if(!interim.Valid){
            // A rejection is wrapped with an "Invalid disk number:" prefix, while an acceptance is
            // returned as it came.
            result = new ValidationResult(interim, "Invalid disk number:");
          } else {
            result = interim;
          }
        } catch(RuntimeException ex){
          // A segment that does not parse, or a split too short to hold the disk segment, throws a
          // RuntimeException that is reported as an invalid disk number.
          result = new ValidationResult("Invalid disk number", ex);
        }
      } else {
        // Paths that are empty or do not match the regex are reported with the configured form
        // text.
        result = new ValidationResult("Absolute path must take the form of " + form);
      }
      return result;
    }
    /**
     * Always uses the default pattern, not the one given to the constructor;
     * "/sybero/disk2/data/a/b.dat" returns "a/b.dat". Input is not trimmed or cleaned first.
     */
    public String suffix(String filePath) throws IllegalArgumentException {
      // The message for a non-matching path uses the form given to the constructor.
      Matcher matcher = Pattern.compile(SYBERO_DISKN_DATA_REGEX).matcher(filePath);
      if(matcher.matches()) { return matcher.group(1); }
      else { throw new IllegalArgumentException("Absolute path must take the form of " + form); }
    }
  }
  /**
   * This class is an adapter for the {@link FilePathValidator}
   */
  public static class FilePathValidatorAdapter implements StringProperty.Validator {
    /**
     * Adapts the validator to the StringProperty contract, which reports a valid input as null and
     * a rejection as its message text.
     */
    private final FilePathValidator fileValidator;
    public FilePathValidatorAdapter(FilePathValidator delegate){ fileValidator = delegate; }
    /**
     * A PropertyIOException from the validator is turned into a result and returned as its
     * message, so it does not reach the caller as an exception.
     */
    @Override public String validate(final String input){
      try {
        PropertyValidator.ValidationResult result = fileValidator.validate(input);
        return result.Valid ? null : result.toString();
      } catch(Property.PropertyIOException exc){
        return new PropertyValidator.ValidationResult(exc).toString();
      }
    }
  }
}
