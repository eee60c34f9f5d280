package com.sybero.desktop.glg;

import java.awt.Font;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Simple utility class to help with mapping font types and sizes between GLG and Java.
 */
public class GlgFontUtils {
  /**
   * The font style enum.
   */
  public static enum Style {

    Plain(Font.PLAIN, "Plain"),
    Bold(Font.BOLD, "Bold"),
    Italic(Font.ITALIC, "Italic"),
    BoldItalic(Font.BOLD | Font.ITALIC, "Bold-Italic");
    private final int style;
    private final String name;

    private Style(int style, String name) {
      this.style = style;
      this.name = name;
    }

    public int getStyle() {
      return style;
    }

    @Override
    public String toString() {
      return name;
    }

    /**
     * Maps the specified Java Font to its equivalent {@link Style}.
     *
     * @param font the Java Font
     * @return the equivalent {@link Style}
     */
    public static Style valueOf(Font font) {
      // Only the exact bold, italic or bold-italic style values match; any other style value falls
      // back to Plain.
      switch (font.getStyle()) {
        case Font.BOLD:
          return Bold;
        case Font.ITALIC:
          return Italic;
        case Font.BOLD | Font.ITALIC:
          return BoldItalic;
        default:
          return Plain;
      }
    }
  }
  /*
   * -------------------------------------------------------------------------------
   * FIELDS STORING global (static) lookup maps for fonts and sizes
   * -------------------------------------------------------------------------------
   */
  static final Map<Integer, Integer> glgToJavaSize = new LinkedHashMap<>();

  // GLG to Java size
  static final Map<Integer, Integer> javaToGlgSize = new LinkedHashMap<>(); // Java to
  // GLG size

  static final Map<Integer, JavaFont> glgToJavaFont = new LinkedHashMap<>(); // GLG
  // to
  // Java
  // font

  static final Map<JavaFont, Integer> javaToGlgFont = new LinkedHashMap<>(); // Java
  // to
  // GLG
  // font
  /*
   * -------------------------------------------------------------------------------
   * PUBLIC STATIC CLASSES TO HOLD GLG AND JAVA FONT INFO
   * -------------------------------------------------------------------------------
   */

  /**
   * Holds GLG Font information - the font <code>Type</code> constant (0..11) for
   * the appropriate GLG Font type and the <code>Size</code> constant (0..6) for the
   * appropriate GLG Font size.
   */
  public static class GlgFont {
    public final int Type;
    public final int Size;

    public GlgFont(int type, int size) {
      // Out-of-range values are clamped rather than rejected, e.g. type -3 becomes 0 and type 15
      // becomes 11, so Type is always a key of glgToJavaFont.
      this.Type = (type < 0) ? 0 : (type > 11) ? 11 : type;
      // Size is clamped to 0..6 (e.g. 9 becomes 6), so it is always a key of glgToJavaSize.
      this.Size = (size < 0) ? 0 : (size > 6) ? 6 : size;
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares, so equal GlgFonts hash alike.
      return 19 * (19 * 3 + this.Type) + this.Size;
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
      final GlgFont other = (GlgFont) obj;
      if (this.Type != other.Type) {
        return false;
      }
      if (this.Size != other.Size) {
        return false;
      }
      return true;
    }
  }

  /**
   * Holds Java Font information - the font name and style.
   */
  public static class JavaFont {
    public final int Type;
    public final String Name;

    public JavaFont(String name, int type) {
      this.Type = type;
      // The name is lowercased so hashCode agrees with the case-insensitive equals, e.g.
      // "SansSerif" and "sansserif" hash alike.
      this.Name = name.toLowerCase();
    }

    public JavaFont(Font font) {
      this.Name = font.getName().toLowerCase();
      this.Type = font.getStyle();
    }

    public Font derive() {
      // Without a size the font is 10 point, the same as GLG size 1.
      return new Font(this.Name, this.Type, 10);
    }

    public Font derive(int size) {
      return new Font(this.Name, this.Type, size);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof JavaFont) {
        final JavaFont other = (JavaFont) obj;
        return other.Name.equalsIgnoreCase(this.Name) && other.Type == this.Type;
      }
      return false;
    }

    @Override
    public int hashCode() {
      int hash = 3;
      hash = 53 * hash + this.Type;
      hash = 53 * hash + Objects.hashCode(this.Name);
      return hash;
    }
  }

  static {
    // GLG TO JAVA SIZE MAP
    glgToJavaSize.put(0, 8);
    glgToJavaSize.put(1, 10);
    glgToJavaSize.put(2, 12);
    glgToJavaSize.put(3, 14);
    glgToJavaSize.put(4, 18);
    glgToJavaSize.put(5, 24);
    glgToJavaSize.put(6, 34);

    // JAVA TO GLG SIZE MAP
    glgToJavaSize.entrySet().forEach(entry -> {
      final Integer key = entry.getKey();
      final Integer value = entry.getValue();
      // The Java sizes are all distinct, so the inverse map also has 7 entries, e.g. 18 maps back
      // to GLG size 4.
      javaToGlgSize.put(value, key);
    });

    glgToJavaFont.put(0, new JavaFont("Monospaced", Font.BOLD));
    glgToJavaFont.put(1, new JavaFont("Monospaced", Font.BOLD | Font.ITALIC));
    glgToJavaFont.put(2, new JavaFont("Monospaced", Font.PLAIN));
    glgToJavaFont.put(3, new JavaFont("Monospaced", Font.ITALIC));
    glgToJavaFont.put(4, new JavaFont("SansSerif", Font.BOLD));
    glgToJavaFont.put(5, new JavaFont("SansSerif", Font.BOLD | Font.ITALIC));
    glgToJavaFont.put(6, new JavaFont("SansSerif", Font.PLAIN));
    glgToJavaFont.put(7, new JavaFont("SansSerif", Font.ITALIC));
    glgToJavaFont.put(8, new JavaFont("Serif", Font.BOLD));
    glgToJavaFont.put(9, new JavaFont("Serif", Font.BOLD | Font.ITALIC));
    glgToJavaFont.put(10, new JavaFont("Serif", Font.PLAIN));
    glgToJavaFont.put(11, new JavaFont("Serif", Font.ITALIC));

    // JAVA TO GLG FONT MAP
    glgToJavaFont.entrySet().forEach(entry -> {
      final Integer key = entry.getKey();
      final JavaFont value = entry.getValue();
      // The twelve name and style pairs are distinct, so each maps back to exactly one GLG type,
      // e.g. ("sansserif", BOLD) maps to 4.
      javaToGlgFont.put(value, key);
    });
  }
  
  public static JavaFont[] getJavaFonts() {
    final Collection<JavaFont> values = glgToJavaFont.values();
    // LinkedHashMap keeps insertion order, so array index i holds the font for GLG type i.
    return values.toArray(new JavaFont[values.size()]);
  }

  public static Integer[] getJavaSizes() {
    final Collection<Integer> values = glgToJavaSize.values();
    // Sizes come back in GLG order: 8, 10, 12, 14, 18, 24, 34.
    return values.toArray(new Integer[values.size()]);
  }


  /**
   * Maps a {@link GlgFont} object to a Java Font.
   *
   * @param font a GLG Font object to map
   * @return the Java Font
   */
  public static Font derive(GlgFont font) {
    Integer jSize = glgToJavaSize.get(font.Size);  // Get corresponding Java
    // font size
    if (jSize == null) {            // If no matching Java size is found
      // A GlgFont size is clamped to 0..6, and every value in that range is mapped.
      jSize = 10;                   // use default Java size
    }

    // Get GLG font <-> Java font mapping. glgToJavaFont map contains
    // GLG font types and the corresponding Java fonts.
    JavaFont jNative = glgToJavaFont.get(font.Type);

    // if the font type is not found
    if (jNative == null) {
      jNative = new JavaFont("Monospaced", Font.BOLD);
    }

    // produce the Java font from the decoded font name and type,
    // with the size corresponding to the GLG font size constant
    return jNative.derive(jSize);
  }

  /**
   * Maps a Java Font to the {@link GlgFont} object.
   *
   * @param font a Java Font to map
   * @return the GLG Font object
   */
  public static GlgFont derive(Font font) {

    // Get mapping of the specified font to the GLG font type
    final JavaFont jjNative = new JavaFont(font);
    // This is null for any name and style pair outside the twelve mapped ones, so it then falls
    // back to GLG type 0, the same Monospaced bold used as the default in the other direction.
    Integer glg = javaToGlgFont.get(jjNative);
    if (glg == null) {
      glg = 0;
    }

    final int size = font.getSize();
    // Only the exact sizes 8, 10, 12, 14, 18, 24 and 34 match; any other size, e.g. 16, becomes
    // GLG size 2 (12 point).
    Integer resolvedSize = javaToGlgSize.get(size);
    if (resolvedSize == null) {
      resolvedSize = 2;
    }

    return new GlgFont(glg, resolvedSize);
  }

  private GlgFontUtils() {
  }
}
