/*
 * Host tests: JUnit 5 tests that run inside the started Eclipse platform with the lib2 bundle.
 *
 * To add one, drop a JUnit 5 class whose name ends in "Test" anywhere under src/host-test/java (in the
 * package of the code under test, it also sees package-private members). Nothing else is needed:
 * `xvfb-run -a mvn -B verify` compiles the folder into the fragment lorlara.tresos.lib2.plugin.tests of the
 * lib2 bundle, so the classes see lib2 and every bundle lib2 requires, and starts the platform twice:
 *
 * - headless run (application lorlara.tresos.lib2.plugin.hostTestHeadless, workspace
 *   target/host/test-ws/headless): every test not tagged "gui", on the application's thread, inside
 *   Startup.launchHeadless.
 * - workbench run (application lorlara.tresos.lib2.plugin.hostTestGui, workspace target/host/test-ws/gui):
 *   every class or method tagged @Tag(HostTestRunner.GUI), inside Startup.launchGUI, whose workbench window
 *   shows the console view. The tests run on their own thread while the workbench's display runs: UI code
 *   goes through PlatformUI.getWorkbench().getDisplay().syncExec(...).
 *
 * Each run prints its failures and a closing "Tests run: N, Failures: F, Errors: E, Skipped: S" line and
 * exits with 1 when a test failed, which fails the build.
 */
package lorlara.tresos.lib2.hosttest;

import lorlara.tresos.lib2.platform.IHeadlessRunnable;
import lorlara.tresos.lib2.platform.Startup;

import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.console.IConsoleConstants;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TagFilter;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.TestPlan;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.namespace.HostNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Runs the host tests not tagged {@link #GUI} in Startup's headless mode and returns 1 when one fails.
 */
public class HostTestRunner implements IApplication {

    /** The tag of the test classes and methods that need the running workbench. */
    public static final String GUI = "gui"; //$NON-NLS-1$

    /**
     * Runs the host tests tagged {@link #GUI} while the workbench runs, and returns 1 when one fails.
     */
    public static class Gui extends HostTestRunner {

        private volatile boolean m_passed;

        /**
         * {@inheritDoc}
         */
        @Override
        public Object start(IApplicationContext context) {
            Display display = PlatformUI.createDisplay();
            int exitCode = Startup.INSTANCE.launchGUI(getArguments(context), new WorkbenchAdvisor() {

                @Override
                public String getInitialWindowPerspectiveId() {
                    return Perspective.ID;
                }

                @Override
                public void postStartup() {
                    new Thread(() -> {
                        try {
                            m_passed = runTests(true);
                        } finally {
                            display.asyncExec(() -> PlatformUI.getWorkbench().close());
                        }
                    }, "host tests").start(); //$NON-NLS-1$
                }
            }, display);
            display.dispose();
            return m_passed ? exitCode : 1;
        }
    }

    /**
     * The perspective of the workbench run: the console view.
     */
    public static class Perspective implements IPerspectiveFactory {

        /** The perspective's id, as in fragment.xml. */
        public static final String ID = "lorlara.tresos.lib2.hosttest.perspective"; //$NON-NLS-1$

        /**
         * {@inheritDoc}
         */
        @Override
        public void createInitialLayout(IPageLayout layout) {
            layout.setEditorAreaVisible(false);
            layout.addView(IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object start(IApplicationContext context) {
        return Startup.INSTANCE.launchHeadless(getArguments(context), new IHeadlessRunnable() {

            @Override
            public int run(Object[] params, PrintStream out, PrintStream err) {
                return runTests(false) ? 0 : 1;
            }

            @Override
            public void closeCalled() {
                // the tests run to their end
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        // the tests run to their end
    }

    static String[] getArguments(IApplicationContext context) {
        return (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
    }

    /**
     * Runs the classes named *Test of the fragments of the lib2 bundle: those tagged {@link #GUI} or the
     * others.
     *
     * @param gui whether to run the tests tagged {@link #GUI}
     * @return true if no test failed
     */
    static boolean runTests(boolean gui) {
        Bundle host = FrameworkUtil.getBundle(HostTestRunner.class);
        List<DiscoverySelector> selectors = new ArrayList<>();
        for (BundleWire wire : host.adapt(BundleWiring.class).getProvidedWires(HostNamespace.HOST_NAMESPACE)) {
            Enumeration<URL> entries = wire.getRequirer().getBundle().findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
            while (entries != null && entries.hasMoreElements()) {
                String path = entries.nextElement().getPath();
                String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
                if (name.indexOf('$') < 0) {
                    selectors.add(DiscoverySelectors.selectClass(HostTestRunner.class.getClassLoader(), name));
                }
            }
        }
        LauncherDiscoveryRequest request = LauncherDiscoveryRequestBuilder.request()
                .selectors(selectors)
                .filters(gui ? TagFilter.includeTags(GUI) : TagFilter.excludeTags(GUI))
                .build();
        // The engine is given directly: its service registration is not visible from a bundle.
        LauncherConfig config = LauncherConfig.builder()
                .enableTestEngineAutoRegistration(false)
                .enableLauncherSessionListenerAutoRegistration(false)
                .enableLauncherDiscoveryListenerAutoRegistration(false)
                .enablePostDiscoveryFilterAutoRegistration(false)
                .enableTestExecutionListenerAutoRegistration(false)
                .addTestEngines(new JupiterTestEngine())
                .build();
        Counter counter = new Counter();
        System.out.println("Host tests (" + (gui ? "workbench" : "headless") + "):"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        LauncherFactory.create(config).execute(request, counter);
        System.out.println("Tests run: " + counter.m_run + ", Failures: " + counter.m_failures //$NON-NLS-1$ //$NON-NLS-2$
                + ", Errors: " + counter.m_errors + ", Skipped: " + counter.m_skipped); //$NON-NLS-1$ //$NON-NLS-2$
        return counter.m_failures + counter.m_errors == 0;
    }

    /**
     * Counts as surefire does (failed assertions are failures, other throwables errors, aborted tests
     * skipped) and prints each failure.
     */
    private static class Counter implements TestExecutionListener {

        private TestPlan m_plan;
        private int m_run;
        private int m_failures;
        private int m_errors;
        private int m_skipped;

        @Override
        public void testPlanExecutionStarted(TestPlan testPlan) {
            m_plan = testPlan;
        }

        @Override
        public void executionSkipped(TestIdentifier id, String reason) {
            long tests = id.isTest() ? 1 : m_plan.getDescendants(id).stream().filter(TestIdentifier::isTest).count();
            m_run += tests;
            m_skipped += tests;
        }

        @Override
        public void executionFinished(TestIdentifier id, TestExecutionResult result) {
            if (id.isTest() || result.getStatus() == TestExecutionResult.Status.FAILED) {
                m_run++;
            }
            if (result.getStatus() == TestExecutionResult.Status.ABORTED) {
                m_skipped++;
            } else if (result.getStatus() == TestExecutionResult.Status.FAILED) {
                Throwable t = result.getThrowable().orElse(null);
                if (t instanceof AssertionError) {
                    m_failures++;
                } else {
                    m_errors++;
                }
                System.out.println("FAILED " + m_plan.getParent(id).map(TestIdentifier::getDisplayName).orElse("") //$NON-NLS-1$ //$NON-NLS-2$
                        + " > " + id.getDisplayName()); //$NON-NLS-1$
                if (t != null) {
                    t.printStackTrace(System.out);
                }
            }
        }
    }
}
