/*
 * Static helpers for command output: turning a boolean into ON/OFF text, and logging a command
 * line at info level.
 */
package dev.syrelin.vault_render_optimization.util;

import dev.syrelin.vault_render_optimization.VaultRenderOptimization;

public final class CommandText {
    private CommandText() {
    }

    public static String onOff(boolean enabled) {
        return enabled ? "ON" : "OFF";
    }

    /** Logs a command line to the mod logger. */
    public static void logCommandLine(String line) {
        // The logger fills the {} placeholder, so the line is passed as an argument and is not
        // parsed as part of the format string.
        VaultRenderOptimization.LOGGER.info("[command] {}", line);
    }
}
