/*
 * Runs one of several module functions, chosen by the index fixed at construction, against the
 * receiver stored alongside it. invoke usually takes the JavaScript argument array and a promise,
 * casts receiver to the module type that branch expects, then settles the promise or just returns
 * Unit. The branches render text to a PNG, play focus sounds, read the clipboard, reload the app,
 * switch app icons, delete dropped files, open a QR scanner, forward to the legacy modules proxy,
 * serve deferred results and pass work to video player actions. Index and receiver type must
 * agree, or the first call fails with ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.SoundEffectConstants;

import androidx.compose.ui.platform.AndroidComposeView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.beldaza.qrscanner.BeldazaQrScannerActivity;

import expo.modules.adapters.react.NativeModulesProxy;
import expo.modules.clipboard.GetStringOptions;
import expo.modules.clipboard.StringFormat;
import expo.modules.font.RenderToImageOptions;
import expo.modules.kotlin.Promise;
import expo.modules.kotlin.exception.CodedException;
import expo.modules.kotlin.exception.UnexpectedException;
import expo.modules.kotlin.jni.JavaCallback;
import expo.modules.kotlin.jni.PromiseImpl;
import expo.modules.kotlin.types.Either;
import expo.modules.video.player.VideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ListIterator;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AsyncFunctionInvoker implements Function2 {

    /**
     * Picks the branch in invoke: values 0 to 8 have their own cases, and every other value falls
     * through to the video player branch.
     */
    public final int index;
    /**
     * The object the chosen branch works on; its required type depends on index, for example
     * DroppedFilesModule for index 5.
     */
    public final Object receiver;

    /**
     * Most branches read arg1 as the argument array and arg2 as the promise, but branch 1 takes a
     * FocusDirectionValue and a Boolean instead. Unit is returned when a branch finishes, and null
     * only after the error helpers.
     */
    @Override
    public Object invoke(Object arg1, Object arg2) {
        switch (index) {
            case 0: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                // Calling getClass() on both parameters throws NullPointerException before any
                // work begins if either one is null; the later branches repeat this guard.
                args.getClass();
                promise.getClass();

                String text = (String) args[0];

                RenderToImageOptions options = (RenderToImageOptions) args[1];

                FontFamilyManager fontManager = FontFamilyManager.INSTANCE;
                String fontFamily = options.getFontFamily();
                FontUtilsModule module = (FontUtilsModule) receiver;
                Context context = module.getAppContext().getReactContext();
                // Each of the three context lookups in this branch is checked on its own, and a
                // null at any of them leads to AppContextErrors.contextLost instead of rendering.
                if (context != null) {
                    AssetManager assets = context.getAssets();

                    FontStyleSpec style = new FontStyleSpec(0, -1);

                    fontManager.getClass();

                    fontFamily.getClass();

                    Typeface typeface = fontManager.getTypeface(fontFamily, style, assets);

                    Context densityContext = module.getAppContext().getReactContext();
                    if (densityContext != null) {
                        // Font size is multiplied by the display density to get pixels; size 16 at
                        // density 2.5 gives 40 px text.
                        float density = densityContext.getResources().getDisplayMetrics().density;
                        Float lineHeight;
                        float fontSize = options.getSize() * density;
                        Number lineHeightValue = options.getLineHeight();
                        if (lineHeightValue != null) {
                            // A given line height is scaled in the same way; a null line height
                            // leaves the font's own height in use below.
                            lineHeight = Float.valueOf(lineHeightValue.floatValue() * density);
                        } else {
                            lineHeight = null;
                        }

                        Paint paint = new Paint();
                        paint.setTypeface(typeface);
                        paint.setColor(options.getColor());
                        paint.setTextSize(fontSize);
                        paint.setAntiAlias(true);

                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

                        float textWidth = paint.measureText(text);
                        // Width is the measured text advance rounded up, so a measurement of 120.3
                        // px gives a bitmap 121 px wide.
                        int width = (int) (float) Math.ceil(textWidth);

                        // Use custom line height if provided, otherwise use default font height
                        float height;
                        if (lineHeight != null) {
                            height = lineHeight.floatValue();
                        } else {
                            // Without a line height the bitmap is descent minus ascent, rounded
                            // up. Ascent is negative, so ascent -30 and descent 8 give 38 px.
                            height = (float) Math.ceil((double) (fontMetrics.descent - fontMetrics.ascent));
                        }

                        // A custom line height is truncated, not rounded, to whole pixels: 49.9
                        // becomes 49.
                        int heightPx = (int) height;
                        Bitmap bitmap = Bitmap.createBitmap(width, heightPx, Bitmap.Config.ARGB_8888);

                        bitmap.getClass();
                        Canvas canvas = new Canvas(bitmap);

                        // Calculate baseline_y to center text when lineHeight is specified
                        float baseline_y;
                        if (lineHeight != null) {
                            float lineHeightPx = lineHeight.floatValue();
                            float textHeight = fontMetrics.descent - fontMetrics.ascent;
                            // Centres the glyph box vertically in the line. With line height 60,
                            // ascent -30 and descent 8, the text is 38 tall and the baseline lands
                            // at (60 - 38) / 2 + 30 = 41.
                            baseline_y = (lineHeightPx - textHeight) / 2.0f - fontMetrics.ascent;
                        } else {
                            // With no line height the baseline sits at -ascent, which puts the top
                            // of the ascent at the bitmap's top edge.
                            baseline_y = -fontMetrics.ascent;
                        }

                        canvas.drawText(text, 0.0f, baseline_y, paint);

                        Context cacheContext = module.getAppContext().getReactContext();

                        if (cacheContext != null) {
                            File outDir = cacheContext.getCacheDir();
                            // A random UUID gives each render its own file name in the cache
                            // directory.
                            String fileName = UUID.randomUUID() + ".png";

                            File outFile = new File(outDir, fileName);

                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                                // If compress throws, the stream is closed through
                                // CloseHelpers.closeFinally with that throwable and the throwable
                                // is rethrown; an IOException then reaches the catch below.
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                } catch (Throwable t) {
                                    CloseHelpers.closeFinally(fileOutputStream, t);
                                    throw t;
                                }
                                fileOutputStream.close();

                                Uri uri = Uri.fromFile(outFile);

                                // Width and height are divided back by density, so they come out
                                // in the same units as the input size: a bitmap 121 px wide at
                                // density 2.5 reports 48.4.
                                Pair uriPair = new Pair("uri", uri.toString());
                                Pair widthPair = new Pair("width", Float.valueOf(bitmap.getWidth() / density));
                                Pair heightPair = new Pair("height", Float.valueOf(bitmap.getHeight() / density));
                                Pair scalePair = new Pair("scale", Float.valueOf(density));
                                promise.resolve(MapFactory.mapOf(uriPair, widthPair, heightPair, scalePair));
                            } catch (IOException ioException) {
                                String absolutePath = outFile.getAbsolutePath();
                                absolutePath.getClass();
                                String s = "Could not save image to '" + absolutePath + "'";
                                promise.reject(new SaveImageException(s, ioException));
                            }

                            return Unit.INSTANCE;
                        } else {
                            AppContextErrors.contextLost();
                        }
                    } else {
                        AppContextErrors.contextLost();
                    }
                } else {
                    AppContextErrors.contextLost();
                }
                return null;
            }
            // Plays the focus-navigation sound for an arrow key on the AndroidComposeView held as
            // receiver.
            case 1: {
                FocusDirectionValue focusDirection = (FocusDirectionValue) arg1;
                boolean repeating = (Boolean) arg2;
                int composeDirection = focusDirection.value;

                Integer viewDirection = FocusDirectionMapper.toAndroidFocusDirection(composeDirection);

                // A null from the mapper means the key has no focus direction, and no sound is
                // played.
                if (viewDirection != null) {
                    int direction = viewDirection;
                    int soundEffect;
                    // On API 31 and later the sound constant also depends on whether the key is
                    // repeating; older releases derive it from the direction alone.
                    if (Build.VERSION.SDK_INT >= 31) {
                        soundEffect = FocusSoundEffects.INSTANCE.getSoundEffectConstant(direction, repeating);
                    } else {
                        soundEffect = SoundEffectConstants.getContantForFocusDirection(direction);
                    }

                    AndroidComposeView composeView = (AndroidComposeView) this.receiver;
                    composeView.playSoundEffect(soundEffect);
                }

                return Unit.INSTANCE;
            }
            // Reads the first clipboard item and converts it according to the preferred format.
            case 2: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                args.getClass();
                promise.getClass();

                GetStringOptions options = (GetStringOptions) args[0];

                ClipboardModule module = (ClipboardModule) receiver;

                ClipData.Item item = ClipboardModule.firstItem(module, module.getClipboard());
                String result = ClipboardDefaults.DEFAULT_TEXT;

                StringFormat preferredFormat = options.getPreferredFormat();
                switch (preferredFormat) {
                    // In plain-text mode, an item with HTML but no plain text is parsed with
                    // Html.fromHtml and its characters are copied out, which drops the markup; any
                    // other item goes through coerceToText. An empty clipboard skips the
                    // conversion.
                    case PLAIN: {
                        if (item != null) {
                            ReactApplicationContext context = module.getReactContext();
                            if (item.getText() == null && item.getHtmlText() != null) {
                                String htmlText = item.getHtmlText();
                                htmlText.getClass();
                                CharSequence fromHtml = Html.fromHtml(htmlText, 0);

                                fromHtml.getClass();
                                char[] chars = new char[fromHtml.length()];
                                TextUtils.getChars(fromHtml, 0, fromHtml.length(), chars, 0);
                                result = new String(chars);
                            } else {
                                result = item.coerceToText(context).toString();
                            }
                        }
                        break;
                    }
                    // HTML mode converts the item with coerceToHtmlText.
                    case HTML: {
                        if (item != null) {
                            ReactApplicationContext context = module.getReactContext();
                            result = item.coerceToHtmlText(context);
                        }
                        break;
                    }
                    // Any StringFormat other than PLAIN or HTML reaches
                    // AssertionHelper.unreachable.
                    default:
                        AssertionHelper.unreachable();
                        return null;
                }

                promise.resolve(result);
                return Unit.INSTANCE;
            }
            case 3: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                args.getClass();
                promise.getClass();

                String name = (String) args[0];

                ReloadModule module = (ReloadModule) receiver;
                Activity activity = module.getAppContext().getCurrentActivity();

                final ReactHostActivity reactActivity =
                        (activity instanceof ReactHostActivity) ? (ReactHostActivity) activity : null;

                // A reload happens only when the current activity is a ReactHostActivity with a
                // delegate; otherwise the branch does nothing and still returns Unit.
                if (reactActivity != null) {
                    ReactDelegateWrapper reactDelegate = reactActivity.delegate.getReactDelegate();
                    if (reactDelegate != null) {
                        reactDelegate.reload();
                    }
                }

                return Unit.INSTANCE;
            }
            // Switches the launcher icon by enabling the component named for the requested icon
            // and setting every other icon's component to state 2.
            case 4: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                args.getClass();
                promise.getClass();

                String name = (String) args[0];

                AppIconModule module = (AppIconModule) receiver;
                ReactApplicationContext appContext = module.getAppContext().getReactContext();
                if (appContext != null) {

                    boolean allActivitiesExist = AppIconModule.allActivitiesExist(module, appContext);
                    // If the icon components are not all present, the call fails with
                    // CodedException code unsupported.
                    if (!allActivitiesExist) {

                        throw new CodedException("unsupported", "Alternate icons are not supported", null);
                    } else {
                        // The name is trimmed before the lookup, so a name with surrounding spaces
                        // still finds its alias.
                        String cleanIconName = StringExtensions.trim(name).toString();
                        if (cleanIconName == null) {
                            cleanIconName = "";
                        }

                        // A name missing from ICON_ALIASES fails with code invalid_icon, and the
                        // message quotes the name untrimmed.
                        String enabledIcon = AppIconModule.ICON_ALIASES.get(cleanIconName);
                        if (enabledIcon == null) {
                            throw new CodedException("invalid_icon", "Unknown app icon: " + name, null);
                        } else {
                            PackageManager pm = appContext.getPackageManager();
                            String packageName = appContext.getPackageName();

                            java.util.List icons = AppIconModule.ICON_NAMES;
                            if (icons == null || !icons.isEmpty()) {

                                ListIterator it = icons.listIterator(0);
                                String icon;
                                int enabledSetting;
                                // Stop at the first component whose state does not match the requested icon;
                                // if every component already matches, there is nothing to change.
                                do {
                                    if (!it.hasNext()) {
                                        return Unit.INSTANCE;
                                    }

                                    icon = (String) it.next();

                                    ComponentName iconComponent = new ComponentName(packageName, StringFormatter.concat(packageName, ".", icon));
                                    // The requested icon counts as matching when enabled, or at
                                    // the default state if it is AppIconFocus. Every other icon
                                    // matches when disabled, or at the default state unless it is
                                    // AppIconFocus. The first mismatch ends the loop and triggers
                                    // the writes below.
                                    enabledSetting = pm.getComponentEnabledSetting(iconComponent);
                                } while (NullChecks.areEqual(icon, enabledIcon)
                                        ? enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                        || NullChecks.areEqual(icon, "AppIconFocus") && enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                                        : enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                        || !NullChecks.areEqual(icon, "AppIconFocus") && enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);

                                ComponentName enabledComponent = new ComponentName(packageName, StringFormatter.concat(packageName, ".", enabledIcon));
                                // The requested component is enabled first, then all others are
                                // disabled, so a repeat of the same request finds everything
                                // matching and writes nothing.
                                pm.setComponentEnabledSetting(enabledComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                                ListIterator it2 = AppIconModule.ICON_NAMES.listIterator(0);
                                while (true) {
                                    if (!it2.hasNext()) break;

                                    String otherIcon = (String) it2.next();
                                    if (!NullChecks.areEqual(otherIcon, enabledIcon)) {

                                        ComponentName otherComponent = new ComponentName(packageName, StringFormatter.concat(packageName, ".", otherIcon));
                                        pm.setComponentEnabledSetting(otherComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                    }
                                }
                            }

                            return Unit.INSTANCE;
                        }
                    }
                } else {
                    // A null application context fails with code unsupported rather than returning
                    // quietly.
                    throw new CodedException("unsupported", "Application context is unavailable", null);
                }
            }
            // Deletes a file previously dropped into the cache's dropped folder, given its URI
            // string.
            case 5: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                args.getClass();
                promise.getClass();

                String uriString = (String) args[0];

                DroppedFilesModule module = (DroppedFilesModule) receiver;
                Context context = module.getAppContext().getReactContext();

                if (context != null) {
                    try {
                        File cacheDir = context.getCacheDir();
                        File dropped = new File(cacheDir, "dropped");
                        // Both the drop zone and the target are canonicalized, which resolves ..
                        // segments and symbolic links, so the prefix check compares real paths.
                        File dropZone = dropped.getCanonicalFile();

                        Uri uri = Uri.parse(uriString);

                        String scheme = uri.getScheme();
                        boolean isFile = NullChecks.areEqual(scheme, "file");

                        // Only file URIs are handled; any other scheme, or a null context, makes
                        // this branch a no-op.
                        if (isFile) {
                            String path = uri.getPath();
                            if (path == null) {
                                path = "";
                            }

                            File file = new File(path);
                            File canonicalFile = file.getCanonicalFile();

                            String filePath = canonicalFile.getPath();
                            filePath.getClass();
                            // The trailing separator stops a sibling such as dropped-old from
                            // passing as inside dropped, and the drop zone path itself fails the
                            // check.
                            String dropZonePathWithSeparator = dropZone.getPath() + File.separator;
                            boolean insideDropZone = TextMatching.startsWith(filePath, dropZonePathWithSeparator, false);

                            // Only files inside the drop zone may be removed
                            if (insideDropZone && canonicalFile.isFile()) {
                                canonicalFile.delete();

                                // File.delete only removes a directory when it is empty, so a
                                // sub-folder that still holds other files stays in place.
                                File parent = canonicalFile.getParentFile();

                                // Remove the now empty sub-folder, but never the drop zone itself
                                if (parent != null && !parent.equals(dropZone)) {
                                    parent.delete();
                                }
                            }
                        }
                    } catch (Throwable thr) {
                        // Cleanup is best effort
                    }
                }

                return Unit.INSTANCE;
            }
            // Opens the QR scanner, resolving with status unavailable when there is no activity or
            // the device reports no camera.
            case 6: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                args.getClass();
                promise.getClass();

                QrScannerModule module = (QrScannerModule) receiver;

                Activity activity = module.getAppContext().getCurrentActivity();

                if (activity == null) {
                    promise.resolve(SingletonMapFactory.mapOf(new Pair("status", "unavailable")));
                } else {
                    PackageManager pm = activity.getPackageManager();

                    boolean hasCameraFeature = pm.hasSystemFeature("android.hardware.camera.any");
                    if (!hasCameraFeature) {
                        promise.resolve(SingletonMapFactory.mapOf(new Pair<>("status", "unavailable")));
                    } else {
                        ScanCallback callback = new ScanCallback(promise, 1);
                        Object lock = BeldazaQrScannerActivity.lock;
                        boolean claimed = false;
                        // The shared callback slot is claimed under BeldazaQrScannerActivity.lock,
                        // so only one scan holds it at a time; a call made while the slot is taken
                        // is rejected with ERR_QR_SCANNER_BUSY.
                        synchronized (lock) {
                            if (BeldazaQrScannerActivity.sharedCallback == null) {
                                BeldazaQrScannerActivity.sharedCallback = callback;
                                claimed = true;
                            }
                        }

                        if (!claimed) {
                            // Another scan is already in progress
                            promise.reject("ERR_QR_SCANNER_BUSY", "QR scanner is already open",
                                    null);
                            return Unit.INSTANCE;
                        }

                        ActivityTask runnable = new ActivityTask(24, activity);

                        // The task is posted to the UI thread only after the slot is claimed; on
                        // this path the branch itself leaves the promise unsettled.
                        activity.runOnUiThread(runnable);
                    }
                }

                return Unit.INSTANCE;
            }
            // Forwards a call by module and method name to the legacy NativeModulesProxy.
            case 7: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                args.getClass();
                promise.getClass();

                String moduleName = (String) args[0];
                String methodName = (String) args[1];
                ReadableArray jsArguments = (ReadableArray) args[2];

                FunctionReferenceAdapter resolveReference;

                // With a PromiseImpl, results go straight to its JavaCallback's invoke; any other
                // promise resolves through its own resolve method. Either reference is wrapped
                // together with the promise in a LegacyPromise for the proxy.
                if (promise instanceof PromiseImpl) {
                    PromiseImpl p = (PromiseImpl) promise;

                    JavaCallback callback = p.getCallback();

                    resolveReference = new FunctionReferenceAdapter(1, callback, JavaCallback.class, "invoke",
                            "invoke(Ljava/lang/Object;)V", 0, 25);

                } else {
                    resolveReference = new FunctionReferenceAdapter(1, promise, Promise.class, "resolve",
                            "resolve(Ljava/lang/Object;)V", 0, 26);
                }

                LegacyPromise legacyPromise = new LegacyPromise(resolveReference, promise);
                NativeModulesProxyModule module = (NativeModulesProxyModule) receiver;
                Reference proxyHolder = module.getAppContext().getLegacyModulesProxyHolder();
                // When proxyHolder is null or its get() returns null, the call fails with
                // UnexpectedException before anything is forwarded.
                if (proxyHolder != null) {
                    NativeModulesProxy nativeModulesProxy = (NativeModulesProxy) proxyHolder.get();
                    if (nativeModulesProxy != null) {

                        nativeModulesProxy.callMethod(moduleName, methodName, jsArguments, legacyPromise);
                    } else {
                        throw new UnexpectedException("The legacy modules proxy holder has been lost", null);
                    }
                } else {
                    throw new UnexpectedException("The legacy modules proxy holder has been lost", null);
                }

                return Unit.INSTANCE;
            }
            case 8: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                args.getClass();
                promise.getClass();

                DeferredResultModule module = (DeferredResultModule) receiver;

                // Branches on the ordinal of module.state: at 0 the promise is queued in
                // waitingPromises and startLoading is called, at 1 it resolves with getResults(),
                // and at 2 it resolves with an empty list. Reordering the enum's constants changes
                // which branch runs.
                int state = module.state.ordinal();

                switch (state) {
                    case 0:
                        module.waitingPromises.add(promise);
                        module.startLoading();
                        break;
                    case 1:
                        promise.resolve(module.getResults());
                        break;
                    case 2:
                        promise.resolve(EmptyLists.INSTANCE);
                        break;
                    default: {
                        AssertionHelper.unreachable();
                        return null;
                    }
                }

                return Unit.INSTANCE;
            }
            // Any index outside 0 to 8 lands here and hands the player, the Either argument and
            // the promise to VideoPlayerActions.handle.
            default: {
                Object[] args = (Object[]) arg1;
                Promise promise = (Promise) arg2;

                args.getClass();
                promise.getClass();

                VideoPlayer player = (VideoPlayer) args[0];
                Either either = (Either) args[1];
                VideoPlayerActions module = (VideoPlayerActions) receiver;
                module.handle(player, either, promise);

                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Fixes index at 5, the dropped-file branch.
     */
    public AsyncFunctionInvoker(DroppedFilesModule receiver, CallScope scope) {
        this.index = 5;
        this.receiver = receiver;
    }

    /**
     * The receiver must have the type that index's branch casts to.
     */
    public AsyncFunctionInvoker(int index, Object receiver) {
        this.index = index;
        this.receiver = receiver;
    }

}
