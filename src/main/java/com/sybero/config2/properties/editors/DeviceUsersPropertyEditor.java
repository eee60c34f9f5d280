/*
 * Shows which users hold a device, parsing the property's string value into user names with
 * OwnerUsersParser and the provider stored in the property's metadata. When there are no users or
 * one user, a LinkLabel is shown. With two or more users, a combo box is shown whose first entry
 * is the "<multiple>" marker, and the full list goes into the tooltip. The panel holds one of the
 * two at a time, and single() and multi() swap them in on demand. Clicking the link writes the raw
 * value as a cookie through the enclosing LifecycleEditor. The nested DeviceUsersPanel puts this
 * editor beside its label and hides itself while the property is missing or not applicable.
 */
package com.sybero.config2.properties.editors;

import com.sybero.config2.properties.GenericPropertyInfo;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.shim.LifecycleEditor;
import com.sybero.unc.NaUNC;
import com.sybero.util.ComponentUtils;
import com.sybero.util.OwnerUsersParser;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.ui.LinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * {@link PropertyEditor} that treats properties as indicating which users
 * have open connections to the device.
 * The property value is parsed into a list of user names.
 * 
 * If there are several users, a {@link JComboBox} is used to provide a
 * more compact representation.
 * Otherwise the single user is displayed as a {@link LinkLabel}.
 * 
 */
public class DeviceUsersPropertyEditor
extends ComponentUtils.OpaquePanel
implements PropertyEditor<GenericPropertyInfo<String>> {

	/**
	 * Icons are loaded from classpath resources when the class loads; LOCKED_ICON is the default
	 * icon on the label.
	 */
	public static final Icon LOCKED_ICON = new ImageIcon(
				DeviceUsersPropertyEditor.class.getResource("/com/sybero/config2/resource/lock2.png"));
	public static final Icon UNLOCKED_ICON = new ImageIcon(
			DeviceUsersPropertyEditor.class.getResource("/com/sybero/config2/resource/lock_open2.png"));
    /**
     * The tint is applied only when the editor is built with withContainer set.
     */
    private static final Color BACKGROUND = new Color(0xb7d7f0);

    private final JLabel label = new JLabel();
    private GenericPropertyInfo<String> property= null;
    /**
     * Created on first need by multi(); it is null until then and is in the panel only while two
     * or more users are shown.
     */
    private JComboBox<String> multi = null;
    /**
     * Created on first need by single(); it is in the panel only while zero or one user is shown.
     */
    private LinkLabel single = null;
    private boolean showIcon = true;
    private Icon icon = LOCKED_ICON; // initially locked

    /**
     * With withContainer the label becomes opaque with a gray line border on the tinted
     * background; without it the label is left plain, which is how DeviceUsersPanel builds it.
     */
    public DeviceUsersPropertyEditor(boolean withContainer) {
        super(new BorderLayout());
        if (withContainer) {
        	setBackground(BACKGROUND);
        	label.setOpaque(true);
        	label.setBorder(BorderFactory.createLineBorder(Color.gray));
        }
        label.setIcon(icon);
        label.setText("In Use By");
    }

    public DeviceUsersPropertyEditor() { this(true); }

    public boolean isShowingIcon() { return this.showIcon; }
    /**
     * Refreshes only when the setting actually changes.
     */
    public void setShowingIcon(boolean show) {
    	if (this.showIcon != show) {
        	this.showIcon = show;
        	update();
    	}
    }

    public Icon getIcon() { return this.icon; }
    public void setIcon(Icon icon) {
    	this.icon = icon;
    	update();
    }

    @Override
    public void setFont(Font font) {
    	super.setFont(font);
    	// The null checks matter because the superclass constructor can call this override before
    	// the fields are set, and the child components are created only on first use.
    	Optional.ofNullable(label).ifPresent(l -> l.setFont(font));
    	Optional.ofNullable(single).ifPresent(l -> l.setFont(font));
    	Optional.ofNullable(multi).ifPresent(m -> m.setFont(font));
    }

    @Override
    public void setBackground(Color bg) {
    	super.setBackground(bg);
    	Optional.ofNullable(label).ifPresent(l -> l.setBackground(bg));
    	Optional.ofNullable(single).ifPresent(l -> l.setBackground(bg));
    	Optional.ofNullable(multi).ifPresent(m -> m.setBackground(bg));
    }

    /**
     * The provider is stored in the property's metadata under the class name of NaUNC.Provider;
     * the result is null when there is no property or no such entry.
     */
    private NaUNC.Provider getProvider() {
        NaUNC.Provider p = null;
        if (this.property != null) {
            p = (NaUNC.Provider)this.property.getValue(NaUNC.Provider.class.getName());
        }
        return p;
    }

	@Override
	public void update(Observable o, Object arg) {
        update();
	}

	@Override
	public void stopEditing() { /* do nothing */ }

    @Override
    public void setProperty(GenericPropertyInfo<String> property) {
    	// Moves the observer registration from the old property to the new one, so only the
    	// current property triggers refreshes.
    	Optional.ofNullable(getProperty()).ifPresent(p -> p.deleteObserver(this));
        this.property = property;
    	Optional.ofNullable(getProperty()).ifPresent(p -> p.addObserver(this));
        update();
    }

	@Override
	public GenericPropertyInfo<String> getProperty() { return this.property; }

	@Override
	public JComponent getPropertyEditor() { return this; }

	@Override
	public JComponent getPropertyLabel() { return this.label; }

	protected void update() {
        GenericPropertyInfo<String> p = getProperty();
        try {
        	// With no property the default title and an empty link are shown, which also puts the
        	// LinkLabel into the panel.
        	if (p == null) {
        		label.setText("In Use By");
            	single().setLink("", "");
        	} else {
        		// The hintHTMLDisplayName value is preferred for the title; otherwise the plain
        		// display name is used.
        		String html = Optional.ofNullable((String)p.getValue("hintHTMLDisplayName")).orElseGet(p::getDisplayName);
        		label.setText(html);
        		// If reading the value throws PropertyIOException, the refresh stops here, is
        		// caught below, and the display keeps whatever was already set.
        		List<String> users = parseUsers(p.get());
        		// parseUsers adds the marker only when there is more than one user, so a size
        		// below 2 means zero or one real user.
        		if (users.size() < 2) {
        			String user = users.isEmpty() ? "" : users.get(0);
        			String url = Optional.ofNullable((String)p.getValue("hintURL")).orElse("");
        			single().setLink(user, url);
        		} else {
        			JComboBox<String> m = multi();
        			DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)m.getModel();
        			// The model is replaced only when the entries differ element by element, so a
        			// refresh with the same users keeps the existing model and its selection. For
        			// example, ["<multiple>", "a", "b"] against an identical model leaves it
        			// untouched.
        			boolean same = model.getSize() == users.size();
        			for (int i = 0; same && i < users.size(); i++) {
        				same = Objects.equals(users.get(i), model.getElementAt(i));
        			}
        			if (!same) {
        				m.setModel(new DefaultComboBoxModel<>(users.toArray(new String[0])));
        			}
                }
        	}
        	// The icon is reapplied on every refresh; null hides it when showIcon is off.
        	label.setIcon(isShowingIcon() ? getIcon() : null);
        } catch (Property.PropertyIOException ex) { /* do nothing */ }
    }

    /**
     * Also sets the tooltips as a side effect. For users a and b the tooltip becomes
     * "<html>a<br>b<br>", and the returned list is ["<multiple>", "a", "b"].
     */
    protected List<String> parseUsers(String value) {
    	final String MULTI = "<multiple>";
        LinkedList<String> users = OwnerUsersParser.parseUsers(value, Optional.ofNullable(getProvider()));
        if (users.isEmpty()) {
        	setToolTipText((String)null);
        } else if (users.size() == 1) {
        	setToolTipText(users.getFirst());
        } else {
        	StringBuilder tip = new StringBuilder("<html>");
        	users.forEach(u -> tip.append(u).append("<br>"));
        	setToolTipText(tip.toString());
        }
        label.setToolTipText(getToolTipText());
        if (users.size() > 1) {
        	// The marker goes first, so a fresh combo model starts with it as the selected entry.
        	users.addFirst(MULTI);
        }
        return users;
    }

    protected JComboBox<String> multi() {
        if (multi == null) {
            multi = new JComboBox<String>();
            multi.setFont(getFont());
            multi.setBackground(getBackground());
        }
        // removeAll drops the LinkLabel, if present, so only the combo box occupies the centre.
        if (multi.getParent() == null) {
        	removeAll();
            add(multi, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
        return multi;
    }

    protected LinkLabel single() {
        if (single == null) {
        	single = new LinkLabel();
            single.setBackground(getBackground());
            single.setFont(getFont());
            // The link uses a bold version of the panel's font.
            single.setFont(single.getFont().deriveFont(Font.BOLD));

            // A click parses the current raw value again. If the owner is known and a
            // LifecycleEditor is found from this component, the value is written and flushed as a
            // cookie named by the owner's prefix plus ".inst".
            single.addActionListener(e -> {
            	Optional.ofNullable(getProperty()).ifPresent(p -> ComponentUtils.safely(() -> {
            		String v = p.get();
                    final OwnerUsersParser.Owner owner = OwnerUsersParser.parse(v);
                    if (!OwnerUsersParser.Owner.Unknown.equals(owner)) {
                    	LifecycleEditor le = ComponentUtils.find(this, LifecycleEditor.class);
                    	if (le != null) {
	                    	Cookie cookie = new Cookie(owner.getCookiePrefix()+"."+"inst", v);
	                        CookieManager cm = le.getCookieManager();
	                    	cm.write(cookie);
	                    	cm.flush();
                    	}
                    }
            	}));
            });
        }
        // removeAll drops the combo box, if present, so only the link occupies the centre.
        if (single.getParent() == null) {
        	removeAll();
            add(single, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
        return single;
    }

    /**
     * Places the label and the editor side by side, followed by glue, and starts hidden until a
     * property that is applicable is set.
     */
    public static class DeviceUsersPanel
    extends ComponentUtils.OpaquePanel
    implements PropertyEditor<GenericPropertyInfo<String>> {

    	private final DeviceUsersPropertyEditor editor;
    	private final JComponent label;

    	public DeviceUsersPanel() {
    		super(new GridBagLayout());

    		setVisible(false);

        	editor = new DeviceUsersPropertyEditor(false);

        	label = editor.getPropertyLabel();
    		// The label is made transparent and borderless so it blends into this row.
    		label.setOpaque(false);
    		label.setBorder(null);

        	GridBagConstraints gbc = new GridBagConstraints();
        	gbc.gridy = 0;
        	gbc.fill = GridBagConstraints.BOTH;
        	// Both cells get 2 pixels above and below; the editor also gets a 4-pixel gap after
        	// the label.
        	gbc.insets.top = gbc.insets.bottom = 2;
    		add(label, gbc);
        	gbc.insets.left = 4;
    		add(editor, gbc);

        	// glue
        	gbc.insets.left = 0;
    		// The glue takes all extra width, which keeps the label and the editor at the left.
    		gbc.weightx = 1.0;
    		add(ComponentUtils.fill(), gbc);
    	}

		@Override
	    public void setFont(Font font) {
	    	super.setFont(font);
	    	Optional.ofNullable(label).ifPresent(p -> p.setFont(font));
	    	Optional.ofNullable(editor).ifPresent(e -> e.setFont(font));
	    }

    	public boolean isShowingIcon() {
    		return editor.isShowingIcon();
    	}
    	public void setShowingIcon(boolean showIcon) {
    		editor.setShowingIcon(showIcon);
    	}

		@Override
		public void update(Observable o, Object arg) {
	        updateEditor();
		}

		@Override
		public void stopEditing() {
			editor.stopEditing();
		}

	    @Override
	    public void setProperty(GenericPropertyInfo<String> p) {
	    	// The panel observes the same property as the inner editor, so a change refreshes both
	    	// the editor's content and this panel's visibility.
	    	Optional.ofNullable(getProperty()).ifPresent(pp -> pp.deleteObserver(this));
    		editor.setProperty(p);
	    	Optional.ofNullable(getProperty()).ifPresent(pp -> pp.addObserver(this));
	        updateEditor();
	    }

		@Override
		public GenericPropertyInfo<String> getProperty() {
			return editor.getProperty();
		}

		@Override
		public JComponent getPropertyEditor() { return this; }

		@Override
		public JComponent getPropertyLabel() { return this.label; }

		public void updateEditor() {
			GenericPropertyInfo<String> p = getProperty();

			boolean curVisible = isVisible();
			// Visible only when a property is set and it reports itself applicable.
			boolean newVisible = (p == null) ? false : p.isApplicable();
			if (curVisible != newVisible) {
				setVisible(newVisible);
			}
			revalidate();
			repaint();
		}
    }
}
