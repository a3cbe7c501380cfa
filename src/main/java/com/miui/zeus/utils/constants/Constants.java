/*
 * Holds one package-private constant string, buildHash.
 */
package com.miui.zeus.utils.constants;

class Constants {

   public static final String buildHash = "701478a1e3b4b7e3978ea69469410f13";

}
