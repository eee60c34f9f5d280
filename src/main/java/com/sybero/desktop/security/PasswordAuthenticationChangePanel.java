/*
 * Builds and validates a change-password form: a painted banner, a read-only user name, an
 * optional current-password field and two new-password fields. setPasswordAuthentication fills the
 * user name, decides whether the current password is asked for and moves focus.
 * getPasswordAuthentication runs validateAuthentication and either throws the collected results or
 * returns the user name with the first new password. The visibility of the current-password field
 * drives both validation and getCurrentPassword. The nested image panel holds its image softly,
 * reloads it through an optional loader, and stretches it over its inner area when painting.
 */
package com.sybero.desktop.security;

import com.sybero.config2.properties.ExtendedFieldValidationException;
import com.sybero.config2.properties.PropertyValidator.ValidationResult;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.util.ComponentUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.util.GraphicsUtilities;

/**
 * A panel, styled after the SwingX {@code JXLoginPane}, that allows a server password
 * to be changed by the end user
 * 
 */
public class PasswordAuthenticationChangePanel extends javax.swing.JPanel {

	/**
	 * Creates new PasswordAuthenticationChangePanel
	 */
	public PasswordAuthenticationChangePanel() {
		// Must run first, because the banner image is sized from the preferred sizes set here (415
		// wide, 50 high) and every field used below is created here.
		initComponents();

		((JXImagePanel) bannerPanel).setImage(createLoginBanner());

		// Replaces the white set in initComponents with the look-and-feel colour for this key.
		bannerLabel.setForeground(UIManager.getColor("JXLoginPane.bannerForeground"));
	}

	public String getBannerText() {
		return bannerLabel.getText();
	}

	public void setBannerText(String text) {
		bannerLabel.setText(text);
	}

	/**
	 * Sets the user name and whether the current password has to be entered.
	 * 
	 */
	public void setPasswordAuthentication(String user, boolean current) {
		// clear() also empties the user field, which is filled again just below; it does not touch
		// the current-password field, which is reset separately.
		clear();
		
		userField.setText(user);
		
		currentPswdField.setText("");
		// Hiding the label and the field removes the current password from validation and makes
		// getCurrentPassword return null.
		currentPswdLabel.setVisible(current);
		currentPswdField.setVisible(current);
		
		pswd1Field.setText("");
		pswd2Field.setText("");
		
		// Deferred so the focus request runs after events already queued, letting the visibility
		// change above take effect first.
		SwingUtilities.invokeLater(() -> {
			if (currentPswdField.isVisible()) {
				currentPswdField.requestFocusInWindow();
				currentPswdField.requestFocus();
			} else {
				pswd1Field.requestFocusInWindow();
				pswd1Field.requestFocus();
			}
		});
	}

	/**
	 * @return a PasswordAuthentication containing the contents of userField and
	 *         pswd1Field
	 */
	public PasswordAuthentication getPasswordAuthentication() throws ExtendedFieldValidationException {
		// Every rule is checked before throwing, so the exception carries all failures at once; a
		// blank user name and mismatched passwords, for example, give two results.
		Collection<ValidationResult> ar = validateAuthentication();
		if (!ValidationResult.isValid(ar)) {
			throw new ExtendedFieldValidationException(ar.toArray(new ValidationResult[ar.size()]));
		}
		// Only the first new-password field is returned; the confirmation field matters only
		// through the match check.
		return new PasswordAuthentication(getUserName(), getPassword());
	}
	
	/**
	 * @return String Current password for the configured server, or null if it is not shown
	 */
	public String getCurrentPassword() {
		// A shown but blank field gives an empty string, not null; validation reports that case as
		// a blank current password.
		return currentPswdField.isVisible() ? new String(currentPswdField.getPassword()) : null;
	}

	/**
	 * Validates the username and passwords in the GUI. If invalid value is found, an
	 * ValidationResult describing the error is added to a list. If the list of
	 * ValidationResult after the validation process is empty, the input is ok.
	 * 
	 */
	public Collection<ValidationResult> validateAuthentication() {
		// Results keep check order: user name, match, blank new password, blank current password.
		List<ValidationResult> result = new LinkedList<ValidationResult>();
		
		if (ComponentUtils.isBlank(userField)) {
			result.add(new ValidationResult("No User Name"));
		}
		// Compares the char arrays element by element; two blank fields are equal, so the blank
		// check below is what rejects them.
		if (!Arrays.equals(pswd1Field.getPassword(), pswd2Field.getPassword())) {
			result.add(new ValidationResult("Passwords Do Not Match"));
		}
		if (ComponentUtils.isBlank(pswd1Field)) {
			result.add(new ValidationResult("Blank New Password"));
		}
		// The current password is required only while its field is visible, as chosen in
		// setPasswordAuthentication.
		if (currentPswdField.isVisible() && ComponentUtils.isBlank(currentPswdField)) {
			result.add(new ValidationResult("Blank Current Password"));
		}
		
		return result;
	}

	// Getters and Setters
	// ------------------------------------------------------------------------

	public String getUserName() {
		return userField.getText();
	}

	public char[] getPassword() {
		return pswd1Field.getPassword();
	}

	/**
	 * Leaves the current-password field untouched.
	 */
	public void clear() {
		userField.setText("");
		pswd1Field.setText("");
		pswd2Field.setText("");
	}

	/**
	 * Lays out a two-column GridBagLayout: the banner spans row 0, each of rows 1 to 4 holds one
	 * label and one field, and a filler sits in row 5.
	 */
	private void initComponents() {
		bannerPanel = new JXImagePanel();
		bannerLabel = new JLabel();
		userLabel = new JLabel();
		userField = new JTextField();
		currentPswdLabel = new JLabel();
		currentPswdField = new JPasswordField();
		pswd1Label = new JLabel();
		pswd1Field = new JPasswordField();
		pswd2Label = new JLabel();
		pswd2Field = new JPasswordField();
		// With weighty 1 below, the filler absorbs extra vertical space so rows 1 to 4 stay at the
		// top.
		filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));

		setMinimumSize(new Dimension(271, 200));
		setPreferredSize(new Dimension(415, 220));
		setLayout(new GridBagLayout());

		bannerPanel.setMinimumSize(new Dimension(86, 50));
		bannerPanel.setName("bannerPanel"); // NOI18N
		bannerPanel.setPreferredSize(new Dimension(86, 50));
		bannerPanel.setLayout(new GridBagLayout());

		bannerLabel.setFont(new Font("Arial", Font.BOLD, 28));
		bannerLabel.setForeground(new Color(255, 255, 255));
		bannerLabel.setText("Change Password");
		bannerLabel.setName("bannerLabel"); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// Fill and weights let the label cover the whole banner, inset 10 pixels from the left.
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		bannerPanel.add(bannerLabel, gridBagConstraints);

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		// REMAINDER makes the banner span both columns.
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		add(bannerPanel, gridBagConstraints1);

		userLabel.setText("User Name");
		userLabel.setMaximumSize(new Dimension(200, 30));
		userLabel.setName("userLabel"); // NOI18N
		gridBagConstraints1 = new GridBagConstraints();
		// gridx stays RELATIVE, so this label and the next field take the next free columns, 0 and
		// 1, of row 1.
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(15, 20, 0, 0);
		add(userLabel, gridBagConstraints1);

		// The user name is display only; it comes from setPasswordAuthentication.
		userField.setEditable(false);
		userField.setMinimumSize(new Dimension(80, 30));
		userField.setName("userField"); // NOI18N
		userField.setPreferredSize(new Dimension(80, 30));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(15, 5, 0, 20);
		add(userField, gridBagConstraints1);

		currentPswdLabel.setText("Current Password");
		currentPswdLabel.setMaximumSize(new Dimension(200, 15));
		currentPswdLabel.setName("currentPswdLabel"); // NOI18N
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
		add(currentPswdLabel, gridBagConstraints1);

		currentPswdField.setMinimumSize(new Dimension(80, 30));
		currentPswdField.setName("currentPswdField"); // NOI18N
		currentPswdField.setPreferredSize(new Dimension(80, 30));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		// Only the field column has weightx 1, so extra width goes to the fields while the labels
		// keep their preferred width.
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 20);
		add(currentPswdField, gridBagConstraints1);

		pswd1Label.setText("New Password");
		pswd1Label.setMaximumSize(new Dimension(200, 30));
		pswd1Label.setName("pswd1Label"); // NOI18N
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
		add(pswd1Label, gridBagConstraints1);

		pswd1Field.setMinimumSize(new Dimension(80, 30));
		pswd1Field.setName("pswd1Field"); // NOI18N
		pswd1Field.setPreferredSize(new Dimension(80, 30));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 20);
		add(pswd1Field, gridBagConstraints1);

		pswd2Label.setText("Confirm New Password");
		pswd2Label.setMaximumSize(new Dimension(200, 30));
		pswd2Label.setName("pswd2Label"); // NOI18N
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(5, 20, 10, 0);
		add(pswd2Label, gridBagConstraints1);

		pswd2Field.setMinimumSize(new Dimension(80, 30));
		pswd2Field.setName("pswd2Field"); // NOI18N
		pswd2Field.setPreferredSize(new Dimension(80, 30));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		// The bottom inset of 10 on row 4 separates the last field from the filler.
		gridBagConstraints1.insets = new Insets(5, 5, 10, 20);
		add(pswd2Field, gridBagConstraints1);

		filler1.setName("filler1"); // NOI18N
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weighty = 1.0;
		add(filler1, gridBagConstraints1);
	}

	/**
	 * Paints an image as wide as the panel's preferred size and as high as the banner's, 415 by 50
	 * with the sizes from initComponents, using the UIManager font and colours.
	 */
	Image createLoginBanner() {
		int width = getPreferredSize().width;
		int height = bannerPanel.getPreferredSize().height;

		// create image
		BufferedImage image = GraphicsUtilities.createCompatibleImage(width, height);

		// draw banner into image
		Graphics2D g2 = image.createGraphics();
		try {
			g2.setFont(UIManager.getFont("JXLoginPane.bannerFont"));
			// For right-to-left text, the scale mirrors the x axis and the translate shifts it
			// back by the width, so x=0 maps to the right edge.
			if (!getComponentOrientation().isLeftToRight()) {
				// RTL text: flip text around y-axis
				g2.scale(-1, 1);
				g2.translate(-width, 0);
			}
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,	RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// background
			g2.setColor(UIManager.getColor("JXLoginPane.bannerDarkBackground"));
			g2.fillRect(0, 0, width, height);
			// The shape starts at 60% of the height on the left, curves to 75% at the right edge,
			// runs down to the bottom corners and back up to 80% on the left; with height 50 these
			// are y=30, 37.5 and 40.
			GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			path.moveTo(0, height * 0.6F);
			path.curveTo(width * 0.167F, height * 1.2F, width * 0.667F, height * -0.5F, width, height * 0.75F);
			path.lineTo(width, height);
			path.lineTo(0, height);
			path.lineTo(0, height * 0.8F);
			path.closePath();
			// The gradient runs from dark at the bottom to light at the top and fills the wave
			// drawn over the dark background.
			g2.setPaint(new GradientPaint(0, height, UIManager.getColor("JXLoginPane.bannerDarkBackground"), 0, 0, UIManager.getColor("JXLoginPane.bannerLightBackground")));
			g2.fill(path);
		} finally {
			// In finally, so the graphics context is disposed even if a lookup or paint call
			// throws.
			g2.dispose();
		}

		return image;
	}

	/**
	 * The image may be set directly, read from a URL, or produced by imageLoader; the soft
	 * reference lets it be reclaimed under memory pressure, after which the loader recreates it.
	 */
	protected static class JXImagePanel extends JXPanel {
		private static final Logger LOG = Logger.getLogger(PasswordAuthenticationChangePanel.JXImagePanel.class.getName());

		/**
		 * An enumeration of the "style" options.
		 */
		public enum Style {
			/** Center the image, neither scaling nor tiling have any effect. */
			CENTERED,
			/**
			 * Tile the image.
			 */
			TILED,
			/**
			 * Scale the image.
			 */
			SCALED,
			/**
			 * Scale the image while keeping the aspect ratio consistent.
			 */
			SCALED_KEEP_ASPECT_RATIO
		}

		/** Reference to the actual image */
		private SoftReference<Image> img = new SoftReference<>(null);

		/** An optional image loader. */
		private Callable<Image> imageLoader;

		/**
		 * Drawn in place of the image while an asynchronous load through imageLoader is pending.
		 */
		private Image defaultImage;

		/**
		 * Create a new ImagePanel with no image set.
		 */
		public JXImagePanel() {
			// does nothing
		}

		/**
		 * Create a new ImagePanel loading the image from a resource at the specified
		 * URL.
		 */
		public JXImagePanel(URL url) {
			try {
				// A read failure is logged and leaves the panel with no image.
				setImage(ImageIO.read(url));
			} catch (Exception e) {
				LOG.log(Level.WARNING, "", e);
			}
		}

		/**
		 * Sets the image that is displayed.
		 *
		 * @param image
		 */
		public void setImage(Image image) {
			// Identity comparison: setting the same image object again fires no event and does not
			// repaint.
			if (image != img.get()) {
				Image oldImage = img.get();
				img = new SoftReference<>(image);
				firePropertyChange("image", oldImage, img);

				// Invalidating makes layout reread getPreferredSize, which derives from the image
				// size.
				invalidate();
				repaint();
			}
		}

		/**
		 * Returns the image to be displayed.
		 * 
		 * @return the image
		 */
		public Image getImage() {
			Image image = img.get();
			// Reloads synchronously on the calling thread once the soft reference is cleared; a
			// loader failure is logged and null is returned.
			if (image == null && imageLoader != null) {
				try {
					image = imageLoader.call();
					img = new SoftReference<>(image);
				} catch (Exception e) {
					LOG.log(Level.WARNING, "", e);
				}
			}
			return image;
		}

		/**
		 * {@inheritDoc}. If this component has set its preferredSize explicitly, this
		 * size is returned. Otherwise, if this component has a set background image,
		 * the image size plus insets is returned. If an image is not set, it delegates
		 * to its super classes getPreferredSize.
		 */
		@Override
		public Dimension getPreferredSize() {
			// An explicit preferred size wins, as with the banner's 86 by 50; otherwise a 100 by
			// 40 image with 5-pixel insets all round gives 110 by 50.
			if (!isPreferredSizeSet() && img != null) {
				Image image = img.get();
				if (image != null) {
					int iw = image.getWidth(null);
					int ih = image.getHeight(null);
					// A dimension of -1 means the image is still loading, so the superclass size
					// is used.
					if (iw != -1 && ih != -1) {
						Insets insets = getInsets();
						int w = iw + (insets.left + insets.right);
						int h = ih + (insets.top + insets.bottom);
						return new Dimension(w, h);
					}
					return super.getPreferredSize();
				}
			}
			return super.getPreferredSize();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void paintComponent(Graphics graphics) {
			super.paintComponent(graphics);
			Graphics2D g = (Graphics2D) graphics;

			Image image = img.get();
			// Unlike getImage, painting runs the loader on the shared executor and draws
			// defaultImage meanwhile; done() passes the result to setImage on the event thread,
			// which repaints. Each paint while the image is missing submits another load.
			if (image == null && imageLoader != null) {
				ExecutorServices.getDefault().getService().execute(new FutureTask<Image>(imageLoader) {
					@Override
					protected void done() {
						super.done();
						SwingUtilities.invokeLater(()-> {
							try {
								// get() does not block here because done() runs after the task has
								// finished.
								JXImagePanel.this.setImage(get());
							} catch (InterruptedException e) {
								// Ignore...
							} catch (ExecutionException e) {
								LOG.log(Level.WARNING, "", e);
							}
						});
					}
				});

				image = defaultImage;
			}
			if (image != null) {
				int iw = image.getWidth(null);
				int ih = image.getHeight(null);

				// if the image hasn't loaded yet, don't draw it
				if (iw == -1 || ih == -1) {
					return;
				}

				Insets insets = getInsets();
				// The image is stretched over the inner area without keeping its aspect ratio.
				int panelWidth = getWidth() - insets.left - insets.right;
				int panelHeight = getHeight() - insets.top - insets.bottom;

				g.drawImage(image, insets.left, insets.top, panelWidth, panelHeight, null);
			}
		}

		public void setDefaultImage(Image defaultImage) {
			this.defaultImage = defaultImage;
		}

		public void setImageLoader(Callable<Image> imageLoader) {
			this.imageLoader = imageLoader;
		}
	}

	// Variables declaration - do not modify                     
	private JLabel bannerLabel;
	/**
	 * Declared as JPanel but created as a JXImagePanel in initComponents, which the constructor's
	 * cast relies on.
	 */
	private JPanel bannerPanel;
	private JPasswordField currentPswdField;
	private JLabel currentPswdLabel;
	private Box.Filler filler1;
	private JPasswordField pswd1Field;
	private JLabel pswd1Label;
	private JPasswordField pswd2Field;
	private JLabel pswd2Label;
	private JTextField userField;
	private JLabel userLabel;
	// End of variables declaration                   

}
