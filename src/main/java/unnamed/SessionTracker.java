/*
 * Keeps one process-wide session id and start time in static fields, read and written under the
 * class lock. getSessionId and the start-time read start a session with a random UUID when none
 * exists yet. isSessionActive is true while no more than sessionTimeout ms have passed since the
 * start.
 */
package unnamed;

import java.util.UUID;

public final class SessionTracker
{
  private static String sessionId = null;
  private static long sessionStartTime = 0L;
  /**
   * Starts at 0, so until setSessionTimeout is called a session counts as active only within the
   * millisecond it began.
   */
  private static long sessionTimeout = 0L;

  public static void resetSession()
  {
    synchronized (SessionTracker.class)
    {
      sessionId = UUID.randomUUID().toString();
      sessionStartTime = System.currentTimeMillis();
    }
  }

  public static void setSessionTimeout(long timeout)
  {
    synchronized (SessionTracker.class)
    {
      sessionTimeout = timeout;
    }
  }

  public static String getSessionId()
  {
    String id;
    synchronized (SessionTracker.class)
    {
      if (sessionId == null)
        resetSession();
      id = sessionId;
    }
    return id;
  }

  public static boolean isSessionActive()
  {
    boolean active;
    synchronized (SessionTracker.class)
    {
      long now = System.currentTimeMillis();
      // Java monitors are reentrant, so calling this nested synchronized method while holding the
      // lock does not block.
      long startTime = getSessionStartTime();
      if (now - startTime <= sessionTimeout)
        active = true;
      else
        active = false;
    }
    return active;
  }

  private static long getSessionStartTime()
  {
    long startTime;
    synchronized (SessionTracker.class)
    {
      if (sessionStartTime == 0L)
        resetSession();
      startTime = sessionStartTime;
    }
    return startTime;
  }
}
