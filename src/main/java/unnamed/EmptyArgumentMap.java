/* The empty argument map of an annotation: the one EmptyAlignmentMap. */
package unnamed;

public final class EmptyArgumentMap {
    public static final EmptyAlignmentMap INSTANCE = EmptyAlignmentMap.INSTANCE;
}
