/*
 * A Swing panel that edits the path of an alarm's audio file, lets the user browse for a file and
 * play the current one. The constructor lays out a text field, a browse button and an icon-only
 * play button. It then hands the field to a TextFieldMonitor bound to the same Modifyable model,
 * and commitEdit, isValueChanged and reset all delegate to that monitor. Browsing writes a path
 * into the field only after the chosen file opens as a Clip, while playback reads whatever path
 * the field holds at click time.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.Modifyable;
import com.sybero.desktop.util.TextUtils;
import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <em>AudioSelectionEditor</em> is used to configure the file name of the audio file that is to be played for a specific
 * alarm.
 */
public class AudioSelectionEditor extends ComponentUtils.OpaquePanel {

    /**
     * Shared with the monitor; the browse handler also sets it modified directly after accepting a
     * file.
     */
    private final Modifyable modify;
    private final TextUtils.TextFieldMonitor audioMonitor;

    /**
     * Constructs an audio selection editor.
     */
    public AudioSelectionEditor() {
        // Falls back to a ModifyableAdapter so the editor can be built without a caller-supplied
        // model.
        this(new Modifyable.ModifyableAdapter());
    }

    /**
     * Constructs an audio selection editor.
     *
     * @param modify The governing model. Cannot be <code>null</code>.
     */
    public AudioSelectionEditor(Modifyable modify) {
        this.modify = modify;
        initComponents();
        audioMonitor = new TextUtils.TextFieldMonitor(modify);
        audioMonitor.setTextComponent(audioField);
        ComponentUtils.configureEnterRemovesFocus(audioField);
        // Re-fires each event from this panel with the same name and values, so listeners on the
        // panel see changes made in the inner field.
        PropertyChangeListener listener = (PropertyChangeEvent evt) -> {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        };
        // The listener is registered for the names propertyValue and hintValue.
        DesktopUtils.addListener(audioField, listener, "propertyValue", "hintValue");
    }

    /**
     * Gets the path of the selected audio file.
     *
     * @return The path text. May be <code>null</code>, empty or blank if no file is selected.
     */
    public String getText() {
        return audioField.getText();
    }

    /**
     * Sets the path of the selected audio file.
     * @param value The new text.
     */
    public void setText(String value) {
        audioField.setText(value);
    }

    /**
     * Commits the changes made to the editor.
     */
    public void commitEdit() {
        audioMonitor.commitEdit();
    }

    /**
     * Indicates if the editor has been altered.
     *
     * @return <code>true</code> if the text has changed.
     * @see #setText(java.lang.String)
     */
    public boolean isValueChanged() {
        return audioMonitor.isValueChanged();
    }

    /**
     * Resets the editors, resetting the original value.
     */
    public void reset() {
        audioMonitor.reset();
    }

//*************************************************
// GUI
//*************************************************

    private void initComponents() {
        setOpaque(false);
        // The 5-pixel horizontal gap separates the centre panel from any other BorderLayout
        // regions.
        setLayout(new BorderLayout(5, 0));

        audioEditorsPanel.setOpaque(false);
        audioEditorsPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The field gets all spare width and height, so resizing the panel grows only the field.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        audioEditorsPanel.add(audioField, gridBagConstraints);

        audioBrowseButton.setText("...");
        audioBrowseButton.setMargin(new Insets(1, 1, 1, 1));
        audioBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                audioBrowseButtondoAudio(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // The browse button fills only horizontally, with one pixel of padding on each side.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        audioEditorsPanel.add(audioBrowseButton, gridBagConstraints);

        playbackButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/sound.png"))); // NOI18N
        playbackButton.setToolTipText("Play audio");
        playbackButton.setBorderPainted(false);
        playbackButton.setContentAreaFilled(false);
        playbackButton.setFocusPainted(false);
        // The play button is borderless and cannot take focus, so clicking it does not pull focus
        // out of the text field.
        playbackButton.setFocusable(false);
        playbackButton.setMargin(new Insets(0, 0, 0, 0));
        playbackButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                playbackButtonplayAudio(evt);
            }
        });
        // Default constraints give the play button no weight, keeping it at its icon size.
        audioEditorsPanel.add(playbackButton, new GridBagConstraints());

        add(audioEditorsPanel, BorderLayout.CENTER);
    }

    /**
     * Validates a chosen file by opening it as a Clip before accepting its absolute path into the
     * field.
     */
    private void audioBrowseButtondoAudio(ActionEvent evt) {
        String dirName = getText();
        JFileChooser chooser;
        // A null or blank path opens the chooser with no start location; otherwise the current
        // text, usually a file path, seeds the chooser.
        if (dirName == null || dirName.trim().isEmpty()) {
            chooser = new FileManager.Selector();
        } else {
            chooser = new FileManager.Selector (dirName);
        }
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this)) {
            File selectedFile = chooser.getSelectedFile();
            // A cancelled dialog, a null selection or a file that no longer exists leaves the
            // field and model untouched.
            if (selectedFile != null && selectedFile.exists()) {
                LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE).user().operation("read").add(selectedFile);
                // The helper is closed by try-with-resources, and succeeded() is reached only if
                // no exception was thrown.
                try (LogMessageBuilder.ResultHelper helper = builder.open()) {
                    // verify that the wav file can be acquired by Java and played
                    AudioInputStream inputStream = AudioSystem.getAudioInputStream(selectedFile);
                    // Opening the clip checks both that the format is decodable and that an audio
                    // line is available. The clip is closed again at the end of this block, so
                    // nothing plays.
                    try (Clip clip = AudioSystem.getClip()) {
                        clip.open(inputStream);
                        // if we made it here, then we'll consider it an audio file that we can use
                        String path = selectedFile.getAbsolutePath();
                        audioField.setText(path);
                        modify.setModified(true);
                    }
                    helper.succeeded();
                } catch (UnsupportedAudioFileException | IOException | LineUnavailableException ex) {
                    builder.error(ex);
                    VisualLogBuilder.create().component(this).error(ex).templated(new Object[]{selectedFile},
                            "Unable to use audio file: {0}").log(Level.SEVERE);
                    LoggingManager.getDefault().standard().log(Level.WARNING, "Unable to use audio file: {0}",
                            new Object[]{ex.getLocalizedMessage(), ex});
                } finally {
                    // Runs on both success and failure, so every read attempt produces one log
                    // entry.
                    builder.log();
                }
            }
        }
    }

    /**
     * Plays the file named in the field once, without validating it first as browsing does.
     */
    private void playbackButtonplayAudio(ActionEvent evt) {
        String path = audioField.getText();
        // A blank or null path makes the click do nothing.
        if (!ComponentUtils.isBlank(path)) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    DesktopUtils.playOnceAndClose(AudioSystem.getAudioInputStream(file));
                } catch (UnsupportedAudioFileException | IOException | LineUnavailableException ex) {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, "Unable to use audio file: {0}",
                            new Object[]{ex.getLocalizedMessage(), ex});
                }
            } else {
                // A missing file is only written to the log at WARNING; the user sees no dialog.
                LoggingManager.getDefault().standard().log(Level.WARNING, "Could not find audio file {0}", file);
            }
        }
    }
    private final JButton audioBrowseButton = new JButton();
    private final JPanel audioEditorsPanel = new JPanel();
    private final JTextField audioField = new JTextField();
    private final JButton playbackButton = new JButton();

}
