/*
 * Family history record with only the inherited BaseObject fields.
 */
package com.ralvabex.model.patient;

public class FamilyHistory extends BaseObject {
}
