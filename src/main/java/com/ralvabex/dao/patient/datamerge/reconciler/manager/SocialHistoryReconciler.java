/*
 * Passes each social history entry held by existingP to newP.addSocialHistory in iteration order,
 * leaving newP unchanged when existingP returns a null list.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.SocialHistory;

public class SocialHistoryReconciler {

    public void mergeSocialHistory(Patient existingP, Patient newP){

        Iterable<SocialHistory> existingSoc = existingP.getSocialHistories();

        if(existingSoc != null){

            for(SocialHistory socialHistory:existingSoc){
                newP.addSocialHistory(socialHistory);
            }
        }

    }
}
