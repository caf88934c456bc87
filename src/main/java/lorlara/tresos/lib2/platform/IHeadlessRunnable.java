package lorlara.tresos.lib2.platform;

import java.io.PrintStream;

/**
 * This interface must be implemented by all classes which can be run
 * in a headless environment.
 * 
 */
public interface IHeadlessRunnable {

    /**
     * Runs the Runnable.
     * This method should pass on the given params objects to the controlled
     * processes/framework components and should use the given output streams
     * for its messages. 
     *    
     * @param   params parameters passed to controlled components 
     * @param   out    Stream where all normal messages are printed to
     * @param   err    Stream where all errors/exceptions are printed to
     * @return exit code - 0 for successful run
     */
    public int run(Object[] params, PrintStream out, PrintStream err);
    
    
    /**
     * Called when the headless run has been told to exit.
     * At this point the runnable must
     * exit as fast as possible.
     */
    public void closeCalled();
}
