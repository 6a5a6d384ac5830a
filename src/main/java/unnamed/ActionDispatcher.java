/*
 * Runs one of many small callbacks chosen by the classId fixed at construction, so a single
 * Function1 type can serve image manipulation, localization, motion settings, PDF thumbnails, view
 * cleanup and remote-input commands. Most branches expect an Object[] of arguments, cast each
 * element to the type that branch needs, and return Unit.INSTANCE, a value or null. Image branches
 * hand a transformer to the ImageManipulatorContext and return that same context so calls can be
 * chained. Remote-input branches queue work on VideoStreamClient.scheduler or post it to
 * VideoStreamClient.mainHandler and return at once, without waiting for the work to finish.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.LocaleList;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.beldaza.pdfview.BeldazaPdfView;

import expo.modules.imagemanipulator.CropRect;
import expo.modules.imagemanipulator.FlipType;
import expo.modules.imagemanipulator.ImageManipulatorContext;
import expo.modules.imagemanipulator.ImageRef;
import expo.modules.imagemanipulator.ResizeOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.math.MathKt;
import kotlin.text.Charsets;
import kotlinx.coroutines.Job;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionDispatcher implements Function1 {
    /**
     * Selects the switch branch in invoke; a value outside 0–28 falls to the default branch, which
     * expects a SignatureBuilder rather than an argument array.
     */
    public final int classId;

    public ActionDispatcher(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke(Object obj) {
        int classId = this.classId;
        Object result = null;
        // Starts at 2 because case 19 changes it only for "smooth" (1) or an unrecognised style
        // (0), so "sharp" keeps 2.
        int mode = 2;
        switch (classId) {
            case 0: {
                Object[] args = (Object[]) obj;
                // getClass() on the array is a null check: a null argument array throws
                // NullPointerException here, before any element is read.
                args.getClass();
                // Cases 0 and 1 read the bitmap held by the ImageRef in args[0] and return its
                // pixel width or height, boxed as an Integer.
                return Integer.valueOf(((Bitmap) ((ImageRef) args[0]).bitmap).getWidth());
            }
            case 1: {
                Object[] args = (Object[]) obj;
                args.getClass();
                return Integer.valueOf(((Bitmap) ((ImageRef) args[0]).bitmap).getHeight());
            }
            case 2: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object contextArg = args[0];
                CropRect cropRect = (CropRect) args[1];
                ImageManipulatorContext cropContext = (ImageManipulatorContext) contextArg;
                // Crop, resize, rotate and flip all follow one pattern: build a transformer from
                // args[1], pass it to addTransformer on the context, and return that same context.
                cropContext.addTransformer(new CropTransformer(cropRect));
                return cropContext;
            }
            case 3: {
                Object[] args = (Object[]) obj;
                args.getClass();
                ImageManipulatorContext resetContext = (ImageManipulatorContext) args[0];
                ImageTask imageTask = resetContext.task;
                ((Job) imageTask.job).cancel(null);
                imageTask.job = TaskLauncher.launch(imageTask.scope, new ImageLoadBlock(imageTask, null, 18));
                return resetContext;
            }
            case 4: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object contextArg = args[0];
                ResizeOptions resizeOptions = (ResizeOptions) args[1];
                ImageManipulatorContext imageManipulatorContext = (ImageManipulatorContext) contextArg;
                // Throws NullPointerException for null options before a ResizeTransformer is built
                // with them.
                resizeOptions.getClass();
                ResizeTransformer resizeTransformer = new ResizeTransformer();
                resizeTransformer.options = resizeOptions;
                imageManipulatorContext.addTransformer(resizeTransformer);
                return imageManipulatorContext;
            }
            case 5: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object contextArg = args[0];
                float degrees = ((Number) args[1]).floatValue();
                ImageManipulatorContext imageManipulatorContext = (ImageManipulatorContext) contextArg;
                RotateTransformer rotateTransformer = new RotateTransformer(0);
                // The rotation angle arrives as any Number and is narrowed to float, so a double
                // such as 90.5 stays exact but finer precision is lost.
                rotateTransformer.degrees = degrees;
                imageManipulatorContext.addTransformer(rotateTransformer);
                return imageManipulatorContext;
            }
            case 6: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object contextArg = args[0];
                FlipType flipType = (FlipType) args[1];
                ImageManipulatorContext imageManipulatorContext = (ImageManipulatorContext) contextArg;
                imageManipulatorContext.addTransformer(new FlipTransformer(flipType));
                return imageManipulatorContext;
            }
            case 7: {
                FunctionDescriptor descriptor = (FunctionDescriptor) obj;
                boolean matches;
                // A descriptor matches only when it has exactly one parameter and the key of its
                // type is present in TypeRegistry.KNOWN_TYPES; every other parameter count yields
                // false without looking at the type.
                if (descriptor.parameterCount() == 1) {
                    TypeReference type = descriptor.getType();
                    type.getClass();
                    // The cast requires a SimpleTypeReference; any other TypeReference makes this
                    // branch throw ClassCastException.
                    SimpleTypeReference simpleType = (SimpleTypeReference) type;
                    String prefix = TypeRegistry.PREFIX;
                    TypeKey key = TypeKeys.keyOf(simpleType);
                    matches = TypeRegistry.KNOWN_TYPES.containsKey(key);
                } else {
                    matches = false;
                }
                return Boolean.valueOf(matches);
            }
            case 8: {
                ((Object[]) obj).getClass();
                // Builds one map per entry of the system default locale list, keeping the system's
                // order; an empty list yields an empty result list.
                List locales = new ArrayList();
                LocaleListWrapper emptyLocales = LocaleListWrapper.EMPTY;
                LocaleListWrapper localeList = new LocaleListWrapper(new PlatformLocaleList(LocaleList.getDefault()));
                int count = localeList.size();
                for (int i = 0; i < count; i++) {
                    // The try wraps a single index, so a locale that throws is logged and skipped
                    // while the rest of the list is still reported.
                    try {
                        Locale locale = localeList.get(i);
                        if (locale != null) {
                            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(locale);
                            String languageTag = locale.toLanguageTag();
                            Pair languageTagPair = new Pair("languageTag", languageTag);
                            String regionCode = RegionUtils.regionCode(locale);
                            Pair regionCodePair = new Pair("regionCode", regionCode);
                            Pair languageRegionCodePair = new Pair("languageRegionCode", RegionUtils.languageRegionCode(locale));
                            Pair textDirectionPair = new Pair("textDirection", TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL ? "rtl" : "ltr");
                            String language = locale.getLanguage();
                            Pair languageCodePair = new Pair("languageCode", language);
                            String script = locale.getScript();
                            // Locale.getScript() returns an empty string when there is no script,
                            // so that case is reported as null.
                            if (script.length() == 0) {
                                script = null;
                            }
                            Pair scriptCodePair = new Pair("languageScriptCode", script);
                            String decimalSeparator = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
                            Pair decimalSeparatorPair = new Pair("decimalSeparator", decimalSeparator);
                            String groupingSeparator = String.valueOf(decimalFormatSymbols.getGroupingSeparator());
                            Pair groupingSeparatorPair = new Pair("digitGroupingSeparator", groupingSeparator);
                            Pair measurementSystemPair = new Pair("measurementSystem", LocaleDetails.measurementSystem(locale));
                            String temperatureRegion = RegionUtils.regionCode(locale);
                            String temperatureUnit;
                            // With no region code the unit is null; otherwise a region in
                            // FAHRENHEIT_REGIONS gives "fahrenheit" and any other region gives
                            // "celsius".
                            if (temperatureRegion == null) {
                                temperatureUnit = null;
                            } else {
                                temperatureUnit = RegionUtils.FAHRENHEIT_REGIONS.contains(temperatureRegion) ? "fahrenheit" : "celsius";
                            }
                            // The ten fixed keys are combined with
                            // LocaleDetails.extraFields(locale) by MapsKt.plus to form the map
                            // for this locale.
                            locales.add(MapsKt.plus(MapsKt.mapOf(new Pair[]{languageTagPair, regionCodePair, languageRegionCodePair, textDirectionPair, languageCodePair, scriptCodePair, decimalSeparatorPair, groupingSeparatorPair, measurementSystemPair, new Pair("temperatureUnit", temperatureUnit)}), LocaleDetails.extraFields(locale)));
                        }
                    } catch (Exception e) {
                        Log.w("expo-localization", "Failed to get locale for index " + i, e);
                    }
                }
                return locales;
            }
            case 9:
                // Runs the wrapped factory each time this branch is invoked; no result is stored
                // here.
                return ((LazyValue) obj).factory.invoke();
            case 10: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object levelArg = args[0];
                Object offsetXArg = args[1];
                Object offsetYArg = args[2];
                boolean enabled = ((Boolean) args[3]).booleanValue();
                // The four arguments are read in reverse order, but each is bound to its own name,
                // so the meaning stays level, offsetX, offsetY, enabled.
                double offsetY = ((Number) offsetYArg).doubleValue();
                double offsetX = ((Number) offsetXArg).doubleValue();
                double level = ((Number) levelArg).doubleValue();
                // All four settings change under one lock, so a reader holding MotionSettings.LOCK
                // never sees a half-applied update.
                synchronized (MotionSettings.LOCK) {
                    // The check is false for NaN and for both infinities, so a non-finite value
                    // keeps the previous setting; a finite one is clamped, for example level 1.7
                    // becomes 1.0 and offsetX 3.0 becomes 2.5.
                    if (Math.abs(level) <= Double.MAX_VALUE) {
                        MotionSettings.level = MathUtils.clamp(level, 0.0d, 1.0d);
                    }
                    if (Math.abs(offsetX) <= Double.MAX_VALUE) {
                        MotionSettings.offsetX = MathUtils.clamp(offsetX, -0.5d, 2.5d);
                    }
                    if (Math.abs(offsetY) <= Double.MAX_VALUE) {
                        MotionSettings.offsetY = MathUtils.clamp(offsetY, -1.5d, 1.5d);
                    }
                    MotionSettings.enabled = enabled;
                    // Disabling forces both offsets to 0 after clamping, which overrides whatever
                    // offsets arrived in the same call.
                    if (!enabled) {
                        MotionSettings.offsetX = 0.0d;
                        MotionSettings.offsetY = 0.0d;
                    }
                }
                return Unit.INSTANCE;
            }
            case 11:
                ((Object[]) obj).getClass();
                // Ignores its arguments apart from the null check and always answers true.
                return Boolean.TRUE;
            case 12: {
                // Renders the first page of a PDF into a PNG file and returns its uri, size and page count.
                Object[] args = (Object[]) obj;
                args.getClass();
                Object sourceArg = args[0];
                Object widthArg = args[1];
                String outputUri = (String) args[2];
                double requestedWidth = ((Number) widthArg).doubleValue();
                // If either uri has no path, or the source file does not exist, the branch skips
                // rendering and returns null.
                String path = Uri.parse((String) sourceArg).getPath();
                if (path != null) {
                    String outputPath = Uri.parse(outputUri).getPath();
                    if (outputPath != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                // The descriptor, renderer and page are each closed by
                                // closeFinally on both the error path and the success path, in the
                                // reverse order of opening, much as try-with-resources would do.
                                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                                Map thumbnail = null;
                                try {
                                    PdfRenderer pdfRenderer = new PdfRenderer(descriptor);
                                    try {
                                        // A document with no pages, or a first page with zero
                                        // width or height, leaves thumbnail null; resources are
                                        // still closed and null is returned.
                                        if (pdfRenderer.getPageCount() > 0) {
                                            PdfRenderer.Page page = pdfRenderer.openPage(0);
                                            try {
                                                if (page.getWidth() > 0 && page.getHeight() > 0) {
                                                    // The output width is the requested width clamped to
                                                    // 120–1200 and rounded by MathKt.roundToInt; a
                                                    // request of 100 gives 120.
                                                    int width = MathKt.roundToInt(MathUtils.clamp(requestedWidth, 120.0d, 1200.0d));
                                                    // The height keeps the page's aspect ratio and is
                                                    // then clamped to 120–2000; for a 612×792 page at
                                                    // width 120, 120·792/612 ≈ 155.3 gives 155, but a
                                                    // 612×1800 page at width 1000 gives 2941, which is
                                                    // capped at 2000 and stretches the image.
                                                    int height = MathKt.roundToInt(MathUtils.clamp((double) width * page.getHeight() / page.getWidth(), 120.0d, 2000.0d));
                                                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                                    bitmap.getClass();
                                                    try {
                                                        // Opaque white, so areas the page leaves transparent
                                                        // show as white in the PNG.
                                                        bitmap.eraseColor(Color.WHITE);
                                                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                                        File outputFile = new File(outputPath);
                                                        File parentFile = outputFile.getParentFile();
                                                        if (parentFile != null) {
                                                            parentFile.mkdirs();
                                                        }
                                                        // The PNG goes to a sibling ".tmp" file first, so
                                                        // the final name only ever refers to a fully written
                                                        // image.
                                                        File tempFile = new File(outputFile.getParentFile(), outputFile.getName() + ".tmp");
                                                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                                                        try {
                                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                                        } catch (Throwable compressError) {
                                                            // On a compress failure the stream is closed with
                                                            // the error attached, and the error is rethrown to
                                                            // the enclosing handlers.
                                                            CloseHelpers.closeFinally(fileOutputStream, compressError);
                                                            throw compressError;
                                                        }
                                                        fileOutputStream.close();
                                                        // If rename fails, for example across file systems,
                                                        // the temp file is copied over the target by
                                                        // FilesKt.copyTo and then deleted.
                                                        if (!tempFile.renameTo(outputFile)) {
                                                            FilesKt.copyTo(tempFile, outputFile, true, 8192);
                                                            tempFile.delete();
                                                        }
                                                        // The reported size is the clamped output size, not
                                                        // the PDF page size, and pageCount covers the whole
                                                        // document even though only page 0 is drawn.
                                                        thumbnail = MapsKt.mapOf(new Pair[]{new Pair("uri", Uri.fromFile(outputFile).toString()), new Pair("width", Integer.valueOf(width)), new Pair("height", Integer.valueOf(height)), new Pair("pageCount", Integer.valueOf(pdfRenderer.getPageCount()))});
                                                    } catch (Throwable renderError) {
                                                        // Recycling here and again after success frees the
                                                        // bitmap's pixel memory on both paths.
                                                        bitmap.recycle();
                                                        throw renderError;
                                                    }
                                                    bitmap.recycle();
                                                }
                                            } catch (Throwable pageError) {
                                                AutoCloseableKt.closeFinally(page, pageError);
                                                throw pageError;
                                            }
                                            AutoCloseableKt.closeFinally(page, null);
                                        }
                                    } catch (Throwable rendererError) {
                                        AutoCloseableKt.closeFinally(pdfRenderer, rendererError);
                                        throw rendererError;
                                    }
                                    AutoCloseableKt.closeFinally(pdfRenderer, null);
                                } catch (Throwable descriptorError) {
                                    CloseHelpers.closeFinally(descriptor, descriptorError);
                                    throw descriptorError;
                                }
                                CloseHelpers.closeFinally(descriptor, null);
                                // Every Throwable from opening, rendering or writing is caught
                                // just below and discarded, so callers see null instead of an
                                // exception.
                                return thumbnail;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
                return result;
            }
            case 13: {
                View view = (View) obj;
                view.getClass();
                ((BeldazaPdfView) view).release();
                return Unit.INSTANCE;
            }
            case 14: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object enabledArg = args[0];
                Double valueArg = (Double) args[1];
                boolean enabled = ((Boolean) enabledArg).booleanValue();
                // Reading this static field forces VideoStreamClient's static initialisation before its
                // handler or executor is used.
                byte[] buffer = VideoStreamClient.startCode;
                // A null value arrives as 0.0, and the toggle is posted to the main handler
                // instead of the executor.
                double value = valueArg != null ? valueArg.doubleValue() : 0.0d;
                VideoStreamClient.mainHandler.post(new ToggleTask(enabled, value));
                return Unit.INSTANCE;
            }
            case 15: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object textArg = args[0];
                boolean flag = ((Boolean) args[1]).booleanValue();
                String text = (String) textArg;
                byte[] buffer = VideoStreamClient.startCode;
                text.getClass();
                // Empty text sends nothing; otherwise the text is encoded with
                // Charsets.UTF_8 and the bytes are queued together with the flag.
                if (text.length() != 0) {
                    byte[] bytes = text.getBytes(Charsets.UTF_8);
                    bytes.getClass();
                    VideoStreamClient.scheduler.execute(new BytesTask(bytes, flag, 3));
                }
                return Unit.INSTANCE;
            }
            case 16: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object firstArg = args[0];
                Object secondArg = args[1];
                // The three integers are read last to first but are passed on in their original
                // order.
                int third = ((Number) args[2]).intValue();
                int second = ((Number) secondArg).intValue();
                int first = ((Number) firstArg).intValue();
                VideoStreamClient.scheduler.execute(new IntTripleTask(first, second, third));
                return Unit.INSTANCE;
            }
            case 17: {
                Object[] args = (Object[]) obj;
                args.getClass();
                int actionId = ((Number) args[0]).intValue();
                GestureType.Companion.getClass();
                GestureType action;
                // Only ids 1 through 8 name a shortcut; any other id queues no work and makes this
                // branch return null instead of Unit.
                switch (actionId) {
                    case 1:
                        action = GestureType.MISSION_CONTROL;
                        break;
                    case 2:
                        action = GestureType.APP_EXPOSE;
                        break;
                    case 3:
                        action = GestureType.SPACE_LEFT;
                        break;
                    case 4:
                        action = GestureType.SPACE_RIGHT;
                        break;
                    case 5:
                        action = GestureType.NAVIGATE_BACK;
                        break;
                    case 6:
                        action = GestureType.NAVIGATE_FORWARD;
                        break;
                    case 7:
                        action = GestureType.SHOW_DESKTOP;
                        break;
                    case 8:
                        action = GestureType.LAUNCHPAD;
                        break;
                    default:
                        action = null;
                        break;
                }
                if (action != null) {
                    byte[] buffer = VideoStreamClient.startCode;
                    VideoStreamClient.scheduler.execute(new ResetDecoderTask(2, action));
                    result = Unit.INSTANCE;
                }
                return result;
            }
            case 18: {
                Object[] args = (Object[]) obj;
                args.getClass();
                Object listArg = args[0];
                Object numberArg = args[1];
                Object labelArg = args[2];
                String extra = (String) args[3];
                String label = (String) labelArg;
                int number = ((Number) numberArg).intValue();
                List list = (List) listArg;
                byte[] buffer = VideoStreamClient.startCode;
                // The list and the label must not be null, while extra is passed through even when
                // it is null.
                list.getClass();
                label.getClass();
                VideoStreamClient.scheduler.execute(new ListTask(list, number, label, extra));
                return Unit.INSTANCE;
            }
            case 19: {
                Object[] args = (Object[]) obj;
                args.getClass();
                String style = (String) args[0];
                byte[] buffer = VideoStreamClient.startCode;
                style.getClass();
                // "smooth" maps to 1, "sharp" to 2 and any other string to 0, for example "linear"
                // gives 0.
                if (style.equals("smooth")) {
                    mode = 1;
                } else if (!style.equals("sharp")) {
                    mode = 0;
                }
                VideoStreamClient.scheduler.execute(new ModeTask(mode));
                return Unit.INSTANCE;
            }
            case 20: {
                ((Object[]) obj).getClass();
                byte[] buffer = VideoStreamClient.startCode;
                // Cases 20 and 21 queue an IndexedRunnable with code 6 or 7 on the executor; case 22
                // posts code 16 to the main handler instead.
                VideoStreamClient.scheduler.execute(new IndexedRunnable(6));
                return Unit.INSTANCE;
            }
            case 21: {
                ((Object[]) obj).getClass();
                byte[] buffer = VideoStreamClient.startCode;
                VideoStreamClient.scheduler.execute(new IndexedRunnable(7));
                return Unit.INSTANCE;
            }
            case 22:
                ((Object[]) obj).getClass();
                VideoStreamClient.mainHandler.post(new IndexedRunnable(16));
                return Unit.INSTANCE;
            case 23: {
                ((Object[]) obj).getClass();
                byte[] buffer = VideoStreamClient.startCode;
                // Cases 23 to 25 do no work after the null check; 23 answers false and the other
                // two return Unit.
                return Boolean.FALSE;
            }
            case 24: {
                ((Object[]) obj).getClass();
                byte[] buffer = VideoStreamClient.startCode;
                return Unit.INSTANCE;
            }
            case 25:
                ((Object[]) obj).getClass();
                return Unit.INSTANCE;
            case 26: {
                ((Object[]) obj).getClass();
                byte[] buffer = VideoStreamClient.startCode;
                // Sends a fixed command directly from the caller's thread, without going through
                // the executor or the handler.
                VideoStreamClient.sendPointerPosition(2, 1, null, null);
                return Unit.INSTANCE;
            }
            case 27:
                // Cases 27 and 28 only cast the descriptor and return it unchanged.
                return (FunctionDescriptor) obj;
            case 28:
                return (FunctionDescriptor) obj;
            default: {
                SignatureBuilder signatureBuilder = (SignatureBuilder) obj;
                signatureBuilder.getClass();
                // Declares java/util/Spliterator on the builder with two DEFAULT flags.
                signatureBuilder.declare("java/util/".concat("Spliterator"), new TypeFlag[]{TypeFlags.DEFAULT, TypeFlags.DEFAULT});
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The second argument is ignored; the instance behaves exactly like one built with the
     * single-argument constructor.
     */
    public ActionDispatcher(int classId, Object obj) {
        this.classId = classId;
    }
}
