/*
 * Holds a named cookie value and a delete flag; CookieFormat writes the flag as a past or future
 * expiry and reads it back.
 */
package com.sybero.util.cookies;

import java.io.Serializable;

public class Cookie implements Serializable {
    static final long serialVersionUID = 1;

    private final String name;
    private final String content;
    private boolean delete = false;

    public Cookie(String name, String content) {
        this.name = name;

        // The name is required, but content may be null; equals and toString both handle a null
        // content.
        if (name == null) {
            throw new IllegalArgumentException("Param <name> cannot be null");
        }

        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public void setDelete(boolean flag) {
        delete = flag;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean equals(Object o) {
        if (o instanceof Cookie) {
            Cookie rhs = (Cookie) o;

            // Equality depends on the name, the delete flag and the content.
            if (!getName().equals(rhs.getName()) || isDelete() != rhs.isDelete()) {
                return false;
            }

            // Null content equals only null content.
            return getContent() == null ? rhs.getContent() == null : getContent().equals(rhs.getContent());
        }

        return false;
    }

    /**
     * Hashing the name alone keeps equal cookies in one bucket, since they must share a name;
     * cookies that differ only in content or delete flag collide.
     */
    public int hashCode() {
        return getName().hashCode(); // must contain name
    }

    String getCookie() {
        return new CookieFormat().format(this);
    }

    public String toString() {
        // String.valueOf gives the text null for null content.
        return String.valueOf(getContent());
    }
}
