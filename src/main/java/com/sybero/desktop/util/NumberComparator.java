/*
 * Compares Number values of mixed types by picking one common representation: Double if either
 * side is a Double, then Float, then long for Short, Integer or Long, then BigDecimal, then
 * BigInteger, and otherwise exact decimals parsed from toString(). The helpers any, toBigDecimal
 * and toBigInteger supply the type test and the conversions.
 */
package com.sybero.desktop.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;

public class NumberComparator implements Comparator<Number>
{
    @Override
    public int compare(Number l, Number r)
    {
        return compareNumbers( l, r );
    }

    public static int compareNumbers( Number l, Number r )
    {
        int compare;
        // The first matching branch wins, so Double outranks every other type. Example: Integer 3
        // against Double 2.5 compares 3.0 with 2.5 and gives a positive result.
        if( any(Double.class, l, r) )
        {
            Double lDbl = l.doubleValue();
            Double rDbl = r.doubleValue();
            // NaN sorts above everything; positive infinity sorts above finite values and negative
            // infinity below them. Two NaNs or two equal infinities compare as 0.
            if (lDbl.isNaN())
            {
                compare = rDbl.isNaN() ? 0 : 1;
            }
            else if (rDbl.isNaN())
            {
                // Reached only when the left side is not NaN, so a NaN on the right gives -1.
                compare = lDbl.isNaN() ? 1 : -1;
            }
            else if (lDbl.isInfinite())
            {
                compare = Double.compare( lDbl, rDbl );
            }
            else if (rDbl.isInfinite())
            {
                compare = Double.compare( lDbl, rDbl );
            }
            else
            {
                // BigDecimal.valueOf goes through Double.toString, so 0.1 compares as 0.1, and 0.0
                // and -0.0 compare equal here although Double.compare would order them.
                compare = BigDecimal.valueOf( lDbl ).compareTo( BigDecimal.valueOf( rDbl ) );
            }
        }
        else if( any(Float.class, l, r) )
        {
            Float lFlt = l.floatValue();
            Float rFlt = r.floatValue();
            if (lFlt.isNaN())
            {
                compare = rFlt.isNaN() ? 0 : 1;
            }
            else if (rFlt.isNaN())
            {
                compare = lFlt.isNaN() ? 1 : -1;
            }
            else if (lFlt.isInfinite())
            {
                compare = Float.compare( lFlt, rFlt );
            }
            else if (rFlt.isInfinite())
            {
                compare = Float.compare( lFlt, rFlt );
            }
            else
            {
                // valueOf widens the float to double first, so 0.1f compares as
                // 0.10000000149011612 on either side.
                compare = BigDecimal.valueOf( lFlt ).compareTo( BigDecimal.valueOf( rFlt ) );
            }
        }
        else if( any(Short.class, l, r) ||
            any(Integer.class, l, r) ||
            any(Long.class, l, r) )
        {
            // Byte is not in this list, so two Bytes fall through to the toString branch.
            compare = BigInteger.valueOf( l.longValue() ).compareTo( BigInteger.valueOf( r.longValue() ) );
        }
        else if( any(BigDecimal.class, l, r) )
        {
            compare = toBigDecimal(l).compareTo(toBigDecimal(r));
        }
        else if( any(BigInteger.class, l, r) )
        {
            compare = toBigInteger(l).compareTo(toBigInteger(r));
        }
        else
        {
            // Used for types not named above; new BigDecimal throws NumberFormatException if
            // toString() is not a plain decimal.
            final String s0 = l.toString();
            final String s1 = r.toString();
            final BigDecimal d0 = new BigDecimal( s0 );
            final BigDecimal d1 = new BigDecimal( s1 );
            compare = d0.compareTo( d1 );
        }
        return compare;
    }


    public static boolean any( Class<? extends Number> candidate, Number... numbers )
    {
        boolean match = false;
        for( int i = 0; i < numbers.length && !match; ++i )
        {
            // Exact class match only: subclasses do not count, and a null element throws.
            match = numbers[ i ].getClass() == candidate;
        }
        return match;
    }


    public static BigDecimal toBigDecimal( Number number )
    {
        BigDecimal big;
        final Class<? extends Number> type = number.getClass();
        if( BigDecimal.class == type )
        {
            big = (BigDecimal)number;
        }
        else if( Double.class == type || Float.class == type )
        {
            big = BigDecimal.valueOf( number.doubleValue() );
        }
        else if( BigInteger.class == type )
        {
            big = new BigDecimal( (BigInteger)number );
        }
        else
        {
            // Every other type, including Short, Integer, Long and unknown Number classes,
            // converts through longValue, which drops any fraction.
            big = BigDecimal.valueOf( number.longValue() );
        }
        return big;
    }


    public static BigInteger toBigInteger( Number number )
    {
        BigInteger big;
        final Class<? extends Number> type = number.getClass();
        if( BigInteger.class == type )
        {
            big = (BigInteger)number;
        }
        else if( Double.class == type || Float.class == type || BigDecimal.class == type )
        {
            // toBigIntegerExact throws ArithmeticException when there is a fraction, e.g. 2.5.
            // compareNumbers never reaches this line, because Double, Float and BigDecimal
            // operands are handled by earlier branches.
            big = toBigDecimal(number).toBigIntegerExact();
        }
        else
        {
            big = BigInteger.valueOf( number.longValue() );
        }
        return big;
    }
}
