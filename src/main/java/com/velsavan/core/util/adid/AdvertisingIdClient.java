/*
 * Fetches the advertising id by binding the Play services identifier service and speaking its
 * binder protocol directly. getAdvertisingIdInfo checks that the package exists, binds, and waits
 * for the binder on a one-slot queue. It then makes two transactions, the id first and the limit
 * flag second, and unbinds. Any failure to reach the service gives an empty id with tracking
 * limited, while remote errors are thrown to the caller.
 */
package com.velsavan.core.util.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Google Play services app, the way Google's client does (its
 * binder service), without the Play services library. Without that app (as on most devices sold
 * in China) the answer is an empty id with ad tracking limited. Blocking: not on the main thread.
 */
public class AdvertisingIdClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        // The connection callback is delivered on the main thread. If poll blocked that thread,
        // the binder could never arrive, so calls from the main thread are refused outright.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            // Only the presence of the package is checked; flags 0 ask for no extra package
            // details.
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new Info("", true);
        }
        // Capacity 1 holds the one binder from onServiceConnected. offer never blocks, so a second
        // connect is dropped instead of stalling the callback thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(GMS_PACKAGE);
        // false means the service could not be bound. The empty answer is returned without
        // waiting.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new Info("", true);
        }
        try {
            // Waits at most 10 seconds; a timeout gives null, which becomes the empty answer.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return new Info("", true);
            }
            return new Info(transactForId(binder), transactForLimit(binder));
        } finally {
            // Runs on every path after a successful bind, including a timeout and a thrown
            // RemoteException, so the service is always released.
            context.unbindService(connection);
        }
    }

    private static String transactForId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must match the service's descriptor for the remote side to
            // accept the call.
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            // FIRST_CALL_TRANSACTION asks for the id, with no arguments beyond the token.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows any exception the service wrote before the reply's payload is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool, whatever the outcome.
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean transactForLimit(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            // The limit query carries one int argument, 1, after the token.
            data.writeInt(1);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
            // Any non-zero int means tracking is limited.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
