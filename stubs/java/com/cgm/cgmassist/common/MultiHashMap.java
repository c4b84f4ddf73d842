package com.cgm.cgmassist.common;

import java.util.HashMap;

/**
 * Stand-in for the host connector library's result map (not served by any registry): the
 * values that the host hands to a custom function listener, by key.
 */
public class MultiHashMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;
}
