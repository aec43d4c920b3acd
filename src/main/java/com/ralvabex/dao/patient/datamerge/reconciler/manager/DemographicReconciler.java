/*
 * Merges the demographic side of existingP into newP in five steps: primary demographics, primary
 * contact details, alternate contact details, alternate demographics, then external ids. The two
 * primary values are single objects: when newP's counts as empty, existingP's is taken over as is,
 * otherwise both go to ReconcilerUtility.addItems with newP's value first. The three list steps
 * only append, each skipping a null list on existingP.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.dao.patient.datamerge.reconciler.utility.ReconcilerUtility;
import com.ralvabex.model.patient.ContactDetails;
import com.ralvabex.model.patient.Demographics;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;

import org.apache.log4j.Logger;

public class DemographicReconciler {
    
    private Logger logger = Logger.getLogger(DemographicReconciler.class); 

    @SuppressWarnings("rawtypes")
	public void mergeDemographics(Patient existingP, Patient newP) throws Exception {

        // Skipped when existingP's primary demographics count as empty, so an empty existing value
        // never replaces or alters newP's.
        if (!(ReconcilerUtility.isEmpty(existingP.getPrimaryDemographics()))) {

            if(ReconcilerUtility.isEmpty(newP.getPrimaryDemographics())){
                newP.setPrimaryDemographics(existingP.getPrimaryDemographics());
            }
            else { 
                // The value addItems returns is not stored here, unlike in the contact details
                // branch below, so newP keeps the demographics object it already held.
                ReconcilerUtility.addItems(newP.getPrimaryDemographics(),existingP.getPrimaryDemographics());
            }
            
        }

        if (!(ReconcilerUtility.isEmpty(existingP.getPrimaryContactDetails()))) {

            if(ReconcilerUtility.isEmpty(newP.getPrimaryContactDetails())){
                logger.info("New patient's contact details is empty, adding existing patient's contact details...");
                newP.setPrimaryContactDetails(existingP.getPrimaryContactDetails());
            }
            else { 
                logger.info("Merging & setting contact details of new patient and existing patient...");
                // Here the combined result is stored back, so whatever addItems returns becomes
                // newP's primary contact details.
                newP.setPrimaryContactDetails(ReconcilerUtility.addItems(newP.getPrimaryContactDetails(),existingP.getPrimaryContactDetails()));
            }
        }

        Iterable<ContactDetails> existingCons = existingP.getAlternateContactDetails();

        if(existingCons != null){

            for(ContactDetails contactDetails:existingCons){
               newP.addAlternateContactDetails(contactDetails);
            }
        }

        Iterable<Demographics> existingDem = existingP.getAlternateDemographics();

        if(existingDem != null){

            for (Demographics demographics:existingDem){
               newP.addAlternateDemographics(demographics);
            }
        }

        Iterable<ExternalID> existingExt = existingP.getExternalIDs();

        if(existingExt != null){
            for (ExternalID externalID:existingExt){
               newP.addExternalId(externalID);
            }
        }
    }

}
