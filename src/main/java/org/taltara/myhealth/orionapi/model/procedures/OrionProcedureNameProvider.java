/*
 * Holds one procedure entry of a case: the procedure name, the provider name, an instruction HTML
 * string and a list of instruction strings, each copied from the JSON once in init.
 */
package org.taltara.myhealth.orionapi.model.procedures;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionProcedureNameProvider extends OrionModelExtended implements Serializable
{


    private     String  procedureName;
    private     String  providerName;
    private     String  procedureInstruction;
    private     String[]  instructionList;

    @Override
    protected void init()
    {
        this.procedureName  = getValue("procedureName", "");
        this.providerName   = getValue("providerName", "");
        // procedureInstruction is read from the "instructionHtml" key, so the string may carry
        // markup rather than plain text.
        this.procedureInstruction = getValue("instructionHtml", "");
        this.instructionList = getArray(String.class, "instructionList");
    }

    public String[] getInstructionList()
    {
        return instructionList;
    }

    public String getProcedureInstruction()
    {
        return procedureInstruction;
    }

    public String getProcedureName()
    {
        return procedureName;
    }

    public String getProviderName()
    {
        return providerName;
    }

}
