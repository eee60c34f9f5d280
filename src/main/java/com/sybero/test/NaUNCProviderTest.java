/*
 * Builds a fixed list of NaUNC descriptors for several devices and serves it through the
 * NaUNC.Provider methods, and separately offers a main entry that shows an NaUNCSelector in a
 * dialog. The main method does not use this class as its provider: it wires the selector to an
 * NaUNCManager whose stub comes from a named server's system. getList builds a fresh list on every
 * call. getUNCList returns that list, getUNCMap groups it by device, and filter returns it whole
 * or hands the work to the given filter. Every lookup overload throws
 * UnsupportedOperationException, so callers that resolve names through lookup cannot use this
 * provider.
 */
package com.sybero.test;

import com.sybero.NAServer;
import com.sybero.RemotingException;
import com.sybero.unc.NaUNC;
import com.sybero.unc.beans.NaUNCManager;
import com.sybero.unc.beans.NaUNCSelector;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Provider whose entries are all hard-coded in getList rather than fetched from a server.
 */
public class NaUNCProviderTest implements NaUNC.Provider {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // This catch only sees exceptions from scheduling the Runnable; anything thrown inside run
        // is handled by the inner catch instead.
        try {
            // All Swing construction is queued onto the event dispatch thread, so main returns
            // before the dialog exists.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        JDialog dialog = new JDialog();
                        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                        Container content = dialog.getContentPane();
                        content.setLayout(new BorderLayout());

                        // The manager gets its stub before refresh, so refresh runs against this
                        // server's system; reversing the two calls would refresh without a stub.
                        NAServer server = NAServer.getServer("testhost.example");
                        NaUNCManager manager = new NaUNCManager();
                        manager.setStub(server.getSystem());
                        manager.refresh();
                        
                        // The selector is given the manager as its provider and only then
                        // refreshed, so it reads entries from the already refreshed manager.
                        NaUNCSelector selector = new NaUNCSelector();
                        selector.setProvider(manager);
                        selector.refresh();
                        content.add(selector);

                        // Passing null to setLocationRelativeTo centres the dialog on the screen.
                        dialog.setLocationRelativeTo(null);
                        dialog.setVisible(true);
                        // The size is applied after the dialog is made visible, so it is shown
                        // first and then resized to 350 by 75 pixels.
                        dialog.setSize(350, 75);
                    } catch (Exception e) {
                        // A failure in server lookup, refresh or layout is wrapped in
                        // RemotingException and printed to standard error; if it happens before
                        // setVisible, no dialog appears.
                        new RemotingException(e).printStackTrace(System.err);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Every template entry is InputOutput with ByteRecord streams, a channel with an empty name
     * and number ch, and a new Device named iodev.
     */
    static com.sybero.unc.NaUNC template(String name, String iodev, int ch) {
        return new com.sybero.unc.NaUNC(name, NaUNC.Direction.InputOutput, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", ch), new NaUNC.Device(iodev), false);
    }

    /**
     * Entries are appended in a fixed order, and that order carries through to getUNCList, filter
     * and the groups in getUNCMap. The list holds 59 entries: 1 ieee1394, 3 tcp, 5 udp, 16 sio, 4
     * net, 16 datagen, 6 dfe and 8 arinc.
     */
    static java.util.List getList() {
        // This list is nonsense, but imitates a real unc list
        int ch, unit = 0;
        NaUNC.Device dev;
        String iodev;

        java.util.List list = new java.util.ArrayList();
        iodev = "ieee1394";
        // This is the only template given a real channel number, 1; the tcp and udp templates pass
        // -1.
        list.add(template("ieee1394/0/in<channel 0..63>?<maxpkt>&<tag>&<metadata>", iodev, 1));

        iodev = "tcp";
        list.add(template("tcp/connect/<host>/<port>?<connid>&<priority>&<streamsize>", iodev, -1));
        list.add(template("tcp/listen/[net]/<port>?<connid>&<priority>&<streamsize>", iodev, -1));
        list.add(template("tcp/listen/[net]/<port>?<connid>&<priority>&<streamsize>", iodev, -1));

        iodev = "udp";
        list.add(template("udp/[net]/<port>?<priority>", iodev, -1));
        list.add(template("udp/broadcast/[net]/<address>/<port>?<priority>", iodev, -1));
        list.add(template("udp/multicast/<net>/<group>/<port>?<hops>&<priority>", iodev, -1));
        list.add(template("udp/multicast/<net>/<group>/<port>?<priority>", iodev, -1));
        list.add(template("udp/unicast/<host>/<port>?<priority>", iodev, -1));

        // SIO board...
        dev = new NaUNC.Device("sio");
        // Each channel number is unit * 8 + ch, so with unit 0 the numbers run 0 to 7. With unit 1
        // they would run 8 to 15.
        unit = 0;
        ch = 0;
        // Java evaluates operands left to right, so the name is built from ch before ch++ inside
        // the Channel argument bumps it. The first entry is therefore named sio/0/in0 with channel
        // 0, after which ch is 1, and names and numbers stay in step up to in7 and channel 7.
        list.add(new NaUNC("sio/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        // ch is reset so the outputs reuse channel numbers 0 to 7 as out0 to out7; only Direction
        // tells an input from the output with the same number.
        ch = 0;
        list.add(new NaUNC("sio/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("sio/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));

        // NET device...
        dev = new NaUNC.Device("net");
        unit = 0;
        ch = 0;
        // Net entries use fixed name patterns and channel -1, so they do not read unit or ch for
        // numbering.
        list.add(new NaUNC("net/" + unit + "/udp/<port#>", NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("net/" + unit + "/udp/<hostname>/<port#>", NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("net/" + unit + "/tcp/<port#>", NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("net/" + unit + "/tcp/<hostname>/<port#>", NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));

        // DataGen device...
        dev = new NaUNC.Device("datagen");
        unit = 0;
        ch = 0;
        // Datagen follows the same scheme as sio: in0 to in7 on channels 0 to 7, then out0 to out7
        // on channels 0 to 7 again.
        list.add(new NaUNC("datagen/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/in" + ch, NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        ch = 0;
        list.add(new NaUNC("datagen/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));
        list.add(new NaUNC("datagen/" + unit + "/out" + ch, NaUNC.Direction.Output, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", unit * 8 + ch++), dev, false));

        // DFE device...
        dev = new NaUNC.Device("dfe");
        unit = 0;
        ch = 0;
        // DFE entries identify their channel by a name that matches the last part of the path,
        // with number -1. They cover the Byte, Record and ByteRecord stream kinds in each
        // direction.
        list.add(new NaUNC("dfe/" + unit + "/byteIn", NaUNC.Direction.Input,   NaUNC.Stream.Byte, new NaUNC.Channel("byteIn", -1), dev, false));
        list.add(new NaUNC("dfe/" + unit + "/recordIn", NaUNC.Direction.Input,   NaUNC.Stream.Record, new NaUNC.Channel("recordIn", -1), dev, false));
        list.add(new NaUNC("dfe/" + unit + "/byterecordIn", NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("byterecordIn", -1), dev, false));
        list.add(new NaUNC("dfe/" + unit + "/byteOut", NaUNC.Direction.Output,   NaUNC.Stream.Byte, new NaUNC.Channel("byteOut", -1), dev, false));
        list.add(new NaUNC("dfe/" + unit + "/recordOut", NaUNC.Direction.Output,   NaUNC.Stream.Record, new NaUNC.Channel("recordOut", -1), dev, false));
        list.add(new NaUNC("dfe/" + unit + "/byterecordOut", NaUNC.Direction.Output,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("byterecordOut", -1), dev, false));

        // ARINC device...
        dev = new NaUNC.Device("arinc");
        unit = 0;
        ch = 0;
        // Here ch++ is used only in the name, giving arinc/0/in0 to in7, while every channel
        // number stays -1.
        list.add(new NaUNC("arinc/" + unit + "/in" + (ch++), NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("arinc/" + unit + "/in" + (ch++), NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("arinc/" + unit + "/in" + (ch++), NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("arinc/" + unit + "/in" + (ch++), NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("arinc/" + unit + "/in" + (ch++), NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("arinc/" + unit + "/in" + (ch++), NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("arinc/" + unit + "/in" + (ch++), NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));
        list.add(new NaUNC("arinc/" + unit + "/in" + (ch++), NaUNC.Direction.Input,   NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), dev, false));

        return list;
    }

    // naunc.Provider
    public java.util.List getUNCList() {
        // Each call builds a new list, so a caller that changes the result does not affect later
        // calls.
        return getList();
    }

    /**
     * Groups entries by device while LinkedHashMap keeps the groups in the order their devices
     * first appear in the list. The sio, net, datagen, dfe and arinc blocks each share one Device
     * instance, so each block forms one group. template creates a new Device for every entry, so
     * whether entries with the same iodev merge into one group depends on Device equality.
     */
    public java.util.Map getUNCMap() {
        java.util.Map map = new java.util.LinkedHashMap();
        NaUNC unc;
        java.util.List list;
        for (java.util.Iterator iter = getUNCList().iterator(); iter.hasNext();) {
            unc = (NaUNC) iter.next();
            list = (java.util.List) map.get(unc.getDevice());
            // The first entry seen for a device creates its list, and later entries for that
            // device are appended to it.
            if (list == null) {
                list = new java.util.ArrayList();
                map.put(unc.getDevice(), list);
            }
            list.add(unc);
        }
        return map;
    }

    public NaUNC [] filter(NaUNC.Filter filter) {
        // A null filter means no filtering: the whole list of 59 entries comes back as an array
        // sized to match it.
        if (filter == null) {
            java.util.List list = getUNCList();
            return (NaUNC []) list.toArray(new NaUNC [list.size()]);
        } else {
            // The filter receives this provider and decides for itself which entries to pull from
            // it.
            return filter.getUncs(this);
        }
    }

    public NaUNC lookup(NaUNC u) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public NaUNC lookup(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The global logger is fetched on each call; this provider keeps no logger of its own.
     */
    public Logger getLogger() {
        return Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    }

    public NaUNC lookup(String uri, java.text.Format validator) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public NaUNC lookup(NaUNC initial, java.text.Format validator) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
