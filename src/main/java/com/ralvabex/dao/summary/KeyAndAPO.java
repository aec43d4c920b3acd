/*
 * Pairs a summary key string with a Patient; the one-argument constructor leaves the key null.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.model.patient.Patient;

public class KeyAndAPO {
    public String key;
    public Patient APO;

    KeyAndAPO(String key, Patient APO) {
        this.key = key;
        this.APO = APO;
    }

    KeyAndAPO(Patient APO) {
        this.APO = APO;
    }

    @Override
    public String toString() {
        return "[KeyAndAPO: " + "key=" + key + "; APO=" + APO + "]";
    }
}
