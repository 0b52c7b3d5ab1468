/*
 * Tracks the callbacks registered per Activity and asks the ModelLoader owner to begin or end its
 * handling of that activity's window. addCallback stores each callback as a record. The first
 * record for an activity calls onWindowAttached, at once if the window already has a token or once
 * the decor view attaches. Later records for the same activity get the earliest record's last
 * result straight away. removeCallback drops every record for a callback and calls
 * onWindowDetached for each activity left with no records. Both methods run under one static lock,
 * and with no owner they only deliver an empty result or do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowAttachTracker implements CallbackRegistry {
    public static volatile WindowAttachTracker instance;
    public final WindowOwner owner;
    /**
     * Holds WindowAttachRecord entries; copy-on-write lets iteration run safely while records
     * change, at the cost of copying the array on every add.
     */
    public final CopyOnWriteArrayList records = new CopyOnWriteArrayList();
    /**
     * Static, so every tracker instance serializes addCallback and removeCallback against the
     * others.
     */
    public static final ReentrantLock lock = new ReentrantLock();

    public WindowAttachTracker(ModelLoader modelLoader) {
        this.owner = modelLoader;
        if (modelLoader != null) {
            modelLoader.register(new ListenerRecord(8, this));
        }
    }

    @Override
    public final void addCallback(Context context, LaunchParams launchParams, PermissionCallback callback) {
        Object result = null;
        WindowAttachRecord existing;
        ResultWrapper resultWrapper;
        // Only an Activity context is tracked; any other context skips the locked block, leaves
        // result null and gets an empty ResultWrapper at the end.
        boolean isActivity = context instanceof Activity;
        Object match = null;
        Activity activity = isActivity ? (Activity) context : null;
        List emptyList = Collections.EMPTY_LIST;
        if (activity != null) {
            lock.lock();
            try {
                // With no owner, the callback gets an empty result and the method returns; this
                // unlock stands in for the one at the end of the block.
                if (this.owner == null) {
                    callback.accept(new ResultWrapper(emptyList));
                    lock.unlock();
                    return;
                }
                boolean alreadyTracked = false;
                // Looks for an existing record whose activity equals this one; an empty list skips
                // the scan and leaves alreadyTracked false.
                if (records == null || !records.isEmpty()) {
                    Iterator it = records.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            existing = null;
                            break;
                        }
                        existing = (WindowAttachRecord) it.next();
                        if (existing.activity.equals(activity)) {
                            break;
                        }
                    }
                    if (existing != null) {
                        alreadyTracked = true;
                    }
                }
                // The new record is added in both branches, so each callback stays listed until
                // removeCallback drops it.
                WindowAttachRecord newRecord = new WindowAttachRecord(activity, launchParams, callback);
                records.add(newRecord);
                if (alreadyTracked) {
                    // The search starts again from the head and so finds the earliest record for
                    // this activity, not the one just appended.
                    Iterator it = records.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            match = null;
                            break;
                        }
                        Object next = it.next();
                        if (activity.equals(((WindowAttachRecord) next).activity)) {
                            match = next;
                            break;
                        }
                    }
                    WindowAttachRecord earlierRecord = (WindowAttachRecord) match;
                    if (earlierRecord != null) {
                        resultWrapper = earlierRecord.lastResult;
                    } else {
                        resultWrapper = null;
                    }
                    // If the earliest record already holds a result, it is copied to the new
                    // record and delivered at once; otherwise the new callback gets nothing yet.
                    if (resultWrapper != null) {
                        newRecord.lastResult = resultWrapper;
                        newRecord.callback.accept(resultWrapper);
                    }
                } else {
                    // First record for this activity, so the owner is asked to begin handling its
                    // window.
                    ModelLoader modelLoader = (ModelLoader) this.owner;
                    Window window = activity.getWindow();
                    IBinder windowToken = null;
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            windowToken = attributes.token;
                        }
                    }
                    // A null window or null attributes also leave the token null and send control
                    // to the attach-listener branch.
                    if (windowToken != null) {
                        modelLoader.onWindowAttached(windowToken, activity);
                    } else {
                        // No window token yet: wait until the decor view is attached
                        DecorAttachListener decorAttachListener = new DecorAttachListener(modelLoader, activity);
                        Window decorWindow = activity.getWindow();
                        // If getWindow returned null above, this throws, and the catch unlocks
                        // before rethrowing.
                        Objects.requireNonNull(decorWindow);
                        View decorView = decorWindow.getDecorView();
                        Objects.requireNonNull(decorView);
                        decorView.addOnAttachStateChangeListener(decorAttachListener);
                    }
                }
                // A non-null result marks the Activity path as done, so the empty fallback below
                // is skipped.
                result = Unit.INSTANCE;
                lock.unlock();
            } catch (Throwable error) {
                lock.unlock();
                throw error;
            }
        }
        // Only non-Activity contexts reach this with result still null; the early-return and
        // exception paths never get here.
        if (result == null) {
            callback.accept(new ResultWrapper(emptyList));
        }
    }

    @Override
    public final void removeCallback(PermissionCallback callback) {
        lock.lock();
        try {
            // With no owner, addCallback never stores records, so there is nothing to remove.
            if (this.owner == null) {
                return;
            }
            Collection matching = new ArrayList();
            for (Object record : this.records) {
                // Matches by identity, so every record made with this exact callback instance is
                // collected, across all activities.
                if (((WindowAttachRecord) record).callback == callback) {
                    matching.add(record);
                }
            }
            List removed = (List) matching;
            // Records are removed before the per-activity check, so that check sees only the
            // records that remain.
            this.records.removeAll(removed);
            Iterator it = removed.iterator();
            while (it.hasNext()) {
                Activity activity = ((WindowAttachRecord) it.next()).activity;
                // The owner is told only when no remaining record has an equal activity. With two
                // callbacks on activity A, removing one sends nothing, and removing the second
                // calls onWindowDetached for A. An activity found in several removed records is
                // reported once per record.
                boolean stillTracked = false;
                if (records == null || !records.isEmpty()) {
                    Iterator remaining = records.iterator();
                    while (true) {
                        if (remaining.hasNext()) {
                            if (((WindowAttachRecord) remaining.next()).activity.equals(activity)) {
                                stillTracked = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (!stillTracked) {
                    if (owner != null) {
                        ((ModelLoader) owner).onWindowDetached(activity);
                    }
                }
            }
        } finally {
            // Releases the lock on every path, including the early return.
            lock.unlock();
        }
    }
}
