package com.torlenix.model;

/**
 * Response of user/getAppSettingsResponse and acknowledgeCronForHomesafeUserDetails; no caller reads a field of it yet.
 */
public class ConfigurationModel {
}
