/*
 * RGB colours for GUI text, held as 24-bit ints with no alpha byte.
 */
package dev.syrelin.vault_render_optimization.util;

/**
 * GUI text colours (RGB).
 */
public final class VroGuiColors {
    public static final int WHITE = 0xFFFFFF;
    public static final int HEADING = 0xFFFF55;
    public static final int TEXT = 0xE0E0E0;
    /**
     * STATUS and SUMMARY share one grey; SUMMARY_HOVER is a lighter grey.
     */
    public static final int STATUS = 0xA0A0A0;
    public static final int SUMMARY = 0xA0A0A0;
    public static final int SUMMARY_HOVER = 0xD0D0D0;
    public static final int DESCRIPTION = 0xC4C4C4;

    private VroGuiColors() {
    }
}
