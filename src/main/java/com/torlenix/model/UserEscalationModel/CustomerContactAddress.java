package com.torlenix.model.UserEscalationModel;

/**
 * Address object nested in an escalation contact; no caller reads a field of it.
 */
public class CustomerContactAddress {
}
