/*
 * Stand-in for Google Play services' common.api.Api: the token of an API a GoogleApiClient is
 * built with; with no Play services process it carries nothing.
 */
package com.google.android.gms.common.api;

public final class Api {
}
