/*
 * Hands each clinical event of existingP to newP.addClinicalEvent in iteration order; a null event
 * list on existingP leaves newP unchanged.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.event.Event;

public class EventReconciler {

  public void mergeClinicalEvents(Patient existingP, Patient newP) {

      Iterable<Event> existingEv = existingP.getClinicalEvents();

      if(existingEv != null){
          for (Event event:existingEv){
              newP.addClinicalEvent(event);
          }
      }

  }

}
