/*
 * Abstract base holding what identifies a reference to a named member: receiver, owning class,
 * name, signature, arity and flags, with value equality and hashing over all of them.
 */
package unnamed;

import java.io.Serializable;

public abstract class AdaptedReference implements ArityProvider, Serializable {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean topLevel;
    public final int arity;
    public final int flags;

    /**
     * The lowest bit of flags marks a top-level member and is stored as topLevel; flags keeps the
     * rest: input 3 is stored as topLevel true and flags 1.
     */
    public AdaptedReference(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.topLevel = (flags & 1) == 1;
        this.arity = arity;
        this.flags = flags >> 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdaptedReference)) {
            return false;
        }
        AdaptedReference reference = (AdaptedReference) obj;
        // receiver may be null; owner, name and signature are dereferenced and must be non-null.
        return this.topLevel == reference.topLevel && this.arity == reference.arity && this.flags == reference.flags && NullChecks.areEqual(this.receiver, reference.receiver) && this.owner.equals(reference.owner) && this.name.equals(reference.name) && this.signature.equals(reference.signature);
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final int hashCode() {
        Object receiver = this.receiver;
        int receiverHash = (receiver != null ? receiver.hashCode() : 0) * 31;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        return ((HashCodes.mix(HashCodes.mix((this.owner.hashCode() + receiverHash) * 31, 31, this.name), 31, this.signature) + (this.topLevel ? 1231 : 1237)) * 31 + this.arity) * 31 + this.flags;
    }

    @Override
    public final String toString() {
        return ClassRefs.factory.render(this);
    }
}
