/*
 * Administration record carrying only the common BaseObject fields.
 */
package com.ralvabex.model.patient;

public class Administration extends BaseObject {
}
