package com.torlenix.net;

/**
 * The shared Handlers of the amber timer (getMainInstance, getSubInstance, clearInstance), under
 * the name the amber screens and services use; AmberHandler holds them.
 */
public class Test extends AmberHandler {
}
