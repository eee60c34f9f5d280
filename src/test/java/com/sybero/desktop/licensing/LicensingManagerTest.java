/*
 * Checks the licensing manager when no licence can be obtained. It must report the unlicensed Base
 * Edition. An enterprise licence file that fails verification must be refused both by
 * LicenseUtils.read and during initialization.
 */
package com.sybero.desktop.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybero.util.Base64;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence server stand-in refuses everything, so the program runs unlicensed.
 */
class LicensingManagerTest
{
    /**
     * A static initializer runs before any test, so the properties are in place before the first
     * call to LicensingManager.getDefault.
     */
    static
    {
        // read once, when the manager is made
        System.setProperty("mv.licensing", "true");
        // the program's configuration folder, kept away from the user's own
        if (System.getProperty("mv.user.dir") == null)
            System.setProperty("mv.user.dir", Path.of("target", "mv-user").toAbsolutePath().toString());
    }

    @Test
    void refusedLicenceLeavesTheBaseEdition()
    {
        LicensingManager manager = LicensingManager.getDefault();
        assertTrue(manager.isEnabled(), "mv.licensing must be set before anything makes the licensing manager");

        manager.initialize();

        LicensingState state = manager.getLicensingState();
        assertFalse(state.isLicensed());
        assertEquals(LicenseType.None, state.getType());
        // Even unlicensed, description(false) names an edition rather than being empty.
        assertEquals(Optional.of("Base Edition"), manager.description(false));
    }

    @Test
    void enterpriseLicenceFailingItsSignatureIsRefused(@TempDir Path dir) throws Exception
    {
        // The bytes begin with a brace pair padded with spaces to 44 bytes; the file holds their
        // Base64 text.
        byte[] forged = new byte[300];
        Arrays.fill(forged, 0, 44, (byte)' ');
        forged[0] = '{';
        forged[43] = '}';
        Path file = dir.resolve("enterprise.license");
        Files.write(file, Base64.encode(forged).getBytes());

        assertThrows(LicensingException.class, () -> LicenseUtils.read(file));

        // The manager finds the licence file through this property; clearing it in finally keeps
        // it from the other tests in the JVM.
        System.setProperty("enterprise.license", file.toString());
        try
        {
            LicensingManager manager = LicensingManager.getDefault();
            manager.initialize();
            assertFalse(manager.getLicensingState().isLicensed(LicenseType.Enterprise));
            // After the refusal, what enterprise() holds reports that it does not exist.
            assertFalse(manager.enterprise().get().exists());
        }
        finally
        {
            System.clearProperty("enterprise.license");
        }
    }
}
