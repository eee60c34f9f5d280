package com.sybero.config2.status;

import com.sybero.util.IndicatorRenderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * A table cell renderer for {@link StatusValue}'s.
 * <p>
 * Displays {@link StatusValue}'s, either as an indicator and its associated
 * status, or as a value of the indicated {@link Type} and units as specified by
 * the given {@link UnitsLookup}.
 * <p>
 * Additionally, if a {@link StatusValue} is resettable,
 * {@link StatusRenderer#isResetSupported()} will return true, and the given
 * value will be denoted with a reset icon.
 * 
 */
public class StatusRenderer extends IndicatorRenderer {

	private static final long serialVersionUID = 2L;

	/**
	 * When a cell is rendered with a property of this name, and a {@link Boolean}
	 * value of {@link Boolean#TRUE}, then the font of the table is applied to the
	 * rendered cell.
	 */
	public static final String HINT_USE_TABLE_FONT = "hintUseTableFont";

	/**
	 * {@link FloatFormat} is the default {@link Format} for {@link Float} values.
	 */
	public static final Format FloatFormat = new DecimalFormat("###,###,###,###,##0.000");
	/**
	 * {@link IntegerFormat} is the default {@link Format} for whole number values (integral types, including {@code long, int, short, byte, char, etc...}).
	 */
	public static final Format IntegerFormat = new DecimalFormat("###,###,###,###,###");
	/**
	 * {@link DefaultFormat} is the default {@link Format} for object values that
	 * cannot be handled by the above policy types. This implementation simply
	 * appends the given object's string form.
	 */
	public static final Format DefaultFormat = new Format() {

		private static final long serialVersionUID = 1L;

		@Override
		public StringBuffer format(Object target, StringBuffer sb, FieldPosition pos) {
			// A null target appends the text "null".
			return sb.append(target);
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			// The source string is returned unparsed.
			return source;
		}

	};

	private final static String RESET_SUPPORTED = "Double click to reset count.";
	private final static Image RESET_ICON = new ImageIcon(StatusRenderer.class.getResource("/com/sybero/config2/resource/Reset.gif")).getImage();

	private final Color defaultBackground;
	private final UnitsLookup unitsLookup;
	private Color background = null;
	private boolean supportsReset = false;

	public StatusRenderer(int size) {
		this(new EmptyUnits(), size);
	}
	public StatusRenderer(UnitsLookup unitsLookup, int size) {

		super(size);
		this.unitsLookup = unitsLookup;

		this.setFont(new Font("Arial", Font.BOLD, 14));
		this.setBackground(new Color(228, 228, 230));
		this.setOpaque(true);

		// This is captured after setBackground, so it is the colour that paintComponent later
		// compares against.
		this.defaultBackground = this.getBackground();
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value != null) {
			update((StatusValue) value);
		} else {
			this.iconLabel.setIcon(null);
			this.iconLabel.setVisible(true);
			this.textLabel.setText("-----");
			// Setting background back to the default also turns off the tint in paintComponent.
			this.setBackground(this.background = this.defaultBackground);
			this.setResetSupported(false);
		}

		// The hint is read from this renderer's own client properties, not from the table's.
		Boolean b = (Boolean) this.getClientProperty(HINT_USE_TABLE_FONT);
		if (b != null && b) {
			this.setFont(table.getFont());
		}

		return this;
	}

	/**
	 * Update the component with the given {@link StatusValue}.
	 * 
	 * @param status
	 */
	public void update(final StatusValue status) {
		if (status != null) {

			setResetSupported(status.isResetSupported());

			if (status.getType().equals(Type.Indicator)) {

				this.iconLabel.setVisible(true);
				Indicator indicator = (Indicator) status.getValue();

				// background holds the indicator colour for the tint in paintComponent, while the
				// component's own background is cleared below.
				this.background = indicator.getColor();

				Icon icon = getIcon(indicator.getColor());

				this.iconLabel.setIcon(icon);

				StringBuilder b = new StringBuilder();
				b.append(getFormat(status).format(indicator.getDescription()));

				String s = this.unitsLookup.getUnits(status);
				if (s != null) {
					b.append(s);
				}

				this.textLabel.setHorizontalAlignment(SwingConstants.LEADING);
				this.textLabel.setText(b.toString());

				this.setBackground(null);
				this.setBorder(null);

			} else {

				this.iconLabel.setIcon(null);
				this.iconLabel.setVisible(false);
				try {

					StringBuilder b = new StringBuilder();

					// push the value through the Format matching the status type
					b.append(getFormat(status).format(status.getValue()));

					String s = this.unitsLookup.getUnits(status);
					if (s != null) {
						b.append(s);
					}
					// Numeric values are right-aligned, everything else left-aligned.
					int hAlign = (Type.Float.equals(status.getType()) || (Type.Whole.equals(status.getType()))) ? SwingConstants.TRAILING
							: SwingConstants.LEADING;
					this.textLabel.setHorizontalAlignment(hAlign);

					// The units are part of the label text, so surrounding spaces are
					// stripped before the text is set.
					this.textLabel.setText(b.toString().trim());

				} catch (RuntimeException e) {

					// Reached when the Format rejects the value; for example, DecimalFormat throws
					// IllegalArgumentException for a non-Number under a Float or Whole type. The
					// raw toString is shown instead, right-aligned.
					this.textLabel.setHorizontalAlignment(SwingConstants.TRAILING);

					StringBuilder c = new StringBuilder();
					c.append(status.getValue().toString());

					String s = this.unitsLookup.getUnits(status);
					if (s != null) {
						c.append(s);
					}

					this.textLabel.setText(c.toString().trim());

				}
				
				this.setBackground(this.background = this.defaultBackground);
				this.padBorder();

			}
			this.setToolTipText(status.isResetSupported() ? RESET_SUPPORTED : null);
		} else {

			this.iconLabel.setIcon(null);
			this.iconLabel.setVisible(true);
			this.textLabel.setText("-----");

			this.setBackground(this.background = this.defaultBackground);
			this.setResetSupported(false);
		}
	}

	public Format getFormat(final StatusValue status) {
		Format decider;
		Type type = status.getType();

		if (type.equals(Type.Float)) {
			// Float values get three decimals with grouping, so 1234.5 shows as 1,234.500. Whole
			// values are grouped without decimals, so 1234567 shows as 1,234,567. Any other type
			// is appended as its string form.
			decider = FloatFormat;
		} else if (type.equals(Type.Whole)) {
			decider = IntegerFormat;
		} else {
			decider = DefaultFormat;
		}

		return decider;
	}

	protected void padBorder() {
		// A 3 px border in the background colour insets the text without a visible frame.
		this.setBorder(BorderFactory.createLineBorder(this.getBackground(), 3));
	}

	protected void paintComponent(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;

		// Indicator colours are drawn as a 25% translucent fill over the whole cell, and the
		// default background gets no fill. Composite and colour are restored so the rest of the
		// painting is unaffected.
		if (this.background != null && !this.background.equals(this.defaultBackground)) {
			Composite alt = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);
			Composite orig = g2.getComposite();

			Color c = g2.getColor();

			g2.setComposite(alt);
			g2.setColor(this.background);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			g2.setComposite(orig);
			g2.setColor(c);
		}

		super.paintComponent(graphics);
		if (isResetSupported()) {
			// The reset icon is drawn after the label contents so it stays on top, 11 px from the
			// right edge and 9 px from the bottom.
			g2.drawImage(RESET_ICON, this.getWidth() - 11, this.getHeight() - 9, null);
		}
	}

	/**
	 * this makes sure anti-aliasing is used for Graphics2D, on anything inherited
	 * from the table cell renderer !
	 */
	@Override
	public void paint(Graphics graphics) {
		if (graphics instanceof Graphics2D) {
			((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		super.paint(graphics);
	}

	/**
	 * Return a {@link StatusLedIcon} to represent the status indicator.
	 * @return the icon object
	 */
	protected synchronized Icon getIcon(Color color) {
		return StatusLedIcon.getIcon(color, this.getIndicatorSize());
	}

	protected JLabel createLabel() {
		return new StatusLabel();
	}

	public boolean isResetSupported() {
		return this.supportsReset;
	}
	public void setResetSupported(boolean supportsReset) {
		this.supportsReset = supportsReset;
	}

	private class StatusLabel extends JLabel {
		private static final long serialVersionUID = 1L;

		@Override
		public void paint(Graphics graphics) {
			if (graphics instanceof Graphics2D) {
				((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			super.paint(graphics);
		}
	}

	public static class StatusTimeRenderer extends TimeRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Unwraps the StatusValue so TimeRenderer receives its Long time value.
			return super.getTableCellRendererComponent(table, ((StatusValue) value).getValue(), isSelected, hasFocus, row, column);
		}
	}

	/**
	 * As the name states, this returns an empty string for the units field of the
	 * {@code StatusLabel.}
	 * 
	 */
	public static class EmptyUnits implements UnitsLookup {
		@Override
		public String getUnits(StatusItem item) {
			// Returns empty rather than null, so the text is appended with nothing added.
			return "";
		}
	}

}
