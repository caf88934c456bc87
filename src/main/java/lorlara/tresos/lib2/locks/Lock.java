package lorlara.tresos.lib2.locks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Per-thread set of read and write locks on arbitrary objects, taken all at once by accquire and
 * given back by release. All shared state lives in four static maps, kept in pairs (object to
 * thread(s), and thread to objects) and always updated together. The single-permit semaphore
 * guards those maps and the instance state.
 */
public class Lock {
    //
    // Private Members
    //

    private final static Semaphore s_semaphore = new Semaphore(1);
    /**
     * At most one writer per object, so a key present here means the object is exclusively held.
     */
    private final static HashMap<Object, Thread> s_accquiredWriteLocksToThread = new HashMap<Object, Thread>();
    /**
     * An entry is removed as soon as its set becomes empty (see releaseWriteLock), so containsKey
     * means the thread holds at least one write lock.
     */
    private final static HashMap<Thread, HashSet> s_accquiredThreadToWriteLocks = new HashMap<Thread, HashSet>();
    /**
     * Readers are shared, so each object maps to the set of reading threads. The entry is removed
     * when the set empties.
     */
    private final static HashMap<Object, HashSet<Thread>> s_accquiredReadLocksToThread = new HashMap<Object, HashSet<Thread>>();
    /**
     * Like the write map, an entry exists only while the thread holds at least one read lock.
     */
    private final static HashMap<Thread, HashSet> s_accquiredThreadToReadLocks = new HashMap<Thread, HashSet>();

    /**
     * this flag indicates if the lock is currently accquired
     */
    private boolean m_locked = false;
    /**
     * this is the constructing thread
     */
    private Thread m_thread = Thread.currentThread();

    /**
     * this set holds the last added write locks,
     *  locks requested, but without accquired confirmation
     */
    private final HashSet m_writeLockRequests = new HashSet();
    /**
     * this set holds the accquired write locks
     */
    private Set m_accquiredWriteLocks = null;

    /**
     * this set holds the last added read locks,
     *  locks requested, but without accquired confirmation
     */
    private final HashSet m_readLockRequests = new HashSet();
    /**
     * this set holds the accquired read locks,
     */
    private Set m_accquiredReadLocks = null;
    /**
     * this map holds all options
     */
    private final HashMap<String, Object> m_options = new HashMap<String, Object>();

    //
    // static Methods
    //

    /**
     * creates a new Lock instance.
     * The specified lock is added as write lock if writeLock is true,
     * otherwise as read lock.
     * 
     * @param lock
     * @param writeLock
     * @return
     */
    public static Lock createLock(Object lock, boolean writeLock)
    {
        return new Lock(lock, writeLock);
    }
    /**
     * returns the read locks currently accquired
     * @return
     */
    public static Set getAccquiredReadLocks()
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            // A copy is returned so callers can iterate after the semaphore is released.
            return new HashSet(s_accquiredReadLocksToThread.keySet());
        }
        finally
        {
            s_semaphore.release();
        }
    }
    public static int getAccquiredReadLocksSize(Object lock)
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            HashSet<Thread> threads = s_accquiredReadLocksToThread.get(lock);
            if (threads == null)
            {
                return 0;
            }
            return threads.size();
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * returns the write locks currently accquired
     * @return
     */
    public static Set getAccquiredWriteLocks()
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            return new HashSet(s_accquiredWriteLocksToThread.keySet());
        }
        finally
        {
            s_semaphore.release();
        }
    }
    public static int getAccquiredWriteLocksSize(Object lock)
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            // Write locks are exclusive, so the count is only ever 0 or 1.
            return s_accquiredWriteLocksToThread.containsKey(lock) ? 1 : 0;
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * convenience method.
     *  equals <code>hasAccquiredLocksByThread(Thread.currenThread())</code>
     * @return
     */
    public static boolean hasAccquiredLocksByThread()
    {
        return hasAccquiredLocksByThread(Thread.currentThread());
    }
    /**
     * checks if the given thread has accquired any locks
     * by either Lock(<code>yield</code>) or Lock(<code>accquire</code>)
     * @param thread
     * @return
     */
    public static boolean hasAccquiredLocksByThread(Thread thread)
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            // Correct only because release helpers drop a thread's entry once its set empties.
            return s_accquiredThreadToReadLocks.containsKey(thread)
                || s_accquiredThreadToWriteLocks.containsKey(thread);
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * convineince method.
     *  equals <code>getAccquiredReadLocksByThread(Thread.currentThread())</code>
     * @return
     */
    public static Set getAccquiredReadLocksByThread()
    {
        return getAccquiredReadLocksByThread(Thread.currentThread());
    }
    /**
     * returns the read locks accquired by the given thread
     * @param thread
     * @return an empty set, if there are none
     */
    @SuppressWarnings("unchecked")
    public static Set getAccquiredReadLocksByThread(Thread thread)
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            HashSet readLocks = s_accquiredThreadToReadLocks.get(thread);
            return  (readLocks != null)
                    ?   new HashSet(readLocks)
                    :   new HashSet();
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * convenience method
     * equals <code>getAccquiredWriteLocksByThread(Thread.currentThread())</code>
     * @return
     */
    public static Set getAccquiredWriteLocksByThread()
    {
        return getAccquiredWriteLocksByThread(Thread.currentThread());
    }
    
    /**
     * returns the write locks accquired by the given thread
     * @param thread
     * @return an empty set, if there are none
     */
    @SuppressWarnings("unchecked")
    public static Set getAccquiredWriteLocksByThread(Thread thread)
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            HashSet writeLocks = s_accquiredThreadToWriteLocks.get(thread);
            return  (writeLocks != null)
                    ?   new HashSet(writeLocks)
                    :   new HashSet();
        }
        finally
        {
            s_semaphore.release();
        }
    }

    //
    // Public Methods
    //

    /**
     * constructor.
     * 
     */
    private Lock(Object lock, boolean writeLock)
    {
        m_thread = Thread.currentThread();

        //
        // add lock
        if(writeLock)
        {
            m_writeLockRequests.add(lock);
        }
        else
        {
            m_readLockRequests.add(lock);
        }
    }
    /**
     * adds a lock.
     * may only be called before the lock is accquired
     * and by the thread constructed the lock.
     * 
     * @param lock
     * @param writeLock
     */
    public void add(Object lock, boolean writeLock)
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            //
            // ensure correct thread
            if(m_thread != Thread.currentThread())
            {
                throw new IllegalStateException("add can only be called from Thread " + m_thread.toString());
            }
            //
            // ensure not locked
            if(m_locked)
            {
                throw new IllegalStateException("Lock is currently accquired");
            }
            //
            // add lock
            if(writeLock)
            {
                // A write request supersedes a read request, so an object is never in both request
                // sets. For example, add(x,false) then add(x,true) leaves x as write only, and
                // add(x,true) then add(x,false) also leaves x as write only.
                m_writeLockRequests.add(lock);
                m_readLockRequests.remove(lock);
            }
            else if(!m_writeLockRequests.contains(lock))
            {
                m_readLockRequests.add(lock);
            }
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * removes a lock.
     * may only be called before the lock is accquired
     * and by the thread constructed the lock.
     * 
     * @param lock
     */
    public void remove(Object lock)
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            //
            // ensure correct thread
            if(m_thread != Thread.currentThread())
            {
                throw new IllegalStateException("add can only be called from Thread " + m_thread.toString());
            }
            //
            // ensure not locked
            if(m_locked)
            {
                throw new IllegalStateException("Lock is currently accquired");
            }
            //
            // remove lock
            m_writeLockRequests.remove(lock);
            m_readLockRequests.remove(lock);
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * returns true if this lock is accquired
     * @return
     */
    public boolean isLocked()
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            return m_locked;
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * returns the the thread created the Lock
     * @return
     */
    public Thread getThread()
    {
        return m_thread;
    }
    /**
     * returns all locks requested for write access.
     * always returns an new Instatnce
     * @return
     */
    @SuppressWarnings("unchecked")
    public Set getWriteLocks()
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            return new HashSet(m_writeLockRequests);
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * returns all locks requested for read access.
     * always returns an new Instatnce
     * @return
     */
    @SuppressWarnings("unchecked")
    public Set getReadLocks()
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            return new HashSet(m_readLockRequests);
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * accquires all requested write and read locks.
     *  the thread could be suspended until the locks are accquired. 
     *
     * if any lock is part of a write lock of an other thread the thread is suspended
     *
     *
     * upon a negative result the lock is not currently accquired
     * @return true if successfull, false if fails
     */
    @SuppressWarnings("unchecked")
    public boolean accquire()
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            //
            // ensure not locked
            if(m_locked)
            {
                // Requests cannot change while locked (add and remove throw), so an already held
                // lock needs no recheck.
                return true;
            }
            
            //
            // loop until all locks are accquired
            L1:
            for(;;)
            {
                //
                // get write lock set
                Set writeLocks = getUnaccquiredWriteLocks();
                // null means the request conflicts with locks this thread already holds through
                // other Lock instances. Waiting on other threads cannot resolve that, so fail at
                // once.
                if(writeLocks == null)
                {
                    return false;
                }
                
                //
                // get read lock set
                Set readLocks = getUnaccquiredReadLocks();
                if(readLocks == null)
                {
                    return false;
                }
                
                //
                // test write locks
                for(Object lock: writeLocks)
                {
                    if(!testWriteLock(lock))
                    {
                        // waitForLock gives up the semaphore so the holder can release. The sets
                        // are recomputed on wake because they may now be stale.
                        waitForLock(lock);
                        continue L1;
                    }
                }
                
                //
                // test read locks
                for(Object lock: readLocks)
                {
                    if(!testReadLock(lock))
                    {
                        waitForLock(lock);
                        continue L1;
                    }
                }

                //
                // accquire write locks
                // Only locks not held before this call are stored. release therefore returns just
                // these, and locks the thread already held through another Lock stay held.
                m_accquiredWriteLocks = writeLocks;
                for(Object lock: writeLocks)
                {
                    accquireWriteLock(lock);
                }

                //
                // accquire read locks
                m_accquiredReadLocks = readLocks;
                for(Object lock: readLocks)
                {
                    accquireReadLock(lock);
                }

                //
                // set locked
                lock();
                return true;
            }
        }
        catch (Exception e)
        {
            // Rolls back what this call recorded, so a failed accquire leaves this lock unheld.
            if(m_accquiredWriteLocks != null)
            {
                for(Object lock: m_accquiredWriteLocks)
                {
                    releaseWriteLock(lock);
                }
                m_accquiredWriteLocks = null;
            }
            if(m_accquiredReadLocks != null)
            {
                for(Object lock: m_accquiredReadLocks)
                {
                    releaseReadLock(lock);
                }
                m_accquiredReadLocks = null;
            }
            unlock();
            return false;
        }
        finally
        {
            s_semaphore.release();
        }
    }
    /**
     * release this lock.
     *  there is no need to removed the requested locks.
     *
     * if releasing fails an Error is thrown.
     * @return always true
     */
    public boolean release ()
    {
        try
        {
            s_semaphore.acquireUninterruptibly();
            //
            // ensure locked
            if(!m_locked)
            {
                return true;
            }
            
            //
            // release write locks
            for(Object lock: m_accquiredWriteLocks)
            {
                // The maps are updated before notifying. Woken waiters retest only after they get
                // the semaphore, which this thread still holds, so they see the lock free.
                releaseWriteLock(lock);
                notifyLock(lock);
            }
            m_accquiredWriteLocks = null;

            //
            // release read locks
            for(Object lock: m_accquiredReadLocks)
            {
                releaseReadLock(lock);
                notifyLock(lock);
            }
            m_accquiredReadLocks = null;

            //
            //  clear locks status and return
            unlock();
        }
        catch (Exception e)
        {
            //
            // it cannot be recovered
            throw new Error("Fatal error: Lock release failed. No recover possible", e);
        }
        finally
        {
            s_semaphore.release();
        }
        return true;
    }
    /**
     * shorthand for 'release' followed by 'accquire' on the same locks.
     *
     * upon a negative result the lock is not currently accquired
     * @return true if yield is successfull, false if fails
     */
    public boolean yield ()
    {
        // An unheld lock returns true here without acquiring anything.
        if(!m_locked)
        {
            return true;
        }
        release();
        // Between release and accquire other threads may take the locks, so this can block or
        // fail.
        return accquire();
    }
    /**
     * sets the option hashed by key.
     * the method replaces the old value.
     * @param key
     * @param value
     */
    public void setOption(String key, Object value)
    {
        // Options are not guarded by the semaphore.
        m_options.put(key, value);
    }
    /**
     * returns the option hashed by key
     * the method doesn't know about default values.
     * a null reference indicates that the option is not currently set.
     * @param key
     * @return
     */
    public Object getOption(String key)
    {
        return m_options.get(key);
    }
    /**
     * returns the option hashed by key.
     * defaultValue is returned if no value or <code>null</code> is set.
     * @param key
     * @param defaultValue
     * @return
     */
    public Object getOption(String key, Object defaultValue)
    {
        // A stored null counts the same as no value.
        if(!m_options.containsKey(key) || m_options.get(key)==null)
        {
            return defaultValue;
        }
        return m_options.get(key);
    }
    /**
     * returns the requested write locks not yet accquired by this thread,
     * or null if they cannot be accquired
     */
    @SuppressWarnings("unchecked")
    private Set getUnaccquiredWriteLocks()
    {
        //
        // check if write lock is already accquired
        HashSet locks = new HashSet(m_writeLockRequests);
        // Example: requesting {a,b} while holding {a} leaves {b} to take. Holding {a,c} makes
        // otherLocks {c}, and the call returns null. Requesting {a} while holding {a,c} returns
        // the empty set before that check.
        HashSet accquiredLocks = s_accquiredThreadToWriteLocks.get(m_thread);
        if(accquiredLocks != null)
        {
            //
            // get uaccquiredWriteLocks
            locks.removeAll(accquiredLocks);
            if(locks.size() == 0)
            {
                return locks;
            }
            
            //
            // fail if this thread holds write locks that are not requested
            HashSet otherLocks = new HashSet(accquiredLocks);
            otherLocks.removeAll(m_writeLockRequests);
            if(otherLocks.size() > 0)
            {
                return null;
            }
        }
        if(locks.size() == 0)
        {
            return locks;
        }

        //
        // check if any read lock of this thread exists
        // new write locks cannot be accquired while this thread holds read locks
        accquiredLocks = s_accquiredThreadToReadLocks.get(m_thread);
        // A thread holding any read lock cannot gain new write locks. It fails instead of waiting.
        if(accquiredLocks != null && accquiredLocks.size() > 0)
        {
            return null;
        }
        return locks;
    }
    /**
     * returns the requested read locks not yet accquired by this thread,
     * or null if they cannot be accquired
     */
    @SuppressWarnings("unchecked")
    private Set getUnaccquiredReadLocks()
    {
        //
        // get all unaccquiredReadLocks
        HashSet locks = new HashSet(m_readLockRequests);
        //
        // if this thread holds write locks,
        // all requested read locks must be covered by them
        HashSet accquiredLocks = s_accquiredThreadToWriteLocks.get(m_thread);
        // While this thread holds write locks, every requested read lock must be one of them.
        // Example: holding write {a}, read {a} is covered and yields an empty set, while read {b}
        // returns null.
        if(accquiredLocks != null && accquiredLocks.size() > 0)
        {
            //
            // remove read locks covered by write locks
            locks.removeAll(accquiredLocks);
            if(locks.size() != 0)
            {
                return null;
            }
        }
        //
        // remove all already accquired read locks
        accquiredLocks = s_accquiredThreadToReadLocks.get(m_thread);
        if(accquiredLocks != null && accquiredLocks.size() > 0)
        {
            // Reads already held by this thread are not counted again, so release only drops what
            // this call took.
            locks.removeAll(accquiredLocks);
        }
        return locks;
    }
    /**
     * returns true if this thread may take the write lock now
     * @param lock
     * @return
     */
    private boolean testWriteLock(Object lock)
    {
        //
        // check if write lock is already accquired
        Thread writeThread = s_accquiredWriteLocksToThread.get(lock);
        if(writeThread == m_thread)
        {
            return true;
        }
        if(writeThread != null)
        {
            return false;
        }
        //
        // check if any read lock of this or any other thread exists
        HashSet<Thread> readThreads = s_accquiredReadLocksToThread.get(lock);
        int readThreadSize = readThreads != null ? readThreads.size() : 0;
        // Free for writing only if there is no other writer and the readers are none or this
        // thread alone.
        if(readThreadSize > 1)
        {
            return false;
        }
        else if(readThreadSize == 1)
        {
            if(readThreads.iterator().next() != m_thread)
            {
                return false;
            }
        }
        return true;
    }
    /**
     * returns true if this thread may take the read lock now
     * @param lock
     * @return
     */
    private boolean testReadLock(Object lock)
    {
        //
        // check if write lock is already accquired
        Thread writeThread = s_accquiredWriteLocksToThread.get(lock);
        // Readers share, so only another thread's write lock blocks a read.
        if(writeThread == m_thread)
        {
            return true;
        }
        if(writeThread != null)
        {
            return false;
        }
        return true;
    }
    private void accquireWriteLock(Object lock)
    {
        //
        // update map of all write locks
        s_accquiredWriteLocksToThread.put(lock, m_thread);

        //
        // update map of all write locks of this thread
        HashSet writeLocks = s_accquiredThreadToWriteLocks.get(m_thread);
        if(writeLocks == null)
        {
            writeLocks = new HashSet();
        }
        writeLocks.add(lock);
        // Putting back an existing set is harmless. This creates the entry on the first lock.
        s_accquiredThreadToWriteLocks.put(m_thread, writeLocks);
    }
    private void releaseWriteLock(Object lock)
    {
        //
        // update map of all write locks
        s_accquiredWriteLocksToThread.remove(lock);
        
        //
        // update map of all write locks of this thread
        HashSet writeLocks = s_accquiredThreadToWriteLocks.get(m_thread);
        if(writeLocks != null)
        {
            writeLocks.remove(lock);
            if(writeLocks.isEmpty())
            {
                // An empty entry is dropped to keep the "entry means at least one lock" rule.
                s_accquiredThreadToWriteLocks.remove(m_thread);
            }
        }
    }
    private void accquireReadLock(Object lock)
    {
        //
        // update map of all read locks
        HashSet<Thread> readThreads = s_accquiredReadLocksToThread.get(lock);
        if(readThreads == null)
        {
            readThreads = new HashSet<Thread>();
        }
        readThreads.add(m_thread);
        s_accquiredReadLocksToThread.put(lock, readThreads);

        //
        // update map of all read locks of this thread
        HashSet readLocks = s_accquiredThreadToReadLocks.get(m_thread);
        if(readLocks == null)
        {
            readLocks = new HashSet();
        }
        readLocks.add(lock);
        s_accquiredThreadToReadLocks.put(m_thread, readLocks);
    }
    private void releaseReadLock(Object lock)
    {
        //
        // update map of all read locks
        HashSet<Thread> readThreads = s_accquiredReadLocksToThread.get(lock);
        if(readThreads != null)
        {
            readThreads.remove(m_thread);
            if(readThreads.isEmpty())
            {
                // Same rule as for writers: an object with no readers has no entry.
                s_accquiredReadLocksToThread.remove(lock);
            }
        }

        //
        // update map of all read locks of this thread
        HashSet readLocks = s_accquiredThreadToReadLocks.get(m_thread);
        if(readLocks != null)
        {
            readLocks.remove(lock);
            if(readLocks.isEmpty())
            {
                // The thread's entry is dropped once it holds no read locks.
                s_accquiredThreadToReadLocks.remove(m_thread);
            }
        }
    }
    /**
     * releases the semaphore while waiting for the lock to be notified
     * @param lock
     */
    private void waitForLock(Object lock)
    {
        try
        {
            // The semaphore must be released before waiting, or no other thread could release its
            // locks and notify. It is released inside the monitor, so no notifyLock comes between.
            synchronized(lock)
            {
                s_semaphore.release();
                // Waits on the lock object's own monitor, matched by notifyLock. An interrupt
                // keeps the thread's interrupt status and makes accquire fail. Any other exception
                // just ends the wait, and accquire then retests.
                lock.wait();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
        catch (Exception e) {}
        finally
        {
            // Always re-acquired, so the caller's finally release stays balanced.
            s_semaphore.acquireUninterruptibly();
        }
    }
    private void notifyLock(Object lock)
    {
        synchronized(lock)
        {
            // notifyAll because several threads may wait on the same object. Each rechecks its own
            // requests, and all stay blocked on the semaphore until the releasing thread lets it
            // go.
            lock.notifyAll();
        }
    }
    /**
     * set lock state
     */
    private void lock()
    {
        m_locked = true;
    }
    /**
     * clear lock state
     */
    private void unlock()
    {
        m_locked = false;
    }
}
