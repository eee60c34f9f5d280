/*
 * Keeps saved logins per server in memory, as lists of UserEntry keyed by the Base64 of the server
 * string, with each entry's user name and password also held as Base64 text. getDefault builds the
 * single instance; its constructor reads the serialized map from a file in the config directory,
 * converts the older per-server name-to-password maps into UserEntry lists, and then has them
 * written back. Each method that changes entries edits the shared map and calls persist, which
 * rewrites the whole file. Nothing is read or written when the authStore hint is off or the path
 * is not writable. Static helpers compare credentials with fixed default admin values, and secure
 * asks the user once whether an existing file should be kept.
 */
package com.sybero.desktop.login;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.util.Base64;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.jdesktop.swingx.auth.PasswordStore;

/**
 * Backing store for user credentials to authenticate against MV server.
 */
public final class CredentialsStore extends PasswordStore {

  /**
   * Resolved once at class load; every existence check, read, write and delete in this class goes
   * through this one path.
   */
  private static final Path credstore;

  static {
    // Path to a file that stores credentials.
    credstore = FileManager.getDefault().getConfigPath().resolve(".mvcredstore");
  }

  /**
   * Does the credstore file exist?
   *
   * @return true if the file exists, false otherwise
   */
  public static boolean exists() {
    return Files.exists(credstore);
  }

  /**
   * Cached answer for isWritable, read together with determined.
   */
  private static boolean writable = false;
  private static boolean determined = false;

  /**
   * Can the credstore file be written?
   *
   * @return true if the path to the credstore file is writable, false otherwise
   */
  public static boolean isWritable() {
    if (!determined) {
      writable = FileManager.isWritable(credstore);
    }
    return writable;
  }

  /**
   * Map to store user details against each server
   */
  private Map<String, Map<String, String>> store = new HashMap<>();
  /**
   * Server key (Base64 of the server string's bytes) mapped to that server's entries; this is what
   * persist writes and what equals and hashCode compare, while store only holds what was read from
   * the file.
   */
  private Map<String, List<UserEntry>> newstore = new HashMap<>();
  private boolean versionUpdated = false;

  /**
   * Fixed when the instance is built, so a later change to the authStore hint (as secure may make)
   * does not switch an already-created singleton on or off.
   */
  private final boolean enabled = MVSecurityManager.getDefault().getHint("authStore", false) && isWritable();

  /**
   * Singleton instance
   */
  private static CredentialsStore singleton = null;

  /**
   * __must__ be created in a synchronized context for thread safety
   */
  public static synchronized CredentialsStore getDefault() {
    // Building the instance and writing the migrated data both happen under the class lock, so
    // only one instance is created and the conversion write runs only on that first creation.
    if (singleton == null) {
      singleton = new CredentialsStore();
      // versionUpdated is set only when the file held the old map-of-maps layout; writing newstore
      // now stores the list layout, so the next start takes the plain copy branch.
      if (singleton.versionUpdated) { // migrate passwords to new format
        singleton.persist();
      }
    }
    return singleton;
  }

  private CredentialsStore() {
    // When disabled or when the file is absent, both maps stay empty and every lookup finds no
    // server.
    if (enabled && Files.exists(credstore)) {
      LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE)
          .operation("read")
          .add(credstore);
      // succeeded is reached only if reading and conversion finish; any exception from opening,
      // deserializing or casting goes to builder.error, and finally logs the outcome either way,
      // leaving whatever was converted so far in newstore.
      try (LogMessageBuilder.ResultHelper result = builder.open()) {
        try (InputStream is = Files.newInputStream(credstore);
             ObjectInputStream ois = new ObjectInputStream(is)) {
          // The cast is unchecked, so the element types are not verified here; the instanceof test
          // below decides which layout the file holds.
          this.store = (Map<String, Map<String, String>>) ois.readObject();
          if (this.store != null && !this.store.isEmpty()) {
            // migrate and upgrade
            if (store.entrySet().iterator().next().getValue() instanceof HashMap) {
              this.store.forEach((k, v) -> {
                List<UserEntry> entries = new ArrayList<>();
                v.forEach((name, pass) -> {
                  UserEntry userEntry = new UserEntry();
                  userEntry.setName(name);
                  userEntry.setPassword(pass);
                  entries.add(userEntry);
                });
                this.newstore.put(k, entries);
              });
              versionUpdated = true;
            } else { // conversion
              // Values already are lists in the current layout, so they are placed into newstore
              // as the same list objects.
              for (Map.Entry entrystore : this.store.entrySet()) {
                this.newstore.put((String) entrystore.getKey(), (List<UserEntry>) entrystore.getValue());
              }
            }
          }

        }
        result.succeeded();
      } catch (Exception e) {
        builder.error(e);
      } finally {
        builder.log();
      }
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Equality and hash depend only on newstore, not on the file path or the enabled flag.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 79 * hash + newstore.hashCode();
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final CredentialsStore other = (CredentialsStore) obj;
    return Objects.equals(this.newstore, other.newstore);
  }

  /**
   * Add credentials to the store for a server. Hostname or IP address can be used.
   *
   * @param user user name
   * @param server hostname or IP address of the server
   * @param pass password for the user
   * @return true
   */
  public synchronized boolean set(String user, String server, char[] pass) {
    String passwd = new String(pass);
    // The key is Base64 of the server string's bytes, the same encoding every lookup uses, so a
    // hostname and its IP address are stored as separate keys.
    String server_key = Base64.encode(server.getBytes());
    List<UserEntry> userPasswds = this.newstore.get(server_key);
    if (userPasswds == null) {
      userPasswds = new ArrayList<>();
      this.newstore.put(server_key, userPasswds);
    }
    // The constructor Base64-encodes both name and password. set always appends, so calling it
    // twice for one user leaves two entries: get and getUser then return the last one, and
    // removeUser removes both.
    UserEntry userEntry = new UserEntry(user, passwd);
    // New entries start logged out and not default, unlike the UserEntry field defaults of true.
    userEntry.setLoggedIn(false);
    userEntry.setDefaultUser(false);
    userPasswds.add(userEntry);
    this.persist();
    return true;
  }

  /**
   * Retrieves a password for a specified user name and server. Hostname or IP address can be used.
   *
   * @param username The requested user name
   * @param server Hostname or IP address to match
   * @return password associated with a username, or null if no record found
   */
  public synchronized char[] get(String username, String server) {
    char[] passwd = null;
    if (server == null) {
      return passwd;
    }
    List<UserEntry> userPasswds = this.newstore.get(Base64.encode(server.getBytes()));
    if (userPasswds != null) {
      String username_enc = Base64.encode(username.getBytes());
      // The loop does not stop at the first match, so the last entry with this name wins; if
      // decoding fails, passwd keeps its earlier value, which is null unless an earlier entry
      // matched.
      for (UserEntry userPasswd : userPasswds) {
        if (username_enc.equals(userPasswd.getName())) {
          try {
            passwd = (new String(Base64.decode(userPasswd.getPassword()))).toCharArray();
          } catch (IOException ex) {

          }
        }
      }
    }
    return passwd;
  }

  /**
   * Does nothing.
   *
   * @param user user name
   */
  public synchronized void removeUserPassword(String user) {
  }

  /**
   * Deletes credentials record for a user name and server. Hostname or IP address can be used.
   *
   * @param user user name
   * @param server hostname or IP address of the server
   */
  public synchronized void removeUser(String user, String server) {
    // Every entry with the encoded name is removed through the iterator so the list can be changed
    // while it is walked; the file is rewritten even when no entry matched, but not when the
    // server has no list.
    List<UserEntry> userPasswds = this.newstore.get(Base64.encode(server.getBytes()));
    if (userPasswds == null) {
      return;
    }

    String user_enc = Base64.encode(user.getBytes());
    Iterator<UserEntry> it = userPasswds.iterator();
    while (it.hasNext()) {
      UserEntry userEntry = it.next();
      if (user_enc.equals(userEntry.getName())) {
        it.remove();
      }
    }
    this.persist();
  }

  /**
   * Set a user to logged out or remove the user.
   *
   * @param user user name
   * @param server hostname or IP address of the server
   * @param remove true to removed user else false
   */
  public synchronized void logoutUser(String user, String server, boolean remove) {
    List<UserEntry> userPasswds = this.newstore.get(Base64.encode(server.getBytes()));
    if (userPasswds == null) {
      return;
    }
    // With remove true, removeUser already persists, and persist below then runs a second time.
    if (remove) {
      removeUser(user, server);
    } else {
      final String user_enc = Base64.encode(user.getBytes());
      userPasswds.forEach(entry -> {
        if (user_enc.equals(entry.getName())) {
          entry.setLoggedIn(false);
        }
      });
    }
    this.persist();
  }

  /**
   * Login user to MV server.
   *
   * @param user user name
   * @param server hostname or IP address of the server
   * @param isDefault true to make the user as default for the server else false
   */
  public synchronized void loginUser(String user, String server, boolean isDefault) {
    // Returns without saving when no entry exists for this user and server.
    UserEntry userEntry = getUser(user, server);
    if (userEntry == null) {
      return;
    }
    userEntry.setLoggedIn(true);
    userEntry.setDefaultUser(isDefault);

    // Clearing the flag on entries with other names makes this user the one that getDefaultUser
    // returns for the server; with isDefault false the other entries keep their flags.
    if (isDefault) {
      List<UserEntry> userPasswds = this.newstore.get(Base64.encode(server.getBytes()));
      if (userPasswds == null) {
        return;
      }
      String user_enc = Base64.encode(user.getBytes());
      userPasswds.forEach(entry -> {
        if (!user_enc.equals(entry.getName())) {
          entry.setDefaultUser(false);
        }
      });

    }
    this.persist();

  }

  /**
   * Retrieve user credentials for a given user and host. The return value is the reference of the
   * original credentials. Since all fields of the credentials are accessible the internal state of
   * this credentials store can be modified. When desired side effects are to be avoided an explicit
   * copy should be made of the returned value. Hostname or IP address can be used. The password
   * stored in this object is base64 encoded.
   *
   * @param user user name
   * @param server hostname or IP address of the server
   * @return the credential owned by the credentials store if present, or null
   */
  public synchronized UserEntry getUser(String user, String server) {
    // The returned entry is the stored object itself; changes made through it show up in the map
    // at once but reach the file only on a later persist.
    List<UserEntry> userPasswds = this.newstore.get(Base64.encode(server.getBytes()));
    if (userPasswds == null) {
      return null;
    }
    String user_enc = Base64.encode(user.getBytes());
    UserEntry userEntry = null;
    for (UserEntry entry : userPasswds) {
      if (user_enc.equals(entry.getName())) {
        userEntry = entry;

      }
    }
    return userEntry;
  }

  /**
   * Get default user for MV server.
   *
   * @param server hostname or IP address of the server
   * @return the default user entry, any entry if none is default, or null if there are none
   */
  public synchronized UserEntry getDefaultUser(String server) {
    List<UserEntry> userPasswds = this.newstore.get(Base64.encode(server.getBytes()));
    if (userPasswds == null) {
      return null;
    }
    UserEntry userEntry = null;
    // The last entry marked default wins; with none marked, the first entry is used. For [A(no),
    // B(yes), C(yes)] the result is C; for [A(no), B(no)] it is A; an empty list gives null.
    for (UserEntry entry : userPasswds) {
      if (entry.isDefaultUser()) {
        userEntry = entry;
      }
    }
    if (userEntry == null && !userPasswds.isEmpty()) { // if no default take any
      userEntry = userPasswds.get(0);
    }

    return userEntry;
  }

  /**
   * Update credentials for a user for an MV server. Hostname or IP address can be used.
   *
   * @param user user credentials as UserEntry
   * @param server hostname or IP address of the server
   * @return true if user credentials is updated
   */
  public boolean updateUser(UserEntry user, String server) {
    boolean return_val = false;
    List<UserEntry> userPasswds = this.newstore.get(Base64.encode(server.getBytes()));
    if (userPasswds == null) {
      return return_val;
    }
    // The name is compared as given, so the argument must carry the Base64 name, as an entry from
    // getUser does, not the plain user name. Every matching entry is overwritten from it.
    String username_enc = user.getName();
    for (UserEntry userPasswd : userPasswds) {
      if (username_enc.equals(userPasswd.getName())) {
        userPasswd.updateUser(user);
        return_val = true;
      }
    }
    // The file is rewritten even when nothing matched, but not when the server has no list.
    this.persist();
    return return_val;
  }

  /**
   * Retrieves password authentications for a server. Hostname or IP address can be used.
   *
   * @param server hostname or IP address of the server
   * @return return List of UserEntry associated with the server
   */
  public synchronized List<UserEntry> getServerCredentials(String server) {
    // Returns the stored list itself, or null for an unknown server; changes to it alter the store
    // directly.
    return this.newstore.get(Base64.encode(server.getBytes()));
  }

  /**
   * Save the credential store to a file.
   */
  public synchronized void persist() {
    // When disabled, changes made by other methods live only in memory for this run.
    if (!isEnabled()) {
      return;
    }
    LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE)
        .operation("write")
        .add(credstore);
    try (LogMessageBuilder.ResultHelper result = builder.open()) {
      try (OutputStream os = new BufferedOutputStream(
          Files.newOutputStream(credstore, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING))) {
        new ObjectOutputStream(os).writeObject(newstore);
      }
      result.succeeded();
    } catch (IOException e) {
      builder.error(e);
    } finally {
      builder.log();
    }

  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    newstore.forEach((server, users) -> {
      String key = server;
      try {
        // Server keys are decoded only for display; if decoding fails the encoded key is printed
        // instead. Each entry's toString hides the password.
        key = new String(Base64.decode(key));
      } catch (IOException ex) {
        // keep the encoded key
      }
      builder.append("'").append(key == null ? server : key).append("':").append("\n");
      users.forEach(user -> builder.append("\t").append(user.toString()).append("\n"));
    });
    return builder.toString();
  }

  /**
   * Compare two PasswordAuthentication objects for equality. Two PasswordAuthentication objects
   * are considered equal if they are the same instance or if their contents are identical. The
   * content of PasswordAuthentication objects is defined by the username and password values stored
   * in the object.
   *
   * @param val1 PasswordAuthentication to compare
   * @param val2 PasswordAuthentication to compare
   * @return if val1 equals val2
   */
  public static boolean equals(PasswordAuthentication val1, PasswordAuthentication val2) {
    // The identity test also covers both being null; passwords are compared by char content with
    // Arrays.equals.
    if (val1 == val2) {
      return true;
    }
    if ((val2 == null) || (val1 == null)) {
      return false;
    }
    return (Objects.equals(val1.getUserName(), val2.getUserName()))
        && (Arrays.equals(val1.getPassword(), val2.getPassword()));
  }

  /**
   * Created once at class load, and the same instance is handed to every caller of the getter
   * below.
   */
  private static final UsernamePasswordCredentials defaultCredentials = UsernamePasswordCredentials.createDefaultCredentials();

  /**
   * Get default credentials
   *
   * @return UsernamePasswordCredentials
   */
  public static UsernamePasswordCredentials getDefaultPasswordCredentials() {
    return defaultCredentials;
  }

  /**
   * Get the default credentials as a PasswordAuthentication.
   *
   * @return password
   */
  public static PasswordAuthentication getDefaultPasswordAuthentication() {
    return NAServer.convert(defaultCredentials);
  }

  /**
   * Check if authentication has admin username and password (authentication's default).
   *
   * @param credentials UsernamePasswordCredentials
   * @return true if admin username and password
   */
  public static boolean isDefaultPasswordAuth(UsernamePasswordCredentials credentials) {
    // Null credentials give false; otherwise the name and the password must both equal fixed
    // literals, the same ones checked in the PasswordAuthentication overload, so the two must be
    // changed together.
    return credentials != null && credentials.getUsername().equals("admin") && credentials.getPassword().equals("SybeRo%W");
  }

  /**
   * Test for default admin user.
   *
   * @param credentials to check
   * @return true if default
   */
  public static boolean isDefaultPasswordAuth(Credentials credentials) {
    // Unlike the other overloads, this one tests only for equality with NullCredentials.Singleton,
    // not the admin literals.
    return credentials != null && NullCredentials.Singleton.equals(credentials);
  }

  /**
   * Is default.
   *
   * @param authentication object to test
   * @return true is authentications matches default
   */
  public static boolean isDefaultPasswordAuth(PasswordAuthentication authentication) {
    return authentication != null && authentication.getUserName().equals("admin") && new String(authentication.getPassword()).equals("SybeRo%W");
  }

  /**
   * Has default password.
   *
   * @param username as string
   * @param password as char array
   * @return true if default
   */
  public static boolean isDefaultPasswordAuth(String username, char[] password) {
    // Wraps the pair so the same literal comparison as the PasswordAuthentication overload
    // applies.
    return isDefaultPasswordAuth(new PasswordAuthentication(username, password));
  }

  /**
   * If the credstore exists, warn the user once that the stored passwords are not encrypted. The
   * warning is skipped when the 'lockAuth' hint is set.
   */
  public static void secure() {

    // The dialog appears only when the file exists, the lockAuth hint is off, and the warned
    // setting has not been recorded yet.
    if (exists()) {
      MVSecurityManager msm = MVSecurityManager.getDefault();
      if (!msm.getHint("lockAuth", false) && !GlobalSettings.getBoolean("Security.Auth..Warned")) {
        LoggingManager loggingManager = LoggingManager.getDefault();

        String[] message = new String[]{
          "MissionView found an existing credentials file here:",
          credstore.toAbsolutePath().toString(),
          "This file is not encrypted, posing a security risk.",
          " ",
          "Please select an option."
        };

        final String continueRun = "Continue storing credentials";
        final String dontRun = "Prevent storing credentials and delete file";
        String[] options = new String[]{continueRun, dontRun};
        // The preselected option is the delete choice, so confirming the dialog without changing
        // it removes the file.
        Object selection = JOptionPane.showInputDialog(
          GenesisFrame.getContext().getRootContext(),
          message,
          "MissionView Security Notice",
          JOptionPane.ERROR_MESSAGE,
          ResourceUtils.lock32Icon,
          options,
          dontRun);

        LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.SECURITY).message("Unencrypted credential store use warning displayed");

        // Dismissing the dialog records no setting and changes nothing, so the question is asked
        // again on the next call.
        if (selection == null) {
          builder.add("response", "dismiss").log();
        } else {
          builder.add("response", "accept").add("selection", selection).log();
          // we persist this as a global setting to only show the user once
          GlobalSettings.commitSetting("Security.Auth..Warned", true)
            .exceptionally(fail -> {
              loggingManager.standard().log(LevelInfo.SECURITY.level(Level.SEVERE), fail.getLocalizedMessage(), fail);
              return null;
            });

          // The choice is found by comparing the returned object with the option text.
          boolean accept = Objects.equals(continueRun, selection);

          try {
            // If setting the hint is refused, the refusal is logged and the file may still be
            // deleted below; an already-built singleton keeps its own enabled value.
            msm.setHint("authStore", accept);
          } catch (SecurityException securityException) {
            loggingManager.standard().log(LevelInfo.SECURITY.level(Level.WARNING), securityException.getLocalizedMessage(), securityException);
          }

          if (!accept) {
            try {
              // deleteIfExists does not fail when the file is already gone; other I/O errors are
              // logged.
              Files.deleteIfExists(credstore);
            } catch (IOException iOException) {
              loggingManager.standard().log(LevelInfo.SECURITY.level(Level.SEVERE), iOException.getLocalizedMessage(), iOException);
            }
          }
        }
      }
    }
  }

  /**
   * One saved login for a server, written to the file by Java serialization. name and password
   * hold Base64 text; the boolean fields default to true for the no-argument constructor and for
   * migrated entries.
   */
  public static class UserEntry implements Serializable {

    /**
     * Kept fixed so existing files keep deserializing; if the class no longer matches, the store's
     * constructor catches the failure, logs it, and starts empty.
     */
    private static final long serialVersionUID = -5465874011711795769L;
    private String name = "";
    private String password = "";
    private boolean loggedIn = true;
    /**
     * Has no accessor; the copy constructor and updateUser leave it at this entry's own value.
     */
    private boolean autoLogin = true;
    private boolean defaultUser = true;

    public UserEntry() {
    }

    /**
     * Both values are encoded from the platform-default bytes, the form that the store's name
     * comparisons expect.
     */
    public UserEntry(String name, String password) {
      this.name = Base64.encode(name.getBytes());
      this.password = Base64.encode(password.getBytes());
    }

    /**
     * Copies the already-encoded values without encoding them again.
     */
    public UserEntry(UserEntry other) {
      this.name = other.getName();
      this.password = other.getPassword();
      this.loggedIn = other.isLoggedIn();
      this.defaultUser = other.isDefaultUser();
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getPassword() {
      return password;
    }

    public void setPassword(String password) {
      this.password = password;
    }

    public boolean isLoggedIn() {
      return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
      this.loggedIn = loggedIn;
    }

    public boolean isDefaultUser() {
      return defaultUser;
    }

    public void setDefaultUser(boolean defaultUser) {
      this.defaultUser = defaultUser;
    }

    public void updateUser(UserEntry other) {
      this.name = other.getName();
      this.password = other.getPassword();
      this.loggedIn = other.isLoggedIn();
      this.defaultUser = other.isDefaultUser();
    }

    @Override
    public int hashCode() {
      int hash = 7;
      hash = 79 * hash + Objects.hashCode(this.name);
      hash = 79 * hash + Objects.hashCode(this.password);
      hash = 79 * hash + (this.loggedIn ? 1 : 0);
      hash = 79 * hash + (this.autoLogin ? 1 : 0);
      hash = 79 * hash + (this.defaultUser ? 1 : 0);
      return hash;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof UserEntry)) {
        return false;
      }
      final UserEntry other = (UserEntry) obj;
      if (!Objects.equals(this.name, other.getName())) {
        return false;
      }
      if (!Objects.equals(this.password, other.getPassword())) {
        return false;
      }
      if (this.loggedIn != other.isLoggedIn()) {
        return false;
      }

      return this.defaultUser == other.isDefaultUser();
    }

    /**
     * Returns null for text that is not valid Base64, which toString prints as <null>.
     */
    protected String decode(String val) {
      try {
        return new String(Base64.decode(val));
      } catch (IOException ex) {
        return null;
      }
    }

    @Override
    public String toString() {
      // Only whether the password decodes is shown; its text is never printed.
      return "UserEntry{"
          + "name=" + (decode(name) == null ? "<null>" : decode(name))
          + ", password=" + ((decode(password) == null) ? "<null>" : "<hidden>")
          + ", loggedIn=" + loggedIn
          + ", autoLogin=" + autoLogin
          + ", defaultUser=" + defaultUser
          + ')';
    }

  }
}
