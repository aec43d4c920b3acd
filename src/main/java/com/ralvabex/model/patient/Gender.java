/*
 * Fixed set of gender values a Demographics record may hold.
 */
package com.ralvabex.model.patient;

public enum Gender {
	MALE, FEMALE, TRANSGENDER, UNKNOWN
}
