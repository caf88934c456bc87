package lorlara.tresos.lib2.util.swt;

/**
 * Runnable With Result
 * An IR with a result.
 *
*/
public abstract class RIR<T> implements IR {
    /**
     * This stays null until r() completes normally.
     */
    private T m_result = null;
    private Throwable m_throwable= null;
    /**
     * Returns the result of the below defined run method.
     * Must only called after the run method has been executed, otherwise m_result
     * is null.
     * @return the result evaluated by the run method.
     */
    public T getResult() {
        return m_result;
    }
    /**
     * see {@link IR#r()}.
     * Sets the result of the rr() method for getResult()
     * @throws Exception any kind of exeption
     */
    @Override
	public void r() throws Exception {
        // If rr() throws, the exception propagates and m_result keeps its previous value.
        m_result = rr();
    }
    /**
     * @return any result.
     * @throws Exception any kind of exception
     * @see IR#r()
     */
    public abstract T rr() throws Exception;
    /**
     * see {@link #getOccurredThrowable()}.
     * The cause of throwables cannot be set, because it is final (read-only).
     * @param throwable throwable that occurred while execution
     * @see Throwable#getCause()
     */
    public void setThrowableWhileExecution(final Throwable throwable) {
        // This only stores the value. Whoever runs r() is responsible for recording what it
        // caught.
        m_throwable = throwable;
    }
    /**
     * In case the runnable caught a throwable (any kind of exception) that
     * occurred during execution. Returns null, if no throwable occurred.
     * @return if any error occurred while runnable.r.
     */
    public Throwable getOccurredThrowable() {
        return m_throwable;
    }
}
