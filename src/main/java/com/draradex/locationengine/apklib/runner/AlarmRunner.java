/*
 * Runs delayed tasks from wake-up alarms on the elapsedRealtime clock. postDelayed queues an entry
 * with its due time and arms alarms at the earliest due time: an exact broadcast, and on API 26
 * and up an exact-and-allow-while-idle broadcast plus two listener alarms. Whichever fires first
 * reaches runDueEntries through the registered receiver or a listener. runDueEntries cancels the
 * others, runs the entries that are due inside a trace log section keyed by the action or tag, and
 * arms again for the entries left. The entry queue, intents and listener states are shared by
 * these paths, and release clears them, after which postDelayed queues nothing.
 */
package com.draradex.locationengine.apklib.runner;

import android.app.AlarmManager;
import android.app.AlarmManager.OnAlarmListener;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.draradex.locationengine.engine.EngineHost;
import com.draradex.locationengine.engine.runner.ContextRunner;
import com.draradex.locationengine.engine.runner.DelayedRunner;
import com.draradex.locationengine.engine.service.TraceLog;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AlarmRunner implements DelayedRunner
{
  public AlarmRunner(EngineHost host, Context context, String name)
  {
    mContext = context;
    mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    mTraceLog = host.getWakeLockService();
    IntentFilter receiverFilter = new IntentFilter();
    // The action is built from name and its hash is the request code, so runners built with the
    // same name share these PendingIntents and each receives the other's broadcasts.
    String alarmAction = name + "_EXACT_ALARM";
    receiverFilter.addAction(alarmAction);
    mExactIntent = PendingIntent.getBroadcast(mContext, alarmAction.hashCode(), new Intent(alarmAction), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      alarmAction = name + "_EXACT_AND_ALLOW_WHILE_IDLE_ALARM";
      receiverFilter.addAction(alarmAction);
      mExactIdleIntent = PendingIntent.getBroadcast(mContext, alarmAction.hashCode(), new Intent(alarmAction), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    mReceiver = new ExactAlarmReceiver(this);
    // On API 33 and up the receiver is registered as not exported, so only broadcasts from this
    // app reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      mContext.registerReceiver(mReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
    }
    else
    {
      mContext.registerReceiver(mReceiver, receiverFilter);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // A ListenerHolder pairs a listener with its tag and a flag for whether its alarm is armed,
      // so cancelAlarms cancels only listeners that are still pending.
      mExactListener = new ListenerHolder();
      mExactListener.tag = name + "_EXACT_LISTENER";
      mExactListener.listener = new OnAlarmListener()
      {
        @Override
        public void onAlarm()
        {
          ListenerHolder holder = mExactListener;
          if (holder != null)
          {
            // The alarm has already fired, so it is marked idle before runDueEntries calls
            // cancelAlarms, which then skips it.
            holder.state = ListenerHolder.STATE_IDLE;
            runDueEntries(holder.tag);
          }
        }
      };
      mExactIdleListener = new ListenerHolder();
      mExactIdleListener.tag = name + "_EXACT_AND_ALLOW_WHILE_IDLE_LISTENER";
      mExactIdleListener.listener = new OnAlarmListener()
      {
        @Override
        public void onAlarm()
        {
          ListenerHolder holder = mExactIdleListener;
          if (holder != null)
          {
            holder.state = ListenerHolder.STATE_IDLE;
            runDueEntries(holder.tag);
          }
        }
      };
    }
  }
  
  @Override
  public Object post(Runnable task)
  {
    // A zero delay still waits for the alarm to be delivered; the task never runs during this
    // call.
    return postDelayed(task, 0);
  }

  @Override
  public Object postDelayed(Runnable task, long delay)
  {
    // Every path returns null, so callers get no token to hand to purge.
    Queue<AlarmEntry> entries = mEntries;
    if (entries == null || mAlarmManager == null || mExactIntent == null)
    {
      return null;
    }

    AlarmEntry entry = new AlarmEntry();
    entry.task = task;
    // For example, 5000 ms since boot plus a delay of 2000 gives a due time of 7000; a zero or
    // negative delay makes the entry due at once.
    entry.due = SystemClock.elapsedRealtime() + delay;
    entries.add(entry);
    // Rescheduling follows the add, so the queue is never empty here and the trigger time below
    // always comes from a real entry.
    scheduleAlarms(entries);
    return null;
  }

  /**
   * All pending alarms are cancelled and replaced by one at the time of the entry due first.
   */
  private void scheduleAlarms(Queue<AlarmEntry> entries)
  {
    AlarmManager alarmManager = mAlarmManager;
    PendingIntent exactIntent = mExactIntent;
    if (alarmManager == null || exactIntent == null)
    {
      return;
    }
    cancelAlarms();

    // reschedule the alarm
    long triggerTime = Long.MAX_VALUE;
    for (AlarmEntry entry : entries)
    {
      // Entries due at 7000 and 4000 give a trigger time of 4000.
      triggerTime = Math.min(triggerTime, entry.due);
    }
    // Below API 19 only plain set is used; from API 19 setExact is used, and from API 26 the
    // idle-allowed broadcast and both listener alarms are added, all at the same trigger time.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, exactIntent);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        PendingIntent exactIdleIntent = mExactIdleIntent;
        if (exactIdleIntent != null)
        {
          alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, exactIdleIntent);
        }
        ListenerHolder exactListener = mExactListener;
        if (exactListener != null)
        {
          alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, exactListener.tag, exactListener.listener, null);
          // STATE_PROCESSING marks the listener alarm as armed; cancelAlarms and the listener's
          // onAlarm put it back to idle.
          exactListener.state = ListenerHolder.STATE_PROCESSING;
        }
        ListenerHolder exactIdleListener = mExactIdleListener;
        if (exactIdleListener != null)
        {
          alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, exactIdleListener.tag, exactIdleListener.listener, null);
          exactIdleListener.state = ListenerHolder.STATE_PROCESSING;
        }
      }
    }
    else
    {
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, exactIntent);
    }
  }
  
  @Override
  public void release()
  {
    // Alarms are cancelled while the manager, intents and listeners are still set, because
    // cancelAlarms reads them all and skips whatever is null.
    cancelAlarms();
    mExactListener = null;
    mExactIdleListener = null;
    ExactAlarmReceiver receiver = mReceiver;
    if (receiver != null)
    {
      Context context = mContext;
      if (context != null)
      {
        context.unregisterReceiver(receiver);        
      }
      // Clearing the back reference makes a broadcast delivered after release return without doing
      // anything.
      receiver.mRunner = null;
      mReceiver = null;
    }
    mExactIntent = null;
    mExactIdleIntent = null;
    Queue<AlarmEntry> entries = mEntries;
    if (entries != null)
    {
      entries.clear();
      // With mEntries null, postDelayed, purge and runDueEntries all return early from here on.
      mEntries = null;
    }
    mTraceLog = null;
    mContext = null;
    mAlarmManager = null;
  }
  
  @Override
  public void purge(Object token)
  {
    // The token is not read; purge acts on the whole queue.
    Queue<AlarmEntry> entries = mEntries;
    if (entries == null)
    {
      return;
    }
    cancelAlarms();
    // Ready entries are marked processing and unready ones are removed, so isReady is false for
    // every entry left and the next runDueEntries removes them without running them.
    synchronized (entries)
    {
      for(Iterator<AlarmEntry> iterator = entries.iterator(); iterator.hasNext();)
      {
        AlarmEntry entry = iterator.next();
        if (isReady(entry))
        {
          entry.state = AlarmEntry.STATE_PROCESSING;
        }
        else
        {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Runs every ready entry that is due and removes it along with all entries that are not ready;
   * the alarms are set again for the entries left.
   */
  final void runDueEntries(String name)
  {
    // name is used only as the trace log key: it is the broadcast action or the listener tag that
    // fired.
    Queue<AlarmEntry> entries = mEntries;
    TraceLog traceLog = mTraceLog;
    if (entries == null || traceLog == null)
    {
      return;
    }
    if (entries.size() == 0)
    {
      // do nothing if there are no entries
      return;
    }
    // The section opens only after both checks pass, and the finally block closes it even if a
    // task throws.
    traceLog.acquire(name);
    try
    {
      // Only one of the armed alarms is needed per run, so the others are cancelled before they
      // can deliver the same run again.
      cancelAlarms();
      synchronized (entries)
      {
        long now = SystemClock.elapsedRealtime();
        for(Iterator<AlarmEntry> iterator = entries.iterator(); iterator.hasNext();)
        {
          AlarmEntry entry = iterator.next();
          boolean isReady = isReady(entry);
          // At now 5000, a ready entry due at 4000 runs and is removed, a ready entry due at 6000
          // stays, and an entry whose ContextRunner has no context is removed unrun; the alarms
          // are then set for 6000.
          if (isReady && entry.due > now)
          {
            // do nothing
          }
          else
          {
            if (isReady)
            {
              // The task runs on the thread that delivered the alarm, while the lock on the queue
              // is held.
              entry.task.run();
            }
            iterator.remove();
          }
        }
        if (! entries.isEmpty())
        {
          // Skipping an empty queue avoids arming the alarms at Long.MAX_VALUE.
          scheduleAlarms(entries);
        }
      }
      new StringBuilder("numHolders=").append(entries.size());
    }
    finally
    {
      traceLog.release(name);
    }
  }

  /**
   * Broadcast alarms are cancelled whenever their intent is set; listener alarms are cancelled
   * only if their holder marks them armed, and each such holder is set back to idle.
   */
  private void cancelAlarms()
  {
    AlarmManager alarmManager = mAlarmManager;
    if (alarmManager == null)
    {
      return;
    }
    PendingIntent exactIntent = mExactIntent;
    if (exactIntent != null)
    {
      alarmManager.cancel(exactIntent);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      PendingIntent exactIdleIntent = mExactIdleIntent;
      if (exactIdleIntent != null)
      {
        alarmManager.cancel(exactIdleIntent);
      }
      ListenerHolder exactListener = mExactListener;
      if (exactListener != null && exactListener.state == ListenerHolder.STATE_PROCESSING)
      {
        alarmManager.cancel(exactListener.listener);
        exactListener.state = ListenerHolder.STATE_IDLE;
      }
      ListenerHolder exactIdleListener = mExactIdleListener;
      if (exactIdleListener != null && exactIdleListener.state == ListenerHolder.STATE_PROCESSING)
      {
        alarmManager.cancel(exactIdleListener.listener);
        exactIdleListener.state = ListenerHolder.STATE_IDLE;
      }
    }
  }
  
  /**
   * An entry is ready when its state is still idle and, for a ContextRunner task, both its context
   * and tag are set; runDueEntries and purge drop entries that are not ready without running them.
   */
  private static boolean isReady(AlarmEntry entry)
  {
    // entry must be idle
    if (entry.state != AlarmEntry.STATE_IDLE)
    {
      return false;
    }
    // if entry is a ContextRunner, it must have a context and tag
    Runnable task = entry.task;
    if (task instanceof ContextRunner)
    {
      ContextRunner runner = (ContextRunner) task;
      if (runner.context == null || runner.tag == null)
      {
        return false;
      }
    }
    return true;
  }

  ExactAlarmReceiver mReceiver;
  PendingIntent mExactIntent;
  PendingIntent mExactIdleIntent;
  /**
   * The concurrent queue lets postDelayed add entries without taking the lock that runDueEntries
   * and purge hold while iterating.
   */
  Queue<AlarmEntry> mEntries = new ConcurrentLinkedQueue<>();
  TraceLog mTraceLog;
  Context mContext;
  AlarmManager mAlarmManager;
  ListenerHolder mExactListener;
  ListenerHolder mExactIdleListener;
  
  /**
   * Holds one queued task with its due time on the elapsedRealtime clock; only purge sets
   * STATE_PROCESSING.
   */
  static final class AlarmEntry
  {
    Runnable task;
    long due;
    int state;
    static final int STATE_IDLE = 0;
    static final int STATE_PROCESSING = 1;
  }

  static final class ListenerHolder
  {
    String tag;
    OnAlarmListener listener;
    int state;
    static final int STATE_IDLE = 0;
    static final int STATE_PROCESSING = 1;
  }
  
  static final class ExactAlarmReceiver extends BroadcastReceiver {
    
    ExactAlarmReceiver(AlarmRunner runner) {
      mRunner = runner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      // A null or empty action is ignored; any other action becomes the trace log key for the run.
      String action = intent.getAction();
      AlarmRunner runner = mRunner;
      if (runner != null && ! TextUtils.isEmpty(action))
      {
        runner.runDueEntries(action);
      }
    }
    
    AlarmRunner mRunner;
  }
}
