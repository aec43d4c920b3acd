/*
 * Feeds each procedure of existingP to newP.addProcedure in iteration order; a null procedure list
 * on existingP leaves newP unchanged.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Procedure;

public class ProcedureReconciler {

  public void mergeProcedures(Patient existingP, Patient newP){

      Iterable<Procedure> existingProc = existingP.getProcedures();

      if(existingProc != null){

          for(Procedure procedure:existingProc){
              newP.addProcedure(procedure);
          }

      }

  }


}
