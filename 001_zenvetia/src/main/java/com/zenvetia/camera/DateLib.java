/*
 * Declares an empty public class that has no declared members.
 */
package com.zenvetia.camera;

public class DateLib {
}
