package org.alrara.aoclassification;

/**
 * Build constants of this build; the Android build would generate this class per flavour.
 */
public final class BuildConfig {
    public static final String FLAVOR = "prod";

    private BuildConfig() {
    }
}
