package com.minefen.scp5ktacz.tablet;

/** The two terminal variants. The ordinal is sent over the network; do not reorder. */
public enum TabletVariant {
    /** Hand-held terminal. */
    TABLET,
    /** Prop terminal. */
    PROP_TABLET
}
