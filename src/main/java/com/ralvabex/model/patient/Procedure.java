/*
 * Procedure record holding only the common BaseObject fields.
 */
package com.ralvabex.model.patient;

public class Procedure extends BaseObject {
}
