/*
 * Derives a gallery's numeric id from the digits at the end of its class's simple name.
 */
package com.calbetra.waterfallhd;

import android.content.Context;

/**
 * Gives a gallery screen its id: the number its class name carries.
 */
public final class GalleryIdProvider {
    private GalleryIdProvider() {
    }

    /**
     * @return The trailing number of the context's class name, or -1 if it has none.
     */
    public static int getGalleryId(Context context) {
        String name = context.getClass().getSimpleName();
        int start = name.length();
        // The loop walks back over the trailing digits. For Gallery175343, start stops at 7 and
        // 175343 is parsed; Gallery175343_Content ends in a letter and gives -1.
        while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
            start--;
        }
        if (start == name.length()) {
            return -1;
        }
        // More digits than an int can hold make parseInt throw NumberFormatException.
        return Integer.parseInt(name.substring(start));
    }
}
