/*
 * Wraps a single packed int as a value object: equality, hash code and text form all come only
 * from packedValue.
 */
package unnamed;

public final class PointerKeyboardModifiers {
    public final int packedValue;

    public PointerKeyboardModifiers(int packedValue) {
        this.packedValue = packedValue;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof PointerKeyboardModifiers) && this.packedValue == ((PointerKeyboardModifiers) obj).packedValue;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        return StringFormatter.join("PointerKeyboardModifiers(packedValue=", this.packedValue, ")");
    }
}
