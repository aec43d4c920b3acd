/*
 * Care site record holding just the common BaseObject fields.
 */
package com.ralvabex.model.patient;

public class CareSite extends BaseObject {
}
