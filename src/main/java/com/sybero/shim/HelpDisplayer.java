package com.sybero.shim;

import com.sybero.config.JHelpFrame;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.ui.HelpPanel;
import com.sybero.util.ui.HelpUtils;

import java.awt.Component;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.logging.Level;

/**
 * Display help
 */
public class HelpDisplayer {

    /**
     * The frame is created on the first show and reused afterwards. hide before any show does
     * nothing.
     */
    private JHelpFrame helpFrame = null;
    private final Component anchor;
    private final String host;
    private final String title;
    private final ConfigurationUtilities.Browsable browsable;

    /**
     * With these defaults, show writes the "No Help Provided" page but never makes the frame
     * visible, because nothing counts as loaded.
     */
    private Supplier<String> manual = () -> "";
    private Supplier<String> help = () -> "";
    private Supplier<URL> url = () -> null;
    private Supplier<HelpPanel.HelpStyle> helpStyle = () -> HelpPanel.HelpStyle.DEFAULT;

    public HelpDisplayer(Component anchor, String host, String title, ConfigurationUtilities.Browsable browsable) {
        this.anchor = anchor;
        this.host = host;
        this.title = title;
        this.browsable = browsable;
    }


    /**
     * Show or hide help
     * @param visible {@code true} to show, {@code false} to hide
     */
    public void setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }


    protected void hide() {
        Optional.ofNullable(helpFrame).ifPresent((l) -> {
            l.setVisible(false);
        });
    }
    /**
     * Initialize and present helpDisplayer
     */
    protected void show() {
        if (helpFrame == null) {
            helpFrame = new JHelpFrame(anchor);
            helpFrame.setLocationRelativeTo(anchor);
            // Size is applied only on creation, so a user's resize survives later shows. The
            // location is computed before the 850x700 size takes effect.
            helpFrame.setSize(850, 700);
        }
        // AtomicBoolean is used because the lambdas below cannot assign a local variable. It is
        // not there for thread safety.
        AtomicBoolean isPageLoaded = new AtomicBoolean(false);
        helpFrame.setTitle(title);
        helpFrame.setBrowsable(browsable);

        helpFrame.setHelpStyle(getHelpStyle().get());

        // A supplied URL takes precedence over help text. The page counts as loaded even if
        // setPage threw IOException, so help text is then not tried.
        Optional.ofNullable(getUrl().get())
                .ifPresent((url) -> {
            try {
                helpFrame.setPage(url);
            } catch (IOException ex) {
                Optional.ofNullable(ConfigurationUtilities.find(anchor, ConfigurationUtilities.Loggable.class))
                        .ifPresent((loggable) -> {
                            loggable.getLogger().log(Level.INFO, ex.getLocalizedMessage());
                        });
            }
            isPageLoaded.set(true);
        });

        if (!isPageLoaded.get()) {

            Optional.ofNullable(getHelp().get()).ifPresent((String helpText) -> {
                // The placeholder is written but isPageLoaded stays false, so the frame is left
                // hidden and the failure is logged.
                if (helpText.isEmpty()) {
                    helpFrame.setHtmlText("<html><h1>No Help Provided</h1></html>");
                } else {
                    // The prefix check is case-sensitive: text starting "<HTML" is passed to
                    // setHelpText as plain text.
                    if (helpText.startsWith("<html")) {
                        helpFrame.setHtmlText(helpText);
                    } else {
                        helpFrame.setHelpText(helpText);
                    }
                    isPageLoaded.set(true);
                }

            });
        }

        if (isPageLoaded.get()) {

            // The manual link is offered only when a URL or non-empty help text was loaded.
            Optional.ofNullable(getManual().get())
                    .ifPresent((manual) -> {
                        if (!manual.isEmpty()) {

                            String filename = manual;
                            try {

                                //Tack on the pdf extension if it was not provided
                                if (!filename.toLowerCase().endsWith(".pdf")) {
                                    // For example, "guide" becomes "guide.pdf", while "Guide.PDF"
                                    // is left as it is.
                                    filename += ".pdf";
                                }


                                URL mfname = HelpUtils.getManualPath(host, filename);

                                // If the path is malformed, no link is set, but the link label and
                                // controls below are still shown.
                                helpFrame.setLink(mfname);

                            } catch (MalformedURLException mue) {
                                Optional.ofNullable(ConfigurationUtilities.find(anchor, ConfigurationUtilities.Loggable.class))
                                        .ifPresent((loggable) -> {
                                            loggable.getLogger().log(Level.INFO, mue.getLocalizedMessage());
                                        });
                            }

                            HelpPanel hp = helpFrame.getHelpPanel();

                            //Strip off the extension
                            String s = filename;
                            // The name is cut at the first dot, so "user.guide.pdf" is shown as
                            // "user".
                            if (filename.contains(".")) {
                                s = filename.substring(0, filename.indexOf('.'));
                            }


                            //LinkLabel Text
                            hp.setLinkText("<html><u>" + s + "</u>");
                            //Label, appears before the LinkLabel
                            hp.setLinkLabel("Online Manual:");
                            //Now make the link components visible
                            hp.setLinkControlsVisible(true);

                        }
                    });

            helpFrame.setVisible(true);


        } else {
            //Only log the inability to locate help for the component
            Optional.ofNullable(ConfigurationUtilities.find(anchor, ConfigurationUtilities.Loggable.class))
                    .ifPresent((loggable) -> {
                        loggable.getLogger().log(Level.INFO, "Failed to find any help text for {0}", anchor.getClass());
                    });
        }
    }


    /** manual file name supplier; defaults to empty-string
     * @return function returning the file name of the online manual
     * @implNote defaults to returning an empty-string
     */
    public Supplier<String> getManual() {
        return manual;
    }

    /** manual file name supplier
     * @param manual Supplier<String>
     */
    public void setManual(Supplier<String> manual) {
        // Setters reject a null supplier. A supplier that returns null is treated by show as
        // "nothing provided".
        this.manual = Objects.requireNonNull(manual);
    }


    /** help text supplier; defaults to empty-string
     * @return supplier which provides plain or html help text
     * @implNote defaults to returning empty-string
     */
    public Supplier<String> getHelp() {
        return help;
    }

    /** help text supplier
     * @param help function returns a plain or html formatted help string to be displayed
     */
    public void setHelp(Supplier<String> help) {
        this.help = Objects.requireNonNull(help);
    }


    /** URL supplier; defaults to a lambda returning null.
     * @return supplies an URL of a help page to be displayed
     * @implNote defaults to returning null
     */
    public Supplier<URL> getUrl() {
        return url;
    }

    /** URL supplier
     * @param url function returns a URL of a html-help file to be displayed
     */
    public void setUrl(Supplier<URL> url) {
        this.url = Objects.requireNonNull(url);
    }

    /**
     * selects the help style
     * @param helpStyle function returns a non-null value.
     */
    public void setHelpStyle(Supplier<HelpPanel.HelpStyle> helpStyle) {
        this.helpStyle = Objects.requireNonNull(helpStyle);
    }

    /** selects the help style
     * @return help style supplier
     * @implNote defaults to returning DEFAULT
     */
    public Supplier<HelpPanel.HelpStyle> getHelpStyle() {
        return helpStyle;
    }

}
