package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks which activities have registered callbacks. It tells the owner when an activity's window
 * is attached, or when the last callback for that activity is removed.
 */
public final class WindowAttachTracker implements CallbackRegistry {
    public static volatile WindowAttachTracker instance;
    public final WindowOwner owner;
    /**
     * Copy-on-write, so iterating the list is not disturbed by adds and removes.
     */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public static final ReentrantLock lock = new ReentrantLock();

    public WindowAttachTracker(ModelLoader modelLoader) {
        this.owner = modelLoader;
        // With a null loader nothing is registered, and every later request gets an empty result.
        if (modelLoader != null) {
            modelLoader.register(new ListenerRecord(8, this));
        }
    }

    @Override
    public final void addCallback(Context context, LaunchParams launchParams, PermissionCallback callback) {
        Object result = null;
        WindowAttachRecord windowAttachRecord;
        ResultWrapper resultWrapper;
        boolean z = context instanceof Activity;
        Object obj2 = null;
        Activity activity = z ? (Activity) context : null;
        List emptyList = EmptyCollections.EMPTY_LIST;
        if (activity != null) {
            ReentrantLock reentrantLock = lock;
            reentrantLock.lock();
            try {
                if (this.owner == null) {
                    callback.accept(new ResultWrapper(emptyList));
                    reentrantLock.unlock();
                    return;
                }
                CopyOnWriteArrayList copyOnWriteArrayList = this.listeners;
                boolean z2 = false;
                // Checks whether this activity already has a record before the new one is added.
                if (copyOnWriteArrayList == null || !copyOnWriteArrayList.isEmpty()) {
                    Iterator it = copyOnWriteArrayList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            windowAttachRecord = null;
                            break;
                        }
                        windowAttachRecord = (WindowAttachRecord) it.next();
                        if (windowAttachRecord.activity.equals(activity)) {
                            break;
                        }
                    }
                    if (windowAttachRecord != null) {
                        z2 = true;
                    }
                }
                // The new record goes at the end, so the search below finds the activity's earlier
                // record and not this one.
                WindowAttachRecord windowAttachRecord2 = new WindowAttachRecord(activity, launchParams, callback);
                copyOnWriteArrayList.add(windowAttachRecord2);
                // A second callback for an activity that is already tracked gets that activity's
                // last result replayed. The window is not attached again.
                if (z2) {
                    Iterator it2 = copyOnWriteArrayList.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            obj2 = null;
                            break;
                        }
                        Object next = it2.next();
                        if (activity.equals(((WindowAttachRecord) next).activity)) {
                            obj2 = next;
                            break;
                        }
                    }
                    WindowAttachRecord windowAttachRecord3 = (WindowAttachRecord) obj2;
                    if (windowAttachRecord3 != null) {
                        resultWrapper = windowAttachRecord3.lastResult;
                    } else {
                        resultWrapper = null;
                    }
                    if (resultWrapper != null) {
                        windowAttachRecord2.lastResult = resultWrapper;
                        windowAttachRecord2.callback.accept(resultWrapper);
                    }
                } else {
                    ModelLoader modelLoader = (ModelLoader) this.owner;
                    Window window = activity.getWindow();
                    IBinder iBinder = null;
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            iBinder = attributes.token;
                        }
                    }
                    // With a window token the owner is told at once. Otherwise attachment waits
                    // for the decor view.
                    if (iBinder != null) {
                        modelLoader.onWindowAttached(iBinder, activity);
                    } else {
                        // No window token yet: wait until the decor view is attached
                        DecorAttachListener decorAttachListener = new DecorAttachListener(modelLoader, activity);
                        Window window2 = activity.getWindow();
                        // An activity without a window throws at this point.
                        Objects.requireNonNull(window2);
                        View decorView = window2.getDecorView();
                        Objects.requireNonNull(decorView);
                        decorView.addOnAttachStateChangeListener(decorAttachListener);
                    }
                }
                // Marks success. A null result makes the code below send an empty result.
                result = Unit.INSTANCE;
                reentrantLock.unlock();
            } catch (Throwable th) {
                reentrantLock.unlock();
                throw th;
            }
        }
        if (result == null) {
            callback.accept(new ResultWrapper(emptyList));
        }
    }

    @Override
    public final void removeCallback(PermissionCallback callback) {
        lock.lock();
        try {
            if (this.owner == null) {
                return;
            }
            Collection arrayList = new ArrayList();
            for (Object obj : this.listeners) {
                if (((WindowAttachRecord) obj).callback == callback) {
                    arrayList.add(obj);
                }
            }
            List removed = (List) arrayList;
            // Removal comes first, so the check below sees only the records that remain.
            this.listeners.removeAll(removed);
            Iterator it = removed.iterator();
            while (it.hasNext()) {
                Activity activity = ((WindowAttachRecord) it.next()).activity;
                CopyOnWriteArrayList copyOnWriteArrayList = this.listeners;
                boolean z = false;
                if (copyOnWriteArrayList == null || !copyOnWriteArrayList.isEmpty()) {
                    Iterator it2 = copyOnWriteArrayList.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            if (((WindowAttachRecord) it2.next()).activity.equals(activity)) {
                                z = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // The owner is told of detachment only when no remaining record refers to the
                // activity.
                if (!z) {
                    WindowOwner windowOwner = this.owner;
                    if (windowOwner != null) {
                        ((ModelLoader) windowOwner).onWindowDetached(activity);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
