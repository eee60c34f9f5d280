/*
 * Defines the tests a limit applies to a sample, each printing as its symbol or as "Change", and
 * turns stored text back into a test. convert normalizes the text and matches symbols or change
 * synonyms before falling back to the exact constant name; compare orders two comparables with
 * nulls first and backs the ordered tests in Limit.evaluate.
 */
package com.sybero.desktop.alarms;

public enum LimitTest
{   
    Greater(">"), GreaterOrEqual(">="), 
    Less("<"), LessOrEqual("<="), 
    Equal("=="), NotEqual("!="), 
    Change("Change");
    
    private final String descr;    
    
    private LimitTest(String descr)
    {
        this.descr = descr;
    }    
    
    @Override
    public String toString()
    {
        return(descr);
    }
    
    public static LimitTest convert(String descr)
        throws IllegalArgumentException
    {
        LimitTest result = null;
        
        // The tag is removed before lowercasing, so only the lowercase spelling "limittest" is
        // stripped; for example " limittest>= " becomes ">=" and yields GreaterOrEqual, while a
        // null descr throws NullPointerException at trim.
        switch (descr.trim().replace(LimitTest.class.getSimpleName().toLowerCase(), "").toLowerCase())
        {
            case ">":
                result = Greater;
                break;
                
            case ">=":
                result = GreaterOrEqual;
                break;
                
            case "<":
                result = Less;
                break;
                
            case "<=":
                result = LessOrEqual;
                break;
                
            case "==":
                result = Equal;
                break;
                
            case "!=":
                result = NotEqual;
                break;
                
            case "change":
            case "mutate":
            case "mutation":
            case "difference":
            case "modification":
            case "modified":            
            case "transition":
                result = Change;
                break;
                
            default:
                try
                {
                    // valueOf gets the original, untrimmed text, so it only matches an exact
                    // constant name such as "Greater".
                    result = valueOf(descr);
                }
                catch (IllegalArgumentException iae)
                {
                    throw(new IllegalArgumentException("Unknown " + LimitTest.class.getSimpleName() + " type \"" + descr + "\""));
                }                        
        }
        return(result);        
    }
    
    public static <Type extends Comparable> int compare(Type object1, Type object2)
    {
        // The same reference, including two nulls, gives 0; a lone null sorts before any object;
        // otherwise the raw compareTo of the first object decides.
        int result;
        if (object1 == object2) // identity
        {
            result = 0;
        }
        else if (object1 == null) // nulls first
        {
            result = -1;
        }
        else if (object2 == null) // nulls first
        {
            result = 1;
        }
        else // use the object's Compare
        {            
            result = object1.compareTo(object2);
        }
        
        return(result);
    }
}
