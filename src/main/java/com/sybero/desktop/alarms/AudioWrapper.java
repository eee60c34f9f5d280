/*
 * Plays a sound file through a javax.sound Clip that is loaded lazily on the first start and then
 * reused. A failed load sets a flag that blocks further attempts until close, or a file change
 * that closes, clears it. Clip access happens under the instance lock.
 */
package com.sybero.desktop.alarms;

import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioWrapper implements DesktopUtils.SafeCloseable {

  private String file = null;
  private Clip clip = null;
  private boolean failed = false;

  public String getFile() { return file; }

  public void setFile(String name) {
    // A different name closes the current clip, so the next start loads the new file.
    if (!Objects.equals(file, name)) {
      synchronized (this) {
        file = name;
        close();
      }
    }
  }

  public boolean isLoaded() {
    synchronized (this) {
      return clip != null;
    }
  }

  public boolean isFailed() { return failed; }

  @Override
  public void close() {
    synchronized (this) {
      // Clearing the flag here lets a later start retry loading.
      failed = false;
      if (clip != null) {
        clip.close();
      }
      clip = null;
    }
  }

  public void stop() {
    synchronized (this) {
      if (clip != null) {
        clip.stop();
      }
    }
  }

  public void start(boolean loop) throws IOException, UnsupportedAudioFileException, LineUnavailableException {
    synchronized (this) {
      getAudio().ifPresent(clip -> {
        // If the clip is not already running, it is rewound to frame 0 before starting, so each
        // fresh play begins at the start.
        if (loop) {
          clip.loop(Clip.LOOP_CONTINUOUSLY);
        }

        if (clip.isRunning() == false) {
          clip.setFramePosition(0);
          clip.start();
        }
      });
    }
  }

  private Optional<Clip> getAudio() throws IOException, UnsupportedAudioFileException, LineUnavailableException {
    synchronized (this) {
      // A load is attempted only with no cached clip, no earlier failure and a non-blank file
      // name.
      if ((clip == null) && (isFailed() == false) && (ComponentUtils.isBlank(file) == false)) {
        final Path path = Paths.get(file);
        try {
          final AudioInputStream in = AudioSystem.getAudioInputStream(path.toFile());
          clip = AudioSystem.getClip();
          clip.open(in);
        } catch (UnsupportedAudioFileException | IOException | LineUnavailableException ex) {
          // The flag is set before rethrowing, so later calls return empty instead of retrying.
          failed = true;
          throw ex;
        }
      }
      // Empty when the file name is blank or an earlier load failed; start then does nothing.
      return Optional.ofNullable(clip);
    }
  }

}
