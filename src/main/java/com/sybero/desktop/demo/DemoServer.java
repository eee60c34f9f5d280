/*
 * Runs a local server on the loopback address whose DEMO publication provider is backed by a
 * DemoDataGenerator. Filtering and update calls pass straight through to that generator. Listeners
 * get an immediate connection event when they register. Switching the provider to REPLAY stops the
 * generator, and switching back to DEMO reinstalls it and starts it again.
 */
package com.sybero.desktop.demo;

import com.sybero.desktop.LocalServer;
import com.sybero.desktop.naps.PublicationChangeSupport;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.naps.PublicationType;

import java.net.InetAddress;
import java.util.Arrays;

/* DemoServer - provides demo data for demonstration purposes only.
*/
public final class DemoServer extends LocalServer {

    /**
     * A single generator is shared by the provider implementation, the DEMO lookup in
     * getPublicationProvider and the start and stop calls in makePublicationProvider.
     */
    private final DemoDataGenerator demodata = new DemoDataGenerator();

    public DemoServer() {
        super("Demo", InetAddress.getLoopbackAddress(), PublicationProvider.ProviderEnum.DEMO);
        // Installs the generator as the default provider's implementation at construction, before
        // any makePublicationProvider call.
        getPublicationProvider().setImplementation(demodata);
        setHint("hintIcon", DesktopUtils.dserverIcon);
    }

    /**
     * @return true if filtering
     */
    public boolean isFiltering() {
        return demodata.isFiltering();
    }

    /**
     * Sets whether or not demo data access is throttled
     * 
     * @param b true throttle requests; false do not.
     */
    public void setFiltering(boolean b) {
        demodata.setFiltering(b);
    }

    public void update() {
        demodata.update();
    }


    /* (non-Javadoc)
     * @see com.sybero.desktop.LocalServer#addListener(java.lang.String, com.sybero.desktop.naps.PublicationUpdateListener)
     */
    @Override
    public void addListener(String publication, PublicationUpdateListener listener) {
        super.addListener(publication, listener);
        // Registers first and then sends an event at once: a known publication name gets None to
        // Live with its type, and any other name gets Connected to Disconnected with no type.
        if (Arrays.stream(getPublicationNames()).anyMatch(publication::equals)) {
            PublicationType type = getPublication(publication).getType();
            listener.update(new PublicationConnectionEvent(publication, type, PublicationState.None, PublicationState.Live));
        } else
            listener.update(new PublicationConnectionEvent(publication, PublicationState.Connected, PublicationState.Disconnected));

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sybero.desktop.LocalServer#getPublicationProvider(com.sybero.
     * desktop.naps.PublicationProvider.ProviderEnum)
     */
    @Override
    public PublicationChangeSupport getPublicationProvider(PublicationProvider.ProviderEnum provider) {
        // Returns the generator itself for DEMO, so callers reach demo data without going through
        // the superclass.
        return provider == PublicationProvider.ProviderEnum.DEMO ? demodata : super.getPublicationProvider(provider);
    }

    
    /* (non-Javadoc)
     * @see com.sybero.desktop.LocalServer#makePublicationProvider(com.sybero.desktop.naps.PublicationProvider.ProviderEnum)
     */
    @Override
    public void makePublicationProvider(PublicationProvider.ProviderEnum provider) {
        // Does nothing when the provider already exists. Otherwise DEMO reinstalls and starts the
        // generator, REPLAY builds the provider through the superclass and then stops the
        // generator, and any other value is ignored.
        if (!isAPublicationProvider(provider)) {
            switch (provider) {
            case DEMO:
                getPublicationProvider().setImplementation(demodata);
                demodata.start(); // ensure demo data is being generated
                break;
            case REPLAY:
                super.makePublicationProvider(provider);
                demodata.stop(); // prevent demo data from being generated
                break;
            default:
                break;
            }
        }
    }
}
