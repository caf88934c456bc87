package lorlara.tresos.lib2.publicapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The registry extension contributed in fragment.xml is created and loads the registrations of the
 * registry it names, and only those.
 */
class RegistryExtensionRegistryHostTest {

    static int s_loads;

    /** The registry extension of fragment.xml: extends this test class as its registry. */
    public static class Extension implements IRegistryExtension {

        @Override
        public Class<? extends Object> getExtendedRegistry() {
            return RegistryExtensionRegistryHostTest.class;
        }

        @Override
        public void loadRegistrations() {
            s_loads++;
        }
    }

    @Test
    void loadsTheContributedExtensionForItsRegistry() {
        int before = s_loads;
        RegistryExtensionRegistry.loadRegistrations(RegistryExtensionRegistryHostTest.class);
        assertEquals(before + 1, s_loads);
        RegistryExtensionRegistry.loadRegistrations(Object.class);
        assertEquals(before + 1, s_loads);
    }
}
