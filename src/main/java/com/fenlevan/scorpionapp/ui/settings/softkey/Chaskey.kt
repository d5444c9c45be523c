/*
 * Wraps native functions from the "chaskey" library, which is loaded whenever an instance is
 * constructed, so every call needs an instance.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey

class Chaskey {

    init {
        System.loadLibrary("chaskey")
    }

    external fun expand_key(key: IntArray): Int
    external fun chas_encrypt(inputOutput: IntArray,
                              keyExp: IntArray): IntArray
    external fun chas_selftest(): Boolean
    external fun chas_selftest2(): Boolean
    external fun chas_selftest3(key: IntArray): Boolean
}
