/*
 * Holds static reflection helpers: type-ancestry tests by regex or by class, field and method
 * lookup that forces accessibility, and field reads. Lookups and reads go through safely(), so any
 * exception comes back as an empty Optional rather than propagating. It also gathers the
 * SwingSerialExecutor objects reachable from an applet via a Collector and reports, for each one,
 * whether it is running with a command or recovery in progress.
 */
package com.sybero.desktop.util.reflect;

import com.sybero.CORBA.recovery.SwingSerialExecutor;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 *  Collection of artifact discovery helper methods.
 */
public class Discovery {

  /**
   * A regex-escaped dot, so names joined with it match a literal '.' when passed to
   * String.matches.
   */
  public static final String DOT = "\\.";
  public static final String ANY = ".*";

  private Discovery() {}

  /**
   * Joins the parts with the escaped dot, so pkg("a", "b") returns the regex a\.b; no parts gives
   * "".
   */
  public static String pkg(String... list) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < list.length; i++) {
      sb.append(list[i]);
      if (i + 1 < list.length) {
        sb.append(DOT);
      }
    }
    return sb.toString();
  }

  public static boolean isParent(String parent, Object in) {
    boolean success = false;
    if (in != null) {
      success = isParent(parent, in.getClass());
    }
    return success;
  }

  /**
   * Matches the whole class name against the regex, then each interface recursively, then the
   * superclass, stopping at the first match; a null class gives false.
   */
  public static boolean isParent(String parent, Class<?> clazz) {
    boolean success = false;
    if (clazz != null) {
      success = clazz.getName().matches(parent);
      if (!success) {
        Class<?>[] interfaces = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length && !success; i++) {
          success = isParent(parent, interfaces[i]);
        }
        if (!success) {
          success = isParent(parent, clazz.getSuperclass());
        }
      }
    }
    return success;
  }

  /**
   * Walks the class chain, matching on a case-insensitive name or on assignability at each step;
   * unlike the String overload, a null input throws.
   */
  public static boolean isParent(Class<?> parent, Object in) {
    boolean success = false;
    Class<?> clazz = in.getClass();
    while (!success && clazz != null) {
      success = find(parent, clazz) || find(parent, clazz.getInterfaces());
      clazz = clazz.getSuperclass();
    }
    return success;
  }

  /**
   * Tests the field's declared type, not the runtime type of the value it holds.
   */
  public static boolean isType(Field f, Class<?> clazz) {
    return clazz.isAssignableFrom(f.getType());
  }

  public static boolean isType(Field f, Class<?>... clazz) {
    boolean success = false;
    for (int i = 0; i < clazz.length && !success; i++) {
      success = isType(f, clazz[i]);
    }
    return success;
  }

  private static boolean find(Class<?> clazz, Class<?>... within) {
    boolean success = false;
    for (int i = 0; i < within.length && !success; i++) {
      Class<?> next = within[i];
      success = clazz.getName().equalsIgnoreCase(next.getName()) || clazz.isAssignableFrom(next);
    }
    return success;
  }

  //
  //  Public field first, then declared field
  //
  public static Optional<Field> getField(String name, Class<?> within) {
    return safely(() -> {
      try {
        return access(within.getField(name));
      } catch (NoSuchFieldException nsfe) {
        //  fall through to the declared field
      }
      return access(within.getDeclaredField(name));
    });
  }

  //
  //  Declared fields of the object's class and all its superclasses
  //
  public static Collection<Field> getFields(Object parent) {
    // Insertion order puts the object's own class fields before those of its superclasses; a null
    // object gives an empty collection.
    Set<Field> all = new LinkedHashSet<>();
    Class<?> type = (parent == null) ? null : parent.getClass();
    while (type != null) {
      //
      //  Classes whose field types cannot be loaded are skipped
      //
      try {
        all.addAll(Arrays.asList(type.getDeclaredFields()));
      } catch (NoClassDefFoundError error) {
        //  ignored
      }
      type = type.getSuperclass();
    }
    return all;
  }

  //
  //  Public method first, then declared method
  //
  public static Optional<Method> getMethod(String name, Class<?> within) {
    return safely(() -> {
      try {
        return access(within.getMethod(name));
      } catch (NoSuchMethodException nsme) {
        //  fall through to the declared method
      }
      return access(within.getDeclaredMethod(name));
    });
  }

  /**
   * Empty both when the read fails and when the field holds null.
   */
  public static Optional<Object> getValue(Object object, Field field) {
    return safely(() -> access(field).get(object));

  }

  //
  //  Reports the running state of a Swing Serial Executor.
  //
  public static class SwingSerialExecutorState {

    public final boolean Running;
    public final Object OwningUI;

    private SwingSerialExecutorState(boolean running, Object owningUI) {
      Running = running;
      OwningUI = owningUI;
    }
  }

  /**
   * Keeps only objects descended from SwingSerialExecutor, and each state records the passed-in
   * applet as its owner.
   */
  public static List<SwingSerialExecutorState> getSwingSerialExecutorStates(Object applet) {
    List<SwingSerialExecutorState> list = new LinkedList<>();
    if (applet != null) {
      Collector collector = new Collector(applet);
      collector.filter(o -> isParent(SwingSerialExecutor.class, o));
      collector.collect();
      collector.collection(s -> s.typeOf(SwingSerialExecutor.class)).forEach(s -> {
        boolean running = isExecutorRunning(s.value());
        list.add(new SwingSerialExecutorState(running, applet));
      });
    }
    return list;
  }

  /**
   * A missing method leaves its flag false, and any invocation error or non-Boolean result makes
   * the whole answer false. For example, running true with neither a command nor recovery in
   * progress gives false.
   */
  private static boolean isExecutorRunning(Object object) {
    Class<?> type = object.getClass();
    boolean running = false;
    boolean cmd = false;
    boolean rec = false;
    try {
      Optional<Method> isRunningM = Discovery.getMethod("isRunning", type);
      if (isRunningM.isPresent()) {
        Method m = isRunningM.get();
        Boolean value = ((Boolean) m.invoke(object));
        running = Optional.ofNullable(value).orElse(false);
      }
      Optional<Method> commandM = Discovery.getMethod("isCommandInProgress", type);
      if (commandM.isPresent()) {
        Method m = commandM.get();
        Boolean value = ((Boolean) m.invoke(object));
        cmd = Optional.ofNullable(value).orElse(false);
      }
      Optional<Method> recoveryM = Discovery.getMethod("isRecoveryInProgress", type);
      if (recoveryM.isPresent()) {
        Method m = recoveryM.get();
        Boolean value = ((Boolean) m.invoke(object));
        rec = Optional.ofNullable(value).orElse(false);
      }
    } catch (ReflectiveOperationException | RuntimeException roe) {
      return false;
    }
    return running && (cmd || rec);
  }

  /**
   * Modifies the given object and returns it; a refusal from setAccessible surfaces as a
   * RuntimeException, which safely() absorbs.
   */
  static <T extends AccessibleObject> T access(final T target) {
    target.setAccessible(true);
    return target;
  }

  /**
   * Catches Exception but not Error, so a LinkageError still propagates; a null result also
   * becomes empty.
   */
  static <T> Optional<T> safely(Callable<T> call) {
    T value;
    try {
      value = call.call();
    } catch (Exception e) {
      value = null;
    }
    return Optional.ofNullable(value);
  }
}
