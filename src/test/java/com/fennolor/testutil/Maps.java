/*
 * Builds a HashMap from alternating key and value arguments. A repeated key keeps the later value,
 * and an odd count throws ArrayIndexOutOfBoundsException.
 */
package com.fennolor.testutil;

import java.util.HashMap;

public final class Maps {
    private Maps() {
    }

    /**
     * A map of the given key, value pairs, as the game hands them over.
     */
    public static HashMap<String, String> of(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
