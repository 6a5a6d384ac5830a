/*
 * Encodes CacheSizeStats by writing its current and maximum cache sizes as proto fields 1 and 2
 * through the given EncoderContext. A shared singleton INSTANCE is used.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class CacheSizeStatsEncoder implements FieldsEncoder {
    public static final CacheSizeStatsEncoder INSTANCE = new CacheSizeStatsEncoder();
    public static final FieldSpec currentCacheSizeDescriptor;
    public static final FieldSpec maxCacheSizeDescriptor;

    static {
        // Each descriptor pairs a field name with an unmodifiable annotation map holding its proto
        // tag, built once in the static initializer.
        HashMap currentAnnotations = CommonUtils.annotationMap(ProtoFieldAnnotation.class, new ProtoTag(1));
        currentCacheSizeDescriptor = new FieldSpec("currentCacheSizeBytes", CommonUtils.unmodifiable(currentAnnotations));
        HashMap maxAnnotations = CommonUtils.annotationMap(ProtoFieldAnnotation.class, new ProtoTag(2));
        maxCacheSizeDescriptor = new FieldSpec("maxCacheSizeBytes", CommonUtils.unmodifiable(maxAnnotations));
    }

    @Override // unnamed.FieldsEncoder
    public final void encode(Object value, Object context) throws IOException {
        CacheSizeStats stats = (CacheSizeStats) value;
        EncoderContext encoderContext = (EncoderContext) context;
        // Fields are added in tag order, current size before max size.
        encoderContext.add(currentCacheSizeDescriptor, stats.currentCacheSizeBytes);
        encoderContext.add(maxCacheSizeDescriptor, stats.maxCacheSizeBytes);
    }
}
