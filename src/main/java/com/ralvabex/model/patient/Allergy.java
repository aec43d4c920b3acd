/*
 * Allergy record with nothing beyond the common BaseObject fields.
 */
package com.ralvabex.model.patient;

public class Allergy extends BaseObject {
}
