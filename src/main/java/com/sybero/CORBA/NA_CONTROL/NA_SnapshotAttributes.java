/*
 * Plain data record for one snapshot's attributes: its contents kind plus four text fields, all
 * public and mutable, with NA_SnapshotAttributesHelper defining their wire order.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_SnapshotAttributes
    implements org.omg.CORBA.portable.IDLEntity
{
    public NA_SnapshotContents contents = null;
    public String description = null;
    public String version = null;
    public String save_time = null;
    public String bom = null;

    /**
     * Leaves every field null.
     */
    public NA_SnapshotAttributes()
    {
    }

    public NA_SnapshotAttributes(
        NA_SnapshotContents _contents,
        String _description,
        String _version,
        String _save_time,
        String _bom
    )
    {
        contents = _contents;
        description = _description;
        version = _version;
        save_time = _save_time;
        bom = _bom;
    }

}
