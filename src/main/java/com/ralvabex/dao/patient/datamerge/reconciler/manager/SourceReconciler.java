/*
 * Hands each source of existingP to newP.addSource in iteration order; a null source list on
 * existingP leaves newP unchanged.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Source;

public class SourceReconciler {

  public void mergeSources(Patient existingP, Patient newP) {

      Iterable<Source> existingSrc = existingP.getSources();

      if(existingSrc != null){
          for (Source source:existingSrc){
              newP.addSource(source);
          }
      }

  }

}
