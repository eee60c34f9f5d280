package com.sybero.SybeRo;

import com.sybero.util.AppletUtilities;
import com.sybero.util.Authenticator;
import com.sybero.util.Base64;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.RTIException;
import com.sybero.util.TextManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class allows the programmer to perform basic operations on the SybeRo's registry.<br>
 * The operations that are supported by this class are:<br>
 *  <ul>
 *  <li> Create register entry</li>
 *  <li> Write register entry</li>
 *  <li> Read register entry</li>
 *  <li> Delete register entry</li>
 *  <li> List registry entries</li>
 *  </ul>
 * This class is applicable for applications that reside on any machine (SybeRo himself or remote machine).<br>
 *
 *
 *<br>
 */
public class Registry 
{
  /** Resource path to the registry editor */
  public static final String SCRIPT_PATH = "/config/naregedt.htm";
  /** Base path for the config registry */
  public static final String BASE_NAME = "\\netacq\\server\\";
  /**
   * Probe entries below are relative to BASE_NAME and tried by determinePermission from strongest
   * to weakest permission.
   */
  private static final String szTEST_ADMIN_REG_ENTRY = "security\\users\\0\\name"; // probe for manage permission
  private static final String szTEST_WRITE_REG_ENTRY = "writest"; // probe for write permission
  private static final String szTEST_READ_REG_ENTRY  = "network\\0\\ip"; // probe for read permission
  /**
   * Tried only after szTEST_READ_REG_ENTRY fails.
   */
  private static final String szOLD_TEST_READ_REG_ENTRY = "address\\ip"; // alternate probe for read permission
  private static final Logger logger = LoggingUtilities.createDefaultAnonymousLogger(Level.CONFIG, Registry.class);

  public static URL buildRegistryURL(String sHost) throws MalformedURLException {
    // Any ":port" in sHost passes through as part of the authority; the host-string constructors
    // use this overload.
    return NaURL.createURL("http://" + sHost + SCRIPT_PATH);
  }

  public static URL buildRegistryURL(String sHost, int port) throws MalformedURLException {
    URL result;
    // IPv6 literals need brackets so that the port colon is not read as part of the address.
    if (AppletUtilities.isIpV6(sHost))
      result = new URL("http://[" + sHost + "]:" + port + SCRIPT_PATH);
    else
      result = new URL("http://" + sHost + ':' + port + SCRIPT_PATH);
    return result;
  }


  /**
   * Constructor
   * @param sHost SybeRo host optionally followed by ":&lt;port&gt;".
   */
  public Registry(String sHost) throws RTIException {
    this(sHost, NullCredentials.Singleton);
    return;
  }

  /**
   * Constructor - allows user to send SybeRo credentials as well
   * @param sHost SybeRo host optionally followed by ":&lt;port&gt;"
   * @param credentials objects that represent the user's credentials
   */
  public Registry(String sHost, Credentials credentials) throws RTIException {
    try {
      // A malformed host is reported as HttpRegistryException with code 404.
      this.registryURL = buildRegistryURL(sHost);
    } catch (MalformedURLException e) {
      throw new HttpRegistryException("Bad hostname", 404, e);
    }
    this.credentials = credentials;
  }

  /**
   * Constructor - allows user to send SybeRo credentials as well
   * @param url cannonical URL for the registry script
   * @param credentials objects that represent the user's credentials
   */
  public Registry(URL url, Credentials credentials) {
    this.registryURL = url;
    this.credentials = credentials;
  }


  /**
   * extract the current credentials
   * @return the credentials for this registry
   */
  public Credentials getCredentials() {
    return credentials;
  }

  public boolean isPasswordIncluded() { return false; }

  public void setPasswordIncluded(boolean bIncludePass) {}

  /**
   * change set which credentials will be used
   * @param credentials
   */
  public void setCredentials (Credentials credentials) {
    this.credentials = credentials;
  }

  /**
   * Check to see whether the default or specified SybeRo credentials are accepted by the actual SybeRo.
   * @return true if credentials are accepted, false if they are not or if there is an error.
   * @throws IOException
   */
  public boolean validateCredentials() throws IOException {
    // Any successful read means accepted; only RTIException leads to the alternate probe, while
    // IOException propagates.
    try {
      this.read(szTEST_READ_REG_ENTRY);
    }
    catch (RTIException e) {
        if (logger.isLoggable(Level.CONFIG)) {
          logger.log(Level.SEVERE, "{0}, key ({1}): {2}", new Object[]{"validateCredentials step 1 failed", szTEST_READ_REG_ENTRY, e.getLocalizedMessage(), e});
        }
        try {
          // Credentials are rejected only when both read probes fail.
          this.read(szOLD_TEST_READ_REG_ENTRY);
        } catch (RTIException ee) {
          if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.SEVERE, "{0}, key ({1}): {2}", new Object[]{"validateCredentials step 2 failed", szOLD_TEST_READ_REG_ENTRY, e.getLocalizedMessage(), e});
          }
          // eat this exception
          return false;
        }
    }
    return true;
  }

  /**
   * Determine the strength of the specified credentials (if they can be validated), or null if they are not valid
   */
  public Authenticator.Permission determinePermission() throws SybeRo.NAServiceUnavailableException, IOException {
    try {
      Credentials credentials = getCredentials();
      try {
        // The device answers with a permission digit as the first character: "1" read, "2"
        // read-write, "3" manage. Any other character falls through to probing.
        String firstByte = SybeRo.NAGetPage(hostAndPort(), "/natestp.txt",credentials, true).substring(0,1);
        if (firstByte.compareTo("1") == 0) {
          return Authenticator.Permission.READ_ONLY;
        } else if (firstByte.compareTo("2") == 0) {
          return Authenticator.Permission.READ_WRITE;
        } else if (firstByte.compareTo("3") == 0) {
          return Authenticator.Permission.READ_WRITE_MANAGE;
        }
      } catch (RTIException e) {
        int code = e.getNumber();
        // 401 or 403 rejects the credentials outright; other errors fall through to probing.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
          return null; // invalid password
          }
          // else ignore
      }
      // fall back: see if you can determine by remaining cases
      if (credentials instanceof UsernamePasswordCredentials) {
        // Probe from strongest to weakest: reading a user entry means manage, writing the test
        // entry (an empty value, no reboot) means read-write, and a plain read means read-only.
        try {
          this.read(szTEST_ADMIN_REG_ENTRY);
          return Authenticator.Permission.READ_WRITE_MANAGE;
        } catch (RTIException e) {
          try {
            this.write(szTEST_WRITE_REG_ENTRY, "", false);
            return Authenticator.Permission.READ_WRITE;
          } catch (RTIException ee) {
            try {
              this.read(szTEST_READ_REG_ENTRY);
              return Authenticator.Permission.READ_ONLY;
            } catch (RTIException eee) {
              // If this last read fails too, its RTIException reaches the outer catch and the
              // result is null.
              this.read(szOLD_TEST_READ_REG_ENTRY);
              return Authenticator.Permission.READ_ONLY;
            }
          }
        }
      } else {
        // Default-account credentials that pass validation are given full permission without
        // probing.
        if (credentials instanceof NullCredentials) {
          if (validateCredentials()) {
            return Authenticator.Permission.READ_WRITE_MANAGE;
          }
          else {
            return null;
          }
        }
        else {
          return null;
        }
      }
    } catch (RTIException e) {
      // Any RTIException maps to null, the same as invalid credentials; IOException propagates.
      return null;
    }

  }


  /**
   * Read the value from the specified entry path
   * @param szPath
   * @return the contents of the register entry
   * @throws IOException
   * @throws RTIException
   * @throws MalformedURLException
   */
  public String read(String szPath) throws IOException, RTIException {
    // Success needs "operation successful" in the page; the value is the text between <pre> and
    // </pre>.
    String html = executeScript("Read", szPath, "", false);
    //
    // Extract the value from the returned HTML
    //
    TextManager htmlTM = new TextManager(html, false);
    if (htmlTM.containsGlobal("operation successful")) {
      try {
          // hide the HTML junk
          //trim <pre> and /</pre>
          int startPreIndex = htmlTM.findGlobal("<pre>", false); // end of start tag
          // Prefer the close tag preceded by a newline so that newline is not part of the value;
          // otherwise use the bare tag.
          int endPreIndex = htmlTM.findInRange("\n</pre>", true); // start of close tag
          if ( endPreIndex == -1)
              endPreIndex = htmlTM.findInRange("</pre>", true); // start of close tag
          // Equal indexes mean an empty <pre></pre>, that is, an empty value.
          if (startPreIndex == endPreIndex && startPreIndex >= 0) {
            return "";
          }
          htmlTM.setRangeStart(startPreIndex, true);
          htmlTM.setRangeEnd(endPreIndex, false);
          htmlTM.trimToRange ();
          // get the value between the text
          return htmlTM.toString();
      }
      catch (StringIndexOutOfBoundsException e) { // pattern not found in response
        generateException(htmlTM);
      }
    }
    generateException(htmlTM);
    // Not reached: generateException always throws.
    return null;
  }

  /**
   * Reads a binary register value.
   * Throws an exception if the requested entry "is not base64". No encoding
   * of "just binary" is supported.
   * @param szPath name of the entry
   * @return a byte array
   * @throws IOException general http layer problem
   * @throws RTIException SybeRo or runtime problem
   */
  public byte[] readBinary(String szPath) throws IOException, RTIException {
    // The stored value must be base64 text.
    return Base64.decode(this.read(szPath));
  }

  /**
   * Create a new registry entry with a given value
   * @param szPath Path for a register entry
   * @param szValue value of the specified entry
   * @param bReboot perform an reboot
   * @throws IOException
   * @throws RTIException
   */
  public void create(String szPath, String szValue, boolean bReboot) throws IOException, RTIException {
    String html = executeScript("Create", szPath, szValue, bReboot);
    //parse the returned html and extract relevant information
    TextManager htmlTM = new TextManager(html, false);
    if (!htmlTM.containsGlobal("operation successful")) {
      generateException(htmlTM);
    }
  }

  /**
   * Creates a binary registry value. The datum is encoded via base64.
   * @param szPath name of the entry
   * @param baValue content
   * @param bReboot bounce the server
   * @throws IOException general http problem
   * @throws RTIException Runtime or SybeRo problem
   */
    public void create(String szPath, byte[] baValue, boolean bReboot)
          throws IOException, RTIException {
    // Stored as base64 text, which readBinary decodes.
    create(szPath, Base64.encode(baValue), bReboot);
  }

  /**
   * Modify the value of a registry entry. Note that since the value is to be updated,
   * this method requires that the entry already exist.
   * @param szPath Path for a register entry
   * @param szValue value of the specified entry
   * @param bReboot perform an reboot
   * @throws IOException
   * @throws RTIException
   */
  public void write(String szPath,
			   String szValue,
			   boolean bReboot)
		throws IOException, RTIException {
    // The entry must already exist; use create for new entries.
    String html = executeScript("Write", szPath, szValue, bReboot);
    // parse the returned html to find relevant information
    TextManager htmlTM = new TextManager(html, false);
    if (!htmlTM.containsGlobal("operation successful")) {
      generateException(htmlTM);
    }
  }

  /**
   * Modify the value of a given branch in the
   * Registry - data is base64 encoded - note that since the value is to be updated,
   * this method requires that the entry already exist.
   * @param szPath name of the entry
   * @param byteValue byte data in lieu of String.
   * @param bReboot indicate whether to reboot the server
   * @throws IOException general http problem
   * @throws RTIException Runtime or SybeRo problem
   */
  public void write(String szPath, byte[] byteValue, boolean bReboot)
          throws IOException, RTIException {
    write(szPath, Base64.encode(byteValue), bReboot);
  }

  /**
   * Delete a registry entry
   * @param szPath Path for a register entry
   * @param bReboot perform an reboot
   * @throws IOException
   * @throws RTIException
   */
  public void delete(String szPath, boolean bReboot) throws IOException, RTIException {
    String html = executeScript("Delete", szPath, "", bReboot);
    // parse the returned html to find relevant information
    TextManager htmlTM = new TextManager(html, false);
    if (!htmlTM.containsGlobal("operation successful")) {
      generateException(htmlTM);
    }
  }
  /**
   * Return the list of entries directly under the specified entry
   * @param szPath Path for a register entry
   * @return list of entries directly under the specified entry
   * @throws IOException
   * @throws RTIException
   */
  public String[] list(String szPath) throws IOException, RTIException {
    String html = executeScript("List", szPath, "", false);
    //parse the returned html and extract relevant information
    TextManager htmlTM = new TextManager(html, false);
    String szResult;
    if (htmlTM.containsGlobal("operation successful")) {
      try {
        //
        // Successful extraction of the value from the returned page will result in
        // several strings seperated by a carriage return line feed combination
        //
        int startPreIndex = htmlTM.findGlobal("<pre>", false); // end of start tag
        int endPreIndex = htmlTM.findInRange("</pre>", true); // start of close tag
        // An empty <pre></pre> gives an empty array, not null.
        if (startPreIndex == endPreIndex && startPreIndex >= 0) {
          return new String[0];
        }
        htmlTM.setRangeStart (startPreIndex, true);
        htmlTM.setRangeEnd (endPreIndex, false);
        htmlTM.trimToRange ();
        szResult = htmlTM.toString();
        // Isolate the elements of the list
        StringTokenizer st = new StringTokenizer(szResult, "\r\n");
        List<String> lsElems = new ArrayList<String>();
        while (st.hasMoreElements()) {
          lsElems.add(st.nextToken());
        }
      return lsElems.toArray(new String[lsElems.size()]);
      }
      catch (StringIndexOutOfBoundsException e) { // pattern not found in response
        generateException(htmlTM);
        return null;
      }
    }
    generateException(htmlTM);
    return null;
  }

  /**
   * Execute the desired operation through the registry script, using the current credentials.
   * @param szOperation Create, Write, Delete, List, Read
   * @param szPath Path for a register entry
   * @param szValue the value of the specified entry when using with Write or Create
   * @param bReboot perform an reboot
   * @return String representing the output of the request
   */
  protected String executeScript(String szOperation,
      String szPath, String szValue, boolean bReboot) throws SybeRo.NAServiceUnavailableException, IOException, RTIException {

    // The query is built on the registry URL's path; the host is passed to SybeRo.read
    // separately.
    StringBuilder sb = new StringBuilder(this.registryURL.getFile());
    sb.append("?").append("RegField=");
    // BASE_NAME and szPath are encoded separately and joined into one RegField value, e.g.
    // "network\0\ip" becomes "%5Cnetacq%5Cserver%5Cnetwork%5C0%5Cip".
    sb.append(URLEncoder.encode(BASE_NAME, SybeRo.ASCII_CHARSET.toString())).append(URLEncoder.encode(szPath, SybeRo.ASCII_CHARSET.toString()));
    sb.append("&OperationRadio=").append(URLEncoder.encode(szOperation, SybeRo.ASCII_CHARSET.toString()));
    sb.append("&RegValue=").append(URLEncoder.encode(szValue, SybeRo.ASCII_CHARSET.toString()));
    // The reboot field is added already form-encoded.
    if (bReboot) {
      sb.append("&Reboot=Reboot+on+Modify");
    }
    // report the client html response
    return SybeRo.read(hostAndPort(), sb.toString(), getCredentials());
  }

  /**
   * Host of the registry URL, followed by ":&lt;port&gt;" when the URL names a port.
   */
  private String hostAndPort() {
    int port = this.registryURL.getPort();
    return port == -1 ? this.registryURL.getHost() : this.registryURL.getHost() + ':' + port;
  }

  /**
   * Sink for variant responses from the registry.
   * <p> If the response carries an HTTP status line, an exception with that code
   * is thrown; otherwise the "Regedit attempt failed:" message is extracted if present.
   *
   * @param manager
   * @throws RTIException
   */
  protected void generateException(TextManager manager) throws RTIException {
    // Reset so the whole body is examined, not a range left by the caller.
    manager.resetRange();
    String sBody = manager.toString();
    // An HTTP status line takes priority over any message text.
    int iCode = extractResponseCode(sBody);
    if (iCode >= 0) {
      RTIException result;
      switch (iCode) {
        // 401 and 403 both become HttpUnauthorizedExcepction, which carries code 401.
        case HttpURLConnection.HTTP_UNAUTHORIZED:
        case HttpURLConnection.HTTP_FORBIDDEN:
          result = new HttpUnauthorizedExcepction("Registry error: not authenticated");
          break;
        default:
          result = new HttpRegistryException(sBody, iCode);
      }
      throw result;
    }
    else {
      try {
        // Takes the text after "Regedit attempt failed:" up to the next newline and reports it
        // with code 400.
        int iMessageStart = manager.findGlobal("Regedit attempt failed:", true);
        manager.setRangeStart(iMessageStart, true);
        int iMessageEnd = manager.findInRange("\n", true);
        manager.setRangeEnd(iMessageEnd, false);
        manager.trimToRange();
        sBody = manager.toString();
        // Thrown inside the try; only StringIndexOutOfBoundsException, from a missing marker or
        // newline, is caught.
        throw new HttpRegistryException(sBody, HttpURLConnection.HTTP_BAD_REQUEST);
      }
      catch (StringIndexOutOfBoundsException e) { // pattern not found in response
        // fall through to final exception on the associated status and body
        sBody = "Registry error: unable to interpret response: " + manager.toString();
      }
    }

    // Reached only when no marker was found; reports the whole body with code 500.
    throw new HttpRegistryException(sBody, HttpURLConnection.HTTP_INTERNAL_ERROR);
  }

  /**
   * The HTTP-style status becomes the RTIException number.
   */
  public static class HttpRegistryException extends RTIException {
    protected HttpRegistryException(String sMessage, int iCode) {
      super (sMessage, iCode);
    }

    protected HttpRegistryException(String sMessage, int iCode, Throwable cause) {
      super (sMessage, iCode, cause);
    }
  }

  public static class HttpUnauthorizedExcepction extends HttpRegistryException {
    public HttpUnauthorizedExcepction(String sMessage) {
      super (sMessage, HttpURLConnection.HTTP_UNAUTHORIZED);
    }

    public HttpUnauthorizedExcepction(String sMessage, Throwable cause) {
      super (sMessage, HttpURLConnection.HTTP_UNAUTHORIZED, cause);
    }
  }
  
  /**
   * Given an HTTP response that is indicated by an error in registry transaction,
   * attempt to extract the response code. If no code can be extracted, return -1.
   *
   * @param sRegistryResponse
   * @return -1 unless a code could be extracted
   */
    static int extractResponseCode(String sRegistryResponse) {
      int result = -1;
      final String OLD = "HTTP/1.0 ";
      // Only a "HTTP/1.0 " prefix is recognized; e.g. "HTTP/1.0 404 Not Found" gives 404, while
      // "HTTP/1.1 404" gives -1.
      if (sRegistryResponse.startsWith(OLD)) {  // response begins with an HTTP status line
        // replace removes every occurrence of the prefix, not just the leading one.
        String[] tempStr = sRegistryResponse.replace(OLD, "").split(" ");
        if (tempStr.length > 0) {
          try {
            // Integer.decode also accepts hex; a non-numeric first token leaves -1.
            result = Integer.decode(tempStr[0]);
          }
          catch (Exception f) {
            // ignore
          }
        }
      }
      return result;
    }

  protected URL registryURL;
  protected Credentials credentials;
}
