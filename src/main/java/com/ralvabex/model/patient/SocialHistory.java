/*
 * Social history record with nothing beyond BaseObject's fields.
 */
package com.ralvabex.model.patient;

public class SocialHistory extends BaseObject {
}
