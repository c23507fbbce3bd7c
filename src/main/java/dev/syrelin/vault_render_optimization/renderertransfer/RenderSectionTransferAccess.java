/*
 * Declares two boolean queries for implementers to answer: one about a pending rebuild, taking an
 * importance flag, and one about an active build task.
 */
package dev.syrelin.vault_render_optimization.renderertransfer;

public interface RenderSectionTransferAccess {
    boolean vro$hasEquivalentPendingRebuild(boolean importantRebuild);

    boolean vro$hasActiveBuildTask();
}
