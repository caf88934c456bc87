/*
 * Checks that a DefaultCategoryTreeFilter's enabled switch is kept per category class: turning it
 * off on one filter is seen by the next filter of that class. After StateManager.save, a
 * StateManager built anew reads the switch from the lib2 plug-in's state as the integer 0.
 */
package lorlara.tresos.lib2.categorytree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.categorytree.categories.DefaultCategoryClass;
import lorlara.tresos.lib2.platform.StateManager;
import lorlara.tresos.lib2.plugin.PlugInLib2;

import java.lang.reflect.Constructor;

import org.junit.jupiter.api.Test;

/**
 * A filter's switch is saved in the lib2 plug-in's state and loaded by the next filter of its class,
 * also after a new start.
 */
class DefaultCategoryTreeFilterHostTest {

    @Test
    void savesAndLoadsItsSwitch() throws Exception {
        DefaultCategoryClass clazz = new DefaultCategoryClass("hostTestClass", "Host test", new String[] { "a" }, null, null);
        DefaultCategoryTreeFilter filter = new DefaultCategoryTreeFilter(clazz, "label", "description", true, true, null);
        assertTrue(filter.isEnabled());
        filter.setEnabled(false);
        // The second filter reads the value the first stored, not the enabled state it was
        // constructed with.
        assertFalse(new DefaultCategoryTreeFilter(clazz, "label", "description", true, true, null).isEnabled());

        StateManager.INSTANCE.save();
        // The private constructor, reached by reflection, gives a StateManager without in-memory
        // state, like a new start, so it only sees what save() wrote.
        Constructor<StateManager> constructor = StateManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        StateManager restarted = constructor.newInstance();
        // The key is ENABLEMENT_PREFIX followed by the class id "hostTestClass"; off is stored as
        // 0.
        assertEquals(0, restarted.getPlugInState(PlugInLib2.getDefault(), DefaultCategoryTreeFilter.STATE_ID)
                .getInteger(DefaultCategoryTreeFilter.ENABLEMENT_PREFIX + "hostTestClass"));
    }
}
