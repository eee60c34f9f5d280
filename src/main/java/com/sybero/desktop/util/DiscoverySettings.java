/*
 * Holds the settings for device discovery: a table of scan-address rows plus ping timeout, TCP
 * port, thread count and three flags. An instance is built with defaults, copied from another
 * instance, or read from a JSON object whose keys match those that getJsonValue writes, so the two
 * round-trip. Java deserialization goes through readObject, which restores the integer defaults
 * before the stream's values are applied. equals and hashCode cover the same fields and compare
 * rows by content.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.serialization.JsonSerializationException;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings for device discovery
 * 
 */
public class DiscoverySettings implements Serializable, JsonSupplier {

    private static final long serialVersionUID = 9056850421214033768L;

    // DEFAULTS
    private Object[][] scanAddresses;
    private int ping_timeout = 2000;
    private int tcp_port = 3000;
    private int num_threads = 50;
    private boolean refresh_auto = false;
    private boolean include_others = false;
    private boolean clear_manual = false;

    /**
     * For serial reading of subnet addresses.
     */
    private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // reset priors; anything committed will be overwritten
        ping_timeout = 2000;
        tcp_port = 3000;
        num_threads = 50;
        // Field initializers do not run for a deserialized object, so without the three
        // assignments above a stream lacking these fields would leave them 0; the booleans need no
        // reset because their defaults already equal false.
        stream.defaultReadObject();
    }

    /**
     * Starts with three rows numbered 1 to 3, both strings empty and the flag true; the other
     * fields take their initializers.
     */
    public DiscoverySettings() {
        scanAddresses = new Object[][]{
            {1, "", "", true},
            {2, "", "", true},
            {3, "", "", true},
        };
    }
    
    public DiscoverySettings(DiscoverySettings current) {
        this.scanAddresses = current.getScanAddresses();
        this.ping_timeout = current.getPingTimeout();
        this.tcp_port = current.getTCPPort();
        this.num_threads = current.getNumThreads();
        this.refresh_auto = current.isRefreshAuto();
        this.include_others = current.isIncludeOthers();
        this.clear_manual = current.isClearManual();
    }

    public DiscoverySettings(JsonValue value) throws JsonSerializationException {
        final JsonObject json = JsonUtils.requireObject(value);
        // Keys missing from the object leave the field defaults in place.
        JsonUtils.asNumber(json, "timeout").ifPresent(o -> setPingTimeout(o.intValue()));
        JsonUtils.asNumber(json, "port").ifPresent(o -> setTCPPort(o.intValue()));
        JsonUtils.asNumber(json, "threads").ifPresent(o -> setNumThreads(o.intValue()));
        // Missing booleans become false, the same as the field initializers.
        setIncludeOthers(json.getBoolean("others", false));
        setClearManual(json.getBoolean("clear", false));
        setRefreshAuto(json.getBoolean("refresh", false));
        
        // Only items for which asArray yields a value become rows; other items are dropped, and
        // the built table replaces the field whole.
        JsonUtils.asArray(json, "scanaddresses").ifPresent(list -> {
            List<Object[]> temp = new ArrayList<>();
            // The counter advances for every array item, because the default argument is evaluated
            // even when index 0 holds a number: for [[7,...],["a"]] the second row gets id 2, not
            // 8.
            final AtomicInteger currentId = new AtomicInteger(1);
            list.forEach(item -> {
                JsonUtils.asArray(item).ifPresent(a-> {
                    try {
                    // Missing positions fall back to the counter id, empty strings and true, so an
                    // empty array [] yields {n, "", "", true}; a runtime exception while reading
                    // drops only that row.
                    temp.add(new Object[]{
                        a.getInt(0, currentId.getAndIncrement()),
                        a.getString(1, ""),
                        a.getString(2, ""),
                        a.getBoolean(3, true)});
                    } catch (RuntimeException e) {
                        // malformed entries are skipped
                    }
                });
            });
            // toArray yields an Object[] whose elements are the Object[] rows, so each is cast
            // back while filling a new Object[][] of the same length.
            Object[] addresses = temp.toArray();
            scanAddresses = new Object[addresses.length][];
            for (int i = 0; i < this.scanAddresses.length; i++) {
                scanAddresses[i] = (Object[]) addresses[i];
            }
        });
    }

    /**
     * Copies the outer array and each row, so later changes to the caller's arrays don't reach
     * this object; the row elements themselves are shared. A null argument or null row throws
     * NullPointerException.
     */
    public void setScanAddresses(Object[][] subnetAddresses) {
        this.scanAddresses = new Object[subnetAddresses.length][];
        for (int i = 0; i < subnetAddresses.length; i++) {
            this.scanAddresses[i] = Arrays.copyOf(subnetAddresses[i], subnetAddresses[i].length);
        }
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this object.
     */
    public Object[][] getScanAddresses() {
        return scanAddresses;
    }
    
    public void setPingTimeout(int timeout) {
        ping_timeout = timeout;
    }
    
    public int getPingTimeout() {
        return ping_timeout;
    }
    
    public void setTCPPort(int port) {
        tcp_port = port;
    }
    
    public int getTCPPort() {
        return tcp_port;
    }
    
    public void setNumThreads(int n) {
        num_threads = n;
    }
    
    public int getNumThreads() {
        return num_threads;
    }
    
    public void setRefreshAuto(boolean auto) {
        refresh_auto = auto;
    }
    
    public boolean isRefreshAuto() {
        return refresh_auto;
    }
    
    public void setIncludeOthers(boolean others) {
        include_others = others;
    }
    
    public boolean isIncludeOthers() {
        return include_others;
    }
    
    public void setClearManual(boolean clear) {
        clear_manual = clear;
    }
    
    public boolean isClearManual() {
        return clear_manual;
    }

    @Override
    public int hashCode() {
        // Mixes each row's deep hash, then the scalar fields, in a multiply-by-67 chain over the
        // same fields equals compares, so equal objects hash alike.
        int hash = 7;
        for (Object[] subnetAddresse : this.scanAddresses) {
            hash = 67 * hash + Arrays.deepHashCode(subnetAddresse);
        }
        hash = 67 * hash + Objects.hashCode(this.ping_timeout);
        hash = 67 * hash + Objects.hashCode(this.tcp_port);
        hash = 67 * hash + Objects.hashCode(this.num_threads);
        hash = 67 * hash + (this.refresh_auto ? 1 : 0);
        hash = 67 * hash + (this.include_others ? 1 : 0);
        hash = 67 * hash + (this.clear_manual ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DiscoverySettings other = (DiscoverySettings) obj;
        // Rows are compared last and by content through deepEquals, so two objects with separately
        // built but equal rows are equal.
        if (this.ping_timeout != other.getPingTimeout()) {
            return false;
        }
        if (this.tcp_port != other.getTCPPort()) {
            return false;
        }
        if (this.num_threads != other.getNumThreads()) {
            return false;
        }
        if (this.refresh_auto != other.refresh_auto) {
            return false;
        }
        if (this.include_others != other.include_others) {
            return false;
        }
        if (this.clear_manual != other.clear_manual) {
            return false;
        }
        if (!Arrays.deepEquals(other.getScanAddresses(), this.scanAddresses)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return "Configuration{" + "scanAddresses=" + scanAddresses + ")";
    }

    @Override
    public JsonValue getJsonValue() {
        JsonArrayBuilder scans = Json.createArrayBuilder();
        for (Object[] scan : scanAddresses) {
            JsonArrayBuilder builder = Json.createArrayBuilder();
            // Each cast unboxes by position; a null or wrongly typed element throws here.
            builder.add((int) scan[0]);
            builder.add((String) scan[1]);
            builder.add((String) scan[2]);
            builder.add((boolean) scan[3]);
            scans.add(builder.build());
        }
        // Key names match those read by the JSON constructor, so a value written here reads back
        // to the same settings.
        return JsonUtils.createObjectBuilder()
                .add("timeout", getPingTimeout())
                .add("port", getTCPPort())
                .add("threads", getNumThreads())
                .add("others", isIncludeOthers())
                .add("refresh", isRefreshAuto())
                .add("clear", isClearManual())
                .add("scanaddresses", scans.build())
                .build();
    }
}
