/*
 * Problem record carrying just the inherited BaseObject fields.
 */
package com.ralvabex.model.patient;

public class Problem extends BaseObject {
}
