package com.sybero;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sybero.desktop.HeadlessApplication;
import com.sybero.desktop.security.MVSecurityManager;

/**
 * Options > Settings > Security > Encrypted Communications Only reaches the server connections:
 * a server made while it is on requires security (its login takes HTTPS), one made while it is
 * off does not.
 */
class EncryptedCommunicationsTest
{
    @Test
    void settingReachesTheServers() throws Exception
    {
        HeadlessApplication.prepare();
        MVSecurityManager security = MVSecurityManager.getDefault();
        try
        {
            security.setHint(MVSecurityManager.PROPERTY_ENCRYPT, true);
            assertTrue(new NAServer("encrypted.invalid").isSecurityRequired());
        }
        finally
        {
            security.setHint(MVSecurityManager.PROPERTY_ENCRYPT, false);
        }
        assertFalse(new NAServer("plain.invalid").isSecurityRequired());
    }

    /** The SSH tunnel of a server that was handed no host key handler takes no unknown host key. */
    @Test
    void unknownHostKeyIsRefusedByDefault() throws Exception
    {
        HeadlessApplication.prepare();
        assertFalse(new NAServer("plain.invalid").getHostKeyHandler()
            .isHostKeyAccepted("The authenticity of host 'plain.invalid' can't be established."));
    }
}
