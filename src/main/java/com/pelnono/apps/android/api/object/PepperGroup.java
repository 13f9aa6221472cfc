package com.pelnono.apps.android.api.object;

import java.io.Serializable;

/** A group that a search is narrowed to. */
public class PepperGroup implements Serializable {
    /**
     * A boxed Long, so it can be null where a primitive long could not.
     */
    public Long id;
}
