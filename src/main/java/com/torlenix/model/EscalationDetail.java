package com.torlenix.model;

/**
 * Response of user/get_escalation/; no caller reads a field of it yet.
 */
public class EscalationDetail {
}
