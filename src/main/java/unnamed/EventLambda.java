/*
 * One three-argument callback whose behaviour is chosen by kind, with target cast to the type each
 * kind needs. Kind 0 draws a color item through the composer. Kind 1 forwards download progress as
 * a downloadProgress event. Any other kind reports a status change with state, transport and an
 * optional message. Every branch returns Unit.INSTANCE.
 */
package unnamed;

import java.util.Map;

import expo.modules.kotlin.modules.Module;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function3;

public final class EventLambda implements Function3 {
    public final int kind;
    public final Object target;

    public EventLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (this.kind) {
            case 0:
                long color = ((ColorValue) first).value;
                UiComposer composer = (UiComposer) second;
                int flags = ((Number) third).intValue();
                // When bits 2 and 4 are both clear, the composer is asked whether color changed.
                // The answer sets 4 if it changed and 2 if not.
                if ((flags & 6) == 0) {
                    flags |= ((UiComposerImpl) composer).changed(color) ? 4 : 2;
                }
                // Masking with 0x13 keeps bits 1, 2 and 16. shouldRun is false only for 18, that
                // is bits 2 and 16 set and bit 1 clear.
                boolean shouldRun = (flags & 0x13) != 18;
                UiComposerImpl composerImpl = (UiComposerImpl) composer;
                if (composerImpl.shouldExecute(flags & 1, shouldRun)) {
                    // Shifting left by 3 and masking with 112 moves flag bits 2, 4 and 8 to 16, 32
                    // and 64. For example, flags 4 becomes 32.
                    ColorContent.draw(((ColorItemHolder) this.target).item, color, composerImpl, (flags << 3) & 112);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                String uuid = (String) first;
                long bytesWritten = ((Number) second).longValue();
                long totalBytes = ((Number) third).longValue();
                Module module = (FileTransferModule) this.target;
                // The event payload has the shape {uuid, data: {bytesWritten, totalBytes}}.
                Pair[] eventPairs = new Pair[2];
                eventPairs[0] = new Pair("uuid", uuid);
                Pair[] dataPairs = new Pair[2];
                dataPairs[0] = new Pair("bytesWritten", Long.valueOf(bytesWritten));
                dataPairs[1] = new Pair("totalBytes", Long.valueOf(totalBytes));
                eventPairs[1] = new Pair("data", MapsKt.mapOf(dataPairs));
                module.sendEvent("downloadProgress", MapsKt.mapOf(eventPairs));
                return Unit.INSTANCE;
            default:
                String state = (String) first;
                String transport = (String) second;
                String message = (String) third;
                Pair[] statusPairs = {new Pair("state", state), new Pair("transport", transport)};
                Map statusMap = MapsKt.mutableMapOf(statusPairs);
                // The message key is added only when non-null, which is why this branch builds a
                // mutable map.
                if (message != null) {
                    statusMap.put("message", message);
                }
                ((RemoteScreenModule) this.target).sendEvent("onStatusChange", statusMap);
                return Unit.INSTANCE;
        }
    }
}
