/*
 * Passes each encounter of existingP to newP.addEncounter in iteration order; a null encounter
 * list on existingP leaves newP unchanged.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Encounter;
import com.ralvabex.model.patient.Patient;

public class EncounterReconciler {

  public void mergeEncounters(Patient existingP, Patient newP) {

      Iterable<Encounter> existingEnc = existingP.getEncounters();

      if(existingEnc != null){
          for (Encounter encounter:existingEnc){
              newP.addEncounter(encounter);
          }
      }

  }

}
