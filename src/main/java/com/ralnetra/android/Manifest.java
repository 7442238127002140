/*
 * Names the permission that senders of REST response broadcasts must hold.
 */
package com.ralnetra.android;

public final class Manifest {
   public static final class permission {
       public static final String USES_REST="com.ralnetra.android.perm.USES_REST";
   }
}
