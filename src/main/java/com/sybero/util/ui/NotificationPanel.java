/*
 * An OverPanel overlay that shows a grey framed box holding a bold centred message, an optional
 * icon and a close icon. Text and icon changes are applied both to the visible messageLabel and to
 * the unattached renderTestLabel, and the measured preferred size of renderTestLabel is fixed on
 * messageLabel. A mouse press while enabled and working removes one work registration, and
 * OverPanel hides the panel once none are left. The close icon is shown only while the panel is
 * enabled.
 */
package com.sybero.util.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class NotificationPanel extends OverPanel {

   private static final String RESOURCE_PATH = "/com/sybero/config2/resource/";

   public static final Icon EDIT_ICON = new ImageIcon(NotificationPanel.class.getResource(RESOURCE_PATH+"application_edit.png"));
   
   public static final Icon ERROR_ICON = new ImageIcon(NotificationPanel.class.getResource(RESOURCE_PATH+"error_32.png"));
   
   public static final Icon WARNING_ICON = new ImageIcon(NotificationPanel.class.getResource(RESOURCE_PATH+"warning_32.png"));
   
   public static final Icon INFORMATION_ICON = new ImageIcon(NotificationPanel.class.getResource(RESOURCE_PATH+"information_32.png"));
   
	private JLabel closeLabel;
	private JLabel messageLabel;
	private JPanel messagePanel;
	private JLabel renderTestLabel;
	
	public NotificationPanel() {
	   this("");
	}
	
	public NotificationPanel(Icon icon) {
       // Every constructor without an explicit value uses 0.20 transparency for the grey backdrop.
       this("", icon, 0.20f);
    }

	public NotificationPanel(String text) {
       this(text, null, 0.20f);
   }

	public NotificationPanel(String text, Icon icon) {
      this(text, icon, 0.20f);
   }

	public NotificationPanel(String text, Icon icon, float transparency) {
       super(transparency);
       
       // Must run before setText and setIcon, which dereference the labels that it creates.
       this.initComponents();
       this.setText(text);
       this.setIcon(icon);
       // Removes the blocking listener that OverPanel's constructor installed, so presses reach
       // the listener added below.
       this.enableMouseEventPassThrough(true);
       
       // Only later changes to enabled are tracked. The close icon starts visible whatever the
       // initial state.
       this.addPropertyChangeListener("enabled", event -> {
          closeLabel.setVisible(isEnabled());
       });
       
       addMouseListener(new MouseAdapter() {
          
          @Override
          public void mousePressed(MouseEvent e) {
             shoo();
          }
          
          // Only the press leads here, as one click fires both a press and a click.
          // deregisterWork drops the oldest entry whatever owner is passed.
          private void shoo() {
             if (isEnabled() && isWorking()) {
                // This panel is passed as the owner.
                NotificationPanel.this.deregisterWork(NotificationPanel.this);
             }
          }
       });
    }

	public void setNotification(String text, Icon icon) {
	   this.setText(text);
	   this.setIcon(icon);
	}

	public String getText() {
	   return messageLabel.getText();
	}
	
	/**
	 * A single String resolves to this overload and not to the varargs one.
	 */
	public void setText(String text) {
       messageLabel.setText(text);
       renderTestLabel.setText(text);
       // renderTestLabel shares messageLabel's font, alignment, gap and text position, so its
       // preferred size fits this text with the current icon.
       Dimension size = renderTestLabel.getPreferredSize();
       messageLabel.setPreferredSize(size);
    }
	
	public void setText(String ... lines) {
	   // Each line is followed by a break, so ("A", "B") gives "<html>A<br>B<br>".
	   StringBuilder sb = new StringBuilder("<html>");
	   
	   for(String line : lines) {
	      sb.append(line).append("<br>");
	   }
	   
	   this.setText(sb.toString());
	}
	
	public Icon getIcon() {
	   return messageLabel.getIcon();
	}
	
	/**
	 * A null icon is allowed and is passed by the text-only constructors. The size is measured
	 * again so the label fits with or without the icon.
	 */
	public void setIcon(Icon icon) {
      messageLabel.setIcon(icon);
      renderTestLabel.setIcon(icon);
      Dimension size = renderTestLabel.getPreferredSize();
      messageLabel.setPreferredSize(size);
   }
	
	private void initComponents() {

	   renderTestLabel = new JLabel();
		messagePanel = new JPanel();
		messageLabel = new JLabel();
		closeLabel = new JLabel();

		renderTestLabel.setFont(new Font("Arial", Font.BOLD, 18));
		renderTestLabel.setHorizontalAlignment(SwingConstants.CENTER);
      renderTestLabel.setIconTextGap(30);
      renderTestLabel.setName("renderTestLabel");
      renderTestLabel.setVerticalTextPosition(SwingConstants.TOP);

		setLayout(new GridBagLayout());

		messagePanel.setBackground(new Color(211, 211, 211));
		messagePanel.setBorder(BorderFactory.createTitledBorder(""));
		messagePanel.setName("messagePanel"); // NOI18N
		messagePanel.setLayout(new GridBagLayout());

		messageLabel.setFont(new Font("Arial", Font.BOLD, 18));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText("Text");
		messageLabel.setIconTextGap(30);
		messageLabel.setName("messageLabel"); // NOI18N
		messageLabel.setVerticalTextPosition(SwingConstants.TOP);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// No right inset here, because the close icon's own left inset of 10 provides the gap.
		gridBagConstraints.insets = new Insets(10, 10, 10, 0);
		messagePanel.add(messageLabel, gridBagConstraints);

		closeLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/config2/resource/fileclose.png"))); // NOI18N
		closeLabel.setName("closeLabel"); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		
		gridBagConstraints.gridy = 0;
		// Keeps the close icon at the top of the box instead of centred beside the text.
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		messagePanel.add(closeLabel, gridBagConstraints);

		// Default constraints centre the box at its preferred size within the overlay.
		add(messagePanel, new GridBagConstraints());
	}
}
