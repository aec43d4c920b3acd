/*
 * Prescription record with only the common BaseObject fields.
 */
package com.ralvabex.model.patient;

public class Prescription extends BaseObject {
}
