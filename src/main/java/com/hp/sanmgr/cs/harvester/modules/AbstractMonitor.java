package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.MutableBoolean;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The housekeeper is used on a fairly continuous basis to house keep and pre-process data
 * as needed. This allows for housekeeping performed by using the data that is has already
 * been collected  into the database.
 */
public abstract class AbstractMonitor implements Monitor
{
  /**
   * One daemon timer thread runs every monitor's task, so a long run delays the runs of all other
   * monitors.
   */
  private static final Timer timer = new Timer(true);
  
  private String name;
  private MonitorTask task;
  
  private MutableBoolean shutdown;

  protected LoggingService loggingService;
  protected MessageHandler messageHandler;
  
  
  /**
   * Provides the means to schedule monitoring actions against data gathered
   * from the underlying system.
   */
  public AbstractMonitor(String monitorName, long frequency, LoggingService aLoggingService)
  {
    this(monitorName, getTopHourDate(), frequency, aLoggingService);
  }
  
  
  /**
   * Provides the means to specify the first run time, and at which intervals
   * the monitor should be executed.
   */
  public AbstractMonitor(String monitorName, Date firstTime, long frequency, 
                         LoggingService aLoggingService)
  {
    loggingService = aLoggingService;
    name = monitorName;
    // getTask is called while the superclass is still constructing, so subclass fields are not yet
    // assigned; the runnable must read them only when it runs.
    task = new MonitorTask(this, getTask());
    // The task starts disabled, so scheduled runs do nothing until enable(true) is called.
    shutdown = new MutableBoolean(false);
    // Timer rejects a frequency that is not positive. A firstTime in the past, as getTopHourDate
    // gives, makes the first run happen at once.
    timer.schedule(task, firstTime, frequency);
  }
  
  
  /**
   * Enables / disables the monitor. Until the monitor is enabled,
   * no monitoring operations will be performed.
   */
  public void enable(boolean isEnabled)
  {
    // The shutdown holder is the lock shared by enable, isEnabled, schedule and shutdown, so it
    // must never be reassigned.
    synchronized (shutdown)
    {
      if (!shutdown.get())
      {
        task.enable(isEnabled);
      }
    }
  }
  
  
  /**
   * Provides the message handler of the monitor.
   */
  protected MessageHandler getMessageHandler()
  {
    return messageHandler;
  }
  
  
  /**
   * Provides the name of the monitor.
   */
  public String getName()
  {
    return name;
  }
  
  
  /**
   * Provides the task to be scheduled with this monitor.
   */
  protected abstract Runnable getTask();
  
  
  /**
   * Provides a means to generate a date at which a new timed action instance should be performed.
   * This date rounds the current time down to the nearest hour.
   */
  protected static Date getTopHourDate()
  {
    Calendar calendar = Calendar.getInstance();
            
    // Rounds down within the current hour, e.g. 14:37:52 becomes 14:00:52, then 14:00:00. The
    // result is never later than now.
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
            
    return calendar.getTime();
  }
  
  
  /**
   * Indicates the enabled status of this module.
   */
  public boolean isEnabled()
  {
    synchronized (shutdown)
    {
      if (!shutdown.get())
      {
        return task.isEnabled();
      }
    }
    
    return false;
  }
  
  
  /**
   * Allows a more precise change of the scheduling frequency for 
   * the underlying task for the monitor.
   */
  public void schedule(Date startTime, long frequency)
  {
    synchronized (shutdown)
    {
      if (!shutdown.get())
      {
        boolean wasEnabled = task.isEnabled();
        
        // A cancelled TimerTask cannot be scheduled again, so a fresh task replaces it.
        task.cancel();
        task = new MonitorTask(this, getTask());
        timer.schedule(task, startTime, frequency);
        // The enabled state is carried over, so rescheduling does not turn an enabled monitor off
        // or a disabled one on.
        task.enable(wasEnabled);
      }
    }
  }
  
  
  /**
   * Schedules the underlying task that this housekeeper needs to perform.
   */
  public void schedule(long frequency)
  {
    schedule(new Date(), frequency);
  }
  
  
  /**
   * Registers a class for being able to relay messages outside of the monitor.
   */
  public void setMessageHandler(MessageHandler aMessageHandler)
  {
    messageHandler = aMessageHandler;
  }
  
  
  /**
   * Provides a way to shutdown the monitor, and allow for any needed cleanup.
   * Once shutdown, the monitor can not be enabled or re-scheduled.
   */
  public void shutdown()
  {
    synchronized (shutdown)
    {
      // After this, enable and schedule do nothing and isEnabled reports false.
      shutdown.set(true);
      task.enable(false);
      task.cancel();
    }
  }
  
  
  /**
   * A static shutdown method that provides the system with the
   * ability to halt all monitors via the scheduler. At program
   * shutdown, this must be called to insure program termination.
   */
  public static void monitorShutdown()
  {
    // This cancels the shared timer for every monitor. After it, constructing a monitor or calling
    // schedule makes Timer throw IllegalStateException.
    timer.cancel();
  }
  
  
  private static class MonitorTask extends TimerTask
  {
    private Runnable task;
    private volatile boolean isEnabled;
    private final AbstractMonitor monitor;
    
    
    public MonitorTask(AbstractMonitor monitor, Runnable runnableTask)
    {
      this.monitor = monitor;
      task = runnableTask;
      isEnabled = false;
    }
    
    
    public void enable(boolean enabled)
    {
      isEnabled = enabled;
    }
    
    
    public boolean isEnabled()
    {
      return isEnabled;
    }
    
    
    public void run()
    {
      // Disabled runs are skipped but still keep their place in the schedule.
      if (isEnabled)
      {
        monitor.loggingService.log(4, "Monitor '" + monitor.getName() + 
                                   "' executing.");
        try
        {
          task.run();
        }
        catch (Throwable exception)
        {
          // An uncaught throwable would kill the shared timer thread and stop every monitor, so
          // failures are logged and swallowed. Only ThreadDeath and VirtualMachineError are
          // rethrown.
          monitor.loggingService.log(3, "Monitor caused exception:", exception);
          
          if (exception instanceof ThreadDeath)
          {
            throw (ThreadDeath)exception;
          }
          else if (exception instanceof VirtualMachineError)
          {
            throw (VirtualMachineError)exception;
          }
        }
      }
    }
    
    
  }
  
  
}
