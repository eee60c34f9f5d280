package com.sybero.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * Makes an indicator blink and removes the blink when the user clicks on the indicator.
 *
 * Once the indicator is triggered, it will blink 4 times, for a total of 8 timer ticks, and then stay on.
 */
public class BlinkDecorator implements ActionListener
{
    private final JButton warningLogButton;
    private final ActionListener listener;
    private final Timer timer;
    private int blinks = 0;
    private boolean triggered = false;


    /**
     * Creates a blink decorator for a log button.
     *
     * @param warningLogButton the button to blink.
     * @param listener the listener to call when the button is clicked, may be {@code null}.
     */
    public BlinkDecorator(JButton warningLogButton, ActionListener listener)
    {
        this.warningLogButton = warningLogButton;

        this.listener = listener;

        warningLogButton.addActionListener(this::logButtonClicked);

        // A 250 ms tick drives actionPerformed while running.
        timer= new Timer(250, this);
    }

    /** 
     * Indicates whether the indicator has been triggered or not.
     * 
     * @return {@code true} if the indicator is triggered, {@code false} if it is not currently triggered.
     */
    public boolean isTriggered()
    {
        return triggered;
    }

    /** Trigger the indicator. */
    public void trigger()
    {
        if ( !triggered ) {
            // Only start blinking if the button was not already visible:
            boolean callTimer = !warningLogButton.isVisible();
            triggered = true;
            warningLogButton.setVisible( true);
            if ( callTimer ) {
                blinks = 0;
                timer.start();
            }
        }
    }

    /** Dismiss the indicator. */
    public void dismiss()
    {
        triggered= false;
        timer.stop();
        warningLogButton.setVisible( false);
    }

    private void logButtonClicked(ActionEvent event)
    {
        dismiss();

        // The listener runs after dismiss, and only when one was supplied.
        if ( listener != null )
            listener.actionPerformed(event);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // blinks++ runs before the >= test. Ticks 1 to 8 alternate hidden and shown; from tick 9
        // (blinks 9) the button stays shown. At 250 ms per tick that is 2 seconds of blinking.
        warningLogButton.setVisible( (blinks++ % 2) == 1 || blinks >= 8);
    }
}
