/*
 * Plugs a fixed push token into Firebase through its component discovery. supply stores the token
 * in a static field and adds a meta-data entry naming this class to the package's
 * ComponentDiscoveryService, so the next FirebaseApp to start creates this registrar and registers
 * it as FirebaseInstanceIdInternal. Token requests then answer with the stored value.
 */
package com.telvorix.kongretipkitabevi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.List;

/**
 * Stands in for Play services in tests: a Firebase component that hands FirebaseMessaging the
 * given push token.
 */
public class TokenRegistrar implements ComponentRegistrar, FirebaseInstanceIdInternal {
    /**
     * Static because Firebase creates the registrar itself from its class name, so the value
     * cannot be passed through a constructor.
     */
    private static String token;

    /** Registers this component for the FirebaseApp that starts next, as a Firebase AAR's manifest would. */
    static void supply(Context context, String pushToken) {
        token = pushToken;
        // Robolectric's mutable package info is edited, since discovery reads service meta-data
        // from the package manager.
        for (ServiceInfo service : shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).services) {
            if (service.name.equals(ComponentDiscoveryService.class.getName())) {
                service.metaData.putString("com.google.firebase.components:" + TokenRegistrar.class.getName(),
                        ComponentRegistrar.class.getName());
            }
        }
    }

    @Override
    public List<Component<?>> getComponents() {
        return List.of(Component.of(FirebaseInstanceIdInternal.class, this));
    }

    @Override
    public String getId() {
        return "test-installation";
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public Task<String> getTokenTask() {
        return Tasks.forResult(token);
    }

    @Override
    public void deleteToken(String senderId, String scope) {
    }

    @Override
    public void addNewTokenListener(NewTokenListener listener) {
    }
}
