/*
 * Holds one meter with its identity (account, name, unique name, factory number, units, type) and
 * one reading: period date, value, sent flag, extended name and send error details. Earlier
 * readings can come as one joined string in values, which this class stores but never splits.
 */
package com.valnerix.data;

public class CounterMytishi {
    /**
     * These six fields are public and non-final, so callers may change them after construction;
     * the matching getters return whatever the fields hold then.
     */
    public String name, uniqueName, ident, factoryNum, units;
    public int typeId;
    private final String periodDate, value, isSent, nameExtended, values, sendError, errorText;

    public CounterMytishi(String ident, String units, String name, String uniqueName, int typeId, String factoryNum,
                          String periodDate, String value, String isSent, String nameExtended, String sendError,
                          String errorText) {
        // Delegates with values set to "", so getValues returns an empty string rather than null
        // for objects built this way.
        this(ident, units, name, uniqueName, typeId, factoryNum, periodDate, value, isSent, nameExtended, "",
                sendError, errorText);
    }

    // values: readings joined as "date---value---sendError---errorText;..."
    public CounterMytishi(String ident, String units, String name, String uniqueName, int typeId, String factoryNum,
                          String periodDate, String value, String isSent, String nameExtended, String values,
                          String sendError, String errorText) {
        this.ident = ident;
        this.units = units;
        this.name = name;
        this.uniqueName = uniqueName;
        this.typeId = typeId;
        this.factoryNum = factoryNum;
        this.periodDate = periodDate;
        this.value = value;
        this.isSent = isSent;
        this.nameExtended = nameExtended;
        this.values = values;
        this.sendError = sendError;
        this.errorText = errorText;
    }

    public String getName() { return name; }

    public String getUniqueName() { return uniqueName; }

    public String getIdent() { return ident; }

    public String getFactoryNum() { return factoryNum; }

    public String getUnits() { return units; }

    public int getTypeId() { return typeId; }

    public String getPeriodDate() { return periodDate; }

    public String getValue() { return value; }

    public String getIsSent() { return isSent; }

    public String getNameExtended() { return nameExtended; }

    public String getValues() { return values; }

    public String getSendError() { return sendError; }

    public String getErrorText() { return errorText; }
}
