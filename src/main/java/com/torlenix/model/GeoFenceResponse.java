package com.torlenix.model;

/**
 * Response of the geofence settings calls; no caller reads a field of it yet.
 */
public class GeoFenceResponse {
}
