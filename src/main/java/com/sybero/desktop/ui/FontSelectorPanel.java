/*
 * Lets the user pick a font name, style and size, and shows the choice live on a sample text area.
 * The constructor builds the widgets with initComponents, then fills the name combo with the
 * installed fonts and preselects the given default. Every change to name, style or size calls
 * updateFontExample, which builds the font through getSelectedFont and applies it to the sample.
 * Callers read the final choice with getSelectedFont.
 */
package com.sybero.desktop.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FontSelectorPanel extends JPanel
{
	private static final long serialVersionUID = -674598412309778416L;
	
	/**
	 * Holds the list shown in the name combo: the installed fonts, with the default font added at
	 * index 0 when it is not installed.
	 */
	private final DefaultComboBoxModel fontModel;
	private JTextArea example;
	private JScrollPane exampleScrollPane;
	private JLabel fontLabel;
	private JComboBox fonts;
	private JSpinner size;
	private JLabel sizeLabel;
	private JComboBox style;
	private JLabel styleLabel;
	
	public FontSelectorPanel(Font defaultFont)
	{
		initComponents();
		// The installed fonts are queried once here, so fonts installed after the panel is built
		// do not appear in the list.
		Font[] availableFonts  = GraphicsEnvironment
			.getLocalGraphicsEnvironment()
			.getAllFonts();
		
		Font[] listedFonts = null;
		int selectedIndex = -1;
		// Finds the first installed font whose name matches the default's, ignoring case, and
		// stops at that match.
		for (int index = 0; selectedIndex < 0
			&& index < availableFonts.length; ++index)
		{
			if (defaultFont.getName().equalsIgnoreCase(availableFonts[index].getName()))
			{
				selectedIndex = index;
			}
		}
		
		// A match keeps the installed array as is; without one the list grows by one entry. For
		// example, 300 installed fonts and no match give 301 entries, with the default at index 0.
		if (selectedIndex >= 0)
		{
			listedFonts = availableFonts;
		}
		else
		{
			// The default font is not installed, so it is prepended and selected
			selectedIndex = 0;
			listedFonts = new Font[availableFonts.length + 1];
			listedFonts[0] = defaultFont;
			System.arraycopy(availableFonts, 0, listedFonts, 1, availableFonts.length);
		}
		
		fontModel = new DefaultComboBoxModel(listedFonts);
		
		fonts.setModel(fontModel);
		// This fires the combo's action listener, which is already attached in initComponents, so
		// the sample is updated with the spinner's starting value of 4.0.
		fonts.setSelectedIndex(selectedIndex);
		
		// Shows the font name instead of the font's string form
		fonts.setRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;


			@Override
			public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus)
			{
				Font font = (Font) value;
				// Null values are passed through unchanged, and Font values are shown by their
				// name.
				Object fontString = font == null ? font : font.getName();
				return super.getListCellRendererComponent(list, fontString, index,
					isSelected,
					cellHasFocus);
			}
		});
		
		// The style index maps directly onto Font.PLAIN (0), BOLD (1), ITALIC (2) and BOLD|ITALIC (3),
		// matching the order of the style model entries.
		style.setSelectedIndex(defaultFont.getStyle());
		
		// The value is set before the change listener is attached, so this call does not refresh
		// the sample by itself. The call on the last line of the constructor covers that.
		size.setValue(Double.valueOf(defaultFont.getSize2D()));
		// Name and style changes arrive through the combos' action listeners. Size changes arrive
		// only through this listener.
		size.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				updateFontExample();
			}
		});
		
		// Makes sure the sample reflects the default size, which the earlier listener calls ran
		// before.
		updateFontExample();
	}
	
	/**
	 * returns the custom specified font
	 * 
	 * @return the selected font, based on the font name, style and size
	 */
	public Font getSelectedFont()
	{
		Font font = (Font) fonts.getSelectedItem();
		int fontStyle = style.getSelectedIndex();
		// The spinner model holds Double values, so the value is read as a Number and converted to
		// float.
		Number fontSize = (Number) size.getValue();
		// The style index is passed as the style bits, and the size as a float. For example, Arial
		// with "Bold" (index 1) and 12.5 gives Arial bold at 12.5 points.
		return null == font ? null : font.deriveFont(fontStyle, fontSize.floatValue());
	}

	/**
	 * Updates the font example
	 */
	private void updateFontExample()
	{
		// When nothing is selected, the sample keeps its current font.
		Font selectedFont = getSelectedFont();
		if (null != selectedFont)
		{
			example.setFont(selectedFont);
		}
	}
	
	/**
	 * Creates and lays out all widgets and attaches the combo listeners. It must run before the
	 * constructor touches fonts, style or size, because those fields are null until here.
	 */
	private void initComponents()
	{
		//@formatter:off
		exampleScrollPane = new JScrollPane();
		example = new JTextArea();
		{
			styleLabel = new JLabel();
			sizeLabel = new JLabel();
			size = new JSpinner();
			
			fontLabel = new JLabel();
			fonts = new JComboBox();
			style = new JComboBox();
		}
		
		example.setColumns(20);
		example.setRows(5);
		example.setText("The quick brown fox jumped over the lazy dog.");
		exampleScrollPane.setViewportView(example);
		
		styleLabel.setText("Style");
		sizeLabel.setText("Size");
		size.setFont(new Font("Arial", Font.PLAIN, 12));
		// The size runs from 4.0 to 72.0 points in steps of 0.5, starting at 4.0.
		size.setModel(new SpinnerNumberModel(4.0, 4.0, 72.0, 0.5));
		fontLabel.setText("Name");
		fonts.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
		fonts.setMaximumRowCount(16);

		fonts.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				update(ae);
			}
		});

		{
			style.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
			// The order Plain, Bold, Italic, Bold Italic gives indexes 0 to 3, which
			// getSelectedFont uses directly as style bits.
			style.setModel(new DefaultComboBoxModel(
				new String[]
				{
					"Plain", "Bold", "Italic", "Bold Italic"
				}));
			style.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					update(ae);
				}
			});
			
			GroupLayout layout = new GroupLayout(this);
			setLayout(layout);
			layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(exampleScrollPane, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
							.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
									.addComponent(fontLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
									.addComponent(fonts, GroupLayout.Alignment.TRAILING, 0, 160, Short.MAX_VALUE))
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addGroup(layout.createSequentialGroup()
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(style, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE))
									.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addGap(4, 4, 4)
										.addComponent(styleLabel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
									.addComponent(sizeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(size, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE))))
						.addContainerGap())
			);
			// The style combo and size spinner are given the same width.
			layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {size, style});

			layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(fontLabel)
							.addComponent(styleLabel)
							.addComponent(sizeLabel))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(size, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(style, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(fonts, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(exampleScrollPane, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
						.addContainerGap())
			);
			// The three input widgets are given the same height, so they line up in one row.
			layout.linkSize(SwingConstants.VERTICAL, new Component[] {fonts, size, style});
		}
		//@formatter:on
	}

	private void update(ActionEvent e)
	{
		updateFontExample();
	}
}
