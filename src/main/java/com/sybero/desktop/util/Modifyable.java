package com.sybero.desktop.util;

/**
 *
 * Interface that indicates this object may have changes that have not been
 * committed to its destination. Note that this should not be the sole form of
 * controlling the prevention of destruction of the object. Doing so could
 * result in runtime problems if commit gate keeping is changed elsewhere but
 * the isModified() method does not represent the change and commits are
 * destroyed.
 *
 */
public interface Modifyable
{

    boolean isModified();

    void setModified( boolean modified );


    /**
     * A simple implementor of {@link Modifyable}.
     */
    public static class ModifyableAdapter implements Modifyable
    {
        @Override
        public boolean isModified()
        {
            return false;
        }


        @Override
        public void setModified( final boolean modified )
        {
        }
    }
}
