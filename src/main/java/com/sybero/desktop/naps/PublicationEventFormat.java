/*
 * Turns a PublicationEvent into display text, and keeps a shared table of default bit widths per
 * PublicationType. NativeFormat uses the value's own toString. ColumnPropertiesFormat takes an
 * Info for the event's name from its subclass and picks a rendering by ValueFormat and type.
 * ApacheFormat writes doubles through DoubleFormatUtil into a builder it reuses. Octet sequences
 * are shown as hex except where a ColumnProperties format picks another rendering. A null event
 * gives an empty string in all three.
 */
package com.sybero.desktop.naps;

import com.sybero.desktop.naps.table.ColumnProperties;
import com.sybero.desktop.naps.table.NaUtils;
import com.sybero.desktop.util.DoubleFormatUtil;
import com.sybero.naps.PublicationType;

import java.util.EnumMap;

/**
 * Formats publication event values as text.
 * <p>
 * Implementations exist for desktop {@link ColumnProperties.Info} settings,
 * Apache XML Graphics double formatting and native number formatting.
 * </p>
 *
 * @see ValueFormat
 * @see ColumnProperties
 */
public interface PublicationEventFormat
{
    /**
     * Every derived format has a short name that describes it.
     *
     * @return a name
     */
    String getName();

    /**
     * Produces the text for the value of this event.
     *
     * @param event the one to format or null
     *
     * @return an empty string or a translated one for displaying
     */
    String format(PublicationEvent event);

    /**
     * Return a approximate default value datum width for the requested
     * PublicationType.
     *
     * @param type but never NULL
     *
     * @return width [in bits], 64 when the type is not mapped
     */
    default int getWidth(PublicationType type)
    {
        // Types missing from the table give 64. For example, INT16 gives 16, while OCTET_SEQUENCE
        // is mapped and so gives 0 rather than the default.
        return widths.getOrDefault(type, 64);
    }

    /**
     * Datum widths indexed by PublicationType.
     */
    EnumMap<PublicationType, Integer> widths = new PublicationTypeMap();

    /**
     * Initialize complete mapping the all types, implicitly required when
     * default methods are implemented.
     */
    static class PublicationTypeMap extends EnumMap<PublicationType, Integer>
    {
        /**
         * The table is built once as an interface constant, so every implementation reads the same
         * instance.
         */
        PublicationTypeMap()
        {
            super(PublicationType.class);
            put(PublicationType.INT8, 8);
            put(PublicationType.INT16, 16);
            put(PublicationType.INT32, 32);
            put(PublicationType.INT64, 64);
            put(PublicationType.REAL32, 32);
            put(PublicationType.REAL64, 64);
            // A zero width marks byte sequences, which have no fixed datum width. This is kept
            // distinct from the 64 used for unmapped types.
            put(PublicationType.OCTET_SEQUENCE, 0);
        }
    }

    static class NativeFormat implements PublicationEventFormat
    {
        public static final String NAME = "Native Double Formatting";

        @Override
        public String format(PublicationEvent event)
        {
            String string;

            if(null == event)
            {
                string = "";
            }
            else
            {
                final PublicationType type = event.getType();

                switch(type)
                {
                    case OCTET_SEQUENCE:
                        string = NaUtils.toHexString(event.getBytes(), true, true);
                        break;

                    default:
                        // An EmptyPublicationEvent yields Double.NaN here, so it displays as "NaN"
                        // rather than an empty string.
                        string = event.getNumeric().toString();
                        break;
                }
            }

            return string;
        }

        @Override
        public String getName()
        {
            return NativeFormat.NAME;
        }
    }

    /**
     * Formats values using the {@link ColumnProperties.Info} found for the
     * event's name.
     *
     */
    static abstract class ColumnPropertiesFormat implements PublicationEventFormat
    {
        public static final String NAME = "ColumnProperties Mirror";

        @Override
        public String getName()
        {
            return ColumnPropertiesFormat.NAME;
        }

        /**
         * Return information for this name - if any.
         * 
         * @param name
         * 
         * @return information for this name or null
         */
        protected abstract ColumnProperties.Info getInfo(String name);

        @Override
        public String format(PublicationEvent event)
        {
            String string;

            if(null == event)
            {
                string = "";
            }
            else
            {
                // The lookup uses the event's name, which is the name of the publication that
                // created it. When no Info is found the result is blank; there is no fallback to
                // another format.
                final ColumnProperties.Info info = getInfo(event.getName());

                if(null == info)
                {
                    string = "";
                }
                else
                {
                    string = toString(info, event);
                }
            }

            return string;
        }

        /**
         * This method repeats the null guards so callers that already hold an Info can call it
         * directly, bypassing getInfo.
         */
        public String toString(ColumnProperties.Info info, PublicationEvent event)
        {
            String string;

            if((null == event) || (null == info))
            {
                string = "";
            }
            else
            {
                final ValueFormat format = info.getFormat();
                final PublicationType type = event.getType();

                switch(type)
                {
                    case OCTET_SEQUENCE:
                        // Binary and Octal print the bytes in those bases. Decimal and ASCII both
                        // show the decoded text, and any other format falls back to hex.
                        switch(format)
                        {
                            case Binary:
                                string = NaUtils.toBinaryString(event.getBytes(), true);
                                break;
                            case Octal:
                                string = NaUtils.toOctalString(event.getBytes(), true);
                                break;
                            case Decimal:
                            case ASCII:
                                string = event.getText();
                                break;
                            default:
                                string = NaUtils.toHexString(event.getBytes(), true, true);
                                break;
                        }
                        break;

                    default:
                        final boolean isReal = ((PublicationType.REAL32 == type) || (PublicationType.REAL64 == type));
                        final Number value = event.getNumeric();

                        // Only REAL32 and REAL64 with Decimal go through the Info's number format.
                        // Real values in any other base reach the width-based branch below.
                        if((ValueFormat.Decimal == format) && isReal)
                        {
                            string = NaUtils.format(value.doubleValue(), info.getNumberFormat());
                        }
                        else if((ValueFormat.Decimal == format) && (value.longValue() < 0))
                        {
                            // Negative decimal values are shown signed.
                            string = Long.toString(value.longValue());
                        }
                        else
                        {
                            // This covers non-negative Decimal integers and every non-Decimal base
                            // for numeric types. The base comes from the ValueFormat and the width
                            // from the table; for example, INT8 passes 8.
                            final Integer width = getWidth(event.getType());
                            string = NaUtils.format(value, isReal, format.getBase(), width);
                        }
                        break;
                }
            }

            return string;
        }
    }

    static class ApacheFormat implements PublicationEventFormat
    {
        public static final String NAME = "Apache XML Graphics Formatting";

        /**
         * One builder is reused by every format call on this instance, so calls on the same
         * instance must not overlap.
         */
        private final StringBuilder builder = new StringBuilder(50);

        /**
         * The same precision is passed as both precision arguments of formatDouble.
         */
        private int precision = 7;

        @Override
        public String getName()
        {
            return ApacheFormat.NAME;
        }

        public int getPrecision()
        {
            return precision;
        }

        public void setPrecision(int precision)
        {
            this.precision = precision;
        }

        @Override
        public String format(PublicationEvent event)
        {
            String string;

            if(null == event)
            {
                string = "";
            }
            else
            {
                final PublicationType type = event.getType();

                switch(type)
                {
                    case OCTET_SEQUENCE:
                        string = NaUtils.toHexString(event.getBytes(), true, true);
                        break;

                    default:
                        // Clearing the length first stops text from the previous call from
                        // prefixing the new result.
                        this.builder.setLength(0);
                        final double value = event.getNumeric().doubleValue();
                        final int precision = getPrecision();
                        DoubleFormatUtil.formatDouble(value, precision, precision, this.builder);
                        string = this.builder.toString();
                        break;
                }
            }

            return string;
        }
    }
}
