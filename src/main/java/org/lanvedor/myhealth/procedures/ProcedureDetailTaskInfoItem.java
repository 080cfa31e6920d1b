/*
 * Holds what one task row on a procedure's detail needs: an icon id, title, description, task
 * type, to-do or completed status, and an optional object linked to the task. The type and status
 * enums carry integer codes that their valueOf(int) methods turn back into constants, falling back
 * to UNKNOWN.
 */
package org.lanvedor.myhealth.procedures;

public class ProcedureDetailTaskInfoItem
{
  private int iconResourceId;
  private String title;
  private String description;
  /**
   * The UNKNOWN defaults are always replaced, because the only constructor assigns both fields,
   * even when the argument is null.
   */
  private TaskType taskType = TaskType.UNKNOWN;
  private TaskStatus taskStatus = TaskStatus.UNKNOWN;
  /**
   * Stays null until setLinkedObject is called. It is typed Object, so readers must cast it
   * themselves.
   */
  private Object taskLinkedObject = null;

  public void setLinkedObject(Object linkedObject)
  {
    this.taskLinkedObject = linkedObject;
  }

  public ProcedureDetailTaskInfoItem(int iconResourceId, String title, String description, TaskType taskType, TaskStatus taskStatus)
  {
    this.iconResourceId = iconResourceId;
    this.title = title;
    this.description = description;
    this.taskType = taskType;
    this.taskStatus = taskStatus;
  }

  public String getDescription() {
    return description;
  }

  public int getIconResourceId() {
      return iconResourceId;
  }

  public Object getTaskLinkedObject()
  {
    return taskLinkedObject;
  }

  public TaskStatus getTaskStatus()
  {
    return this.taskStatus;
  }

  public TaskType getTaskType()
  {
    return this.taskType;
  }

  public String getTitle() {
      return title;
  }

  public enum TaskType {
        ECHECK_IN                (0),
        QNRS                     (1),
        PATIENT_EDUCATION        (2),
        PROCEDURE_INFO           (3),
        HELPFUL_RESOURCE         (4),
        LINKED_APPOINTMENT       (5),
        DOCUMENTS                (6),
        UNKNOWN                  (-1)
        ;

  private final Integer value;

  TaskType(Integer value) { this.value = value; }

  /**
   * Returns the code that valueOf(int) maps back, so DOCUMENTS gives 6 and valueOf(6) gives
   * DOCUMENTS again.
   */
  public Integer getValue() {return this.value; }

  /**
   * Any code without a case, such as -1 or 7, returns UNKNOWN; the constant this is called on
   * plays no part in the result.
   */
  public TaskType valueOf(int value) {
    switch (value) {
      case 0:
        return ECHECK_IN;
      case 1:
        return QNRS;
      case 2:
        return PATIENT_EDUCATION;
      case 3:
        return PROCEDURE_INFO;
      case 4:
        return HELPFUL_RESOURCE;
      case 5:
        return LINKED_APPOINTMENT;
      case 6:
        return DOCUMENTS;
      default: return UNKNOWN;
      }
    }
  }


  public enum TaskStatus {
    TO_DO                   (0),
    COMPLETED               (1),
    UNKNOWN                 (-1)
    ;

    private final Integer value;

    TaskStatus(Integer value) { this.value = value; }

    /**
     * Only 0 and 1 map to real statuses; every other code gives UNKNOWN.
     */
    public TaskStatus valueOf(int value) {
      switch(value) {
      case 0: return TO_DO;
      case 1: return COMPLETED;
      default:
        return UNKNOWN;
      }
    }
  }


}
