/*
 * Lab result record carrying just the common BaseObject fields.
 */
package com.ralvabex.model.patient;

public class LabResult extends BaseObject {
}
