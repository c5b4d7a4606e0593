/*
 * Wraps an Android Handler so that the message queue reaches posted runnables only through weak
 * references, while a doubly linked list anchored at a sentinel node holds the strong references.
 * post and postDelayed link a new node right after the head and hand its WeakRunnable to the
 * handler. When that wrapper runs, it unlinks its node and then runs the task; removeCallbacks
 * unlinks matching nodes and takes their wrappers off the handler. All nodes share this object's
 * one lock, so list edits from posting threads and the handler thread happen one at a time.
 * Messages skip the list and go to a callback that the handler holds weakly and this object holds
 * strongly.
 */
package com.jaltalor.appkit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps a handler. Posted runnables are only weakly referenced by the handler and are kept
 * alive by a lock-guarded linked list until they run or are removed.
 */
public class HandlerQueue {
    /**
     * List entry that strongly holds a task and its wrapper; the head node, built with a null
     * task, serves only as the anchor.
     */
    static class TaskNode {
        final Runnable task;
        final WeakRunnable wrapper;
        TaskNode prev;
        TaskNode next;
        Lock lock;      // Does not change after initialized.

        public TaskNode(Lock lock, Runnable task) {
            this.task = task;
            this.lock = lock;
            // The wrapper refers to the task and to this node only weakly, so the list, not the
            // handler's queue, decides how long both stay reachable.
            wrapper = new WeakRunnable(new WeakReference<>(task), new WeakReference<>(this));
        }

        /**
         * Unlinks this node from the list.
         *
         * @return WeakRunnable of current node.
         */
        public WeakRunnable remove() {
            // The lock is reentrant, which lets removeCallbacks call this while it already holds
            // the same lock.
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = this.next;
                }

                if (this.next != null) {
                    this.next.prev = this.prev;
                }

                // Clearing both links makes a second remove of the same node a no-op, as when
                // removeCallbacks unlinks a node whose wrapper then runs anyway.
                this.next = this.prev = null;
            } finally {
                lock.unlock();
            }

            // Returns the exact object the handler queued, so handler.removeCallbacks can match
            // it.
            return this.wrapper;
        }

        /**
         * @param node The node that will be inserted after (next) this node.  It's 'prev' and
         *             'next' will be updated.
         */
        public void insertAfter(TaskNode node) {
            lock.lock();
            try {
                // New nodes go directly after this node, so when called on the head the newest
                // task is first in the list.
                if (this.next != null) {
                    this.next.prev = node;
                }

                node.prev = this;
                node.next = this.next;
                this.next = node;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The object the handler actually queues; it holds neither the task nor its node strongly.
     */
    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> taskRef;
        private final WeakReference<TaskNode> nodeRef;

        WeakRunnable(
                WeakReference<Runnable> taskRef, WeakReference<TaskNode> nodeRef) {
            this.taskRef = taskRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // Both references are read before unlinking: once the node leaves the list nothing
            // else holds the task strongly, and this local variable keeps it reachable for the
            // run.
            Runnable runnable = taskRef.get();
            TaskNode taskNode = nodeRef.get();
            if (taskNode != null) {
                // Unlink the node before running its task.
                taskNode.remove();
            }

            // If the task has already been collected, running the wrapper does nothing.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    private final CallbackHandler handler;
    private final Handler.Callback callback;  // Used to hold a reference.
    private Lock lock = new ReentrantLock();  // Used to avoid race condition on TaskNode.
    /**
     * Declared after lock, so this initializer sees the already-created lock; real nodes always
     * follow this sentinel, so removal never has to move a head pointer.
     */
    final TaskNode queueHead = new TaskNode(lock, null);

    public HandlerQueue() {
        // No callback, so handleMessage drops every message; the no-argument Handler constructor
        // binds to the calling thread's Looper.
        callback = null;
        this.handler = new CallbackHandler();
    }

    public HandlerQueue(Looper looper) {
        callback = null;
        this.handler = new CallbackHandler(looper);
    }

    public HandlerQueue(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        // The handler holds the callback weakly; the callback field keeps it alive for as long as
        // this object lives.
        this.handler = new CallbackHandler(looper, new WeakReference<>(callback));
    }

    public final boolean post(Runnable task) {
        return handler.post(enqueue(task));
    }

    public final boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(enqueue(task), delayMillis);
    }

    public final boolean sendEmptyDelayed(int what, long delayMillis) {
        // Messages go straight to the handler and are not tracked by the list.
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacks(Object token) {
        // A null token unlinks every tracked node; otherwise only nodes whose task is the same
        // instance as the token are unlinked.
        lock.lock();
        try {
            TaskNode node = queueHead.next;
            while (node != null) {
                // next is saved first because remove clears the node's links.
                TaskNode next = node.next;
                if (token == null || node.task == token) {
                    // The handler compares against the wrapper it queued, not the task, so the
                    // wrapper returned by remove is what must be passed.
                    handler.removeCallbacks(node.remove());
                }
                node = next;
            }
        } finally {
            lock.unlock();
        }
        // Runs after the lock is released; a null token clears all pending callbacks and messages,
        // and any other token clears those whose obj is that token.
        handler.removeCallbacksAndMessages(token);
    }

    private WeakRunnable enqueue(Runnable task) {
        // A null task is rejected before any node is linked into the list.
        if (task == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, ""));
        }

        TaskNode node = new TaskNode(lock, task);
        queueHead.insertAfter(node);
        return node.wrapper;
    }

    /**
     * Handler that forwards messages to a weakly held callback and drops them when none was given
     * or it has been collected.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            callbackRef = null;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            callbackRef = null;
        }

        CallbackHandler(Looper looper, WeakReference<Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef == null) {
                return;
            }

            Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }
    }
}
