/*
 * Keeps one process-wide InstanceCreator in a volatile field, so a creator set on one thread is
 * seen on others; until one is set, groups build no instances.
 */
package com.velsavan.ad.partner;

/** Holds the factory that placements make their ad instances with. */
public class AdInstanceCreator {
    private static volatile InstanceCreator instanceCreator;

    public static void setInstanceCreator(InstanceCreator creator) {
        instanceCreator = creator;
    }

    public static InstanceCreator getInstanceCreator() {
        return instanceCreator;
    }
}
