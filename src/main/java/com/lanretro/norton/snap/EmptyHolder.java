/*
 * Declares no members; only the implicit default constructor exists.
 */
package com.lanretro.norton.snap;

public final class EmptyHolder {
}
