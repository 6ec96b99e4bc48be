/*
 * Delivers a coarse network location, or a completion without one, to each queued callback after
 * its requested delay. requestLocation queues an entry with its wall-clock start and delay,
 * removes the updates and alarm armed on the one shared PendingIntent, then asks the network
 * provider for updates (API 21 and up, delays over 60 s) or sets an alarm. Both arrive as the same
 * broadcast at AlarmReceiver. Inside a trace log section, it completes each entry that has waited
 * at least 75% of its delay and re-arms for the rest. The queue, the PendingIntent and the last
 * delivered fix are shared by these paths.
 */
package com.draradex.locationengine.apklib.runner;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.draradex.locationengine.apklib.util.LocationConverter;
import com.draradex.locationengine.engine.EngineHost;
import com.draradex.locationengine.engine.model.LocationException;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.runner.LocationCallback;
import com.draradex.locationengine.engine.runner.LocationRunner;
import com.draradex.locationengine.engine.service.ErrorCallback;
import com.draradex.locationengine.engine.service.TraceLog;
import com.draradex.locationengine.engine.util.LocationComparator;
import com.draradex.log.Logger;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class NetworkLocationRunner extends LocationRunner
{
  public NetworkLocationRunner(EngineHost host, Context context, String intentAction)
  {
    mContext = context;
    mIntentAction = intentAction;
    mReceiver = new AlarmReceiver(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      mContext.registerReceiver(mReceiver, new IntentFilter(mIntentAction), Context.RECEIVER_NOT_EXPORTED);
    }
    else
    {
      mContext.registerReceiver(mReceiver, new IntentFilter(mIntentAction));
    }
    // The request code is the action's hash, so runners built with the same action share one
    // PendingIntent and cancel each other's updates and alarms.
    // Mutable, so the location manager can add its extras; explicit, as a mutable intent must be.
    mPendingIntent = PendingIntent.getBroadcast(mContext, mIntentAction.hashCode(), new Intent(mIntentAction).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    mCallback = host.getErrorService();
    mTraceLog = host.getWakeLockService();
  }

  /**
   * The returned PendingIntent is the token onAlarm expects; it is the same object for every
   * request, so it does not identify a single entry.
   */
  @Override
  public Object requestLocation(LocationCallback callback, long delayTime)
  {
    Queue<RequestEntry> entries = mRequests;
    PendingIntent pendingIntent = mPendingIntent;
    if (entries == null || pendingIntent == null)
    {
      return null;
    }
    RequestEntry entry = new RequestEntry();
    entry.timestamp = System.currentTimeMillis();
    entry.callback = callback;
    entry.delay = delayTime;
    entries.add(entry);
    // The updates and the alarm are shared by every entry, so a new request replaces the timing
    // armed for earlier ones; the receiver re-arms for any entry that is still early.
    removeUpdates(pendingIntent);
    boolean result = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      // Only delays over a minute go to the provider: 120000 ms requests updates with that minimum
      // interval, while 30000 ms, or a failed request, falls back to scheduleAlarm.
      if (delayTime > 60000 && requestNetworkUpdates(delayTime))
      {
        result = true;
      }
    }
    if (! result)
    {
      scheduleAlarm(delayTime);
    }
    // null comes back only after release has cleared the queue or the intent.
    return pendingIntent;
  }

  @Override
  public void release()
  {
    mIntentAction = null;
    AlarmReceiver receiver = mReceiver;
    if (receiver != null)
    {
      Context context = mContext;
      if (context != null)
      {
        context.unregisterReceiver(receiver);
      }
      // A broadcast delivered after release finds no runner and returns.
      receiver.mRunner = null;
      mReceiver = null;
    }
    mLastLocation = null;
    // Updates and the alarm are removed while the context, managers and mCallback are still set,
    // because removeUpdates returns early once any of them is null.
    PendingIntent pendingIntent = mPendingIntent;
    if (pendingIntent != null)
    {
      removeUpdates(pendingIntent);
      mPendingIntent = null;
    }
    Queue<RequestEntry> entries = mRequests;
    if (entries != null)
    {
      entries.clear();
      mRequests = null;
    }
    mTraceLog = null;
    mContext = null;
    mAlarmManager = null;
    mCallback = null;
    mLocationManager = null;
  }

  /**
   * Without coarse location permission the updates are left in place and an error is reported. The
   * alarm on the same PendingIntent is still cancelled once the fields are set. A failure from the
   * location manager is logged and reported, not thrown.
   */
  final void removeUpdates(PendingIntent pendingIntent)
  {
    Context context = mContext;
    LocationManager locationManager = mLocationManager;
    ErrorCallback callback = mCallback;
    AlarmManager alarmManager = mAlarmManager;
    if (context == null || locationManager == null || callback == null || alarmManager == null)
    {
      return;
    }
    if (context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED)
    {
      try
      {
        locationManager.removeUpdates(pendingIntent);
      }
      catch (Exception exception)
      {
        Logger.error("DefaultNetworkLocationRunnerService", exception);
        callback.onError(new LocationException(exception));
      }
    }
    else
    {
      callback.onError(new LocationException("Permission not granted: " + Manifest.permission.ACCESS_COARSE_LOCATION));
    }
    alarmManager.cancel(pendingIntent);
  }

  /**
   * Removes leading entries already marked processing, marks the first other entry processing,
   * then stops the updates and the alarm on the token. The receiver later removes processing
   * entries without calling their callbacks. The token must be the PendingIntent that
   * requestLocation returned.
   */
  @Override
  public void onAlarm(Object token)
  {
    Queue<RequestEntry> entries = mRequests;
    if (entries != null)
    {
      synchronized (entries)
      {
        for(Iterator<RequestEntry> iterator = entries.iterator(); iterator.hasNext();)
        {
          RequestEntry entry = iterator.next();
          if (entry.state != RequestEntry.STATE_PROCESSING)
          {
            entry.state = RequestEntry.STATE_PROCESSING;
            break;
          }
          iterator.remove();
        }
      }
      removeUpdates((PendingIntent) token);
    }
  }

  /**
   * Returns true only when permission is granted, the network provider is enabled and the request
   * does not throw. A disabled provider returns false without reporting an error, so the caller
   * falls back to an alarm.
   */
  final boolean requestNetworkUpdates(long delayTime)
  {
    Context context = mContext;
    LocationManager locationManager = mLocationManager;
    PendingIntent pendingIntent = mPendingIntent;
    ErrorCallback callback = mCallback;
    if (context == null || locationManager == null || pendingIntent == null || callback == null)
    {
      return false;
    }
    if (context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED)
    {
      try
      {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
          // The minimum interval is the delay and the minimum distance is zero, so updates are
          // limited by time alone.
          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, delayTime, 0, pendingIntent);
          return true;
        }
      }
      catch (Exception exception)
      {
        Logger.error("DefaultNetworkLocationRunnerService", exception);
        callback.onError(new LocationException(exception));
      }
    }
    else
    {
      callback.onError(new LocationException("Permission not granted: " + Manifest.permission.ACCESS_COARSE_LOCATION));
    }
    return false;
  }

  final void scheduleAlarm(long delayTime)
  {
    AlarmManager alarmManager = mAlarmManager;
    PendingIntent pendingIntent = mPendingIntent;
    if (alarmManager == null || pendingIntent == null)
    {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      long setDelayTime = delayTime;
      // From API 21 each wait is capped at 15 s. For a 40000 ms delay, the alarm fires at 15000,
      // which is below the 30000 minimum, so the receiver arms again for the remaining 25000,
      // capped again to 15000. At 30000 the entry completes.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && setDelayTime > 15000)
      {
        setDelayTime = 15000;
      }
      alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + setDelayTime, pendingIntent);
    }
    else
    {
      // Below API 19 set is used, which is exact on those versions.
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayTime, pendingIntent);
    }
  }

  Context mContext;
  AlarmManager mAlarmManager;
  AlarmReceiver mReceiver;
  PendingIntent mPendingIntent;
  Queue<RequestEntry> mRequests = new ConcurrentLinkedQueue<>();
  LocationManager mLocationManager;
  String mIntentAction;
  TraceLog mTraceLog;
  ErrorCallback mCallback;
  /**
   * The last fix handed to a callback; a new fix is passed on only if LocationComparator ranks it
   * newer.
   */
  LocationFix mLastLocation;

  static final class RequestEntry
  {
    /**
     * The default 0 means the entry is waiting; STATE_PROCESSING marks an entry that the receiver
     * removes without calling back.
     */
    int state;
    long timestamp;
    long delay;
    LocationCallback callback;
    static final int STATE_PROCESSING = 1;
  }

  static final class AlarmReceiver extends BroadcastReceiver
  {
    AlarmReceiver(NetworkLocationRunner runner)
    {
      mRunner = runner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      new StringBuilder("onReceive:").append(intent.getAction());
      NetworkLocationRunner runner = mRunner;
      TraceLog traceLog = runner != null ? runner.mTraceLog : null;
      String intentAction = runner != null ? runner.mIntentAction : null;
      Queue<RequestEntry> entries = runner != null ? runner.mRequests : null;
      PendingIntent pendingIntent = runner != null ? runner.mPendingIntent : null;
      if (runner == null || traceLog == null || intentAction == null || entries == null || pendingIntent == null)
      {
        return;
      }
      // The section is keyed by the action and closed in finally, even if a callback throws.
      traceLog.acquire(intentAction);
      try
      {
        synchronized (entries)
        {
          for(Iterator<RequestEntry> iterator = entries.iterator(); iterator.hasNext();)
          {
            RequestEntry entry = iterator.next();
            if (entry.state == RequestEntry.STATE_PROCESSING)
            {
              iterator.remove();
              continue;
            }
            long elapsedTime = System.currentTimeMillis() - entry.timestamp;
            // A 120000 ms delay gives a 90000 ms minimum: after 100000 ms the entry completes, and
            // after 30000 ms it re-arms for the remaining 90000.
            long minDelayTime = (long) (entry.delay - entry.delay * 0.25);
            new StringBuilder("elapsedTime=").append(elapsedTime).append(",delayTime=").append(entry.delay).append(",minDelayTime=").append(minDelayTime);
            // A provider on or off broadcast: a due entry completes without a fix; an early entry
            // with the provider now off stays queued and falls back to an alarm for the remaining
            // time.
            if (intent.hasExtra("providerEnabled"))
            {
              boolean providerEnabled = intent.getBooleanExtra("providerEnabled", false);
              if (elapsedTime >= minDelayTime)
              {
                iterator.remove();
                // run() with no argument completes the request without a fix.
                entry.callback.run();
              }
              else if (! providerEnabled)
              {
                runner.removeUpdates(pendingIntent);
                long nextDelayTime = entry.delay - elapsedTime;
                runner.scheduleAlarm(nextDelayTime);
              }
            }
            else if (intent.hasExtra("location"))
            {
              if (elapsedTime < minDelayTime)
              {
                long nextDelayTime = entry.delay - elapsedTime;
                boolean result = false;
                // A remaining wait over 60 s goes back to provider updates; otherwise the updates
                // are removed and an alarm is set for the rest. At 30000 ms elapsed of 120000, the
                // remaining 90000 goes to the provider.
                if (nextDelayTime > 60000 && runner.requestNetworkUpdates(nextDelayTime))
                {
                  result = true;
                }
                if (! result)
                {
                  runner.removeUpdates(pendingIntent);
                  runner.scheduleAlarm(nextDelayTime);
                }
              }
              else
              {
                iterator.remove();
                // A fix that fails to convert, or is not ranked newer than the last delivered one,
                // completes the entry through run() instead.
                LocationFix networkLocation = LocationConverter.toLocationFix((Location) intent.getParcelableExtra("location"));
                if (networkLocation != null)
                {
                  LocationFix lastLocation = runner.mLastLocation;
                  if (lastLocation == null || LocationComparator.isNewer(networkLocation, lastLocation))
                  {
                    // The fix is recorded before the callback, so the next comparison is made
                    // against it.
                    runner.mLastLocation = networkLocation;
                    entry.callback.onLocation(networkLocation);
                  }
                  else
                  {
                    entry.callback.run();
                  }
                }
                else
                {
                  entry.callback.run();
                }
              }
            }
            else if (elapsedTime >= minDelayTime)
            {
              iterator.remove();
              entry.callback.run();
            }
            else
            {
              long nextDelayTime = entry.delay - elapsedTime;
              // Each early entry re-arms the same PendingIntent, so when several entries are early
              // the last one in the queue sets the next wake-up.
              runner.scheduleAlarm(nextDelayTime);
            }
          }
          // The updates and the alarm are shared by the entries, so they are cancelled only once
          // no entry waits on them.
          if (entries.isEmpty())
          {
            runner.removeUpdates(pendingIntent);
          }
        }
      }
      finally
      {
        traceLog.release(intentAction);
      }
    }

    NetworkLocationRunner mRunner;
  }
}
