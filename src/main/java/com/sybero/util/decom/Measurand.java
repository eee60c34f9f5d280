/*
 * Describes one value carried in a telemetry stream: its bit range, word, subframe and
 * supercommutation placement, data type and bit order, engineering-unit conversion, threshold,
 * simulation value, name, units and comment. Every setter assigns its field and then fires a named
 * property change through one PropertyChangeSupport, and a listener installed by the constructor
 * clears the broken flag whenever any other property really changes. MeasurandType.validate checks
 * the type against the bit width a TelemetryMap reports, and validate hands the full check to
 * MeasurandValidator. Copies, clones and deserialized instances are all built by the copy
 * constructor, so each gets its own change support.
 */
package com.sybero.util.decom;

import com.sybero.util.ComponentUtils;
import com.sybero.util.serial.FrameSyncUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Measurand defines the starting bit, ending bit, offset, engineering units,
 * multiplier, name and comment for a given value.
 */

public class Measurand implements Cloneable, Serializable
{
    private static final long	serialVersionUID	= -478676011374864353L;

    /**
     * Property names used as the event names of the matching setters, so listeners can register
     * for a single property through the named addPropertyChangeListener overload.
     */
    public static final String	PROP_STARTBIT		= "startBit";
    public static final String	PROP_ENDBIT			= "endBit";
    public static final String	PROP_LENGTH			= "length";
    public static final String	PROP_COMMENT		= "comment";
    public static final String	PROP_APERIODIC		= "aperiodic";
    public static final String	PROP_NAME			= "name";
    public static final String	PROP_TYPE			= "type";
    public static final String	PROP_ORDER			= "order";
    public static final String	PROP_ENGINEERINGUNITSMULTIPLIER	= "engineeringUnitsMultiplier";
    public static final String	PROP_ENGINEERINGUNITSFORMULA	= "engineeringUnitsFormula";
    public static final String	PROP_ENGINEERINGUNITSOFFSET	= "engineeringUnitsOffset";
    public static final String	PROP_ENGINEERINGUNITSTYPE	= "engineeringUnitsType";
    public static final String	PROP_UNITS			= "units";
    public static final String	PROP_THRESHOLD		= "threshold";
    public static final String	PROP_SIMTYPE		= "simType";
    public static final String	PROP_SIMVALUE		= "simValue";
    public static final String	PROP_SUBFRAMEDIVISOR	= "subframeDivisor";
    public static final String	PROP_SUBFRAMEOFFSET	= "subframeOffset";
    public static final String	PROP_WORDOFFSET		= "wordOffset";
    public static final String	PROP_SUPERCOM_COUNT	= "supercomCount";
    public static final String	PROP_SUPERCOM_WORDINTERVAL	= "supercomWordInterval";
    public static final String	PROP_BROKEN			= "broken";

    /**
     * Neutral conversion values (offset 0, multiplier 1) that setEngineeringUnitsType writes back
     * whenever the chosen type does not use them.
     */
    public static final double	ENGINEERING_UNITS_OFFSET_DEFAULT	= 0.0;
    public static final double	ENGINEERING_UNITS_MULTIPLIER		= 1.0;

    public enum Simulation
    {
        UseValue( 0, "Use Value" ),
        Input( 1, "Input" );

        private final int	value;
        private final String	name;

        private Simulation( int value, String name )
        {
            this.value = value;
            this.name = name;
        }

        public int getValue()
        {
            return this.value;
        }

        @Override
        public String toString()
        {
            return this.name;
        }

        /**
         * Maps a stored number back to a constant; only 1 gives Input, and any other number,
         * including unknown ones, gives UseValue.
         */
        public static Simulation get( int value )
        {
            return value == Input.getValue() ? Input : UseValue;
        }
    }

    public enum EngineeringUnitType
    {
        None( 0, "None", 1 ),
        ScaleOffset( 1, "Scale/Offset", 1 ),
        Formula( 2, "Formula", 5 );

        private final int	value;
        private final String	name;
        private final int	version;

        private EngineeringUnitType( int value, String name, int version )
        {
            this.value = value;
            this.name = name;
            this.version = version;
        }

        public int getValue()
        {
            return this.value;
        }

        public int getVersion()
        {
            return this.version;
        }

        @Override
        public String toString()
        {
            return this.name;
        }

        /**
         * Unknown numbers fall back to None, so a stored value of 7 reads back as no conversion
         * rather than failing.
         */
        public static EngineeringUnitType get( int value )
        {
            EngineeringUnitType type;
            switch (value)
            {
                case 1:
                    type = ScaleOffset;
                    break;
                case 2:
                    type = Formula;
                    break;
                default:
                    type = None;
                    break;
            }
            return type;
        }
    }

    /**
     * Broad class of each MeasurandType, letting callers treat whole, floating, raw byte and
     * metadata values as groups.
     */
    public enum ValueType
    {
        Whole,
        Float,
        Raw,
        MetaData
    }

    /**
     * Each constant carries its ValueType, a numeric value, a display name and a version number.
     * The numeric value is not unique: each sized signed/unsigned pair shares one, e.g. UInt8 and
     * Int8 are both 0, so getValue alone cannot tell them apart.
     */
    public enum MeasurandType
    {
        UInt8( ValueType.Whole, 0, "unsigned int (8-bit)", 1 ),
        Int8( ValueType.Whole, 0, "int (8-bit)", 1 ),
        UInt16( ValueType.Whole, 1, "unsigned int (16-bit)", 1 ),
        Int16( ValueType.Whole, 1, "int (16-bit)", 1 ),
        UInt32( ValueType.Whole, 2, "unsigned int (32-bit)", 1 ),
        Int32( ValueType.Whole, 2, "int (32-bit)", 1 ),
        UInt64( ValueType.Whole, 3, "unsigned int (64-bit)", 1 ),
        Int64( ValueType.Whole, 3, "int (64-bit)", 1 ),
        Single( ValueType.Float, 4, "float (32-bit)", 1 ),
        Double( ValueType.Float, 5, "float (64-bit)", 1 ),
        Array( ValueType.Raw, 6, "byte array", 1 ),
        Unsigned( ValueType.Whole, 7, "unsigned integer (binary)", 2 ),
        Signed( ValueType.Whole, 8, "integer (two's complement)", 2 ),
        Floating( ValueType.Float, 9, "floating point (IEEE)", 2 ),
        Header( ValueType.MetaData, 10, "header", 2 ),
        Properties( ValueType.MetaData, 11, "properties", 2 ),
        MilStd1750A( ValueType.Float, 12, "floating point (MIL STD 1750A)", 3 ),
        DEC_ME( ValueType.Float, 13, "floating point (DEC F,D mixed-endian)", 3 ),
        DECG_ME( ValueType.Float, 14, "floating point (DEC G mixed-endian)", 3 ),
        DEC( ValueType.Float, 15, "floating point (DEC F,D)", 3 ),
        DECG( ValueType.Float, 16, "floating point (DEC G)", 3 ),
        BCD_8421( ValueType.Whole, 17, "unsigned integer (BCD)", 4 );

        private final int	version;
        private final int	value;
        private final String	name;
        private final ValueType type;

        private MeasurandType( ValueType type, int value, String name, int version )
        {
            this.value = value;
            this.name = name;
            this.version = version;
            this.type = type;
        }

        public int getValue()
        {
            return this.value;
        }

        public int getVersion()
        {
            return this.version;
        }

        public ValueType getType()
        {
            return this.type;
        }

        @Override
        public String toString()
        {
            return this.name;
        }

        /**
         * Checks that the measurand's bit width suits its type and throws IllegalArgumentException
         * with a readable message otherwise; both arguments must be non-null.
         */
        public static void validate( TelemetryMap map, Measurand measurand )
        throws IllegalArgumentException
        {
            if (map == null) throw new IllegalArgumentException( "Map cannot be null" );
            if (measurand == null) throw new IllegalArgumentException( "Measurand cannot be null" );
            // A measurand with a blank name is accepted without asking the map for its width.
            if (ComponentUtils.isBlank( measurand.getName() )) return;

            // The width comes from the map rather than from the measurand's own start and end
            // bits.
            int length = map.getLength( measurand );
            MeasurandType type = measurand.getType();
            switch (type)
            {
                // BCD allows any width from 1 to 77 bits, so a 78-bit field throws while a 4-bit
                // one passes.
                case BCD_8421:
                    if ( length < 1 ) throw new IllegalArgumentException( "Type " + type + " has minimum width of 1 bit." );
                    if ( length > 77 ) throw new IllegalArgumentException( "Type " + type + " has maximum width of 77 bits." );
                    break;
                case DEC_ME:
                case DEC:
                    if ( length != 32 && length != 64 )
                    throw new IllegalArgumentException( "Type " + type + " must be either 32 or 64 bits." );
                    break;
                // Floating accepts 16, 32 or 64 bits; 48 bits throws here although MilStd1750A
                // below accepts it.
                case Floating:
                    if ( length != 16 && length != 32 && length != 64 )
                    throw new IllegalArgumentException( "Type " + type + " must be either 16, 32 or 64 bits." );
                    break;
                case Double:
                    if ( length != 64 )
                    throw new IllegalArgumentException( "Type " + type + " must be 64 bits." );
                    break;
                case Single:
                    if ( length != 32 )
                    throw new IllegalArgumentException( "Type " + type + " must be 32 bits." );
                    break;
                case DECG:
                case DECG_ME:
                    if ( length != 64 )
                    throw new IllegalArgumentException( "Type " + type + " must be 64 bits." );
                    break;
                case MilStd1750A:
                    if ( length != 32 && length != 48 )
                    throw new IllegalArgumentException( "Type " + type + " must be either 32 or 48 bits." );
                    break;
                case Unsigned:
                case Signed:
                case Int64:
                case UInt64:
                case Int32:
                case UInt32:
                case Int16:
                case UInt16:
                case Int8:
                case UInt8:
                    if ( length < 1 ) throw new IllegalArgumentException( "Type " + type + " has minimum width of 1 bit." );
                    if ( length > 64 ) throw new IllegalArgumentException( "Type " + type + " has maximum width of 64 bits." );
                    break;
                // Array, Header and Properties reach this branch and pass with any width.
                default:
                    break;
            }
        }
    }

    /**
     * Transient, so it is not written when serialized; readResolve rebuilds the object through the
     * copy constructor, which creates a fresh support and listener.
     */
    private final transient PropertyChangeSupport propertyChangeSupport	= new PropertyChangeSupport(
    this );

    private FrameSyncUtils.BitOrder	order			= FrameSyncUtils.BitOrder.MSBFirst;
    private EngineeringUnitType		euType			= EngineeringUnitType.None;
    /**
     * With start bit 0 and end bit 31 a new measurand is a 32-bit signed value by default.
     */
    private MeasurandType			type			= MeasurandType.Signed;
    private Simulation				simType			= Simulation.Input;

    private int						startBit		= 0;
    private int						wordOffset		= 0;
    private int						endBit			= 31; // Default to 32 bits.
    private int						subframeOffset	= 0;
    private int						subframeDivisor	= 1;
    private int						supercomCount	= 1;
    private int						supercomWordInterval	= 0;

    private double					euOffset		= ENGINEERING_UNITS_OFFSET_DEFAULT;
    private double					euMultiplier	= ENGINEERING_UNITS_MULTIPLIER;
    private double					threshold		= 0.0d;

    private String					name			= "";
    private String					units			= "";
    private String					comment			= "";
    private String					simValue		= "";
    private String					euMultiplierFormula	= "";

    /**
     * Changed through setPeriodic, which reports it under PROP_APERIODIC.
     */
    private boolean					periodic		= true;
    private boolean					broken			= false;

    /**
     * Creates a measurand with the field defaults and no external listeners.
     */
    public Measurand()
    {
        // Any change other than to the broken flag itself clears the broken flag.
        this.propertyChangeSupport.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent event )
            {
                // Events for the broken flag itself are skipped, so setBroken's own event does not
                // re-enter this listener. PropertyChangeSupport does not fire when old and new
                // values are equal, so setting a property to its current value leaves the flag
                // set.
                if ( !PROP_BROKEN.equals( event.getPropertyName() ) )
                    setBroken( false );
            }
        } );
    }

    /**
     * Builds an independent measurand from copy's getters; copy must be non-null.
     */
    public Measurand( Measurand copy )
    {
        // Runs the default constructor first so the copy has its own change support and
        // broken-clearing listener; listeners of the source are not carried over.
        this();
        // Fields are assigned directly rather than through setters, so no events fire and the
        // copied broken flag survives the copy.
        this.wordOffset = copy.getWordOffset();
        this.startBit = copy.getStartBit();
        this.endBit = copy.getEndBit();
        this.comment = copy.getComment();
        this.name = copy.getName();
        this.type = copy.getType();
        this.order = copy.getOrder();
        this.euType = copy.getEngineeringUnitsType();
        this.euMultiplier = copy.getEngineeringUnitsMultiplier();
        this.euMultiplierFormula = copy.getEngineeringUnitsFormula();
        this.euOffset = copy.getEngineeringUnitsOffset();
        this.units = copy.getUnits();
        this.threshold = copy.getThreshold();
        this.simType = copy.getSimType();
        this.simValue = copy.getSimValue();
        this.subframeOffset = copy.getSubframeOffset();
        this.subframeDivisor = copy.getSubframeDivisor();

        this.periodic = copy.isPeriodic();
        this.broken = copy.isBroken();

        this.supercomCount = copy.getSuperComCount();
        this.supercomWordInterval = copy.getSuperComWordInterval();
    }

    /**
     * Do a full validation check on this measurand.
     * @param map the telemetry map used to check the width
     * @throws MeasurandValidator.FieldValidationException if a field is invalid
     */
    public void validate( TelemetryMap map )
    throws MeasurandValidator.FieldValidationException
    {
        MeasurandValidator.validate( this, map );
    }

    public int getWordOffset()
    {
        return this.wordOffset;
    }

    /**
     * Each setter records the old value, assigns the new one and then fires, so listeners read the
     * updated state; an equal old and new value fires nothing.
     */
    public void setWordOffset( int wordOffset )
    {
        int oldWordOffset = this.wordOffset;
        this.wordOffset = wordOffset;
        this.propertyChangeSupport.firePropertyChange( PROP_WORDOFFSET, oldWordOffset, wordOffset );
    }

    public int getSubframeDivisor()
    {
        return this.subframeDivisor;
    }

    public void setSubframeDivisor( int subframeDivisor )
    {
        int oldSubframeDivisor = this.subframeDivisor;
        this.subframeDivisor = subframeDivisor;
        this.propertyChangeSupport.firePropertyChange( PROP_SUBFRAMEDIVISOR, oldSubframeDivisor, subframeDivisor );
    }

    public int getSubframeOffset()
    {
        return this.subframeOffset;
    }

    public void setSubframeOffset( int subframeOffset )
    {
        int oldSubframeOffset = this.subframeOffset;
        this.subframeOffset = subframeOffset;
        this.propertyChangeSupport.firePropertyChange( PROP_SUBFRAMEOFFSET, oldSubframeOffset, subframeOffset );
    }

    public String getSimValue()
    {
        return this.simValue;
    }

    public void setSimValue( String simValue )
    {
        String oldSimValue = this.simValue;
        this.simValue = simValue;
        this.propertyChangeSupport.firePropertyChange( PROP_SIMVALUE, oldSimValue, simValue );
    }

    public int getSuperComCount()
    {
        return this.supercomCount;
    }

    public int getSuperComWordInterval()
    {
        return this.supercomWordInterval;
    }

    public void setSuperComCount( int supercomCount )
    {
        int oldSupercomCount = this.supercomCount;
        this.supercomCount = supercomCount;
        this.propertyChangeSupport.firePropertyChange( PROP_SUPERCOM_COUNT, oldSupercomCount, supercomCount );
    }

    public void setSuperComWordInterval( int supercomWordInterval )
    {
        int oldSupercomWordInterval = this.supercomWordInterval;
        this.supercomWordInterval = supercomWordInterval;
        this.propertyChangeSupport.firePropertyChange( PROP_SUPERCOM_WORDINTERVAL, oldSupercomWordInterval,
        supercomWordInterval );
    }

    public Simulation getSimType()
    {
        return this.simType;
    }

    public void setSimType( Simulation simType )
    {
        Simulation oldSimType = this.simType;
        this.simType = simType;
        this.propertyChangeSupport.firePropertyChange( PROP_SIMTYPE, oldSimType, simType );
    }

    public double getThreshold()
    {
        return this.threshold;
    }

    public void setThreshold( double threshold )
    {
        double oldThreshold = this.threshold;
        this.threshold = threshold;
        // Doubles are boxed so the event carries objects; two equal values compare equal and fire
        // no event.
        this.propertyChangeSupport.firePropertyChange( PROP_THRESHOLD, Double.valueOf( oldThreshold ),
        Double.valueOf( threshold ) );
    }

    public String getUnits()
    {
        return this.units;
    }

    public void setUnits( String units )
    {
        String oldUnits = this.units;
        this.units = units;
        this.propertyChangeSupport.firePropertyChange( PROP_UNITS, oldUnits, units );
    }

    public double getEngineeringUnitsOffset()
    {
        return this.euOffset;
    }

    public void setEngineeringUnitsOffset( double euOffset )
    {
        double oldEuOffset = this.euOffset;
        this.euOffset = euOffset;
        this.propertyChangeSupport.firePropertyChange( PROP_ENGINEERINGUNITSOFFSET, Double.valueOf( oldEuOffset ),
        Double.valueOf( euOffset ) );
    }

    public double getEngineeringUnitsMultiplier()
    {
        return this.euMultiplier;
    }

    public void setEngineeringUnitsMultiplier( double euMultiplier )
    {
        double oldEuMultiplier = this.euMultiplier;
        this.euMultiplier = euMultiplier;
        this.propertyChangeSupport.firePropertyChange( PROP_ENGINEERINGUNITSMULTIPLIER, Double.valueOf( oldEuMultiplier ),
        Double.valueOf( euMultiplier ) );
    }

    public EngineeringUnitType getEngineeringUnitsType()
    {
        return this.euType;
    }

    /**
     * Stores the new conversion type, fires its event, then clears the settings that type does not
     * use; euType must be non-null because the switch dereferences it.
     */
    public void setEngineeringUnitsType( EngineeringUnitType euType )
    {
        EngineeringUnitType oldEuType = this.euType;
        this.euType = euType;
        this.propertyChangeSupport.firePropertyChange( PROP_ENGINEERINGUNITSTYPE, oldEuType, euType );
        // The type event fires before the resets, so a listener reacting to it still sees the old
        // multiplier, offset and formula. None clears all three, ScaleOffset keeps multiplier and
        // offset but empties the formula, and Formula keeps the formula but restores multiplier 1
        // and offset 0.
        switch (euType)
        {
            case None:
                setEngineeringUnitsMultiplier( Measurand.ENGINEERING_UNITS_MULTIPLIER );
                setEngineeringUnitsOffset( Measurand.ENGINEERING_UNITS_OFFSET_DEFAULT );
                setEngineeringUnitsFormula( "" );
                break;
            case ScaleOffset:
                setEngineeringUnitsFormula( "" );
                break;
            case Formula:
                setEngineeringUnitsMultiplier( Measurand.ENGINEERING_UNITS_MULTIPLIER );
                setEngineeringUnitsOffset( Measurand.ENGINEERING_UNITS_OFFSET_DEFAULT );
                break;
            default:
                break;
        }
    }

    public String getEngineeringUnitsFormula()
    {
        return this.euMultiplierFormula;
    }

    public void setEngineeringUnitsFormula( String euMultiplierFormula )
    {
        String oldEuMultiplierFormula = this.euMultiplierFormula;
        this.euMultiplierFormula = euMultiplierFormula;
        this.propertyChangeSupport.firePropertyChange( PROP_ENGINEERINGUNITSFORMULA, oldEuMultiplierFormula,
        euMultiplierFormula );
    }

    public FrameSyncUtils.BitOrder getOrder()
    {
        return this.order;
    }

    public void setOrder( FrameSyncUtils.BitOrder order )
    {
        FrameSyncUtils.BitOrder oldOrder = this.order;
        this.order = order;
        this.propertyChangeSupport.firePropertyChange( PROP_ORDER, oldOrder, order );
    }

    public MeasurandType getType()
    {
        return this.type;
    }

    public void setType( MeasurandType type )
    {
        MeasurandType oldType = this.type;
        this.type = type;
        this.propertyChangeSupport.firePropertyChange( PROP_TYPE, oldType, type );
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        String oldName = this.name;
        this.name = name;
        this.propertyChangeSupport.firePropertyChange( PROP_NAME, oldName, name );
    }

    public String getComment()
    {
        return this.comment;
    }

    public void setComment( String comment )
    {
        String oldComment = this.comment;
        this.comment = comment;
        this.propertyChangeSupport.firePropertyChange( PROP_COMMENT, oldComment, comment );
    }

    public int getEndBit()
    {
        return this.endBit;
    }

    public void setEndBit( int endBit )
    {
        int oldEndBit = this.endBit;
        this.endBit = endBit;
        this.propertyChangeSupport.firePropertyChange( PROP_ENDBIT, oldEndBit, endBit );
    }

    public int getStartBit()
    {
        return this.startBit;
    }

    public void setStartBit( int startBit )
    {
        int oldStartBit = this.startBit;
        this.startBit = startBit;
        this.propertyChangeSupport.firePropertyChange( PROP_STARTBIT, oldStartBit, startBit );
    }

    /**
     * Changes the width by moving the end bit, keeping the start bit. With start bit 8 and length
     * 16 the end bit becomes 8 + 16 - 1 = 23. An endBit event fires first, then a length event
     * with the old and new widths.
     */
    public void setLength( int length )
    {
        int oldLength = getLength();
        setEndBit( getStartBit() + length - 1 );
        this.propertyChangeSupport.firePropertyChange( PROP_LENGTH, oldLength, getLength() );
    }

    /**
     * Inclusive range: start bit 0 and end bit 31 give (31 - 0) + 1 = 32.
     */
    public int getLength()
    {
        return (getEndBit() - getStartBit()) + 1;
    }

    public boolean isPeriodic()
    {
        return this.periodic;
    }

    /**
     * Fires under PROP_APERIODIC, so listeners registered for that name receive the periodic
     * value.
     */
    public void setPeriodic( boolean periodic )
    {
        boolean oldPeriodic = this.periodic;
        this.periodic = periodic;
        this.propertyChangeSupport.firePropertyChange( PROP_APERIODIC, oldPeriodic, periodic );
    }

    @Override
    public String toString()
    {
        // Returns the name, which is empty for a new measurand or one made by copyUnique.
        return getName();
    }

    /**
     * Uses the copy constructor instead of Object.clone, so the result gets its own change
     * support.
     */
    @Override
    public Object clone()
    {
        return copy();
    }

    public Measurand copy()
    {
        return new Measurand( this );
    }

    private Object readResolve()
    {
        // The deserialized object has no change support, since that field is transient; returning
        // a copy built by the constructor gives callers an instance with support and listener in
        // place.
        return new Measurand( this );
    }

    /**
     * Copies every setting but clears name, simulation type and value, and comment. These are set
     * through setters on the copy, so any that actually changes also clears the broken flag copied
     * from the source.
     */
    public Measurand copyUnique()
    {
        Measurand measurand = new Measurand( this );

        measurand.setName( "" );
        measurand.setSimType( Simulation.Input );
        measurand.setSimValue( "" );
        measurand.setComment( "" );
        return measurand;
    }

    public void addPropertyChangeListener( PropertyChangeListener listener )
    {
        this.propertyChangeSupport.addPropertyChangeListener( listener );
    }

    public void removePropertyChangeListener( PropertyChangeListener listener )
    {
        this.propertyChangeSupport.removePropertyChangeListener( listener );
    }

    public synchronized void addPropertyChangeListener( String propertyName, PropertyChangeListener listener )
    {
        this.propertyChangeSupport.addPropertyChangeListener( propertyName, listener );
    }

    public synchronized void removePropertyChangeListener( String propertyName, PropertyChangeListener listener )
    {
        this.propertyChangeSupport.removePropertyChangeListener( propertyName, listener );
    }

    public boolean isBroken()
    {
        return this.broken;
    }

    /**
     * Protected, so the flag changes through this class or subclasses; the shown code sets it only
     * to false, from the constructor's listener.
     */
    protected void setBroken( boolean broken )
    {
        boolean oldBroken = this.broken;
        this.broken = broken;
        this.propertyChangeSupport.firePropertyChange( PROP_BROKEN, oldBroken, broken );
    }
}
