/*
 * Gives each state an actor-style inbox: post fills a pooled Message and hands it to the state's
 * own DelayedTimer, which runs it and calls handleMessage. handleMessage goes to handleChild while
 * setParent has recorded a parent, and to handleRoot otherwise, so a state takes a start request
 * as root and later traffic as child. Replies go out through sendTo or sendToParent, tagged with
 * this state as sender. dispose stops the timer, empties the pool and then runs the subclass's
 * onDispose.
 */
package com.draradex.locationengine.state;

import com.draradex.locationengine.engine.Disposable;
import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.runner.DelayedTimer;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class MessageState<T extends EngineHolder> implements Disposable {

    /**
     * A reusable envelope whose target is the owning state until dispose, while sender, name and
     * data are filled in on each post.
     */
    static final class Message implements Disposable, Runnable {

        MessageState target, sender;
        String name;
        Object data;

        Message(MessageState owner) {
            this.target = owner;
        }

        @Override
        public final void dispose() {
            this.target = null;
            this.data = null;
            this.sender = null;
            this.name = null;
        }

        @Override
        public final void run() {
            final MessageState owner = this.target;
            final MessageState sender = this.sender;
            final String name = this.name;
            // A disposed envelope has nulls here and is dropped without calling the handler.
            if (owner != null && sender != null && name != null) {
                owner.handleMessage(sender, name, data);

                //Store the message in pool if not already disposed
                final MessageState current = this.target;
                // Re-read after the handler runs: if the owner was disposed meanwhile, its pool is
                // null and the envelope is not put back.
                final Queue<Message> pool = current != null ? current.messagePool : null;
                if (pool != null) {
                    this.sender = null;
                    this.name = null;
                    this.data = null;

                    pool.add(this);
                }
            }
        }
    }

    /**
     * Recycled envelopes; set to null on dispose, which makes post and Message.run skip the pool.
     */
    Queue<Message> messagePool = new ConcurrentLinkedQueue<>();
    T owner;
    DelayedTimer messageThread;
    protected MessageState parent;
    protected String messageName;

    public MessageState(final T owner) {
        this.owner = owner;
        this.messageThread = owner.services.runners.createDelayedTimer(getClass().getName() + ":messageQueueThreadPool");
    }

    @Override
    public final void dispose() {
        this.owner = null;

        // Under post's lock, so a post on another thread never finds the thread or pool half gone.
        synchronized (this) {
            if (messageThread != null) {
                messageThread.shutdown();
                messageThread = null;
            }

            if (messagePool != null) {
                synchronized (messagePool) {
                    final Iterator<Message> iterator = messagePool.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().dispose();
                        iterator.remove();
                    }
                }
                messagePool = null;
            }
        }

        parent = null;
        messageName = null;

        onDispose();
    }

    protected final void setParent(MessageState sender, String name) {
        parent = sender;
        messageName = name;
    }

    protected void handleMessage(MessageState sender, String name, Object data) {
        // The child path passes the recorded parent as sender, not the state that actually posted.
        if (parent != null) {
            handleChild(parent, name, data);
        } else {
            handleRoot(sender, name, data);
        }
    }

    protected final void sendToParent(Object data) {
        sendTo(parent, messageName, data);
    }

    /*
     * Handler override method
     */
    protected abstract void onDispose();

    protected abstract void handleRoot(MessageState<T> sender, String name, Object data);

    protected abstract void handleChild(MessageState<T> sender, String name, Object data);

    /*
     * Actor Methods
     */

    public final synchronized void post(MessageState sender, String name, Object data) {
        if (messagePool != null && messageThread != null) {
            // Takes a pooled envelope when one is waiting, else makes a new one bound to this
            // state; posts after dispose are dropped.
            final Message msg = messagePool.peek() != null ? messagePool.remove() : new Message(this);
            msg.sender = sender;
            msg.name = name;
            msg.data = data;

            messageThread.execute(msg);
        }
    }

    protected final void sendTo(MessageState target, String name, Object data) {
        if (target != null) {
            target.post(this, name, data);
        }
    }

    protected final void notifyParent() {
        sendTo(parent, messageName, null);
    }
}
