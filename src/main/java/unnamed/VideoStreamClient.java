/*
 * Receives an H.264 video stream over either parallel LAN sockets or a relay WebSocket, queues its
 * packets and feeds them to a MediaCodec decoder that renders to a Surface, and sends pointer,
 * scroll and keep-alive messages back. connect starts a new session by bumping sessionId and races
 * all LAN hosts against a timed relay fallback. Every asynchronous path checks that id, so work
 * from a superseded session is dropped. enqueuePacket posts drainQueue onto the single decode
 * thread, which owns the codec, its free input-buffer indices and the SPS/PPS state. Outgoing
 * messages go through sendBytes, which picks the LAN socket or the WebSocket from connectionState,
 * while the single scheduler thread runs timers, cursor sends and keyframe requests.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.util.Range;
import android.view.Surface;

import com.ixdafen.beldaza.remotescreen.BeldazaRemoteScreenView;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.jvm.functions.Function3;
import kotlin.math.MathKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

import org.json.JSONObject;

/**
 * All state lives in static fields, so there is one stream session per process. Fields shared
 * across threads are volatile or atomic, while the decoder fields are handled by drainQueue and
 * the reset paths on the decode thread.
 */
public final class VideoStreamClient {

    // ---------------- CONST ----------------
    // Annex-B start code
    public static final byte[] startCode = {0, 0, 0, 1};

    /**
     * Both the initial delay and the period of the keep-alive task that startKeepAlive schedules.
     */
    private static final long keepAliveIntervalMs = 2000L;
    /**
     * Minimum gap between two refreshConnection reconnects; a call 500 ms after the previous one
     * returns without reconnecting.
     */
    private static final long latencyRefreshDebounceMs = 800L;

    // ---------------- CORE ----------------
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single thread, so keep-alives, stats, fallback, cursor and pointer tasks and keyframe
     * requests never run at the same time; slow work in one of them delays all the others.
     */
    public static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(3));

    /**
     * A single thread, so SendTask writes to the LAN socket run one at a time in the order
     * sendBytes submitted them.
     */
    public static final ExecutorService ioExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(4));

    // Cached thread pool for connecting LAN sockets
    public static final ExecutorService socketExecutor =
            Executors.newCachedThreadPool(new NamedThreadFactory(5));

    /**
     * The Looper of this thread runs the codec callbacks, drainRunnable and the reset tasks. The
     * static block below gives it urgent-display priority and marks it as a daemon.
     */
    public static final HandlerThread decodeThread;
    public static final Handler decodeHandler;

    static {
        HandlerThread t = new HandlerThread("beldaza-decode", Process.THREAD_PRIORITY_URGENT_DISPLAY);
        t.setDaemon(true);
        t.start();
        decodeThread = t;
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    // ---------------- Relay client ----------------
    public static final OkHttpClient webSocketFactory;

    static {
        // Builds the shared relay client with a 10 s connect timeout, a read timeout of 0 and a
        // 20 s ping interval.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(0L, TimeUnit.MILLISECONDS);
        builder.pingInterval(20L, TimeUnit.SECONDS);
        webSocketFactory = builder.build();
    }

    /**
     * Session generation. connect and disconnect both increment it. Queued packets, relay
     * callbacks and reconnect attempts carry the value they started with and are ignored once it
     * no longer matches.
     */
    public static final AtomicLong sessionId = new AtomicLong(0L);

    /**
     * Codec choice and limits, computed by the first startDecoder call and reused for every later
     * decoder.
     */
    public static DecoderConfig decoderConfig;

    public static volatile boolean running;
    /**
     * Endpoints and key that refreshConnection passes back to connect when it reconnects.
     */
    public static List hosts = java.util.Collections.EMPTY_LIST;
    public static int relayPort;
    public static String keyBase64 = "";
    public static String relayQuery;
    /**
     * Written by setConnectionState and disconnect; sendBytes reads its ordinal to choose the
     * transport.
     */
    public static volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    /**
     * Number of LAN sends handed to ioExecutor. sendBytes raises it and refuses droppable sends
     * once it reaches 4.
     */
    public static final AtomicInteger inFlightSends = new AtomicInteger(0);

    /**
     * Built by connect from a 32-byte key. While it is null, connect skips the LAN hosts and
     * sendBytes drops LAN writes.
     */
    public static volatile StreamCipher streamCipher;
    /**
     * Sockets that connect creates for the parallel LAN attempts; disconnect closes and clears all
     * of them.
     */
    public static final ArrayList<Socket> sockets = new ArrayList<>();

    /**
     * Guards videoQueue and drainPosted, which enqueuePacket writes on the receiving side and
     * drainQueue reads on the decode thread.
     */
    public static final Object queueLock = new Object();
    /**
     * Pending video packets, capped at three by enqueuePacket. inputBufferIndices holds the
     * codec's free input-buffer indices, which drainQueue takes and gives back with addFirst when
     * it cannot use a buffer. resetDecoder clears both index queues.
     */
    public static final PacketQueue videoQueue = new PacketQueue(3);
    public static final PacketQueue inputBufferIndices = new PacketQueue(8);
    public static final PacketQueue codecIndexQueue = new PacketQueue(4);
    /**
     * True while a drainRunnable post is outstanding; enqueuePacket posts only when it flips this
     * from false to true.
     */
    public static boolean drainPosted;

    /**
     * The winning LAN socket. sendBytes writes through socketOutput while the state is LAN, and
     * onLanSocketClosed reacts only to this exact socket.
     */
    public static volatile Socket lanSocket;
    public static volatile OutputStream socketOutput;
    public static volatile WebSocket webSocket;

    /**
     * Timer handles; disconnect cancels all five and sets them to null.
     */
    public static ScheduledFuture fallbackTask;
    public static ScheduledFuture keepAliveTask;
    public static ScheduledFuture statsTask;
    public static ScheduledFuture reconnectTask;
    public static ScheduledFuture latencyProbeTask;

    public static int streamWidth;
    public static int streamHeight;
    public static Surface outputSurface;
    public static volatile BeldazaRemoteScreenView screenView;

    /**
     * The active codec; it is null between resetDecoder and a successful startDecoder.
     */
    public static MediaCodec decoder;
    /**
     * Decoder generation. resetDecoder increments it and startDecoder increments it again, then
     * passes the new value to each CodecCallback.
     */
    public static long decoderGeneration;
    public static int decoderWidth;
    public static int decoderHeight;
    /**
     * True only when the codec started with max-width and max-height taken from
     * computeDecoderSize. drainQueue then reuses that codec for new sizes that arrive on
     * keyframes.
     */
    public static boolean adaptiveBounds;
    /** Upper bound for max-width/max-height allocated on the decoder;
     *  frames up to this size can reuse the same decoder instance. */
    public static int decoderMaxWidth;
    public static int decoderMaxHeight;
    /** When new SPS/PPS arrived the next queued frame must
     *  prepend them in front of its payload. */
    public static boolean sendParamSets;
    /**
     * The last SPS and PPS seen in a packet, stored without start codes; drainQueue compares each
     * new pair against them to detect a change.
     */
    public static byte[] spsBytes;
    public static byte[] ppsBytes;

    public static boolean frameDropping;
    /**
     * Starts true so that nothing is decoded before the first keyframe. It is set again whenever
     * the decoder is rebuilt after an error or a too-small input buffer.
     */
    public static volatile boolean awaitingKeyFrame = true;

    public static volatile boolean reconnecting;
    public static volatile boolean receivedPacket;
    public static volatile long lastPacketTime;
    public static volatile long lastKeepAliveTime;

    /**
     * Reset to zero by connect, by startKeepAlive and by every keep-alive echo.
     */
    public static int pendingKeepAlives;
    public static long lastLatencyRequestTime;
    /**
     * Time of the last keyframe request; requestKeyFrameThrottled updates it with compareAndSet.
     */
    public static final AtomicLong lastKickTime = new AtomicLong(0L);
    public static long lastStatsTime;

    /**
     * Normalized cursor position in 0..1, shared with the main thread; it starts at the centre
     * until the first update.
     */
    public static volatile float cursorX = 0.5F;
    public static volatile float cursorY = 0.5F;
    public static volatile CursorShape cursorShape = CursorShape.ARROW;
    public static volatile long lastCursorUpdateTime;

    public static long lastCursorSendTime;
    public static boolean cursorPending;
    public static float pendingCursorX;
    public static float pendingCursorY;
    public static boolean cursorSent;
    public static ScheduledFuture cursorTask;

    public static long lastInputTime;
    public static boolean pointerDirty;
    public static int pendingButtons;
    public static int pendingModifiers;
    public static float pointerX;
    public static float pointerY;
    public static float pendingWheelX;
    public static float pendingWheelY;
    public static boolean scrollDirty;
    public static ScheduledFuture scrollTask;

    /**
     * Smoothed round-trip estimate from keep-alive echoes, where 0 means no sample yet.
     * bitrateKbps comes from type-4 JSON messages.
     */
    public static int latencyMs;
    public static int bitrateKbps;
    public static final AtomicInteger pendingAcks = new AtomicInteger(0);
    public static long connectStartTime = System.currentTimeMillis();

    /**
     * Latest frame size, written when an adaptive decoder takes a new size without a restart;
     * disconnect with clearStream sets it back to 0.
     */
    public static volatile int frameWidth;
    public static volatile int frameHeight;

    public static Function3 sessionListener;
    public static DecoderListener decoderListener;

    public static final IndexedRunnable drainRunnable = new IndexedRunnable(14);
    public static final IndexedRunnable resetRunnable = new IndexedRunnable(15);

    /**
     * Stores the state first, then posts a StateBroadcastTask to the main thread with a lower-case
     * name, the enum's label and the optional error. Ordinals 2 (LAN) and 3 (relay) both broadcast
     * as connected. An unexpected ordinal ends in AssertionHelper.fail with no broadcast, although
     * connectionState has already been written.
     */
    public static void setConnectionState(ConnectionState state, String error) {
        connectionState = state;
        String stateName;
        switch (state.ordinal()) {
            case 0:
                stateName = "disconnected";
                break;
            case 1:
                stateName = "connecting";
                break;
            case 2:
            case 3:
                stateName = "connected";
                break;
            default:
                AssertionHelper.fail();
                return;
        }
        String label = state.label;
        mainHandler.post(new StateBroadcastTask(stateName, label, error, 16));
    }

    /**
     * Sends at most one pointer message per pending change. It always cancels the scroll timer and
     * returns when nothing is dirty; otherwise it takes a snapshot of buttons, modifiers, position
     * and the accumulated wheel deltas. The wheel totals are zeroed before sending, so a delta of
     * 3 gathered since the last flush goes out once and the next flush starts from 0. coalesce
     * becomes the drop flag of sendBytes.
     */
    public static void flushPointer(boolean coalesce) {
        if (scrollTask != null) scrollTask.cancel(false);
        scrollTask = null;
        scrollDirty = false;
        if (!pointerDirty) return;
        pointerDirty = false;
        int buttons = pendingButtons;
        int modifiers = pendingModifiers;
        float x = pointerX;
        float y = pointerY;
        float wheelX = pendingWheelX;
        float wheelY = pendingWheelY;
        pendingWheelX = 0f;
        pendingWheelY = 0f;
        lastInputTime = System.currentTimeMillis();
        sendPointerState(x, y, wheelX, wheelY, buttons, modifiers, coalesce);
    }

    /**
     * Uses the highest frame rate the codec reports for this exact size. It falls back to
     * config.maxFrameRate when there are no capabilities, the size is unsupported or the query
     * throws. A reported 240 fps becomes 120, and 24 becomes 30.
     */
    public static int computeOperatingRate(int width, int height, DecoderConfig config) {
        MediaCodecInfo.VideoCapabilities caps = config.capabilities;
        int maxFrameRate = config.maxFrameRate;
        if (caps != null) {
            try {
                maxFrameRate = caps.isSizeSupported(width, height)
                        ? (int) caps.getSupportedFrameRatesFor(width, height).getUpper().doubleValue()
                        : maxFrameRate;
            } catch (Throwable ignored) {
            }
        }
        // Operating rate hint, clamped to 30..120 fps
        return Math.min(120, Math.max(30, maxFrameRate));
    }

    /**
     * Chooses the max-width and max-height to allocate, so that later larger frames can reuse the
     * same decoder. Each candidate is at least the needed size and at most the codec maximum.
     * Example: a need of 1280x720 with maxima of 4096x2304 gives 3840x2160 if it is supported. A
     * need of 2560x1440 with maxima of 1920x1080 caps every candidate below the need, so the need
     * itself is returned.
     */
    public static Pair<Integer, Integer> computeDecoderSize(
            int needWidth, int needHeight, DecoderConfig config) {
        MediaCodecInfo.VideoCapabilities caps = config.capabilities;
        int maxWidth = config.maxWidth;
        int maxHeight = config.maxHeight;

        // Candidate decoder bounds, largest first; each is capped by the decoder's limits.
        int[] p2160 = {
                Math.min(maxWidth, Math.max(needWidth, 3840)),
                Math.min(maxHeight, Math.max(needHeight, 2160))
        };
        int[] p1440 = {
                Math.min(maxWidth, Math.max(needWidth, 2560)),
                Math.min(maxHeight, Math.max(needHeight, 1600))
        };
        int[] p1080 = {
                Math.min(maxWidth, Math.max(needWidth, 1920)),
                Math.min(maxHeight, Math.max(needHeight, 1080))
        };
        int[][] preferences = { p2160, p1440, p1080, {needWidth, needHeight} };

        for (int[] target : preferences) {
            int w = target[0];
            int h = target[1];
            // This happens when the codec maximum caps a candidate below the stream size.
            if (w < needWidth || h < needHeight) continue;
            if (caps != null) {
                boolean supported;
                try {
                    supported = caps.isSizeSupported(w, h);
                } catch (Throwable e) {
                    supported = false;
                }
                if (!supported) continue;
            }
            return new Pair<>(w, h);
        }
        // Reached only when even the exact needed size fails isSizeSupported.
        return new Pair<>(needWidth, needHeight);
    }

    /**
     * Always tears down the current codec first, and returns with no decoder if the surface is
     * invalid. It first tries a tuned configuration on the chosen codec; if any step fails, it
     * tries a plain AVC format on the default decoder. If both fail, the state is reset and
     * decoder stays null, which drainQueue checks. A maxInputSize of 0 leaves the input size to
     * buildDecoderFormat.
     */
    public static void startDecoder(int streamWidth,
                                    int streamHeight,
                                    byte[] sps,
                                    byte[] pps,
                                    Surface surface,
                                    int maxInputSize) {
        Handler handler = decodeHandler;
        resetDecoder();

        if (!surface.isValid()) return;

        // Scoring: a hardware codec adds 100, low latency adds 20 and adaptive playback adds 10,
        // so any hardware codec outranks any software one. For example, hardware with adaptive
        // playback (110) beats software with both features (30). Only a strictly higher score
        // replaces the best, so ties keep the codec listed first.
        DecoderConfig config = decoderConfig;
        if (config == null) {
            // Prefer a hardware AVC decoder, then low-latency and adaptive-playback support.
            MediaCodecInfo.CodecCapabilities bestCaps = null;
            MediaCodecInfo bestInfo = null;
            int bestScore = Integer.MIN_VALUE;
            Iterator infos = null;
            try {
                infos = Arrays.asList(
                        new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()).iterator();
            } catch (Throwable ignored) {
            }
            if (infos != null) {
                try {
                    while (infos.hasNext()) {
                        MediaCodecInfo info = (MediaCodecInfo) infos.next();
                        if (info.isEncoder()) continue;
                        // Aliases are alternate names for an existing codec, so skipping them
                        // keeps a codec from being scored twice.
                        if (Build.VERSION.SDK_INT >= 29 && info.isAlias()) continue;
                        String[] supportedTypes = info.getSupportedTypes();
                        for (String type : supportedTypes) {
                            if (!StringsKt.equals(type, "video/avc", true)) continue;
                            MediaCodecInfo.CodecCapabilities caps;
                            try {
                                caps = info.getCapabilitiesForType("video/avc");
                            } catch (Throwable e) {
                                // A codec whose capabilities cannot be read is skipped. In every
                                // case only its first AVC type entry is examined.
                                break;
                            }
                            boolean software = isSoftwareCodec(info);
                            boolean lowLatency = Build.VERSION.SDK_INT >= 30
                                    && caps.isFeatureSupported(
                                    MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency);
                            boolean adaptive = caps.isFeatureSupported(
                                    MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
                            int score = (software ? 0 : 100) + (lowLatency ? 20 : 0)
                                    + (adaptive ? 10 : 0);
                            if (score > bestScore) {
                                bestScore = score;
                                bestCaps = caps;
                                bestInfo = info;
                            }
                            break;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            MediaCodecInfo.VideoCapabilities videoCaps =
                    bestCaps != null ? bestCaps.getVideoCapabilities() : null;
            String codecName = bestInfo != null ? bestInfo.getName() : null;
            boolean lowLatency = Build.VERSION.SDK_INT >= 30 && bestCaps != null
                    && bestCaps.isFeatureSupported(
                    MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency);
            boolean adaptive = bestCaps != null
                    && bestCaps.isFeatureSupported(
                    MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);

            // Defaults of 3840x2160 and 120 fps apply when no codec was found or its capability
            // ranges are missing.
            int maxWidth = 3840;
            if (videoCaps != null) {
                Range<Integer> widthRange = videoCaps.getSupportedWidths();
                if (widthRange != null && widthRange.getUpper() != null) {
                    int upper = widthRange.getUpper();
                    maxWidth = upper;
                }
            }
            int maxHeight = 2160;
            if (videoCaps != null) {
                Range<Integer> heightRange = videoCaps.getSupportedHeights();
                if (heightRange != null && heightRange.getUpper() != null) {
                    int upper = heightRange.getUpper();
                    maxHeight = upper;
                }
            }
            int fps = 120;
            if (videoCaps != null) {
                Range<Integer> fpsRange = videoCaps.getSupportedFrameRates();
                if (fpsRange != null && fpsRange.getUpper() != null) {
                    int upper = fpsRange.getUpper();
                    fps = upper;
                }
            }
            config = new DecoderConfig(codecName, lowLatency, adaptive, videoCaps, maxWidth, maxHeight, fps);
            decoderConfig = config;
        }

        // The new generation is bound to this callback, so events from the codec released above
        // can be told apart from events of the new one.
        decoderGeneration = decoderGeneration + 1L;
        CodecCallback cb = new CodecCallback(decoderGeneration);

        MediaCodec codec = null;
        // adaptiveBounds ends up true only if the tuned path starts with adaptive bounds;
        // otherwise the max sizes stay equal to the stream size.
        boolean adaptiveBounds = true;
        int initialMaxWidth = streamWidth;
        int initialMaxHeight = streamHeight;
        boolean started = false;
        try {
            MediaFormat format = buildDecoderFormat(streamWidth, streamHeight, maxInputSize, sps, pps);
            if (config.lowLatency && Build.VERSION.SDK_INT >= 30) {
                format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
            }
            // Priority 0 requests realtime decoding.
            format.setInteger(MediaFormat.KEY_PRIORITY, 0);
            format.setInteger(MediaFormat.KEY_OPERATING_RATE,
                    computeOperatingRate(streamWidth, streamHeight, config));

            if (config.adaptivePlayback) {
                Pair<Integer, Integer> decoderSize =
                        computeDecoderSize(streamWidth, streamHeight, config);
                int maxDecoderWidth = decoderSize.getFirst();
                int maxDecoderHeight = decoderSize.getSecond();
                initialMaxWidth = maxDecoderWidth;
                initialMaxHeight = maxDecoderHeight;
                format.setInteger(MediaFormat.KEY_MAX_WIDTH, maxDecoderWidth);
                format.setInteger(MediaFormat.KEY_MAX_HEIGHT, maxDecoderHeight);
            } else {
                adaptiveBounds = false;
            }

            String codecName = config.codecName;
            if (codecName != null) {
                try {
                    codec = MediaCodec.createByCodecName(codecName);
                } catch (Throwable ignored) { }
            }
            if (codec == null) {
                codec = MediaCodec.createDecoderByType("video/avc");
            }

            // Failures in configure or start are swallowed here, so the fallback block below runs
            // with started still false.
            try {
                codec.setCallback(cb, handler);
                codec.configure(format, surface, null, 0);
                codec.start();
                started = true;
            } catch (Throwable ignored) { }
        } catch (Throwable t) {
            codec = null;
        }

        if (!started) {
            // Fall back to the default AVC decoder with a plain format.
            if (codec != null) {
                try {
                    codec.release();
                } catch (Throwable ignored) { }
            }
            codec = null;
            try {
                MediaFormat format = buildDecoderFormat(streamWidth, streamHeight, maxInputSize, sps, pps);
                codec = MediaCodec.createDecoderByType("video/avc");
                try {
                    codec.setCallback(cb, handler);
                    codec.configure(format, surface, null, 0);
                    codec.start();
                    started = true;
                    initialMaxWidth = streamWidth;
                    initialMaxHeight = streamHeight;
                    adaptiveBounds = false;
                } catch (Throwable ignored) { }
            } catch (Throwable t) {
                codec = null;
            }
            if (!started) {
                if (codec != null) {
                    try {
                        codec.release();
                    } catch (Throwable ignored) { }
                }
                // Clears the queues and decoder fields, so drainQueue sees no decoder and drops
                // the packet.
                resetDecoder();
                return;
            }
        }
        // The codec is published only after it has started.
        decoder = codec;
        outputSurface = surface;
        decoderWidth = streamWidth;
        decoderHeight = streamHeight;
        VideoStreamClient.adaptiveBounds = adaptiveBounds;
        decoderMaxWidth = initialMaxWidth;
        decoderMaxHeight = initialMaxHeight;
        // The csd-0 and csd-1 entries of the format already carry the parameter sets, so the first
        // input needs no prepended copy.
        sendParamSets = false;
        VideoStreamClient.streamWidth = streamWidth;
        VideoStreamClient.streamHeight = streamHeight;
        mainHandler.post(new ResolutionTask(streamWidth, streamHeight, 2));
    }

    /**
     * Safe to repeat: with no decoder it only bumps the generation and clears the state. stop and
     * release are tried separately, so release still runs when stop throws.
     */
    public static void resetDecoder() {
        // Bump the generation so callbacks of the old codec are ignored.
        decoderGeneration = decoderGeneration + 1L;

        // A pending resetRunnable is removed so that it cannot tear down a decoder built after
        // this point.
        decodeHandler.removeCallbacks(resetRunnable);
        // These indices belong to the old codec and mean nothing to a new one, so they must be
        // gone before the next startDecoder.
        inputBufferIndices.clear();
        codecIndexQueue.clear();
        frameDropping = false;
        sendParamSets = false;

        try {
            MediaCodec codec = decoder;
            if (codec != null) codec.stop();
        } catch (Throwable ignored) { }
        try {
            MediaCodec codec = decoder;
            if (codec != null) codec.release();
        } catch (Throwable ignored) { }
        decoder = null;
        outputSurface = null;
        decoderWidth = 0;
        decoderHeight = 0;
        adaptiveBounds = false;
        decoderMaxWidth = 0;
        decoderMaxHeight = 0;
    }

    /**
     * Runs the reset directly when already on the decode thread, because waiting on a task posted
     * to its own looper would block until the timeout.
     */
    public static void resetDecoderSync() {
        if (Thread.currentThread() == decodeThread) {
            resetDecoder();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        // When the post fails nothing waits. After 150 ms the call returns even if the reset is
        // still pending.
        if (decodeHandler.post(new ResetDecoderTask(5, done))) {
            try {
                done.await(150L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Ends the current session. Bumping sessionId first makes in-flight callbacks and queued
     * packets stale before their resources are closed. The reconnecting parameter hides the static
     * field and only decides whether the change to DISCONNECTED is broadcast. clearStream also
     * drops the cipher, frame size and pending acks, and posts IndexedRunnable(13) to the decode
     * thread.
     */
    public static void disconnect(boolean reconnecting, boolean clearStream) {
        sessionId.incrementAndGet();

        if (fallbackTask != null) fallbackTask.cancel(false);
        fallbackTask = null;
        if (keepAliveTask != null) keepAliveTask.cancel(false);
        keepAliveTask = null;
        if (statsTask != null) statsTask.cancel(false);
        statsTask = null;
        if (reconnectTask != null) reconnectTask.cancel(false);
        reconnectTask = null;
        if (latencyProbeTask != null) latencyProbeTask.cancel(false);
        latencyProbeTask = null;

        cancelCursorTask();
        cancelScrollTask();

        // Queued packets are dropped under the same lock that enqueuePacket uses.
        synchronized (queueLock) {
            videoQueue.clear();
        }

        lastKeepAliveTime = 0L;
        lastPacketTime = 0L;

        // Closing the LAN sockets still connecting makes those connect attempts fail.
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (Throwable ignored) { }
        }
        sockets.clear();

        try {
            Socket s = lanSocket;
            if (s != null) s.close();
        } catch (Throwable ignored) { }
        lanSocket = null;
        socketOutput = null;

        try {
            WebSocket connection = webSocket;
            if (connection != null) {
                // 1000 is the WebSocket protocol's normal-closure status code.
                connection.close(1000, "closed");
            }
        } catch (Throwable ignored) { }
        webSocket = null;

        if (clearStream) {
            streamCipher = null;
            frameWidth = 0;
            frameHeight = 0;
            pendingAcks.set(0);
            decodeHandler.post(new IndexedRunnable(13));
        }

        // Listeners are told only when a reconnecting disconnect leaves a connected or connecting
        // state; otherwise the state changes quietly, for example inside connect, which sets
        // CONNECTING right after.
        if (reconnecting && connectionState != ConnectionState.DISCONNECTED) {
            setConnectionState(ConnectionState.DISCONNECTED, null);
        } else {
            connectionState = ConnectionState.DISCONNECTED;
        }
    }

    // Ignored if the current session was superseded by a new connection.
    public static void onLanSocketClosed(long sessionId, String relayUrl, Socket closedSocket) {
        if (VideoStreamClient.sessionId.get() != sessionId) return;
        // A close is also ignored when another socket has already taken the place of the one that
        // closed.
        if (lanSocket != closedSocket) return;
        lanSocket = null;
        socketOutput = null;

        // While running, a known relay URL turns a lost LAN link into a relay attempt under the
        // same session id.
        if (relayUrl != null && running) {
            setConnectionState(ConnectionState.CONNECTING, null);
            reconnectRelay(sessionId, relayUrl);
        } else {
            setConnectionState(ConnectionState.DISCONNECTED, "LAN connection closed.");
        }
    }

    /**
     * Removes the packet only if it is still the head, because enqueuePacket may have dropped it
     * or cleared the queue while drainQueue worked outside the lock.
     */
    public static void removeFromQueue(VideoPacket packet) {
        synchronized (queueLock) {
            if (videoQueue.peek() == packet) {
                videoQueue.removeFirst();
            }
        }
    }

    /**
     * Runs on the decode thread and feeds head packets to the codec until the queue is empty or no
     * input buffer is free. Invalid, stale or undecodable packets are removed and the loop moves
     * on. Only the no-free-buffer case leaves a packet queued for a later drain.
     */
    public static void drainQueue() {
        while (true) {
            VideoPacket packet;
            synchronized (queueLock) {
                packet = (VideoPacket) videoQueue.peek();
            }
            if (packet == null) return;

            // Header: flags at [1], width at [2], height at [4], timestamp at [6..9];
            // with parameter sets, 2-byte-length-prefixed SPS and PPS follow.
            final int HEADER_SIZE = 10;

            // Drop packets from a previous session.
            if (packet.sessionId != sessionId.get()) {
                synchronized (queueLock) {
                    if (videoQueue.peek() == packet) {
                        videoQueue.removeFirst();
                    }
                }
                continue;
            }

            byte[] data = packet.data;
            int payloadOffset = HEADER_SIZE;
            if (data.length <= HEADER_SIZE) {
                removeFromQueue(packet);
                continue;
            }

            // Bit 0 marks a keyframe; bit 1 says that an SPS and a PPS follow the header.
            int flags = data[1];
            boolean keyFrame = (flags & 1) != 0;
            boolean hasParam = (flags & 2) != 0;
            int headerWidth = ByteUtils.readInt(2, data);
            int headerHeight = ByteUtils.readInt(4, data);
            long timestampUs = HEADER_SIZE > data.length ? -1L
                    : (data[6] & 0xFFL) << 24 | (data[7] & 0xFFL) << 16
                    | (data[8] & 0xFFL) << 8 | data[9] & 0xFFL;

            if (headerWidth <= 0 || headerHeight <= 0) {
                removeFromQueue(packet);
                continue;
            }

            // Drop non-keyframes until a keyframe arrives.
            if (awaitingKeyFrame && !keyFrame) {
                removeFromQueue(packet);
                requestKeyFrameThrottled(200L);
                continue;
            }

            boolean paramSetChanged = false;

            // Trace with spsLength 20: the SPS length sits at 10..11, the SPS at 12..31 (spsEnd
            // 32), the PPS length at 32..33 and the PPS starts at ppsOffset 34. With ppsLength 4
            // the PPS is 34..37, and the frame payload starts at payloadOffset 38.
            if (hasParam) {
                int spsLength = ByteUtils.readInt(HEADER_SIZE, data);
                if (spsLength <= 0) {
                    removeFromQueue(packet);
                    continue;
                }
                int spsEnd = 12 + spsLength;
                int ppsOffset = spsLength + 14;
                if (ppsOffset > data.length) {
                    removeFromQueue(packet);
                    continue;
                }
                byte[] copiedSps = Arrays.copyOfRange(data, 12, spsEnd);
                int ppsLength = ByteUtils.readInt(spsEnd, data);
                if (ppsLength <= 0 || (payloadOffset = ppsLength + ppsOffset) > data.length) {
                    removeFromQueue(packet);
                    continue;
                }
                byte[] copiedPps = Arrays.copyOfRange(data, ppsOffset, payloadOffset);
                // Only a real change sets paramSetChanged; identical sets sent again with each
                // keyframe keep the current decoder.
                if (spsBytes == null || !Arrays.equals(spsBytes, copiedSps)
                        || ppsBytes == null || !Arrays.equals(ppsBytes, copiedPps)) {
                    paramSetChanged = true;
                    spsBytes = copiedSps;
                    ppsBytes = copiedPps;
                }
            }

            streamWidth = headerWidth;
            streamHeight = headerHeight;

            // The surface may be missing until the view supplies one; once obtained it is cached
            // in outputSurface.
            Surface surface = outputSurface;
            if (surface == null) {
                BeldazaRemoteScreenView sv = screenView;
                if (sv != null) {
                    surface = sv.currentOutputSurface();
                    if (surface != null) outputSurface = surface;
                }
            }
            if (surface == null || !surface.isValid()) {
                removeFromQueue(packet);
                continue;
            }

            // Without stored parameter sets the frame cannot be decoded, so a keyframe is
            // requested.
            byte[] currentSps = spsBytes;
            byte[] currentPps = ppsBytes;
            if (currentSps == null || currentPps == null) {
                removeFromQueue(packet);
                requestKeyFrameThrottled(200L);
                continue;
            }
            int payloadLength = data.length - payloadOffset;
            if (payloadLength <= 4) {
                removeFromQueue(packet);
                continue;
            }

            // Keep the existing decoder when nothing changed, or when an adaptive
            // decoder receives a keyframe that fits its allocated bounds.
            boolean sizeChanged = decoderWidth != headerWidth || decoderHeight != headerHeight;
            // Example: an adaptive decoder allocated for 3840x2160 that is decoding 1920x1080 and
            // receives a 2560x1440 keyframe is kept, and sendParamSets puts the new SPS and PPS in
            // front of that keyframe. A delta frame with a new size, or any change on a
            // non-adaptive decoder, rebuilds the codec.
            if (decoder != null
                    && (!(sizeChanged || paramSetChanged)
                    || (adaptiveBounds && keyFrame
                    && headerWidth <= decoderMaxWidth && headerHeight <= decoderMaxHeight))) {
                if (sizeChanged || paramSetChanged) {
                    sendParamSets = true;
                    decoderWidth = headerWidth;
                    decoderHeight = headerHeight;
                    frameWidth = headerWidth;
                    frameHeight = headerHeight;
                    mainHandler.post(new ResolutionTask(headerWidth, headerHeight, 0));
                }
            } else {
                startDecoder(headerWidth, headerHeight, currentSps, currentPps, surface, 0);
            }

            MediaCodec codec = decoder;
            if (codec == null) {
                removeFromQueue(packet);
                continue;
            }
            // No free input buffer: the packet stays at the head and this drain ends.
            if (inputBufferIndices.isEmpty()) return;
            int bufferIndex = ((Number) inputBufferIndices.removeFirst()).intValue();
            // From here on the packet is consumed. A path that does not queue the buffer either
            // gives its index back with addFirst or rebuilds the decoder, which discards all
            // indices.
            removeFromQueue(packet);

            // Rewrite the 4-byte AVCC length prefixes in place into Annex-B start codes.
            int payloadAnnexBLength;
            int payloadEnd;
            // Trace: a payload of 00 00 00 05 plus 5 bytes, then 00 00 00 03 plus 3 bytes, becomes
            // two start-code NAL units. scanOffset advances by 9 and then by 7, so
            // payloadAnnexBLength is 16. A zero or overlong length stops the scan, and any bytes
            // after that point are left out of the input.
            if (payloadOffset >= 0 && payloadLength > 4
                    && (payloadEnd = payloadLength + payloadOffset) <= data.length) {
                int scanOffset = payloadOffset;
                while (true) {
                    int nalStart = scanOffset + 4;
                    if (nalStart > payloadEnd) {
                        break;
                    }
                    int nalLength = (data[scanOffset] & 0xFF) << 24
                            | (data[scanOffset + 1] & 0xFF) << 16
                            | (data[scanOffset + 2] & 0xFF) << 8
                            | data[scanOffset + 3] & 0xFF;
                    if (nalLength <= 0 || nalLength > payloadEnd - nalStart) {
                        break;
                    }
                    data[scanOffset] = 0;
                    data[scanOffset + 1] = 0;
                    data[scanOffset + 2] = 0;
                    data[scanOffset + 3] = 1;
                    scanOffset += nalLength + 4;
                }
                payloadAnnexBLength = scanOffset - payloadOffset;
            } else {
                payloadAnnexBLength = 0;
            }
            if (payloadAnnexBLength <= 0) {
                // Nothing usable; return the input buffer to the pool.
                inputBufferIndices.addFirst(bufferIndex);
                continue;
            }
            try {
                ByteBuffer inputBuffer = codec.getInputBuffer(bufferIndex);
                if (inputBuffer == null) {
                    inputBufferIndices.addFirst(bufferIndex);
                    continue;
                }
                ((Buffer) inputBuffer).clear();

                boolean prependParamSets = sendParamSets;
                // Prepending adds two 4-byte start codes; an SPS of 20, a PPS of 4 and a payload
                // of 1000 need 20 + 8 + 4 + 1000 = 1032 bytes.
                int inputSize = (prependParamSets
                        ? currentSps.length + 8 + currentPps.length : 0) + payloadAnnexBLength;
                // When the buffer is too small for the frame, the decoder is rebuilt with twice
                // the needed input size. The packet is already gone, so decoding resumes from a
                // requested keyframe.
                if (inputBuffer.remaining() < inputSize) {
                    startDecoder(headerWidth, headerHeight, currentSps, currentPps,
                            surface, inputSize * 2);
                    awaitingKeyFrame = true;
                    requestKeyFrameThrottled(150L);
                    return;
                }
                if (prependParamSets) {
                    inputBuffer.put(startCode);
                    inputBuffer.put(currentSps);
                    inputBuffer.put(startCode);
                    inputBuffer.put(currentPps);
                }
                inputBuffer.put(data, payloadOffset, payloadAnnexBLength);
                // The presentation time passed to the codec is timestampUs times 1000. Flag value
                // 1 is MediaCodec.BUFFER_FLAG_KEY_FRAME.
                codec.queueInputBuffer(bufferIndex, 0, inputSize,
                        timestampUs * 1000L, keyFrame ? 1 : 0);
                // Parameter sets go with a single input only; awaitingKeyFrame clears once a
                // keyframe has been queued.
                sendParamSets = false;
                if (keyFrame) awaitingKeyFrame = false;
            } catch (Throwable e) {
                // Rebuild the codec and ask for a keyframe.
                resetDecoder();
                awaitingKeyFrame = true;
                requestKeyFrameThrottled(150L);
                return;
            }
        }
    }

    /**
     * Called for each received packet; anything of 10 bytes or fewer is ignored without touching
     * the timestamps. Bit 0 of byte 1 is the same keyframe flag that drainQueue reads.
     */
    public static void enqueuePacket(long packetSessionId, byte[] bytes) {
        if (bytes.length > 10) {
            boolean postDrain = true;
            receivedPacket = true;
            lastPacketTime = System.currentTimeMillis();
            boolean keyFrame = (bytes[1] & 1) != 0;
            boolean dropped;
            synchronized (queueLock) {
                PacketQueue queue = videoQueue;
                // When the queue is full, a keyframe replaces everything;
                // otherwise the oldest non-keyframe (or the head) is dropped.
                if (queue.size() >= 3) {
                    // Example: a queue of [K, P1, P2] plus the delta frame P3 removes P1, giving
                    // [K, P2, P3]. A full queue of three keyframes loses its head instead. Either
                    // drop leads to a throttled keyframe request.
                    if (!keyFrame) {
                        Iterator iterator = queue.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                if (!videoQueue.isEmpty()) {
                                    videoQueue.removeFirst();
                                }
                                break;
                            }
                            if (!((VideoPacket) iterator.next()).keyFrame) {
                                iterator.remove();
                                break;
                            }
                        }
                        dropped = true;
                    } else {
                        // An incoming keyframe makes every queued frame unnecessary, so this case
                        // requests no keyframe.
                        queue.clear();
                        dropped = false;
                    }
                } else {
                    dropped = false;
                }
                videoQueue.addLast(new VideoPacket(bytes, keyFrame, packetSessionId));
                if (!drainPosted) {
                    drainPosted = true;
                } else {
                    postDrain = false;
                }
            }
            if (dropped) {
                requestKeyFrameThrottled(250L);
            }
            // The post happens outside the lock, so only the first packet after drainPosted was
            // last cleared triggers a drain.
            if (postDrain) {
                decodeHandler.post(drainRunnable);
            }
        }
    }

    /**
     * Sends at most one request per interval across all threads. With minIntervalMs 200 and the
     * last request at 1000 ms, a call at 1150 returns and a call at 1250 proceeds. If two threads
     * pass the time check together, compareAndSet lets only one of them submit IndexedRunnable(7)
     * to the scheduler.
     */
    public static void requestKeyFrameThrottled(long minIntervalMs) {
        long now = System.currentTimeMillis();
        long prev = lastKickTime.get();
        if ((now - prev) < minIntervalMs) return;
        if (!lastKickTime.compareAndSet(prev, now)) return;
        IndexedRunnable requestKeyFrame = new IndexedRunnable(7);
        scheduler.execute(requestKeyFrame);
    }

    /**
     * Also clears the pending and sent cursor flags, so no stale position is flushed after connect
     * or disconnect.
     */
    public static void cancelCursorTask() {
        if (cursorTask != null) {
            cursorTask.cancel(false);
        }
        cursorTask = null;
        cursorSent = false;
        cursorPending = false;
    }

    /**
     * Unlike flushPointer, this discards pending pointer and wheel changes instead of sending
     * them.
     */
    public static void cancelScrollTask() {
        if (scrollTask != null) {
            scrollTask.cancel(false);
        }
        scrollTask = null;
        scrollDirty = false;
        pointerDirty = false;
        pendingWheelX = 0f;
        pendingWheelY = 0f;
    }

    /**
     * Dispatches on the first byte; unknown types and messages that are too short are ignored.
     */
    public static void handleMessage(byte[] bytes) {
        if (bytes.length == 0) return;
        int type = bytes[0] & 0xFF;
        switch (type) {
            case 2: {
                // Cursor shape and position
                if (bytes.length < 10) return;
                int shapeOrdinal = bytes[1] & 0xFF;
                CursorShape shape;
                switch (shapeOrdinal) {
                    case 1:
                        shape = CursorShape.IBEAM;
                        break;
                    case 2:
                        shape = CursorShape.POINTER;
                        break;
                    case 3:
                        shape = CursorShape.RESIZE_EW;
                        break;
                    case 4:
                        shape = CursorShape.RESIZE_NS;
                        break;
                    case 5:
                        shape = CursorShape.GRAB;
                        break;
                    default:
                        shape = CursorShape.ARROW;
                        break;
                }
                float x = ByteUtils.readFloat(2, bytes);
                float y = ByteUtils.readFloat(6, bytes);
                mainHandler.post(new CursorShapeTask(x, y, 1, shape));
                break;
            }
            case 3: {
                // Keep-alive echo carrying the send time
                if (bytes.length < 9) return;
                long ms;
                if (9 > bytes.length) {
                    ms = 0L;
                } else {
                    ms = (bytes[1] & 0xFFL) << 56 | (bytes[2] & 0xFFL) << 48 | (bytes[3] & 0xFFL) << 40
                            | (bytes[4] & 0xFFL) << 32 | (bytes[5] & 0xFFL) << 24 | (bytes[6] & 0xFFL) << 16
                            | (bytes[7] & 0xFFL) << 8 | bytes[8] & 0xFFL;
                }
                long nowMs = System.currentTimeMillis();
                lastKeepAliveTime = nowMs;
                pendingKeepAlives = 0;
                // An echo cancels the probe that refreshConnection scheduled.
                if (latencyProbeTask != null) {
                    latencyProbeTask.cancel(false);
                }
                latencyProbeTask = null;
                // An echo time ahead of this clock gives no sample. Samples are capped at 9999 ms
                // and blended 40/60: a current value of 50 and a sample of 100 give 0.4*100 +
                // 0.6*50 = 70.
                if (nowMs >= ms) {
                    int sampleMs = (int) Math.min(9999L, nowMs - ms);
                    if (latencyMs == 0) {
                        latencyMs = sampleMs;
                    } else {
                        latencyMs = MathKt.roundToInt((sampleMs * 0.4) + (latencyMs * 0.6));
                    }
                }
                break;
            }
            case 4:
                // The bytes after the type byte are UTF-8 JSON of which only kbps is read;
                // malformed JSON leaves bitrateKbps unchanged.
                if (bytes.length <= 1) return;
                try {
                    String jsonStr = new String(bytes, 1, bytes.length - 1, Charsets.UTF_8);
                    JSONObject json = new JSONObject(jsonStr);
                    if (json.has("kbps")) {
                        bitrateKbps = json.optInt("kbps", bitrateKbps);
                    }
                } catch (Throwable ignored) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * On API 29 and later the codec's own software-only and hardware flags decide. Otherwise, or
     * when neither flag is set, a name containing one of the listed prefixes or fragments counts
     * as software.
     */
    public static boolean isSoftwareCodec(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (info.isSoftwareOnly()) return true;
            if (info.isHardwareAccelerated()) return false;
        }
        String name = info.getName().toLowerCase(Locale.ROOT);
        return StringsKt.startsWith(name, "omx.google.", false)
                || StringsKt.startsWith(name, "c2.android.", false)
                || StringExtensions.contains(name, ".sw.", false)
                || StringExtensions.contains(name, "ffmpeg", false);
    }

    /**
     * Clamps to 0..1, so 1.4 becomes 1. The view is updated on the calling thread, and the clamped
     * position is sent from the scheduler thread.
     */
    public static void setCursorPosition(float normalizedX, float normalizedY) {
        cursorX = MathUtils.clamp(normalizedX, 0.0f, 1.0f);
        cursorY = MathUtils.clamp(normalizedY, 0.0f, 1.0f);
        lastCursorUpdateTime = System.currentTimeMillis();
        BeldazaRemoteScreenView sv = screenView;
        if (sv != null) {
            sv.updateCursor(cursorX, cursorY, cursorShape);
        }
        float x = cursorX;
        float y = cursorY;
        scheduler.execute(new CursorUpdateTask(x, y));
    }

    /**
     * A null coordinate keeps the current cursor value, so a change to the buttons alone sends the
     * last known point. The view refresh is posted to the main thread.
     */
    public static void sendPointerPosition(int buttons, int modifiers, Float x, Float y) {
        if (x == null) x = Float.valueOf(cursorX);
        if (y == null) y = Float.valueOf(cursorY);
        float normalizedX = MathUtils.clamp(x, 0f, 1f);
        float normalizedY = MathUtils.clamp(y, 0f, 1f);
        cursorX = normalizedX;
        cursorY = normalizedY;
        lastCursorUpdateTime = System.currentTimeMillis();
        mainHandler.post(new IndexedRunnable(8));
        scheduler.execute(new PointerPositionTask(normalizedX, buttons, normalizedY, modifiers));
    }

    /**
     * Uses the current cursor position. The force flag is true only for the unit pairs (3, 0) and
     * (0, 2).
     */
    public static void sendScrollEvent(float lineX, int unitX, float lineY, int unitY) {
        float x = cursorX;
        float y = cursorY;
        boolean force = (unitX == 3 && unitY == 0) || (unitX == 0 && unitY == 2);
        scheduler.execute(new PointerScrollTask(x, y, lineX, lineY, unitX, unitY, force));
    }

    /**
     * Sends what was held back while connecting: the pending cursor position and a dirty pointer
     * state.
     */
    public static void flushPending() {
        if (cursorPending) CursorUpdateTask.send();
        if (pointerDirty) flushPointer(false);
    }

    /**
     * A link of the current session is up: the reconnect is over and the keep-alive timers start.
     */
    public static void onConnected(long streamSessionId) {
        if (sessionId.get() != streamSessionId) return;
        reconnecting = false;
        startKeepAlive(streamSessionId);
    }

    /**
     * Restarts both timers for the given session: a keep-alive every 2000 ms after a 2000 ms
     * delay, and a stats task every 500 ms starting after 300 ms. Cancelling the old handles first
     * means a second call never leaves duplicate timers.
     */
    public static void startKeepAlive(long streamSessionId) {
        if (keepAliveTask != null) {
            keepAliveTask.cancel(false);
        }
        pendingKeepAlives = 0;
        KeepAliveTask keepAliveRunner = new KeepAliveTask(streamSessionId, 1);
        keepAliveTask = scheduler.scheduleAtFixedRate(keepAliveRunner,
                keepAliveIntervalMs, keepAliveIntervalMs, TimeUnit.MILLISECONDS);
        if (statsTask != null) {
            statsTask.cancel(false);
        }
        KeepAliveTask statsRunner = new KeepAliveTask(streamSessionId, 2);
        statsTask = scheduler.scheduleAtFixedRate(statsRunner,
                300L, 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Reconnects the same session only while running, with a key present and no other refresh in
     * the last 800 ms. connect is called with preserveKeyframe true, so the decoder state is not
     * cleared.
     */
    public static void refreshConnection(long streamSessionId) {
        if (!running) return;
        if (sessionId.get() != streamSessionId) return;
        if (keyBase64.length() == 0) return;

        long now = System.currentTimeMillis();
        if ((now - lastLatencyRequestTime) < latencyRefreshDebounceMs) {
            return;
        }
        lastLatencyRequestTime = now;

        // connect sets lastKeepAliveTime to zero, so its earlier value is saved and handed to the
        // probe that runs 2400 ms later.
        long staleBeforeRefresh = lastKeepAliveTime;
        connect(hosts, relayPort, keyBase64, relayQuery, true);

        if (latencyProbeTask != null) {
            latencyProbeTask.cancel(false);
        }
        KeepAliveTask probeRunner = new KeepAliveTask(staleBeforeRefresh, 0);
        latencyProbeTask = scheduler.schedule(probeRunner, 2400L, TimeUnit.MILLISECONDS);
    }

    /**
     * droppable marks a skippable message. The session id is captured before sending, so a failed relay
     * send refreshes the session it belonged to.
     */
    public static void sendBytes(boolean droppable, byte[] bytes) {
        long currentSession = sessionId.get();
        switch (connectionState.ordinal()) {
            case 0:
            case 1:
                // disconnected / connecting
                return;
            case 2: {
                // Direct LAN socket
                Socket s = lanSocket;
                if (s == null) return;
                OutputStream out = socketOutput;
                if (out == null) return;
                StreamCipher cipher = streamCipher;
                if (cipher == null) return;
                // Droppable messages are skipped once 4 LAN sends are in flight; other messages
                // are always queued.
                if (droppable && inFlightSends.get() >= 4) return;
                inFlightSends.incrementAndGet();
                ioExecutor.execute(new SendTask(currentSession, s, cipher, bytes, out));
                return;
            }
            case 3: {
                // Relay WebSocket
                WebSocket connection = webSocket;
                if (connection == null) return;
                if (droppable) {
                    long queued;
                    synchronized (connection) {
                        queued = connection.queueSize();
                    }
                    // When 131072 bytes (128 KiB) of relay data are already queued, droppable
                    // messages are skipped.
                    if (queued >= 131072L) return;
                }
                boolean ok = connection.send(ByteString.of(bytes));
                // A refused send starts a debounced reconnect of the same session.
                if (!ok) {
                    refreshConnection(currentSession);
                }
                return;
            }
            default:
                AssertionHelper.fail();
                return;
        }
    }

    /**
     * Builds a 19-byte message: type 18, buttons, modifiers, then the raw IEEE bits of x, y and
     * the two wheel values at offsets 3, 7, 11 and 15. canDrop is passed on as the droppable flag.
     */
    public static void sendPointerState(float x, float y, float wheelX, float wheelY,
                                        int buttons, int modifiers, boolean canDrop) {
        byte[] bytes = new byte[19];
        bytes[0] = 18;
        bytes[1] = (byte) buttons;
        bytes[2] = (byte) modifiers;
        ByteUtils.writeInt(bytes, 3, Float.floatToRawIntBits(x));
        ByteUtils.writeInt(bytes, 7, Float.floatToRawIntBits(y));
        ByteUtils.writeInt(bytes, 11, Float.floatToRawIntBits(wheelX));
        ByteUtils.writeInt(bytes, 15, Float.floatToRawIntBits(wheelY));
        sendBytes(canDrop, bytes);
    }

    /**
     * Message type 23 followed by the current time at offsets 1..8; the peer's echo comes back as
     * type 3 and feeds latencyMs.
     */
    public static void sendKeepAlive() {
        byte[] packet = new byte[9];
        packet[0] = 23;
        ByteUtils.writeLong(1, System.currentTimeMillis(), packet);
        sendBytes(false, packet);
    }

    /**
     * Starts a fresh session: it resets the stream and the input state, announces CONNECTING, then
     * races all LAN hosts against a relay fallback. preserveKeyframe true keeps the stream state
     * that disconnect would otherwise clear.
     */
    public static void connect(List<String> hosts, int port, String key, String relayPath,
                               boolean preserveKeyframe) {
        // disconnect bumps sessionId and this line bumps it again, so the new id is two above the
        // old one.
        disconnect(false, !preserveKeyframe);
        long sessionId = VideoStreamClient.sessionId.incrementAndGet();

        byte[] keyBytes;
        try {
            keyBytes = Base64.decode(key, 0);
            // Anything other than exactly 32 decoded bytes leaves no cipher.
            if (keyBytes.length != 32) keyBytes = null;
        } catch (Throwable e) {
            keyBytes = null;
        }

        streamCipher = keyBytes != null ? new StreamCipher(keyBytes) : null;
        {
            // Force the viewer role on the relay query.
            String trimmedRelayPath = relayPath != null
                    ? StringExtensions.trim(relayPath).toString()
                    : null;
            if (trimmedRelayPath != null && trimmedRelayPath.length() <= 0) {
                trimmedRelayPath = null;
            }
            // An existing role is rewritten, so /stream?role=host&id=7 becomes
            // /stream?role=viewer&id=7. A path without one gets role=viewer added after '?' or,
            // when it already has a query, after '&'.
            relayPath = trimmedRelayPath == null ? null
                    : StringExtensions.contains(trimmedRelayPath, "role=", false)
                    ? Pattern.compile("([?&])role=[^&]*").matcher(trimmedRelayPath)
                    .replaceAll("$1role=viewer")
                    : StringFormatter.appendParam(trimmedRelayPath,
                    StringExtensions.contains(trimmedRelayPath, "?", false) ? "&" : "?",
                    "role=viewer");
        }

        receivedPacket = false;
        lastPacketTime = 0L;
        lastKeepAliveTime = 0L;
        latencyMs = 0;
        bitrateKbps = 0;
        pendingAcks.set(0);
        pendingKeepAlives = 0;
        cancelCursorTask();
        cancelScrollTask();

        synchronized (queueLock) {
            videoQueue.clear();
        }

        connectStartTime = System.currentTimeMillis();
        decodeHandler.post(new ConnectStateTask(preserveKeyframe));
        setConnectionState(ConnectionState.CONNECTING, null);

        List<String> lanHosts = new ArrayList<>();
        for (String host : hosts) {
            if (!StringExtensions.isBlank(host)) lanHosts.add(host);
        }
        // A port outside 1..65535, no non-blank host or no cipher sends the session straight to
        // the relay, or to DISCONNECTED when there is no relay path.
        if (lanHosts.isEmpty() || 1 > port || port >= 65536 || streamCipher == null) {
            if (relayPath != null) {
                reconnectRelay(sessionId, relayPath);
            } else {
                setConnectionState(ConnectionState.DISCONNECTED, "No transport endpoints available.");
            }
            return;
        }

        // Try every LAN host in parallel; fall back to the relay if none connects in time.
        ConnectCounter counter = new ConnectCounter();
        // Records how many attempts share this counter.
        counter.total = lanHosts.size();
        for (String host : lanHosts) {
            Socket socket = new Socket();
            sockets.add(socket);
            socketExecutor.execute(new SocketConnectTask(socket, host, port, sessionId, relayPath, counter));
        }
        // 650 ms later the fallback task runs with the same session id and relay path.
        fallbackTask = scheduler.schedule(new FallbackConnectTask(0, sessionId, relayPath),
                650L, TimeUnit.MILLISECONDS);
    }

    /**
     * csd-0 and csd-1 each get a start code followed by the SPS or the PPS. The max input size is
     * the largest of the requested size, width*height and 1 MiB: 1920x1080 gives 2,073,600,
     * 640x480 gives 1,048,576, and a request of 4,000,000 wins over both.
     */
    public static MediaFormat buildDecoderFormat(int width, int height, int maxInputBytes,
                                                 byte[] spsBytes, byte[] ppsBytes) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        byte[] csd0 = new byte[spsBytes.length + 4];
        csd0[0] = 0;
        csd0[1] = 0;
        csd0[2] = 0;
        csd0[3] = 1;
        System.arraycopy(spsBytes, 0, csd0, 4, spsBytes.length);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
        byte[] csd1 = new byte[ppsBytes.length + 4];
        csd1[0] = 0;
        csd1[1] = 0;
        csd1[2] = 0;
        csd1[3] = 1;
        System.arraycopy(ppsBytes, 0, csd1, 4, ppsBytes.length);
        format.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                Math.max(maxInputBytes, Math.max(width * height, 1024 * 1024)));
        return format;
    }

    /**
     * Does nothing for a stale session. Any current WebSocket is closed before the new one opens,
     * and an unparsable URL ends the session as DISCONNECTED.
     */
    public static void reconnectRelay(long sessionId, String relayUrl) {
        if (VideoStreamClient.sessionId.get() != sessionId) return;
        try {
            WebSocket current = webSocket;
            if (current != null) {
                current.close(1000, "reconnect");
            }
        } catch (Throwable ignored) { }
        webSocket = null;

        Request request;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(relayUrl);
            request = builder.build();
        } catch (Throwable e) {
            setConnectionState(ConnectionState.DISCONNECTED, "Invalid relay URL.");
            return;
        }

        // The listener carries the session id and URL, so its callbacks can be matched to this
        // session.
        webSocket = webSocketFactory.newWebSocket(request, new RelayListener(sessionId, relayUrl));
    }
}
