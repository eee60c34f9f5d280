/*
 * Builds a menu item that opens a hyperlink in a Browser when clicked. The constructor derives the
 * visible label from the Hyperlink name by decoding one HTML entity through the fixed replacements
 * table, copies the tooltip and icon, and registers the item as its own ActionListener.
 * actionPerformed then hands the link, the undecoded name and the item itself to Browser.browse.
 * The nested PageInfo adds group, level and position data to a Hyperlink and sorts by level before
 * the base ordering.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.ui.menus.MenuManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PageLink extends MenuManager.JMenuItemEx implements ActionListener {

  public static class PageInfo extends Hyperlink {

    private String group;
    private boolean inactive;
    private int level;
    private double vertical;

    public String getGroup() {
      return group;
    }

    public void setGroup(String group) {
      this.group = group;
    }

    public boolean isInactive() {
      return inactive;
    }

    public void setInactive(boolean inactive) {
      this.inactive = inactive;
    }

    public int getLevel() {
      return level;
    }

    public void setLevel(int level) {
      this.level = level;
    }

    public double getVertical() {
      return vertical;
    }

    public void setVertical(double vertical) {
      this.vertical = vertical;
    }

    /**
     * Level decides only when the argument is also a PageInfo: levels 1 and 2 give a negative
     * result whatever the names. Equal levels, or a plain Hyperlink argument, fall back to
     * Hyperlink.compareTo.
     */
    @Override
    public int compareTo(Hyperlink o) {
      int r = 0;
      if (o instanceof PageInfo) {
        PageInfo rhs = (PageInfo) o;
        r = Integer.valueOf(getLevel()).compareTo(rhs.getLevel());
      }
      return r == 0 
          ? super.compareTo(o)
          : r;
    }
  } 

  /**
   * Only the all-lowercase and all-uppercase spellings are keys, so a mixed-case entity such as
   * "&Amp;" is left as it is.
   */
  private static final Map<String, String> replacements;
  static {
    Map<String, String> map = new HashMap<>();
    map.put("&amp;", "&");
    map.put("&AMP;", "&");
    map.put("&copy;", "(c)");
    map.put("&COPY;", "(c)");
    map.put("&reg;", "(R)");
    map.put("&REG;", "(R)");

    replacements = Collections.unmodifiableMap(map);
  }

  private final Hyperlink info;
  private final Browser browser;

  public PageLink(Browser browser, Hyperlink info) {
    String title = info.getName();
    // Replace the first known HTML entity in the title with plain text
    int i = title.indexOf('&');
    // Only the first '&' and the first ';' after it are looked at. If that entity is unknown,
    // later ones stay untouched. A known one is replaced everywhere: "A &amp; B &amp;" becomes "A
    // & B &".
    int j = i >= 0
        ? title.indexOf(';', i)
        : -1;
    if (i != -1 && j != -1) {
      String sub = title.substring(i, j + 1);
      String entity = replacements.get(sub);
      if (entity != null) {
        title = title.replace(sub, entity);
      }
    }
    setText(title);
    setName(title);
    this.browser = browser;
    this.info = info;
    addActionListener(this);
    String tooltip = info.getTooltip(); 
    if (!isEmpty(tooltip)) {
      setToolTipText(tooltip);
    }
    setIcon(info.getIcon());
  }

  public Hyperlink getInfo() {
    return info;
  }

  public String getLink() {
    return info.getLink();
  }

  public Browser getBrowser() {
    return browser;
  }

  @Override
  public String toString() {
    return getText();
  }

  private boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Passes the original Hyperlink name, not the decoded label that getText and toString return.
    getBrowser().browse(getLink(), getInfo().getName(), this);
  }
}
