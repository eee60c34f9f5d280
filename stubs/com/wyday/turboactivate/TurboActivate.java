// Stand-in for the TurboActivate licensing library (com.wyday.turboactivate.TurboActivate), the
// client of a licence server. This stand-in has no licence server: it always refuses. It is never
// activated, holds no product key, starts, extends or accepts no trial, and nothing (key, file,
// setting or date) makes it answer licensed.
package com.wyday.turboactivate;

import java.io.UnsupportedEncodingException;

public class TurboActivate {

    private final String datName;

    /**
     * @param guid    the product id
     * @param datPath directory of the product data file (may be null)
     * @param datName name of the product data file
     */
    public TurboActivate(String guid, String datPath, String datName) throws TurboActivateException {
        if (guid == null || guid.isEmpty()) {
            throw new TurboActivateException("The product id is missing.");
        }
        this.datName = datName;
    }

    /** Never activated. */
    public boolean IsActivated() throws TurboActivateException {
        return false;
    }

    /** Holds no product key. */
    public String GetPKey() throws TurboActivateException, UnsupportedEncodingException {
        throw new TurboActivateException("No product key is stored for " + datName + ".");
    }

    /** Knows no valid product key. */
    public boolean CheckAndSavePKey(String pkey) throws TurboActivateException {
        return false;
    }

    /** Without a licence server, activation cannot be reached. */
    public void Activate(String extraData) throws TurboActivateException {
        throw new InternetException();
    }

    /** No trial is ever started, so there are no days to count. */
    public int TrialDaysRemaining(int flags) throws TurboActivateException {
        throw new MustUseTrialException();
    }

    /** Verified (online) trials can't reach a server; unverified ones are refused. */
    public void UseTrial(int flags, String extraData) throws TurboActivateException {
        if ((flags & 32) != 0) {
            throw new InternetException();
        }
        throw new TurboActivateException("The trial was refused.");
    }

    public void ExtendTrial(String extensionCode, int flags) throws TurboActivateException {
        throw new TurboActivateException("The trial extension was refused.");
    }

    public void UseTrialVerifiedFromFile(String filename, int flags) throws TurboActivateException {
        throw new TurboActivateException("The verified trial file " + filename + " was refused.");
    }

    public void Deactivate(boolean eraseProductKey) throws TurboActivateException {
        throw new TurboActivateException("The product is not activated.");
    }

    public void DeactivationRequestToFile(String filename, boolean eraseProductKey) throws TurboActivateException {
        throw new TurboActivateException("The product is not activated.");
    }

    /** No licence server, so no proxy to use. */
    public void SetCustomProxy(String proxy) throws TurboActivateException {
    }
}
