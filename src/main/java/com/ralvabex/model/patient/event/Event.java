/*
 * Clinical event record, kept in Patient's clinicalEvents, with only BaseObject fields.
 */
package com.ralvabex.model.patient.event;

import com.ralvabex.model.patient.BaseObject;

public class Event extends BaseObject {
}
