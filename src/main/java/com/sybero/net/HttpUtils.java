/*
 * Helpers for HTTP client code: reading a response stream into text, building a '&'-joined
 * parameter string, and wrapping a connection so try-with-resources disconnects it. Also here are
 * a connection object that reports a fixed code and message without network traffic, and a way to
 * reduce a response to a short message. The two simplifyContent methods apply the same rule, one
 * to values already read and one to a live connection, whose body they read through
 * read(InputStream, String).
 */
package com.sybero.net;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class HttpUtils {
     private HttpUtils() {}

     /**
      * Decodes with the platform default charset and ends every line, the last one included, with
      * the platform line separator; an empty stream gives an empty builder. The try block closes
      * the reader and, with it, the passed stream.
      */
     public static StringBuilder read(InputStream in) throws IOException {

          if (in == null) throw new IOException("No input stream present");

          StringBuilder builder = new StringBuilder();

          try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
               String line = null;
               while ((line = br.readLine()) != null) {
                    builder.append(line).append(System.lineSeparator());
               }
          }

          return builder;
     }

     public static class ParamBuilder {

          /**
           * Kept in insertion order, which is the order of the built string.
           */
          private final List<Param> params = new LinkedList<>();

          public static ParamBuilder create() {
               return new ParamBuilder();
          }

          private ParamBuilder() {}

          public ParamBuilder add(String name, Object value) {
               return add(new Param(name, value));
          }

          public ParamBuilder add(String name) {
               return add(new Param(name, ""));
          }

          public ParamBuilder add(Param param) {
               this.params.add(param);
               return this;
          }

          /**
           * Param does not override equals, so only the very instance passed in is removed, and
           * only its first occurrence.
           */
          public ParamBuilder remove(Param param) {
               this.params.remove(param);
               return this;
          }

          public String build() {
               StringBuilder builder = new StringBuilder();

               // Each Param's field=value text is encoded with UTF-8, and a '&' goes between
               // entries but not after the last one; with no params the result is an empty string.
               for (Iterator<Param> i = this.params.iterator(); i.hasNext(); ) {
                    Param param = i.next();
                    try {
                         builder.append(URLEncoder.encode(param.toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException ex) {
                         throw new IllegalArgumentException(ex);
                    }
                    if (i.hasNext()) {
                         builder.append('&');
                    }
               }

               return builder.toString();
          }

          public String toString() {
               return build();
          }
     }

     public static class Param {

          private final String field;
          private final Object value;

          /**
           * A null field throws NullPointerException. A null value is stored as an empty string,
           * so toString gives "field=" instead of "field=null".
           */
          public Param(String field, Object value) {
               this.field = Objects.requireNonNull(field);
               this.value = (value == null ? "" : value);
          }

          public String toString() {
               return getField() + "=" + getValue();
          }

          public String getField() {
               return field;
          }

          public Object getValue() {
               return value;
          }

     }

     /**
      * close only disconnects the connection, so a caller can hold the connection in
      * try-with-resources and reach it through get.
      */
     public static class ConnectionWrapper<T extends HttpURLConnection> implements Closeable, Supplier<T> {

          public static<T extends HttpURLConnection> ConnectionWrapper of(T connection) {
               return new ConnectionWrapper(connection);
          }

          private final T connection;

          protected ConnectionWrapper(T connection) {
               this.connection = connection;
          }

          public void close() throws IOException {
               connection.disconnect();
          }

          @Override
          public T get() {
               return connection;
          }
     }

     /**
      * connect and disconnect do nothing, and every stream getter returns a new empty stream.
      * Written output goes to a buffer that is never read, and getContent returns the message.
      * Code that only inspects the code, message and streams can therefore handle it like a real
      * response.
      */
     public static class VoidConnection extends HttpURLConnection {

          private final String message;

          private final int code;

          public VoidConnection(int code, String message, URL url) {
               super(url);
               this.message = message;
               this.code = code;
          }

          @Override
          public void disconnect() {

          }

          @Override
          public boolean usingProxy() {
               return false;
          }

          @Override
          public void connect() {

          }

          @Override
          public InputStream getErrorStream() {
               return new ByteArrayInputStream(new byte[0]);
          }

          @Override
          public String getResponseMessage() throws IOException {
               return message;
          }

          @Override
          public int getResponseCode() throws IOException {
               return code;
          }

          @Override
          public OutputStream getOutputStream() throws IOException {
               return new ByteArrayOutputStream();
          }

          @Override
          public InputStream getInputStream() throws IOException {
               return new ByteArrayInputStream(new byte[0]);
          }

          @Override
          public Object getContent(Class[] classes) throws IOException {
               return message;
          }

          @Override
          public Object getContent() throws IOException {
               return message;
          }
     }

     public static String simplifyContent(int responseCode, String responseMessage, String responseContent) {
          String simplified = "";
          // Matches only those three opening tags exactly as written, ignoring case, so "<SCRIPT>"
          // counts but "<script src=x>" does not.
          Predicate<String> tags = Pattern.compile("<script>|<link>|<style>", Pattern.CASE_INSENSITIVE).asPredicate();
          // Short content with none of those tags is kept as text: tags are stripped, newlines
          // become spaces, every occurrence of the code's digits is removed, and the result is
          // trimmed. Example: code 404 with "<h1>404 Not Found</h1>" gives "Not Found". Longer
          // content, or content with those tags, is replaced by code and message, e.g. "404 Not
          // Found".
          if (responseContent.length() <= 512 && !tags.test(responseContent))
               simplified = responseContent.replaceAll("<[^>]*>", "")
               .replaceAll("\\n", " ")
               .replace(String.valueOf(responseCode), "")
               .trim();
          else
               simplified = responseCode + " " + responseMessage;

          return simplified;
     }

     public static String simplifyContent(HttpURLConnection con, Function<HttpURLConnection, InputStream> streamGetter) {
          String simplified = "";
          String code = "";
          String message = "";
          String content = "";
          // Each value is set as soon as its call returns, so after a failure the earlier values
          // stay and the later ones remain empty.
          try {
               code = String.valueOf(con.getResponseCode());
               message = con.getResponseMessage();
               // If streamGetter returns null, such as an absent error stream, read throws, and
               // the catch below takes the response message as the content instead.
               content = read(streamGetter.apply(con), "\n");
          } catch (IOException ex) {
               try {
                    // If this fails too, content stays empty and the result is an empty string.
                    content = con.getResponseMessage();
               } catch (IOException ex1) {}
          }

          Predicate<String> tags = Pattern.compile("<script>|<link>|<style>", Pattern.CASE_INSENSITIVE).asPredicate();
          if (content.length() <= 512 && !tags.test(content)) {
               simplified = content.replaceAll("<[^>]*>", "").replaceAll("\\n", " ");
               // Guarded because an empty code leaves no digits to remove.
               if (!code.isEmpty()) {
                    simplified = simplified.replace(code, "");
               }
               simplified = simplified.trim();
          } else
               simplified = code + " " + message;

          return simplified;
     }

     public static String read(InputStream in, String joiner) throws IOException {

          // Decodes as UTF-8, joins the lines with joiner (none after the last), then trims.
          // Unlike read(InputStream), it does not close the stream.
          if (in == null) throw new IOException("No input stream present");

          BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

          return r.lines().collect(Collectors.joining(joiner)).trim();
     }
}
