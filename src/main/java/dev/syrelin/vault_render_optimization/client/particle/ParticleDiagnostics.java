package dev.syrelin.vault_render_optimization.client.particle;

/**
 * Counts particle light work: hits of a particle's own light cache and lookups of level light.
 * Particles render on one thread, so plain counters suffice.
 */
public final class ParticleDiagnostics {

    private static long particleLightHits;
    private static long lightLookups;

    private ParticleDiagnostics() {
    }

    public static void recordParticleLightHit() {
        // A miss in the shared light cache is counted through recordLightLookup instead.
        particleLightHits++;
    }

    public static void recordLightLookup() {
        lightLookups++;
    }
}
