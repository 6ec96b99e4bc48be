package com.torlenix.model;

/**
 * Response of user/profile_download/; no caller reads a field of it yet.
 */
public class EsclationBeans {
}
