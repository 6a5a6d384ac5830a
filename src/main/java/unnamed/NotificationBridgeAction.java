/*
 * Runs one of many notification and incoming-call operations for BeldazaNotificationsModule, chosen
 * by a selector fixed at construction, so one Function1 type can back every bridged method. invoke
 * takes the call arguments as an Object[] (selectors 12 to 18 and the default ignore it) and
 * returns Unit, a Boolean, a map, or null once a failure has been reported. Connection settings go
 * through NotificationPrefs, with token and extra headers stored by putSecureString and plain
 * values committed to its preferences. After saving, the background job and the notification
 * poller are started or stopped to match the saved state. Incoming calls live in the
 * "beldaza.incoming_calls" preferences keyed by call id, next to a "pending" entry that selector 13
 * reads and removes.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.beldaza.notifications.BeldazaCallService;
import com.beldaza.notifications.BeldazaNotificationJobService;
import com.beldaza.notifications.BeldazaNotificationService;
import com.beldaza.notifications.NotificationBootstrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class NotificationBridgeAction implements Function1 {
    /**
     * Picks the branch of invoke: values 0 to 18 each have a case, and any other value reaches the
     * default branch, which checks whether the promotion settings screen can be resolved.
     */
    public final int selector;
    /**
     * Supplies the React context behind every Context, preferences file and system service used
     * here; selectors 3 and 4 hand their work straight to it.
     */
    public final BeldazaNotificationsModule bridge;

    /**
     * Always yields selector 18, the branch that opens the promoted notification settings screen.
     */
    public NotificationBridgeAction(BeldazaNotificationsModule beldazaNotificationsModule, expo.modules.kotlin.modules.ModuleDefinitionBuilder moduleBuilder) {
        this.selector = 18;
        this.bridge = beldazaNotificationsModule;
    }

    /**
     * The value is taken as given with no range check, so anything outside 0 to 18 runs the
     * default branch.
     */
    public NotificationBridgeAction(BeldazaNotificationsModule beldazaNotificationsModule, int selector) {
        this.selector = selector;
        this.bridge = beldazaNotificationsModule;
    }

    /**
     * Branches that report an error through ErrorReporter or FailureReporter return null instead
     * of throwing. The outer catch passes any other Throwable on unchanged, so callers see the
     * original exception type, including ClassCastException from a wrongly typed argument.
     */
    @Override
    public final Object invoke(Object object) {
        try {
            // Only read by selector 17, which returns it, so platform levels below 36 always
            // report true there.
            boolean modern = true;
            // Never assigned, so every early return after a reported error hands back null.
            Object response = null;
            switch (this.selector) {
                // Dismisses the incoming call stored under args[0]; selector 11 does the same.
                case 0: {
                    Object[] args = (Object[]) object;
                    String callId = (String) args[0];
                    ExecutorService executor = IncomingCallStore.EXECUTOR;
                    IncomingCallStore.dismiss(this.bridge.getReactContext(), callId);
                    return Unit.INSTANCE;
                }
                // Saves the full configuration, including the four category switches from the
                // settings map, and then schedules or cancels background delivery. Commits run in
                // order and the first failure reports and returns null, keeping earlier writes: a
                // failed locale commit still leaves the new endpoint, token, headers and space id
                // saved.
                case 1: {
                    Object[] args = (Object[]) object;
                    Map settings = (Map) args[0];
                    String endpoint = (String) args[1];
                    String token = (String) args[2];
                    String spaceId = (String) args[3];
                    String locale = (String) args[4];
                    String headers = (String) args[5];
                    ReactApplicationContext reactContext = this.bridge.getReactContext();
                    NotificationPrefs prefs = new NotificationPrefs(reactContext);
                    SharedPreferences sp = prefs.sp;
                    // When StringsKt.isBlank(endpoint) is true, validation is skipped; otherwise an endpoint
                    // EndpointValidator rejects aborts before anything is written.
                    if (!StringsKt.isBlank(endpoint) && !EndpointValidator.isValid(endpoint)) {
                        ErrorReporter.reportInvalid("Public servers need https://. HTTP only works on your local network.");
                        return response;
                    }
                    // commit is used instead of apply because its boolean result gates each
                    // following write.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("endpoint", endpoint);
                    boolean committed = editor.commit();
                    if (committed) {
                        prefs.putSecureString("token", token);
                        prefs.putSecureString("server_headers", headers);
                        prefs.setSpaceId(spaceId);
                        SharedPreferences.Editor localeEditor = sp.edit();
                        localeEditor.putString("locale", locale);
                        boolean localeCommitted = localeEditor.commit();
                        if (localeCommitted) {
                            // Keys missing from the map keep these defaults: liveConnection false
                            // and the other three true. A present value that is not a Boolean
                            // makes the cast throw.
                            boolean liveConnection = false;
                            boolean messages = true;
                            boolean tasks = true;
                            boolean attention = true;
                            Boolean value = (Boolean) settings.get("liveConnection");
                            if (value != null) {
                                liveConnection = value.booleanValue();
                            }
                            Boolean value2 = (Boolean) settings.get("messages");
                            if (value2 != null) {
                                messages = value2.booleanValue();
                            }
                            Boolean value3 = (Boolean) settings.get("scheduledTasks");
                            if (value3 != null) {
                                tasks = value3.booleanValue();
                            }
                            Boolean value4 = (Boolean) settings.get("needsAttention");
                            if (value4 != null) {
                                attention = value4.booleanValue();
                            }
                            SharedPreferences.Editor flagEditor = sp.edit();
                            flagEditor.putBoolean("live_connection", liveConnection);
                            flagEditor.putBoolean("messages", messages);
                            flagEditor.putBoolean("scheduled_tasks", tasks);
                            flagEditor.putBoolean("needs_attention", attention);
                            boolean flagsCommitted = flagEditor.commit();
                            if (flagsCommitted) {
                                // Channels are created before the enable check, so they exist
                                // whether polling starts or not.
                                NotificationBootstrap.createChannels(reactContext);
                                BeldazaNotificationHelper helper = BeldazaNotificationService.Companion;
                                boolean notificationsEnabled = BeldazaNotificationHelper.isNotificationEnabled(prefs.getSettings());
                                // Polling starts only when the saved settings are enabled and
                                // isBlank is false for both endpoint and token. Every other case
                                // cancels the job and stops the poller, so a save with
                                // notifications off also turns background delivery off.
                                if (notificationsEnabled && !StringsKt.isBlank(endpoint) && !StringsKt.isBlank(token)) {
                                    int jobId = BeldazaNotificationJobService.JOB_ID;
                                    NotificationChannels.scheduleJob(reactContext);
                                    BeldazaNotificationHelper.startNotificationPoller(14, reactContext, null);
                                    return Unit.INSTANCE;
                                }
                                int jobId = BeldazaNotificationJobService.JOB_ID;
                                NotificationChannels.cancelJob(reactContext);
                                BeldazaNotificationHelper.stopNotificationPoller(reactContext);
                                return Unit.INSTANCE;
                            }
                            FailureReporter.reportFailure("Could not save notification settings");
                            return response;
                        }
                        FailureReporter.reportFailure("Could not save notification settings");
                        return response;
                    }
                    FailureReporter.reportFailure("Could not save notification settings");
                    return response;
                }
                // Saves connection details and leaves existing category switches alone, then
                // returns the enabled state. Unlike selector 1, a rejected endpoint does not
                // report an error: it cancels the job, stops the poller and returns false before
                // anything is written.
                case 2: {
                    Object[] args = (Object[]) object;
                    String endpoint = (String) args[0];
                    String token = (String) args[1];
                    String spaceId = (String) args[2];
                    String locale = (String) args[3];
                    String headers = (String) args[4];
                    ReactApplicationContext reactContext = this.bridge.getReactContext();
                    if (!StringsKt.isBlank(endpoint) && !EndpointValidator.isValid(endpoint)) {
                        int jobId = BeldazaNotificationJobService.JOB_ID;
                        NotificationChannels.cancelJob(reactContext);
                        BeldazaNotificationHelper helper = BeldazaNotificationService.Companion;
                        BeldazaNotificationHelper.stopNotificationPoller(reactContext);
                        return Boolean.FALSE;
                    }
                    NotificationPrefs prefs = new NotificationPrefs(reactContext);
                    SharedPreferences sp = prefs.sp;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("endpoint", endpoint);
                    boolean committed = editor.commit();
                    if (!committed) {
                        FailureReporter.reportFailure("Could not save notification settings");
                        return response;
                    }
                    prefs.putSecureString("token", token);
                    prefs.putSecureString("server_headers", headers);
                    // When StringsKt.isBlank(spaceId) is true the stored space id is kept, whereas selector 1
                    // always overwrites it.
                    if (!StringsKt.isBlank(spaceId)) {
                        prefs.setSpaceId(spaceId);
                    }
                    SharedPreferences.Editor localeEditor = sp.edit();
                    localeEditor.putString("locale", locale);
                    boolean localeCommitted = localeEditor.commit();
                    if (!localeCommitted) {
                        FailureReporter.reportFailure("Could not save notification settings");
                        return response;
                    }
                    NotificationBootstrap.createChannels(reactContext);
                    // Defaults are only written the first time settings are saved.
                    if (!sp.contains("live_connection")) {
                        SharedPreferences.Editor flagEditor = sp.edit();
                        // live_connection defaults to true here, while selector 1 falls back to
                        // false when its map lacks the key.
                        flagEditor.putBoolean("live_connection", true);
                        flagEditor.putBoolean("messages", true);
                        flagEditor.putBoolean("scheduled_tasks", true);
                        flagEditor.putBoolean("needs_attention", true);
                        boolean flagsCommitted = flagEditor.commit();
                        if (!flagsCommitted) {
                            FailureReporter.reportFailure("Could not save notification settings");
                            return response;
                        }
                    }
                    BeldazaNotificationHelper helper = BeldazaNotificationService.Companion;
                    boolean notificationsEnabled = BeldazaNotificationHelper.isNotificationEnabled(prefs.getSettings());
                    // The space id is read back from prefs, so one saved earlier still counts when
                    // this call's spaceId was skipped. When the condition fails nothing is
                    // cancelled, so a poller that is already running keeps running.
                    if (notificationsEnabled && !StringsKt.isBlank(endpoint) && !StringsKt.isBlank(token) && !StringsKt.isBlank(prefs.getSpaceId())) {
                        int jobId = BeldazaNotificationJobService.JOB_ID;
                        NotificationChannels.scheduleJob(reactContext);
                        BeldazaNotificationHelper.startNotificationPoller(14, reactContext, null);
                    }
                    // The flag comes from settings alone, so it can be true even when polling was
                    // not started because the token or space id failed the checks.
                    return Boolean.valueOf(notificationsEnabled);
                }
                // Selectors 3 and 4 both forward to saveNotificationSettings; the only difference
                // is the pinned bundle fingerprint, which is null for selector 3 and args[5] for
                // selector 4.
                case 3: {
                    Object[] args = (Object[]) object;
                    String endpoint = (String) args[0];
                    String token = (String) args[1];
                    String spaceId = (String) args[2];
                    String locale = (String) args[3];
                    String headers = (String) args[4];
                    this.bridge.saveNotificationSettings(endpoint, token, spaceId, locale, headers, null);
                    return Unit.INSTANCE;
                }
                case 4: {
                    Object[] args = (Object[]) object;
                    String endpoint = (String) args[0];
                    String token = (String) args[1];
                    String spaceId = (String) args[2];
                    String locale = (String) args[3];
                    String headers = (String) args[4];
                    String pinnedBundleFingerprint = (String) args[5];
                    this.bridge.saveNotificationSettings(endpoint, token, spaceId, locale, headers, pinnedBundleFingerprint);
                    return Unit.INSTANCE;
                }
                // Stores the endpoint and a raw header map: the token comes from the
                // "authorization" entry and the remaining headers are saved as JSON. There is no
                // isBlank bypass here, so any endpoint the validator rejects is reported.
                case 5: {
                    Object[] args = (Object[]) object;
                    String endpoint = (String) args[0];
                    Map headers = (Map) args[1];
                    if (EndpointValidator.isValid(endpoint)) {
                        ReactApplicationContext reactContext = this.bridge.getReactContext();
                        NotificationPrefs prefs = new NotificationPrefs(reactContext);
                        SharedPreferences.Editor editor = prefs.sp.edit();
                        editor.putString("endpoint", endpoint);
                        boolean committed = editor.commit();
                        if (!committed) {
                            FailureReporter.reportFailure("Could not save notification settings");
                            return response;
                        }
                        // The token header is looked up case-insensitively, like the filter below.
                        String authorization = null;
                        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                            if (((String) entry.getKey()).toLowerCase(Locale.ROOT).equals("authorization")) {
                                authorization = (String) entry.getValue();
                            }
                        }
                        // A missing header stores an empty token, which replaces any previous one.
                        prefs.putSecureString("token", authorization != null ? StringsKt.removePrefix(authorization, "Bearer ") : "");
                        // The token and space id are stored separately, so they are left out of the header set.
                        LinkedHashMap linkedHashMap = new LinkedHashMap();
                        // Keys are lower-cased with Locale.ROOT before comparing, so
                        // "X-Beldaza-Space-Id" and "AUTHORIZATION" are both dropped. LinkedHashMap
                        // keeps the other headers in the order the map iterates them.
                        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                            String key = (String) entry.getKey();
                            String lowerKey = key.toLowerCase(Locale.ROOT);
                            if (!lowerKey.equals("authorization") && !key.toLowerCase(Locale.ROOT).equals("x-beldaza-space-id")) {
                                linkedHashMap.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // For example, authorization "Bearer abc" plus accept "json" stores the
                        // removePrefix result as the token and {"accept":"json"} as server_headers.
                        String serialized = new JSONObject(linkedHashMap).toString();
                        prefs.putSecureString("server_headers", serialized);
                        return Unit.INSTANCE;
                    }
                    ErrorReporter.reportInvalid("Invalid notification endpoint");
                    return response;
                }
                // true shuts down through the helper and blanks the token, headers and space id.
                // false only cancels the job and stops the poller, and the stored credentials
                // stay.
                case 6: {
                    Object[] args = (Object[]) object;
                    boolean enabled = (Boolean) args[0];
                    ReactApplicationContext reactContext = this.bridge.getReactContext();
                    if (enabled) {
                        BeldazaNotificationHelper helper = BeldazaNotificationService.Companion;
                        BeldazaNotificationHelper.shutdown(reactContext);
                        NotificationPrefs prefs = new NotificationPrefs(reactContext);
                        prefs.putSecureString("token", "");
                        prefs.putSecureString("server_headers", "");
                        prefs.setSpaceId("");
                        return Unit.INSTANCE;
                    }
                    int jobId = BeldazaNotificationJobService.JOB_ID;
                    NotificationChannels.cancelJob(reactContext);
                    BeldazaNotificationHelper helper = BeldazaNotificationService.Companion;
                    BeldazaNotificationHelper.stopNotificationPoller(reactContext);
                    return Unit.INSTANCE;
                }
                // Records the pending caller id and call id as one pair under
                // BeldazaNotificationService.LOCK, cancels that call's notification, and posts to
                // refreshSignal on a live service.
                case 7: {
                    Object[] args = (Object[]) object;
                    String pendingCallerId = (String) args[0];
                    String callId = (String) args[1];
                    BeldazaNotificationHelper helper = BeldazaNotificationService.Companion;
                    ReactApplicationContext reactContext = this.bridge.getReactContext();
                    synchronized (BeldazaNotificationService.LOCK) {
                        BeldazaNotificationService.pendingCallerId = pendingCallerId;
                        BeldazaNotificationService.pendingCallId = callId;
                    }
                    // A null callId still overwrites the stored pair but skips the cancel.
                    if (callId != null) {
                        BeldazaNotificationHelper.cancelNotificationFor(reactContext, callId);
                    }
                    BeldazaNotificationService service = BeldazaNotificationService.instance;
                    // With no instance the ids stay only in the static fields; nothing is posted.
                    if (service != null) {
                        service.refreshSignal.post(Unit.INSTANCE);
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    Object[] args = (Object[]) object;
                    String callId = (String) args[0];
                    BeldazaNotificationHelper helper = BeldazaNotificationService.Companion;
                    BeldazaNotificationHelper.cancelNotificationFor(this.bridge.getReactContext(), callId);
                    return Unit.INSTANCE;
                }
                case 9: {
                    Object[] args = (Object[]) object;
                    List channelIds = (List) args[0];
                    BeldazaNotificationHelper helper = BeldazaNotificationService.Companion;
                    Context reactContext = this.bridge.getReactContext();
                    // The ids are turned into a set by toSet before syncing. If getSystemService
                    // returns no NotificationManager, the call does nothing.
                    Set channels = CollectionsKt.toSet(channelIds);
                    NotificationManager manager = reactContext.getSystemService(NotificationManager.class);
                    if (manager != null) {
                        NotificationBootstrap.syncChannels(manager, channels);
                    }
                    return Unit.INSTANCE;
                }
                case 10: {
                    Object[] args = (Object[]) object;
                    Map jsonMap = (Map) args[0];
                    ExecutorService executor = IncomingCallStore.EXECUTOR;
                    // The map is converted to a JSONObject before it is stored, and true is passed
                    // through as the third argument.
                    IncomingCallStore.store(this.bridge.getReactContext(), new JSONObject(jsonMap), true);
                    return Unit.INSTANCE;
                }
                case 11: {
                    Object[] args = (Object[]) object;
                    String callId = (String) args[0];
                    ExecutorService executor = IncomingCallStore.EXECUTOR;
                    IncomingCallStore.dismiss(this.bridge.getReactContext(), callId);
                    return Unit.INSTANCE;
                }
                case 12: {
                    ExecutorService executor = IncomingCallStore.EXECUTOR;
                    Context context = this.bridge.getReactContext();
                    // Every key except those for which NullChecks.areEqual(key, "pending") is true is dismissed
                    // one by one.
                    for (String key : context.getSharedPreferences("beldaza.incoming_calls", Context.MODE_PRIVATE).getAll().keySet()) {
                        if (!NullChecks.areEqual(key, "pending")) {
                            IncomingCallStore.dismiss(context, key);
                        }
                    }
                    // clear also removes the "pending" entry, so queued actions are discarded
                    // without being returned.
                    context.getSharedPreferences("beldaza.incoming_calls", Context.MODE_PRIVATE).edit().clear().apply();
                    return Unit.INSTANCE;
                }
                // Builds a snapshot map with the keys token (always empty), actions (the queued
                // pending actions) and ringing (one string map per call still ringing).
                case 13: {
                    Pair tokenPair = new Pair<>("token", "");
                    ExecutorService executor = IncomingCallStore.EXECUTOR;
                    BeldazaNotificationsModule module = this.bridge;
                    Context context = module.getReactContext();
                    String pendingJson = context.getSharedPreferences("beldaza.incoming_calls", Context.MODE_PRIVATE).getString("pending", null);
                    List pendingActions;
                    if (pendingJson == null) {
                        pendingActions = CollectionsKt.emptyList();
                    } else {
                        // The entry is removed before parsing, so a malformed value is still
                        // cleared before the JSONObject constructor throws out of invoke. A later
                        // call with nothing new queued takes the emptyList branch.
                        context.getSharedPreferences("beldaza.incoming_calls", Context.MODE_PRIVATE).edit().remove("pending").apply();
                        JSONObject pendingObject = new JSONObject(pendingJson);
                        Iterator<String> iterator = pendingObject.keys();
                        Sequence keySequence = SequencesKt.asSequence(iterator);
                        Map destination = new LinkedHashMap<>();
                        for (Iterator keyIterator = keySequence.iterator(); keyIterator.hasNext();) {
                            String key = (String) keyIterator.next();
                            // optString turns every value into text, so numbers and booleans come
                            // back as strings.
                            destination.put(key, pendingObject.optString(key));
                        }
                        pendingActions = CollectionsKt.listOf(destination);
                    }
                    Pair actionsPair = new Pair<>("actions", pendingActions);
                    ExecutorService executor2 = IncomingCallStore.EXECUTOR;
                    Context callContext = module.getReactContext();
                    Iterable entries = (Iterable) callContext.getSharedPreferences("beldaza.incoming_calls", Context.MODE_PRIVATE).getAll().entrySet();
                    ArrayList filtered = new ArrayList<>();
                    for (Object element : entries) {
                        if (!NullChecks.areEqual(((Map.Entry) element).getKey(), "pending")) {
                            filtered.add(element);
                        }
                    }
                    ArrayList ringing = new ArrayList<>();
                    for (Map.Entry entry : (ArrayList<Map.Entry>) filtered) {
                        Object parsed;
                        try {
                            Object value = entry.getValue();
                            // A value that is not a String fails the cast, and a bad string fails
                            // parsing; either way the entry is skipped and the rest of the
                            // snapshot is still built.
                            parsed = new JSONObject((String) value);
                        } catch (Throwable failure) {
                            parsed = ResultKt.createFailure(failure);
                        }
                        if (parsed instanceof Result.Failure) {
                            parsed = null;
                        }
                        JSONObject callObject = (JSONObject) parsed;
                        Map map;
                        if (callObject != null) {
                            // Parsed calls that are no longer ringing are passed to
                            // IncomingCallStore.dismiss while the snapshot is built. Entries that
                            // fail to parse are left in the file.
                            if (IncomingCallStore.isRinging(callObject)) {
                                Iterator<String> callKeys = callObject.keys();
                                Sequence callKeySequence = SequencesKt.asSequence(callKeys);
                                map = new LinkedHashMap<>();
                                for (Iterator keyIterator = callKeySequence.iterator(); keyIterator.hasNext();) {
                                    String key = (String) keyIterator.next();
                                    map.put(key, callObject.optString(key));
                                }
                            } else {
                                IncomingCallStore.dismiss(callContext, (String) entry.getKey());
                                map = null;
                            }
                        } else {
                            map = null;
                        }
                        if (map != null) {
                            ringing.add(map);
                        }
                    }
                    return MapsKt.mapOf(tokenPair, actionsPair, new Pair<>("ringing", ringing));
                }
                case 14: {
                    // Reads the switches straight from "com.beldaza.notifications" with selector 1's
                    // absent-key defaults: liveConnection false, the rest true.
                    SharedPreferences sp = this.bridge.getReactContext().getSharedPreferences("com.beldaza.notifications", Context.MODE_PRIVATE);
                    boolean liveConnection = sp.getBoolean("live_connection", false);
                    boolean messages = sp.getBoolean("messages", true);
                    boolean tasks = sp.getBoolean("scheduled_tasks", true);
                    boolean attention = sp.getBoolean("needs_attention", true);
                    return MapsKt.mapOf(new Pair[]{new Pair<>("liveConnection", Boolean.valueOf(liveConnection)), new Pair<>("messages", Boolean.valueOf(messages)), new Pair<>("scheduledTasks", Boolean.valueOf(tasks)), new Pair<>("needsAttention", Boolean.valueOf(attention))});
                }
                case 15: {
                    // The static startCallback is cleared before the stop request is sent to
                    // BeldazaCallService.
                    Function1 startCallback = BeldazaCallService.startCallback;
                    Context reactContext = this.bridge.getReactContext();
                    BeldazaCallService.startCallback = null;
                    reactContext.stopService(new Intent(reactContext, BeldazaCallService.class));
                    return Unit.INSTANCE;
                }
                case 16: {
                    Context reactContext = this.bridge.getReactContext();
                    // Exceptions from startActivity propagate here; unlike selector 18, there is
                    // no fallback screen.
                    Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", reactContext.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    reactContext.startActivity(intent);
                    return Unit.INSTANCE;
                }
                case 17: {
                    if (Build.VERSION.SDK_INT < 36) {
                        return modern;
                    }
                    // On levels 36 and above the answer comes from canPostPromotedNotifications.
                    // Any Throwable, including the NullPointerException from a null manager, turns
                    // the result into false.
                    NotificationManager manager = this.bridge.getReactContext().getSystemService(NotificationManager.class);
                    Object outcome;
                    try {
                        // Looked up reflectively because the method only exists on newer platform versions.
                        Method method = manager.getClass().getMethod("canPostPromotedNotifications", new Class[0]);
                        Object allowed = method.invoke(manager, (Object[]) null);
                        outcome = (Boolean) allowed;
                    } catch (Throwable failure) {
                        outcome = ResultKt.createFailure(failure);
                    }
                    return (Boolean) (outcome instanceof Result.Failure ? Boolean.FALSE : outcome);
                }
                case 18: {
                    Context reactContext = this.bridge.getReactContext();
                    // Tries the promotion settings screen first. Any Throwable from that launch is
                    // captured in result instead of being rethrown.
                    Intent primary = new Intent("android.settings.APP_NOTIFICATION_PROMOTION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", reactContext.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Object result;
                    try {
                        reactContext.startActivity(primary);
                        result = Unit.INSTANCE;
                    } catch (Throwable failure) {
                        result = ResultKt.createFailure(failure);
                    }
                    // The general notification settings screen opens only when result is a
                    // failure. This second launch is not guarded, so its exceptions propagate.
                    if (result instanceof Result.Failure) {
                        Intent fallback = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", reactContext.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        reactContext.startActivity(fallback);
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    BeldazaNotificationsModule module = this.bridge;
                    // Below level 36 this reports false without any lookup, which is the opposite
                    // of selector 17's answer on the same levels.
                    if (Build.VERSION.SDK_INT < 36) {
                        return false;
                    }
                    Object outcome;
                    try {
                        Context reactContext = module.getReactContext();
                        Intent intent = new Intent("android.settings.APP_NOTIFICATION_PROMOTION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", reactContext.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // True only when some activity resolves for the promotion settings action;
                        // an exception during the lookup also gives false.
                        outcome = intent.resolveActivity(reactContext.getPackageManager()) != null;
                    } catch (Throwable failure) {
                        outcome = ResultKt.createFailure(failure);
                    }
                    return (Boolean) (outcome instanceof Result.Failure ? Boolean.FALSE : outcome);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from JSONObject) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) to end a
        // path.
        throw (T) thrown;
    }
}
