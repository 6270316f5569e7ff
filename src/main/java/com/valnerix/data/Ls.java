package com.valnerix.data;

import com.valnerix.utils.StringUtils;

/**
 * Read-only holder for one account: number, address, debt text and month, with a display rule for
 * the debt.
 */
public class Ls {
    private final String ident, address, debt, month;

    public Ls(String ident, String address, String debt, String month) {
        this.ident = ident;
        this.address = address;
        this.debt = debt;
        this.month = month;
    }

    public String getLsNumber() { return ident; }

    public String getAddress() { return address; }

    public String getMonth() { return month; }

    public String getDebtString() {
        // A null debt, or one that StringUtils.fixIncorrectDoubleValuesFromString turns into zero
        // or less such as "0.00" or "-15", shows the fixed no-debt text; "1250.50" is returned
        // unchanged.
        if (debt == null || StringUtils.fixIncorrectDoubleValuesFromString(debt) <= 0) return "Нет задолженности";
        return debt;
    }
}
