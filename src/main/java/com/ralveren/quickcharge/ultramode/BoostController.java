/*
 * Selects one of the two command arrays from TuningCommands and streams it into the standard input
 * of a su process.
 */
package com.ralveren.quickcharge.ultramode;

import java.io.DataOutputStream;

/**
 * Applies a boost mode: mode 1 runs cpuTuneCommands and mode 2 cpuTuneCommandsAlt, one command a
 * line, through the root shell. The commands are handed to su without waiting for them to end,
 * since callers run on the main thread. Any other mode runs nothing.
 */
public class BoostController implements TuningCommands {

    public void applyMode(int mode) {

        String[] commands;
        switch (mode) {
            case 1:
                commands = cpuTuneCommands;
                break;
            case 2:
                commands = cpuTuneCommandsAlt;
                break;
            default:
                // Returning here means no su process is started for an unknown mode.
                return;
        }
        // A missing su or a refused command is printed and ignored, as ChargeFragment.isRooted does.
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream shell = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // writeBytes keeps only the low byte of each char, so the commands must be plain
                // ASCII.
                shell.writeBytes(command + "\n");
            }
            // exit ends the root shell once the commands are read, and close flushes the stream
            // and signals end of input.
            shell.writeBytes("exit\n");
            shell.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
