/*
 * Passes each parsing detail of existingP to newP.addParsingDetail in iteration order, and leaves
 * newP unchanged when existingP returns a null list of parsing details.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.ParsingDetail;
import com.ralvabex.model.patient.Patient;

public class ParsingDetailReconciler {

    public void mergeParsingDetails(Patient existingP,Patient newP){
        Iterable<ParsingDetail> existingPars = existingP.getParsingDetails();

        if(existingPars != null){
            for(ParsingDetail parsingDetail:existingPars){
                newP.addParsingDetail(parsingDetail);
            }
        }

    }

}
