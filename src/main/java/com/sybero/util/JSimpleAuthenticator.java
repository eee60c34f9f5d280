/*
 * Decides which credentials a browser-hosted applet should use against a host, and what permission
 * they grant. The constructor finds the enclosing Applet and reads a Base64 "user:password" cookie
 * through the page's JavaScript window. It probes the host by fetching a permission page with the
 * candidate credentials, and falls back to NullCredentials when the first candidate grants
 * nothing. The outcome is kept in the authenticated, credentials and permission fields, which the
 * getters return.
 */
package com.sybero.util;

import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;

import java.applet.Applet;
import java.awt.Component;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;
import java.util.logging.Level;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class JSimpleAuthenticator implements Authenticator
{
    // java -Dcom.sybero.jsa=true sets the JSA level to INFO; otherwise it is OFF.
    
    private static final String LOGGER = "com.sybero.jsa.Logger";
    private static final String LEVEL = "com.sybero.jsa.Level";
    private static final Level JSA = new LoggingUtilities.CustomLevel("JSA", Boolean.parseBoolean(System.getProperty("com.sybero.jsa", Boolean.FALSE.toString())) ? Level.INFO : Level.OFF);
   
    private static final String CREDENTIALS_TOKEN = "cred";
    private static final String DOCUMENT_COOKIE = "document.cookie";
   
    private Credentials credentials;
    /**
     * Starts as true and is cleared only on the failure paths of the constructor.
     */
    private boolean authenticated = true;
    private Permission permission = Permission.NONE;
    private final String host;
  
    
    public JSimpleAuthenticator(Component component, String host)
            throws IOException
    {
        // With no explicit credentials, the constructor falls back to those found in the session
        // cookie.
        this(component, host, null);
    }
    
    /**
     * Resolves the credentials to use, preferring the session cookie
     * credentials when none are given, and reads the permission they grant.
     */
    public JSimpleAuthenticator(Component component, String host,  Credentials credentials)
            throws IOException
    {
        // host has to be set before the probe lambda runs, because readPermission fetches from it.
        this.host = host;
        this.credentials = credentials;
        
        final Applet applet = findApplet(component);
        
        final Credentials defaultCredentials;
        
        try
        {
            // NoCookies means the JavaScript bridge failed. The constructor then stops with
            // authenticated false and permission NONE, and keeps the credentials it was given.
            defaultCredentials = getSessionCredentials(applet);
            
            if (this.credentials == null || this.credentials instanceof NullCredentials)
            {
                this.credentials = defaultCredentials;
            }
        }
        catch (NoCookies err)
        {
            authenticated = false;
            return;
        }
        
        
        // The lambda stores the probe result in the permission field as a side effect, so after
        // each isValid call that field holds the last result.
        final Test check = (op) ->
        {
            permission = readPermission(op);
            return !Permission.NONE.equals(permission);
        };
        
        try
        {
            
            // Example: with null credentials and a cookie decoding to "user:pass", those
            // credentials are probed. Any permission other than NONE ends the constructor
            // authenticated.
            if (check.isValid(this.credentials))
            {
                try
                {
                    // After a successful probe, the cookie is read again. If its value has
                    // changed, the newer credentials replace the probed ones without being probed
                    // themselves.
                    Credentials potential = getSessionCredentials(applet);
                    if (!potential.equals(defaultCredentials))
                    {
                        this.credentials = potential;
                    }
                    
                    return;
                }
                catch (NoCookies err)
                {
                    return;
                }
            }
            
            // The anonymous retry runs only if the failed candidate was not already
            // NullCredentials.
            if (!NullCredentials.Singleton.equals(this.credentials))
            {
                this.credentials = NullCredentials.Singleton;

                if (check.isValid(this.credentials))
                {
                    return;
                }
            }
        }
        catch (CertificateException err)
        {
        
        }

        // Reached when every probe yields NONE or a CertificateException ends probing. Permission
        // falls back to NONE if a probe left it null.
        authenticated = false;
        permission = permission == null ? Permission.NONE : permission;

    }
    
    public boolean isAuthenticated()
    {
        return authenticated;
    }
    
    public Credentials getCredentials()
    {
        return credentials;
    }
    
    public Permission getPermission()
    {
        return permission;
    }
     
    private Credentials getSessionCredentials(Applet applet)
        throws NoCookies
    {
        // Without an applet, or without a document base, anonymous credentials are returned.
        if ((applet == null ? null : applet.getDocumentBase()) != null)
        {
            try
            {
                String encoded = findCredentialsCookie(applet);
                
                if (encoded != null)
                {
                    Credentials credentials = parse(encoded);
                    
                    if(credentials != null)
                    {
                        return credentials;
                    }
                }
            }
            catch (NoCookies er)
            {
                throw er;
            }
            catch (final IllegalStateException err)
            {
                // IllegalStateException becomes NoCookies, so the constructor treats it as a
                // failed bridge. Other runtime exceptions fall through to anonymous credentials.
                throw new NoCookies(err);
            }
            catch (final RuntimeException err)
            {
            }
        }
        
        // Also reached when the cookie is absent or does not decode into a user and password.
        return NullCredentials.Singleton;
    }
    
    /**
     * Reads the credentials cookie, preferring the jQuery cookie plugin and
     * falling back to parsing document.cookie.
     *
     * @param applet
     * @return The encoded string value, or null if none.
     * @throws com.sybero.util.JSimpleAuthenticator.NoCookies
     */
    private String findCredentialsCookie(Applet applet)
        throws NoCookies
    { 
        JSObject window;
        
        Object value = null;
        
        try
        {
            // JSObject.getWindow throws JSException when the page cannot be reached; the outer
            // catch turns that into NoCookies.
            if ((window = JSObject.getWindow(applet)) != null)
            {
                try
                {
                    // A successful $.cookie call returns at once, even if it yields null.
                    // document.cookie is parsed only when this evaluation throws.
                    value = window.eval("$.cookie(\"" + CREDENTIALS_TOKEN +"\")");
                        
                    return value == null ? null : value.toString();
                }
                catch(final JSException e)
                {
                }
                
                
                if (value == null)
                {
                    value = window.eval("document.cookie");
                    
                    if(value != null)
                    {
                        value = parseCookie(CREDENTIALS_TOKEN, value.toString());
                    }
                }
                
            }
        }
        catch (final JSException err)
        {
            throw new NoCookies(err);
        }
        
        
        return value == null ? null : value.toString();
    }
    
      
     private Permission readPermission(Credentials credentials)
                throws SybeRo.NAServiceUnavailableException,
                       CertificateException, IOException
    {
         final String fallback = "";
        
        try
        {
            // The page body must be an integer once trimmed, and it is mapped through
            // Permission.valueOf. A non-numeric body yields NONE.
            return Permission.valueOf(Integer.parseInt(SybeRo.NAGetPage(host, "/natestp.txt", credentials, true, true).trim()));
        }
        catch(RTIException err)
        {
           ExceptionFactory.getSingleton().generateException(err);
           
            // HTTP 403 is taken as a demand for a client certificate. The resulting
            // CertificateException makes the constructor stop probing and mark the instance
            // unauthenticated.
            if (err.getNumber() == HttpURLConnection.HTTP_FORBIDDEN)
                throw new CertificateException("client cert auth required");
            
            // Other authentication failures give NONE, so the caller can still try anonymous
            // access. Any remaining error is rethrown as IOException and escapes the constructor.
            if (ExceptionFactory.isAuthFailure(err))
                return Permission.NONE;
             
            throw new IOException(err);
        }
        catch(NumberFormatException err)
        {
            return Permission.NONE;
        }
        
    }
    
    /**
     * Splits the decoded text at its first colon, so the password may itself contain colons. For
     * example, "user:pass" gives user "user" and password "pass", "user:" gives an empty password,
     * and text with no colon gives null.
     */
    private static UsernamePasswordCredentials parse(String encoded)
    {
        try
        {
            // The bytes are turned into text with the platform default charset.
            String decoded = new String(Base64.decode(encoded));
            
            int colon = decoded.indexOf(':');
            
            if(colon < 0 || colon >= decoded.length())
            {
                return null;
            }
            
            String userName = decoded.substring(0, colon);
            String password = decoded.substring(colon + 1);
            
            return new UsernamePasswordCredentials(userName, password);
        }
        catch (IOException e)
        {
            // decode failed
        }
        
        return null;
    }
    
    /**
     * Returns the text after the first "key=" up to the next ';' or the end of the string.
     * Example: key "cred" in "a=1; cred=xyz; b=2" gives "xyz". Returns null when the key is not
     * found or is null.
     */
    private static String parseCookie(final String key, final String cookies)
    {
        String value = null;
        
        if (key != null)
        {
            final String matchFor = key + '=';
            int li = cookies.indexOf(matchFor);
            int ri;
            
            
            if (li >= 0)
            {
                li += matchFor.length();
                
                ri = cookies.indexOf(';', li);
                
                if (ri < 0)
                {
                    ri = cookies.length();
                }
                
                value = cookies.substring(li, ri);
            }
        }
        
        return value;
    }
    
    /**
     * Walks up the parent chain and returns the first Applet, or null once the chain ends.
     */
    private static Applet findApplet(final Component c)
    {
        if (c instanceof Applet)
        {
            return (Applet) c;
        }
        else if (c == null)
        {
            return null;
        }
        
        return findApplet(c.getParent());
    }
    
    /**
     * A custom functional interface is used so that the probe lambda can throw the checked
     * exceptions that readPermission declares.
     */
    @FunctionalInterface
    interface Test
    {
        boolean isValid(Credentials credentials)
        throws
            SybeRo.NAServiceUnavailableException,
            CertificateException, IOException;
    }
    
    
    /**
     * A checked exception meaning the page's cookies could not be read through JavaScript.
     */
    private static class NoCookies extends Exception
    {
        public NoCookies(Throwable cause)
        {
            super(cause);
        }
        
    }
    
}
