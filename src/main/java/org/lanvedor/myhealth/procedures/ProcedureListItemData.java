/*
 * Pairs one procedure case with its surgery status events for ProcedureListAdapter, which treats
 * the last event as the current status.
 */
package org.lanvedor.myhealth.procedures;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.model.procedures.OrionProcedureCaseData;
import org.taltara.myhealth.orionapi.model.procedures.OrionSurgeryStatusEvent;

public class ProcedureListItemData
{
  OrionProcedureCaseData caseData = null;

  /**
   * Starts empty, so a row read before setStatusData takes the no-status path; setStatusData
   * replaces this reference rather than copying into it.
   */
  ArrayList<OrionSurgeryStatusEvent> statusEvents = new ArrayList<>();

  public ProcedureListItemData(OrionProcedureCaseData caseData) {
    this.caseData = caseData;
  }

  public OrionProcedureCaseData getCaseData()
  {
    return this.caseData;
  }

  public ArrayList<OrionSurgeryStatusEvent> getStatusData()
  {
    return this.statusEvents;
  }

  public void setStatusData(ArrayList<OrionSurgeryStatusEvent> surgStatusList)
  {
    this.statusEvents = surgStatusList;
  }
}
