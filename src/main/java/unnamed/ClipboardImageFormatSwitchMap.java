/*
 * Builds a lookup from ImageFormat ordinal to a case number: PNG is 1, JPG is 2, and any other
 * constant is 0. Switch statements over that enum use it.
 */
package unnamed;

import expo.modules.clipboard.ImageFormat;

public abstract class ClipboardImageFormatSwitchMap {
    public static final int[] $SwitchMap$expo$modules$clipboard$ImageFormat;

    static {
        int[] mapping = new int[ImageFormat.values().length];
        // Each entry is wrapped so that a constant missing at runtime leaves its slot at 0 instead
        // of failing class initialization.
        try {
            mapping[ImageFormat.PNG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ImageFormat.JPG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$expo$modules$clipboard$ImageFormat = mapping;
    }
}
