/*
 * Stand-in for Google Play services' common.api.Status: the outcome of a failed place search. The
 * app reads nothing from it.
 */
package com.google.android.gms.common.api;

public final class Status {
}
