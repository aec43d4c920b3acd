/*
 * Kinds of telephone line a TelephoneNumber can be tagged with.
 */
package com.ralvabex.model.patient;

public enum TelephoneType {
	HOME_PHONE, WORK_PHONE, CELL_PHONE
}
