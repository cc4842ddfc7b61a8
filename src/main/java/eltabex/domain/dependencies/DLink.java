package eltabex.domain.dependencies;

/** How an object depends on an object it refers to. */
public enum DLink {
    /** deleted together with the object referred to */
    STRONG,
    /** needs a replacement of the same type when the object referred to is deleted */
    REQUIRED,
    /** the reference is dropped when the object referred to is deleted */
    WEAK
}
