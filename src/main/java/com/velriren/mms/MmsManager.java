/*
 * Singleton client that binds to a remote service by intent action and package and forwards calls
 * and events through AIDL. init must come first: it stores the application context and callback
 * and starts a HandlerThread. connectService then binds, and MmsServiceConnection stores the
 * service proxy in mService, registers this manager as listener with the caller's mask, calls the
 * service's init and posts onServiceConnected to the work thread. getInfo and setInfo use mService
 * only while it is non-null. disConnectService unbinds and posts onServiceDisconnected. Service
 * events arrive through onNotify.
 */
package com.velriren.mms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class MmsManager extends IMmsServiceListener.Stub {
    private static final String MMS_SERVICE = "com.velriren.intent.action.MmsService";
    private static final String TAG = "mms_sdk";
    private static final String WORK_THREAD = "mms.sdk.work";
    private static final String PACKAGE_NAME = "com.velriren.mms";

    /**
     * setInfo itself produces only REMOTEERROR and WRONGSTATE; any other code comes from the
     * service's setInfo result.
     */
    public static final int SUCCESS       = 0;
    public static final int NOENTRY       = -1;
    public static final int INVALIDARGS   = -2;
    public static final int NOTEXECUTED   = -3;
    public static final int REMOTEERROR   = -4;
    public static final int WRONGSTATE    = -5;
    public static final int IOERROR       = -6;
    public static final int UNKNOWN       = -7;

    /**
     * onServiceConnected and onServiceDisconnected run on the work thread. notify runs on
     * whichever thread delivers onNotify.
     */
    public interface Callback {
        public void notify(int type, MmsCommonInfo eventInfo);
        public void onServiceConnected();
        public void onServiceDisconnected();
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that single construction thread-safe.
     */
    static class SingletonHolder {
        static final MmsManager sInstance = new MmsManager();

        private SingletonHolder() {
        }
    }

    Callback mCallback;
    Context mContext;
    Handler mHandler;
    /**
     * Written by the connection callbacks outside the manager's lock and read by the synchronized
     * methods; null means not connected.
     */
    IMmsService mService;
    private HandlerThread mWorkThread;
    private MmsServiceConnection mMmsServiceConnection;

    /**
     * Package-private, so code in this package could build a second instance besides the
     * singleton.
     */
    MmsManager() {

    }

    public static MmsManager getInstance() {
        Log.d(TAG, "get MmsManager");
        return SingletonHolder.sInstance;
    }

    /**
     * Does nothing before init or while connected. An earlier connection object, for example a
     * bind still pending, is unbound first, so at most one binding is held. The mask reaches the
     * service only when the connection registers the callback.
     */
    public synchronized void connectService(int callbackMask) {
        if (mService != null) {
            Log.w(TAG, "connectService, service already connected");
            return;
        }

        if (mContext == null) {
            Log.w(TAG, "connectService, MmsManager not initialized");
            return;
        }

        Intent intent = new Intent(MMS_SERVICE);
        intent.setPackage(PACKAGE_NAME);

        Log.d(TAG, "bindService");
        if (mMmsServiceConnection != null) {
            mContext.unbindService(mMmsServiceConnection);
        }
        mMmsServiceConnection = new MmsServiceConnection(this, callbackMask);
        mContext.bindService(intent, mMmsServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true only when a connected service was dropped. If a binding exists but the service
     * never connected, it still unbinds but returns false. mHandler is non-null here because init
     * sets it together with mContext.
     */
    public synchronized boolean disConnectService() {

        if (mMmsServiceConnection == null) {
            Log.w(TAG, "disConnectService, mMmsServiceConnection is null");
            return false;
        }

        if (mContext == null) {
            Log.w(TAG, "disConnectService, MmsManager not initialized");
            return false;
        }

        if (mService == null) {
            Log.w(TAG, "disConnectService, the service is already empty");
            mContext.unbindService(mMmsServiceConnection);
            mMmsServiceConnection = null;
            return false;
        }

        mContext.unbindService(mMmsServiceConnection);
        mMmsServiceConnection = null;
        mService = null;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onServiceDisconnected();
                } else {
                    Log.e(TAG, "mCallback = null");
                }
            }
        });

        return true;
    }

    public synchronized MmsCommonInfo getInfo(int getInfoType) {
        // Copies mService into a local so a concurrent disconnect that nulls the field cannot
        // change it mid-call. Returns null when not connected or on RemoteException.
        IMmsService service = mService;
        if (service == null) {
            Log.w(TAG, "getInfo failed, Service not connected");
            return null;
        }

        MmsCommonInfo commonInfo;

        try {
            commonInfo = service.getInfo(getInfoType);
        } catch (RemoteException e) {
            Log.e(TAG, "getInfo failed, Remote error");
            return null;
        }

        Log.d(TAG, "mms client getInfo return:" + commonInfo.toString());
        return commonInfo;
    }

    /**
     * Only the first call with a non-null context takes effect, because a started work thread
     * blocks every later call. The application context is kept rather than the caller's.
     */
    public synchronized void init(Context context, Callback callback) {
        if (mWorkThread != null) {
            Log.w(TAG, "init, already initialized");
            return;
        }

        if (context == null) {
            Log.e(TAG, "init, appCtx == null");
            return;
        }

        // use application's context
        mContext = context.getApplicationContext();
        mCallback = callback;

        mWorkThread = new HandlerThread(WORK_THREAD);
        mWorkThread.start();
        // The handler runs on the work thread's looper, so posted connect/disconnect callbacks
        // never run on the caller's or the main thread.
        mHandler = new Handler(mWorkThread.getLooper());
    }

    /**
     * Called by the service through the AIDL stub, on a binder thread. The callback is invoked
     * directly, not posted to mHandler, so Callback.notify must tolerate concurrent calls.
     */
    @Override
    public void onNotify(int type, MmsCommonInfo eventInfo) {
        if (mCallback == null) {
            return;
        }

        mCallback.notify(type, eventInfo);
    }

    /**
     * Returns the service's result, REMOTEERROR on RemoteException, or WRONGSTATE when no service
     * is connected.
     */
    public synchronized int setInfo(int typeInfo, MmsCommonInfo commonInfo) {
        IMmsService service = mService;
        if (service != null) {
            Log.d(TAG, "mms client setInfo :" + commonInfo.toString());

            try {
                return service.setInfo(typeInfo, commonInfo);
            } catch (RemoteException e) {
                Log.e(TAG, "setInfo failed, Remote error");
                return REMOTEERROR;
            }
        } else {
            Log.w(TAG, "setInfo failed, Service not connected");
        }
        return WRONGSTATE;
    }

    /**
     * Inner class, so mContext and mHandler here refer to the enclosing manager; connectService
     * passes that same manager as the manager field.
     */
    class MmsServiceConnection implements ServiceConnection {
        final MmsManager manager;
        private int mCallbackMaskType;

        public MmsServiceConnection(MmsManager manager,int mask) {
            this.manager = manager;
            mCallbackMaskType = mask;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            manager.mService = IMmsService.Stub.asInterface(iBinder);
            Log.d(TAG, "onServiceConnected, mService = " + manager.mService + " componentName = " + componentName);
            try {
                // Registration happens before the service's init, and a RemoteException in either
                // step is only logged, so the connected callback is still posted.
                manager.mService.registerCallback(mContext.getPackageName(), manager, mCallbackMaskType);
            } catch (RemoteException e) {
                Log.e(TAG, ".registerCallback failed, remote error");
            }
            try {
                manager.mService.init();
            } catch (RemoteException e) {
                Log.e(TAG, ".init failed, remote error");
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (manager.mCallback != null) {
                        manager.mCallback.onServiceConnected();
                    } else {
                        Log.e(TAG, "mCallback = null");
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.w(TAG, "onServiceDisconnected: " + componentName);
            manager.mService = null;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (manager.mCallback != null) {
                        manager.mCallback.onServiceDisconnected();
                    } else {
                        Log.e(TAG, "mCallback = null");
                    }
                }
            });
        }

    }
}
