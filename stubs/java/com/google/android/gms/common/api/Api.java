/* Stand-in for Google Play services' Api (outside code, not served here): names an API a client uses. */
package com.google.android.gms.common.api;

public final class Api {
}
