package com.evlanix.shaiwei;

import android.os.Environment;

import java.lang.reflect.Field;
import java.util.Collection;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric creates the app anew for every test in one process, which a device never does: the
 * statics that the app keeps for its process start empty again, as in a new process. Static
 * lists are emptied, the other singletons dropped (each is made again on first use).
 */
public class OneAppPerTest implements TestEnvironmentLifecyclePlugin {
    private static final String[] PROCESS_STATE = {
        "com.evlanix.app.Application#sApplication",
        "com.evlanix.net.HttpClient#sClient",
        "com.evlanix.http.utils.OkHttpUtil#client",
        "com.evlanix.http.cookie.CookieSaveHelper#sInstance",
        "com.evlanix.http.cookie.CookieManager#sInstance",
        "com.evlanix.shaiwei.http.ShaiweiOkHttpUtil#sInstance",
        "com.evlanix.android.gui.map.Utility#sStarted",
        "com.evlanix.android.gui.map.Utility#sLastLocation",
        "com.evlanix.android.utils.ProgressWindowHelper#sWindow",
        "com.evlanix.android.gui.page.PageActivity#mPageStacks",
        "com.evlanix.shaiwei.GlobalDataManager#userInfo",
        "com.evlanix.shaiwei.GlobalDataManager#myFriends",
        "com.evlanix.shaiwei.GlobalDataManager#friendRequests",
        "com.evlanix.shaiwei.GlobalDataManager#cateList",
        "com.evlanix.shaiwei.NotifyReceiver#sPendingMessages",
        "com.evlanix.shaiwei.model.NotificationLoader#sTheOne.mNotifications",
        "com.evlanix.shaiwei.model.NotificationLoader#sTheOne.mOnHasEventListeners",
        "com.evlanix.shaiwei.task.VideoDownloader#downloading",
        "com.evlanix.shaiwei.cache.WebResourceCache#sTheOne",
        "com.evlanix.shaiwei.model.CateManager#theOne.mCity",
        "com.evlanix.app.BasicStorageFactory#sInstance.mStorage",
        "com.evlanix.shaiwei.view.MyFriendsListView#sMyFriendsListAdapter",
        "com.evlanix.shaiwei.photo.uploader.PhotoUploader#sTheOne",
    };

    @Override
    public void onSetupApplicationState() {
        // as on a phone, the external storage is there when the app starts
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            for (String name : PROCESS_STATE) {
                String[] parts = name.split("#");
                // "holder.field": a field of the singleton that the static holder keeps
                String[] path = parts[1].split("\\.");
                Field field = Class.forName(parts[0]).getDeclaredField(path[0]);
                field.setAccessible(true);
                Object owner = null;
                if (path.length > 1) {
                    owner = field.get(null);
                    field = owner.getClass().getDeclaredField(path[1]);
                    field.setAccessible(true);
                }
                Object value = field.get(owner);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else {
                    field.set(owner, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
