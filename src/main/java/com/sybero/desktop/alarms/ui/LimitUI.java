/*
 * Holds the display settings for one limit: message text, background and foreground colours, font
 * and an optional audio path. Text and colours are fixed at construction, while the audio path can
 * be set afterwards. equals and hashCode cover all five values, and getJsonValue writes each of
 * them as a string.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

public class LimitUI implements JsonSupplier {

        private final Color background;
        private final Color foreground;
        private Font font = null;
        private final String text;
        private String audio = null;

        public LimitUI(LimitUI ui) {
                this(ui.getText(), ui.getBackground(), ui.getForeground(), ui.getFont());
        }

        public LimitUI(String text, Color bgcolor, Color fgcolor, Font font) {
                this.background = bgcolor;
                this.foreground = fgcolor;
                this.font = font;
                this.text = text;
        }

        public Color getBackground() {
                return background;
        }

        public Color getForeground() {
                return foreground;
        }

        public Font getFont() {
                return font;
        }

        public String getText() {
                return text;
        }

        public String getAudio() {
                return audio;
        }

        /**
         * Audio is the only value that can change after construction, and it takes part in equals
         * and hashCode.
         */
        public void setAudio(String audio) {
                this.audio = audio;
        }

        @Override
        public String toString() {
                StringBuilder buf = new StringBuilder(getClass().getSimpleName());
                buf.append("{");
                buf.append("background=").append(getBackground());
                buf.append(", ");
                buf.append("foreground=").append(getForeground());
                buf.append(", ");
                buf.append("font=").append(getFont());
                buf.append(", ");
                buf.append("text=").append(getText());
                buf.append(", ");
                buf.append("audio = ").append(getAudio());
                buf.append('}');
                return buf.toString();
        }

        /**
         * Combines the same five fields that equals compares, so equal objects get equal hashes.
         */
        @Override
        public int hashCode() {
                int hash = 3;
                hash = 97 * hash + Objects.hashCode(this.background);
                hash = 97 * hash + Objects.hashCode(this.foreground);
                hash = 97 * hash + Objects.hashCode(this.font);
                hash = 97 * hash + Objects.hashCode(this.text);
                hash = 97 * hash + Objects.hashCode(this.audio);
                return hash;
        }

        @Override
        public boolean equals(Object obj) {
                // Delegates to the typed overload; anything that is not a LimitUI, null included,
                // is unequal.
                return obj instanceof LimitUI ? equals((LimitUI) obj) : false;
        }

        public boolean equals(LimitUI ui) {
                if (this == ui) {
                        return true;
                } else if (ui == null) {
                        return false;
                } else if (!Objects.equals(this.text, ui.text)) {
                        return false;
                } else if (!Objects.equals(this.background, ui.background)) {
                        return false;
                } else if (!Objects.equals(this.foreground, ui.foreground)) {
                        return false;
                } else if (!Objects.equals(this.audio, ui.audio)) {
                        return false;
                } else {
                        return Objects.equals(this.font, ui.font);
                }
        }

        @Override
        public JsonObject getJsonValue() {
                return JsonUtils.createObjectBuilder()
                        .add("background", hex(getBackground()))
                        .add("foreground", hex(getForeground()))
                        .add("font", font == null ? "" : font.toString())
                        .add("text", getText())
                        .add("audio", getAudio() == null ? "" : getAudio())
                        .build();
        }

        /**
         * Joins red, green and blue as two uppercase hex digits each, dropping alpha, so
         * Color(255, 8, 0) gives FF0800. The color must not be null.
         */
        static String hex(Color color) {
                final String r = pad(color.getRed());
                final String g = pad(color.getGreen());
                final String b = pad(color.getBlue());
                return r + g + b;
        }

        /**
         * Left-pads one-digit values: 8 becomes 08, while 171 stays AB.
         */
        static String pad(int i) {
                final String s = Integer.toHexString(i).toUpperCase();
                return s.length() < 2 ? "0" + s : s;
        }
}
