/*
 * Text field whose document filters typed or pasted text down to characters that can appear in
 * numbers. Its getters parse the text and yield 0 when it doesn't parse. setValue writes through
 * setText, which passes the same filter.
 */
package com.sybero.util;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumericTextField extends JTextField {

	public NumericTextField(int nCols) {
		super(nCols);
	}

	public void setValue(int val) {
		setText(Integer.toString(val));
	}

	public void setValue(long val) {
		setText(Long.toString(val));
	}

	public void setValue(double val) {
		setText(Double.toString(val));
	}

	public double getDoubleValue() {
		double out = 0;
		try {
			out = Double.parseDouble(getText());
		} catch (Exception ignored) {
			;
		}

		return out;
	}

	public int getIntValue() {
		int out = 0;
		try {
			out = Integer.parseInt(getText());
		} catch (Exception ignored) {
			;
		}

		return out;
	}

	public long getLongValue() {
		long out = 0;
		try {
			out = Long.parseLong(getText());
		} catch (Exception ignored) {
			;
		}

		return out;
	}

	@Override
	protected Document createDefaultModel() {
		return new NumericDocument();
	}

	static class NumericDocument extends PlainDocument {

		@Override
		public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException {

			if (str == null) {
				return;
			}

			char[] numArray = str.toCharArray();
			int len = 0;

			for (int i = 0; i < numArray.length; i++) {
				// Keeps digits, '.', '-', 'e', 'E', 'o' and 'x' in their order, compacting them to
				// the front of the array, so pasting "12a3" inserts "123". Only single characters
				// are checked, so "1-2" is accepted and then parses as 0.
				if (Character.isDigit(numArray[i]) || numArray[i] == '.' || numArray[i] == '-' || numArray[i] == 'e' || numArray[i] == 'E' || numArray[i] == 'o' || numArray[i] == 'x') {
					numArray[len++] = numArray[i];
				}
			}

			super.insertString(offs, new String(numArray, 0, len), a);
		}
	}
}
