/*
 * Pairs a spinner label with its payment amount. The name-only constructor leaves the amount null,
 * which marks the entry whose amount the user types.
 */
package epic.mychart.billing;

import java.math.BigDecimal;

/**
 * One entry of the payment amount spinner: a label and its amount. The "other amount" entry has no
 * amount; the user types it.
 */
public class PaymentAmountListItem
{
    private final String name;
    private final BigDecimal amount;

    public PaymentAmountListItem(String name, BigDecimal amount)
    {
        this.name = name;
        this.amount = amount;
    }

    public PaymentAmountListItem(String name)
    {
        this(name, null);
    }

    public String getName()
    {
        return name;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }
}
