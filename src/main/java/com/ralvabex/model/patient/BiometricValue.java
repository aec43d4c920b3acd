/*
 * Biometric reading record with only the inherited BaseObject fields.
 */
package com.ralvabex.model.patient;

public class BiometricValue extends BaseObject {
}
