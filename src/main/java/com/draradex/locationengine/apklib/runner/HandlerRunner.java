/*
 * Posts tasks as messages to a Handler on a given looper. post opens a section under the tag and
 * counts it. handleMessage runs the task and closes one section, cancel removes a queued message
 * and closes one, and release removes every queued message and closes the remaining count.
 */
package com.draradex.locationengine.apklib.runner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draradex.locationengine.engine.EngineHost;
import com.draradex.locationengine.engine.runner.TaskRunner;
import com.draradex.locationengine.engine.service.TraceLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a Handler's looper, holding a trace log section open from post until the task runs
 * or is cancelled, or the runner is released.
 */
public final class HandlerRunner implements TaskRunner
{
  public HandlerRunner(EngineHost host, Context context, Looper looper, String tag)
  {
    mContext = context;
    mTag = tag;
    mHandler = new MessageHandler(this, looper);
    mTraceLog = host.getWakeLockService();
  }

  public HandlerRunner(EngineHost host, Context context, String tag)
  {
    // The looper is taken from the calling thread, so this constructor must be called on a thread
    // that has a looper.
    this(host, context, Looper.myLooper(), tag);
  }
  
  @Override
  public Object post(Runnable task)
  {
    TraceLog traceLog = mTraceLog;
    String tag = mTag;
    Handler handler = mHandler;
    if (traceLog == null || tag == null || handler == null)
    {
      return null;
    }
    traceLog.acquire(tag);
    mSections.incrementAndGet();
    Message message = Message.obtain();
    // The task's hashCode is both the message code and the returned token, so cancel finds the
    // message with hasMessages and removeMessages on that code.
    message.what = task.hashCode();
    message.obj = task;
    handler.sendMessage(message);
    return Integer.valueOf(message.what);
  }
  
  @Override
  public void release()
  {
    String tag = mTag;
    mContext = null;
    mTag = null;
    MessageHandler handler = mHandler;
    if (handler != null)
    {
      handler.removeCallbacksAndMessages(null);
      // the sections of the tasks removed unrun end here
      TraceLog traceLog = mTraceLog;
      // getAndSet reads the count and zeroes it in one step, so three unrun tasks give three
      // releases under the tag read before mTag was cleared.
      for (int sections = mSections.getAndSet(0); traceLog != null && sections > 0; sections--)
      {
        traceLog.release(tag);
      }
      // A message handled after this finds no runner and is dropped.
      handler.mRunner = null;
      mHandler = null;
    }
    mTraceLog = null;
  }
  
  @Override
  public void cancel(Object token)
  {
    Handler handler = mHandler;
    TraceLog traceLog = mTraceLog;
    String tag = mTag;
    if (handler == null || traceLog == null || tag == null)
    {
      return;
    }
    // The token must be the Integer returned by post; a task that already ran ended its own
    // section.
    if (! handler.hasMessages(((Integer) token).intValue()))
    {
      return;
    }
    try
    {
      handler.removeMessages(((Integer) token).intValue());
    }
    finally
    {
      mSections.decrementAndGet();
      traceLog.release(tag);
    }
  }

  Context mContext;
  String mTag;
  MessageHandler mHandler;
  TraceLog mTraceLog;
  /** Sections begun by post and not yet ended. */
  final AtomicInteger mSections = new AtomicInteger();
  
  static final class MessageHandler extends Handler
  {
    MessageHandler(HandlerRunner runner, Looper looper)
    {
      super(looper);
      mRunner = runner;
    }

    @Override
    public void handleMessage(Message message)
    {
      HandlerRunner runner = mRunner;
      TraceLog traceLog = runner != null ? runner.mTraceLog : null;
      String tag = runner != null ? runner.mTag : null;
      // After release the sections were already closed, so the message is dropped without running
      // its task.
      if (runner == null || traceLog == null || tag == null)
      {
        return;
      }
      try
      {
        ((Runnable) message.obj).run();
      }
      finally
      {
        // The count is lowered and the section closed even when the task throws.
        runner.mSections.decrementAndGet();
        traceLog.release(tag);
      }
    }

    HandlerRunner mRunner;
  }
}
